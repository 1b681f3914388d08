package com.telvatix.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telvatix.util.MD5;

/** The photo sync's fingerprints: whole-file MD5 and per-chunk MD5 + checksum. */
@RunWith(RobolectricTestRunner.class)
public class FileIOChunkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rolling sum of the chunk's bytes (signed), low 16 bits of the sum, high half the running total. */
	private static int checksum(byte[] b, int off, int len) {
		int low = 0, high = 0;
		for (int i = off; i < off + len; i++) {
			low += b[i];
			high += low;
		}
		return (low & 0xffff) | (high << 16);
	}

	@Test
	public void chunkFingerprintsMatchTheBytes() throws Exception {
		byte[] data = new byte[150000];
		new Random(7).nextBytes(data);
		File f = tmp.newFile("p.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();

		assertEquals(65536, FileIO.getChunkSize(data.length));
		assertEquals(3, FileIO.getChunkNum(f.getPath()));
		ArrayList<byte[]> fps = FileIO.getChunkFP(f.getPath());
		assertEquals(3, fps.size());
		for (int i = 0; i < fps.size(); i++) {
			int off = i * 65536;
			int len = Math.min(65536, data.length - off);
			byte[] fp = fps.get(i);
			assertEquals(20, fp.length);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, off, len);
			assertArrayEquals("md5 of chunk " + i, md.digest(), Arrays.copyOf(fp, 16));
			// the engine sends every checksum but the last chunk's; each covers its chunk's bytes alone
			int cs = checksum(data, off, len);
			byte[] le = { (byte) cs, (byte) (cs >>> 8), (byte) (cs >>> 16), (byte) (cs >>> 24) };
			assertArrayEquals("checksum of chunk " + i, le, Arrays.copyOfRange(fp, 16, 20));
		}
		Checksum32 sum = new Checksum32();
		sum.check22(data, 1000);
		assertTrue(sum.equals(sum.clone()));

		assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), FileIO.getFigurePrint(f.getPath()));
		assertArrayEquals(new byte[16], FileIO.getFigurePrint(tmp.getRoot().getPath()));
		assertEquals(0, FileIO.getFigurePrint(new File(tmp.getRoot(), "none").getPath()).length);
	}

	/** A taken name gets "(1)" before its extension, or at its end when it has none. */
	@Test
	public void sameNameGetsASuffix() throws Exception {
		File dir = tmp.newFolder("a.b");
		assertTrue(new File(dir, "photo").createNewFile());
		assertTrue(new File(dir, "p.jpg").createNewFile());
		assertEquals(dir + "/photo(1)", FileIO.handleSameName(dir + "/photo"));
		assertEquals(dir + "/p(1).jpg", FileIO.handleSameName(dir + "/p.jpg"));
	}

	@Test
	public void passwordDigestIsLowerCaseHex() throws Exception {
		// RFC 1321 test value
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5String("abc"));
		assertEquals(MD5.getMD5String("密码"), MD5.getMD5String("密码".getBytes("UTF-8")));
	}
}
