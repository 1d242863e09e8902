/*
 * Keeps job groups in a concurrent map keyed by group name, and finds jobs across all groups by
 * instance name alone. getInstance returns one process-wide repository, while the constructor
 * gives independent ones.
 */
package com.taobao.mc.commoms.utils.timer.ext.repository;

import com.taobao.mc.commoms.utils.timer.domain.McJob;
import com.taobao.mc.commoms.utils.timer.domain.McJobGroup;
import com.taobao.mc.commoms.utils.timer.domain.McJobRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的任务仓库; getInstance()为Spring上下文或调用方填充的共享仓库
 */
public class SpringMcJobRepository implements McJobRepository {

	private static final SpringMcJobRepository	INSTANCE	= new SpringMcJobRepository();

	private final Map<String, McJobGroup>		groups		= new ConcurrentHashMap<String, McJobGroup>();

	public static SpringMcJobRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the group on first use; always answers true.
	 */
	public boolean addJob( String groupName, McJob job ) {
		McJobGroup group = groups.get( groupName );
		if ( group == null ) {
			group = new McJobGroup();
			group.setName( groupName );
			groups.put( groupName, group );
		}
		group.addJob( job );
		return true;
	}

	public boolean removeJob( String groupName, McJob job ) {
		McJobGroup group = groups.get( groupName );
		// False when the group is missing or holds no job with that instance name.
		return group != null && group.removeJob( job );
	}

	public McJobGroup getGroups( String groupName ) {
		return groups.get( groupName );
	}

	public Map<String, McJobGroup> getGroups() {
		return groups;
	}

	/**
	 * Replaces any group of the same name, together with all of its jobs.
	 */
	public void addGroups( McJobGroup group ) {
		groups.put( group.getName(), group );
	}

	public void removeGroups( String group ) {
		groups.remove( group );
	}

	/**
	 * Scans the groups in map order; if two groups hold the same instance name, which of the two
	 * jobs is returned is not fixed.
	 */
	public McJob getJob( String instanceName ) {
		for ( McJobGroup group : groups.values() ) {
			McJob job = group.getJobs().get( instanceName );
			if ( job != null ) {
				return job;
			}
		}
		return null;
	}

	public boolean jobExists( String instanceName ) {
		return getJob( instanceName ) != null;
	}

	public boolean groupExists( String groupName ) {
		return groups.containsKey( groupName );
	}

	/**
	 * Flattened copy; a name held by several groups keeps the job from whichever group is copied
	 * last.
	 */
	public Map<String, McJob> getJobs() {
		Map<String, McJob> jobs = new HashMap<String, McJob>();
		for ( McJobGroup group : groups.values() ) {
			jobs.putAll( group.getJobs() );
		}
		return jobs;
	}

}
