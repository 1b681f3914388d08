/*
 * Downloads a photo, keeps the raw bytes in imageData and decodes them into the Bitmap that
 * execute returns. The bytes stay available through getImageData after execute, so the caller can
 * cache them without downloading again. Any exception is printed and yields a null bitmap.
 */
package com.telvatix.common.photoload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvatix.common.http.HttpClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class GetPhotoTask {
	private String photo_url;
	/**
	 * Null until execute reads the body. It can be set even when decoding then fails.
	 */
	private byte[] imageData;
	
	public GetPhotoTask(String photo_url) {
		super();
		this.photo_url = photo_url;
	}

	public Bitmap execute() {
		System.out.println("get photo from server url is " + photo_url);
		HttpGet httpRequest;
		if(photo_url.startsWith("http")) {
			httpRequest = new HttpGet(photo_url);
		}
		else {
			httpRequest = new HttpGet("http://" + photo_url);
		}
		InputStream instream = null;
		Bitmap bmp = null;
		try {
			HttpResponse httpResponse = HttpClientFactory.getHttpClient().execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			// Copies the whole body into memory, so the stream read below is backed by that
			// buffer.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			instream = bufHttpEntity.getContent();
			imageData = convertInputStreamToByteArray(instream);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inTempStorage = new byte[4096];
			opt.inPurgeable = true;
			// decodeByteArray returns null for bytes it cannot decode, so execute returns null
			// while imageData still holds those bytes.
			bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after an exception.
			if(instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}

	/**
	 * Copies the stream in 4096-byte reads until read returns -1; an empty stream yields an empty
	 * array.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream is)
			throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int result = is.read(buffer); result != -1; result = is.read(buffer)) {
			buf.write(buffer, 0, result);
		}
		return buf.toByteArray();
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
	
	
}
