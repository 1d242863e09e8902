/*
 * Checks Base64Utils in both directions for bytes and strings, with the default charset and with
 * named ones. The same text encodes to a different string under each charset and decodes back with
 * that charset. Blank, null and empty input gives an empty string or array instead of an error.
 */
package com.taobao.mc.commoms.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilsTest {

	@Test
	public void bytesAndStringsRoundTrip() throws Exception {
		byte[] bytes = { 0, (byte) 0xFF, 7, 42 };
		assertArrayEquals(bytes, Base64Utils.decode(Base64Utils.encode(bytes)));
		assertEquals("5Lit5paH", Base64Utils.encode("中文"));
		assertEquals("中文", Base64Utils.decode("5Lit5paH"));
		String gbk = Base64Utils.encode("中文", "GBK");
		assertEquals("1tDOxA==", gbk);
		assertEquals("中文", Base64Utils.decode(gbk, "GBK"));
		String utf16 = Base64Utils.encode("abc", "UTF-16");
		assertEquals("/v8AYQBiAGM=", utf16);
		assertEquals("abc", Base64Utils.decode(utf16, "UTF-16"));
	}

	@Test
	public void blankOrEmptyInputGivesEmpty() {
		// A single space counts as blank, so nothing is encoded.
		assertEquals("", Base64Utils.encode(" "));
		assertEquals("", Base64Utils.decode((String) null));
		assertEquals(0, Base64Utils.encode(new byte[0]).length);
		assertEquals(0, Base64Utils.decode((byte[]) null).length);
	}
}
