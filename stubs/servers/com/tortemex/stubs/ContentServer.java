/*
 * A stand-in, written for this project, for the show's content, update and statistics servers
 * (v.video-portal.example, video.example, stats.example): one JDK HTTP server on 127.0.0.1 that
 * serves them from the data files in stubs/data/ and logs the statistics it receives.
 */
package com.tortemex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app reaches it through the JVM's HTTP proxy setting, so requests arrive with absolute URIs
 * and are told apart by path alone:
 * <ul>
 * <li>/appData/video/getSubChannelList/100325_&lt;n&gt;.js: page n of catalogue.json,
 * {@value #PAGE_SIZE} episodes a page, as {"pageCount": P, "subChannelInfo": [...]}; past the last
 * page a 404;</li>
 * <li>/appData/video/updateClient_androidPhone.js: update.json, "{port}" replaced by this server's
 * port (UpdateService's client ignores the proxy, so the APK URLs name this server directly);</li>
 * <li>/video_info_new/&lt;a&gt;/&lt;ab&gt;/&lt;GUID&gt;.xml: video_info.xml for a catalogue GUID
 * ending in "ab";</li>
 * <li>/thumb/*.png: thumb.png; /apk/*: app.apk (under /apk/cut/ its Content-Length is one byte more
 * than it sends: a download cut short; under /apk/chunked/ it is sent without a length);</li>
 * <li>/appsta.js?...: logged in {@link #statistics()}, answered "ok".</li>
 * </ul>
 * Anything else is a 404.
 */
public class ContentServer {
	private static final int PAGE_SIZE = 4;
	private static final Path DATA = Paths.get("stubs", "data");
	private static final Pattern PAGE = Pattern.compile("/appData/video/getSubChannelList/100325_(\\d+)\\.js");
	private static final Pattern SHARE_XML = Pattern.compile("/video_info_new/(.)/(..)/(.+)\\.xml");

	private final HttpServer server;
	private final JsonArray catalogue;
	private final List<String> statistics = new ArrayList<String>();
	private final List<String> requests = new ArrayList<String>();

	private ContentServer(int port) throws IOException {
		catalogue = JsonParser.parseString(read("catalogue.json")).getAsJsonArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts on a free port and points the JVM's HTTP proxy at it. */
	public static ContentServer start() throws IOException {
		return start(0);
	}

	/** Starts again on the port of a stopped one (0: a free port). */
	public static ContentServer start(int port) throws IOException {
		ContentServer cs = new ContentServer(port);
		cs.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(cs.port()));
		return cs;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The query string of every statistics GET received, in order. */
	public List<String> statistics() {
		synchronized (requests) {
			return new ArrayList<String>(statistics);
		}
	}

	/** The path of every request received, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Stops it and clears the proxy setting. */
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (requests) {
			requests.add(path);
			if (path.equals("/appsta.js")) {
				statistics.add(exchange.getRequestURI().getRawQuery());
			}
		}
		byte[] body = null;
		String type = "application/octet-stream";
		Matcher m;
		if (path.equals("/appsta.js")) {
			body = bytes("ok");
			type = "text/plain";
		} else if ((m = PAGE.matcher(path)).matches()) {
			body = page(Integer.parseInt(m.group(1)));
			type = "application/json; charset=utf-8";
		} else if (path.equals("/appData/video/updateClient_androidPhone.js")) {
			body = bytes(read("update.json").replace("{port}", String.valueOf(port())));
			type = "application/json; charset=utf-8";
		} else if ((m = SHARE_XML.matcher(path)).matches() && hasGuid(m.group(3))
				&& m.group(3).endsWith(m.group(2)) && m.group(2).startsWith(m.group(1))) {
			body = bytes(read("video_info.xml").replace("{guid}", m.group(3)));
			type = "text/xml; charset=utf-8";
		} else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
			body = Files.readAllBytes(DATA.resolve("thumb.png"));
			type = "image/png";
		} else if (path.startsWith("/apk/")) {
			body = Files.readAllBytes(DATA.resolve("app.apk"));
			type = "application/vnd.android.package-archive";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, path.startsWith("/apk/chunked/") ? 0
					: body.length + (path.startsWith("/apk/cut/") ? 1 : 0));
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** Page n (from 1), or null past the last page. */
	private byte[] page(int n) {
		int pageCount = (catalogue.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		if (n < 1 || n > pageCount) {
			return null;
		}
		JsonArray items = new JsonArray();
		for (int i = (n - 1) * PAGE_SIZE; i < Math.min(n * PAGE_SIZE, catalogue.size()); i++) {
			items.add(catalogue.get(i));
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageCount", pageCount);
		page.add("subChannelInfo", items);
		return bytes(page.toString());
	}

	private boolean hasGuid(String guid) {
		for (int i = 0; i < catalogue.size(); i++) {
			if (guid.equals(catalogue.get(i).getAsJsonObject().get("GUID").getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
