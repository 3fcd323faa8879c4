package com.umeng.common;

/**
 * Stand-in for Umeng's common log switch (not the vendor's code).
 */
public class Log {
	public static boolean LOG = true;
}
