package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not the vendor's code): the status codes its callbacks carry.
 */
public class UCGameSDKStatusCode {
	public static final int SUCCESS = 0;
	public static final int FAIL = -2;
	public static final int INIT_FAIL = -100;
	public static final int PAY_USER_EXIT = -500;
	public static final int LOGIN_EXIT = -600;
}
