/*
 * Base for builders that first create a schedule, then add job groups to its repository, then
 * return it. createMcJobSchedule must set schedule before addGroups runs, and groups should be
 * added before the schedule starts.
 */
package com.taobao.mc.commoms.utils.timer.builder;

import com.taobao.mc.commoms.utils.timer.McJobSchedule;
import com.taobao.mc.commoms.utils.timer.McJobScheduleException;
import com.taobao.mc.commoms.utils.timer.domain.McJobGroup;

public abstract class McJobScheduleBuilder {

	protected McJobSchedule	schedule;

	public abstract McJobScheduleBuilder createMcJobSchedule( String scheduleName, int maxThreads ) throws McJobScheduleException;

	public McJobScheduleBuilder addGroups( McJobGroup... groups ) {
		for ( McJobGroup group : groups ) {
			schedule.getRepository().addGroups( group );
		}
		return this;
	}

	public McJobSchedule build() {
		return schedule;
	}

}
