/**
 * Stand-in for TIMS served by Apache httpd in front of Tomcat, which these machines do not run.
 * Run from the project root:
 *   java stubs/TIMSStandIn.java tomcat PORT               answers 200 to every request on PORT
 *   java stubs/TIMSStandIn.java apache PORT TOMCATPORT    redirects every request on PORT to the
 *                                                         tomcat role under another host name
 *   java stubs/TIMSStandIn.java stop PORT                 makes the role running on PORT exit
 * So TIMS answers only while both roles run.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

public class TIMSStandIn {

	public static void main(String args[]) throws IOException {
		int port = Integer.parseInt(args[1]);
		if (args[0].equals("stop")) {
			try {
				new URL("http://127.0.0.1:" + port + "/stop").openStream().close();
			} catch (IOException e) {
				// nothing runs on that port
			}
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/stop")) {
				ex.sendResponseHeaders(200, -1);
				ex.close();
				System.exit(0);
			}
			if (args[0].equals("apache")) {
				ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + args[2] + ex.getRequestURI());
				ex.sendResponseHeaders(302, -1);
			} else {
				ex.sendResponseHeaders(200, -1);
			}
			ex.close();
		});
		server.start();
	}
}
