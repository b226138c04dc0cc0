// Stand-in for the servers that can't be had here: the dictionary API and the app server.
// Loopback HTTP servers; the app's own URLs reach them through the JVM's proxy settings, HTTPS through a
// CONNECT proxy that ends TLS with a certificate made for upload.example, which the phone trusts.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
	public final List<String> tokens = new ArrayList<>();
	public final Map<String, String> uploadFields = new HashMap<>();
	public final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> words = new HashMap<>();
	private final HttpServer server, secure;
	private final ServerSocket tunnel;

	/** Starts on free loopback ports and points the JVM's HTTP and HTTPS proxies at them. */
	public StandInServer() throws Exception {
		// words.txt: keyword|zhuyin|romanization|definition|definition...
		for (String line : Files.readAllLines(Paths.get("stubs/host/words.txt"))) {
			String[] f = line.split("\\|");
			StringBuilder xml = new StringBuilder("<word taiwan=\"" + f[0] + "\" tphon=\"" + f[1] + "\" thanyu=\"" + f[2] + "\">");
			for (int i = 3; i < f.length; i++)
				xml.append("<definition sort=\"" + (i - 2) + "\" content=\"" + f[i] + "\"/>");
			words.put(f[0], xml.append("</word>").toString());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clk/index.php/api/words/main/", ex -> {
			// the path's escapes decoded as UTF-8
			String keyword = ex.getRequestURI().getPath().substring("/clk/index.php/api/words/main/".length());
			reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><words>" + words.getOrDefault(keyword, "") + "</words>");
		});
		server.createContext("/WebAPI/Recieve_Token", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&"))
				if (pair.startsWith("regId="))
					tokens.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
			reply(ex, 200, "OK");
		});
		server.createContext("/photos/", ex -> {
			byte[] photo = photos.get(ex.getRequestURI().getPath().substring("/photos/".length()));
			ex.sendResponseHeaders(photo == null ? 404 : 200, photo == null ? -1 : photo.length);
			if (photo != null)
				ex.getResponseBody().write(photo);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// the app server takes photos over HTTPS alone
		secure = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.createContext("/WebAPI/Upload_Photo", this::upload);
		secure.start();
		SSLContext tls = tls();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed())
				try {
					tunnel(tunnel.accept(), tls);
				} catch (IOException e) {
					// that client left, or stop() closed the tunnel
				}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	/** A key and certificate for upload.example, made once by the JDK's keytool. */
	private static SSLContext tls() throws Exception {
		String store = "target/stand-in.p12";
		if (!new File(store).exists())
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stand-in",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=upload.example", "-ext", "SAN=dns:upload.example",
					"-keystore", store, "-storetype", "PKCS12", "-storepass", "stand-in").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "stand-in".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stand-in".toCharArray());
		// the phone trusts this certificate
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	/** Answers a CONNECT, ends its TLS and hands the plain requests on to the secure server. */
	private void tunnel(Socket client, SSLContext tls) throws IOException {
		// the CONNECT request's head ends with an empty line
		InputStream in = client.getInputStream();
		for (int n = 0, c; n < 4 && (c = in.read()) >= 0; )
			n = c == '\r' || c == '\n' ? n + 1 : 0;
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		SSLSocket ended = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
		ended.setUseClientMode(false);
		Socket plain = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
		pipe(ended, plain);
		pipe(plain, ended);
	}

	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// the other side closed
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// already closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Reads the multipart form: text fields into uploadFields, the file into photos. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String photoUrl = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				photos.put(fileName, value);
				photoUrl = "http://upload.example/photos/" + fileName;
			} else {
				uploadFields.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		reply(ex, photoUrl == null ? 400 : 200, photoUrl == null ? "no file" : photoUrl);
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}
}
