/*
 * STAND-IN SERVER, not the real service: one small HTTP/1.1 server on 127.0.0.1 that plays every host the app calls,
 * dispatching on the Host header (a JVM hosts file, -Djdk.net.hosts.file, points the .example names at 127.0.0.1):
 *   sync.flashcards.example   /  sync commands (SyncService), /store signed file URLs, /public/ notebook list + packages
 *   www.app-server.example    /comm/ version check + comments, /comm/content/ word error reports, /comm/data/ list zips
 *   sync.app-server.example   /android/ account sign-in (checks the account, never hands out a licence)
 *   sync.service.example      /public/ share codes
 *   voice.flashcards.example  /basic/<type>/<xx>/<md5>v.mp3      voice.wordcards.example  /imgdat/<type>/<xx>/<md5>v.dat
 * It works from its data folder (stubs/server/data) and keeps uploads, tags, comments and reports in a work folder.
 * A plain ServerSocket is used instead of com.sun.net.httpserver: HttpUtil.postForm takes the session cookie from the
 * header name "Set-Cookie" in exactly that case, and the JDK HttpServer always writes it as "Set-cookie".
 * Data layout: data/README.txt.
 * Start: StandInServer.start(port, dataDir[, workDir]) / stop(), or by hand: java server.StandInServer [port [data [work]]]
 */
package server;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;

import javax.imageio.ImageIO;

