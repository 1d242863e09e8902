/*
 * Parses one small person document into a bean in three ways and checks name and age each time.
 * The ways are Digester rules read from an XML file, Digester annotations on the class, and
 * XStream. Each Digester method is called once with a file and once with a reader. The XStream
 * path also runs both ways with class, field and attribute aliases.
 */
package com.taobao.mc.commoms.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.digester3.annotations.rules.BeanPropertySetter;
import org.apache.commons.digester3.annotations.rules.ObjectCreate;
import org.apache.commons.digester3.annotations.rules.SetProperty;
import org.junit.Test;

public class XmlParseTest {

	/**
	 * The annotations mirror the rules file: a Person is created on the person element, age comes
	 * from its attribute and name from the child element's text.
	 */
	@ObjectCreate(pattern = "person")
	public static class Person {
		@BeanPropertySetter(pattern = "person/name")
		private String name;

		/**
		 * The attribute text is converted to int, so "7" becomes 7.
		 */
		@SetProperty(pattern = "person", attributeName = "age")
		private int age;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	private static final String XML = "<person age=\"7\"><name>Ann</name></person>";

	private static File write(String text) throws Exception {
		File file = File.createTempFile("xml", ".xml");
		// Writes UTF-8 bytes, which is XML's default encoding when the document declares none.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static void assertAnn(Person person) {
		assertEquals("Ann", person.getName());
		assertEquals(7, person.getAge());
	}

	@Test
	public void rulesFileTurnsXmlIntoBean() throws Exception {
		// set-properties-rule copies the age attribute onto the bean, and
		// bean-property-setter-rule with pattern name sets the name property from the child
		// element's text.
		File rules = write("<!DOCTYPE digester-rules PUBLIC \"-//Apache Commons //DTD digester-rules XML V1.0//EN\" "
				+ "\"http://commons.apache.org/digester/dtds/digester-rules-3.0.dtd\"><digester-rules><pattern value=\"person\">"
				+ "<object-create-rule classname=\"" + Person.class.getName() + "\"/><set-properties-rule/>"
				+ "<bean-property-setter-rule pattern=\"name\"/></pattern></digester-rules>");
		Person fromFile = XmlParse.parseXmlToObject(write(XML), rules);
		assertAnn(fromFile);
		Person fromReader = XmlParse.parseXmlToObject(new StringReader(XML), rules);
		assertAnn(fromReader);
	}

	@Test
	public void annotatedClassTurnsXmlIntoBean() throws Exception {
		Person fromFile = XmlParse.parseXmlToObjectByAnnotation(write(XML), Person.class);
		assertAnn(fromFile);
		Person fromReader = XmlParse.parseXmlToObjectByAnnotation(new StringReader(XML), Person.class);
		assertAnn(fromReader);
	}

	@Test
	public void xstreamWritesAndReadsBean() {
		Person ann = new Person();
		ann.setName("Ann");
		ann.setAge(7);
		String xml = XmlParse.parseObjectToXml(ann);
		Person back = XmlParse.parseXmlToObject(xml);
		assertAnn(back);
		// A null object gives an empty string rather than an exception.
		assertEquals("", XmlParse.parseObjectToXml(null));
	}

	@Test
	public void aliasesAppearInXmlAndReadBack() {
		Person ann = new Person();
		ann.setName("Ann");
		ann.setAge(7);
		// The maps name the class human, the name field fullName and the age attribute years, and
		// the same maps are given again when reading back.
		Map<String, Class> classAlias = Collections.<String, Class> singletonMap("human", Person.class);
		Map<Class, Map<String, String>> fieldAlias = Collections.<Class, Map<String, String>> singletonMap(Person.class,
				Collections.singletonMap("fullName", "name"));
		Map<Class, Map<String, String>> attributeAlias = Collections.<Class, Map<String, String>> singletonMap(Person.class,
				Collections.singletonMap("years", "age"));
		String xml = XmlParse.parseObjectToXml(ann, classAlias, fieldAlias, attributeAlias);
		// Age must be written as an attribute under its alias and name as an element under its
		// alias.
		assertTrue(xml, xml.startsWith("<human years=\"7\">") && xml.contains("<fullName>Ann</fullName>"));
		Person back = XmlParse.parseXmlToObject(xml, classAlias, fieldAlias, attributeAlias);
		assertAnn(back);
	}
}
