/*
 * Reacts to an Umeng update check by status code. Status 0 formats version, sizes and an optional
 * change log into a summary for GameView.showUpdateDialog. Statuses 1 to 4 each show a toast, and
 * 1 also calls the Umeng update dialog. Other codes do nothing.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.DecimalFormat;

class UpdateReturnListener implements UmengUpdateListener {
    final GameView updateManager; 
    final Context context; 

    UpdateReturnListener(GameView updateManager, Context context) {
        this.updateManager = updateManager;
        this.context = context;
    }
	@Override
	public void onUpdateReturned(int status,UpdateResponse response) {
		System.out.println("返回===>"+status);
		switch (status) {
		case 0:
			
			System.out.println("返回---->有更新:"+response.version+","+response.size+","+response.updateLog);
			String updateLog = response.updateLog;
			String version = response.version; //新版本
			String size = response.size;  //此次更新包大小
			String target_size = response.target_size; //新版本总大小
			boolean hasUpdateLog = false;
			// A null or empty log leaves the change-log section out of the summary.
			if (updateLog != null && !updateLog.equals(""))
				hasUpdateLog = true;
			String sizeAll = "";
			String sizeStr = "";
			// Total size is always in megabytes with two decimals: 5242880 bytes / 1048576 gives
			// 5.00M; a non-numeric string makes parseInt throw.
			float sizeAllM = (float)Integer.parseInt(target_size)/(float)(1024*1024);
			sizeAll = new DecimalFormat("#.00").format(sizeAllM)+"M";
			// The unit switches only above 1048576 bytes: 2097152 gives 2.00M, 1048576 gives
			// 1024.00K, and 512 gives .50K because the pattern drops a zero integer part.
			if (Integer.parseInt(size)>(1024*1024)) {
				float sizeFloat = (float)Integer.parseInt(size)/(float)(1024*1024);
				sizeStr = new DecimalFormat("#.00").format(sizeFloat)+"M";
			} else {
				float sizeFloat = (float)Integer.parseInt(size)/(float)1024;
				sizeStr = new DecimalFormat("#.00").format(sizeFloat)+"K";
			}
			System.out.println("sizeStr="+sizeStr);
			System.out.println("sizeAll="+sizeAll);
			String updateInfo = 
			"最新版本："+version+"\n"+
			"新版本大小:"+sizeAll+"\n"+
			"此次更新大小:"+sizeStr+"\n"+
			(hasUpdateLog?"更新内容："+"\n"+updateLog:"");
			// The raw byte-count string, not the formatted one, is passed on as the download size.
			GameView.showUpdateDialog(GameClient.midlet.activity,updateInfo,response,size);
			
			break;
		case 1:
			System.out.println("返回---->没有更新");
			Toast.makeText(context, "您使用的是最新版本"+updateManager.getVersionName(), Toast.LENGTH_SHORT).show();
			UmengUpdateAgent.showUpdateDialog(context,response);
			break;
		case 2:
			System.out.println("返回---->没有wifi连接， 只在wifi下更新");
			Toast.makeText(context, "没有WIFI连接， 您只能在WIFI环境下更新游戏", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			System.out.println("返回---->超时");
			Toast.makeText(context, "服务端响应超时，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			System.out.println("返回---->正在下载更新...");
			Toast.makeText(context, "正在下载更新，请耐心等候...", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
