/*
 * Shows photos from local file paths on image views and keeps each decoded bitmap in a map by
 * path. clearPhotoCache recycles the bitmaps and empties the map.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talrerio.activities.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalPhotoCache {

	private Map<String, Bitmap> msgPhotoMap = new HashMap<String, Bitmap>();

	public void setMsgPhoto(final ImageView img, final String path) {
		// Null, empty or the text "null" shows the default drawable. If decodeFile returns null,
		// that null is stored, and the file is decoded again next time.
		if (path != null && !path.equals("") && !path.equals("null")) {
			Bitmap photo = msgPhotoMap.get(path);
			if (photo != null) {
				img.setImageBitmap(photo);
			} else {
				photo = BitmapFactory.decodeFile(path);
				img.setImageBitmap(photo);
				msgPhotoMap.put(path, photo);
			}

		} else {
			img.setImageResource(R.drawable.defaultphoto);
		}

	}
	
	public void clearPhotoCache(){
		Bitmap bmp = null;
		for (Iterator<Map.Entry<String, Bitmap>> photoIter = msgPhotoMap.entrySet().iterator(); photoIter.hasNext();){
			
			final Map.Entry<String, Bitmap> entry = photoIter.next();
			bmp = entry.getValue();
			if (bmp != null && !bmp.isRecycled()){  
				bmp.recycle();//回收bitmap空间
			}
		}
		
		msgPhotoMap.clear();
	}

}
