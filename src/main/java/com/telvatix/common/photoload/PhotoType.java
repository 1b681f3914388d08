/*
 * Photo category names; each value also serves as a cache subdirectory name and cacheLimit key.
 */
package com.telvatix.common.photoload;

public class PhotoType {

	public static final String myPhoto = "myPhoto";

	public static final String userPhoto = "userPhoto";

	public static final String sharePhoto = "photo";

	public static final String otherUserPhoto = "otherUserPhoto";

	public static final String appLogo = "appLogo";

}
