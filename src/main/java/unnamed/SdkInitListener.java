package unnamed;

import android.app.ProgressDialog;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;

/**
 * Answer of the UC SDK's init: closes the progress dialog and, on success, goes on to login.
 */
class SdkInitListener implements UCCallbackListener<String> {
	final UcSdkPlatform owner;
	final ProgressDialog progressDialog;

	SdkInitListener(UcSdkPlatform owner, ProgressDialog progressDialog) {
		this.owner = owner;
		this.progressDialog = progressDialog;
	}

	@Override
	public void callback(int statusCode, String msg) {
		progressDialog.dismiss();
		if (statusCode == UCGameSDKStatusCode.SUCCESS) {
			owner.login();
		} else {
			Toast.makeText(GameClient.midlet.activity, "初始化失败:" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
