package unnamed;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * Answer of the UC SDK's user centre; the game has nothing to do when it closes.
 */
class UserCenterListener implements UCCallbackListener<String> {
	final UcSdkPlatform owner;

	UserCenterListener(UcSdkPlatform owner) {
		this.owner = owner;
	}

	@Override
	public void callback(int statusCode, String msg) {
		System.out.println("user center " + statusCode);
	}
}
