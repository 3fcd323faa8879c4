package com.umeng.update;

/**
 * Stand-in for Umeng update (not the vendor's code). Status 0 update, 1 no update, 2 Wi-Fi
 * only and not on Wi-Fi, 3 no answer.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
