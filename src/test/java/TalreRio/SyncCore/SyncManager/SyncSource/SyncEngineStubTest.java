package TalreRio.SyncCore.SyncManager.SyncSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.DataStoreManager.SearchResults;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.Util.ByteArrayPointer;

import com.talrerio.stubs.server.SyncServerStub;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine's own handlers against the sync server stand-in on a free port, with small test
 * sources standing in for the app's (com.telvatix.syncsource, not yet in the build).
 */
public class SyncEngineStubTest {
	private static final String PASS = "5f4dcc3b5aa765d61d8327deb882cf99";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final SyncServerStub server = new SyncServerStub(accounts);
	private final List<String> events = new ArrayList<String>();
	private final SystemListener listener = (SystemListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SystemListener.class }, (proxy, m, args) -> {
				if (!m.getName().equals("syncAllOver"))
					events.add(m.getName());
				return null;
			});
	private int port;

	@Before
	public void setUp() throws IOException {
		port = server.start(0);
		server.addAccount("alice", PASS);
	}

	@After
	public void tearDown() throws IOException {
		server.stop();
	}

	private SysConfig config(String user, String password, String devId) throws IOException {
		SysConfig cfg = new SysConfig() {
		};
		cfg.setTargetURI("127.0.0.1:" + port);
		cfg.setMaxMsgSize(75776);
		cfg.setUserName(user);
		cfg.setPassword(password);
		cfg.setDevID(devId);
		cfg.setDevType("junit");
		cfg.setMaxFreeSize(1L << 30);
		return cfg;
	}

	private List<String> sync(SyncSourceHandlerImp hd, SyncSource src, String devId) throws IOException {
		events.clear();
		hd.initSyncSourceInfo(src, config("alice", PASS, devId));
		hd.startSyncProcess(listener);
		return events;
	}

	private static SourceConfig sourceConfig(String name, String remoteUri) {
		return new SourceConfig(name, remoteUri, null, 0, 0, 1) {
		};
	}

	private static String vcard(String name) {
		return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + ";\r\nFN:" + name + "\r\nTEL;CELL:1380013" + name.length()
				+ ";\r\nEND:VCARD\r\n";
	}

	private static List<String> texts(Iterable<?> values) {
		List<String> out = new ArrayList<String>();
		for (Object v : values)
			out.add(v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : (String) v);
		Collections.sort(out);
		return out;
	}

	private static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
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

	@Test
	public void recordsGoUpAndComeBackTwoWay() throws IOException {
		Records a = new Records();
		a.items.put("a1", vcard("Ann"));
		a.items.put("a2", vcard("Bob"));
		a.items.put("a3", vcard("Cid"));
		a.items.put("a0", vcard(new String(new char[80000]).replace('\0', 'x'))); // fits in no message
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), a, "phoneA"));
		a.items.remove("a0"); // left behind, the others went up
		assertEquals(texts(a.items.values()), texts(server.items("alice", "contact").values()));

		// server side: Bob deleted, Cid changed, Dan added; phone side: Ann changed, Eve added
		for (Map.Entry<String, byte[]> e : server.items("alice", "contact").entrySet()) {
			String text = new String(e.getValue(), StandardCharsets.UTF_8);
			if (text.equals(vcard("Bob")))
				server.deleteItem("alice", "contact", e.getKey());
			if (text.equals(vcard("Cid")))
				server.putItem("alice", "contact", e.getKey(), vcard("Cid2").getBytes(StandardCharsets.UTF_8));
		}
		server.putItem("alice", "contact", null, vcard("Dan").getBytes(StandardCharsets.UTF_8));
		a.items.put("a1", vcard("Ann2"));
		a.items.put("a4", vcard("Eve"));
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), a, "phoneA"));
		List<String> want = texts(Arrays.asList(vcard("Ann2"), vcard("Cid2"), vcard("Dan"), vcard("Eve")));
		assertEquals(want, texts(server.items("alice", "contact").values()));
		assertEquals(want, texts(a.items.values()));

		// the same phone emptied asks for a fast sync, is told to refresh, and gets everything back
		Records b = new Records();
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), b, "phoneA"));
		assertEquals(2, b.getSyncSourceConfig().getSyncType());
		assertEquals(want, texts(b.items.values()));
		b.getSyncSourceConfig().setSyncType(1);

		// so does a new phone, by a fast sync; a delete there reaches the first phone
		Records c = new Records();
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), c, "phoneC"));
		assertEquals(want, texts(c.items.values()));
		c.items.values().remove(vcard("Eve"));
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), c, "phoneC"));
		assertEquals(Collections.emptyList(), sync(new SyncSourceCommonHandler(), b, "phoneA"));
		assertEquals(texts(c.items.values()), texts(b.items.values()));
		assertEquals(3, server.items("alice", "contact").size());
	}

	@Test
	public void wrongPasswordIsALoginError() throws IOException {
		Records a = new Records();
		a.items.put("a1", vcard("Ann"));
		events.clear();
		SyncSourceCommonHandler hd = new SyncSourceCommonHandler();
		hd.initSyncSourceInfo(a, config("alice", "wrong", "phoneA"));
		hd.startSyncProcess(listener);
		assertEquals(Arrays.asList("loginError"), events);
		assertTrue(server.items("alice", "contact").isEmpty());
	}

	@Test
	public void photosGoUpAndDownAndResumeBrokenTransfers() throws IOException {
		Random rnd = new Random(7);
		byte[] small = new byte[3000], big = new byte[200000];
		rnd.nextBytes(small);
		rnd.nextBytes(big);
		Photos a = new Photos(tmp.newFolder("a"));
		Files.write(new File(a.root, "small.jpg").toPath(), small);
		Files.write(new File(a.root, "big.jpg").toPath(), big);

		server.breakAfterChunks(2);
		assertEquals(Arrays.asList("readResponseError"), sync(new SyncSourceLOHandler(), a, "phoneA"));
		a.chunksRead = 0;
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertTrue("only the missing chunks go up again", a.chunksRead <= 3);
		assertArrayEquals(small, server.items("alice", "photo").get("/small.jpg"));
		assertArrayEquals(big, server.items("alice", "photo").get("/big.jpg"));

		Photos b = new Photos(tmp.newFolder("b"));
		server.breakAfterChunks(2);
		assertEquals(Arrays.asList("readResponseError"), sync(new SyncSourceLOHandler(), b, "phoneB"));
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), b, "phoneB"));
		assertEquals(3, b.resumeAt);
		assertArrayEquals(small, Files.readAllBytes(new File(b.root, "small.jpg").toPath()));
		assertArrayEquals(big, Files.readAllBytes(new File(b.root, "big.jpg").toPath()));

		// a change in the last chunk goes up alone (block check) and comes down to the other phone
		big[big.length - 1]++;
		Files.write(new File(a.root, "big.jpg").toPath(), big);
		a.chunksRead = 0;
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertEquals(1, a.chunksRead);
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), b, "phoneB"));
		assertArrayEquals(big, Files.readAllBytes(new File(b.root, "big.jpg").toPath()));

		server.deleteItem("alice", "photo", "/small.jpg");
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertFalse(new File(a.root, "small.jpg").exists());
	}

	@Test
	public void searchPagesThroughMatchingRecords() throws IOException {
		for (int i = 1; i <= 12; i++)
			server.putItem("alice", "contact", null, vcard("Ann" + (char) ('a' + i)).getBytes(StandardCharsets.UTF_8));
		server.putItem("alice", "contact", null, vcard("Bob").getBytes(StandardCharsets.UTF_8));
		Search s = new Search("((N like 'ann') || (FN like 'ann')) order by FN");
		assertEquals(Collections.emptyList(), sync(new SyncSourceSearchHandler(), s, "phoneA"));
		assertEquals(2, s.pages.size());
		assertEquals(2, s.pages.get(0).getPageNum());
		assertEquals(10, s.pages.get(0).getItems().size());
		assertEquals(vcard("Annb"), s.pages.get(0).getItems().get(0));
		assertEquals(2, s.pages.get(1).getPageSeq());
		assertEquals(Arrays.asList(vcard("Annl"), vcard("Annm")), s.pages.get(1).getItems());
	}

	@Test
	public void registerCreatesTheAccountOnce() throws IOException {
		String reg = "BEGIN:VREG\r\nVERSION:1.0\r\nUSERNAME:carol\r\nPASSWD:"
				+ Base64.getEncoder().encodeToString(md5("secret".getBytes())) + "\r\nMOBILE:13800138000\r\nEND:VREG\r\n";
		for (int want : new int[] { 0, 5 }) {
			Register r = new Register(reg);
			SyncSourceUserRegistHandler hd = new SyncSourceUserRegistHandler();
			hd.initSyncSourceInfo(r, config("", "", "phoneA"));
			hd.startSyncProcess(listener);
			assertEquals(want, r.result);
		}
		assertEquals(hex(md5("secret".getBytes())), accounts.get("carol"));
	}

	/** Records in memory: local id -> text, and what the last sync left. */
	private static class Records extends SyncSourceCommon {
		final Map<String, String> items = new TreeMap<String, String>();
		final Map<String, String> synced = new HashMap<String, String>();
		private int next;

		Records() {
			super(sourceConfig("contact", "contact"), null);
		}

		public boolean isStopSync() {
			return false;
		}

		public int getSyncItems(boolean all, ArrayList<String> allList, ArrayList<String> addList,
				ArrayList<String> replaceList, ArrayList<String> delList) {
			for (String id : items.keySet()) {
				if (all)
					allList.add(id);
				else if (!synced.containsKey(id))
					addList.add(id);
				else if (!synced.get(id).equals(items.get(id)))
					replaceList.add(id);
			}
			for (String id : synced.keySet())
				if (!all && !items.containsKey(id))
					delList.add(id);
			return 0;
		}

		public byte[] getItemContent(String id) {
			return items.get(id).getBytes(StandardCharsets.UTF_8);
		}

		public int processSyncState(List<SyncResState> states) {
			for (SyncResState s : states) {
				if (s.getCmdType() == OPERTYPE_DELETE)
					synced.remove(s.getSourceRef());
				else if (s.getCmdType() >= 0)
					synced.put(s.getSourceRef(), items.get(s.getSourceRef()));
			}
			return 0;
		}

		public boolean processSyncItem(SyncItem item) {
			String id = item.getLocalKey();
			if (item.getOperType() == OPERTYPE_DELETE) {
				synced.remove(id);
				return items.remove(id) != null;
			}
			ByteArrayPointer c = item.getContent();
			String text = new String(c.getpPointer(), c.getDataOff(), c.getDataLen(), StandardCharsets.UTF_8);
			if (item.getOperType() == OPERTYPE_ADD) {
				id = "n" + (++next);
				item.setLocalKey(id);
			}
			items.put(id, text);
			synced.put(id, text);
			return true;
		}
	}

	/** Photos in a folder, keyed by "/name", chunked as the app's FileIO does. */
	private static class Photos extends SyncSourceLO {
		final File root;
		final Map<String, String> synced = new HashMap<String, String>();
		int chunksRead;
		int resumeAt;

		Photos(File root) {
			super(sourceConfig("photo", "photo"), null);
			this.root = root;
		}

		private File file(String key) {
			return new File(root, key);
		}

		private File temp(String key) {
			return new File(root, key + ".tmp");
		}

		private static byte[] read(File f) {
			try {
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return new byte[0];
			}
		}

		private static int chunkSize(long size) {
			return size >= 6710886 ? (int) (size / 100) : 65536;
		}

		public boolean isStopSync() {
			return false;
		}

		public int getSyncItems(boolean all, ArrayList<KeyValuePair> allList, ArrayList<KeyValuePair> addList,
				ArrayList<KeyValuePair> replaceList, ArrayList<KeyValuePair> delList) {
			for (File f : root.listFiles()) {
				String key = "/" + f.getName(), md5 = hex(md5(read(f)));
				KeyValuePair kv = new KeyValuePair();
				kv.setKey(key);
				kv.setValue(md5.getBytes());
				if (key.endsWith(".tmp"))
					continue;
				if (all)
					allList.add(kv);
				else if (!synced.containsKey(key))
					addList.add(kv);
				else if (!synced.get(key).equals(md5))
					replaceList.add(kv);
			}
			for (String key : synced.keySet()) {
				if (!all && !file(key).exists()) {
					KeyValuePair kv = new KeyValuePair();
					kv.setKey(key);
					delList.add(kv);
				}
			}
			return 0;
		}

		public boolean processSyncItem(SyncItem item) {
			String key = item.getLocalKey();
			if (item.getOperType() == OPERTYPE_DELETE) {
				synced.remove(key);
				return file(key).delete();
			}
			ByteArrayPointer c = item.getContent();
			try (RandomAccessFile f = new RandomAccessFile(temp(key), "rw")) {
				f.seek(item.getFileOff());
				f.write(c.getpPointer(), c.getDataOff(), c.getDataLen());
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public int processSyncState(List<SyncResState> states) {
			for (SyncResState s : states) {
				if (s.getCmdType() == OPERTYPE_DELETE)
					synced.remove(s.getSourceRef());
				else if (s.isFinish())
					synced.put(s.getSourceRef(), hex(md5(read(file(s.getSourceRef())))));
			}
			return 0;
		}

		public void fileProcess(String key) {
			file(key).delete();
			temp(key).renameTo(file(key));
			synced.put(key, hex(md5(read(file(key)))));
		}

		public ArrayList<byte[]> getObjChunkInfo(String key) {
			byte[] d = read(file(key));
			ArrayList<byte[]> out = new ArrayList<byte[]>();
			for (int off = 0, cs = chunkSize(d.length); off < d.length; off += cs)
				out.add(Arrays.copyOf(md5(Arrays.copyOfRange(d, off, Math.min(off + cs, d.length))), 20));
			return out;
		}

		public int breakpointDetectProcess(String key, long size, byte[] md5) {
			resumeAt = temp(key).exists() ? (int) (1 + temp(key).length() / chunkSize(size)) : 1;
			return resumeAt;
		}

		public byte[] getItemContent(String key, int off, int chunkSeq, int len) {
			chunksRead++;
			byte[] d = read(file(key));
			int from = Math.min(d.length, chunkSize(d.length) * (chunkSeq - 1) + off);
			return Arrays.copyOfRange(d, from, Math.min(d.length, from + len));
		}

		public int getChunkSize(String key) {
			return chunkSize(getObjectSize(key));
		}

		public int getChunkNum(String key) {
			long size = getObjectSize(key);
			return size == 0 ? 1 : size >= 6710886 ? 100 : (int) ((size + 65535) / 65536);
		}

		public long getObjectSize(String key) {
			return file(key).length();
		}
	}

	/** Asks for every page of the results, one after the other. */
	private static class Search extends SyncSourceSearch {
		final List<SearchResults> pages = new ArrayList<SearchResults>();
		private final String condition;
		private int pageSeq;
		private boolean next;
		private boolean stop;

		Search(String condition) {
			super(sourceConfig("searcher", "contact"), null);
			this.condition = condition;
		}

		public boolean processSearchItem(SearchResults results) {
			pages.add(results);
			next = results.getPageSeq() < results.getPageNum();
			pageSeq = results.getPageSeq() + 1;
			stop = !next;
			return true;
		}

		public String getFilterFieldInfo() {
			return null;
		}

		public String getFilterRecordInfo() {
			return condition;
		}

		public int getNextPageSeq() {
			return pageSeq;
		}

		public boolean isNextSearch() {
			return next;
		}

		public boolean isStopSync() {
			return stop;
		}
	}

	private static class Register extends SyncSourceUserRegister {
		private final String info;
		int result = -1;

		Register(String info) {
			super(sourceConfig("userregister", "userregister"), null);
			this.info = info;
		}

		public String getUserRegistInfo() {
			return info;
		}

		public void processUserRegistRespInfo(int resp) {
			result = resp;
		}

		public boolean isStopSync() {
			return false;
		}
	}
}
