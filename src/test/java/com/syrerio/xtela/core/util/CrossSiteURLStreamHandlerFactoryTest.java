/*
 * Checks TIMSManager.isLive against local HttpServer instances: the target port redirects to a
 * second server, so the verdict follows the status of the page reached, and a closed or silent
 * port reads as not live.
 */
package com.syrerio.xtela.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrerio.xtela.core.manager.TIMSManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class CrossSiteURLStreamHandlerFactoryTest {

	@BeforeClass
	public static void installFactory() {
		URL.setURLStreamHandlerFactory(new CrossSiteURLStreamHandlerFactory());
	}

	private static URL target() throws Exception {
		// The "target" key of the timsmonitor bundle gives the URL whose port these servers bind.
		return new URL(ResourceBundle.getBundle("timsmonitor").getString("target"));
	}

	private static HttpServer serve(int port, int status, String location) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			if (location != null) {
				ex.getResponseHeaders().set("Location", location);
			}
			ex.sendResponseHeaders(status, -1);
			ex.close();
		});
		server.start();
		return server;
	}

	// the target redirects to another host and port, which answers with status
	private static boolean liveWhenSiteAnswers(int status) throws Exception {
		URL target = target();
		// Port 0 lets the system pick a free port, which the redirect then names.
		HttpServer site = serve(0, status, null);
		HttpServer front = serve(target.getPort(), 302,
				"http://127.0.0.1:" + site.getAddress().getPort() + "/");
		try {
			return new TIMSManager().isLive();
		} finally {
			// Stopping both servers even on failure frees the target port, which the second call
			// in testStatusOfPageReached binds again.
			front.stop(0);
			site.stop(0);
		}
	}

	@Test
	public void testStatusOfPageReached() throws Exception {
		assertTrue(liveWhenSiteAnswers(200));
		assertFalse(liveWhenSiteAnswers(500));
	}

	@Test(timeout = 60000)
	public void testNoAnswer() throws Exception {
		assertFalse(new TIMSManager().isLive());
		// the target takes the connection and never answers
		URL target = target();
		// The OS accepts connections into the backlog though nothing reads them; the 60-second
		// test timeout fails the test if the check hangs.
		try (ServerSocket silent = new ServerSocket(target.getPort(), 50, InetAddress.getByName("127.0.0.1"))) {
			assertFalse(new TIMSManager().isLive());
		}
	}
}
