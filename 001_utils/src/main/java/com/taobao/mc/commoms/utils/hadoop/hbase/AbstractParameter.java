/*
 * Holds the table, row key, scan range and requested family/qualifier/value cells for one HBase
 * access. The chainable add methods fill a family map ordered by byte content, and the getters
 * read it back for HBaseManager.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.hadoop.hbase.util.Bytes;

public class AbstractParameter implements HBaseAccessParameter{
	private static final long serialVersionUID = -5858312501739493116L;
	
	private String table;
	
	private byte[] rowKey;
	private byte[] startKey;
	private byte[] endKey;
	
	/**
	 * Families are ordered and found by their content.
	 */
	private Map<byte[], Set<KeyValue>> familyMap = new TreeMap<byte[], Set<KeyValue>>(Bytes.BYTES_COMPARATOR);
	
	public String getTable() {
		return table;
	}

	public byte[] getRowKey() {
		return rowKey;
	}

	public byte[] getStartRowKey() {
		return startKey;
	}

	public byte[] getEndRowKey() {
		return endKey;
	}

	/**
	 * Returns the map's live key view in byte order; a family added only with addFamily appears
	 * here with no qualifiers.
	 */
	public Set<byte[]> getFamilyValues(){
		return familyMap.keySet();
	}
	
	public Set<byte[]> getQualifiters (byte[] family) {
		// A fresh set on the same comparator, so qualifiers come out sorted and equal contents
		// collapse into one entry; an empty or unknown family yields an empty set.
		Set<byte[]> set = new TreeSet<byte[]>(Bytes.BYTES_COMPARATOR);
		if(family== null || family.length <=0) {
			return set;
		}
		Set<KeyValue> list = familyMap.get(family);
		if(list== null || list.size()<=0) {
			return set;
		}
		for(KeyValue kv:list) {
			if(kv != null) {
				set.add(kv.getQualifier());
			}
		}
		return set;
	}
	
	public byte[] getValue(byte[] family, byte[] qualifiter) {
		if(family== null || family.length <=0) {
			return null;
		}
		if(qualifiter == null || qualifiter.length <=0) {
			return null;
		}
		Set<KeyValue> list = familyMap.get(family);
		if(list== null || list.size()<=0) {
			return null;
		}
		// Linear scan that returns the value of the first KeyValue whose qualifier matches by
		// content.
		for(KeyValue kv:list) {
			if(kv == null) {
				continue;
			}
			if(Arrays.equals(qualifiter, kv.getQualifier())) {
				return kv.getValue();
			}
		}
		return null;
	}
	
	public void setTable(String table) {
		this.table = table;
	}

	public void setRowKey(byte[] rowKey) {
		this.rowKey = rowKey;
	}

	public void setStartKey(byte[] startKey) {
		this.startKey = startKey;
	}

	public void setEndKey(byte[] endKey) {
		this.endKey = endKey;
	}
	
	public AbstractParameter addFamily(byte[] family) {
		// Mapping the family to null discards any qualifiers already added for it, so call
		// addFamily before addQualifier or addValue.
		familyMap.remove(family);
		familyMap.put(family, null);
		return this;
	}
	
	public AbstractParameter addQualifier(byte[] family, byte[] qualifier) {
		Set<KeyValue> set = familyMap.get(family);
		if(set == null) {
			set = new HashSet<KeyValue>();
		}
		if(set!= null && set.size() > 0) {
			// At most one entry matches, so the loop stops after removing it.
			for(KeyValue kv:set) {
				if(kv == null) {
					continue;
				}
				if(Arrays.equals(kv.getQualifier(), qualifier)) {
					set.remove(kv);
					break;
				}
			}
		}
		// Stores the qualifier with a null value, replacing any earlier value, so getValue later
		// returns null for it.
		set.add(new KeyValue(qualifier, null));
		familyMap.put(family, set);
		
		return this;
	}
	
	public AbstractParameter addValue(byte[] family, byte[] qualifier, byte[] value) {
		Set<KeyValue> set = familyMap.get(family);
		if(set == null) {
			set = new HashSet<KeyValue>();
		}
		if(set!= null && set.size() > 0) {
			for(KeyValue kv:set) {
				if(kv == null) {
					continue;
				}
				if(Arrays.equals(kv.getQualifier(), qualifier)) {
					// Breaking right after remove keeps the for-each iterator from advancing over
					// the modified HashSet, which would throw ConcurrentModificationException.
					set.remove(kv);
					break;
				}
			}
		}
		set.add(new KeyValue(qualifier, value));
		familyMap.put(family, set);
		
		return this;
	}
}
