package com.talrerio.stubs.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTP/1.1 side of HttpStub (which stands in for the app's servers): plain on
 * 127.0.0.1:80, TLS on :443 with stubs/updates.p12 (CN updates.example).
 */
class StubServer {
	private static final String SERVERS_KEY = "talrerio.stubs.http";
	private static ServerSocket[] servers;
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "http-stub");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Starts the servers on 127.0.0.1:80 and :443 once per class loader; servers an earlier
	 * Robolectric sandbox started are replaced. A plain socket server rather than the JDK's
	 * HttpServer: that one refuses the raw UTF-8 the JVM's URLConnection puts in a request line
	 * (the weather URL for English locales), which a phone sends percent-encoded.
	 */
	static synchronized void start() throws IOException {
		if (servers != null)
			return;
		Object old = System.getProperties().get(SERVERS_KEY);
		if (old instanceof ServerSocket[])
			for (ServerSocket s : (ServerSocket[]) old)
				s.close();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		ServerSocket http = new ServerSocket();
		http.setReuseAddress(true);
		http.bind(new InetSocketAddress(local, 80));
		ServerSocket https = sslContext().getServerSocketFactory().createServerSocket(443, 50, local);
		servers = new ServerSocket[] { http, https };
		System.getProperties().put(SERVERS_KEY, servers);
		for (final ServerSocket server : servers) {
			Thread t = new Thread(() -> {
				try {
					while (true) {
						final Socket socket = server.accept();
						pool.execute(() -> serve(socket));
					}
				} catch (IOException closed) {
					// the server was closed
				}
			}, "http-stub-" + server.getLocalPort());
			t.setDaemon(true);
			t.start();
		}
	}

	private static SSLContext sslContext() throws IOException {
		try {
			File dir = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).getAbsoluteFile().getParentFile();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(dir, "updates.p12"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			// Under Robolectric Conscrypt is the first security provider, and the JDK's own TLS
			// classes fail to initialise beside it, so the server uses Conscrypt as well.
			SSLContext ctx = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt")
					: SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** One request as the handlers see it. */
	static class Exchange {
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		final List<String> cookies = new ArrayList<String>(); // request Cookie headers
		final List<String> setCookies = new ArrayList<String>();
	}

	/** HTTP/1.1 with keep-alive: request line, headers, a Content-Length body. */
	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty() && !HttpStub.down) {
				String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
				Exchange ex = new Exchange();
				int length = 0;
				boolean close = false;
				while (!(line = readLine(in)).isEmpty()) {
					String name = line.substring(0, line.indexOf(':')).trim(), value = line.substring(line.indexOf(':') + 1).trim();
					if (name.equalsIgnoreCase("Content-Length"))
						length = Integer.parseInt(value);
					else if (name.equalsIgnoreCase("Cookie"))
						ex.cookies.add(value);
					else if (name.equalsIgnoreCase("Connection"))
						close = value.equalsIgnoreCase("close");
				}
				int q = target.indexOf('?');
				parse(q < 0 ? null : target.substring(q + 1), ex.params);
				parse(new String(in.readNBytes(length), StandardCharsets.ISO_8859_1), ex.params);
				String[] type = { "application/json; charset=UTF-8" };
				byte[] body;
				String status;
				try {
					body = HttpStub.answer(q < 0 ? target : target.substring(0, q), ex, type);
					status = body == null ? "404 Not Found" : "200 OK";
				} catch (Exception e) {
					e.printStackTrace();
					body = null;
					status = "500 Internal Server Error";
				}
				StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
				head.append("Content-Type: ").append(type[0]).append("\r\nContent-Length: ").append(body == null ? 0 : body.length).append("\r\n");
				for (String c : ex.setCookies)
					head.append("Set-Cookie: ").append(c).append("\r\n");
				out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
				if (body != null)
					out.write(body);
				out.flush();
				if (close)
					break;
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP
		}
	}

	/** A line as ISO-8859-1 (bytes kept as chars), without CR LF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return b.length() == 0 ? null : b.toString();
			if (c != '\r')
				b.append((char) c);
		}
		return b.toString();
	}

	/** Form or query parameters; a raw non-ASCII query (the weather URL for English locales) is read as UTF-8. */
	private static void parse(String s, Map<String, List<String>> p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			p.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
	}

}
