/*
 * Records each request on a server thread into a blocking queue, which the test thread drains with
 * next().
 */
package com.misarel.arda;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on loopback that answers 200 and keeps each request's path and form fields.
 */
public class LoopbackServer {
	private final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
	private final HttpServer server;

	public LoopbackServer() throws IOException {
		// Port 0 takes any free port, and port() and url() report the one chosen; a backlog of 0
		// leaves the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> fields = new HashMap<>();
			// An absolute URL appears here when the request came in as a proxy request. A form
			// field named path would overwrite it.
			fields.put("path", exchange.getRequestURI().toString());
			// An empty body still yields one empty pair, stored as key "" with value "".
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			requests.add(fields);
			// -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		// Uses localhost, while the server binds the loopback address.
		return "http://localhost:" + port() + path;
	}

	/** The next request received, waiting up to 10 s for it. */
	public Map<String, String> next() throws InterruptedException {
		Map<String, String> fields = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request reached the server", fields);
		return fields;
	}

	public void stop() {
		server.stop(0);
	}
}
