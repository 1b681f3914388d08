/*
 * Carries one photo request: its URL, type, cache flag and the callback to run when the bitmap
 * arrives. setImageCallback also builds a Handler on the calling thread. A loader can then post
 * the bitmap as msg.obj, and the callback runs on that thread with the request's URL.
 */
package com.telvatix.common.photoload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class PhotoLoadRequest {

	private String photoType;

	private long feedId;

	private String photoUrl;

	private String friendName;

	private Context context;
	
	private long contactId;

	private ImageCallback imageCallback;

	private Handler handler;

	private boolean isCache;

	public String getPhotoType() {
		return photoType;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public ImageCallback getImageCallback() {
		return imageCallback;
	}

	public void setImageCallback(ImageCallback imageCallback) {
		this.imageCallback = imageCallback;

		// The no-argument Handler binds to the current thread's Looper, so this must run on a
		// thread that has one. photoUrl is read when each message is handled, not when the
		// callback is set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PhotoLoadRequest.this.imageCallback.imageLoaded(
						(Bitmap) msg.obj, photoUrl);
			}
		};

	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getFeedId() {
		return feedId;
	}

	

}
