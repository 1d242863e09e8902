/*
 * Runs ZooKeeper node creation and deletion through one process-wide instance whose background
 * thread owns the client connection. Every operation goes through execute, which is synchronized
 * on the instance, so operations do not overlap. When an operation finds no client or gets a
 * connection-loss or session-expired error, it reports the loss to the background thread and waits
 * on a shared monitor. The thread rebuilds the client with retries and wakes the waiters, who
 * rerun the operation. Since the thread connects only after such a report, the first operation
 * brings up the first connection.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper;

import com.taobao.mc.commoms.utils.hadoop.zookeeper.exception.RetryTimesoutException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Zookeeper管理类</p>
 * 
 * 
 */
public class ZookeeperManager {
    private static final Logger log = LoggerFactory.getLogger(ZookeeperManager.class);

    private static final String DEFAULT_PATH_SEQ = "/";

    private static final ZookeeperManager INSTANCE = new ZookeeperManager();

    /**
     * 业务锁，连接失效时同步业务方法用的
     */
    private Object lock = new Object();

    /**
     * Daemon Thread，用于重连接的方法
     */
    private ZookeeperDaemon zookeeperDaemon = new ZookeeperDaemon();

    private ZookeeperManager() {
        zookeeperDaemon.start();
    }

    /**
     * 获取唯一的一个实例
     * 
     * @return zookeeper管理类
     */
    public static ZookeeperManager getInstance() {
        return INSTANCE;
    }

    /**
     * 执行callable中的方法
     * 
     * @param callable
     *            动作
     * @return 执行回来的结果
     * @throws RetryTimesoutException
     *             重试次验次数达到最大值
     * @throws Exception
     *             其它未定义异常
     */
    private synchronized <T> T execute(Callable<T> callable, long timeout) throws Exception {
        // While one caller waits inside waitConnect it keeps the manager monitor, so other
        // operations block until it returns. Retrying is recursive: each loss means one wait and
        // one fresh call, until the callable succeeds or waitConnect throws.
        try {
            // 此处不等待，连接不可用时由下面的异常处理等待重新连接
            if (zookeeperDaemon.getZooKeeper() == null) {
                // The client is null until the first connect, so the very first operation always
                // takes this path.
                throw KeeperException.create(KeeperException.Code.CONNECTIONLOSS);
            }
            return callable.execute(zookeeperDaemon.getZooKeeper());
        } catch (KeeperException.ConnectionLossException e) {// 原来存在的连接失效，等待重新连接
            log.error("Execute exception.", e);
            waitConnect(timeout);
            // Other KeeperException kinds, such as NodeExists or NoNode, are not caught here and
            // reach the public methods.
            return execute(callable, timeout);
        } catch (KeeperException.SessionExpiredException e) {// 原来存在的连接失效，等待重新连接
            log.error("Execute exception.", e);
            waitConnect(timeout);
            return execute(callable, timeout);
        }
    }

    /**
     * 等待zookeeper重新连接
     * 
     * @param timeout
     * @throws InterruptedException
     * @throws TimeoutException
     */
    private void waitConnect(long timeout) throws InterruptedException, TimeoutException {
        // The loss is reported while this monitor is held, so notifyBusiness, which needs the same
        // monitor, cannot run before this thread is waiting, and the wake-up is not missed.
        synchronized (lock) {
            zookeeperDaemon.zooKeeperConnectionLost();
            // A timeout of 0 or less waits without limit, so such a caller is released only by a
            // successful reconnect.
            if (timeout <= 0) {
                lock.wait();
            } else {
                lock.wait(timeout);
            }
        }
        // If the wait ended without a usable client, the caller gets TimeoutException instead of
        // another retry.
        if (!zookeeperDaemon.isUsedZooKeeper()) {
            throw new TimeoutException();
        }
    }

    /**
     * 动作类
     * 
     * @param <T>
     *            执行的结果类行
     * 
     */
    abstract class Callable<T> {
        public abstract T execute(ZooKeeper zooKeeper) throws Exception;
    }

    // ---------------------------------------------------------------------------------------------------------

