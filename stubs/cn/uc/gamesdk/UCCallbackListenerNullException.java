package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not the vendor's code): thrown when a call is handed no listener.
 */
public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException() {
		super("callback listener is null");
	}
}
