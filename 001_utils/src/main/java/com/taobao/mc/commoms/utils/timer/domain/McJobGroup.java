/*
 * Named set of jobs keyed by instance name in a concurrent map; adding a job whose name is already
 * present replaces the old one, and removal matches by name, not by identity.
 */
package com.taobao.mc.commoms.utils.timer.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有名字的一组任务, 以任务实例名为键
 */
public class McJobGroup {

	private String				name;

	private Map<String, McJob>	jobs	= new ConcurrentHashMap<String, McJob>();

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public Map<String, McJob> getJobs() {
		return jobs;
	}

	public void addJob( McJob job ) {
		jobs.put( job.getInstanceName(), job );
	}

	public boolean removeJob( McJob job ) {
		return jobs.remove( job.getInstanceName() ) != null;
	}

}
