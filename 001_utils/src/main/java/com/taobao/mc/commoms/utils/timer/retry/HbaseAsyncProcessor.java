/*
 * Needs setHbaseManager and setTableName before execute is called. Every failure, from JSON
 * conversion to a put that reports false, reaches the caller as RetryRemoteException.
 */
package com.taobao.mc.commoms.utils.timer.retry;

import com.taobao.mc.commoms.utils.bean.json.JSONUtils;
import com.taobao.mc.commoms.utils.hadoop.hbase.AbstractParameter;
import com.taobao.mc.commoms.utils.hadoop.hbase.HBaseManager;
import com.taobao.mc.commoms.utils.timer.retry.domain.Task;
import com.taobao.mc.commoms.utils.timer.retry.exception.RetryRemoteException;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * 把任务存入HBase排队, 每次调用写一行: 任务(JSON)与数据(JSON)
 */
public class HbaseAsyncProcessor {

	/**
	 * 存放任务的列族
	 */
	public static final String	FAMILY		= "task";

	public static final String	TASK_COLUMN	= "task";

	public static final String	DATA_COLUMN	= "data";

	/**
	 * Shared by all instances in the JVM so that rows written in the same millisecond still get
	 * different keys; app a, task t at millisecond 1000 with sequence 7 gives a_t_1000_7.
	 */
	private static final AtomicLong	SEQUENCE	= new AtomicLong();

	private HBaseManager		hbaseManager;

	private String				tableName;

	/**
	 * 排队一个任务, 行键为 应用_任务名_时间_序号
	 * 
	 * @throws RetryRemoteException 未能存入时
	 */
	public void execute( Task task, Object data ) throws RetryRemoteException {
		boolean stored;
		try {
			AbstractParameter parameter = new AbstractParameter();
			parameter.setTable( tableName );
			parameter.setRowKey( Bytes.toBytes( task.getAppCode() + "_" + task.getTaskName() + "_" + System.currentTimeMillis() + "_"
					+ SEQUENCE.incrementAndGet() ) );
			byte[] family = Bytes.toBytes( FAMILY );
			parameter.addValue( family, Bytes.toBytes( TASK_COLUMN ), Bytes.toBytes( JSONUtils.objectToJson( task ) ) );
			parameter.addValue( family, Bytes.toBytes( DATA_COLUMN ), Bytes.toBytes( JSONUtils.objectToJson( data ) ) );
			// A false result from put is dealt with below, outside the try.
			stored = hbaseManager.put( parameter );
		} catch (Exception e) {
			throw new RetryRemoteException( e );
		}
		// Checked outside the try so that this exception is not caught and wrapped a second time
		// by the catch above.
		if ( !stored ) {
			throw new RetryRemoteException( "task " + task.getTaskName() + " not stored in table " + tableName );
		}
	}

	public void setHbaseManager( HBaseManager hbaseManager ) {
		this.hbaseManager = hbaseManager;
	}

	public void setTableName( String tableName ) {
		this.tableName = tableName;
	}

}
