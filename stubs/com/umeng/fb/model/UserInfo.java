package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for Umeng feedback (not the vendor's code): the user's contact as name/value pairs.
 */
public class UserInfo {
	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
