/*
 * Dialog button handler that ends the whole app by killing its own process, so nothing after the
 * click runs and the stored activity is never read.
 */
package unnamed;

import android.content.DialogInterface;

import fantastic.dpol.uc.MyActivity;

// Обработчик, убивающий процесс для выхода из игры
public class ExitProcessListener implements DialogInterface.OnClickListener {
	final MyActivity activity;

    public ExitProcessListener(MyActivity  activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	android.os.Process.killProcess(android.os.Process.myPid());
    	
    }	
}
