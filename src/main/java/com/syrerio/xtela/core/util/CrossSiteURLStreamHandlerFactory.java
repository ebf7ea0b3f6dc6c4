package com.syrerio.xtela.core.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * CrossSiteURLStreamHandlerFactory serves http and https with connections that follow
 * redirects to other sites and between http and https. Other protocols get the JDK's own
 * handler.
 */

public class CrossSiteURLStreamHandlerFactory implements URLStreamHandlerFactory {

	private static final HttpClient client = HttpClient.newBuilder()
			.version(HttpClient.Version.HTTP_1_1)
			.followRedirects(HttpClient.Redirect.ALWAYS).build();

	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!protocol.equals("http") && !protocol.equals("https")) {
			return null;
		}
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new CrossSiteURLConnection(u);
			}
		};
	}

	private static class CrossSiteURLConnection extends URLConnection {

		// status line of the page finally reached
		private String status;

		CrossSiteURLConnection(URL u) {
			super(u);
		}

		public void connect() throws IOException {
			if (connected) return;
			try {
				HttpRequest.Builder b = HttpRequest.newBuilder(url.toURI());
				// the connect and read timeouts together bound the whole exchange
				int timeout = getConnectTimeout() + getReadTimeout();
				if (timeout > 0) {
					b.timeout(Duration.ofMillis(timeout));
				}
				HttpResponse<Void> r = client.send(b.build(), HttpResponse.BodyHandlers.discarding());
				status = "HTTP/1.1 " + r.statusCode();
			} catch (InterruptedException | URISyntaxException e) {
				throw new IOException(e);
			}
			connected = true;
		}

		/**
		 * Field 0 is the status line, e.g. "HTTP/1.1 200"; null when no answer came.
		 */
		public String getHeaderField(int n) {
			try {
				connect();
			} catch (IOException e) {
				return null;
			}
			return n == 0 ? status : null;
		}
	}
}
