package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** In-world play from the start against the stand-in: moving, gates, quests, NPCs, combat, stages. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorldJobsTest {
	static final int T = GameView.tileSize;
	PrintStream out;
	ByteArrayOutputStream log;
	JobRun run;

	@Before
	public void enter() throws Exception {
		out = System.out;
		log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				log.write(b);
				out.write(b);
			}
		}, true));
		// Each test starts the program again; the statics of the one before are left behind.
		GameClient.gameThread = null;
		Thread.sleep(300);
		GameClient.gameState = 0;
		GameClient.frameCounter = 0;
		java.lang.reflect.Field opening = FlashScene.class.getDeclaredField("instance");
		opening.setAccessible(true);
		opening.set(null, null);
		run = JobRun.enterWorld();
		until(() -> !GameClient.player.followingPath, 15000);
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	/** True once the stand-in has logged a request containing text. */
	boolean sent(String text) {
		for (String line : log.toString().split("\n"))
			if (line.startsWith("[stand-in] request") && line.contains(text))
				return true;
		return false;
	}

	static void until(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in " + ms + " ms");
			GameStart.pass(50);
		}
	}

	/** Taps the map at a world pixel. */
	void tapWorld(int x, int y) throws InterruptedException {
		run.tap(x - TileMap.cameraX, y - TileMap.cameraY);
	}

	void tapCell(int cell) throws InterruptedException {
		tapWorld(cell % 32 * T + T / 2, cell / 32 * T + T / 2);
	}

	static int cell() {
		return GameClient.mapData.indexAtPixel(GameClient.player.pixelX, GameClient.player.pixelY);
	}

	void hold(int keyCode, long ms) throws InterruptedException {
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		GameStart.pass(ms);
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		GameStart.pass(150);
	}

	void drag(int x1, int y1, int x2, int y2, long ms) throws InterruptedException {
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_DOWN, x1, y1);
		GameStart.pass(100);
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_MOVE, x2, y2);
		GameStart.pass(ms);
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_UP, x2, y2);
		GameStart.pass(150);
	}

	void tapButton(ActionButton button) throws InterruptedException {
		run.tap(button.drawX + button.icon.getWidth() / 2, button.drawY + button.icon.getHeight() / 2);
	}

	@Test
	public void keysJoystickAndTapMoveThePlayerStepByStep() throws Exception {
		Actions player = GameClient.player;
		int x = player.pixelX;
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 400);
		assertTrue("a held key walks", player.pixelX > x);
		GameStart.pass(200);
		int stopped = player.pixelX;
		GameStart.pass(300);
		assertEquals("releasing the key stops", stopped, player.pixelX);

		int y = player.pixelY;
		int radius = MainMenuScreen.loadImage("5").getWidth() / 2;
		int centerX = radius + 15;
		int centerY = GameClient.screenHeight - 55 - radius;
		drag(centerX, centerY, centerX, centerY + radius / 2, 400);
		assertTrue("the joystick pushed down walks down", player.pixelY > y);
		assertFalse("releasing the joystick does not walk to its tile", player.followingPath);

		int from = cell();
		int to = from + 3 * 32 + 2;
		tapCell(to);
		GameStart.pass(100);
		assertTrue(player.followingPath);
		assertTrue("one step, not a jump", Math.abs(player.pixelX - (to % 32 * T + T / 2)) > T);
		until(() -> !player.followingPath, 8000);
		assertEquals(to, cell());
	}

	@Test
	public void gatesTransferTheMapAndALockedGateRefuses() throws Exception {
		assertEquals(2, GameClient.mapData.transportCount);
		tapCell(404);
		until(() -> cell() == 404, 10000);
		GameStart.pass(300);
		assertTrue("the locked gate's tip", GameClient.messageOpen);
		assertFalse(sent("request 2200"));
		run.key(KeyEvent.KEYCODE_ENTER);

		tapCell(394);
		until(() -> sent("request 2200"), 10000);
		until(() -> cell() == 4 * 32 + 4, 5000);
		assertEquals("the gate line's spawn cell", 136, GameClient.mapData.spawnTile);
	}
}
