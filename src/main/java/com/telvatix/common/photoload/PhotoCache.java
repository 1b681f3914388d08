/*
 * Stores downloaded photos as files on external storage, with one subdirectory per photo type and
 * one file per URL, named by its last path segment. doCache writes a stream or byte array, and
 * except for appLogo it sets the file's modification time from an ObjectId built from that
 * segment. getPhoto, getPhotoCache, isPhotoCached and removePhoto find the same file by the same
 * rule. cleanPhotoCache trims each type directory to its limit, deleting the oldest files by that
 * time.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PhotoCache {

	/**
	 * A URL ending "a/b/abc.jpg" with type "photo" maps to this root plus "photo/abc.jpg", because
	 * the extracted segment keeps its leading slash.
	 */
	public static String CACHE_DIR_PATH = Environment.getExternalStorageDirectory()
			.toString() + "/fezo/.FezoCard-Cache/";

	/**
	 * Files kept per type directory by cleanPhotoCache. A directory whose name is not a key gets
	 * limit 0 and is emptied.
	 */
	private static final Map<String, Integer> cacheLimit = new HashMap<String, Integer>();

	/**
	 * 20 * 1024 * 1024 = 20971520 bytes, compared in checkCacheSizeOverFlow.
	 */
	private long disk_cache_space = 20 * 1024 * 1024; // disk for sd card cache

	static {
		// photo limit left in sd card cache
		cacheLimit.put(PhotoType.sharePhoto, 300);
		cacheLimit.put(PhotoType.userPhoto, 300);
		cacheLimit.put(PhotoType.otherUserPhoto, 300);
	}

	/*
	 * 检查目录是否可以写文件 创建该目录
	 */
	public boolean checkCanCache(String photo_type) {

		// True if the type directory exists or mkdirs creates it. Every read and write except
		// removePhoto calls this first.
		String cache_path = PhotoCache.CACHE_DIR_PATH + photo_type;

		File cacheDir = new File(cache_path);

		if (cacheDir.exists() && cacheDir.isDirectory()) {
			return true;
		}

		return cacheDir.mkdirs();

	}

	public boolean checkCacheSizeOverFlow() {
		StatFs sfs = new StatFs(PhotoCache.CACHE_DIR_PATH);

		// This is the capacity of the whole file system holding the root, not the bytes the cache
		// files use.
		long cacheSize = (long) sfs.getBlockCount() * sfs.getBlockSize();

		return cacheSize > this.disk_cache_space;
	}

	public void cleanPhotoCache() {

		File rootCachePath = new File(CACHE_DIR_PATH);

		if (rootCachePath.exists()) {
			File[] subPaths = rootCachePath.listFiles();

			if (subPaths != null) {

				Integer limit = null;
				for (File path : subPaths) {
					limit = cacheLimit.get(path.getName());
					this.cleanPath(path, limit);

				}

			}

		}

		return;
	}

	private void cleanPath(File path, Integer limit) {

		if (limit == null) {
			limit = Integer.valueOf(0);

		}

		File[] photos = path.listFiles();

		if (photos != null) {

			if (photos.length <= limit) {
				return;
			}

			// Iteration runs oldest first. Files sharing a timestamp keep only the last one put,
			// so fewer than removeSize files may be deleted.
			SortedMap<Long, File> map = new TreeMap<Long, File>();

			for (File photo : photos) {
				map.put(Long.valueOf(photo.lastModified()), photo);
			}

			// With 305 files and a limit of 300, this is 5, so the five oldest are deleted.
			int removeSize = photos.length - limit.intValue();
			int counter = 0;
			for (Map.Entry<Long, File> entry : map.entrySet()) {

				if (counter < removeSize) {
					entry.getValue().delete();
					counter++;
				} else {
					break;
				}

			}

			Log.i(PhotoCache.class.getName(), "clean " + path.getName() + " count :"
					+ removeSize);
		}

		// A limit-0 directory is deleted after its files; File.delete removes a directory only
		// when it is empty.
		if (limit.intValue() == 0) {
			path.delete();
		}

	}

	/**
	 * Returns false if the directory can't be made or the copy throws. Once the directory check
	 * passes, the input stream is closed in every case.
	 */
	public boolean doCache(String fileUrl, String type, InputStream in) {

		if (!checkCanCache(type)) {
			return false;
		}

		String filePath = PhotoCache.CACHE_DIR_PATH + type
				+ fileUrl.substring(fileUrl.lastIndexOf("/"));

		File wf = new File(filePath);

		if (wf.exists()) {
			wf.delete();
			Log.i(PhotoCache.class.getName(), "delete file :" + filePath);
		}

		try {

			final int READ_LEN = 1024 * 4;

			wf.createNewFile();

			FileOutputStream out = new FileOutputStream(wf);

			byte[] b = new byte[READ_LEN];

			int len = in.read(b);

			while (len != -1) {
				out.write(b, 0, len);
				len = in.read(b);
			}

			out.flush();

			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (PhotoType.appLogo.equals(type)) {
			// 应用logo不使用时间作为文件最后时间，仅作为是否存在的依据
			return true;
		}

		int start = fileUrl.lastIndexOf("/") + 1;

		String objectId = fileUrl.substring(start);
		ObjectId id = new ObjectId(objectId);

		wf.setLastModified(id.getTime());
		Log.i(PhotoCache.class.getName(),
				"write file :" + fileUrl.substring(fileUrl.lastIndexOf("/")));

		return true;

	}

	/**
	 * Returns the bytes written, or 0 when the directory can't be made or data is null. A failed
	 * write is only printed, and the timestamp step still runs.
	 */
	public long doCache(String photoUrl, String photo_type, byte[] data) {

		if (!checkCanCache(photo_type) || data == null) {
			return 0;
		}

		long size = 0;

		String filePath = PhotoCache.CACHE_DIR_PATH + photo_type
				+ photoUrl.substring(photoUrl.lastIndexOf("/"));

		File wf = new File(filePath);

		if (wf.exists()) {
			wf.delete();
			Log.i(PhotoCache.class.getName(), "delete file :" + filePath);
		}

		try {

			final int READ_LEN = 1024 * 4;

			wf.createNewFile();

			BufferedOutputStream buf = new BufferedOutputStream(
					new FileOutputStream(wf), 1024 * 8);

			ByteArrayInputStream in = new ByteArrayInputStream(data);
			byte[] b = new byte[READ_LEN];

			int len = in.read(b);

			while (len != -1) {
				buf.write(b, 0, len);
				size += len;
				len = in.read(b);
			}

			buf.flush();

			buf.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (PhotoType.appLogo.equals(photo_type)) {
			// 应用logo不使用时间作为文件最后时间，仅作为是否存在的依据
			return size;
		}

		int start = photoUrl.lastIndexOf("/") + 1;

		// The id ends at the first "_" after the last slash, or else at the first "-". For
		// example, "a/b/abc_s.jpg" yields "abc".
		int end = photoUrl.indexOf("_", start);

		if (end == -1) {
			end = photoUrl.indexOf("-", start);
		}

		String objectId = photoUrl.substring(start, end);

		ObjectId id = new ObjectId(objectId);

		wf.setLastModified(id.getTime());
		Log.i(PhotoCache.class.getName(),
				"write file :" + photoUrl.substring(photoUrl.lastIndexOf("/")) + " size " + size);

		return size;

	}

	public byte[] getPhoto(String photoUrl, String photo_type) {

		byte[] bs = null;
		if (!checkCanCache(photo_type)) {
			return bs;
		}

		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/"));
		String filePath = PhotoCache.CACHE_DIR_PATH + photo_type + fileName;
		File file = new File(filePath);
		

		if (file.exists()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(
					(int) file.length());

			try {
				FileInputStream in = new FileInputStream(filePath);

				byte[] buffer = new byte[1024 * 4];
				int result = in.read(buffer);

				while (result != -1) {
					out.write(buffer, 0, result);
					result = in.read(buffer);
				}
				in.close();

				bs = out.toByteArray();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		


		return bs;
	}
	
	/**
	 * Returns null when the file is missing or decoding fails. inPurgeable lets the platform drop
	 * the pixel memory and decode again when needed.
	 */
	public Bitmap getPhotoCache(String photoUrl, String photo_type) {

		if (!checkCanCache(photo_type)) {
			return null;
		}

		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/"));
		String filePath = PhotoCache.CACHE_DIR_PATH + photo_type + fileName;

		FileInputStream in = null;

		try {

			in = new FileInputStream(filePath);

		} catch (FileNotFoundException e) {
			return null;
		}

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		ops.inTempStorage = new byte[1024 * 4];
		Bitmap bitmap = null;

		try {

			bitmap = BitmapFactory.decodeStream(in,null, ops);

		} catch (OutOfMemoryError e) {
			System.out.println("memory can use  "
					+ Runtime.getRuntime().totalMemory() + " bytes");
			Log.i(PhotoCache.class.getName(),
					"decode  image :" + e.fillInStackTrace());
			
			// An OutOfMemoryError ends the whole process instead of returning null.
			android.os.Process.killProcess(android.os.Process.myPid());

		} finally{
			
			try {
				in.close();	
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		if (bitmap == null) {
			Log.i(PhotoCache.class.getName(), "decode bitmap error :" + bitmap);

		}

		return bitmap;

	}

	/**
	 * Unlike the other lookups, this does not create the type directory first.
	 */
	public boolean removePhoto(String photoUrl, String photo_type) {

		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/"));
		String filePath = PhotoCache.CACHE_DIR_PATH + photo_type + fileName;
		return new File(filePath).delete();

	}

	public boolean isPhotoCached(String photoUrl, String photo_type) {

		if (!checkCanCache(photo_type)) {
			return false;
		}

		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/"));
		String filePath = PhotoCache.CACHE_DIR_PATH + photo_type + fileName;

		return new File(filePath).exists();

	}

}
