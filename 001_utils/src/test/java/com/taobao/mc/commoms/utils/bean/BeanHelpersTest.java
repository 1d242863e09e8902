/*
 * Unit tests for the bean helpers: converter registration in ConverterManager, JSON round trips
 * through JSONUtils, and the Assert checks that report failures to a callback. Converter
 * registration is static state, so the converter test ends with no Length converter left
 * registered.
 */
package com.taobao.mc.commoms.utils.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.mc.commoms.utils.bean.converters.ConverterManager;
import com.taobao.mc.commoms.utils.bean.converters.IConverter;
import com.taobao.mc.commoms.utils.bean.json.JSONUtils;
import com.taobao.mc.commoms.utils.bean.validate.Assert;
import com.taobao.mc.commoms.utils.bean.validate.AssertFailCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeanHelpersTest {

	/**
	 * Converter whose result is the string length plus a fixed extra, so the result shows which
	 * registered instance ran.
	 */
	public static class Length implements IConverter<Integer, String> {
		private final int extra;

		public Length(int extra) {
			this.extra = extra;
		}

		public Integer convert(String s) {
			return s.length() + extra;
		}
	}

	public static class Point {
		private int x;
		private String label;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	@Test
	public void converterIsFoundByItsClassUntilUnregistered() {
		assertTrue(ConverterManager.registerConverter(new Length(0)));
		assertTrue(ConverterManager.registerConverter(new Length(100)));
		// Gives 3, the length of abc plus 0, so the first registered Length answers even though a
		// second instance was also accepted.
		assertEquals(Integer.valueOf(3), ConverterManager.<Integer, String> convert(Length.class, "abc"));
		// Removal goes by class: an instance that was never registered removes the Length
		// converter, after which conversion gives null.
		assertTrue(ConverterManager.unRegisterConverter(new Length(5)));
		assertNull(ConverterManager.convert(Length.class, "abc"));
		assertFalse(ConverterManager.unRegisterConverter(new Length(0)));
		assertFalse(ConverterManager.registerConverter(null));
	}

	@Test
	public void jsonRoundTripsABean() throws Exception {
		Point p = new Point();
		p.setX(4);
		p.setLabel("四");
		String json = JSONUtils.objectToJson(p);
		Point back = JSONUtils.jsonToObject(json, Point.class);
		assertEquals(4, back.getX());
		assertEquals("四", back.getLabel());
		// Blank text and a null target class both give null, and a null object gives an empty
		// string.
		assertNull(JSONUtils.jsonToObject(" ", Point.class));
		assertNull(JSONUtils.jsonToObject(json, null));
		assertEquals("", JSONUtils.objectToJson(null));
	}

	/**
	 * A callback that records the values of each failure.
	 */
	private static class Recorder implements AssertFailCallBack<Object> {
		final List<List<Object>> calls = new ArrayList<List<Object>>();

		public void handle(Object... messages) {
			// A null varargs array is recorded as a null entry, not as an empty list.
			calls.add(messages == null ? null : Arrays.asList(messages));
		}
	}

	@Test
	public void assertionsPassOrFailAndCallBack() {
		Recorder r = new Recorder();
		assertTrue(Assert.assertArrayNotEmpty(r, "a"));
		assertFalse(Assert.assertArrayNotEmpty(r));
		assertTrue(Assert.assertNotBlank(r, "x"));
		assertFalse(Assert.assertNotBlank(r, " "));
		assertTrue(Assert.assertNotNull(r, 1));
		assertFalse(Assert.assertNotNull(r, null));
		assertTrue(Assert.assertEquals(r, null, null));
		assertTrue(Assert.assertEquals(r, "a", "a"));
		assertFalse(Assert.assertEquals(r, "a", null));
		assertTrue(Assert.assertTrue(r, true));
		assertFalse(Assert.assertTrue(r, (Boolean) null));
		// Five failing checks call back once each: the empty array, the blank string, the null
		// value, a against null, and the null Boolean. Two nulls count as equal, and passing
		// checks call nothing.
		assertEquals(5, r.calls.size());
		assertEquals(Arrays.<Object> asList(" "), r.calls.get(1));
		assertEquals(Arrays.<Object> asList("a", null), r.calls.get(3));
		// The overload without a callback still returns false on a mismatch.
		assertFalse(Assert.assertEquals("a", "b"));
	}

	@Test
	public void arrayItemNotNullCallsBackOncePerNullItem() {
		Recorder r = new Recorder();
		assertTrue(Assert.assertArrayItemNotNull(r, "a", "b"));
		assertFalse(Assert.assertArrayItemNotNull(r, null, "b", null));
		// The two null items give two callbacks, and each carries the whole array.
		assertEquals(2, r.calls.size());
		assertEquals(Arrays.<Object> asList(null, "b", null), r.calls.get(0));
		// A null array fails without calling back.
		assertFalse(Assert.assertArrayItemNotNull(r, (Object[]) null));
		assertEquals(2, r.calls.size());
	}
}
