package com.umeng.update;

/**
 * Stand-in for Umeng update (not the vendor's code): the newest version the update setting names.
 */
public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	public String size;
	public String target_size;
	public String path;
}
