package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fantastic.dpol.uc.MyActivity;

/**
 * Registered by MyActivity while the keyguard is up: once the user unlocks, the music paused by
 * the system plays again and the receiver unregisters itself.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
	final MyActivity activity;

	public ScreenStateReceiver(MyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			activity.unregisterReceiver(this);
			if (activity.gameView.mediaPlayer != null
					&& !activity.gameView.mediaPlayer.isPlaying()) {
				activity.gameView.mediaPlayer.start();
			}
		}
	}
}
