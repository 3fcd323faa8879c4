package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import fantastic.dpol.uc.MyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host for a run of the game: Robolectric builds MyActivity, the game's own thread
 * draws into a screen bitmap through GameView's SurfaceHolder, and the lines of an input file
 * (tap X Y, drag X1 Y1 X2 Y2, key CODE, wait MS, shot NAME.png) are fed to GameView, or to the
 * host's dialog while one shows in front of it. Frames go to target/shots/, toasts to the console.
 * Started by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameStart {
	/** A holder whose canvas draws into a bitmap that stands for the device's screen. */
	public static class ScreenHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Bitmap screen;
		private final Canvas canvas;

		public ScreenHolder(int w, int h) {
			screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas() {
			return canvas;
		}
	}

	/** Builds MyActivity and gives its GameView a holder with a canvas; returns that holder. */
	public static ScreenHolder start(MyActivity[] started) throws Exception {
		// The host's media player plays any track as one second of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A device names each of its networks ("WIFI", "MOBILE") beside its state; the host's have no name.
		for (NetworkInfo network : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
				.getAllNetworkInfo())
			ReflectionHelpers.setField(network, "mTypeName", ConnectivityManager.getNetworkTypeName(network.getType()));
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		started[0] = activity;
		ScreenHolder holder = new ScreenHolder(Math.max(1, MyActivity.screenWidth),
				Math.max(1, MyActivity.screenHeight));
		Field field = GameView.class.getDeclaredField("holder");
		field.setAccessible(true);
		field.set(activity.gameView, holder);
		activity.gameView.requestFocus();
		return holder;
	}

	/** Lets the game thread run for ms milliseconds while the main looper runs what it posts. */
	public static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	public static void touch(GameView view, int action, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
		// The game takes a touch at its next frames: on a slow machine a quick next touch would overwrite it.
		if (action != MotionEvent.ACTION_MOVE)
			frames(2);
	}

	/** Lets n frames of the running game loop pass (two seconds at most). */
	public static void frames(int n) throws InterruptedException {
		Thread loop = GameClient.gameThread;
		int first = GameClient.frameCounter;
		long end = System.currentTimeMillis() + 2000;
		while (loop != null && loop.isAlive() && GameClient.frameCounter >= first
				&& GameClient.frameCounter - first < n && System.currentTimeMillis() < end)
			pass(20);
	}

	/** The host's dialog in front of the game, if one shows: it takes the touches and keys, and covers the game. */
	static Dialog front() {
		Dialog front = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				front = dialog;
		return front;
	}

	/** Where the host lays out a window on the screen (a dialog's at the top left). */
	static int[] at(View window) {
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		return at;
	}

	/** A touch for the game, or for the dialog in front where the host lays it out. */
	static void touch(GameView view, Dialog front, int action, float x, float y) throws InterruptedException {
		if (front == null) {
			touch(view, action, x, y);
			return;
		}
		View window = front.getWindow().getDecorView();
		int[] at = at(window);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void shot(ScreenHolder holder, String name) throws Exception {
		File dir = new File("target/shots");
		dir.mkdirs();
		Bitmap copy;
		synchronized (holder) {
			copy = holder.screen.copy(Bitmap.Config.ARGB_8888, true);
		}
		Dialog front = front();
		if (front != null) {
			View window = front.getWindow().getDecorView();
			int[] at = at(window);
			Canvas canvas = new Canvas(copy);
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] wrote target/shots/" + name);
	}

	@Test
	public void run() throws Exception {
		String input = System.getProperty("input", "src/test/start/opening.txt");
		MyActivity[] activity = new MyActivity[1];
		ScreenHolder holder = start(activity);
		GameView view = activity[0].gameView;
		int toasts = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(input))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("[start] " + line.trim());
				Dialog front = front();
				switch (w[0]) {
				case "tap":
					touch(view, front, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					pass(60);
					touch(view, front, MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
					float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
					touch(view, front, MotionEvent.ACTION_DOWN, x1, y1);
					for (int i = 1; i <= 8; i++) {
						pass(30);
						touch(view, front, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
					}
					touch(view, front, MotionEvent.ACTION_UP, x2, y2);
					break;
				case "key":
					int code = Integer.parseInt(w[1]);
					Window.Callback window = front != null ? front : activity[0];
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					pass(60);
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
					break;
				case "wait":
					pass(Long.parseLong(w[1]));
					break;
				case "shot":
					shot(holder, w[1]);
					break;
				default:
					System.out.println("[start] unknown line: " + line);
				}
				pass(40);
				if (ShadowToast.shownToastCount() > toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
				}
			}
		}
	}
}