    /**
     * 创建树锁
     * 
     * @param path
     * @param watcher
     * @param timeout
     *            连接失效时等待重新连接的时间，小于等于0时一直等待
     * @return
     * @throws RetryTimesoutException
     * @throws Exception
     */
    public String createNode(final String rootPath, final String path, final Watcher watcher, long timeout, final CreateMode mode) throws RetryTimesoutException, Exception {
        // Returns the created path on success. If the node already exists, it attaches the watcher
        // through exists() and returns null, which callers read as taken. Any other failure is
        // rethrown.
        try {
            return execute(new Callable<String>() {
                @Override
                public String execute(ZooKeeper zooKeeper) throws Exception {
                    // Stores empty data with open ACLs; a null mode gives an ephemeral node, which
                    // ZooKeeper removes when the creating session ends.
                    return zooKeeper.create(getAbsolutePath(rootPath, path), "".getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, mode != null ? mode : CreateMode.EPHEMERAL);
                }
            }, timeout);
        } catch (Exception e) {
            if (e instanceof KeeperException.NodeExistsException) {
                execute(new Callable<Boolean>() {
                    @Override
                    public Boolean execute(ZooKeeper zooKeeper) throws Exception {
                        zooKeeper.exists(getAbsolutePath(rootPath, path), watcher);
                        return true;
                    }
                }, timeout);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * 删除目标节点
     * 
     * @param path
     * @param timeout
     * @return
     * @throws RetryTimesoutException
     * @throws Exception
     */
    public Boolean deleteNode(final String rootPath, final String path, long timeout) throws RetryTimesoutException, Exception {
        // Version -1 deletes the node whatever its version, and a missing node counts as deleted,
        // so deleting twice returns true both times.
        try {
            return execute(new Callable<Boolean>() {
                @Override
                public Boolean execute(ZooKeeper zooKeeper) throws Exception {
                    zooKeeper.delete(getAbsolutePath(rootPath, path), -1);
                    return true;
                }
            }, timeout);
        } catch (Exception e) {
            if (e instanceof KeeperException.NoNodeException) {
                return true;
            } else {
                throw e;
            }
        }
    }

    /**
     * 获取绝对路径
     * 
     * @param rootpath
     * @param name
     * @return
     */
    public String getAbsolutePath(String rootpath, String name) {
        // Examples: ("/locks", "a") and ("/locks", "/a") both give "/locks/a"; ("/locks", null)
        // gives "/locks"; a blank root throws IllegalArgumentException.
        if (StringUtils.isBlank(rootpath)) {
            throw new IllegalArgumentException();
        } else if (StringUtils.startsWithIgnoreCase(name, DEFAULT_PATH_SEQ)) {
            return rootpath + name;
        } else if (StringUtils.isBlank(name)) {
            return rootpath;
        } else {
            return rootpath + DEFAULT_PATH_SEQ + name;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    /**
     * 监护线程，收到连接失效通知后重新连接zooKeeper，连接成功后再重新唤醒业务线程
     * 
     */
    private class ZookeeperDaemon extends Thread {
        /**
         * 线程访问类
         */
        private ZooKeeper zooKeeper;

        /**
         * 同步锁
         */
        private Object notifyLock = new Object();

        /**
         * 是否是可用的ZooKeeper
         */
        private boolean usedZooKeeper = false;

        /**
         * 是否有未处理的连接失效通知
         */
        private boolean connectionLost = false;

        public ZooKeeper getZooKeeper() {
            return this.zooKeeper;
        }

        public boolean isUsedZooKeeper() {
            return this.usedZooKeeper;
        }

        /**
         * 通知Zookeeper连接失效，需要启动线程进行重新连接
         */
        public void zooKeeperConnectionLost() {
            // Only records the report and wakes the background thread; the reconnect itself runs
            // on that thread.
            synchronized (notifyLock) {
                connectionLost = true;
                notifyLock.notifyAll();
            }
        }

        /**
         * 执行连接
         * 
         * @return true:初始化成功，false:初始化失败
         */
        private boolean connect() {
            // Returns false on an IOException, an interrupt, or when the session does not reach
            // SyncConnected in time; reConnect then tries again.
            try {
                // Marked unusable while the new client is built. The old client is closed first,
                // and the new one counts as usable only once it has connected.
                this.usedZooKeeper = false;
                if (this.zooKeeper != null) {
                    this.zooKeeper.close();
                }
                final CountDownLatch connected = new CountDownLatch(1);
                // This is the client's default watcher; the latch counts only the first
                // SyncConnected, and later events leave it at zero.
                this.zooKeeper = new ZooKeeper(Configration.ZOOKEEPER_CONNECT_STR, Configration.ZOOKEEPER_CONNECT_TIME_OUT, new Watcher() {
                    @Override
                    public void process(WatchedEvent event) {
                        if (event.getState() == Event.KeeperState.SyncConnected) {
                            connected.countDown();
                        }
                    }
                });
                // If this wait expires, the unconnected client stays in the field and is closed by
                // the next connect.
                if (!connected.await(Configration.ZOOKEEPER_CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)) {
                    return false;
                }
                this.usedZooKeeper = true;
            } catch (IOException e) {
                log.error("new instance zooKeeper error", e);
                return false;
            } catch (InterruptedException e) {
                log.error("connect zooKeeper interrupted", e);
                return false;
            }
            return true;
        }

        /**
         * 重试连接
         * 
         * @throws RetryTimesoutException
         */
        private void reConnect() throws RetryTimesoutException {
            // Example: with 3 retries and every connect failing, i reaches 3 after three attempts
            // and three sleeps, and the exception is thrown; any success breaks out with i below
            // the limit.
            int i = 0;
            for (; i < Configration.ZOOKEEPER_CONNECT_RETRY_TIMES; i++) {
                if (connect()) {
                    break;
                }
                try {
                    Thread.sleep(Configration.ZOOKEEPER_CONNECT_RETRY_INTERVAL_TIME);
                } catch (InterruptedException e) {
                    log.error("reconnect sleep interruperd exception ", e);
                }
            }
            if (i >= Configration.ZOOKEEPER_CONNECT_RETRY_TIMES) {
                throw new RetryTimesoutException();
            }
        }

        /**
         * 通知业务线程
         */
        public void notifyBusiness() {
            // Wakes every caller blocked in waitConnect; each checks isUsedZooKeeper and then
            // reruns its operation.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                synchronized (notifyLock) {
                    try {
                        // Sleeps until an operation reports connection loss; a report made before
                        // the daemon waits is not lost.
                        while (!connectionLost) {
                            notifyLock.wait();
                        }
                        connectionLost = false;
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait and leads to a reconnect even when no loss
                        // was reported.
                        log.error("InterruptedException", e);
                    }
                }
                try {
                    // If every retry fails, the exception is only logged, no waiter is woken, and
                    // the thread goes back to waiting. Callers with a positive timeout then get
                    // TimeoutException, and those with none stay blocked until a later reconnect
                    // succeeds.
                    reConnect();
                    synchronized (notifyLock) {
                        // 重连期间报告的失效由这次新建的连接一并处理
                        connectionLost = false;
                    }
                    notifyBusiness();
                } catch (RetryTimesoutException e) {
                    // 重试次数达到最大值
                    log.error("RetryTimesoutException", e);
                }
            }
        }

    }

}
