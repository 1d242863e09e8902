/*
 * Holds a DistributedLock around a Callback's body: it acquires the lock, runs the body, passes
 * any exception to handleException, then unlocks in finally.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper.template;

import com.taobao.mc.commoms.utils.hadoop.zookeeper.DefaultDistributedLock;
import com.taobao.mc.commoms.utils.hadoop.zookeeper.DistributedLock;
import com.taobao.mc.commoms.utils.hadoop.zookeeper.exception.RetryTimesoutException;

public class DistributedLockTemplate {

	private <T> void lock(Callback<T> callback, DistributedLock dbl)
			throws RetryTimesoutException, Exception {
		// A non-negative wait bounds the acquire, and a false result becomes
		// RetryTimesoutException.
		if (callback.getWaitTimes() >= 0) {
			if (!dbl.lock(callback.getWaitTimes())) {
				throw new RetryTimesoutException("lock " + dbl.getName() + " not acquired in " + callback.getWaitTimes() + " ms");
			}
		} else {
			dbl.lock();
		}
	}

	private <T> void unlock(Callback<T> callback, DistributedLock dbl)
			throws RetryTimesoutException, Exception {
		dbl.unlock();
	}

	public <T> T execute(Callback<T> callback) throws Exception {
		DistributedLock dbl = new DefaultDistributedLock(callback.getName());
		return execute(callback, dbl);
	}

	public <T> T execute(Callback<T> callback, DistributedLock dbl)
			throws Exception {
		if (dbl == null || callback == null) {
			throw new IllegalArgumentException();
		}
		try {
			// Locking sits inside the try, so a failed acquire also reaches handleException and
			// unlock.
			lock(callback, dbl);

			return callback.execute();
		} catch (Exception e) {
			callback.handleException(e);
		} finally {
			unlock(callback, dbl);
		}
		// Reached only when handleException returns without rethrowing, and the caller then gets
		// null.
		return null;
	}

}
