package com.telvatix.common.photoload;

/**
 * A 24-hex-digit object id, as the photo server names its files. Its first 4 bytes are the
 * creation time in seconds since the epoch.
 */
public class ObjectId {

	private long time;

	public ObjectId(String id) {
		if (id == null || !id.matches("[0-9a-fA-F]{24}"))
			throw new IllegalArgumentException("invalid ObjectId: " + id);
		time = Long.parseLong(id.substring(0, 8), 16) * 1000;
	}

	/**
	 * creation time in milliseconds
	 */
	public long getTime() {
		return time;
	}
}
