/*
 * Holds one qualifier and its value as byte arrays; the getters return the very arrays given to
 * the constructor, not copies.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.io.Serializable;

/**
 * 一个qualifier及其值
 */
public class KeyValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] qualifier;
	private byte[] value;

	public KeyValue(byte[] qualifier, byte[] value) {
		this.qualifier = qualifier;
		this.value = value;
	}

	public byte[] getQualifier() {
		return qualifier;
	}

	public byte[] getValue() {
		return value;
	}
}
