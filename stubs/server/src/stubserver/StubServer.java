// Stand-in of the app's HTTP API server for local runs and tests: HTTP on localhost, the JSON envelope, images and pages.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Every API call is a POST to /&lt;path&gt; with form params (p1 = token); the answer is
 * {"result":true,"error_code":0,"message":"","data":...} or {"result":false,"error_code":n,"message":"..."}.
 * GET /img/&lt;name&gt; serves an image, GET /signup records an event sign-up, any other GET a small HTML page.
 */
public class StubServer {
	/** A failed call: code 111 means the login expired. */
	public static class ApiError extends RuntimeException {
		public final int code;
		public ApiError(int code, String message) { super(message); this.code = code; }
		public ApiError(String message) { this(1, message); }
	}

	public final Store store;
	/** Tests only: a body sent as it stands, status 200, in place of the named call's answer. */
	public final Map<String, String> rawReplies = new java.util.concurrent.ConcurrentHashMap<>();
	private final HttpServer http;
	private final Api api;
	private final int port;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static { System.setProperty("java.awt.headless", "true"); }

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		store = Store.load(baseUrl());
		api = new Api(store, baseUrl());
		http.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) and returns when it accepts requests. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public void stop() { http.stop(0); }

	public String baseUrl() { return "http://localhost:" + port + "/"; }

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
		System.out.println("stub server on " + s.baseUrl());
		try { Thread.currentThread().join(); } catch (InterruptedException e) { s.stop(); }
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.startsWith("/") ? path.substring(1) : path;
			if ("GET".equals(ex.getRequestMethod())) {
				Map<String, String> q = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), q);
				if (name.startsWith("img/")) {
					byte[] img = image(name.substring(4));
					send(ex, 200, img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
				}
				else send(ex, 200, "text/html; charset=utf-8", page(name, q).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> files = new HashMap<>();
			if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct, p, files);
			else parseForm(new String(body, StandardCharsets.UTF_8), p);
			String raw = rawReplies.get(name);
			if (raw != null) { send(ex, 200, "application/json; charset=utf-8", raw.getBytes(StandardCharsets.UTF_8)); return; }
			JsonObject out = new JsonObject();
			int status = 200;
			try {
				Object data;
				synchronized (store) { data = api.call(name, p, files); }
				out.addProperty("result", true);
				out.addProperty("error_code", 0);
				out.addProperty("message", "");
				out.add("data", GSON.toJsonTree(data));
			} catch (ApiError e) {
				if (e.code == 404) status = 404;
				out.addProperty("result", false);
				out.addProperty("error_code", e.code);
				out.addProperty("message", e.getMessage());
			}
			send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			String msg = "{\"result\":false,\"error_code\":500,\"message\":\"服务器内部错误\"}";
			send(ex, 500, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into text fields and file parts (by field name). */
	static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) files.put(name, data);
				else fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** An uploaded image as sent, else a 64x64 PNG of one colour taken from the name's hash. */
	private byte[] image(String name) throws IOException {
		synchronized (store) {
			byte[] up = store.uploads.get(name);
			if (up != null) return up;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() & 0xFFFFFF).brighter().getRGB();
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** A plain page naming the path; /signup?uid=&p1=&eid= also signs the user up for the event. */
	private String page(String name, Map<String, String> q) {
		String text = "页面：/" + name;
		if ("signup".equals(name)) {
			synchronized (store) {
				try { text = api.signup(q); } catch (ApiError e) { text = e.getMessage(); }
			}
		}
		text = text.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><p>" + text + "</p></body></html>";
	}
}
