package unnamed;

import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.info.OrderInfo;

/**
 * Answer of the UC SDK's pay: an order is logged (the game server credits it); a payment the
 * user left is reported as not paid.
 */
class PayListener implements UCCallbackListener<OrderInfo> {
	final UcSdkPlatform owner;

	PayListener(UcSdkPlatform owner) {
		this.owner = owner;
	}

	@Override
	public void callback(int statusCode, OrderInfo order) {
		if (statusCode == UCGameSDKStatusCode.SUCCESS && order != null) {
			System.out.println("pay order " + order.getOrderId() + ", " + order.getOrderAmount());
		} else if (statusCode == UCGameSDKStatusCode.PAY_USER_EXIT) {
			Toast.makeText(GameClient.midlet.activity, "您已退出充值,未完成支付", Toast.LENGTH_SHORT).show();
		}
	}
}
