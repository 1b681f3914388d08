package com.telvatix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: raw 16 bytes for files and file chunks (the photo fingerprints, which FileIO sets
 * beside 16 zero bytes for directories and a 4-byte checksum per chunk), lower-case hex for
 * passwords (as LoginActivity.getHbtdPass).
 */
public class MD5 {

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Raw 16-byte digest of the whole file.
	 */
	public static byte[] getFileMD5String(File file) throws IOException {
		MessageDigest md = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
		} finally {
			in.close();
		}
		return md.digest();
	}

	/**
	 * Raw 16-byte digest of the next chunkSize bytes of in (fewer at the end of the file).
	 */
	public static byte[] getMD5FileChunk(FileInputStream in, int chunkSize) throws IOException {
		MessageDigest md = newDigest();
		byte[] buf = new byte[Math.min(chunkSize, 8192)];
		int left = chunkSize;
		int n;
		while (left > 0 && (n = in.read(buf, 0, Math.min(left, buf.length))) > 0) {
			md.update(buf, 0, n);
			left -= n;
		}
		return md.digest();
	}

	/**
	 * 32-char lower-case hex digest.
	 */
	public static String getMD5String(byte[] bytes) {
		byte[] d = newDigest().digest(bytes);
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < d.length; i++) {
			sb.append(Character.forDigit((d[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(d[i] & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * Digest of the UTF-8 bytes of s.
	 */
	public static String getMD5String(String s) {
		try {
			return getMD5String(s.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Raw 16-byte digest of the UTF-8 bytes of s.
	 */
	public static byte[] getMD5Str(String s) {
		try {
			return newDigest().digest(s.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
