package com.talrerio.stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's HTTP servers (every name in stubs/hosts answers on 127.0.0.1):
 * the /task/*.action API of sync.app-server.example / sync.server.example (HttpHelper.process),
 * the invite log of user.server.example (HttpHelper.send), the community app list and its logos
 * (GetApplicationTask, PhotoCache "appLogo"; GET /plus/apps.json and /plus/logo/ID_s.png, paths of
 * this stand-in's choosing, as the list's caller is not in the code), the update JSON of updates.example over http
 * (AboutActivity) and https (UpdateManager), and the weather XML of www.google.com (WeatherStub).
 * Users, sessions (cookie session_id), SMS codes, clipboard entries and invites are kept in memory.
 */
public class HttpStub {
	private static final SecureRandom random = new SecureRandom();

	static class User {
		String name, mobile, password; // password as the app sends it (MD5 hex); null: never set
		User(String name, String mobile, String password) { this.name = name; this.mobile = mobile; this.password = password; }
	}

	// account names without case, as the app treats them (it saves them lower-cased, compares them ignoring case)
	private static final Map<String, User> users = new TreeMap<String, User>(String.CASE_INSENSITIVE_ORDER);
	private static final Map<String, User> pending = new HashMap<String, User>(); // by mobile, until the SMS code comes back
	private static final Map<String, String> smsCodes = new HashMap<String, String>(); // mobile -> last code sent
	private static final Map<String, String> sessions = new HashMap<String, String>(); // session_id -> user name
	private static final Map<String, String> tokens = new HashMap<String, String>(); // WXCS token -> user name
	private static final Map<String, List<JSONObject>> wordpads = new HashMap<String, List<JSONObject>>();
	private static final List<String[]> invites = new ArrayList<String[]>(); // {user, number}
	private static String updateVersion = "1.0";
	static volatile boolean down; // StubServer drops every request unanswered

	/** Community apps: title, pkg, desc, about. The app's own package is in the list; the client leaves it out. */
	private static final String[][] APPS = {
		{ "云同步", "com.talrerio.activities", "通讯录、短信、通话记录和照片备份", "云端备份手机资料" },
		{ "随手记", "com.example.notes", "随时记下想法", "轻便的记事本" },
		{ "计算器", "com.example.calc", "科学计算器", "支持常用函数" } };

	/** The accounts as the sync stand-in checks and creates them: name -> password (MD5 hex), live. */
	public static final Map<String, String> accounts = new AbstractMap<String, String>() {
		public Set<Entry<String, String>> entrySet() {
			synchronized (HttpStub.class) {
				Map<String, String> copy = new HashMap<String, String>();
				for (User u : users.values())
					copy.put(u.name, u.password);
				return copy.entrySet();
			}
		}

		public String put(String name, String password) {
			synchronized (HttpStub.class) {
				users.put(name, new User(name, null, password));
			}
			return null;
		}

		public String get(Object name) {
			synchronized (HttpStub.class) {
				User u = users.get(name);
				return u == null ? null : u.password;
			}
		}

		public boolean containsKey(Object name) {
			synchronized (HttpStub.class) {
				return users.containsKey(name);
			}
		}
	};

	/** Starts the servers on 127.0.0.1:80 and :443 (once; see StubServer). */
	public static void start() throws IOException {
		StubServer.start();
	}

	// ---- Java API for tests ----

	public static synchronized void reset() {
		users.clear();
		pending.clear();
		smsCodes.clear();
		sessions.clear();
		tokens.clear();
		wordpads.clear();
		invites.clear();
		updateVersion = "1.0";
		down = false;
	}

	/** Adds an active account; the password is stored as LoginActivity.getHbtdPass sends it (lowercase MD5 hex). */
	public static synchronized void addUser(String name, String mobile, String password) {
		users.put(name, new User(name, mobile, password == null ? null : md5(password)));
	}

	/** A WXCS token that logs in as the given user (LoginWCTask with a tokenid). */
	public static synchronized void addToken(String tokenid, String name) {
		tokens.put(tokenid, name);
	}

