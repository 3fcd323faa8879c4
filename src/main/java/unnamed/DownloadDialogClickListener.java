/*
 * Download button of the mobile-data warning: reads context, response and size from the owning
 * DownloadConfirmListener, starts the download, then shows progress.
 */
package unnamed;

import android.content.DialogInterface;

import com.umeng.update.UmengUpdateAgent;

class DownloadDialogClickListener implements DialogInterface.OnClickListener {
	final DownloadConfirmListener owner;

    DownloadDialogClickListener(DownloadConfirmListener owner) {
       this.owner = owner;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		UmengUpdateAgent.startDownload(owner.context, owner.response);
		GameView.showDownloadProgress(owner.downloadSize);
	}
    
}
