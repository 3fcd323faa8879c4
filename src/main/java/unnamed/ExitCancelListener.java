/*
 * Dialog button handler that only cancels the dialog it was clicked in; the stored activity is
 * never read here.
 */
package unnamed;

import android.content.DialogInterface;

import fantastic.dpol.uc.MyActivity;

public class ExitCancelListener implements DialogInterface.OnClickListener {
	final MyActivity activity;

    public ExitCancelListener(MyActivity  activity) {
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
