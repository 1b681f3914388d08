/*
 * Downloads photos on a single background thread fed by a queue. Each decoded bitmap is posted to
 * the request's handler, and its raw bytes are saved to a disk cache. Callers enqueue with
 * loadPhoto, which returns null at once, and can read earlier results synchronously with
 * loadPhotoFromCache. The one shared instance starts its thread when the class is initialized.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncImageLoader {
	public static final AsyncImageLoader instance = new AsyncImageLoader();
	private Thread asyncThread = new Thread(new Runnable() {		
		@Override
		public void run() {
			while(true) {
				try {
					PhotoLoadRequest loadTask = queue.take();
					// only requests without a friend name whose photo is not cached yet are fetched
					if(loadTask.getFriendName()!=null ||cache.isPhotoCached(loadTask.getPhotoUrl(), loadTask.getPhotoType())){
						continue;
					}
					GetPhotoTask task = new GetPhotoTask(loadTask.getPhotoUrl());
					Bitmap bitmap = task.execute();
					if(bitmap != null) {
						// Delivered as a message with what 0 and the bitmap as obj. Nothing is
						// sent when the download or decoding fails.
						Message message = loadTask.getHandler().obtainMessage(0, bitmap);
			        	loadTask.getHandler().sendMessage(message);
			        	// Caches the raw bytes, not the bitmap, so later reads decode them again.
			        	cache.doCache(loadTask.getPhotoUrl(), loadTask.getPhotoType(), task.getImageData());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	private BlockingQueue<PhotoLoadRequest> queue = new LinkedBlockingQueue<PhotoLoadRequest>();
	private PhotoCache cache = new PhotoCache();
	
	/**
	 * Field initializers run before this body, so queue and cache exist before the thread starts
	 * taking from them.
	 */
	private AsyncImageLoader() {
		asyncThread.setName("asyncImageLoader");
		asyncThread.start();
	}
	
	public Bitmap loadPhoto(PhotoLoadRequest task) {
		queue.add(task);
		return null;
	}
	
	public Bitmap loadPhotoFromCache(PhotoLoadRequest photoTask) {
		return loadPhotoFromCache(photoTask.getPhotoUrl(), photoTask.getPhotoType());
	}
	
	public Bitmap loadPhotoFromCache(String photoUrl, String photoType) {
		if(!cache.isPhotoCached(photoUrl, photoType)) {
			return null;
		}
		Bitmap bitmap = cache.getPhotoCache(photoUrl, photoType);
		// A cached entry that no longer decodes is deleted, so the next load request fetches it
		// again.
		if(bitmap == null) {
			cache.removePhoto(photoUrl, photoType);
			System.out.println("error cached photo can't decode photoUrl " + photoUrl.substring(photoUrl.lastIndexOf("/")));
		}
		else {
			System.out.println("load photo from disk cache");
		}
		return bitmap;
	}
}
