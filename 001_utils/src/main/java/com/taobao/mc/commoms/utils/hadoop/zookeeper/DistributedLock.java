package com.taobao.mc.commoms.utils.hadoop.zookeeper;

import com.taobao.mc.commoms.utils.hadoop.zookeeper.exception.RetryTimesoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>分布式锁</P>
 * 
 */
public abstract class DistributedLock {
    protected static final Logger log = LoggerFactory.getLogger(DistributedLock.class);

    /**
     * 初始化标记
     */
    protected boolean init = false;

    /**
     * 是否是加锁
     */
    private boolean locking = false;

    /**
     * 锁
     */
    private String name;

    /**
     * 构造函数
     */
    public DistributedLock(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 初始化执行
     * 
     * @throws Exception
     */
    protected void check() throws Exception {
        if (!this.init) {
            this.init = initParentLock(Configration.ZOOKEEPER_EXECUTE_CONNECT_TIMEOUT);
        }
    }

    /**
     * 加锁
     * 
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    final public void lock() throws RetryTimesoutException, Exception {
        check();
        doLock();
        // Set only if doLock returns without throwing.
        this.locking = true;
    }

    /**
     * 加锁
     * 
     * @return <code>true</code> 加锁成功<code>false</code>加锁失败
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    final public boolean lock(long times) throws RetryTimesoutException, Exception {
        check();
        // A failed attempt clears locking even if an earlier lock() on this instance had
        // succeeded.
        this.locking = doLockAndWaitTime(times);
        return this.locking;
    }

    /**
     * 加锁
     * 
     * @return <code>true</code> 加锁成功<code>false</code>加锁失败
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    final public boolean tryLock() throws RetryTimesoutException, Exception {
        check();
        this.locking = doLockAndWaitTime(0);
        return this.locking;
    }

    /**
     * 解锁
     * 
     * @throws RetryTimesoutException
     *             重试次数超时
     * @throws Exception
     *             其余异常
     */
    final public void unlock() throws RetryTimesoutException, Exception {
        try {
            // Deleting the node only when this instance believes it holds it avoids removing a
            // node created by another holder.
            if (this.locking) {
                check();
                doUnlock();
            }
        } finally {
            // Cleared even if the delete throws, so a second unlock() will not retry the delete.
            this.locking = Boolean.FALSE;
        }
    };

    /**
     * 初始化父锁节点
     * 
     * @return true:初始化成功，false:初始化失败
     * @throws RetryTimesoutException
     *             重试次验次数达到最大值
     */
    abstract protected boolean initParentLock(long connectTimeout) throws Exception;

    /**
     * 加锁
     * 
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    abstract protected void doLock() throws RetryTimesoutException, Exception;

    /**
     * 加锁
     * 
     * @return <code>true</code> 加锁成功<code>false</code>加锁失败
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    abstract protected boolean doLockAndWaitTime(long times) throws RetryTimesoutException, Exception;

    /**
     * 解锁
     * 
     * @throws RetryTimesoutException
     *             重试超时
     * @throws Exception
     *             其它异常
     */
    abstract protected void doUnlock() throws RetryTimesoutException, Exception;
}
