package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import fantastic.dpol.uc.MyActivity;

import standin.ServerFixture;

/**
 * Runs the game from its start against the game-server stand-in in this process, the way a
 * player does: the opening is skipped, login is tapped, the first server is picked.
 */
public class JobRun {
	public MyActivity activity;
	public GameStart.ScreenHolder holder;
	public int port;

	/** Starts the stand-in and MyActivity, and waits on the cover/login screen. */
	public static JobRun start() throws Exception {
		JobRun run = new JobRun();
		run.port = ServerFixture.start("stubs/standin/world.txt");
		MyActivity[] started = new MyActivity[1];
		run.holder = GameStart.start(started);
		run.activity = started[0];
		GameStart.pass(800);
		GameClient.serverAddress = "127.0.0.1:" + run.port + "~1";
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_LOGIN, 5000);
		GameStart.pass(1000);
		return run;
	}

	/** Starts, logs in and enters the world on the first server. */
	public static JobRun enterWorld() throws Exception {
		JobRun run = start();
		run.tap(468, 434);
		run.waitFor(7, 5000);
		GameStart.pass(2000);
		run.tap(200, 75);
		GameStart.pass(1500);
		run.tap(200, 75);
		run.waitFor(GameClient.STATE_WORLD, 5000);
		// the world's resources load before it takes input
		long end = System.currentTimeMillis() + 15000;
		do
			GameStart.pass(500);
		while (GameClient.hasPendingInput() && System.currentTimeMillis() < end);
		return run;
	}

	public void tap(int x, int y) throws InterruptedException {
		GameStart.touch(activity.gameView, MotionEvent.ACTION_DOWN, x, y);
		GameStart.pass(60);
		GameStart.touch(activity.gameView, MotionEvent.ACTION_UP, x, y);
		GameStart.pass(120);
	}

	public void key(int code) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		GameStart.frames(2);
		GameStart.pass(60);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		GameStart.frames(2);
		GameStart.pass(120);
	}

	/** Lets the game run until it shows the given state; fails after ms milliseconds. */
	public void waitFor(int state, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms * 3; // slow machines
		while (GameClient.gameState != state) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + state + " not reached; state is " + GameClient.gameState
						+ (GameClient.hasPendingInput() ? ", input pending" : "") + (GameClient.isDialogOpen ? ", dialog open" : ""));
			GameStart.pass(50);
		}
	}
}
