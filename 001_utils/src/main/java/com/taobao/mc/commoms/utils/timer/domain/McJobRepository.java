/*
 * Declares a store of jobs kept in named groups, looked up by group name or job instance name,
 * where adding or removing a job reports success as a boolean.
 */
package com.taobao.mc.commoms.utils.timer.domain;

import java.util.Map;

public interface McJobRepository {
	public boolean addJob( String groupName, McJob job );

	public boolean removeJob( String groupName, McJob job );

	public McJobGroup getGroups( String groupName );

	public Map<String, McJobGroup> getGroups();

	public void addGroups( McJobGroup group );

	public void removeGroups( String group );

	public McJob getJob( String instanceName );

	public boolean jobExists( String instanceName );

	public boolean groupExists( String groupName );

	public Map<String, McJob> getJobs();
}
