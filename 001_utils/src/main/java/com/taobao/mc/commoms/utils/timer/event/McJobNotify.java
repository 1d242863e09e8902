/*
 * Immutable pair of the job being fired and its Quartz execution context, handed to the job's
 * listener before the job runs.
 */
package com.taobao.mc.commoms.utils.timer.event;

import com.taobao.mc.commoms.utils.timer.domain.McJob;

import org.quartz.JobExecutionContext;

/**
 * 任务触发事件: 触发的任务及其Quartz上下文
 */
public class McJobNotify {

	private final McJob					job;

	private final JobExecutionContext	context;

	public McJobNotify( McJob job, JobExecutionContext context ) {
		this.job = job;
		this.context = context;
	}

	public McJob getJob() {
		return job;
	}

	public JobExecutionContext getContext() {
		return context;
	}

}
