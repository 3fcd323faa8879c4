package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The Android host for a run of the game: Robolectric builds MyActivity, the game's own thread
 * draws into a screen bitmap through GameView's SurfaceHolder, and the lines of an input file
 * (tap X Y, drag X1 Y1 X2 Y2, key CODE, wait MS, shot NAME.png) are fed to GameView.
 * Frames go to target/shots/. Started by the README's start command, not by the test suite.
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

	public static void shot(ScreenHolder holder, String name) throws Exception {
		File dir = new File("target/shots");
		dir.mkdirs();
		Bitmap copy;
		synchronized (holder) {
			copy = holder.screen.copy(Bitmap.Config.ARGB_8888, false);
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
		try (BufferedReader in = new BufferedReader(new FileReader(input))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("[start] " + line.trim());
				switch (w[0]) {
				case "tap":
					touch(view, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					pass(60);
					touch(view, MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
					float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
					touch(view, MotionEvent.ACTION_DOWN, x1, y1);
					for (int i = 1; i <= 8; i++) {
						pass(30);
						touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
					}
					touch(view, MotionEvent.ACTION_UP, x2, y2);
					break;
				case "key":
					int code = Integer.parseInt(w[1]);
					activity[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					pass(60);
					activity[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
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
			}
		}
	}
}
