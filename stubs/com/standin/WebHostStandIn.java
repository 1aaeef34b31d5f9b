/*
 * Stand-in for the maker's web hosts that the app reaches over HTTP (R.string.adver_server_url,
 * R.string.update_server_url): a plain in-process HTTP host on 127.0.0.1:9520, not a rebuild of them.
 * - POST /InterWebServer (adverts): answers an empty advert list.
 * - GET /AppUpdate: answers the latest version from the settings (system properties)
 *   standin.update.versionCode (default 0: nothing newer) and standin.update.versionName.
 * - GET /AppUpdate/apk: the file named by standin.update.apk (404 when unset).
 * Whoever runs the app here (the tests) calls start() first and stop() after; start() waits while
 * another process on this machine holds the port.
 */
package com.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class WebHostStandIn {
	public static final int PORT = 9520;
	private static HttpServer s_server;

	private WebHostStandIn() {
	}

	public static synchronized void start() throws IOException {
		if (s_server != null) {
			return;
		}
		HttpServer server = null;
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				if (i >= 600) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					throw e;
				}
			}
		}
		server.createContext("/InterWebServer", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				drain(exchange);
				reply(exchange, 200, "{\"Total\":0,\"ListData\":[]}".getBytes("UTF-8"));
			}
		});
		server.createContext("/AppUpdate", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				drain(exchange);
				if (exchange.getRequestURI().getPath().endsWith("/apk")) {
					String strApk = System.getProperty("standin.update.apk");
					if (strApk == null || !Files.isRegularFile(Paths.get(strApk))) {
						reply(exchange, 404, new byte[0]);
					} else {
						reply(exchange, 200, Files.readAllBytes(Paths.get(strApk)));
					}
					return;
				}
				String strJson = "{\"VersionCode\":" + Integer.getInteger("standin.update.versionCode", 0)
						+ ",\"VersionName\":\"" + System.getProperty("standin.update.versionName", "")
						+ "\",\"ApkUrl\":\"http://127.0.0.1:" + PORT + "/AppUpdate/apk\"}";
				reply(exchange, 200, strJson.getBytes("UTF-8"));
			}
		});
		server.start();
		s_server = server;
	}

	public static synchronized void stop() {
		if (s_server != null) {
			s_server.stop(0);
			s_server = null;
		}
	}

	private static void drain(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[1024];
		while (in.read(buffer) > 0) {
		}
		in.close();
	}

	private static void reply(HttpExchange exchange, int s32Code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(s32Code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
