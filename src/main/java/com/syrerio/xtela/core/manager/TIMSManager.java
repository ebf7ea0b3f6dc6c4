/*
 * Reads two start commands, two stop commands, an optional environment, poll and sleep intervals
 * and a target URL from a resource bundle at construction, then uses them to launch or stop
 * external processes and to probe the target over HTTP. init fills the fields that start, stop and
 * isLive read: a null command is skipped, and a null target makes isLive throw. Logging shares one
 * FileWriter field: init, start and stop open the append-mode log and close it before returning or
 * throwing, isLive opens it only to record a failure, and TRACE writes nothing while it is closed.
 */
package com.syrerio.xtela.core.manager;

import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * TIMSManager implements TIMSManagerMBean
 *
 */

public class TIMSManager implements TIMSManagerMBean {

	private String apacheStartCommand;
	private String apacheStopCommand;
	private String tomcatStartCommand;
	private String tomcatStopCommand;
	/**
	 * URL string probed by isLive; null when the "target" key is absent.
	 */
	private String target;
	/**
	 * Entries split from the "env" value on '&'; null when that key is absent, which selects the
	 * exec overloads without an environment. When it is set, each child process receives only
	 * these variables rather than inheriting this process's environment.
	 */
	private String[] envArray;

	/**
	 * Bundle base name tried first; "TIMSConfig" is the fallback.
	 */
	private static final String timsproperties = "timsmonitor";

	// times are in milliseconds
	private long poll;
	private long sleep;
	
	/**
	 * Null means the log is closed or a write failed.
	 */
	private FileWriter f;

	public TIMSManager() {
		init();
	}

	/**
	 * If neither bundle is found, every field keeps its default: commands and target null, poll
	 * and sleep 0.
	 */
	private void init() {
		OpenFile();
		ResourceBundle rb = null;

		try {
			rb = ResourceBundle.getBundle(timsproperties, Locale.US);
			TRACE("reading from apachemanger properties");
		} catch (MissingResourceException e2) {
			TRACE("no apachemanager properties file found");
			try {
				rb = ResourceBundle.getBundle("TIMSConfig", Locale.US);
				TRACE("reading from TIMSConfig properties");
			} catch (MissingResourceException e3) {
				TRACE("no TIMS properties file found - exiting");
				CloseFile();
				return;
			}
		}

		try {
			apacheStartCommand = rb.getString("apacheStartCommand");
			TRACE("apacheStartCommand " + apacheStartCommand);
		} catch (MissingResourceException e) {
			TRACE("apacheStartCommand not found");
			CloseFile();
		}

		try {
			tomcatStartCommand = rb.getString("tomcatStartCommand");
		} catch (MissingResourceException e) {
			TRACE("tomcatStartCommand not found");
			CloseFile();
		}

		try {
			apacheStopCommand = rb.getString("apacheStopCommand");
		} catch (MissingResourceException e) {
			TRACE("apacheStopCommand not found");
			CloseFile();
		}

		try {
			tomcatStopCommand = rb.getString("tomcatStopCommand");
		} catch (MissingResourceException e) {
			TRACE("tomcatStopCommand not found - exiting");
			CloseFile();
		}

		// get poll time if specified
		try {
			// For example "poll= 30000 " trims and parses to 30000; an absent key gives 60000.
			poll = Long.parseLong(rb.getString("poll").trim());
		} catch (MissingResourceException e) {
			poll = 60000; // 1 min
		}

		TRACE("poll value is " + poll);

		// get sleep time if specified
		try {
			sleep = Long.parseLong(rb.getString("sleep").trim());
		} catch (MissingResourceException e) {
			sleep = 60000; // 1 min
		}

		TRACE("sleep value is " + sleep);

		// parse env if there is one
		try {
			String envString = rb.getString("env");
			Vector envVector = new Vector();
			// iterate through env if there is one
			StringTokenizer st = new StringTokenizer(envString, "&");
			while (st.hasMoreTokens()) {
				String envEntry = st.nextToken();
				TRACE(envEntry);
				envVector.addElement(envEntry);
			}
			
			// Copied into an array because Runtime.exec takes the environment as String[].
			envArray = new String[envVector.size()];
			for (int i = 0; i < envVector.size(); i++) {
				envArray[i] = (String) envVector.elementAt(i);
			}

		} catch (MissingResourceException e) {
			// do nothing
		}

		try {
			target = rb.getString("target");
		} catch (MissingResourceException e) {
			TRACE("No target found - exiting");
			CloseFile();
			return;
		}

		CloseFile();

	}

