/*
 * Wraps an HTablePool for simple HBase writes, single-row reads and range scans driven by
 * HBaseAccessParameter objects. The setters supply servers, port, timeout, parent znode, pool size
 * and extra settings, and init must then run to build the pool; until it has, put, get and
 * getRange return false or null. Each of these borrows a table from the pool, hands it back in
 * finally, logs any exception and reports failure instead of throwing. get and getRange pass the
 * fetched cells to a PackageValue that builds the caller's object.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseManager {

    private static final Logger log = LoggerFactory.getLogger(HBaseManager.class);

    /**
     * Milliseconds, written to the HBase RPC timeout setting in init.
     */
    private static final int DEFAULT_TIME_OUT = 10000;
    /**
     * Passed to HTablePool as its size.
     */
    private static final int DEFAULT_TABLE_NUM = 50;
    
    /**
     * When true, each successful operation logs a line at warn level.
     */
    private boolean debugMode = false;
    private String onlineServers;
    private int port;
    private String parent;
    
    private HTablePool pool;
    
    private int timeout = DEFAULT_TIME_OUT;

    private int tableNum = DEFAULT_TABLE_NUM;
    
    /**
     * Volatile so that the unsynchronized checks in init and preCheck see the value written inside
     * the synchronized block.
     */
    private volatile Boolean inited = false;
    
    private Map<String, String> extConfig;
    
    /**
     * Double-checked locking builds the pool only once even under concurrent calls; later calls do
     * nothing, so setters called after init do not change the connection.
     */
    public void init() {
        if (!inited) {
            synchronized (this) {
                if (!inited) {
                    Configuration conf = HBaseConfiguration.create();
                    conf.set("hbase.zookeeper.property.clientPort", Integer.toString(port));
                    conf.set("hbase.zookeeper.quorum", onlineServers);
                    conf.set(HConstants.HBASE_RPC_TIMEOUT_KEY, Integer.toString(timeout));
                    if(parent != null) {
                    	conf.set("zookeeper.znode.parent", parent );
                    }
                    
    				// Extra entries are applied after the fixed keys, so a non-blank entry for the
    				// same key overrides port, quorum, timeout or parent; entries with a blank key
    				// or value are skipped.
    				if (extConfig != null) {
    					for (String key : extConfig.keySet()) {
    						if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(extConfig.get(key))) {
    							conf.set(key, extConfig.get(key));
    						}
    					}
    				}
    				
					log.warn("HBase服务器使用线上环境配置 : " + onlineServers + ",单次请求超时时间 : " + timeout);

                    // Replaces any pool given through setPool.
                    pool = new HTablePool(conf, tableNum);
                    // Set only after the pool exists, so a thread that sees inited as true also
                    // finds the pool.
                    inited = true;
                }
            }
        }
    }

    /**
     * 写入数据
     * 
     * @param parameter
     * @return
     */
    public boolean put(HBaseAccessParameter parameter) {
        if (!preCheck()) {
            return false;
        }
        
        HTableInterface tableInterface = null;
        boolean result = false;
        try {
            // The table is borrowed before the row key check, so even the no-row-key path that
            // returns false hands it back in finally.
            tableInterface = pool.getTable(parameter.getTable());
            Put put = null;
            if (parameter.getRowKey() != null) {
                put = new Put(parameter.getRowKey());
            }
            if (put == null) {
                return result;
            }
            
            // All requested family/qualifier pairs go into one Put with their stored values, so
            // the row is written in a single call.
            for (byte[] family : parameter.getFamilyValues()) {
                for (byte[] qualifier : parameter.getQualifiters(family)) {
                    if (ArrayUtils.isEmpty(qualifier)) {
                        continue;
                    }
                    put.add(family, qualifier, parameter.getValue(family, qualifier));
                }
            }
            
            tableInterface.put(put);
            
            result = true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        } finally {
            if (tableInterface != null) {
                pool.putTable(tableInterface);
            }
        }
        if (debugMode) {
            log.warn("HBaseManager.put put data in table" + parameter.getTable() + " success");
        }
        
        return result;
    }

    /**
     * 获取数据
     * 
     * @param parameter
     * @return
     */
    public <T> T get(HBaseAccessParameter parameter, PackageValue<T> packageUtil) {
        if (!preCheck()) {
            return null;
        }
        
        HTableInterface tableInterface = null;
        T result = null;
        try {
            byte[] rowKey = parameter.getRowKey();
            if (rowKey == null) {
                return result;
            }
            // The Get names no columns, so the whole row is fetched and then narrowed to the
            // requested family/qualifier pairs below.
            Get get = new Get(rowKey);
            tableInterface = pool.getTable(parameter.getTable());
            Result r = tableInterface.get(get);
            
            // The keys are byte arrays in a HashMap, which compare by identity, so the packager
            // must iterate the entries rather than look one up with a new array of the same
            // content.
            Map<byte[], Map<byte[], byte[]>> resultMap = new HashMap<byte[], Map<byte[], byte[]>>();
            for (byte[] family : parameter.getFamilyValues()) {
                Map<byte[], byte[]> qualifiterMap = new HashMap<byte[], byte[]>();
                for (byte[] qualifier : parameter.getQualifiters(family)) {
                    
                    if (ArrayUtils.isEmpty(qualifier)) {
                        continue;
                    }
                    
                    byte[] value = r.getValue(family, qualifier);
                    
                    // Missing or empty cells are left out, but every requested family still gets a
                    // map, possibly empty; for an absent row all family maps are empty and
                    // packageObject is still called.
                    if (ArrayUtils.isEmpty(value)) {
                        continue;
                    }
                    qualifiterMap.put(qualifier, value);
                }
                resultMap.put(family, qualifiterMap);
            }
            
            result = packageUtil.packageObject(r.getRow(), resultMap);
            
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        } finally {
            if (tableInterface != null) {
                pool.putTable(tableInterface);
            }
        }
        if (debugMode) {
            log.warn("HBaseManager.get get data in table" + parameter.getTable() + " success");
        }
        
        return result;
    }

    /**
     * 批量获取数据
     * 
     * @param parameter
     * @return
     */
    public <T> List<T> getRange(HBaseAccessParameter parameter, PackageValue<T> packageUtil) {
        
        if (!preCheck()) {
            return null;
        }
        
        HTableInterface tableInterface = null;
        ResultScanner rs = null;
        List<T> result = new ArrayList<T>();
        try {
            byte[] startRowKey = parameter.getStartRowKey();
            byte[] endRowKey = parameter.getEndRowKey();
            // Returns an empty list here, whereas a failure before init or during the scan returns
            // null.
            if (startRowKey == null || endRowKey == null) {
                return result;
            }
            // HBase scans from the start row inclusive to the end row exclusive, so start "a" and
            // end "c" covers rows beginning with "a" or "b" but not the row "c" itself.
            Scan scan = new Scan(startRowKey, endRowKey);
            tableInterface = pool.getTable(parameter.getTable());
            rs = tableInterface.getScanner(scan);
            
            while(true) {
                // next returns null once the range is exhausted; each row becomes one packaged
                // element, in row-key order.
                Result r = rs.next();
                if(r == null) {
                    break;
                }
                Map<byte[], Map<byte[], byte[]>> resultMap = new HashMap<byte[], Map<byte[], byte[]>>();
                for (byte[] family : parameter.getFamilyValues()) {
                    Map<byte[], byte[]> qualifiterMap = new HashMap<byte[], byte[]>();
                    for (byte[] qualifier : parameter.getQualifiters(family)) {
                        
                        if (ArrayUtils.isEmpty(qualifier)) {
                            continue;
                        }
                        
                        byte[] value = r.getValue(family, qualifier);
                        
                        if (ArrayUtils.isEmpty(value)) {
                            continue;
                        }
                        qualifiterMap.put(qualifier, value);
                    }
                    resultMap.put(family, qualifiterMap);
                }
                
                result.add(packageUtil.packageObject(r.getRow(), resultMap));
                
            }
            
        } catch (Exception e) {
            log.error(e.getMessage());
            // Rows already packaged are discarded when an exception occurs mid-scan.
            return null;
        } finally {
            // The scanner is closed before its table goes back to the pool.
            if (rs != null) {
                rs.close();
            }
            if (tableInterface != null) {
                pool.putTable(tableInterface);
            }
        }
        if (debugMode) {
            log.warn("HBaseManager.getRange get range data in table" + parameter.getTable() + " success");
        }
        
        return result;
    }
    
    /**
     * 获取HbaseTable句柄，可以在spring外做一些复杂操作
     * 
     * @param tableName
     * @return
     */
    public HTableInterface getTableInterface(String tableName) {
        // Skips preCheck and relies on a pool set by init or setPool; the caller must return the
        // table through returnTabaleInterface.
        return pool.getTable(tableName);
    }

    /**
     * 归还Hbase句柄
     * 
     * @param hTableInterface
     */
    public void returnTabaleInterface(HTableInterface hTableInterface) {
        if (hTableInterface != null) {
            pool.putTable(hTableInterface);
        }
    }

    /**
     * 检查初始化
     * 
     * @return
     */
    private boolean preCheck() {
        // inited is the only readiness test, so a pool supplied only through setPool does not let
        // put, get or getRange run.
        if (!inited) {
            return false;
        }
        return true;
    }
    
    public void setTableNum(int tableNum) {
        this.tableNum = tableNum;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setOnlineServers(String onlineServers) {
        this.onlineServers = onlineServers;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
    public void setPool(HTablePool pool) {
        this.pool = pool;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

	public void setExtConfig(Map<String, String> extConfig) {
		this.extConfig = extConfig;
	}
}
