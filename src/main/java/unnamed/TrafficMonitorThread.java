/*
 * Measures download progress by polling the bytes this app's uid has received since the thread
 * started, feeding the count to a progress dialog until it reaches the expected total, then
 * pausing two seconds and notifying the handler.
 */
package unnamed;

import android.app.ProgressDialog;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

final class TrafficMonitorThread
  extends Thread
{
  /**
   * Expected total in bytes as a decimal string, parsed as an int on every loop pass.
   */
  final String totalSize;
  final ProgressDialog progressDialog;
  final Handler handler;
  
  TrafficMonitorThread(String totalSize, ProgressDialog progressDialog, Handler handler)
  {
    this.totalSize = totalSize;
    this.progressDialog = progressDialog;
    this.handler = handler;
  }
  
  public void run()
  {
    int uid = android.os.Process.myUid();
    long startRxBytes = TrafficStats.getUidRxBytes(uid);
    long receivedBytes = 0L;
    
    // bytes received by this app since start serve as download progress
    while (receivedBytes < Integer.parseInt(this.totalSize))
    {
      receivedBytes = TrafficStats.getUidRxBytes(uid) - startRxBytes;
      this.progressDialog.setProgress((int)receivedBytes);
    }
    
    try
    {
      Thread.sleep(2000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Inside finally, so an interrupted sleep still dismisses the dialog and sends the arg1 = 1
      // message.
      this.progressDialog.dismiss();
      Message message = new Message();
      message.arg1 = 1;
      this.handler.sendMessage(message);
    }
  }
}
