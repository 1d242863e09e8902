/*
 * Integration tests of DefaultDistributedLock and DistributedLockTemplate against an in-process
 * ZooKeeper server. The lock's settings are read from system properties when Configration loads,
 * so the class setup sets them before the first use. A separate ZooKeeper client checks whether a
 * lock's node exists under the parent path, and a second thread plays another user of the lock.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.mc.commoms.utils.hadoop.zookeeper.exception.RetryTimesoutException;
import com.taobao.mc.commoms.utils.hadoop.zookeeper.template.Callback;
import com.taobao.mc.commoms.utils.hadoop.zookeeper.template.DistributedLockTemplate;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.NIOServerCnxn;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DistributedLockTest {

	private static ZooKeeper zooKeeper;

	/**
	 * A single thread, so every call sent elsewhere runs on the same other thread.
	 */
	private static ExecutorService other = Executors.newSingleThreadExecutor();

	private static File dataDir;

	/**
	 * Kept so the outage test can stop it and start a new one on the same port.
	 */
	private static NIOServerCnxn.Factory server;

	/**
	 * Starts a ZooKeeper server on its data folder, on the given port (0 for any free one).
	 */
	private static int startZooKeeper(int port) throws Exception {
		// Port 0 lets the system pick a free port, and getLocalPort reports the port actually
		// bound.
		server = new NIOServerCnxn.Factory(new InetSocketAddress(port));
		// Data and log share the temp folder, so a restart reuses the stored state; the tick time
		// is 2000 ms.
		server.startup(new ZooKeeperServer(dataDir, dataDir, 2000));
		return server.getLocalPort();
	}

	@BeforeClass
	public static void pointTheLockAtALocalZooKeeper() throws Exception {
		dataDir = Files.createTempDirectory("zookeeper").toFile();
		String connect = "localhost:" + startZooKeeper(0);
		// Must run before Configration is first loaded, as its constants are read only once when
		// the class initialises; the assertion below checks that this happened in time.
		System.setProperty("mc.zookeeper.connect", connect);
		// Five seconds to wait for a lost connection to come back.
		System.setProperty("mc.zookeeper.execute.timeout", "5000");
		assertEquals(connect, Configration.ZOOKEEPER_CONNECT_STR);
		// The watcher does nothing; this client only inspects nodes.
		zooKeeper = new ZooKeeper(connect, 30000, event -> {
		});
	}

	@AfterClass
	public static void close() throws Exception {
		zooKeeper.close();
		other.shutdownNow();
		server.shutdown();
	}

	private static boolean held(String name) throws Exception {
		// A held lock is a node named after the lock under the parent path, such as /mc_lock/plain
		// with the default parent.
		return zooKeeper.exists(Configration.DEFAULT_PARENT + "/" + name, false) != null;
	}

	/**
	 * Runs a call in another thread, as another user of the lock would.
	 */
	private static <T> T elsewhere(Callable<T> call) throws Exception {
		return other.submit(call).get();
	}

	@Test
	public void nodeExistsOnlyWhileLocked() throws Exception {
		DistributedLock lock = new DefaultDistributedLock("plain");
		lock.lock();
		assertTrue(held("plain"));
		lock.unlock();
		assertFalse(held("plain"));
	}

	@Test
	public void tryLockFailsWhileAnotherHoldsIt() throws Exception {
		// Acquired on the other thread, yet released below from the test thread, after which the
		// second lock succeeds.
		final DistributedLock holder = new DefaultDistributedLock("shared");
		assertTrue(elsewhere(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return holder.tryLock();
			}
		}));
		DistributedLock second = new DefaultDistributedLock("shared");
		// A second lock object of the same name fails at once while the node exists.
		assertFalse(second.tryLock());
		holder.unlock();
		assertTrue(second.tryLock());
		second.unlock();
	}

	@Test
	public void timedLockWaitsForTheHolder() throws Exception {
		final DistributedLock holder = new DefaultDistributedLock("timed");
		holder.lock();
		DistributedLock waiter = new DefaultDistributedLock("timed");
		// Gives up after 300 ms and returns false while the holder keeps the lock.
		assertFalse(waiter.lock(300));
		ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
		// Frees the lock 300 ms later, so the 10 s wait below succeeds once the node is gone.
		Future<?> release = later.schedule(new Callable<Void>() {
			public Void call() throws Exception {
				holder.unlock();
				return null;
			}
		}, 300, TimeUnit.MILLISECONDS);
		assertTrue(waiter.lock(10000));
		// Null shows that the unlock ran without throwing.
		assertNull(release.get());
		later.shutdown();
		waiter.unlock();
	}

	@Test
	public void templateRunsCallbackUnderTheLock() throws Exception {
		// The callback sees its node present while it runs, and the node is gone afterwards.
		String result = new DistributedLockTemplate().execute(new Callback<String>() {
			public String execute() throws Exception {
				return held("template") ? "locked" : "free";
			}

			public String getName() {
				return "template";
			}
		});
		assertEquals("locked", result);
		assertFalse(held("template"));
	}

	@Test
	public void templateHandsExceptionOnAndReleases() throws Exception {
		final Exception failure = new IllegalStateException("boom");
		final Exception[] handled = new Exception[1];
		// The thrown exception reaches handleException instead of the caller, execute returns
		// null, the node is removed and the parent path stays.
		Object result = new DistributedLockTemplate().execute(new Callback<Object>() {
			public Object execute() throws Exception {
				throw failure;
			}

			public String getName() {
				return "failing";
			}

			public void handleException(Exception e) {
				handled[0] = e;
			}
		});
		assertNull(result);
		assertSame(failure, handled[0]);
		assertFalse(held("failing"));
		assertNotNull(zooKeeper.exists(Configration.DEFAULT_PARENT, false));
	}

	@Test
	public void templateSkipsCallbackWhenTimedLockIsNotAcquired() throws Exception {
		final DistributedLock holder = new DefaultDistributedLock("busy");
		// Held from the other thread for the rest of the test.
		elsewhere(new Callable<Void>() {
			public Void call() throws Exception {
				holder.lock();
				return null;
			}
		});
		final Exception[] handled = new Exception[1];
		// With a 300 ms wait the template gives up: the callback's execute never runs,
		// handleException gets a RetryTimesoutException naming the lock, and the holder keeps its
		// node.
		Object result = new DistributedLockTemplate().execute(new Callback<Object>() {
			public Object execute() throws Exception {
				return "ran";
			}

			public String getName() {
				return "busy";
			}

			public long getWaitTimes() {
				return 300;
			}

			public void handleException(Exception e) {
				handled[0] = e;
			}
		});
		assertNull(result);
		assertTrue(handled[0] instanceof RetryTimesoutException);
		assertTrue(handled[0].getMessage().contains("busy"));
		assertTrue(held("busy"));
		holder.unlock();
	}

	/**
	 * The ZooKeeper clients that the lock's reconnect daemon has opened and not closed.
	 */
	private static int openLockClients() {
		int open = 0;
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		for (Thread thread : threads) {
			// A ZooKeeper client names its send thread after the thread that created it, so send
			// threads prefixed with a daemon's name are the clients that daemon opened.
			if (thread.getClass().getName().endsWith("ZookeeperDaemon")) {
				for (Thread client : threads) {
					open += client.getName().startsWith(thread.getName() + "-SendThread") ? 1 : 0;
				}
			}
		}
		return open;
	}

	@Test(timeout = 60000)
	public void timedLockGivesUpWhileZooKeeperIsDownAndWorksWhenItIsBack() throws Exception {
		DistributedLock lock = new DefaultDistributedLock("outage");
		// One lock and unlock first, so that a connection is open before the outage.
		lock.lock();
		lock.unlock();
		// The port is saved so the server comes back on the same address the lock connects to.
		int port = server.getLocalPort();
		server.shutdown();
		try {
			// With the server down, the timed lock throws TimeoutException rather than returning
			// false.
			lock.lock(100);
			fail("lock(100) returned while ZooKeeper was down");
		} catch (TimeoutException expected) {
		}
		// Reassigns server, so the class teardown shuts down the restarted one.
		startZooKeeper(port);
		assertTrue(lock.lock(10000));
		lock.unlock();
		// Polls for up to 5 s while surplus clients close; exactly one must remain, so
		// reconnecting leaves no extra clients open.
		long end = System.currentTimeMillis() + 5000;
		while (openLockClients() > 1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, openLockClients());
	}
}
