package unnamed;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;

/**
 * Answer of the UC SDK's login: the platform's session id becomes the account that the game's
 * own login sends. A login the user left changes nothing.
 */
class LoginListener implements UCCallbackListener<String> {
	final UcSdkPlatform owner;

	LoginListener(UcSdkPlatform owner) {
		this.owner = owner;
	}

	@Override
	public void callback(int statusCode, String data) {
		if (statusCode == UCGameSDKStatusCode.SUCCESS) {
			RandomUtil.nameInput = owner.getSid();
			RandomUtil.passwordInput = "";
		}
	}
}
