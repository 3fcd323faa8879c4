package com.umeng.update;

/**
 * Stand-in for Umeng update (not the vendor's code). result is 1 when the file was fetched, 0
 * when the download failed.
 */
public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
