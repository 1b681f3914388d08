/*
 * Downloads a photo over HTTP with the shared client and returns the raw response body as bytes,
 * or null when any step throws. Unlike GetPhotoTask, it does no decoding.
 */
package com.telvatix.common.photoload;

import com.telvatix.common.http.HttpClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class GetBytePhotoTask {
	private String photo_url;
	
	public GetBytePhotoTask(String photo_url) {
		super();
		this.photo_url = photo_url;
	}

	public byte[] execute() {
		System.out.println("get photo from server url is " + photo_url);
		HttpGet httpRequest;
		if(photo_url.startsWith("http")) {
			httpRequest = new HttpGet(photo_url);
		}
		else {
			httpRequest = new HttpGet("http://" + photo_url);
		}
		InputStream instream = null;
		byte[] imageData = null;
		try {
			HttpResponse httpResponse = HttpClientFactory.getHttpClient().execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			instream = entity.getContent();
			imageData = convertInputStreamToByteArray(instream);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after a failed read.
			if(instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageData;
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1; an empty stream gives an empty array. The
	 * caller closes the stream.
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
}
