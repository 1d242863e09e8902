/*
 * Runs real Quartz schedules built from McJob groups and checks when work happens. Counting fires
 * every second by its cron expression and counts its runs, and waitFor polls for a count. The
 * tests cover stopping, a listener vetoing a run, the Spring builder taking its groups from a
 * shared repository, and the job factory creating non-McJob classes itself. Each schedule is
 * stopped before its test ends so its threads do not outlive it.
 */
package com.taobao.mc.commoms.utils.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.mc.commoms.utils.timer.builder.SimpleMcJobScheduleBuilder;
import com.taobao.mc.commoms.utils.timer.builder.SpringMcJobScheduleBuilder;
import com.taobao.mc.commoms.utils.timer.domain.McJob;
import com.taobao.mc.commoms.utils.timer.domain.McJobGroup;
import com.taobao.mc.commoms.utils.timer.event.McJobNotify;
import com.taobao.mc.commoms.utils.timer.event.McJobNotifyListener;
import com.taobao.mc.commoms.utils.timer.ext.jobfactory.McJobFactory;
import com.taobao.mc.commoms.utils.timer.ext.repository.SpringMcJobRepository;

import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.junit.Test;

public class McJobScheduleTest {

	static class Counting extends McJob {
		final AtomicInteger	runs	= new AtomicInteger();

		Counting( String instanceName ) {
			setInstanceName( instanceName );
			// A six-field cron with every field wildcard, and ? for day of week, fires once per
			// second.
			setCronExpression( "* * * * * ?" );
		}

		@Override
		protected void doExecute( JobExecutionContext context ) {
			runs.incrementAndGet();
		}
	}

	public static class Plain implements Job {
		public void execute( JobExecutionContext context ) {
		}
	}

	private static McJobGroup group( String name, McJob... jobs ) {
		McJobGroup group = new McJobGroup();
		group.setName( name );
		for ( McJob job : jobs ) {
			group.addJob( job );
		}
		return group;
	}

	private static void waitFor( AtomicInteger runs, int count ) throws InterruptedException {
		// At most 100 sleeps of 100 ms, about ten seconds, then the assertion fails with the count
		// seen.
		for ( int i = 0; i < 100 && runs.get() < count; i++ ) {
			Thread.sleep( 100 );
		}
		assertTrue( "runs " + runs.get(), runs.get() >= count );
	}

	@Test
	public void jobRunsWhileStartedAndNotAfterStop() throws Exception {
		Counting job = new Counting( "simple" );
		McJobSchedule schedule = new SimpleMcJobScheduleBuilder().createMcJobSchedule( "simpleSchedule", 2 )
				.addGroups( group( "g", job ) ).build();
		schedule.start();
		waitFor( job.runs, 1 );
		schedule.stop();
		// a run already fired may still finish
		Thread.sleep( 200 );
		// The count after the settle time must hold through a further 1.5 s, longer than the
		// one-second period, so any firing after stop would show.
		int runs = job.runs.get();
		Thread.sleep( 1500 );
		assertEquals( runs, job.runs.get() );
	}

	@Test
	public void listenerAnsweringFalseSkipsTheWork() throws Exception {
		Counting vetoed = new Counting( "vetoed" );
		final AtomicInteger asked = new AtomicInteger();
		final McJobNotify[] last = new McJobNotify[1];
		vetoed.setListener( new McJobNotifyListener() {
			// Returning false vetoes that run; the event carries the job and the Quartz context.
			public boolean onFile( McJobNotify event ) {
				asked.incrementAndGet();
				last[0] = event;
				return false;
			}
		} );
		Counting other = new Counting( "other" );
		McJobSchedule schedule = new SimpleMcJobScheduleBuilder().createMcJobSchedule( "listenerSchedule", 2 )
				.addGroups( group( "g", vetoed, other ) ).build();
		schedule.start();
		try {
			// Two runs of the other job show the schedule was firing while the vetoed job was
			// being asked.
			waitFor( other.runs, 2 );
			waitFor( asked, 1 );
		} finally {
			schedule.stop();
		}
		// The vetoed job's work never ran, yet the listener saw the same instance, with its
		// instance name used as the Quartz job name.
		assertEquals( 0, vetoed.runs.get() );
		assertSame( vetoed, last[0].getJob() );
		assertEquals( "vetoed", last[0].getContext().getJobDetail().getName() );
	}

	@Test
	public void springScheduleRunsTheSharedRepository() throws Exception {
		Counting shared = new Counting( "shared" );
		Counting passed = new Counting( "passed" );
		// The Spring builder schedules the groups held in the singleton repository, and the group
		// passed to addGroups is expected to be ignored, so passed never runs. The repository is
		// global, so the group is removed in finally and does not leak into other tests.
		SpringMcJobRepository.getInstance().addGroups( group( "spring", shared ) );
		McJobSchedule schedule = new SpringMcJobScheduleBuilder().createMcJobSchedule( "springSchedule", 1 )
				.addGroups( group( "ignored", passed ) ).build();
		schedule.start();
		try {
			waitFor( shared.runs, 2 );
		} finally {
			schedule.stop();
			SpringMcJobRepository.getInstance().removeGroups( "spring" );
		}
		assertEquals( 0, passed.runs.get() );
	}

	@Test
	public void factoryMakesPlainJobsItself() throws Exception {
		// createJob is made to fail, which proves newJob does not call it for a class that is not
		// a McJob.
		McJobFactory factory = new McJobFactory() {
			@Override
			public McJob createJob( TriggerFiredBundle triggerFiredBundle ) {
				throw new AssertionError( "not a McJob" );
			}
		};
		JobDetail detail = new JobDetail( "plain", "g", Plain.class );
		TriggerFiredBundle bundle = new TriggerFiredBundle( detail, new SimpleTrigger( "t", "g" ), null, false, null, null, null, null );
		Job first = factory.newJob( bundle );
		assertTrue( first instanceof Plain );
		// Each call makes a new instance.
		assertTrue( first != factory.newJob( bundle ) );
	}
}
