package com.syrerio.xtela.core.manager;

import com.syrerio.xtela.core.util.CrossSiteURLStreamHandlerFactory;

import java.net.URL;

/**
 * 
 * TIMSMonitor polls TIMS to ensure that it is live.
 *
 */

public class TIMSMonitor  {
	
	public void RunMonitor () {
		// The factory can be set once per JVM, so RunMonitor cannot run twice in one process.
		URL.setURLStreamHandlerFactory(new 
				CrossSiteURLStreamHandlerFactory());
		
		try {
			TIMSManagerMBean tsm = new TIMSManager();
		
			// Intervals are read once, so setter changes after this point do not affect the loop.
			long poll = tsm.getPollingIntervalInMillis();
		
			long sleep = tsm.getSleepIntervalInMillis();
			
			while (true) {
				doSleep(poll);
			
				// restart the services when TIMS does not answer
				if (!tsm.isLive()) {
					tsm.stop();
					doSleep(sleep);
					tsm.start();
					doSleep(sleep);
				}
			
			}
		
		} catch (TIMSManagementException me) {
			// Any thrown exception ends monitoring for good.
			me.printStackTrace();
			return;
		}
	
	
	}

	private void doSleep (long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	public static void main(String args[]) {
			
		TIMSMonitor tm = new TIMSMonitor();
		tm.RunMonitor();
		
	}
	
}
