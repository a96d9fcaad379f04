// Replacement for the app's media server (api.media-service.example) and click tracker
// (api.clicktracker.example), which can't be had here. It answers the app's requests from
// data.tsv beside it: the categories, the records, each record's audio address, and the audio
// files under audio/; registrations and clicks are recorded. The hosts file beside it, given to
// the JVM as jdk.net.hosts.file, points both host names at this machine.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaServer {
	public static final String HOST = "http://api.media-service.example";
	/** The registrations and clicks received, as "METHOD path". */
	public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;
	private static final Path DIR = Paths.get("stubs/mediaserver");

	/** Starts the server on port 80 of this machine, once. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", MediaServer::handle);
		server.start();
	}

	private static List<String[]> rows(String kind) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DIR.resolve("data.tsv"), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", -1);
			if (fields[0].equals(kind))
				rows.add(fields);
		}
		return rows;
	}

	private static String json(String[] names, String[] fields) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < names.length; i++)
			sb.append(i > 0 ? "," : "").append(quote(names[i])).append(':').append(quote(fields[i + 1]));
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String list(String kind, String... names) throws IOException {
		List<String> items = new ArrayList<String>();
		for (String[] row : rows(kind))
			items.add(json(names, row));
		return "[" + String.join(",", items) + "]";
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		byte[] body = null;
		String type = "application/json";
		if (p.length > 2 && (p[2].equals("registerGCM") || p[2].equals("click"))) {
			recorded.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else if (p.length == 4 && p[2].equals("categories")) {
			body = list("category", "id", "seq", "title", "image").getBytes(StandardCharsets.UTF_8);
		} else if (p.length == 4 && p[2].equals("records")) {
			body = list("record", "id", "seq", "title", "duration", "extras", "category", "source", "status")
					.getBytes(StandardCharsets.UTF_8);
		} else if (p.length == 5 && p[2].equals("audio")) {
			for (String[] row : rows("record"))
				if (row[7].equals(p[4]))
					body = (HOST + "/files/" + row[9]).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		} else if (p.length == 3 && p[1].equals("files") && Files.isRegularFile(DIR.resolve("audio").resolve(p[2]))) {
			body = Files.readAllBytes(DIR.resolve("audio").resolve(p[2]));
			type = "audio/wav";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(body == null ? 404 : 200, head || body == null ? -1 : body.length);
		if (body != null && !head)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}
}
