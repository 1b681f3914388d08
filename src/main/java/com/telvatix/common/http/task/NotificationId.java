/*
 * Three fixed integer IDs, for message, feed and upload notifications.
 */
package com.telvatix.common.http.task;

public class NotificationId {
	public final static int message = 11;
	public final static int feed = 12;
	public final static int upload = 13;
}