public final class StandInServer {
	static final String SYNC_HOST = "sync.flashcards.example";
	static final String COMM_HOST = "www.app-server.example";
	private static ServerSocket socket;
	private static ExecutorService pool;
	private static Thread acceptor;
	static File data;
	static File work;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"), args.length > 2 ? new File(args[2]) : null);
		System.out.println("Stand-in server on 127.0.0.1:" + port + ", data " + data + ", work folder " + work);
		Thread.currentThread().join();
	}

	/** Starts the server on 127.0.0.1:port with a fresh temporary work folder. */
	public static void start(int port, File dataDir) throws IOException {
		start(port, dataDir, null);
	}

	/** Starts the server on 127.0.0.1:port; uploads, tags, comments and reports go to workDir (a temp dir when null). */
	public static synchronized void start(int port, File dataDir, File workDir) throws IOException {
		stop();
		data = dataDir;
		work = workDir != null ? workDir : Files.createTempDirectory("standin-server").toFile();
		SyncService.reset();
		final ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ExecutorService p = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		Thread a = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket c = s.accept();
					p.execute(() -> serve(c));
				} catch (IOException | RuntimeException e) {
					// closed by stop()
				}
			}
		}, "stand-in-server-accept");
		a.setDaemon(true);
		a.start();
		socket = s;
		pool = p;
		acceptor = a;
	}

	/** The work folder of the running server (stored uploads under sync/, comments/, reports/). */
	public static File getWorkDir() {
		return work;
	}

	public static synchronized void stop() {
		if (socket == null)
			return;
		try {
			socket.close();
			acceptor.join(5000); // the port is free only once the blocked accept() has returned
		} catch (IOException | InterruptedException e) {
		}
		pool.shutdownNow();
		socket = null;
		pool = null;
	}

	// ---- HTTP ----------------------------------------------------------------------------------------------------

	static final class Req {
		String method, host, path, cookie;
		byte[] body;
		final Map<String, String> form = new HashMap<>();

		String p(String key) {
			String v = form.get(key);
			return v == null ? "" : v;
		}

		/** A form value the app sent as Base64 (android Base64.DEFAULT, with line breaks). */
		String b64(String key) {
			return new String(Base64.getMimeDecoder().decode(p(key)), StandardCharsets.UTF_8);
		}
	}

	static final class Res {
		final int status;
		final String type;
		final byte[] body;
		String cookie;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static void serve(Socket c) {
		try (Socket sock = c) {
			sock.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String[] line = readLine(in).split(" ");
			Req r = new Req();
			r.method = line[0];
			Map<String, String> h = new HashMap<>();
			for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
				int i = l.indexOf(':');
				if (i > 0)
					h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(h.get("expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			r.body = readFully(in, Integer.parseInt(h.getOrDefault("content-length", "0")));
			r.host = h.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			r.cookie = h.getOrDefault("cookie", "");
			int q = line[1].indexOf('?');
			r.path = q < 0 ? line[1] : line[1].substring(0, q);
			parseForm(r.form, q < 0 ? "" : line[1].substring(q + 1));
			if (h.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded"))
				parseForm(r.form, new String(r.body, StandardCharsets.ISO_8859_1));
			Res res;
			try {
				res = handle(r);
			} catch (Exception e) { // commands answer with HTTP 200 even then, files with 500
				res = fail("Server error: " + e, 19);
				if (!r.method.equals("POST"))
					res = new Res(500, res.type, res.body);
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status)
					.append(res.status == 200 ? " OK" : res.status == 404 ? " Not Found" : " Error").append("\r\n")
					.append("Content-Type: ").append(res.type).append("\r\nContent-Length: ").append(res.body.length)
					.append("\r\nConnection: close\r\n");
			if (res.cookie != null)
				head.append("Set-Cookie: ").append(res.cookie).append("\r\n");
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!r.method.equals("HEAD"))
				out.write(res.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request or connection: nothing to answer
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != '\n'; ch = in.read()) {
			if (ch < 0)
				throw new IOException("connection closed");
			if (ch != '\r')
				b.write(ch);
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readFully(InputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		for (int n = 0, r; n < len; n += r)
			if ((r = in.read(b, n, len - n)) < 0)
				throw new IOException("short body");
		return b;
	}

	private static void parseForm(Map<String, String> form, String s) throws IOException {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static Res handle(Req r) throws Exception {
		String p = r.path;
		switch (r.host) {
		case SYNC_HOST:
			if (p.equals("/")) return SyncService.command(r);
			if (p.equals("/store")) return SyncService.store(r);
			if (p.equals("/public/")) return publicList(r);
			if (p.startsWith("/public/")) return publicFile(p.substring(8).split("/"));
			break;
		case COMM_HOST:
			if (p.equals("/comm/")) return comm(r);
			if (p.equals("/comm/content/")) return reportMistake(r);
			if (p.startsWith("/comm/data/")) return hashListZip(p.substring(11));
			break;
		case "sync.app-server.example":
			if (p.equals("/android/")) return appLogin(r);
			break;
		case "sync.service.example":
			if (p.equals("/public/")) return shareInfo(r);
			break;
		case "voice.flashcards.example":
			if (p.startsWith("/basic/")) return voice(p.substring(7).split("/"));
			break;
		case "voice.wordcards.example":
			if (p.startsWith("/imgdat/")) return imageData(p.substring(8).split("/"));
			break;
		}
		return notFound();
	}

	// ---- answers -------------------------------------------------------------------------------------------------

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Res xml(String body) {
		return new Res(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** {@code <ans><stat>succ</stat><k1>v1</k1>...</ans>} */
	static Res ok(String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ans><stat>succ</stat>");
		for (int i = 0; i + 1 < kv.length; i += 2)
			sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return xml(sb.append("</ans>").toString());
	}

	static Res fail(String msg, int code) {
		return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ans><stat>fail</stat><msg>" + esc(msg) + "</msg><code>"
				+ code + "</code></ans>");
	}

	static Res notFound() {
		return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static Res binary(byte[] body) {
		return new Res(200, "application/octet-stream", body);
	}

	// ---- data ----------------------------------------------------------------------------------------------------

	/** Lines of a data file, without blank and '#' lines; none when the file is missing. */
	static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<>();
		if (f.isFile())
			for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!l.trim().isEmpty() && !l.startsWith("#"))
					out.add(l);
		return out;
	}

	/** A name safe to use as one path part (ids, languages, hashes); anything else names no file. */
	static String safe(String s) {
		return s.matches("[A-Za-z0-9_][A-Za-z0-9_.@-]*") && !s.contains("..") ? s : "-";
	}

	static String digest(String alg, byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance(alg).digest(b))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String word) {
		return digest("MD5", word.getBytes(StandardCharsets.UTF_8));
	}

	/** The check RequestSigner's rule allows: lower-case hex SHA-1 of the UTF-8 bytes of the raw string. */
	static boolean signed(String raw, String sign) {
		return digest("SHA-1", raw.getBytes(StandardCharsets.UTF_8)).equals(sign);
	}

	static byte[] gzip(byte[] b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(out)) {
			z.write(b);
		}
		return out.toByteArray();
	}

	static Res gzipFile(File f) throws IOException {
		return f.isFile() ? binary(gzip(Files.readAllBytes(f.toPath()))) : notFound();
	}

	/** .nbk text: "\" escapes of the format undone. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** A header value of a .nbk file ("" when missing). */
	static String header(File nbk, String key) throws IOException {
		for (String l : Files.readAllLines(nbk.toPath(), StandardCharsets.UTF_8)) {
			if (l.isEmpty())
				break;
			if (l.startsWith(key + "="))
				return unescape(l.substring(key.length() + 1));
		}
		return "";
	}

	/** The words of a .nbk file's notes, in file order. */
	static List<String> words(File nbk) throws IOException {
		List<String> out = new ArrayList<>();
		List<String> l = Files.readAllLines(nbk.toPath(), StandardCharsets.UTF_8);
		for (int i = l.indexOf("") + 1; i > 0 && i < l.size(); i++)
			if (!l.get(i).isEmpty())
				out.add(unescape(l.get(i).split("\t")[0]));
		return out;
	}

	/** The notebooks a note type offers, in list order, with their categories: data/notebooks/<lang>/catalog.txt. */
	static Map<File, String> catalog(String lang) throws IOException {
		Map<File, String> m = new LinkedHashMap<>();
		for (String l : lines(new File(data, "notebooks/" + safe(lang) + "/catalog.txt"))) {
			String[] f = l.split("\t");
			File nbk = new File(data, "notebooks/" + safe(lang) + "/" + safe(f[0]) + ".nbk");
			if (nbk.isFile())
				m.put(nbk, f.length > 1 ? f[1] : "");
		}
		return m;
	}

	/** md5 -> word for every word of a language's public notebooks (the words it has voices for). */
	static Map<String, String> voiceWords(String lang) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		for (File f : catalog(lang).keySet())
			for (String w : words(f))
				m.put(md5(w), w);
		return m;
	}

	/** md5 -> explanation text for the words with an image explanation (data/images/<lang>.txt). */
	static Map<String, String> imageWords(String lang) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		for (String l : lines(new File(data, "images/" + safe(lang) + ".txt"))) {
			String[] f = l.split("\t", 2);
			m.put(md5(f[0]), f.length > 1 ? f[1] : f[0]);
		}
		return m;
	}

	static List<String> hashList(String lang, String kind) throws IOException {
		return new ArrayList<>((kind.equals("voice") ? voiceWords(lang) : imageWords(lang)).keySet());
	}

	// ---- sync.flashcards.example/public/ -------------------------------------------------------------------------

	static byte[] listXml(String lang) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		for (Map.Entry<File, String> e : catalog(lang).entrySet()) {
			String id = e.getKey().getName().replace(".nbk", "");
			sb.append("  <notebook><bookname>").append(esc(id)).append("</bookname><description>")
					.append(esc(header(e.getKey(), "name"))).append("</description><keyword>").append(esc(e.getValue()))
					.append("</keyword><url>http://" + SYNC_HOST + "/public/nbk/").append(lang).append('/').append(id)
					.append(".nbk.gz</url></notebook>\n");
		}
		return sb.append("</list>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The list's file name changes with its content, as the app keeps a downloaded list under its name. */
	static String listName(String lang) throws IOException {
		return lang + "_nbklist_" + digest("MD5", listXml(lang)).substring(0, 12) + ".gz";
	}

	static Res publicList(Req r) throws IOException {
		if (!r.p("cmd").equals("get_public_nbk_list"))
			return fail("Unknown command: " + r.p("cmd"), 19);
		String lang = safe(r.p("lang"));
		if (catalog(lang).isEmpty())
			return fail("No public notebooks for note type " + r.p("lang"), 19);
		return ok("format", "oss_nbk_list", "oss_nbk_list_url", "http://" + SYNC_HOST + "/public/list/" + listName(lang));
	}

	/** list/<name>, nbk/<lang>/<id>.nbk.gz (public notebooks), share/<id>.nbk.gz (shared notebooks). */
	static Res publicFile(String[] s) throws IOException {
		if (s.length == 2 && s[0].equals("list")) {
			String lang = safe(s[1].split("_nbklist_")[0]);
			if (!catalog(lang).isEmpty() && s[1].equals(listName(lang)))
				return binary(gzip(listXml(lang)));
		} else if (s.length == 3 && s[0].equals("nbk") && s[2].endsWith(".nbk.gz")) {
			return gzipFile(new File(data, "notebooks/" + safe(s[1]) + "/" + safe(s[2].replace(".nbk.gz", "")) + ".nbk"));
		} else if (s.length == 2 && s[0].equals("share") && s[1].endsWith(".nbk.gz")) {
			return gzipFile(new File(data, "shared/" + safe(s[1].replace(".nbk.gz", "")) + ".nbk"));
		}
		return notFound();
	}

	// ---- www.app-server.example ----------------------------------------------------------------------------------

	static Res comm(Req r) throws IOException {
		String code = r.p("code");
		if (code.equals(String.valueOf(0x11cce))) { // version check
			String type = safe(r.p("default_nbtp"));
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ans><stat>succ</stat><version>")
					.append(esc(lines(new File(data, "version.txt")).get(0).trim())).append("</version>");
			for (String kind : new String[] { "voice", "image" }) {
				int n = hashList(type, kind).size();
				String t = kind.equals("voice") ? "voclist" : "imglist";
				if (n > 0)
					sb.append('<').append(t).append("><").append(t).append("_version>").append(n).append("</").append(t)
							.append("_version><").append(t).append("_zip_url>http://").append(COMM_HOST).append("/comm/data/")
							.append(type).append('_').append(kind).append('_').append(n).append(".zip</").append(t)
							.append("_zip_url></").append(t).append('>');
			}
			return xml(sb.append("</ans>").toString());
		}
		if (code.equals(String.valueOf(0x621d))) { // comment
			String mail = r.b64("mail"), mkey = r.b64("mkey"), nbtp = r.b64("nbtp"), ver = r.b64("version");
			String comment = r.b64("comment");
			if (!signed(mail + mkey + nbtp + ver + comment, r.p("sign")))
				return fail("Bad signature", 19);
			store("comments", "mail: " + mail + "\nnote type: " + nbtp + "\nversion: " + ver + "\n" + comment + "\n");
			return ok();
		}
		return fail("Unknown request code: " + code, 19);
	}

	static Res reportMistake(Req r) throws IOException {
		if (!r.p("cmd").equals("report_note_mistake"))
			return fail("Unknown command: " + r.p("cmd"), 19);
		String[] keys = { "mail", "mkey", "nbtp", "version", "notebook", "word", "explain", "oldword", "oldexplain" };
		StringBuilder raw = new StringBuilder(), text = new StringBuilder();
		for (String k : keys) {
			raw.append(r.b64(k));
			if (!k.equals("mkey"))
				text.append(k).append(": ").append(r.b64(k)).append('\n');
		}
		if (!signed(raw.toString(), r.p("sign")))
			return fail("Bad signature", 19);
		store("reports", text.toString());
		return ok();
	}

	/** Keeps a comment or report as the next numbered file in work/<dir>/. */
	static synchronized void store(String dir, String text) throws IOException {
		File d = new File(work, dir);
		d.mkdirs();
		String[] have = d.list();
		Files.write(new File(d, String.format("%04d.txt", have == null ? 1 : have.length + 1)).toPath(),
				text.getBytes(StandardCharsets.UTF_8));
	}

	/** <type>_voice_<n>.zip holding <type>_voice.lst, <type>_image_<n>.zip holding <type>_image.lst (n = version). */
	static Res hashListZip(String name) throws IOException {
		Matcher m = Pattern.compile("([a-z]+)_(voice|image)_(\\d{1,9})\\.zip").matcher(name);
		if (!m.matches())
			return notFound();
		List<String> hashes = hashList(m.group(1), m.group(2));
		if (hashes.isEmpty() || hashes.size() != Integer.parseInt(m.group(3)))
			return notFound();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry(m.group(1) + "_" + m.group(2) + ".lst"));
			z.write((String.join("\n", hashes) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return new Res(200, "application/zip", out.toByteArray());
	}

	// ---- accounts and share codes --------------------------------------------------------------------------------

	/** null when data/accounts.txt has the account and it may use the language, else the failure answer. */
	static Res checkAccount(String mail, String passwd, String lang) throws IOException {
		for (String l : lines(new File(data, "accounts.txt"))) {
			String[] f = l.split("\t");
			if (f.length > 1 && f[0].equalsIgnoreCase(mail.trim()) && f[1].equals(passwd)) {
				if (f.length > 2 && Arrays.asList(f[2].split(",")).contains(lang))
					return null;
				return fail("The account may not use note type " + lang, 83);
			}
		}
		return fail("Incorrect username or password", 18);
	}

	/** Sign-in stand-in: checks the account and answers without any licence, whatever quest_license asks. */
	static Res appLogin(Req r) throws IOException {
		if (!r.p("cmd").equals("app_login_account"))
			return fail("Unknown command: " + r.p("cmd"), 19);
		Res refused = checkAccount(r.p("user_email"), r.b64("user_passwd"), r.p("default_note_type"));
		return refused != null ? refused : ok("reg_email", r.p("user_email").trim());
	}

	static Res shareInfo(Req r) throws IOException {
		if (!r.p("cmd").equals("quest_share_info"))
			return fail("Unknown command: " + r.p("cmd"), 19);
		String tag = r.p("share_tag");
		if (!signed(r.b64("mkey") + tag, r.p("sign")))
			return fail("Bad signature", 19);
		for (String l : lines(new File(data, "shares.txt"))) {
			String[] f = l.split("\t");
			File nbk = new File(data, "shared/" + safe(f[1]) + ".nbk");
			if (f[0].equalsIgnoreCase(tag.trim()) && nbk.isFile()) {
				String type = header(nbk, "type");
				return ok("share_id", f[1], "notebook_name", header(nbk, "name"), "notebook_description",
						f.length > 2 ? f[2] : "", "download_url", "http://" + SYNC_HOST + "/public/share/" + f[1] + ".nbk.gz",
						"note_type", type, "voclist_version", String.valueOf(hashList(type, "voice").size()),
						"imglist_version", String.valueOf(hashList(type, "image").size()));
			}
		}
		return fail("Unknown share code: " + tag, 19);
	}

	// ---- voices and image explanations ---------------------------------------------------------------------------

	/** <type>/<first two hex>/<md5>v.mp3 for a word of the type's public notebooks. */
	static Res voice(String[] s) throws IOException {
		String word = hashed(s, "v.mp3", voiceWords(s[0]));
		if (word == null)
			return notFound();
		// An ID3v2.4 tag naming the word (TIT2, UTF-8) and one silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz, mono).
		byte[] w = word.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 'I', 'D', '3', 4, 0, 0 });
		syncsafe(b, 11 + w.length);
		b.write(new byte[] { 'T', 'I', 'T', '2' });
		syncsafe(b, 1 + w.length);
		b.write(new byte[] { 0, 0, 3 });
		b.write(w);
		b.write(new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0x90, (byte) 0xc4 });
		b.write(new byte[413]);
		return new Res(200, "audio/mpeg", b.toByteArray());
	}

	/** The value for <md5> of the path <type>/<first two hex>/<md5><suffix>; null when the path is not one. */
	private static String hashed(String[] s, String suffix, Map<String, String> words) {
		if (s.length != 3 || !s[2].endsWith(suffix))
			return null;
		String md5 = s[2].substring(0, s[2].length() - suffix.length());
		return s[1].length() == 2 && md5.startsWith(s[1]) ? words.get(md5) : null;
	}

	private static void syncsafe(ByteArrayOutputStream b, int n) {
		for (int shift = 21; shift >= 0; shift -= 7)
			b.write((n >> shift) & 0x7f);
	}

	/** <type>/<first two hex>/<md5>v.dat: 4-byte big-endian length N, N bytes UTF-8 explanation, then a PNG. */
	static Res imageData(String[] s) throws IOException {
		String text = hashed(s, "v.dat", imageWords(s[0]));
		if (text == null)
			return notFound();
		String md5 = s[2].substring(0, s[2].length() - 5);
		// A 32x32 picture striped in two colours taken from the word's hash.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int c1 = Integer.parseInt(md5.substring(0, 6), 16), c2 = Integer.parseInt(md5.substring(6, 12), 16);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				img.setRGB(x, y, (x + y) % 8 < 4 ? c1 : c2);
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeInt(t.length);
		b.write(t);
		ImageIO.write(img, "png", b);
		return binary(b.toByteArray());
	}
}
