/*
 * Rewrites image URLs and paths so the host carries the node number from an i1 to i8 path segment,
 * then swaps .taobao. for .taobaocdn. in the result. Paths that do not match fall back to a host
 * without a node number.
 */
package com.taobao.mc.commoms.utils.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ImageDomainUtils {

    private static final String prefix = "bao/uploaded/";
    
    /**
     * 匹配模式
     * 
     * <pre>
     * i[1-8]/\\d{8}/\\p{ASCII}*.jpg | i[1-8]/\\p{ASCII}*.jpg
     * 例如：
     *  i1/768932338/T2_662YF7.jpg
     *  i1/T2_662YF7.jpg 
     * </pre>
     */
    private static final String regex = "(i[1-8]/\\d{8}/\\p{ASCII}*.jpg)|(i[1-8]/\\p{ASCII}*.jpg)";
    private static final String DEFAULT_REGEX = "(i[1-8]/\\p{ASCII}*.(jpg|jpeg|png|gif))";
    
    private static final Pattern regexPattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
    private static final Pattern defaultRegexPattern = Pattern.compile(DEFAULT_REGEX,Pattern.CASE_INSENSITIVE);
    
	public static String divide(String url) {
		if (StringUtils.isBlank(url)) {
			return url;
		}

		String target = url;

		int f = url.indexOf(prefix);

		// URLs without the upload prefix come back unchanged.
		if (f > -1) {
			// r = i1/768932338/T2_662YF7.jpg
			String r = url.substring(f + prefix.length());
			Matcher matcher = regexPattern.matcher(r);
			if (matcher.find()) {
				// node = 01
				String node = "0" + r.charAt(matcher.start() + 1);
				// host = http://img
				int mname = url.indexOf(".");
				String host = url.substring(0, mname);
				// The node is inserted just before the first dot of the whole URL, so img.…
				// becomes img03.…
				target = host + node + url.substring(mname);
				target = StringUtils.replace(target, ".taobao.", ".taobaocdn.");
			} else {
				target = "http://image" + url.substring(url.indexOf("."));
			}
		}

		return target;
	}
	
	
	/**
	 * 根据picPath是否按节点hash过, 使用img*.taobaocdn.com 或 img.taobaocdn.com 域名
	 * 
	 * @param serverName 当前服务器的域名
	 * @param picPath 存放路径
	 * @return  
	 */
	public static String divide(String serverName, String picPath) {
		StringBuilder result = new StringBuilder("http://");
		if (StringUtils.isNotBlank(picPath)) {
			// 返回第一个.的位置,如果没有则取名称末尾
			int index = serverName.indexOf(".");
			if (index < 0) {
				index = serverName.length();
			}
			String target = "";
			// DEFAULT_REGEX also accepts jpeg, png and gif, so i5/a.png gives img05 followed by
			// serverName's suffix from its first dot.
			Matcher matcher = defaultRegexPattern.matcher(picPath);
			if (matcher.find()) {
				String nodeNum = "0" + picPath.charAt(matcher.start() + 1);//获取节点
				target = "img" + nodeNum + serverName.substring(index);
				target = StringUtils.replace(target, ".taobao.", ".taobaocdn.");
			} else {
				target = "img" + serverName.substring(index);
				target = StringUtils.replace(target, ".taobao.", ".taobaocdn.");
			}
              return result.append(target).append("/").append(picPath).toString();
		}
		// A blank picPath skips the node logic and keeps serverName as the host.
		return result.append(serverName).append("/").append(picPath).toString();
	}
	
    

}
