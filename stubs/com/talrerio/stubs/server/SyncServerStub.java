/*
 * Stand-in for the TCP sync server the engine under TalreRio/ talks to (the app's
 * sync.service.example:10000, preference "syncUrl"). It speaks the protocol as the client's code
 * defines it: a 36-byte header, then [command, 0] and TLVs, and a ReciveResp (0x0C) before every
 * reply. It checks the SyncInit credentials against an accounts map (user -> password, shareable
 * with the HTTP stand-in), keeps each user's items per source (contact, sms, callLog, photo) with
 * server ids and, per device (DevID), a map server id <-> client local id, runs two-way fast and
 * slow sync, serves photos (InfoMatch, FileBlockCheck, chunked upload and download,
 * BreakpointDetect resume), answers searches with paging and creates accounts from UserRegister.
 * Tests start it on a free port (start(0)); the app reaches it at 127.0.0.1:10000 through a hosts
 * file entry for sync.service.example.
 */
package com.talrerio.stubs.server;

import TalreRio.Util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyncServerStub {

	private static final int PAGE = 10;
	private static final int MAX_ITEMS = 100;
	private static final int CHUNK = 65536;

	private final Map<String, String> accounts;
	private final Map<String, String> mobiles = new HashMap<String, String>();
	private final Map<String, Store> stores = new HashMap<String, Store>();
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private ServerSocket server;
	private int breakAfter;

	private static SyncServerStub shared;

	/** The app's sync server, at sync.service.example:10000, with HttpStub's accounts: started once. */
	public static synchronized SyncServerStub shared() throws IOException {
		if (shared == null) {
			shared = new SyncServerStub(HttpStub.accounts);
			shared.start(10000);
		}
		return shared;
	}

	/** The accounts map (user -> password as the client sends it) is used and changed in place. */
	public SyncServerStub(Map<String, String> accounts) {
		this.accounts = accounts;
	}

	/** Listens on 127.0.0.1 at port (0: any free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ServerSocket ss = server;
		Thread t = new Thread("sync-stub-accept") {
			public void run() {
				try {
					while (true) {
						Socket s = ss.accept();
						sockets.add(s);
						new Thread(new Session(s), "sync-stub-session").start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public synchronized int getPort() {
		return server.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets)
				s.close();
		}
	}

	/** Forgets all items and the pending broken transfer; accounts stay. */
	public void reset() {
		synchronized (stores) {
			stores.clear();
		}
		breakAfterChunks(0);
	}

	public void addAccount(String user, String password) {
		synchronized (accounts) {
			accounts.put(user, password);
		}
	}

	/** The next chunked transfer, up or down, drops the connection after n chunks. */
	public synchronized void breakAfterChunks(int n) {
		breakAfter = n;
	}

	private synchronized boolean breakNow(int chunks) {
		if (breakAfter <= 0 || chunks < breakAfter)
			return false;
		breakAfter = 0;
		return true;
	}

	/** A user's items of one source: server id (photo: relative path) -> content. */
	public Map<String, byte[]> items(String user, String source) {
		Store st = store(user, source);
		Map<String, byte[]> out = new LinkedHashMap<String, byte[]>();
		synchronized (st) {
			for (Map.Entry<String, Item> e : st.items.entrySet())
				out.put(e.getKey(), e.getValue().data.clone());
		}
		return out;
	}

	/** Adds or changes an item on the server side; key null makes a new server id. */
	public String putItem(String user, String source, String key, byte[] data) {
		Store st = store(user, source);
		synchronized (st) {
			if (key == null)
				key = String.valueOf(++st.seq);
			Item x = st.items.get(key);
			if (x == null)
				st.items.put(key, new Item(data));
			else
				x.set(data);
		}
		return key;
	}

	/** Deletes an item on the server side; a client that has it gets a Delete at its next sync. */
	public boolean deleteItem(String user, String source, String key) {
		Store st = store(user, source);
		synchronized (st) {
			return st.remove(key, null);
		}
	}

	private Store store(String user, String source) {
		synchronized (stores) {
			Store st = stores.get(user + "\n" + source);
			if (st == null) {
				st = new Store();
				stores.put(user + "\n" + source, st);
			}
			return st;
		}
	}

	private static boolean isLo(String source) {
		return "photo".equals(source) || "file".equals(source);
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** The client's fingerprint may be the raw digest or its hex text. */
	private static boolean sameMd5(byte[] client, Item x) {
		if (x.md5 == null)
			x.md5 = md5(x.data);
		byte[] d = x.md5;
		return Arrays.equals(client, d) || new String(client, StandardCharsets.US_ASCII).equalsIgnoreCase(hex(d));
	}

	private static byte[] slice(byte[] data, long off, long len) {
		int from = (int) Math.min(off, data.length);
		return Arrays.copyOfRange(data, from, (int) Math.min(off + len, data.length));
	}

	/** Items of one user's source, and what each of the user's devices has of them. */
	private static class Store {
		final Map<String, Item> items = new LinkedHashMap<String, Item>();
		final Map<String, Device> devices = new HashMap<String, Device>();
		int seq;

		Device device(String id) {
			if (!devices.containsKey(id))
				devices.put(id, new Device());
			return devices.get(id);
		}

		/** Removes an item; the devices that have it, but the one named, get a Delete. */
		boolean remove(String key, Device except) {
			for (Device d : devices.values()) {
				String lid = d.map.remove(key);
				d.seen.remove(key);
				d.down.remove(key);
				if (lid != null && d != except)
					d.deleted.put(key, lid);
			}
			return items.remove(key) != null;
		}
	}

	private static class Device {
		/** server id -> the device's local id */
		final Map<String, String> map = new HashMap<String, String>();
		/** server id -> the item version the device has */
		final Map<String, Integer> seen = new HashMap<String, Integer>();
		/** deleted on the server, not yet on the device: server id -> local id */
		final Map<String, String> deleted = new LinkedHashMap<String, String>();
		/** photo uploads in progress, by path */
		final Map<String, Partial> up = new HashMap<String, Partial>();
		/** photo downloads broken off: server id -> chunks the device acknowledged */
		final Map<String, Integer> down = new HashMap<String, Integer>();
		long anchor;

		void have(String key, String lid, Item x) {
			map.put(key, lid);
			seen.put(key, x.version);
			deleted.remove(key);
		}

		String keyOf(String lid) {
			for (Map.Entry<String, String> e : map.entrySet())
				if (e.getValue().equals(lid))
					return e.getKey();
			return null;
		}
	}

	private static class Item {
		byte[] data;
		byte[] md5;
		int version = 1;
		long time = System.currentTimeMillis();

		Item(byte[] data) {
			this.data = data;
		}

		void set(byte[] d) {
			if (!Arrays.equals(data, d)) {
				data = d;
				md5 = null;
				version++;
				time = System.currentTimeMillis();
			}
		}
	}

	private static class Partial {
		byte[] md5;
		long size;
		int num;
		final TreeMap<Integer, byte[]> chunks = new TreeMap<Integer, byte[]>();
	}

	/** A TLV: tag, 4-byte big-endian length, value; tags with bit 7 set hold child TLVs. */
	static final class Tlv {
		final int tag;
		final byte[] val;
		final List<Tlv> kids = new ArrayList<Tlv>();

		Tlv(int tag, byte[] val) {
			this.tag = tag;
			this.val = val;
		}

		static Tlv of(int tag, Object... kids) {
			Tlv t = new Tlv(tag, null);
			for (Object k : kids) {
				if (k instanceof Tlv)
					t.kids.add((Tlv) k);
				else if (k instanceof List)
					for (Object x : (List<?>) k)
						t.kids.add((Tlv) x);
			}
			return t;
		}

		static Tlv str(int tag, String s) {
			return new Tlv(tag, s.getBytes(StandardCharsets.UTF_8));
		}

		static Tlv num(int tag, long v, int len) {
			byte[] b = new byte[len];
			for (int i = len - 1; i >= 0; i--, v >>= 8)
				b[i] = (byte) v;
			return new Tlv(tag, b);
		}

		static List<Tlv> parse(byte[] b, int off, int end) {
			List<Tlv> out = new ArrayList<Tlv>();
			while (off < end) {
				int tag = b[off] & 0xFF;
				int len = off + 5 > end ? -1 : (int) new Tlv(0, Arrays.copyOfRange(b, off + 1, off + 5)).n();
				if (len < 0 || off + 5 + len > end)
					throw new IllegalArgumentException("TLV cut short at " + off);
				Tlv t = new Tlv(tag, (tag & 0x80) != 0 ? null : Arrays.copyOfRange(b, off + 5, off + 5 + len));
				if (t.val == null)
					t.kids.addAll(parse(b, off + 5, off + 5 + len));
				out.add(t);
				off += 5 + len;
			}
			return out;
		}

		Tlv get(int tag) {
			for (Tlv k : kids)
				if (k.tag == tag)
					return k;
			return null;
		}

		List<Tlv> all(int tag) {
			List<Tlv> out = new ArrayList<Tlv>();
			for (Tlv k : kids)
				if (k.tag == tag)
					out.add(k);
			return out;
		}

		long n() {
			long v = 0;
			for (byte x : val)
				v = v << 8 | (x & 0xFF);
			return v;
		}

		long n(int tag, long def) {
			Tlv t = get(tag);
			return t == null ? def : t.n();
		}

		String str(int tag) {
			Tlv t = get(tag);
			return t == null ? null : new String(t.val, StandardCharsets.UTF_8);
		}

		byte[] bytes(int tag) {
			Tlv t = get(tag);
			return t == null ? new byte[0] : t.val;
		}

		/** LocURI of the Source or Target child */
		String uri(int tag) {
			Tlv t = get(tag);
			return t == null ? null : t.str(0x11);
		}

		int size() {
			int n = 5;
			if (val != null)
				return n + val.length;
			for (Tlv k : kids)
				n += k.size();
			return n;
		}

		void write(ByteArrayOutputStream o) {
			o.write(tag);
			int len = size() - 5;
			o.write(len >>> 24);
			o.write(len >>> 16);
			o.write(len >>> 8);
			o.write(len);
			if (val != null)
				o.write(val, 0, val.length);
			for (Tlv k : kids)
				k.write(o);
		}
	}

	/** One client connection: one sync, search or register session. */
	private class Session implements Runnable {
		private final Socket sock;
		private DataInputStream in;
		private OutputStream out;
		private int seq;
		private int outSeq;
		private int chunks;
		private int maxMsg = 75776;
		private String user;
		private String source;
		private String uri;
		private Store st;
		private Device dev;
		private boolean slow;
		private long next;
		/** local ids of the items uploaded this session, one per item or chunk */
		private final List<String> acks = new ArrayList<String>();

		Session(Socket sock) {
			this.sock = sock;
		}

		public void run() {
			try {
				sock.setSoTimeout(180000);
				in = new DataInputStream(sock.getInputStream());
				out = new BufferedOutputStream(sock.getOutputStream());
				Tlv m;
				while ((m = read()) != null)
					handle(m);
			} catch (Exception e) {
				Log.info(this, "session ends: " + e);
			} finally {
				try {
					sock.close();
				} catch (IOException e) {
				}
				sockets.remove(sock);
			}
		}

		private Tlv read() throws IOException {
			byte[] h = new byte[36];
			try {
				in.readFully(h);
			} catch (EOFException e) {
				return null;
			}
			int len = (int) new Tlv(0, Arrays.copyOfRange(h, 0, 4)).n() - 32;
			seq = (int) new Tlv(0, Arrays.copyOfRange(h, 32, 36)).n();
			if (len < 2)
				throw new IOException("empty message");
			byte[] body = new byte[len];
			in.readFully(body);
			Tlv m = new Tlv(body[0] & 0xFF, null);
			m.kids.addAll(Tlv.parse(body, 2, len));
			return m;
		}

		private void send(int cmd, int msgSeq, Tlv... tlvs) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(cmd);
			b.write(0);
			Tlv.str(0x05, "2.0").write(b);
			for (Tlv t : tlvs)
				t.write(b);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			h.write(Tlv.num(0, b.size() + 32, 4).val);
			h.write(new byte[8]);
			h.write(Tlv.num(0, sock.getPort(), 4).val);
			h.write(new byte[16]);
			h.write(Tlv.num(0, msgSeq, 4).val);
			b.writeTo(h);
			h.writeTo(out);
			out.flush();
		}

		private void ack() throws IOException {
			send(0x0C, seq, Tlv.num(0x30, 1, 2));
		}

		/** Sends a server message, reads the client's answer and acknowledges it. */
		private Tlv exchange(int cmd, Tlv... tlvs) throws IOException {
			send(cmd, ++outSeq, tlvs);
			Tlv r = read();
			if (r == null)
				throw new EOFException("client left");
			ack();
			return r;
		}

		private void handle(Tlv m) throws IOException {
			if (m.tag == 0x0B) {
				if (st != null)
					synchronized (st) {
						dev.anchor = next;
					}
				return;
			}
			if (m.tag == 0x05)
				upload(m);
			ack();
			if (m.tag == 0x03) {
				init(m);
			} else if (m.tag == 0x13) {
				register(m);
			} else if (user == null) {
				throw new IOException("not logged in");
			} else if (m.tag == 0x0F) {
				infoMatch(m);
			} else if (m.tag == 0x11) {
				blockCheck(m);
			} else if (m.tag == 0x07) {
				syncFinal();
			} else if (m.tag == 0x0D) {
				search(m);
			}
		}

		private void init(Tlv m) throws IOException {
			Tlv alert = m.get(0x88);
			Tlv item = alert.get(0xA4);
			Tlv devInf = m.get(0x89) == null ? null : m.get(0x89).get(0x96);
			int cmdId = (int) alert.n(0x0B, 1);
			source = m.uri(0x87);
			uri = m.uri(0x86);
			maxMsg = devInf == null ? maxMsg : (int) devInf.n(0x1C, maxMsg);
			user = null;
			String[] login = new String[0];
			try {
				login = new String(Base64.getMimeDecoder().decode(alert.get(0x8D).bytes(0x10)), StandardCharsets.UTF_8)
						.split(":", 2);
			} catch (RuntimeException e) {
				// no or bad credentials: a login error
			}
			synchronized (accounts) {
				if (login.length == 2 && login[1].equals(accounts.get(login[0])))
					user = login[0];
			}
			int code = 1;
			if (user != null && !"searcher".equals(source)) {
				int type = item == null ? 1 : (int) item.n(0x0C, 1);
				Tlv anchor = item == null ? null : item.get(0x93);
				long last = anchor == null || anchor.str(0x15) == null ? 0 : Long.parseLong(anchor.str(0x15));
				next = anchor == null || anchor.str(0x14) == null ? 0 : Long.parseLong(anchor.str(0x14));
				st = store(user, source);
				slow = type == 2;
				acks.clear();
				synchronized (st) {
					dev = st.device(devInf == null || devInf.str(0x18) == null ? "" : devInf.str(0x18));
					if (!slow && last != dev.anchor) {
						code = 5; // refresh required: the client comes back with a slow sync
					} else if (slow) {
						dev.map.clear();
						dev.seen.clear();
						dev.deleted.clear();
					}
				}
			}
			send(0x04, seq, Tlv.of(0x9E, Tlv.of(0xA9, Tlv.num(0x1F, cmdId, 1),
					Tlv.num(0x10, user == null ? 8 : 1, 1), Tlv.of(0xA4, Tlv.num(0x10, code, 1)))));
		}

		private void upload(Tlv m) throws IOException {
			if (st == null)
				throw new IOException("sync before init");
			for (int op : new int[] { 0xA1, 0xA2, 0xA3 }) {
				Tlv g = m.get(op);
				if (g == null)
					continue;
				for (Tlv it : g.all(0xA4)) {
					String lid = it.uri(0x87);
					boolean chunk = false;
					synchronized (st) {
						if (op == 0xA3) {
							String key = dev.keyOf(lid);
							if (key != null)
								st.remove(key, dev);
							dev.up.remove(lid);
						} else if (isLo(source)) {
							chunk = chunk(lid, it);
						} else {
							put(lid, it.bytes(0x10));
						}
					}
					acks.add(lid);
					if (chunk && breakNow(++chunks))
						throw new IOException("transfer broken after " + chunks + " chunks");
				}
			}
		}

		/** Stores the client's item under its local id's server id: matched, or new. */
		private void put(String lid, byte[] data) {
			String key = isLo(source) ? lid : dev.keyOf(lid);
			if (key == null && slow) {
				for (Map.Entry<String, Item> e : st.items.entrySet())
					if (!dev.map.containsKey(e.getKey()) && Arrays.equals(e.getValue().data, data))
						key = e.getKey();
			}
			if (key == null) {
				do
					key = String.valueOf(++st.seq);
				while (st.items.containsKey(key));
			}
			Item x = st.items.get(key);
			if (x == null)
				st.items.put(key, x = new Item(data));
			else
				x.set(data);
			dev.have(key, lid, x);
		}

		/** One photo chunk; the file is stored when all its chunks are in. True for a multi-chunk file. */
		private boolean chunk(String lid, Tlv it) {
			long size = it.n(0x2C, it.bytes(0x10).length);
			int num = (int) it.n(0x2A, 1);
			Partial p = dev.up.get(lid);
			if (p == null || p.size != size || (p.num != 0 && p.num != num)) {
				p = new Partial();
				p.size = size;
				dev.up.put(lid, p);
			}
			p.num = num;
			p.chunks.put((int) it.n(0x2B, 1), it.bytes(0x10));
			if (p.chunks.size() >= num) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (byte[] c : p.chunks.values())
					b.write(c, 0, c.length);
				dev.up.remove(lid);
				put(lid, b.toByteArray());
			}
			return num > 1;
		}

		private void infoMatch(Tlv m) throws IOException {
			List<Tlv> items = new ArrayList<Tlv>();
			for (Tlv it : m.get(0xB4).all(0xA4)) {
				String lid = it.uri(0x87);
				byte[] md5 = it.bytes(0x10);
				long size = it.n(0x2C, 0);
				int exist = 2, delta = 2;
				synchronized (st) {
					Item x = st.items.get(lid);
					Partial p = dev.up.get(lid);
					if (x == null) {
						for (Item y : st.items.values())
							if (sameMd5(md5, y))
								x = y; // the same photo under another path: link it
						if (x != null)
							st.items.put(lid, x = new Item(x.data));
					}
					if (x != null && sameMd5(md5, x)) {
						exist = 1;
						dev.have(lid, lid, x);
						dev.up.remove(lid);
					} else {
						if (p == null || p.size != size || !Arrays.equals(p.md5, md5)) {
							p = new Partial();
							p.size = size;
							p.md5 = md5;
							dev.up.put(lid, p);
						}
						// resume a broken upload, or check the blocks of a changed big file
						if (!p.chunks.isEmpty() || (x != null && size > CHUNK))
							delta = 1;
					}
				}
				items.add(Tlv.of(0xA4, Tlv.of(0x87, Tlv.str(0x11, lid)), Tlv.num(0x39, exist, 1),
						Tlv.num(0x38, delta, 1), Tlv.str(0x10, lid)));
			}
			send(0x10, seq, Tlv.of(0x9E, items));
		}

		/** Index j (0-based, all but the last chunk): 1 when the server has chunk j, 0 to upload it. */
		private void blockCheck(Tlv m) throws IOException {
			Tlv it = m.get(0xBF).get(0xA4);
			String lid = it.uri(0x87);
			int num = (int) it.n(0x2A, 1);
			long cs = it.n(0x40, CHUNK);
			List<Tlv> sums = it.get(0xB7) == null ? new ArrayList<Tlv>() : it.get(0xB7).all(0x10);
			List<Tlv> idx = new ArrayList<Tlv>();
			synchronized (st) {
				Partial p = dev.up.get(lid);
				Item x = st.items.get(lid);
				for (int j = 0; j < num - 1; j++) {
					boolean have = p != null && p.chunks.containsKey(j + 1);
					if (!have && p != null && x != null && j < sums.size()) {
						byte[] old = slice(x.data, j * cs, cs);
						have = old.length == cs
								&& Arrays.equals(md5(old), Arrays.copyOf(sums.get(j).val, 16));
						if (have)
							p.chunks.put(j + 1, old);
					}
					idx.add(Tlv.num(0x3A, have ? 1 : 0, 4));
				}
				if (p != null)
					p.num = num;
			}
			send(0x12, seq, Tlv.of(0x87, Tlv.str(0x11, source)), Tlv.of(0x86, Tlv.str(0x11, uri)),
					Tlv.of(0x9E, Tlv.of(0xA4, Tlv.str(0x1A, lid), idx)));
		}

		private void syncFinal() throws IOException {
			List<Tlv> items = new ArrayList<Tlv>();
			for (String lid : acks)
				items.add(Tlv.of(0xA4, Tlv.str(0x1A, lid), Tlv.num(0x10, 1, 1)));
			acks.clear();
			for (List<Tlv> b : batches(items, true))
				send(0x06, seq, Tlv.of(0x9E, b));
			download();
			send(0x07, ++outSeq, Tlv.num(0x26, 1, 1));
		}

		/** Items split to fit the client's buffer; at least one (maybe empty) batch if asked. */
		private List<List<Tlv>> batches(List<Tlv> items, boolean one) {
			List<List<Tlv>> out = new ArrayList<List<Tlv>>();
			List<Tlv> cur = new ArrayList<Tlv>();
			int size = 0;
			for (Tlv t : items) {
				if (t.size() > maxMsg - 200) {
					Log.error(this, "item too big for the client, not sent");
					continue;
				}
				if (cur.size() == MAX_ITEMS || size + t.size() > maxMsg - 200) {
					out.add(cur);
					cur = new ArrayList<Tlv>();
					size = 0;
				}
				cur.add(t);
				size += t.size();
			}
			if (!cur.isEmpty() || (one && out.isEmpty()))
				out.add(cur);
			return out;
		}

		/** Sends the client what it lacks: adds, then changes, then server-side deletes. */
		private void download() throws IOException {
			List<String> adds = new ArrayList<String>(), reps = new ArrayList<String>(), dels;
			synchronized (st) {
				for (Map.Entry<String, Item> e : st.items.entrySet()) {
					if (!dev.map.containsKey(e.getKey()))
						adds.add(e.getKey());
					else if (dev.seen.get(e.getKey()) < e.getValue().version)
						reps.add(e.getKey());
				}
				dels = new ArrayList<String>(dev.deleted.keySet());
			}
			if (isLo(source)) {
				for (String key : adds)
					sendFile(0xA1, key);
				for (String key : reps)
					sendFile(0xA2, key);
			} else {
				sendRecords(0xA1, adds);
				sendRecords(0xA2, reps);
			}
			sendRecords(0xA3, dels);
		}

		private void sendRecords(int op, List<String> keys) throws IOException {
			List<Tlv> items = new ArrayList<Tlv>();
			synchronized (st) {
				for (String key : keys) {
					Item x = st.items.get(key);
					String lid = op == 0xA3 ? dev.deleted.get(key) : dev.map.get(key);
					if ((op != 0xA3 && x == null) || (op != 0xA1 && lid == null))
						continue;
					items.add(Tlv.of(0xA4, Tlv.of(0x87, Tlv.str(0x11, key)),
							lid == null ? null : Tlv.of(0x86, Tlv.str(0x11, lid)),
							op == 0xA3 ? null : new Tlv(0x10, x.data)));
				}
			}
			for (List<Tlv> b : batches(items, false)) {
				Tlv r = exchange(0x05, Tlv.of(op, Tlv.of(0x86, Tlv.str(0x11, uri)), b));
				synchronized (st) {
					for (Tlv it : answered(r)) {
						String key = it.str(0x1A);
						String lid = op == 0xA1 ? it.str(0x35) : dev.map.get(key);
						if (op == 0xA3)
							dev.deleted.remove(key);
						else if (st.items.containsKey(key) && lid != null)
							dev.have(key, lid, st.items.get(key));
					}
				}
			}
		}

		private List<Tlv> answered(Tlv r) throws IOException {
			if (r.tag != 0x06 || r.get(0x9E) == null)
				throw new IOException("expected SyncResp, got " + r.tag);
			return r.get(0x9E).all(0xA4);
		}

		/** A photo in chunks (1-based, last one last); asks where to resume a broken download. */
		private void sendFile(int op, String key) throws IOException {
			byte[] data;
			Integer broken;
			synchronized (st) {
				if (!st.items.containsKey(key))
					return;
				data = st.items.get(key).data;
				broken = dev.down.get(key);
			}
			long size = data.length;
			int num = size <= 6553600 ? (int) Math.max(1, (size + CHUNK - 1) / CHUNK) : 100;
			long cs = size <= 6553600 ? CHUNK : size / num;
			int from = 1;
			if (broken != null) {
				Tlv r = exchange(0x19, Tlv.of(0xB4, Tlv.of(0xA4, Tlv.of(0x87, Tlv.str(0x11, key)),
						Tlv.num(0x2C, size, 8), Tlv.str(0x10, hex(md5(data))))));
				Tlv it = r.tag == 0x1A && r.get(0x9E) != null ? r.get(0x9E).get(0xA4) : null;
				from = (int) Math.max(1, Math.min(num, it == null ? 1 : it.n(0x3A, 1)));
			}
			for (int s = from; s <= num; s++) {
				byte[] chunk = slice(data, cs * (s - 1), s == num ? size : cs);
				Tlv r = exchange(0x05, Tlv.of(op, Tlv.of(0x86, Tlv.str(0x11, uri)),
						Tlv.of(0xA4, Tlv.of(0x87, Tlv.str(0x11, key)), Tlv.of(0x86, Tlv.str(0x11, key)),
								Tlv.num(0x2A, num, 4), Tlv.num(0x2B, s, 4), Tlv.num(0x2C, size, 8),
								new Tlv(0x10, chunk))));
				boolean ok = false;
				for (Tlv it : answered(r))
					ok |= key.equals(it.str(0x1A));
				if (!ok)
					return;
				synchronized (st) {
					if (s < num) {
						dev.down.put(key, s);
					} else {
						dev.down.remove(key);
						if (st.items.containsKey(key))
							dev.have(key, key, st.items.get(key));
					}
				}
				if (num > 1 && breakNow(++chunks))
					throw new IOException("transfer broken after " + chunks + " chunks");
			}
		}

		private void search(Tlv m) throws IOException {
			Tlv search = m.get(0xB3);
			Tlv target = search.get(0x86);
			String cat = target.str(0x11);
			Tlv filter = target.get(0x92);
			List<String> records = new ArrayList<String>();
			Store s = store(user, cat);
			synchronized (s) {
				for (Map.Entry<String, Item> e : s.items.entrySet()) {
					Item x = e.getValue();
					records.add(isLo(cat) ? "BEGIN:VFILEINFO\r\nVERSION:1.0\r\nFILEFULLNAME:" + e.getKey()
							+ "\r\nFILEFOLDERTYPE:" + cat + "\r\nLASTALTERTIME:" + x.time + "\r\nFILESIZE:"
							+ x.data.length + "\r\nEND:VFILEINFO\r\n" : new String(x.data, StandardCharsets.UTF_8));
				}
			}
			List<String> hits = SyncSearch.select(records, filter == null ? null : filter.str(0x32));
			int pages = (hits.size() + PAGE - 1) / PAGE;
			int page = pages == 0 ? 0 : (int) Math.max(1, Math.min(pages, search.n(0x3C, 1)));
			List<Tlv> items = new ArrayList<Tlv>();
			for (int i = Math.max(0, page - 1) * PAGE; i < Math.min(hits.size(), page * PAGE); i++)
				items.add(Tlv.of(0xA4, Tlv.str(0x10, hits.get(i))));
			send(0x0E, seq, Tlv.of(0xB6, Tlv.str(0x35, cat), Tlv.num(0x3D, pages, 4), Tlv.num(0x3E, page, 4), items));
		}

		/**
		 * BEGIN:VREG with USERNAME, PASSWD (Base64 of the MD5) and MOBILE; answers 0 created, 2 bad
		 * request, 5 user name taken, 6 mobile taken (the HTTP register's codes).
		 */
		private void register(Tlv m) throws IOException {
			Tlv alert = m.get(0x88);
			String reg = alert == null || alert.str(0x3B) == null ? "" : alert.str(0x3B);
			String name = SyncSearch.field(reg, "USERNAME"), pass = SyncSearch.field(reg, "PASSWD");
			String mobile = SyncSearch.field(reg, "MOBILE");
			if (pass != null) {
				try {
					byte[] d = Base64.getMimeDecoder().decode(pass.trim());
					String s = new String(d, StandardCharsets.US_ASCII);
					pass = d.length == 16 ? hex(d) : s.matches("[0-9a-fA-F]{32}") ? s.toLowerCase() : pass;
				} catch (IllegalArgumentException e) {
					// not Base64: kept as sent
				}
			}
			int code;
			synchronized (accounts) {
				if (name == null || name.length() == 0 || pass == null || pass.length() == 0) {
					code = 2;
				} else if (accounts.containsKey(name)) {
					code = 5;
				} else if (mobile != null && mobiles.containsKey(mobile)) {
					code = 6;
				} else {
					accounts.put(name, pass);
					if (mobile != null)
						mobiles.put(mobile, name);
					code = 0;
				}
			}
			send(0x14, seq, Tlv.of(0x9E, Tlv.of(0xA9, Tlv.num(0x1F, alert == null ? 1 : alert.n(0x0B, 1), 1),
					Tlv.num(0x10, code, 4))));
		}
	}
}
