package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (not the vendor's code): records nothing and sends nothing.
 */
public class MobclickAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
