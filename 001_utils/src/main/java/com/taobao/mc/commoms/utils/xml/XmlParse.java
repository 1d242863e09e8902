/*
 * Converts between XML and Java objects in two ways: Commons Digester builds object graphs from
 * XML using rules read from a rule file or from annotations on a bound class, and XStream turns
 * XML strings into objects and objects back into XML. Each Digester method builds its own loader
 * and Digester on every call, turns off external entity features, parses, and logs IO or SAX
 * errors before returning null. The plain XStream methods use one shared static instance. The
 * alias-taking variants configure the object returned by cloneXStream through buildXStream, and if
 * cloning yields null they return the default null or empty string.
 */
package com.taobao.mc.commoms.utils.xml;

import com.taobao.mc.commoms.utils.log.LogUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.annotations.FromAnnotationsRuleModule;
import org.apache.commons.digester3.binder.DigesterLoader;
import org.apache.commons.digester3.binder.RulesModule;
import org.apache.commons.digester3.xmlrules.FromXmlRulesModule;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlParse {

	private static final Logger logger = LoggerFactory.getLogger(XmlParse.class);
	/**
	 * Built once in the static block with a StAX driver and reused by every call to the alias-free
	 * conversion methods.
	 */
	private static final XStream xstream;

	static {
		xstream = new XStream(new StaxDriver());
	}

	/**
	 * xml解析成bean
	 */
	public static <T> T parseXmlToObject(final File xmlFile, final File ruleFile) {
		// 构建Rule模型
		FromXmlRulesModule rulesModules = new FromXmlRulesModule() {
			@Override
			protected void loadRules() {
				// Runs when the loader gathers rules during newDigester, so the rule file is read
				// afresh on every parse call.
				this.loadXMLRules(ruleFile);
			}
		};
		// 包装解析规则Rules
		DigesterLoader digesterLoader = DigesterLoader
				.newLoader(new RulesModule[] { rulesModules });
		// 创建Digester对象
		Digester digester = digesterLoader.newDigester();
		// Must sit between creating the Digester and parsing so the parser is configured before
		// any XML is read.
		disableExternalEntities(digester);
		T t = null;
		try {
			// Yields the root object the rules produced; an IO or SAX failure leaves t as null.
			t = (T) digester.parse(xmlFile);
		} catch (IOException e) {
			LogUtils.error(logger, e);
		} catch (SAXException e) {
			LogUtils.error(logger, e);
		}
		return t;
	}

	/**
	 * xml解析成bean
	 */
	public static <T> T parseXmlToObject(final Reader xmlReader,
			final File ruleFile) {
		// 构建Rule模型
		FromXmlRulesModule rulesModules = new FromXmlRulesModule() {
			@Override
			protected void loadRules() {
				// Same per-call rule loading as the File overload, only the XML source differs.
				this.loadXMLRules(ruleFile);
			}
		};
		// 包装解析规则Rules
		DigesterLoader digesterLoader = DigesterLoader
				.newLoader(new RulesModule[] { rulesModules });
		// 创建Digester对象
		Digester digester = digesterLoader.newDigester();
		disableExternalEntities(digester);
		T t = null;
		try {
			t = (T) digester.parse(xmlReader);
		} catch (IOException e) {
			LogUtils.error(logger, e);
		} catch (SAXException e) {
			LogUtils.error(logger, e);
		}
		return t;
	}

	/**
	 * xml解析成bean
	 */
	public static <T> T parseXmlToObjectByAnnotation(final File xmlFile,
			final Class bindClass) {
		// 构建Rule模型
		FromAnnotationsRuleModule rulesModules = new FromAnnotationsRuleModule() {
			@Override
			protected void configureRules() {
				// Rules come from the Digester annotations on bindClass (and classes they
				// reference) rather than from an XML rule file.
				bindRulesFrom(bindClass);
			}
		};
		// 包装解析规则Rules
		DigesterLoader digesterLoader = DigesterLoader
				.newLoader(new RulesModule[] { rulesModules });
		// 创建Digester对象
		Digester digester = digesterLoader.newDigester();
		disableExternalEntities(digester);
		T t = null;
		try {
			t = (T) digester.parse(xmlFile);
		} catch (IOException e) {
			LogUtils.error(logger, e);
		} catch (SAXException e) {
			LogUtils.error(logger, e);
		}
		return t;
	}

	/**
	 * xml解析成bean
	 */
	public static <T> T parseXmlToObjectByAnnotation(final Reader xmlReader,
			final Class bindClass) {
		// 构建Rule模型
		FromAnnotationsRuleModule rulesModules = new FromAnnotationsRuleModule() {
			@Override
			protected void configureRules() {
				bindRulesFrom(bindClass);
			}
		};
		// 包装解析规则Rules
		DigesterLoader digesterLoader = DigesterLoader
				.newLoader(new RulesModule[] { rulesModules });
		// 创建Digester对象
		Digester digester = digesterLoader.newDigester();
		disableExternalEntities(digester);
		T t = null;
		try {
			t = (T) digester.parse(xmlReader);
		} catch (IOException e) {
			LogUtils.error(logger, e);
		} catch (SAXException e) {
			LogUtils.error(logger, e);
		}
		return t;
	}

	/**
	 * 关闭外部实体解析, 失败时仅记录日志
	 */
	private static void disableExternalEntities(Digester digester) {
		// If the first setFeature throws, the second is skipped; either way the failure is only
		// logged and the caller still parses.
		try {
			digester.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			digester.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			LogUtils.error(logger, e);
		}
	}

	/**
	 * xstream解析xml成对象
	 */
	public static <T> T parseXmlToObject(String xml) {
		T t = null;
		// Null, empty or whitespace-only input returns null without invoking XStream.
		if (StringUtils.isNotBlank(xml)) {
			Object fromXML = xstream.fromXML(xml);
			if (fromXML != null) {
				try {
					t = (T) fromXML;
				} catch (ClassCastException e) {
					LogUtils.error(logger, e);
				}
			}
		}
		return t;
	}

	/**
	 * xstream解析xml成对象
	 */
	public static <T> T parseXmlToObject(String xml,
			Map<String, Class> classAlias,
			Map<Class, Map<String, String>> fileldAlias,
			Map<Class, Map<String, String>> attributeAlias) {
		T t = null;
		if (StringUtils.isNotBlank(xml)) {
			Object fromXML = null;
			// Aliases go onto this object rather than the shared field; a null clone means nothing
			// is parsed and null is returned.
			XStream cloneXStream = cloneXStream();
			if (cloneXStream != null) {
				cloneXStream = buildXStream(cloneXStream, classAlias,
						fileldAlias, attributeAlias);
				fromXML = cloneXStream.fromXML(xml);
			}
			if (fromXML != null) {
				try {
					t = (T) fromXML;
				} catch (ClassCastException e) {
					LogUtils.error(logger, e);
				}
			}
		}
		return t;
	}

	/**
	 * xstream解析Object成xml
	 */
	public static String parseObjectToXml(Object o) {
		// Null input or an XStream failure yields the empty string rather than null.
		String xml = "";
		if (o != null) {
			try {
				xml = xstream.toXML(o);
			} catch (XStreamException e) {
				LogUtils.error(logger, e);
			}
		}
		return xml;
	}

	/**
	 * xstream解析Object成xml
	 */
	public static String parseObjectToXml(Object o,
			Map<String, Class> classAlias,
			Map<Class, Map<String, String>> fileldAlias,
			Map<Class, Map<String, String>> attributeAlias) {
		String xml = "";
		if (o != null) {
			try {
				XStream cloneXStream = cloneXStream();
				if (cloneXStream != null) {
					cloneXStream = buildXStream(cloneXStream, classAlias,
							fileldAlias, attributeAlias);
					xml = cloneXStream.toXML(o);
				}
			} catch (XStreamException e) {
				LogUtils.error(logger, e);
			}
		}
		return xml;
	}

	/**
	 * 构造xStream
	 */
	private static XStream buildXStream(XStream xStream,
			Map<String, Class> classAlias,
			Map<Class, Map<String, String>> fileldAlias,
			Map<Class, Map<String, String>> attributeAlias) {
		// Each of the three alias maps is optional; a null or empty map simply adds no aliases of
		// that kind.
		if (classAlias != null && classAlias.size() > 0) {
			for (String key : classAlias.keySet()) {
				if (StringUtils.isNotBlank(key)
						&& classAlias.get(key) != null)
					xStream.alias(key, classAlias.get(key));
			}
		}

		if (fileldAlias != null && fileldAlias.size() > 0) {
			for (Class clazz : fileldAlias.keySet()) {
				if (clazz != null && fileldAlias.get(clazz) != null) {
					for (String key : fileldAlias.get(clazz).keySet()) {
						if (StringUtils.isNotBlank(key)
								&& StringUtils
										.isNotBlank(fileldAlias.get(clazz)
												.get(key)))
							xStream.aliasField(key, clazz, fileldAlias.get(
									clazz).get(key));
					}
				}
			}
		}

		if (attributeAlias != null && attributeAlias.size() > 0) {
			for (Class clazz : attributeAlias.keySet()) {
				if (clazz != null && attributeAlias.get(clazz) != null) {
					for (String key : attributeAlias.get(clazz).keySet()) {
						if (StringUtils.isNotBlank(key)
								&& StringUtils.isNotBlank(attributeAlias
										.get(clazz).get(key)))
							xStream.aliasAttribute(clazz,
									attributeAlias.get(clazz).get(key), key);
					}
				}
			}
		}

		// Returns the same instance it was given, now carrying the registered aliases.
		return xStream;
	}

	/**
	 * 复制xstream对象的实例
	 */
	private static XStream cloneXStream() {
		Object cloneBean = null;
		try {
			// Any exception raised while copying the shared instance is logged, leaving cloneBean
			// null so the method returns null.
			cloneBean = BeanUtils.cloneBean(xstream);
		} catch (Exception e) {
			LogUtils.error(logger, e);
		}
		if (cloneBean != null) {
			try {
				return (XStream) cloneBean;
			} catch (ClassCastException e) {
				LogUtils.error(logger, e);
				return null;
			}
		}
		return null;
	}

}
