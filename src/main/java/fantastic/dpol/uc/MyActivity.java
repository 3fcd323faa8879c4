/*
 * Hosts the game's full-screen view and ties its background music to the activity lifecycle.
 * onCreate publishes this instance, reads the display metrics into static fields, installs
 * GameView and binds it to GameClient through VersionFlags.adapter. In the isVersion12 branch,
 * onPause records in pausedByGame or pausedBySystem why it paused the music, and onResume reads
 * those flags to restart it. If the keyguard is still up, onResume registers a screen-state
 * receiver instead of starting the music. onStop and onRestart pause and replay the music through
 * the stopped flag, and the back key asks before exiting.
 */
package fantastic.dpol.uc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ActivityHelper;
import unnamed.ExitCancelListener;
import unnamed.ExitProcessListener;
import unnamed.GameClient;
import unnamed.GameView;
import unnamed.ScreenStateReceiver;
import unnamed.TaskHelper;
import unnamed.VersionFlags;

public class MyActivity extends Activity {
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set at the start of onCreate, so getInstance returns null before then.
	 */
	private static MyActivity instance = null;
	public static int mode = 3;
	public static float density = 1.0f;
	public GameView gameView = null;
	TaskHelper helper = null;
	boolean stopped;
	boolean pausedByGame = false;
	boolean screenLocked = false;
	boolean pausedBySystem = false;
	/**
	 * Created with this activity; it is registered only from onResume, when the keyguard is still
	 * locked.
	 */
	public BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	public static MyActivity getInstance() {
		return instance;
	}

	public static void applyOption(GameClient g, String name, short s) {
	}

	public static void applyOptionIndexed(GameClient g, String name, short s,
			int min) {
	}

	/**
	 * Asks for just the most recent running task and returns true only if its top activity's
	 * package equals the fixed string; an empty task list gives false.
	 */
	public boolean isGameForeground(Activity context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am
				.getRunningTasks(1);

		return tasks.size() > 0
				&& "lehoo.etol.cmcc".equals(
						tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * True while the lock screen restricts input.
	 */
	public boolean isKeyguardLocked(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	public void initGameView() {
		// Density is copied into the static GameView.displayDensity before the view is
		// constructed.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		System.out.println(metrics);
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
			GameView.displayDensity = density;
			gameView = new GameView(this.getApplicationContext(), this);
			this.setContentView(gameView);
	}

	// 退出游戏弹出框提示
	public void showExitDialog() {
		// The positive button goes to ExitProcessListener and the negative button to
		// ExitCancelListener, both holding this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("你确定要离开游戏？")
				.setPositiveButton("确定", new ExitProcessListener(this))
				.setNegativeButton("取消", new ExitCancelListener(this)).create();
		builder.show();
	}

	public void registerScreenReceiver() {
		// Screen-off, screen-on and user-present broadcasts go to screenReceiver, and each call
		// registers it again.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Static references are set before super.onCreate, so lookups through them already work
		// during creation.
		instance = this;
		ActivityHelper.setActivity(this);
		ActivityHelper.setContext(this);
		super.onCreate(savedInstanceState);
		initGameView();
		// Runs after initGameView because gameView is null until then.
		VersionFlags.adapter.bind(gameView, GameClient.instance);
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed by returning true: back opens the exit dialog and menu does
		// nothing; other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出
			MyActivity.getInstance().showExitDialog();

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	protected void onPause() {
		if (VersionFlags.isVersion12) {
			// An open menu is only closed here and the music keeps playing; otherwise isReady
			// decides which pause flag is set.
			if (GameClient.screenRenderer.isMenuOpen) {
				GameClient.screenRenderer.isMenuOpen = false;
			} else {
				if (GameClient.instance.isReady) {
					GameClient.instance.isReady = false;
					if (gameView.mediaPlayer != null && gameView.mediaPlayer.isPlaying()) {
						pausedByGame = true;
						gameView.mediaPlayer.pause();
					}
				}
				else {
					if (gameView.mediaPlayer != null && gameView.mediaPlayer.isPlaying()) {
						pausedBySystem = true;
						gameView.mediaPlayer.pause();
					}
				}
			}

		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		// stopped is set only by onStop, so music replays only after a real stop.
		if (stopped) {
			stopped = false;
			gameView.playMusic();
		}
		super.onRestart();
	}

	protected void onResume() {
		if (pausedBySystem) {

			// While still locked, pausedBySystem stays true and the music waits; once unlocked,
			// the flag is cleared and the player restarts.
			boolean flag = isKeyguardLocked(this);
			// 屏幕已锁定
			if (flag) {
				screenLocked = false;
				registerScreenReceiver();
			} else {
				pausedBySystem = false;
				gameView.mediaPlayer.start();
			}
		}
		// Unlike the system case, a game-initiated pause resumes without checking the keyguard.
		if (pausedByGame) {
			pausedByGame = false;
			gameView.mediaPlayer.start();
		}

		if (VersionFlags.adapter.getState() == 20) {
			VersionFlags.adapter.resume();
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		// The flag is set before pausing so that onRestart knows to call playMusic.
		stopped = true;
		gameView.pauseMusic();
		super.onStop();
	}

}
