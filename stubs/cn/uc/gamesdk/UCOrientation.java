package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not the vendor's code).
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
