/*
 * Fills the inherited schedule field using the shared SpringMcJobRepository instance, with the
 * same "_INSTANT" suffix naming as the simple builder.
 */
package com.taobao.mc.commoms.utils.timer.builder;

import com.taobao.mc.commoms.utils.timer.McJobScheduleException;
import com.taobao.mc.commoms.utils.timer.McJobScheduleFactory;
import com.taobao.mc.commoms.utils.timer.domain.McJobGroup;
import com.taobao.mc.commoms.utils.timer.ext.repository.SpringMcJobRepository;

public class SpringMcJobScheduleBuilder extends McJobScheduleBuilder {

	@Override
	public McJobScheduleBuilder createMcJobSchedule( String scheduleName, int maxThreads ) throws McJobScheduleException {
		schedule = McJobScheduleFactory.createMcJobSchedule( SpringMcJobRepository.getInstance(), maxThreads, scheduleName, scheduleName + "_INSTANT" );
		return this;
	}

	/**
	 * Groups passed here are ignored, but this is still returned, so chained builder calls keep
	 * working without adding anything.
	 */
	@Override
	@Deprecated
	public McJobScheduleBuilder addGroups( McJobGroup... groups ) {
		// do nothing
		return this;
	}

}
