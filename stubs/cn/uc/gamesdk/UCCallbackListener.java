package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not the vendor's code): the callback every SDK call answers through.
 */
public interface UCCallbackListener<T> {
	void callback(int statusCode, T data);
}
