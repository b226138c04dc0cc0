// Stand-in for the servers that can't be had here: the dictionary API and the app server.
// One loopback HTTP server; the app's own URLs reach it through the JVM's proxy settings.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public final List<String> tokens = new ArrayList<>();
	public final Map<String, String> uploadFields = new HashMap<>();
	public final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> words = new HashMap<>();
	private final HttpServer server;

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
	public StandInServer() throws IOException {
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
			// the JDK sends the keyword's UTF-8 bytes unescaped; the server reads them one char a byte
			String keyword = new String(ex.getRequestURI().getPath().substring("/clk/index.php/api/words/main/".length())
					.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><words>" + words.getOrDefault(keyword, "") + "</words>");
		});
		server.createContext("/WebAPI/Recieve_Token", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&"))
				if (pair.startsWith("regId="))
					tokens.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
			reply(ex, 200, "OK");
		});
		server.createContext("/WebAPI/Upload_Photo", this::upload);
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
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
