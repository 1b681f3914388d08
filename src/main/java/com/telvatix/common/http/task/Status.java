/*
 * Constants for record change status codes and for the clipboard content types that the clipboard
 * tasks send and read.
 */
package com.telvatix.common.http.task;

public class Status {
	public static final String ADD = "N";
	public static final String UPDATE = "U";
	public static final String DELETE = "D";
	
	/**剪切板的类型*/
	public static final int CLICKBOARD_TYPE_TEXT = 0;//文字类型
	public static final int CLICKBOARD_TYPE_PIC = 1;//图片类型
}
