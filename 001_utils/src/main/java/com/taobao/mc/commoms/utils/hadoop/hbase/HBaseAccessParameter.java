package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.io.Serializable;
import java.util.Set;

/**
 * Describes one HBase access: a table, either a single row key or a start and end key range, and
 * the families and qualifiers to read or write.
 */
public interface HBaseAccessParameter extends Serializable{

	/**
	 * 获取访问的HBase的表名
	 * @return
	 */
	public String getTable();

	/**
	 * 获取访问的ROWKEY
	 * @return
	 */
	public byte[] getRowKey();

	/**
	 *取得值  
	 * @param family
	 * @param qualifiter
	 * @return
	 */
	public byte[] getValue(byte[] family, byte[] qualifiter);
	
	/**
	 * 获取访问HBase时的startRowKey
	 * @return
	 */
	public byte[] getStartRowKey();
	
	/**
	 * 获取访问HBase时的endRowKey
	 * @return
	 */
	public byte[] getEndRowKey();
	
	/**
	 * 获取familyValue集合
	 * @return
	 */
	public Set<byte[]> getFamilyValues();
	
	/**
	 * 获取qualitfier集合
	 * @param family
	 * @return
	 */
	public Set<byte[]> getQualifiters(byte[] family);

}
