package com.talrerio.activities.mms.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size that message views are laid out for.
 */
public class LayoutManager {

	private static DisplayMetrics sMetrics;

	public static void init(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}
}
