/*
 * Handles the confirm button of an update dialog. On Wi-Fi it starts the Umeng download of the
 * response and shows progress at once. Otherwise it first shows a mobile-data warning that can't
 * be dismissed by touch or back, and whose download button runs the same two calls through
 * DownloadDialogClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final Context context;
	final UpdateResponse response;
	/**
	 * Raw size string handed to GameView.showDownloadProgress, which DownloadDialogClickListener
	 * also reads through this instance.
	 */
	final String downloadSize;

	DownloadConfirmListener(Context context, UpdateResponse response, String downloadSize) {
		this.context = context;
		this.response = response;
		this.downloadSize = downloadSize;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean isWifiConnected = GameView.isWifiConnected();
		System.out.println("是否在wifi环境下::："+isWifiConnected);
		if (isWifiConnected == false) {
			AlertDialog dialog1 = new AlertDialog.Builder(this.context).create();
			dialog1.setTitle("更新提示");
			dialog1.setCanceledOnTouchOutside(false);
			dialog1.setCancelable(false);
			dialog1.setMessage("您当前不处于WIFI环境下，如果使用数据流量更新，请确保数据流量充足，以免造成额外的费用，是否立即更新？");
			dialog1.setButton("下载", new DownloadDialogClickListener(this) );
			dialog1.setButton2("取消", (DialogInterface.OnClickListener)null);
			dialog1.show();
		} else {
			UmengUpdateAgent.startDownload(context, response);
			GameView.showDownloadProgress(downloadSize);
		}
	}
}