	/**
	 * exec returns without waiting for the process, so the 5-second sleep is the only gap between
	 * launching tomcat and launching apache. An IOException from either exec skips the remaining
	 * command and surfaces as TIMSManagementException after the log is closed.
	 */
	public void start() throws TIMSManagementException {

		OpenFile();
		try {
			// start apache with an env if one if specified.
			if (envArray == null) {
				if (tomcatStartCommand != null) {
					Runtime.getRuntime().exec(tomcatStartCommand);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						// do nothing
					}
				}
				if (apacheStartCommand != null) {
					Runtime.getRuntime().exec(apacheStartCommand);
					TRACE("service started (no env)");
				}
				CloseFile();
				return;
			} else {
				if (tomcatStartCommand != null) {
					Runtime.getRuntime().exec(tomcatStartCommand, envArray);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						// do nothing
					}
				}
				if (apacheStartCommand != null) {
					Runtime.getRuntime().exec(apacheStartCommand, envArray);
					TRACE("service started (with env)");
				}
				CloseFile();
				return;
			}

		} catch (java.io.IOException e) {
			CloseFile();
			throw new TIMSManagementException(
					"start command failed with IOException");
		}

	}

	/**
	 * Uses the same order and 5-second gap as start: tomcat's command first, then apache's.
	 */
	public void stop() throws TIMSManagementException {
		OpenFile();
		try {
			TRACE("tomcat stop command: " + tomcatStopCommand);
			TRACE("apache stop command: " + apacheStopCommand);
			// Stop apache with an env if one if specified.
			if (envArray == null) {
				if (tomcatStopCommand != null) {
					Runtime.getRuntime().exec(tomcatStopCommand);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
					}
				}
				if (apacheStopCommand != null) {
					Runtime.getRuntime().exec(apacheStopCommand);
					TRACE("service stopped (no env)");
				}
				CloseFile();
				return;
			} else {
				if (tomcatStopCommand != null) {
					Runtime.getRuntime().exec(tomcatStopCommand, envArray);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						// do nothing
					}
				}
				if (apacheStopCommand != null) {
					Runtime.getRuntime().exec(apacheStopCommand, envArray);
					TRACE("service stopped (with env)");
				}
				CloseFile();
				return;
			}

		} catch (java.io.IOException e) {
			CloseFile();
			throw new TIMSManagementException(
					"stop command failed with IOException");
		}

	}

	/**
	 * Returns true only when a status line containing "200" arrives; connection or read failures
	 * return false, while a null or malformed target throws instead.
	 */
	public boolean isLive() throws TIMSManagementException {

		if (target == null) {
			throw new TIMSManagementException("target is null");
		}

		URL t = null;
		try {
			t = new URL(target);
		} catch (MalformedURLException me) {
			throw new TIMSManagementException(
					"MalformedURLException for " + target);
		}

		try {
			URLConnection con = t.openConnection();
			// A check that has not connected or been answered within the polling interval fails.
			con.setConnectTimeout((int) poll);
			con.setReadTimeout((int) poll);
			// Fetching header 0 performs the connection and returns the status line, such as
			// "HTTP/1.1 200 OK".
			String statusLine = con.getHeaderField(0);
			if (statusLine.indexOf("200") == -1) {
				OpenFile();
				TRACE("Bad return - " + statusLine);
				CloseFile();
				// Thrown so a bad status follows the same false path as a failed connection.
				throw new java.io.IOException();
			}

			return true;

		} catch (java.io.IOException e1) {
			OpenFile();
			TRACE("Could not connect to TIMS");
			CloseFile();
			return false;
		} catch (NullPointerException ne) {
			OpenFile();
			TRACE("Could not connect to TIMS");
			CloseFile();
			return false;
		}

	}

	public long getPollingIntervalInMillis() {

		return poll;

	}

	public long getSleepIntervalInMillis() {

		return sleep;

	}

	/**
	 * isLive reads poll on each call, so a new value sets the timeouts of the next check.
	 */
	public void setPollingIntervalInMillis(long poll) {
		this.poll = poll;
	}

	public void setSleepIntervalInMillis(long sleep) {
		this.sleep = sleep;
	}
	
	/**
	 * On a write failure the writer is dropped without closing, so later traces are skipped until
	 * OpenFile creates a new one.
	 */
	private void TRACE (String str) {
		
		if (f == null) return;
		
		try {
			f.write("TRACE: " + (new Date(System.currentTimeMillis()).toString()) + " - " + str + "\n");
		} catch (IOException e) {
			f = null;
		}
		
	}
	
	/**
	 * Appends to TIMSMonitor.log in the working directory; a second call while open reuses the
	 * same writer.
	 */
	private void OpenFile () {
		
		if (f != null) return;
		
		try {
			f = new FileWriter("TIMSMonitor.log", true);
		} catch (IOException e) {
			f = null;
		}
		
	}
	
	/**
	 * Resets the field even when flush or close fails, so a later OpenFile can start over.
	 */
	private void CloseFile () {
		
		try {
			if (f == null) return;
			f.flush();
			f.close();
			f = null;
		} catch (IOException e) {
			f = null;
		}
		
	}

}
