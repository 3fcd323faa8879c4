package cn.uc.gamesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * Stand-in for the UC game SDK (not the vendor's code, no account or billing behind it). Each call
 * answers through the listener it is handed, on the main thread as the SDK does: init and login
 * succeed, login gives a local session id, and pay always answers that the user left the payment
 * (unpaid) unless a test's own call to setPayAnswer says otherwise.
 */
public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UCOrientation orientation = UCOrientation.PORTRAIT;
	private GameParamInfo gameParamInfo;
	private String sid;
	private int payStatus = UCGameSDKStatusCode.PAY_USER_EXIT;
	private OrderInfo payOrder;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public String getSid() {
		return sid;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		gameParamInfo = info;
		answer(listener, UCGameSDKStatusCode.SUCCESS, "init ok");
	}

	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (gameParamInfo == null) {
			answer(listener, UCGameSDKStatusCode.FAIL, "not initialised");
			return;
		}
		sid = "uc-" + gameParamInfo.getGameId() + "-" + gameParamInfo.getServerId() + "-local";
		answer(listener, UCGameSDKStatusCode.SUCCESS, sid);
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		answer(listener, payStatus, payOrder);
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		answer(listener, UCGameSDKStatusCode.SUCCESS, null);
	}

	/** For tests only: the answer the following pay calls give. */
	public void setPayAnswer(int statusCode, OrderInfo order) {
		payStatus = statusCode;
		payOrder = order;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	private <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
