/*
 * Stand-in for the radio app's backend, which cannot be reached here: the channel and song lists
 * (HandlerFm.ashx), register/login/user info (client.ashx), the music-box sync
 * (interface/radio/sync.ashx), the update descriptor (client/android/updata.xml) and the files the
 * app downloads: the song streams, singer photos and channel logos that its data names, and the
 * APKs that it announces; every other path gets 404. It is written from the app's callers only and
 * serves the made-up data in /backend/channels.txt. It listens on 127.0.0.1:80; the app's host
 * names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file). Users and music boxes
 * live in memory.
 */
package com.dalvotix.radio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendServer {

	private static final String APK_URL = "http://m.tuneradio.example/client/android/radio.apk";
	/** The companion client's APK, which the app offers to download. */
	private static final String CLIENT_APK_URL = "http://m.tuneradio.example/client/android/client_tuneradioFM.apk";
	/** The music-box songs' streams: a song file's name with "-64" on this host. */
	private static final String MUSIC_BOX_STREAMS = "http://linkfm.songwave.example/fm/";

	private static HttpServer server;
	private static volatile int versionCode = 21;

	/** Channels in file order: {type, id, name, logo, memo}. */
	private static final List<String[]> channels = new ArrayList<String[]>();
	/** Songs of each channel id. */
	private static final Map<String, List<Song>> channelSongs = new HashMap<String, List<Song>>();
	/** All songs by type + "_" + id. */
	private static final Map<String, Song> songs = new HashMap<String, Song>();

	/** Users by name; music boxes (type + "_" + id, in adding order) by user name. */
	private static final Map<String, User> users = new HashMap<String, User>();
	/** Content types of the files it serves, by URL. */
	private static final Map<String, String> files = new HashMap<String, String>();
	private static final Map<String, Set<String>> boxes = new HashMap<String, Set<String>>();
	private static final AtomicInteger nextUserId = new AtomicInteger(10001);

	private static final byte[] MP3 = mp3Bytes();
	private static final byte[] APK = apkBytes();

	private static class Song {
		String id, name, type, userId, userName, userPhoto, file;
	}

	private static class User {
		int id;
		String name, password;
	}

	/**
	 * Starts the server once per JVM on port 80 of the address stubs/hosts gives (127.0.0.1); later calls do nothing, also from another
	 * class loader (each Robolectric sandbox loads this class anew).
	 */
	public static synchronized void start() {
		if (server != null || System.getProperty("backend.stand-in") != null) {
			return;
		}
		System.setProperty("backend.stand-in", "started");
		System.setProperty("java.awt.headless", "true");
		loadData();
		try {
			// It listens where stubs/hosts points the app's host names (127.0.0.1).
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("fm.tuneradio.example"), 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.createContext("/", BackendServer::handle);
		server.setExecutor(executor);
		// The server's dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Sets the versionCode the update descriptor announces (default 21). */
	public static void setVersionCode(int code) {
		versionCode = code;
	}

	private static void loadData() {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/channels.txt");
		if (in == null) {
			throw new IllegalStateException("/backend/channels.txt is not on the class path");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			List<Song> current = null;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\|");
				if (f[0].equals("channel")) {
					channels.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
					files.put(f[4], "image/png");
					current = new ArrayList<Song>();
					channelSongs.put(f[2], current);
				} else if (f[0].equals("song")) {
					Song s = new Song();
					s.id = f[1];
					s.name = f[2];
					s.type = f[3];
					s.userId = f[4];
					s.userName = f[5];
					s.userPhoto = f[6];
					s.file = f[7];
					current.add(s);
					songs.put(s.type + "_" + s.id, s);
					files.put(s.userPhoto, "image/png");
					files.put(s.file, "audio/mpeg");
					String name = s.file.substring(s.file.lastIndexOf('/') + 1);
					int dot = name.lastIndexOf('.');
					files.put(MUSIC_BOX_STREAMS + name.substring(0, dot) + "-64" + name.substring(dot), "audio/mpeg");
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.put(APK_URL, "application/vnd.android.package-archive");
		files.put(CLIENT_APK_URL, "application/vnd.android.package-archive");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			String lower = path.toLowerCase();
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":80$", "");
			String file = files.get("http://" + host + path);
			if (lower.equals("/handlerfm.ashx")) {
				handlerFm(ex, q);
			} else if (lower.equals("/client.ashx")) {
				client(ex, q);
			} else if (lower.equals("/interface/radio/sync.ashx")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				sync(ex, q);
			} else if (lower.equals("/client/android/updata.xml")) {
				send(ex, 200, "text/plain; charset=utf-8", "versionCode=" + versionCode
						+ "\nversionInfo=Version " + versionCode + " is available\ndownloadUrl=" + APK_URL + "\n");
			} else if (file != null) {
				send(ex, 200, file, file.startsWith("audio/") ? MP3 : file.startsWith("image/") ? png(path) : APK);
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private static void handlerFm(HttpExchange ex, Map<String, String> q) throws IOException {
		String command = q.get("command");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		if ("channel".equals(command)) {
			sb.append("<channels>\n");
			for (String[] c : channels) {
				if (c[0].equals(q.get("type"))) {
					sb.append("<channel id=\"").append(c[1]).append("\" name=\"").append(c[2])
							.append("\" logo=\"").append(c[3]).append("\" memo=\"").append(c[4]).append("\"/>\n");
				}
			}
			sb.append("</channels>\n");
		} else if ("playsong".equals(command)) {
			List<Song> list = channelSongs.get(q.get("channel"));
			sb.append(musics(list == null ? new ArrayList<Song>() : list));
		} else {
			notFound(ex);
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", sb.toString());
	}

	private static String musics(List<Song> list) {
		StringBuilder sb = new StringBuilder("<musics>\n");
		for (Song s : list) {
			sb.append("<music id=\"").append(s.id).append("\" name=\"").append(s.name)
					.append("\" addres=\"").append(s.file).append("\" fileName=\"").append(s.file)
					.append("\" type=\"").append(s.type).append("\" userId=\"").append(s.userId)
					.append("\" userName=\"").append(s.userName).append("\" userPhoto=\"").append(s.userPhoto)
					.append("\" size=\"").append(MP3.length).append("\"/>\n");
		}
		return sb.append("</musics>\n").toString();
	}

	private static void client(HttpExchange ex, Map<String, String> q) throws IOException {
		String command = q.get("command");
		String name = q.get("username");
		String json;
		synchronized (users) {
			if ("register".equals(command)) {
				if (name == null || name.length() == 0) {
					json = result("0", "用户名不能为空");
				} else if (users.containsKey(name)) {
					json = result("-1", "用户名已存在");
				} else {
					User u = new User();
					u.id = nextUserId.getAndIncrement();
					u.name = name;
					u.password = q.get("password");
					users.put(name, u);
					json = result(String.valueOf(u.id), "注册成功");
				}
			} else if ("login".equals(command)) {
				User u = name == null ? null : users.get(name);
				if (u == null || !u.password.equals(q.get("password"))) {
					json = result("0", "用户名或密码错误");
				} else {
					json = result(String.valueOf(u.id), UUID.randomUUID().toString().replace("-", ""));
				}
			} else if ("showuser".equals(command)) {
				User u = null;
				for (User each : users.values()) {
					if (String.valueOf(each.id).equals(q.get("userid"))) {
						u = each;
					}
				}
				if (u == null) {
					notFound(ex);
					return;
				}
				json = "{\"ID\":" + u.id + ",\"Name\":\"" + esc(u.name)
						+ "\",\"Photo\":\"http://static.tuneradio.example/photo/u" + u.id
						+ ".png\",\"RQ\":0,\"TotalFans\":0,\"TotalFriend\":0,\"BackgroundImage\":\"\",\"Memo\":\"\"}";
			} else {
				notFound(ex);
				return;
			}
		}
		send(ex, 200, "application/json; charset=utf-8", json);
	}

	private static String result(String code, String value) {
		return "{\"Code\":\"" + code + "\",\"Value\":\"" + esc(value) + "\"}";
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void sync(HttpExchange ex, Map<String, String> q) throws IOException {
		String name = q.get("username") == null ? "" : q.get("username");
		List<Song> list = new ArrayList<Song>();
		synchronized (boxes) {
			Set<String> box = boxes.get(name);
			if (box == null) {
				box = new LinkedHashSet<String>();
				boxes.put(name, box);
			}
			add(box, "yc", q.get("ycid"));
			add(box, "fc", q.get("fcid"));
			box.remove("yc_" + q.get("ycdelid"));
			box.remove("fc_" + q.get("fcdelid"));
			for (String key : box) {
				list.add(songs.get(key));
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + musics(list));
	}

	private static void add(Set<String> box, String type, String id) {
		if (id != null && songs.containsKey(type + "_" + id)) {
			box.add(type + "_" + id);
		}
	}

	/** Parses a query or form body; names are lower-cased, values URL-decoded. */
	private static Map<String, String> parse(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not Found");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small PNG whose colour follows the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
	private static byte[] mp3Bytes() {
		byte[] data = new byte[417 * 10];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
			data[i + 3] = (byte) 0x64;
		}
		return data;
	}

	/** Some bytes standing for an APK file. */
	private static byte[] apkBytes() {
		byte[] data = new byte[2048];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		return data;
	}
}
