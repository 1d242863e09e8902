/*
 * Checks that HbaseAsyncProcessor stores each execute call as one row of an HBase table. queued
 * scans the processor's family and returns, for each row, its key, task JSON and data JSON. The
 * first test writes to a local table and reads the stored task back with JSONUtils. The second
 * uses an unconfigured HBaseManager and expects RetryRemoteException naming the table.
 */
package com.taobao.mc.commoms.utils.timer.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.mc.commoms.utils.bean.json.JSONUtils;
import com.taobao.mc.commoms.utils.hadoop.hbase.HBaseManager;
import com.taobao.mc.commoms.utils.hadoop.hbase.LocalHBase;
import com.taobao.mc.commoms.utils.timer.retry.domain.Task;
import com.taobao.mc.commoms.utils.timer.retry.exception.RetryRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class HbaseAsyncProcessorTest {

	/**
	 * Every queued row of the table, as its task and its data JSON.
	 */
	public static List<String[]> queued( HBaseManager manager, String table ) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		HTableInterface t = manager.getTableInterface( table );
		// The scan is limited to the processor's column family, and HBase returns rows in row-key
		// order.
		for ( Result r : t.getScanner( Bytes.toBytes( HbaseAsyncProcessor.FAMILY ) ) ) {
			byte[] family = Bytes.toBytes( HbaseAsyncProcessor.FAMILY );
			rows.add( new String[] { Bytes.toString( r.getRow() ), Bytes.toString( r.getValue( family, Bytes.toBytes( "task" ) ) ),
					Bytes.toString( r.getValue( family, Bytes.toBytes( "data" ) ) ) } );
		}
		// The table interface is handed back to the manager once the scan is done.
		manager.returnTabaleInterface( t );
		return rows;
	}

	@Test
	public void eachCallQueuesItsOwnRow() throws Exception {
		LocalHBase.createTable( "retry_test", HbaseAsyncProcessor.FAMILY );
		HBaseManager manager = LocalHBase.newManager();
		HbaseAsyncProcessor processor = new HbaseAsyncProcessor();
		processor.setHbaseManager( manager );
		processor.setTableName( "retry_test" );
		Task task = new Task();
		task.setAppCode( "app" );
		task.setTaskName( "send" );
		task.setPriority( (short) 5 );
		task.setRetryTime( (short) 3 );
		task.setRetryFactor( 1.5f );
		task.setExecuteTimeOut( 60000L );
		// Two calls with the same task must give two rows, so the row key cannot depend on the
		// task alone.
		processor.execute( task, Arrays.asList( "a", "b" ) );
		processor.execute( task, Arrays.asList( "c" ) );

		List<String[]> rows = queued( manager, "retry_test" );
		assertEquals( 2, rows.size() );
		// Keys start with app code and task name joined by underscores; the rest of the key is not
		// checked.
		assertTrue( rows.get( 0 )[0], rows.get( 0 )[0].startsWith( "app_send_" ) );
		for ( String[] row : rows ) {
			Task stored = JSONUtils.jsonToObject( row[1], Task.class );
			assertEquals( "send", stored.getTaskName() );
			assertEquals( 5, stored.getPriority() );
			assertEquals( 1.5f, stored.getRetryFactor(), 0f );
			assertEquals( 60000L, stored.getExecuteTimeOut() );
		}
		// Rows come back in key order and the first call's data comes first, so a later call's key
		// sorts after an earlier one. The data list is stored as a JSON array.
		assertEquals( "[\"a\",\"b\"]", rows.get( 0 )[2] );
		assertEquals( "[\"c\"]", rows.get( 1 )[2] );
	}

	@Test
	public void taskNotStoredThrows() throws Exception {
		HbaseAsyncProcessor processor = new HbaseAsyncProcessor();
		processor.setHbaseManager( new HBaseManager() );
		processor.setTableName( "retry_test" );
		try {
			processor.execute( new Task(), "x" );
			fail();
		} catch (RetryRemoteException e) {
			// The message must name the table the write went to.
			assertTrue( e.getMessage().contains( "retry_test" ) );
		}
	}
}