	public static synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Numbers the user recorded through the invite log, oldest first. */
	public static synchronized List<String> invites(String name) {
		List<String> list = new ArrayList<String>();
		for (String[] i : invites)
			if (i[0].equals(name))
				list.add(i[1]);
		return list;
	}

	/** Texts (or photo URLs) on the user's cloud clipboard, oldest first. */
	public static synchronized List<String> clipboard(String name) {
		List<String> list = new ArrayList<String>();
		if (wordpads.containsKey(name))
			for (JSONObject w : wordpads.get(name))
				list.add(w.optString("text", w.optString("photoUrl")));
		return list;
	}

	public static synchronized void setUpdateVersion(String versionName) {
		updateVersion = versionName;
	}

	/** While down, every request is dropped unanswered, as by a server or network that is down. */
	public static void setDown(boolean d) {
		down = d;
	}

	/** Ends every session, as a server restart or timeout would: the next task gets "not logged in". */
	public static synchronized void dropSessions() {
		sessions.clear();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP ----

	static byte[] answer(String path, StubServer.Exchange ex, String[] type) throws Exception {
		Map<String, List<String>> p = ex.params;
		Object reply;
		synchronized (HttpStub.class) {
			if (path.startsWith("/task/")) {
				reply = task(path.substring(6), p, ex);
			} else if (path.equals("/invite!doRecordInviteLog.action")) {
				reply = invite(p, ex);
			} else if (path.equals("/update/sync-android.json")) {
				reply = new JSONObject().put("versionName", updateVersion)
						.put("url", "http://updates.example/update/talrerio-" + updateVersion + ".apk")
						.put("feature", "版本 " + updateVersion);
			} else if (path.equals("/plus/apps.json")) {
				reply = apps();
			} else if (path.startsWith("/plus/logo/")) {
				type[0] = "image/png";
				reply = logo(path);
			} else if (path.equals("/ig/api")) {
				type[0] = "text/xml; charset=GB2312";
				reply = WeatherStub.answer(one(p, "hl"), one(p, "weather"));
			} else {
				reply = null;
			}
		}
		return reply instanceof byte[] ? (byte[]) reply : reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String one(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject code(int retCode) throws JSONException {
		return new JSONObject().put("retCode", retCode);
	}

	private static User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile != null && u.mobile.equals(mobile))
				return u;
		return null;
	}

	/** The account named by user name or mobile, if the password is the one stored. */
	private static User check(String name, String password) {
		User u = name != null && users.containsKey(name) ? users.get(name) : byMobile(name);
		return u != null && u.password != null && u.password.equals(password) ? u : null;
	}

	private static String sessionUser(StubServer.Exchange ex) {
		for (String header : ex.cookies)
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("session_id") && sessions.containsKey(kv[1]))
					return sessions.get(kv[1]);
			}
		return null;
	}

	private static JSONObject login(User u, StubServer.Exchange ex) throws JSONException {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.name);
		ex.setCookies.add("session_id=" + sid + "; Path=/");
		return code(0).put("username", u.name);
	}

	private static void sendCode(String mobile) {
		smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
	}

	/** Takes the last code sent to the mobile if it matches. */
	private static boolean takeCode(String mobile, String code) {
		if (code == null || !code.equals(smsCodes.get(mobile)))
			return false;
		smsCodes.remove(mobile);
		return true;
	}

	/** Completes a registration with the SMS code: 0, 11 wrong code, 200001 nothing pending. */
	private static int activate(Map<String, List<String>> p) {
		String mobile = one(p, "mobile");
		User u = pending.get(mobile);
		if (u == null)
			return 200001;
		if (!takeCode(mobile, one(p, "checkCode")))
			return 11;
		pending.remove(mobile);
		users.put(u.name, u);
		return 0;
	}

	private static Object task(String action, Map<String, List<String>> p, StubServer.Exchange ex) throws JSONException {
		String mobile = one(p, "mobile");
		switch (action) {
		case "common!getServerIP.action":
			return code(0).put("http", new JSONArray().put("http://sync.app-server.example"))
					.put("push", new JSONArray()).put("sync", new JSONArray().put("sync.service.example:10000"));
		case "hbtd!doLogin.action": {
			User u = check(one(p, "username"), one(p, "password"));
			return u == null ? code(4) : login(u, ex);
		}
		case "common!doLoginWXCS.action": {
			String byToken = tokens.get(one(p, "tokenid"));
			User u = "1".equals(one(p, "loginType")) ? (byToken == null ? null : users.get(byToken))
					: check(one(p, "username"), one(p, "password"));
			if (u == null)
				return code(4);
			return login(u, ex).put("mobile", u.mobile).put("unset", u.password == null ? 1 : 0);
		}
		case "hbtd!doRegister.action": {
			String name = one(p, "username"), password = one(p, "password");
			if (empty(name) || empty(mobile) || empty(password))
				return code(2);
			if (users.containsKey(name))
				return code(5);
			if (byMobile(mobile) != null)
				return code(6);
			pending.put(mobile, new User(name, mobile, password));
			sendCode(mobile);
			return code(0);
		}
		case "hbtd!doRegisterCheck.action":
			return code(activate(p));
		case "common!doRegister.action":
			return String.valueOf(activate(p)); // this one answers a bare integer
		case "hbtd!getFindPassCode.action":
			if (byMobile(mobile) == null)
				return code(200001);
			sendCode(mobile);
			return code(0);
		case "hbtd!findPass.action": {
			User u = byMobile(mobile);
			if (u == null)
				return code(200001);
			if (empty(one(p, "newPassword")))
				return code(2);
			if (!takeCode(mobile, one(p, "checkCode")))
				return code(11);
			u.password = one(p, "newPassword");
			return code(0);
		}
		case "wordpad!doAdd.action": {
			String name = sessionUser(ex);
			if (name == null)
				return code(3);
			String text = one(p, "text");
			if (empty(text))
				return code(2);
			int type = "1".equals(one(p, "type")) ? 1 : 0;
			long now = System.currentTimeMillis();
			wordpads.computeIfAbsent(name, x -> new ArrayList<JSONObject>()).add(new JSONObject().put("type", type)
					.put(type == 0 ? "text" : "photoUrl", text).put("createTime", now).put("updateTime", now));
			return code(0);
		}
		case "wordpad!doList.action": {
			String name = sessionUser(ex);
			if (name == null)
				return code(3);
			JSONArray list = new JSONArray();
			List<JSONObject> mine = wordpads.getOrDefault(name, new ArrayList<JSONObject>());
			for (int i = mine.size() - 1; i >= 0; i--) // newest first
				list.put(mine.get(i));
			return code(0).put("wordpads", list);
		}
		default:
			return null;
		}
	}

	private static JSONObject invite(Map<String, List<String>> p, StubServer.Exchange ex) throws JSONException {
		String name = sessionUser(ex);
		if (name == null)
			return code(3);
		List<String> numbers = p.get("inviteeList");
		if (numbers == null)
			return code(2);
		for (String n : numbers)
			invites.add(new String[] { name, n });
		return code(0);
	}

	private static JSONArray apps() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < APPS.length; i++)
			list.put(new JSONObject().put("title", APPS[i][0]).put("pkg", APPS[i][1]).put("desc", APPS[i][2])
					.put("about", APPS[i][3]).put("url", "http://sync.app-server.example/plus/" + APPS[i][1] + ".apk")
					.put("logo", "http://sync.app-server.example/plus/logo/" + String.format("%08x%016x", 0x50000000, i) + "_s.png"));
		return list;
	}

	/** A 48x48 PNG in a colour taken from the logo's name; null for a name that is no app's logo. */
	private static byte[] logo(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int i;
		try {
			i = Integer.parseInt(name.substring(8, 24), 16);
		} catch (RuntimeException e) {
			return null;
		}
		if (i >= APPS.length || !name.endsWith("_s.png"))
			return null;
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(i / (float) APPS.length, 0.6f, 0.9f);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
