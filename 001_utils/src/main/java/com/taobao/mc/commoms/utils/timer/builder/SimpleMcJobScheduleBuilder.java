/*
 * Fills the inherited schedule field using the factory overload that takes no job repository.
 */
package com.taobao.mc.commoms.utils.timer.builder;

import com.taobao.mc.commoms.utils.timer.McJobScheduleException;
import com.taobao.mc.commoms.utils.timer.McJobScheduleFactory;

public class SimpleMcJobScheduleBuilder extends McJobScheduleBuilder {

	@Override
	public McJobScheduleBuilder createMcJobSchedule( String scheduleName, int maxThreads ) throws McJobScheduleException {
		// The second name is the first with "_INSTANT" appended, so "orders" gives
		// "orders_INSTANT".
		schedule = McJobScheduleFactory.createMcJobSchedule( maxThreads, scheduleName, scheduleName + "_INSTANT" );
		return this;
	}

}
