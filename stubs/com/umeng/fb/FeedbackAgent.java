package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for Umeng feedback (not the vendor's code): keeps the user info it is given, sends
 * nothing, and on startFeedbackActivity logs the contact instead of opening a feedback screen.
 */
public class FeedbackAgent {
	public static final String TAG = "FeedbackAgent";
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "feedback contact " + (userInfo == null ? null : userInfo.getContact()));
	}
}
