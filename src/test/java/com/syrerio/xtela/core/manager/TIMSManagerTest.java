/*
 * Drives TIMSManager both directly and through the platform MBeanServer, checking that start makes
 * the target answer 200 within a bounded wait and that stop makes isLive false. Each test uses its
 * own manager instance, and the @After hook stops it whatever the outcome.
 */
package com.syrerio.xtela.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.xtela.core.util.CrossSiteURLStreamHandlerFactory;

import java.lang.management.ManagementFactory;
import java.net.URL;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts and stops the stand-in of stubs/ through the settings in stubs/timsmonitor.properties.
 */
public class TIMSManagerTest {

	private TIMSManager manager = new TIMSManager();

	@BeforeClass
	public static void installFactory() {
		// Installed once per class so that http and https URLs get connections that follow
		// redirects across hosts and report the status of the last page reached.
		URL.setURLStreamHandlerFactory(new CrossSiteURLStreamHandlerFactory());
	}

	@After
	public void stopServices() throws Exception {
		manager.stop();
	}

	// waits, bounded, for TIMS to answer 200
	static boolean waitLive(TIMSManagerMBean m) throws Exception {
		// Polls at most 120 times at 500 ms, about 60 seconds in all, then checks once more so
		// that a late answer still counts.
		for (int i = 0; i < 120 && !m.isLive(); i++) {
			Thread.sleep(500);
		}
		return m.isLive();
	}

	@Test
	public void testStartAndStop() throws Exception {
		manager.start();
		assertTrue(waitLive(manager));
		manager.stop();
		assertFalse(manager.isLive());
	}

	@Test
	public void testManagedOverJmx() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.syrerio.xtela.core.manager:type=TIMSManager");
		server.registerMBean(manager, name);
		server.setAttribute(name, new Attribute("PollingIntervalInMillis", 1234L));
		assertEquals(1234L, server.getAttribute(name, "PollingIntervalInMillis"));
		server.invoke(name, "start", null, null);
		assertTrue(waitLive(manager));
		assertEquals(Boolean.TRUE, server.getAttribute(name, "Live"));
	}
}
