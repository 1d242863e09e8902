/*
 * Converts between bytes or strings and their Base64 form with Commons Codec, and returns an empty
 * array or "" for null, empty or blank input instead of failing. The string overloads fall back to
 * UTF-8 when the charset name is blank, and to the platform default when the name is unsupported.
 */
package com.taobao.mc.commoms.utils.security;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * base64获取工具类
 * @Module com.taobao.mc.commoms.utils.security.Base64Utils.java
 * 
 */
public class Base64Utils {

	private static final String	DEFAULT_CHARSET_NAME	= "UTF-8";

	/**
	 * 获取base64解码
	 *
	 * @param data
	 * @return 解码结果，data为空时返回空数组
	 */
	public static byte[] decode( byte[] data ) {
		// Starting from an empty array means null or zero-length input returns an empty array,
		// never null.
		byte[] encodeBase64 = new byte[0];
		if ( null != data && data.length > 0 ) {
			encodeBase64 = Base64.decodeBase64( data );
		}
		return encodeBase64;
	}

	/**
	 * 获取base64解码
	 *
	 * @param data
	 * @return 解码结果，data为空时返回""
	 */
	public static String decode( String data ) {
		return decode( data, DEFAULT_CHARSET_NAME );
	}

	/**
	 * 获取base64解码
	 *
	 * @param data
	 * @param charsetName
	 * @return 解码结果，data为空时返回""
	 */
	public static String decode( String data, String charsetName ) {
		if ( StringUtils.isNotBlank( data ) ) {
			// A blank charset name, such as "" or spaces, is replaced with UTF-8 rather than
			// rejected.
			if ( StringUtils.isBlank( charsetName ) ) {
				charsetName = DEFAULT_CHARSET_NAME;
			}
			byte[] encodeBase64 = Base64.decodeBase64( data );
			// Input that yields no bytes, such as text with no Base64 characters, falls through to
			// "".
			if ( null != encodeBase64 && encodeBase64.length > 0 ) {
				try {
					return new String( encodeBase64, charsetName );
				} catch (UnsupportedEncodingException e) {
					// An unsupported charset name is not reported; the bytes are decoded with the
					// platform default charset instead.
					return new String( encodeBase64 );
				}
			}
		}
		return "";
	}

	/**
	 * 获取base64的编码
	 *
	 * @param data
	 * @return 编码结果，data为空时返回空数组
	 */
	public static byte[] encode( byte[] data ) {
		byte[] encodeBase64 = new byte[0];
		if ( null != data && data.length > 0 ) {
			encodeBase64 = Base64.encodeBase64( data );
		}
		return encodeBase64;
	}

	/**
	 * 获取base64的编码
	 *
	 * @param data
	 * @return 编码结果，data为空时返回""
	 */
	public static String encode( String data ) {
		return encode( data, DEFAULT_CHARSET_NAME );
	}

	/**
	 * 获取base64的编码
	 *
	 * @param data
	 * @param charsetName
	 * @return 编码结果，data为空时返回""
	 */
	public static String encode( String data, String charsetName ) {
		if ( StringUtils.isNotBlank( data ) ) {
			if ( StringUtils.isBlank( charsetName ) ) {
				charsetName = DEFAULT_CHARSET_NAME;
			}
			byte[] dataBytes;
			try {
				dataBytes = data.getBytes( charsetName );
			} catch (UnsupportedEncodingException e) {
				dataBytes = data.getBytes();
			}
			// This delegates to the byte overload; for example "abc" in UTF-8 is three bytes and
			// encodes to the four characters YWJj.
			byte[] encodeBase64 = encode( dataBytes );
			if ( null != encodeBase64 && encodeBase64.length > 0 ) {
				try {
					// Base64 output is ASCII whatever charset the data was encoded with.
					return new String( encodeBase64, "US-ASCII" );
				} catch (UnsupportedEncodingException e) {
					return new String( encodeBase64 );
				}
			}
		}
		return "";
	}

}
