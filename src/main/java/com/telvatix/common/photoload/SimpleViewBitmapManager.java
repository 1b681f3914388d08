/*
 * Shows a photo or a user photo in an ImageView. It first tries the shared AsyncImageLoader cache,
 * then the cache under a second type, and otherwise shows a default resource and queues an async
 * load. The view's tag holds the URL it last requested, so a late callback for an earlier URL
 * recycles its bitmap instead of showing it. One bitmap per kind is kept in a public field, and
 * the previous one is recycled whenever a newer one replaces it; releaseCache recycles both.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import dalvik.system.VMRuntime;

public class SimpleViewBitmapManager {
	
	/**
	 * Shared loader taken from AsyncImageLoader.instance when the manager is built; it serves both
	 * cache lookups and queued loads.
	 */
	private AsyncImageLoader asyncImageLoader;
	//保存当前界面加载的userphoto和photo，用于主动释放
	public Bitmap curUserPhotoBitmap;
	/**
	 * Written by loadPhoto, both on a cache hit and in its callback.
	 */
	public Bitmap curPhotoBitmap;

	public SimpleViewBitmapManager() {
		asyncImageLoader = AsyncImageLoader.instance;
	}
	
	public void loadPhoto(String photoUrl, final String photoType, final ImageView imageView, int defPhotoResource) {
		// The tag is set before any lookup, so the callback can compare it with the URL that just
		// finished loading.
		imageView.setTag(photoUrl);
		PhotoLoadRequest userPhotoTask = new PhotoLoadRequest();
        userPhotoTask.setPhotoType(photoType);
        userPhotoTask.setPhotoUrl(photoUrl);
        userPhotoTask.setImageCallback(new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bm, String imageUrl) {
                String tag = (String)imageView.getTag();
                if (tag.equals(imageUrl)) {
                	imageView.setImageBitmap(bm);
                	// The field is swapped to the new bitmap first, and only then is the old one
                	// recycled.
                	Bitmap oldUserPhoto = curPhotoBitmap;
                	curPhotoBitmap = bm;
                	if (oldUserPhoto != null)
                		oldUserPhoto.recycle();
                } else {
                	bm.recycle(); //如果已经滚动到其它item，当前loaded的图片不更新并回收
                }
            }
        });
        userPhotoTask.setCache(true);
        Bitmap bitmap = asyncImageLoader.loadPhotoFromCache(photoUrl, photoType);
        // When the requested type is not "photo", a bitmap cached under "photo" for the same URL
        // is also accepted, so the view can skip a network load.
        if (bitmap == null && !photoType.equals("photo")) {
        	bitmap = asyncImageLoader.loadPhotoFromCache(photoUrl, "photo");
        }
        // On a cache miss the default resource shows at once, and the callback replaces it when
        // the load finishes.
        if (bitmap == null) {
            imageView.setImageResource(defPhotoResource);
            asyncImageLoader.loadPhoto(userPhotoTask);
        } else {
            // A cache hit becomes curPhotoBitmap, so the next load or releaseCache will recycle
            // it.
            imageView.setImageBitmap(bitmap);
            Bitmap oldUserPhoto = curPhotoBitmap;
            curPhotoBitmap = bitmap;
            if (oldUserPhoto != null)
            	oldUserPhoto.recycle();
        }
	}

	public void loadUserPhoto(String userPhoto, final String photoType, final ImageView imageView, int defPhotoResource) {
		// URLs ending in default-l.jpg are never loaded; only the default resource is shown. The
		// tag is set either way, so a late load for the view's earlier URL is not shown on it.
		imageView.setTag(userPhoto);
		if(!userPhoto.endsWith("default-l.jpg")){//not default photo
			PhotoLoadRequest userPhotoTask = new PhotoLoadRequest();
	        userPhotoTask.setPhotoType(photoType);
	        userPhotoTask.setPhotoUrl(userPhoto);
	        userPhotoTask.setImageCallback(new ImageCallback() {
	            @Override
	            public void imageLoaded(Bitmap bm, String imageUrl) {
	                String tag = (String)imageView.getTag();
	                if (tag.equals(imageUrl)) {
	                	imageView.setImageBitmap(bm);
	                	Bitmap oldUserPhoto = curUserPhotoBitmap;
	                	curUserPhotoBitmap = bm;
	                	if (oldUserPhoto != null)
	                		oldUserPhoto.recycle();
	                } else {
	                	bm.recycle(); //如果已经滚动到其它item，当前loaded的图片不更新并回收
	                }
	            }
	        });
	        userPhotoTask.setCache(true);
	        
	        Bitmap bitmap = asyncImageLoader.loadPhotoFromCache(userPhoto, photoType);
	        
	        // Same fallback as in loadPhoto, but the second lookup uses the "userPhoto" type.
	        if (bitmap == null && !photoType.equals("userPhoto")) {
	        	bitmap = asyncImageLoader.loadPhotoFromCache(userPhoto, "userPhoto");
	        }
	        
	        if (bitmap == null) {
	            imageView.setImageResource(defPhotoResource);
	            asyncImageLoader.loadPhoto(userPhotoTask);
	        } else {
	            imageView.setImageBitmap(bitmap);
	            Bitmap oldUserPhoto = curUserPhotoBitmap;
	            curUserPhotoBitmap = bitmap;
	            if (oldUserPhoto != null)
	            	oldUserPhoto.recycle();
	        }
		} else {
			imageView.setImageResource(defPhotoResource);
		}
	}

	/** 
     * 释放内存中的bitmap对象 
     *  
     */  
	public void releaseCache() {
		if (curPhotoBitmap != null) {
			curPhotoBitmap.recycle();
			curPhotoBitmap = null;
		}
		if (curUserPhotoBitmap != null) {
			curUserPhotoBitmap.recycle();
			curUserPhotoBitmap = null;
		}
        // Logs the runtime's external allocation after the recycles, to show how much memory they
        // freed.
        System.out.println("external bytes allocated after release bitmap " + VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");
    }
}
