/*
 * STAND-IN SERVER, not the real service: the notebook sync commands of sync.flashcards.example (path "/") and its
 * signed file URLs ("/store"), for StandInServer. Accounts come from data/accounts.txt; each account and note type
 * has a home "users/<e-mail>/<type>/" in the work folder (work/sync/...) holding one folder per tag (T1, T2, ...).
 * A tag with a ".finished" file is a completed snapshot; sync_login gives old_tag = the last completed one and a new
 * current_tag, or the same tag twice while there is none. The session is tied to the client by the cookie "sid".
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.StandInServer.Req;
import server.StandInServer.Res;

final class SyncService {
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static final byte[] secret = new byte[20];

	static final class Session {
		String lang, home, current, old;
	}

	static void reset() {
		sessions.clear();
		random.nextBytes(secret);
	}

	private static File place(String srvloc) {
		return new File(StandInServer.work, "sync/" + srvloc);
	}

	/** The session id the client sends back: the first name=value before any ';'. */
	private static String sid(Req r) {
		for (String c : r.cookie.split(";"))
			if (c.trim().startsWith("sid="))
				return c.trim().substring(4);
		return "";
	}

	static Res command(Req r) throws Exception {
		String cmd = r.p("cmd");
		if (cmd.equals("sync_login"))
			return login(r);
		Session s = sessions.get(sid(r));
		if (s == null)
			return StandInServer.fail("Not logged in to the sync server", 7);
		File current = place(s.home + s.current);
		switch (cmd) {
		case "touch_incomplete_tag":
			current.mkdirs();
			new File(current, ".incomplete").createNewFile();
			return StandInServer.ok();
		case "get_default_hash_file_url":
			return StandInServer.ok("file_url", signedUrl("GET", "public/" + s.lang + "/default_hash"));
		case "get_put_signed_url":
		case "get_get_signed_url": {
			boolean put = cmd.equals("get_put_signed_url");
			String loc = r.b64("srvloc");
			boolean mine = loc.startsWith(s.home + (put ? s.current + "/" : ""));
			if (!(mine || !put && loc.startsWith("public/" + s.lang + "/")) || loc.contains("..") || loc.contains("//"))
				return StandInServer.fail("No access to " + loc, 13);
			return StandInServer.ok(put ? "puturl" : "geturl", signedUrl(put ? "PUT" : "GET", loc));
		}
		case "keep_file":
		case "keep_many_files":
			for (String name : (cmd.equals("keep_file") ? r.p("cloud_name") : r.p("files")).split(":")) {
				Res refused = keep(s, name);
				if (refused != null)
					return refused;
			}
			return StandInServer.ok();
		case "finish_nbk_sync":
			if (!new File(current, "watch.compress").isFile())
				return StandInServer.fail("The sync record of tag " + s.current + " was not uploaded", 7);
			new File(current, ".finished").createNewFile();
			new File(current, ".incomplete").delete();
			sessions.remove(sid(r));
			return StandInServer.ok();
		}
		return StandInServer.fail("Unknown command: " + cmd, 19);
	}

	private static Res login(Req r) throws Exception {
		String mail = r.p("user_email").trim().toLowerCase(Locale.ROOT), lang = r.p("default_note_type");
		Res refused = StandInServer.checkAccount(mail, r.b64("user_passwd"), lang);
		if (refused != null)
			return refused;
		Session s = new Session();
		s.lang = lang;
		s.home = "users/" + mail.replaceAll("[^a-z0-9@._-]", "_") + "/" + StandInServer.safe(lang) + "/";
		int last = 0, done = 0;
		String[] tags = place(s.home).list();
		for (String t : tags == null ? new String[0] : tags) {
			if (!t.matches("T\\d{1,9}"))
				continue;
			int n = Integer.parseInt(t.substring(1));
			last = Math.max(last, n);
			if (new File(place(s.home + t), ".finished").isFile())
				done = Math.max(done, n);
		}
		s.old = "T" + Math.max(done, 1);
		s.current = done == 0 ? s.old : "T" + (last + 1);
		String sid = sid(r);
		if (sid.isEmpty()) {
			byte[] b = new byte[12];
			random.nextBytes(b);
			sid = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		}
		sessions.put(sid, s);
		Res res = StandInServer.ok("sync_home_lang_nbk_dir", s.home, "current_tag", s.current, "old_tag", s.old);
		res.cookie = "sid=" + sid;
		return res;
	}

	/** keep_file: the old snapshot's notebook also belongs to the new one; null when kept, else the failure. */
	private static Res keep(Session s, String name) throws IOException {
		File from = place(s.home + s.old + "/" + name), to = place(s.home + s.current + "/" + name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !from.isFile())
			return StandInServer.fail("No notebook " + name + " in tag " + s.old, 12);
		if (!from.equals(to)) {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return null;
	}

	private static String sign(String method, String loc) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret, "HmacSHA256"));
		byte[] h = mac.doFinal((method + " " + loc).getBytes(StandardCharsets.UTF_8));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
	}

	private static String signedUrl(String method, String loc) throws Exception {
		String l = Base64.getUrlEncoder().withoutPadding().encodeToString(loc.getBytes(StandardCharsets.UTF_8));
		return "http://" + StandInServer.SYNC_HOST + "/store?loc=" + l + "&sig=" + sign(method, loc);
	}

	/** GET or PUT of a signed URL: the user's stored files, public notebooks and the default hash file. */
	static Res store(Req r) throws Exception {
		String loc = new String(Base64.getUrlDecoder().decode(r.p("loc")), StandardCharsets.UTF_8);
		if (!sign(r.method, loc).equals(r.p("sig")))
			return new Res(403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
		File f = place(loc);
		if (r.method.equals("PUT")) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), r.body);
			return new Res(200, "text/plain", new byte[0]);
		}
		String[] p = loc.split("/");
		if (p[0].equals("public") && p.length == 3 && p[2].equals("default_hash"))
			return StandInServer.binary(StandInServer.gzip(defaultHash(p[1])));
		if (p[0].equals("public") && p.length == 3 && p[2].endsWith(".nbk"))
			return StandInServer.gzipFile(new File(StandInServer.data, "notebooks/" + p[1] + "/" + StandInServer.safe(p[2])));
		return f.isFile() ? StandInServer.binary(Files.readAllBytes(f.toPath())) : StandInServer.notFound();
	}

	/** The default hash file of a note type (FORMATS.md "Sync"): "<md5>\t<sha1>\t<srvloc>" of its public notebooks. */
	private static byte[] defaultHash(String lang) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (File f : StandInServer.catalog(lang).keySet()) {
			byte[] b = Files.readAllBytes(f.toPath());
			sb.append(StandInServer.digest("MD5", b)).append('\t').append(StandInServer.digest("SHA-1", b))
					.append("\tpublic/").append(lang).append('/').append(f.getName()).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}
}
