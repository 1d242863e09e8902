/*
 * Quartz JobFactory that passes jobs whose class is assignable to McJob to the subclass's
 * createJob, and creates every other job class by reflection with its no-argument constructor. The
 * protected repository is held for subclasses and set through setRepository.
 */
package com.taobao.mc.commoms.utils.timer.ext.jobfactory;

import com.taobao.mc.commoms.utils.log.LogUtils;
import com.taobao.mc.commoms.utils.timer.domain.McJob;
import com.taobao.mc.commoms.utils.timer.domain.McJobRepository;

import org.apache.commons.lang.ClassUtils;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McJobFactory implements JobFactory {

	private static final Logger	logger		= LoggerFactory.getLogger( McJobFactory.class );

	protected McJobRepository		repository;

	public McJobFactory() {
		super();
	}

	public Job newJob( TriggerFiredBundle triggerFiredBundle ) throws SchedulerException {
		JobDetail jobDetail = triggerFiredBundle.getJobDetail();
		if ( jobDetail != null && ClassUtils.isAssignable( jobDetail.getJobClass(), McJob.class ) ) {
			return createJob( triggerFiredBundle );
		} else {
			try {
				// A null job detail or a null job class gives null instead of an exception.
				return jobDetail != null && jobDetail.getJobClass() != null ? (Job) jobDetail.getJobClass().newInstance() : null;
			} catch (InstantiationException e) {
				// Instantiation failures are logged and handed to the scheduler as SchedulerException.
				LogUtils.error( logger, e );
				throw new SchedulerException( "Problem instantiating class " + jobDetail.getJobClass().getName(), e );
			} catch (IllegalAccessException e) {
				LogUtils.error( logger, e );
				// An IllegalAccessException, for example from a private no-argument constructor,
				// is logged and rethrown in the same way as an instantiation failure.
				throw new SchedulerException( "Problem instantiating class " + jobDetail.getJobClass().getName(), e );
			}
		}
	}

	/**
	 * Called only for McJob classes, and given the whole fired bundle so the subclass can read
	 * both the job detail and the trigger.
	 */
	public abstract McJob createJob( TriggerFiredBundle triggerFiredBundle );

	public McJobRepository getRepository() {
		return repository;
	}

	public void setRepository( McJobRepository repository ) {
		this.repository = repository;
	}

}
