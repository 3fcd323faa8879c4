/*
 * Receives the end of an Umeng download and shows its raw integer result code in a short toast on
 * the given context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengDownloadListener;

class DownloadResultListener implements UmengDownloadListener {
	final GameView updateManager;
	final Context context; 

    DownloadResultListener(GameView updateManager, Context context) {
        this.updateManager = updateManager;
        this.context = context;
    }
	@Override
	public void OnDownloadEnd(int result) {
		Toast.makeText(context, "download result : " + result, Toast.LENGTH_SHORT).show();
	}
}
