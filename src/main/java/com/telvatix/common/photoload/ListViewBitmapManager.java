/*
 * Keeps decoded bitmaps for list rows so that only rows near the current one hold memory. Row
 * photos live in photoCache by row position, with photoPositionUrl and photoUrlPosition linking
 * each position to its URL. loadPhoto fills these from the loader's cache, or through an
 * asynchronous load whose callback finds the target view by its URL tag. releaseCache recycles row
 * bitmaps outside a window around a position, and releaseAllCache recycles all of them. Small user
 * and thumbnail photos go through loadSmallPhoto into URL-keyed maps, which
 * releaseSmallPhotoBitmap recycles together.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import dalvik.system.VMRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ListViewBitmapManager  {

	private View listView;

	private static final int cacheCount = 2;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Sorted so that the release methods can read the lowest and highest cached positions with
	 * firstKey and lastKey.
	 */
	private SortedMap<Integer, Bitmap> photoCache = new TreeMap<Integer, Bitmap>();
	/**
	 * photoUrlPosition is written on every loadPhoto call, but photoPositionUrl only once a bitmap
	 * for that position is in photoCache.
	 */
	private Map<Integer, String> photoPositionUrl = new HashMap<Integer, String>();
	private Map<String, Integer> photoUrlPosition = new HashMap<String, Integer>();

	private Map<String, Bitmap> userPhotoCache = new HashMap<String, Bitmap>();

	private Map<String, Bitmap> thumbPhotoCache = new HashMap<String, Bitmap>();

	public ListViewBitmapManager(View listView) {
		this.listView = listView;
		asyncImageLoader = AsyncImageLoader.instance;

	}

	public void loadPhoto(final String photoUrl, String photoType, final int position, ImageView imageView,
			int defaultPhoto) {

		// Callbacks search for this tag with findViewWithTag. A row view that has since been given
		// another URL is not found, so the late bitmap is recycled instead of shown.
		imageView.setTag(photoUrl);

		photoUrlPosition.put(photoUrl, Integer.valueOf(position));

		// If the position already holds this URL, its stored bitmap is reused. If it holds another
		// URL, the new photo is loaded and the old bitmap recycled once replaced. If it holds
		// nothing, the photo is loaded.
		String posUrl = photoPositionUrl.get(Integer.valueOf(position));

		if (posUrl != null) {
			if (posUrl.equals(photoUrl)) {
				imageView.setImageBitmap(photoCache.get(Integer.valueOf(position)));
			} else {
				// Captured before the load so that the callback can recycle what this position
				// held after the view shows its replacement.
				final Bitmap oldBitmap = photoCache.get(Integer.valueOf(position));
				PhotoLoadRequest photoTask = new PhotoLoadRequest();
				photoTask.setPhotoType(photoType);
				photoTask.setPhotoUrl(photoUrl);

				photoTask.setImageCallback(new ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
							// The position is looked up when the load finishes, so it is the last
							// position at which this URL was requested, not the one passed to this
							// call.
							Integer position = photoUrlPosition.get(imageUrl);
							photoPositionUrl.put(position, imageUrl);
							photoCache.put(position, bitmap);

							System.out.println("external bytes allocated before release old bitmap "
									+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

							// Runs only after the view has switched bitmaps and photoCache has
							// dropped the old entry.
							oldBitmap.recycle();

							System.out.println("external bytes allocated after release old bitmap "
									+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");
						} else {
							bitmap.recycle();
						}

					}
				});

				photoTask.setCache(true);
				// Asks the loader's cache for the requested type. For any type other than
				// sharePhoto, it next tries the sharePhoto copy of the same URL.
				Bitmap cacheImg = asyncImageLoader.loadPhotoFromCache(photoTask);

				if (cacheImg == null && !photoType.equals(PhotoType.sharePhoto)) {
					cacheImg = asyncImageLoader.loadPhotoFromCache(photoUrl, PhotoType.sharePhoto);
				}

				// Only a full miss shows the default resource and starts the request; a hit is
				// recorded at once, with no callback.
				if (cacheImg == null) {
					imageView.setImageResource(defaultPhoto);
					asyncImageLoader.loadPhoto(photoTask);
				} else {
					imageView.setImageBitmap(cacheImg);
					photoPositionUrl.put(position, photoUrl);
					photoCache.put(position, cacheImg);

					System.out.println("external bytes allocated before release old bitmap "
							+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

					oldBitmap.recycle();

					System.out.println("external bytes allocated after release old bitmap "
							+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

				}

			}
		} else {
			PhotoLoadRequest photoTask = new PhotoLoadRequest();
			photoTask.setPhotoType(photoType);
			photoTask.setPhotoUrl(photoUrl);
			photoTask.setImageCallback(new ImageCallback() {

				public void imageLoaded(Bitmap bitmap, String imageUrl) {

					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bitmap);
						Integer position = photoUrlPosition.get(imageUrl);
						photoPositionUrl.put(position, imageUrl);
						photoCache.put(position, bitmap);
					} else {
						bitmap.recycle();
					}

				}
			});

			photoTask.setCache(true);
			Bitmap cacheImg = asyncImageLoader.loadPhotoFromCache(photoTask);

			if (cacheImg == null && !photoType.equals(PhotoType.sharePhoto)) {
				cacheImg = asyncImageLoader.loadPhotoFromCache(photoUrl, PhotoType.sharePhoto);
			}

			if (cacheImg == null) {
				imageView.setImageResource(defaultPhoto);
				asyncImageLoader.loadPhoto(photoTask);
			} else {
				imageView.setImageBitmap(cacheImg);
				photoPositionUrl.put(position, photoUrl);
				photoCache.put(position, cacheImg);
			}
		}
	}

	/**
	 * Reloads and returns true only when the URL was never requested or was last requested at
	 * another position. If loadPhoto already tied it to this position, it does nothing and returns
	 * false.
	 */
	public boolean retryLoadPhoto(String photoUrl, String photoType, int position, ImageView imageView, int defaultPhoto) {

		Integer curPos = photoUrlPosition.get(photoUrl);

		boolean retry = false;

		if (curPos == null || !curPos.equals(position)) { // 如果不是当前位置，说明逻辑需要继续下载
			loadPhoto(photoUrl, photoType, position, imageView, defaultPhoto);
			retry = true;
		}

		return retry;
	}

	public void releaseCache(int position) {

		// For position 10 with cacheCount 2 this gives 8 and 12. The loops below recycle keys from
		// the lowest up to 7, and from 13 up to the highest, leaving 8 through 12.
		int leftCache = position - cacheCount;
		int rightCache = position + cacheCount;

		System.out.println("current feeds index is " + position);

		int min = 0;
		int max = 0;

		if (photoCache.size() != 0) {
			min = photoCache.firstKey();
			max = photoCache.lastKey();
		}

		Bitmap photo = null;

		// Positions are stepped one by one, and gaps are skipped by the null check. The URL link
		// is dropped with the bitmap, so a later loadPhoto at that position takes the no-entry
		// path.
		for (int i = min; i < leftCache; i++) {

			photo = photoCache.get(i);

			if (photo != null) {
				photoCache.remove(Integer.valueOf(i));
				photoPositionUrl.remove(Integer.valueOf(i));
				photo.recycle();
			}

		}

		for (int i = rightCache + 1; i <= max; i++) {

			photo = photoCache.get(i);

			if (photo != null) {
				photoCache.remove(Integer.valueOf(i));
				photoPositionUrl.remove(Integer.valueOf(i));
				photo.recycle();
			}
		}

		System.out.println("photo cache size  is " + photoCache.size());
		System.out.println("external bytes allocated after release bitmap "
				+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

	}

	public void releaseAllCache() {

		int min = 0;
		int max = 0;

		if (photoCache.size() != 0) {
			min = photoCache.firstKey();
			max = photoCache.lastKey();
		}

		Bitmap photo = null;

		// Covers every position from lowest to highest, so all row bitmaps are recycled and
		// unlinked. photoUrlPosition is left as it is.
		for (int i = min; i <= max; i++) {

			photo = photoCache.get(i);

			if (photo != null) {
				photoCache.remove(Integer.valueOf(i));
				photoPositionUrl.remove(Integer.valueOf(i));
				photo.recycle();
			}

		}

		System.out.println("external bytes allocated after release bitmap "
				+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

		releaseSmallPhotoBitmap();
	}

	public void loadThumbPhoto(String imageUrl, String photoType, ImageView imageView, int defaultPhoto) {

		loadSmallPhoto(imageUrl, photoType, true, imageView, defaultPhoto, thumbPhotoCache);

	}

	public void loadUserPhoto(String imageUrl, String photoType, ImageView imageView, int defaultPhoto) {

		loadSmallPhoto(imageUrl, photoType, true, imageView, defaultPhoto, userPhotoCache);
	}

	public void loadUserPhotoNoCache(String imageUrl, String photoType, ImageView imageView, int defaultPhoto) {

		loadSmallPhoto(imageUrl, photoType, false, imageView, defaultPhoto, userPhotoCache);

	}

	/**
	 * A null URL, or one ending in "default-l.jpg", shows the default resource with no request; the
	 * tag is set first, so a late load for the view's earlier URL is not shown on it. The cache flag
	 * only reaches the request; the in-memory map is filled either way.
	 */
	private void loadSmallPhoto(final String imageUrl, String photoType, boolean cache, ImageView imageView,
			int defaultPhoto, final Map<String, Bitmap> innerMapCache) {

		imageView.setTag(imageUrl);

		if (imageUrl == null || imageUrl.endsWith("default-l.jpg")) {
			imageView.setImageResource(defaultPhoto);
			return;
		}

		Bitmap userPhoto = innerMapCache.get(imageUrl);

		if (userPhoto != null) {

			imageView.setImageBitmap(userPhoto);
		} else {

			PhotoLoadRequest userPhotoTask = new PhotoLoadRequest();
			userPhotoTask.setPhotoType(photoType);
			userPhotoTask.setPhotoUrl(imageUrl);

			userPhotoTask.setImageCallback(new ImageCallback() {

				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bitmap);
						innerMapCache.put(imageUrl, bitmap);
					} else {
						bitmap.recycle();
					}

				}
			});

			userPhotoTask.setCache(cache);
			// The in-memory map missed, so the loader's cache is asked for this type, then for
			// userPhoto if the type differs.
			userPhoto = asyncImageLoader.loadPhotoFromCache(imageUrl, photoType);

			if (userPhoto == null && !photoType.equals(PhotoType.userPhoto)) {
				userPhoto = asyncImageLoader.loadPhotoFromCache(imageUrl, PhotoType.userPhoto);
			}

			if (userPhoto == null) {
				imageView.setImageResource(defaultPhoto);
				asyncImageLoader.loadPhoto(userPhotoTask);
			} else {

				// Stored at once, so the next call for this URL skips the loader.
				innerMapCache.put(imageUrl, userPhoto);
				imageView.setImageBitmap(userPhoto);
			}
		}

	}

	public void releaseSmallPhotoBitmap() {
		releaseSmallPhotoBitmap(userPhotoCache);
		releaseSmallPhotoBitmap(thumbPhotoCache);
	}

	private void releaseSmallPhotoBitmap(Map<String, Bitmap> innerMapCache) {
		System.out.println("external bytes allocated before release bitmap cache "
				+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

		Bitmap bitmap = null;
		int count = 0;

		for (Iterator<Map.Entry<String, Bitmap>> it = innerMapCache.entrySet().iterator(); it.hasNext();) {

			Map.Entry<String, Bitmap> pair = it.next();
			bitmap = pair.getValue();

			// Entries that are null or already recycled stay in the map; only live bitmaps are
			// removed and counted.
			if (bitmap != null && !bitmap.isRecycled()) {
				it.remove();
				bitmap.recycle();

				count++;
			}

		}

		System.out.println("release count  " + count + " user photo ,external bytes allocated "
				+ VMRuntime.getRuntime().getExternalBytesAllocated() + " bytes");

	}
}
