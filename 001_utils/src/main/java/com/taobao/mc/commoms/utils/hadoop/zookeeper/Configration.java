package com.taobao.mc.commoms.utils.hadoop.zookeeper;

/**
 * <p>Zookeeper配置</p>
 * 
 * 各项取自系统属性, 未设置时使用本机默认值; 在首次使用分布式锁之前设置.
 */
public class Configration {

    /**
     * 连接串, 系统属性 mc.zookeeper.connect
     */
    public static final String ZOOKEEPER_CONNECT_STR = System.getProperty("mc.zookeeper.connect", "localhost:2181");

    /**
     * 会话超时(毫秒), 系统属性 mc.zookeeper.session.timeout
     */
    public static final int ZOOKEEPER_CONNECT_TIME_OUT = Integer.getInteger("mc.zookeeper.session.timeout", 30000);

    /**
     * 重连次数, 系统属性 mc.zookeeper.retry.times
     */
    public static final int ZOOKEEPER_CONNECT_RETRY_TIMES = Integer.getInteger("mc.zookeeper.retry.times", 3);

    /**
     * 重连间隔(毫秒), 系统属性 mc.zookeeper.retry.interval
     */
    public static final long ZOOKEEPER_CONNECT_RETRY_INTERVAL_TIME = Long.getLong("mc.zookeeper.retry.interval", 1000L);

    /**
     * 连接失效时等待重新连接的时间(毫秒), 小于等于0时一直等待, 系统属性 mc.zookeeper.execute.timeout
     */
    public static final long ZOOKEEPER_EXECUTE_CONNECT_TIMEOUT = Long.getLong("mc.zookeeper.execute.timeout", 10000L);

    /**
     * 锁节点的父路径, 系统属性 mc.zookeeper.lock.parent
     */
    public static final String DEFAULT_PARENT = System.getProperty("mc.zookeeper.lock.parent", "/mc_lock");
}
