/*
 * Runs TIMSMonitor.main on a daemon thread, so it cannot keep the JVM alive, and expects the
 * target to become live although this test never calls start.
 */
package com.syrerio.xtela.core.manager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TIMSMonitorTest {

	@Test
	public void testRestartsStoppedServices() throws Exception {
		Thread monitor = new Thread(() -> TIMSMonitor.main(new String[0]));
		monitor.setDaemon(true);
		monitor.start();
		TIMSManager manager = new TIMSManager();
		try {
			assertTrue(TIMSManagerTest.waitLive(manager));
		} finally {
			manager.stop();
		}
	}
}
