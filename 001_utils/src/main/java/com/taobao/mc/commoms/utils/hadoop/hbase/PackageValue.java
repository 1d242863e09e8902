/*
 * Builds the caller's result object from a row key and per-family qualifier-to-value maps.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.util.Map;

public interface PackageValue<T> {

	public T packageObject(byte[] rowKey, Map<byte[], Map<byte[], byte[]>> resultMap);
}
