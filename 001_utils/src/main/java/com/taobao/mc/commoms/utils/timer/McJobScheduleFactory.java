/*
 * Builds a McJobSchedule on a Quartz scheduler configured in code: an in-memory job store, a
 * simple thread pool of the given size, and the given scheduler name and instance id. A custom job
 * factory makes Quartz run the repository's own job objects, found by the name of the fired job
 * detail, rather than new instances of the job class.
 */
package com.taobao.mc.commoms.utils.timer;

import com.taobao.mc.commoms.utils.timer.domain.McJob;
import com.taobao.mc.commoms.utils.timer.domain.McJobRepository;
import com.taobao.mc.commoms.utils.timer.ext.jobfactory.McJobFactory;
import com.taobao.mc.commoms.utils.timer.ext.repository.SpringMcJobRepository;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;
import org.quartz.spi.TriggerFiredBundle;

/**
 * 创建基于Quartz(内存存储)的任务计划
 */
public class McJobScheduleFactory {

	/**
	 * 任务取自一个新的空仓库
	 */
	public static McJobSchedule createMcJobSchedule( int maxThreads, String scheduleName, String instanceName ) throws McJobScheduleException {
		// A fresh repository on each call, not the shared SpringMcJobRepository.getInstance(), so
		// the schedule starts with no jobs.
		return createMcJobSchedule( new SpringMcJobRepository(), maxThreads, scheduleName, instanceName );
	}

	public static McJobSchedule createMcJobSchedule( McJobRepository repository, int maxThreads, String scheduleName, String instanceName )
			throws McJobScheduleException {
		Properties props = new Properties();
		props.setProperty( "org.quartz.scheduler.instanceName", scheduleName );
		props.setProperty( "org.quartz.scheduler.instanceId", instanceName );
		props.setProperty( "org.quartz.scheduler.skipUpdateCheck", "true" );
		props.setProperty( "org.quartz.threadPool.class", SimpleThreadPool.class.getName() );
		props.setProperty( "org.quartz.threadPool.threadCount", Integer.toString( maxThreads ) );
		props.setProperty( "org.quartz.jobStore.class", RAMJobStore.class.getName() );
		try {
			// Quartz hands back an existing scheduler of the same instance name if it is not shut
			// down, so two schedules built with one scheduleName share it.
			Scheduler scheduler = new StdSchedulerFactory( props ).getScheduler();
			// The lookup goes by name only, not by group, so instance names need to be unique
			// across groups.
			McJobFactory jobFactory = new McJobFactory() {
				@Override
				public McJob createJob( TriggerFiredBundle triggerFiredBundle ) {
					// 任务的JobDetail以任务实例名命名
					return repository.getJob( triggerFiredBundle.getJobDetail().getName() );
				}
			};
			jobFactory.setRepository( repository );
			scheduler.setJobFactory( jobFactory );
			return new McJobSchedule( scheduler, repository );
		} catch (SchedulerException e) {
			throw new McJobScheduleException( e );
		}
	}

}
