/*
 * Contract the monitor codes against: millisecond interval accessors, plus start, stop and a
 * liveness probe reporting failures as TIMSManagementException.
 */
package com.syrerio.xtela.core.manager;

public interface TIMSManagerMBean {

	public void setPollingIntervalInMillis(long poll);
	public long getPollingIntervalInMillis();
	
	public void setSleepIntervalInMillis(long sleep);
	public long getSleepIntervalInMillis();
	
	public void start() throws TIMSManagementException;
	public void stop() throws TIMSManagementException;
	public boolean isLive() throws TIMSManagementException;
	
}
