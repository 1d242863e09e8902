/*
 * Implements the distributed lock as an ephemeral ZooKeeper node named after the lock, created
 * under the configured parent through the shared ZookeeperManager. Whoever creates the node holds
 * the lock, and unlocking deletes it. When the node already exists, a watcher is left on it that
 * wakes threads waiting on this instance's monitor, so they can try again once the node changes.
 * DistributedLock.check runs initParentLock before any of this.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper;

import com.taobao.mc.commoms.utils.hadoop.zookeeper.exception.RetryTimesoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * <p>默认分布式锁实现</p>
 * 
 */
public class DefaultDistributedLock extends DistributedLock {

    /**
     * Monitor shared by the waits and the watchers; a watcher's notifyAll ends a pending wait
     * early.
     */
    private Object lock = new Object();

    /**
     * 树节点的路径
     * 
     * @param name
     */
    public DefaultDistributedLock(String name) {
        super(name);
    }

    @Override
    protected void doLock() throws RetryTimesoutException, Exception {
        // A blank result means the node already existed and the watcher was attached to it
        // instead, so someone else holds the lock.
        String result = ZookeeperManager.getInstance().createNode(Configration.DEFAULT_PARENT, getName(), new Watcher() {
            @Override
            public void process(WatchedEvent event) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }, Configration.ZOOKEEPER_EXECUTE_CONNECT_TIMEOUT, null);
        if (StringUtils.isNotBlank(result)) {
            return;
        }
        synchronized (lock) {
            // Waits at most 3 seconds for a watch event, then starts again through lock(), which
            // repeats check and this method until a create succeeds.
            lock.wait(3000);
        }
        lock();
    }

    @Override
    protected boolean doLockAndWaitTime(long times) throws RetryTimesoutException, Exception {
        Watcher watcher = null;
        if (times > 0) {
            watcher = new Watcher() {
                @Override
                public void process(WatchedEvent event) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            };
        }
        String result = ZookeeperManager.getInstance().createNode(Configration.DEFAULT_PARENT, getName(), watcher, Configration.ZOOKEEPER_EXECUTE_CONNECT_TIMEOUT, null);
        if (StringUtils.isNotBlank(result)) {
            return Boolean.TRUE;
        }
        // With times <= 0 no watcher was attached, so a taken lock fails at once.
        if (times <= 0) {
            return Boolean.FALSE;
        }
        synchronized (lock) {
            lock.wait(times);
        }
        // Example: lock(5000) while the node exists waits up to 5000 ms; if the holder deletes it,
        // the watcher ends the wait and this single non-blocking attempt recreates it.
        return tryLock();
    }

    @Override
    protected void doUnlock() throws RetryTimesoutException, Exception {
        // A node that is already gone counts as unlocked, because deleteNode treats NoNode as
        // success.
        ZookeeperManager.getInstance().deleteNode(Configration.DEFAULT_PARENT, getName(), Configration.ZOOKEEPER_EXECUTE_CONNECT_TIMEOUT);
    }

    @Override
    protected boolean initParentLock(long connectTimeout) throws Exception {
        // A null name resolves to the parent path itself, created as persistent. If it exists, the
        // watcher is attached and re-creates the parent when it is deleted. Both cases return
        // true, so check runs this once per instance.
        ZookeeperManager.getInstance().createNode(Configration.DEFAULT_PARENT, null, new Watcher() {
            @Override
            public void process(WatchedEvent event) {
                if (event.getType().getIntValue() == Event.EventType.NodeDeleted.getIntValue()) {
                    try {
                        initParentLock(connectTimeout);
                    } catch (Exception e) {
                        log.error("init parent path error", e);
                    }
                }
            }
        }, connectTimeout, CreateMode.PERSISTENT);
        return true;
    }

}
