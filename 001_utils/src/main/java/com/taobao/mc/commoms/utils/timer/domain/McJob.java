/*
 * Base class for Quartz jobs whose business work lives in doExecute. execute first offers a
 * McJobNotify to the optional listener and skips the run when the listener answers false.
 */
package com.taobao.mc.commoms.utils.timer.domain;

import com.taobao.mc.commoms.utils.timer.event.McJobNotify;
import com.taobao.mc.commoms.utils.timer.event.McJobNotifyListener;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 按cron表达式执行的任务; 仓库以实例名查找它
 */
public abstract class McJob implements Job {

	/**
	 * Key under which groups and the repository store this job; McJobSchedule also uses it as the
	 * Quartz job and trigger name.
	 */
	private String				instanceName;

	private String				cronExpression;

	private McJobNotifyListener	listener;

	/**
	 * With the repository-based job factory, every firing runs this same object, so its fields are
	 * shared by all runs, overlapping ones included.
	 */
	public void execute( JobExecutionContext context ) throws JobExecutionException {
		// 监听器返回false时本次不执行
		if ( listener != null && !listener.onFile( new McJobNotify( this, context ) ) ) {
			return;
		}
		doExecute( context );
	}

	/**
	 * 任务的业务代码
	 */
	protected abstract void doExecute( JobExecutionContext context ) throws JobExecutionException;

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName( String instanceName ) {
		this.instanceName = instanceName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression( String cronExpression ) {
		this.cronExpression = cronExpression;
	}

	public McJobNotifyListener getListener() {
		return listener;
	}

	public void setListener( McJobNotifyListener listener ) {
		this.listener = listener;
	}

}
