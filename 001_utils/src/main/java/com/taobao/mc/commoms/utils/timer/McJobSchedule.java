/*
 * Wraps a Quartz scheduler together with the job repository it draws from. start registers each
 * job of each group with a cron trigger, then starts the scheduler; stop shuts it down. The job
 * detail and the trigger are both named by the job's instance name within its group's name. Groups
 * must be in the repository before start, since jobs added later are not scheduled by it.
 */
package com.taobao.mc.commoms.utils.timer;

import com.taobao.mc.commoms.utils.timer.domain.McJob;
import com.taobao.mc.commoms.utils.timer.domain.McJobGroup;
import com.taobao.mc.commoms.utils.timer.domain.McJobRepository;

import java.text.ParseException;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 任务计划: 启动时按各任务的cron表达式安排仓库中的全部任务
 */
public class McJobSchedule {

	private final Scheduler			scheduler;

	private final McJobRepository	repository;

	public McJobSchedule( Scheduler scheduler, McJobRepository repository ) {
		this.scheduler = scheduler;
		this.repository = repository;
	}

	public void start() throws McJobScheduleException {
		try {
			for ( McJobGroup group : repository.getGroups().values() ) {
				for ( McJob job : group.getJobs().values() ) {
					// Quartz is given only the job's class; with a scheduler from
					// McJobScheduleFactory, the job factory maps the detail's name back to this
					// very instance.
					JobDetail jobDetail = new JobDetail( job.getInstanceName(), group.getName(), job.getClass() );
					CronTrigger trigger = new CronTrigger( job.getInstanceName(), group.getName(), job.getCronExpression() );
					// A bad cron expression or a repeated instance name in one group stops the
					// loop; jobs already scheduled stay and the scheduler is not started.
					scheduler.scheduleJob( jobDetail, trigger );
				}
			}
			scheduler.start();
		} catch (SchedulerException e) {
			throw new McJobScheduleException( e );
		} catch (ParseException e) {
			throw new McJobScheduleException( e );
		}
	}

	public void stop() throws McJobScheduleException {
		try {
			scheduler.shutdown();
		} catch (SchedulerException e) {
			throw new McJobScheduleException( e );
		}
	}

	public McJobRepository getRepository() {
		return repository;
	}

}
