/*
 * Shows the stored progress dialog only when a message arrives with arg1 equal to 1, the value
 * TrafficMonitorThread sends when it finishes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ProgressHandler
  extends Handler
{
  final ProgressDialog progressDialog;
  
  ProgressHandler(ProgressDialog progressDialog)
  {
    this.progressDialog = progressDialog;
  }
  
  public void handleMessage(Message message)
  {
    if (message.arg1 == 1) {
      this.progressDialog.show();
    }
  }
}
