/*
 * Holds one child window's title, description and the Intent that launches it.
 */
package com.telvatix.tabhost;

import android.content.Intent;

/**
 * 每一个子窗体由这个类来定义：主要包含子窗体的标题、描述以及Intent。
 */
public class IntentObject {
	public String title;
	public String description;
	public Intent intent;

}
