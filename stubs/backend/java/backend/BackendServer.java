/*
 * Part of the backend replacement (stand-in for the app's real server) in stubs/: a small HTTP/1.1
 * server on 127.0.0.1 that the app reaches through the JVM's proxy settings. It takes proxy-style
 * requests (absolute URIs) and origin-form ones, answers CONNECT by speaking TLS with its own
 * certificate (server.p12), and routes by path only: every host name of the app lands here.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class BackendServer {
	/** Password of server.p12 (made once with keytool; RSA 2048, SAN = every host name of the app). */
	static final char[] STORE_PASSWORD = "backend".toCharArray();
	private static final Pattern UPLOAD = Pattern.compile(".*/data/upload/([A-Za-z0-9_-]+)\\.[A-Za-z]+$");

	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-connection");
		t.setDaemon(true);
		return t;
	});
	private final SSLContext tls;
	private final Store store;

	private BackendServer(ServerSocket server) throws Exception {
		this.server = server;
		this.tls = SSLContext.getInstance("TLS");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), STORE_PASSWORD);
		tls.init(kmf.getKeyManagers(), null, null);
		this.store = new Store();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static BackendServer start(int port) {
		try {
			BackendServer backend = new BackendServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
			Thread acceptor = new Thread(backend::acceptLoop, "backend-accept");
			acceptor.setDaemon(true);
			acceptor.start();
			return backend;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
			// already closed
		}
		pool.shutdownNow();
	}

	/**
	 * Points this JVM's HTTP and HTTPS traffic at this server (http(s).proxyHost/Port) and makes
	 * HTTPS trust its certificate besides the usual authorities.
	 */
	public void useAsProxy() {
		String port = String.valueOf(port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		try {
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			system.init((KeyStore) null);
			int n = 0;
			for (TrustManager tm : system.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					for (X509Certificate ca : ((X509TrustManager) tm).getAcceptedIssuers()) {
						trusted.setCertificateEntry("ca" + n++, ca);
					}
				}
			}
			KeyStore own = keyStore();
			Certificate cert = own.getCertificate(own.aliases().nextElement());
			trusted.setCertificateEntry("backend", cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- actors that are not the app (tests call these) ----

	/** The admin approves the pending shopper application: role flag stat "1", upstat "1". */
	public void approveShopper(String phone) {
		store.approveShopper(phone);
	}

	/**
	 * The operator grants the pending undo (refund or cancellation) request of a need order or a live
	 * order by its order number: undo_stat "2", and the order closes into 已完成, where the finished
	 * lists show the refund.
	 */
	public void grantUndo(String orderNumber) {
		store.grantUndo(orderNumber);
	}

	/**
	 * A shopper publishes a live listing (in the real service a web page does this). start and end as
	 * "yyyy-MM-dd HH:mm:ss"; each item has the keys name, rule, price (integer text), price_type
	 * (currency id of /huilv), count (stock) and pics (comma-joined Base64 pictures, optional: a
	 * plain picture is drawn when absent). Returns the live id.
	 */
	public String publishLive(String ownerPhone, String content, String address, String cityId, String goodTypeId,
			String start, String end, List<Map<String, String>> items) {
		return store.publishLive(ownerPhone, content, address, cityId, goodTypeId, start, end, items);
	}

	/** The version /get_version reports. */
	public void setVersion(String version) {
		store.setVersion(version);
	}

	/** Contents of the messages /push/send stored for this phone, oldest first (no screen shows them). */
	public List<String> messagesFor(String phone) {
		return store.messagesFor(phone);
	}

	/** Feedback received by /feedback, each "phoneid|contactway|advice" (no screen shows it). */
	public List<String> feedback() {
		return store.feedback();
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Backend replacement listening on 127.0.0.1:" + backend.port());
		new CountDownLatch(1).await();
	}

	// ---- transport ----

	private static KeyStore keyStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = BackendServer.class.getResourceAsStream("server.p12")) {
			ks.load(in, STORE_PASSWORD);
		}
		return ks;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				pool.execute(() -> serve(socket));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			Request request = Request.read(s.getInputStream());
			if (request == null) {
				return;
			}
			if ("CONNECT".equals(request.method)) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				String host = request.target.split(":")[0];
				try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
					ssl.setUseClientMode(false);
					ssl.startHandshake();
					Request inner = Request.read(ssl.getInputStream());
					if (inner != null) {
						respond(ssl.getOutputStream(), inner);
					}
				}
			} else {
				respond(s.getOutputStream(), request);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void respond(OutputStream out, Request request) throws IOException {
		String path = request.path();
		byte[] body;
		String type;
		int status = 200;
		Matcher upload = UPLOAD.matcher(path);
		byte[] picture = upload.matches() ? store.images.get(upload.group(1))
				: path.endsWith("/applogo.png") ? store.images.get(store.logoId) : null;
		if (picture != null) {
			body = picture;
			type = Images.contentType(picture);
		} else if (upload.matches() || path.endsWith(".png")) {
			status = 404;
			body = "{\"error\":\"no such picture\"}".getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=UTF-8";
		} else {
			Object answer = path.startsWith("/api/home/") ? store.call(path.substring("/api/home/".length()), request.form()) : null;
			if (answer == null) {
				status = 404;
				answer = Store.m("error", "unknown path", "path", path);
			}
			boolean text = answer instanceof String, page = answer instanceof Store.Page;
			body = (text ? (String) answer : page ? ((Store.Page) answer).html : Store.GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
			type = text ? "text/plain; charset=UTF-8" : page ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8";
		}
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(request.method)) {
			out.write(body);
		}
		out.flush();
	}

	/** One HTTP request: request line, headers, body (Content-Length or chunked). */
	static final class Request {
		String method;
		String target;
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = readLine(in);
			while (line != null && line.isEmpty()) {
				line = readLine(in);
			}
			if (line == null) {
				return null;
			}
			String[] parts = line.split(" ");
			if (parts.length < 2) {
				return null;
			}
			Request r = new Request();
			r.method = parts[0].toUpperCase(Locale.ROOT);
			r.target = parts[1];
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
			}
			if ("CONNECT".equals(r.method)) {
				return r;
			}
			if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (String size = readLine(in); size != null; size = readLine(in)) {
					int n = Integer.parseInt(size.split(";")[0].trim(), 16);
					if (n == 0) {
						while (true) {
							String trailer = readLine(in);
							if (trailer == null || trailer.isEmpty()) {
								break;
							}
						}
						break;
					}
					all.write(in.readNBytes(n));
					readLine(in);
				}
				r.body = all.toByteArray();
			} else if (r.headers.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
			}
			return r;
		}

		/** Reads one CRLF line byte by byte, so nothing past the headers is consumed (CONNECT hands the rest to TLS). */
		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					line.write(c);
				}
			}
			if (c == -1 && line.size() == 0) {
				return null;
			}
			return line.toString(StandardCharsets.UTF_8);
		}

		/** The path of an absolute or origin-form target, without query. */
		String path() {
			String t = target;
			int scheme = t.indexOf("://");
			if (scheme >= 0) {
				int slash = t.indexOf('/', scheme + 3);
				t = slash < 0 ? "/" : t.substring(slash);
			}
			int q = t.indexOf('?');
			return q < 0 ? t : t.substring(0, q);
		}

		/** Query and urlencoded body parameters. */
		Map<String, String> form() {
			Map<String, String> form = new HashMap<>();
			int q = target.indexOf('?');
			if (q >= 0) {
				decode(target.substring(q + 1), form);
			}
			String type = headers.getOrDefault("content-type", "application/x-www-form-urlencoded");
			if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				decode(new String(body, StandardCharsets.UTF_8), form);
			}
			return form;
		}

		private static void decode(String text, Map<String, String> form) {
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					form.put(key, value);
				}
			}
		}
	}
}
