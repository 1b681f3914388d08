/*
 * Drives SyncSourceLOHandler syncs against SyncServerStub on loopback, with Photos as the device
 * side: a folder whose files sync under the key "/name" and travel in chunks. Each sync call gives
 * the handler a fresh SysConfig for the stub's port and returns the listener callbacks it fired,
 * so an empty list means no error was reported. The photos test is one sequence whose steps build
 * on each other: phone A's folder, phone B's folder and the server's items carry over from step to
 * step. Two more tests cover a restart after a failed sync and reading a reply a bufferful at a
 * time.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import TalreRio.CommunicationToolit.BaseTransportAgentImpl;
import TalreRio.CommunicationToolit.TransportAgent;
import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.Util.ByteArrayPointer;

import com.talrerio.stubs.server.SyncServerStub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine's large-object handler against the sync server stand-in on a free port, with a
 * small photo source: upload resume and the block check of a changed file, which the app-level
 * SyncTabTest does not reach.
 */
public class SyncEngineStubTest {
	/**
	 * The password registered for the account in setUp and sent unchanged in every config.
	 */
	private static final String PASS = "5f4dcc3b5aa765d61d8327deb882cf99";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final SyncServerStub server = new SyncServerStub(accounts);
	private final List<String> events = new ArrayList<String>();
	/**
	 * A dynamic proxy stands in as the listener: every SystemListener call except syncAllOver
	 * appends its method name to events and returns null, so one sync's callbacks can be compared
	 * with a list.
	 */
	private final SystemListener listener = (SystemListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SystemListener.class }, (proxy, m, args) -> {
				if (!m.getName().equals("syncAllOver"))
					events.add(m.getName());
				return null;
			});
	private int port;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the stub pick a free port, and config puts the returned port into the target
		// URI.
		port = server.start(0);
		server.addAccount("alice", PASS);
	}

	@After
	public void tearDown() throws IOException {
		server.stop();
	}

	/**
	 * Builds a fresh config for one sync: loopback at the stub's port, the given account and
	 * device ID, and a free-space limit of 1 << 30 = 1073741824 bytes.
	 */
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

	/**
	 * Runs one sync on the calling thread. The list it returns is the events field itself, and the
	 * next call clears it, so callers compare it before syncing again.
	 */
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

	private static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex with two digits per byte. %02x prints a Byte without sign, so (byte) -1 gives
	 * "ff" and a 16-byte MD5 gives 32 characters.
	 */
	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	@Test
	public void photosGoUpAndDownAndResumeBrokenTransfers() throws IOException {
		// Fixed seeds make the contents the same on every run. With 65536-byte chunks, small is
		// one chunk and big is four: three full chunks (196608 bytes) and a last chunk of 3392
		// bytes.
		Random rnd = new Random(7);
		byte[] small = new byte[3000], big = new byte[200000];
		rnd.nextBytes(small);
		rnd.nextBytes(big);
		Photos a = new Photos(tmp.newFolder("a"));
		Files.write(new File(a.root, "small.jpg").toPath(), small);
		Files.write(new File(a.root, "big.jpg").toPath(), big);

		// The stub breaks after two chunks, so the first upload ends in readResponseError.
		// chunksRead is then reset so that it counts only the retry.
		server.breakAfterChunks(2);
		assertEquals(Arrays.asList("readResponseError"), sync(new SyncSourceLOHandler(), a, "phoneA"));
		a.chunksRead = 0;
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertTrue("only the missing chunks go up again", a.chunksRead <= 3);
		assertArrayEquals(small, server.items("alice", "photo").get("/small.jpg"));
		assertArrayEquals(big, server.items("alice", "photo").get("/big.jpg"));

		// Phone B starts empty, so everything comes down. The broken first download leaves .tmp
		// files behind, and the second sync resumes from them.
		Photos b = new Photos(tmp.newFolder("b"));
		server.breakAfterChunks(2);
		assertEquals(Arrays.asList("readResponseError"), sync(new SyncSourceLOHandler(), b, "phoneB"));
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), b, "phoneB"));
		// 3 is 1 + 131072 / 65536: big.jpg.tmp held two full chunks when the retry asked where to
		// resume.
		assertEquals(3, b.resumeAt);
		// Collected into a set, so the check holds for any number of chunk items, as long as each
		// one was an add.
		assertEquals(Collections.singleton(SyncSource.OPERTYPE_ADD), new HashSet<Integer>(b.ops));
		assertArrayEquals(small, Files.readAllBytes(new File(b.root, "small.jpg").toPath()));
		assertArrayEquals(big, Files.readAllBytes(new File(b.root, "big.jpg").toPath()));

		// a change in the last chunk goes up alone (block check) and comes down to the other phone
		big[big.length - 1]++;
		Files.write(new File(a.root, "big.jpg").toPath(), big);
		a.chunksRead = 0;
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		// One getItemContent call: only the last chunk's MD5 changed, so the other three are not
		// read again.
		assertEquals(1, a.chunksRead);
		// Cleared so that the set below holds only this sync's operations.
		b.ops.clear();
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), b, "phoneB"));
		assertArrayEquals(big, Files.readAllBytes(new File(b.root, "big.jpg").toPath()));
		assertEquals(Collections.singleton(SyncSource.OPERTYPE_REPLACE), new HashSet<Integer>(b.ops));

		// A delete made on the server comes down to phone A as a DELETE item, which removes the
		// file.
		server.deleteItem("alice", "photo", "/small.jpg");
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertFalse(new File(a.root, "small.jpg").exists());
	}

	@Test
	public void anUploadOnlySyncSendsThePhotos() throws IOException {
		Photos a = new Photos(tmp.newFolder("a"));
		a.getSyncSourceConfig().setSyncType(3);
		Files.write(new File(a.root, "p.jpg").toPath(), new byte[] { 1, 2, 3 });
		assertEquals(Collections.emptyList(), sync(new SyncSourceLOHandler(), a, "phoneA"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.items("alice", "photo").get("/p.jpg"));
	}

	/** A sync that fails on a mistyped port leaves the engine's thread to run the next one. */
	@Test
	public void theSyncAfterAFailedOneRuns() throws Exception {
		Photos a = new Photos(tmp.newFolder("a"));
		Files.write(new File(a.root, "p.jpg").toPath(), new byte[] { 1, 2, 3 });
		SyncSourceManager manager = SyncSourceManagerFactory.getSyncSourceLOManager();
		manager.setSysListener(null);
		SysConfig typo = config("alice", PASS, "phoneA");
		// The appended letter leaves the port part of the first config not a number.
		typo.setTargetURI("127.0.0.1:" + port + "o");
		for (SysConfig cfg : new SysConfig[] { typo, config("alice", PASS, "phoneA") }) {
			manager.startSyncThread(a, cfg);
			// Joins the engine's thread by its name, waiting up to 20 s. A thread that has already
			// ended is missing from the snapshot, so nothing waits on it.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("fzsyncsdkthread"))
					t.join(20000);
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.items("alice", "photo").get("/p.jpg"));
	}

	/** A reply longer than the buffer is handed over a bufferful at a time, without waiting for the rest. */
	@Test
	public void aLongReplyComesInBufferfuls() throws Exception {
		// The peer sends 100 bytes in pieces of 40, 40 and 20, and the client reads into a 40-byte
		// buffer.
		byte[] body = new byte[100], got = new byte[100];
		new Random(3).nextBytes(body);
		// The client adds one permit per bufferful it takes. The peer waits for a permit before
		// sending each later piece.
		Semaphore next = new Semaphore(0);
		// A one-element array because the lambda can capture only effectively final locals.
		boolean[] waited = new boolean[1];
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket s = ss.accept()) {
					OutputStream o = s.getOutputStream();
					// The 36-byte header holds a big-endian length of 132 (the body plus 32)
					// followed by 32 zero bytes, since ByteBuffer.allocate fills with zeros.
					o.write(ByteBuffer.allocate(36).putInt(body.length + 32).array());
					for (int off = 0; off < body.length; off += 40) {
						// A 3 s timeout means the client held back the bytes it had and waited for
						// more.
						if (off > 0 && !next.tryAcquire(3, TimeUnit.SECONDS))
							waited[0] = true;
						o.write(body, off, Math.min(40, body.length - off));
						o.flush();
					}
					// Blocks until the client disconnects, so the socket stays open while the
					// client reads.
					s.getInputStream().read();
				} catch (Exception e) {
					// the client left
				}
			});
			peer.start();
			BaseTransportAgentImpl agent = new BaseTransportAgentImpl("127.0.0.1", ss.getLocalPort(), 10000);
			agent.openConnection();
			byte[] buf = new byte[40];
			// receiveMsg returns the first bufferful. While the state stays RECEIVESTATE_FLASH,
			// the loop frees the peer to send the next piece and reads it with receiveData.
			int len = agent.receiveMsg(buf, 0), off = 0;
			while (true) {
				System.arraycopy(buf, 0, got, off, len);
				off += len;
				if (agent.getReceiveState() != TransportAgent.RECEIVESTATE_FLASH)
					break;
				next.release();
				len = agent.receiveData(buf, 0);
			}
			agent.disConnect();
			peer.join();
		}
		assertFalse("the client waited for bytes its buffer had no room for", waited[0]);
		assertArrayEquals(body, got);
	}

	/** Photos in a folder, keyed by "/name", chunked as the app's FileIO does. */
	private static class Photos extends SyncSourceLO {
		final File root;
		/**
		 * The hex MD5 of each key at its last finished transfer. getSyncItems sorts files against
		 * it into add, replace and delete.
		 */
		final Map<String, String> synced = new HashMap<String, String>();
		/**
		 * The operation type of each non-delete item, one entry per processSyncItem call.
		 */
		final List<Integer> ops = new ArrayList<Integer>();
		/**
		 * One count per getItemContent call, that is, per chunk read for upload.
		 */
		int chunksRead;
		int resumeAt;

		Photos(File root) {
			super(sourceConfig("photo", "photo"), null);
			this.root = root;
		}

		private File file(String key) {
			// Keys start with "/". File(parent, child) resolves the child under parent, so
			// "/small.jpg" maps to root/small.jpg.
			return new File(root, key);
		}

		private File temp(String key) {
			// A download goes here until fileProcess moves it into place. Its length decides where
			// breakpointDetectProcess resumes.
			return new File(root, key + ".tmp");
		}

		/**
		 * A file that can't be read counts as empty, so a missing file has no chunks.
		 */
		private static byte[] read(File f) {
			try {
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return new byte[0];
			}
		}

		/**
		 * Below 6710886 bytes a chunk is 65536 bytes; from there up it is size / 100, truncated.
		 * For example, 10000000 bytes gives chunks of 100000.
		 */
		private static int chunkSize(long size) {
			return size >= 6710886 ? (int) (size / 100) : 65536;
		}

		public boolean isStopSync() {
			return false;
		}

		/**
		 * With all set, every file goes to allList. Otherwise, unknown keys go to addList, keys
		 * whose MD5 changed go to replaceList, and synced keys whose file is gone go to delList.
		 * Each value is the hex MD5 as bytes.
		 */
		public int getSyncItems(boolean all, ArrayList<KeyValuePair> allList, ArrayList<KeyValuePair> addList,
				ArrayList<KeyValuePair> replaceList, ArrayList<KeyValuePair> delList) {
			for (File f : root.listFiles()) {
				String key = "/" + f.getName(), md5 = hex(md5(read(f)));
				KeyValuePair kv = new KeyValuePair();
				kv.setKey(key);
				kv.setValue(md5.getBytes());
				// Partial downloads are never reported, although their MD5 is computed first.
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

		/**
		 * A delete drops the key and returns whether the file was removed. Any other item is a
		 * chunk, written at its file offset into the .tmp file. Mode "rw" does not truncate, so
		 * chunks from a broken sync stay. Returns false if the write fails.
		 */
		public boolean processSyncItem(SyncItem item) {
			String key = item.getLocalKey();
			if (item.getOperType() == OPERTYPE_DELETE) {
				synced.remove(key);
				return file(key).delete();
			}
			ops.add(item.getOperType());
			ByteArrayPointer c = item.getContent();
			try (RandomAccessFile f = new RandomAccessFile(temp(key), "rw")) {
				f.seek(item.getFileOff());
				f.write(c.getpPointer(), c.getDataOff(), c.getDataLen());
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * A finished item records the file's current MD5. An unfinished item stays unrecorded, so
		 * it comes up again as an add or a replace.
		 */
		public int processSyncState(List<SyncResState> states) {
			for (SyncResState s : states) {
				if (s.getCmdType() == OPERTYPE_DELETE)
					synced.remove(s.getSourceRef());
				else if (s.isFinish())
					synced.put(s.getSourceRef(), hex(md5(read(file(s.getSourceRef())))));
			}
			return 0;
		}

		/**
		 * The old file is deleted first because File.renameTo can fail when the target exists. The
		 * MD5 is recorded so the download does not go back up as a local change.
		 */
		public void fileProcess(String key) {
			file(key).delete();
			temp(key).renameTo(file(key));
			synced.put(key, hex(md5(read(file(key)))));
		}

		/**
		 * One 20-byte entry per chunk: the chunk's 16-byte MD5 padded by Arrays.copyOf with four
		 * zero bytes. An empty file gives no entries.
		 */
		public ArrayList<byte[]> getObjChunkInfo(String key) {
			byte[] d = read(file(key));
			ArrayList<byte[]> out = new ArrayList<byte[]>();
			for (int off = 0, cs = chunkSize(d.length); off < d.length; off += cs)
				out.add(Arrays.copyOf(md5(Arrays.copyOfRange(d, off, Math.min(off + cs, d.length))), 20));
			return out;
		}

		/**
		 * Returns the 1-based chunk to resume from. With 65536-byte chunks, no .tmp gives 1, a
		 * .tmp of 131072 bytes gives 3, and one of 100000 bytes gives 2, so a partly written chunk
		 * is sent again. The md5 argument is unused.
		 */
		public int breakpointDetectProcess(String key, long size, byte[] md5) {
			resumeAt = temp(key).exists() ? (int) (1 + temp(key).length() / chunkSize(size)) : 1;
			return resumeAt;
		}

		/**
		 * Starts at off within the 1-based chunk chunkSeq and clamps to the file's end. For a
		 * 200000-byte file, chunkSeq 4 with off 0 starts at 196608 and returns 3392 bytes.
		 */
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
			// An empty file counts as one chunk. Below the threshold the count is the size divided
			// by 65536, rounded up, so 200000 bytes gives 4.
			return size == 0 ? 1 : size >= 6710886 ? 100 : (int) ((size + 65535) / 65536);
		}

		public long getObjectSize(String key) {
			return file(key).length();
		}
	}

}
