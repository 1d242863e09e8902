/*
 * Integration tests of HBaseManager against the local HBase from LocalHBase. All tests share one
 * table with families a and b and one manager created once for the class. Rows are written through
 * AbstractParameter values and read back through a PackageValue that turns each row into
 * family:qualifier text entries.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.BeforeClass;
import org.junit.Test;

public class HBaseManagerTest {

	private static final String TABLE = "manager_test";

	private static HBaseManager manager;

	/**
	 * Turns a row into "family:qualifier" -> value text, the way a caller reads it.
	 */
	private static final PackageValue<Map<String, String>> TO_MAP = new PackageValue<Map<String, String>>() {
		public Map<String, String> packageObject(byte[] rowKey, Map<byte[], Map<byte[], byte[]>> resultMap) {
			// Byte arrays compare by identity, so cells are re-keyed as text for the assertions to
			// look them up.
			Map<String, String> row = new TreeMap<String, String>();
			row.put("row", rowKey == null ? null : Bytes.toString(rowKey));
			for (Map.Entry<byte[], Map<byte[], byte[]>> family : resultMap.entrySet()) {
				for (Map.Entry<byte[], byte[]> cell : family.getValue().entrySet()) {
					row.put(Bytes.toString(family.getKey()) + ":" + Bytes.toString(cell.getKey()), Bytes.toString(cell.getValue()));
				}
			}
			return row;
		}
	};

	@BeforeClass
	public static void startHBase() throws Exception {
		// Runs once per class, since the table and the cluster persist for the whole JVM.
		LocalHBase.createTable(TABLE, "a", "b");
		manager = LocalHBase.newManager();
	}

	/**
	 * One row with three cells whose values are the given text plus the qualifier's digit;
	 * row("s3", "s3") writes a:q1=s31, a:q2=s32 and b:q3=s33.
	 */
	private static AbstractParameter row(String key, String value) {
		AbstractParameter p = new AbstractParameter();
		p.setTable(TABLE);
		p.setRowKey(key == null ? null : Bytes.toBytes(key));
		p.addValue(Bytes.toBytes("a"), Bytes.toBytes("q1"), Bytes.toBytes(value + "1"));
		p.addValue(Bytes.toBytes("a"), Bytes.toBytes("q2"), Bytes.toBytes(value + "2"));
		p.addValue(Bytes.toBytes("b"), Bytes.toBytes("q3"), Bytes.toBytes(value + "3"));
		return p;
	}

	/**
	 * Names the three cells to read, with no values; callers add either the row key or the key
	 * range.
	 */
	private static AbstractParameter read() {
		AbstractParameter p = new AbstractParameter();
		p.setTable(TABLE);
		p.addQualifier(Bytes.toBytes("a"), Bytes.toBytes("q1"));
		p.addQualifier(Bytes.toBytes("a"), Bytes.toBytes("q2"));
		p.addQualifier(Bytes.toBytes("b"), Bytes.toBytes("q3"));
		return p;
	}

	@Test
	public void putThenGetRowWithTwoFamilies() {
		assertTrue(manager.put(row("r1", "v")));
		AbstractParameter p = read();
		p.setRowKey(Bytes.toBytes("r1"));
		Map<String, String> row = manager.get(p, TO_MAP);
		assertEquals("r1", row.get("row"));
		assertEquals("v1", row.get("a:q1"));
		assertEquals("v2", row.get("a:q2"));
		assertEquals("v3", row.get("b:q3"));
	}

	@Test
	public void getRangeIncludesStartAndExcludesEnd() {
		for (String key : new String[] { "s1", "s2", "s3", "s4" }) {
			assertTrue(manager.put(row(key, key)));
		}
		AbstractParameter p = read();
		p.setStartKey(Bytes.toBytes("s1"));
		p.setEndKey(Bytes.toBytes("s4"));
		List<Map<String, String>> rows = manager.getRange(p, TO_MAP);
		assertEquals(3, rows.size());
		assertEquals("s1", rows.get(0).get("row"));
		assertEquals("s33", rows.get(2).get("b:q3"));
	}

	@Test
	public void rowWithoutKeyIsNotWritten() {
		// A parameter without a row key is refused with false.
		assertFalse(manager.put(row(null, "x")));
	}

	@Test
	public void laterValueOfAQualifierReplacesEarlier() {
		// Ten more values alternate between q1 and q2: q1 gets new0, new2 and so on up to new8,
		// and q2 gets new9, yet family a still holds only two qualifiers. Adding a qualifier
		// without a value to b:q3 drops its earlier value.
		AbstractParameter p = row("r2", "old");
		// repeated, since the replaced entry's place in the family's set varies
		for (int i = 0; i < 10; i++) {
			p.addValue(Bytes.toBytes("a"), Bytes.toBytes("q" + (i % 2 + 1)), Bytes.toBytes("new" + i));
			p.addQualifier(Bytes.toBytes("b"), Bytes.toBytes("q3"));
		}
		assertEquals(2, p.getQualifiters(Bytes.toBytes("a")).size());
		assertEquals("new8", Bytes.toString(p.getValue(Bytes.toBytes("a"), Bytes.toBytes("q1"))));
		assertNull(p.getValue(Bytes.toBytes("b"), Bytes.toBytes("q3")));
	}

	@Test
	public void tableInterfaceIsLentAndReturned() throws Exception {
		// A table borrowed from the manager has to be handed back through returnTabaleInterface.
		HTableInterface table = manager.getTableInterface(TABLE);
		assertNotNull(table.getTableDescriptor().getFamily(Bytes.toBytes("b")));
		manager.returnTabaleInterface(table);
	}

	@Test
	public void callsBeforeInitGiveFalseOrNull() {
		// A manager whose init was never called answers false for put and null for both reads.
		HBaseManager fresh = new HBaseManager();
		AbstractParameter p = read();
		p.setRowKey(Bytes.toBytes("r1"));
		p.setStartKey(Bytes.toBytes("r1"));
		p.setEndKey(Bytes.toBytes("r2"));
		assertFalse(fresh.put(row("r9", "x")));
		assertNull(fresh.get(p, TO_MAP));
		assertNull(fresh.getRange(p, TO_MAP));
	}
}
