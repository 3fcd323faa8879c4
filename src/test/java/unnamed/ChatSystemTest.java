package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat, notices, the HUD alerts and the system screens, from the start against the stand-in. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatSystemTest {
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream console;

	/** The stand-in prints each request it decodes; the tests read that log. */
	@Before
	public void tee() {
		console = System.out;
		System.setOut(new PrintStream(log, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		});
	}

	@After
	public void untee() {
		System.setOut(console);
	}

	private void waitForRequest(String request) throws InterruptedException {
		long end = System.currentTimeMillis() + 4000;
		while (!log.toString().contains("': " + request + "\n")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("request not sent: " + request);
			GameStart.pass(50);
		}
	}

	private static ChatManager chat() {
		return GameClient.instance.chatPanel;
	}

	/** Types into the game's text input (the dialog InputForm raised) and presses its OK. */
	private static void type(String text) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameStart.pass(300);
	}

	private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 4000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(what);
			GameStart.pass(50);
		}
	}

	private static String texts(int queue) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < chat().messageQueues[queue].size(); ++i)
			all.append(((ChatMessage) chat().messageQueues[queue].elementAt(i)).lines[0]).append('\n');
		return all.toString();
	}

	@Test
	public void chatTypedInTheHudIsSentEchoedAndLoggedByChannel() throws Exception {
		JobRun run = JobRun.enterWorld();
		// the lines of world.txt: all in queue 0, each also in its channel's queue
		assertEquals(4, chat().messageQueues[0].size());
		assertEquals(2, chat().messageQueues[1].size());
		assertTrue(texts(2).contains("wolf hunt"));
		assertTrue(texts(4).contains("meet at the gate"));
		waitUntil("send allowed", () -> chat().sendCounter >= 60);

		// an empty line is not sent
		run.tap(410, 450);
		type("  ");
		GameStart.pass(800);
		assertFalse(log.toString().contains("request 2601"));

		run.tap(410, 450);
		assertEquals(3, chat().chatChannel);
		type("hello world");
		waitUntil("echo in the world channel", () -> texts(2).contains("hello world"));
		assertTrue(texts(0).startsWith("|") && texts(0).contains("hello world"));

		// a second line within 60 ticks is refused with a message, nothing goes out
		run.tap(410, 450);
		type("again");
		assertTrue(GameClient.messageOpen);
		GameStart.pass(800);
		assertFalse(texts(0).contains("again"));
	}

	@Test
	public void chatLogOverlayActsOnTheSelectedMessage() throws Exception {
		JobRun run = JobRun.enterWorld();
		run.tap(130, 460);
		run.waitFor(23, 3000);
		GameStart.pass(600);
		// rows newest first: the link line, the team line, Archer's world line, the system greeting
		run.tap(500, 52);
		GameStart.pass(300);
		assertEquals(2001, chat().selectedMsg.senderId);
		assertEquals(3, chat().selectedMsg.type);
		run.tap(500, 52);
		GameStart.pass(300);
		// the icon column of tab 0: say, whisper, view, invite, friend, block (28 px apart from y 143)
		run.tap(720, 265);
		waitForRequest("S:12207&0&0&2001");
		run.tap(720, 237);
		waitForRequest("S:12903&0&2001");
		run.tap(720, 181);
		GameStart.pass(300);
		assertEquals(1, chat().chatChannel);
		assertEquals("2001", chat().draft);
		type("hi Archer");
		waitUntil("whisper echoed", () -> texts(3).contains("hi Archer"));

		// close the icons; the system line with a link (now row 1) opens its link list, choosing the link asks for the item
		run.tap(782, 140);
		run.tap(500, 34);
		GameStart.pass(300);
		assertNotNull(chat().selectedMsg.optionCodes);
		run.tap(500, 34);
		GameStart.pass(300);
		run.tap(730, 230);
		GameStart.pass(300);
		run.tap(400, (480 - (2 * (GameClient.statKeyB + 10) + 10)) / 2 + 12);
		waitForRequest("S:12215&0&2&5001");

		// Archer's line again (row 3): view this player opens the answer's player screen
		run.tap(500, 70);
		run.tap(500, 62);
		GameStart.pass(300);
		run.tap(720, 209);
		waitForRequest("S:12215&12&2001");
		run.waitFor(335, 3000);
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(23, 3000);
		run.tap(785, 12);
		run.waitFor(GameClient.STATE_WORLD, 3000);
	}

	@Test
	public void alertsNoticesBubblesAndTheServerPage() throws Exception {
		JobRun run = JobRun.enterWorld();
		// the system greeting scrolls up through the ticker box
		assertFalse(chat().pagedLines.isEmpty());
		int y = chat().displayTimer;
		GameStart.pass(500);
		assertTrue(chat().displayTimer < y);

		// the blinking invite: its tap asks S:12164&4&2001, the answer ends it with a notice and a bubble
		assertTrue(GameClient.instance.inviteFlash);
		run.tap(400, 20);
		waitForRequest("S:12164&4&2001");
		waitUntil("notice", () -> chat().notices.contains("You joined the team of 2001"));
		assertFalse(GameClient.instance.inviteFlash);
		assertEquals(1, chat().bubbles.size());

		// the message icon sends its server-given command; the answer is a page shown as screen 352
		run.tap(662, 60);
		waitForRequest("S:13900&1");
		run.waitFor(352, 3000);
		assertEquals("Server page", ConfigScreen.initLayout().getTitle());
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_WORLD, 3000);

		// Back on the device asks before leaving; cancel keeps the game
		run.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你确定要离开游戏？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameStart.pass(300);
		assertFalse(exit.isShowing());
	}

	private static boolean markAt(Bitmap screen, int x, int y) {
		Image mark = MainMenuScreen.loadImage("h22");
		return screen.getPixel(x, y) == mark.bitmap.getPixel(mark.getWidth() / 2, mark.getHeight() / 2);
	}

	@Test
	public void settingsChosenOnTheScreenHoldAfterARestart() throws Exception {
		JobRun run = JobRun.enterWorld();
		// the HUD toggle hides the other players (option 6 = 4) and shows them again
		run.tap(170, 415);
		GameStart.pass(200);
		assertEquals(4, RandomUtil.get(6));
		run.tap(170, 415);
		GameStart.pass(200);
		assertEquals(3, RandomUtil.get(6));

		run.tap(222, 40);
		run.waitFor(GameClient.STATE_SETTINGS, 3000);
		run.tap(295, 67);
		run.tap(415, 167);
		GameStart.pass(200);
		assertEquals(0, RandomUtil.get(6));
		run.tap(58, 445);
		GameStart.pass(300);
		// contact support opens the feedback with the player tagged
		run.tap(58, 125);
		GameStart.pass(300);
		assertTrue(GameView.feedbackAgent.getUserInfo().getContact().get("plain").endsWith("[" + GameClient.player.label + "]"));
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_WORLD, 3000);

		// a restart: the new process starts with nothing in memory and reads the store, the screen shows the choices
		Field options = RandomUtil.class.getDeclaredField("options");
		options.setAccessible(true);
		java.util.Arrays.fill((long[]) options.get(null), 9L);
		RandomUtil.load();
		run.tap(222, 40);
		run.waitFor(GameClient.STATE_SETTINGS, 3000);
		GameStart.pass(300);
		assertTrue("display column 1", markAt(run.holder.screen, 295, 67));
		assertFalse(markAt(run.holder.screen, 535, 67));
		assertTrue("world chat blocked", markAt(run.holder.screen, 415, 167));
	}

	private static void drag(JobRun run, int x1, int x2) throws InterruptedException {
		GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_DOWN, x1, 240);
		for (int i = 1; i <= 8; i++) {
			GameStart.pass(30);
			GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, 240);
		}
		GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_UP, x2, 240);
	}

	@Test
	public void helpPagesTurnForwardAndBack() throws Exception {
		JobRun run = JobRun.enterWorld();
		run.tap(30, 460);
		GameStart.pass(600);
		run.tap(170, 233);
		run.waitFor(324, 3000);
		run.tap(10, 10);
		run.waitFor(345, 3000);
		waitForRequest("S:12145&19&1000&0");
		GameStart.pass(300);
		int first = run.holder.screen.getPixel(400, 100);
		drag(run, 600, 200);
		GameStart.pass(400);
		int second = run.holder.screen.getPixel(400, 100);
		assertTrue(first != second);
		drag(run, 200, 600);
		GameStart.pass(400);
		assertEquals(first, run.holder.screen.getPixel(400, 100));
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(324, 3000);
	}
}
