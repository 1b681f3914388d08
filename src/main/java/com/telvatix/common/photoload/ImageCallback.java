/*
 * Callback type for handing a loaded bitmap back together with the URL it came from.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void imageLoaded(Bitmap bitmap, String photoUrl);
}
