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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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

	/** A tap, and time for the game to take it (a frame) before the next one. */
	private static void tap(JobRun run, int x, int y) throws InterruptedException {
		run.tap(x, y);
		GameStart.pass(250);
	}

	static final String BROADCAST = "Double exp tonight in every field, from eight until midnight";

	/** Enters the world and waits for the lines and the alert that world.txt pushes after the entry. */
	private static JobRun enter() throws Exception {
		JobRun run = JobRun.enterWorld();
		waitUntil("pushed lines", () -> chat().messageQueues[0].size() == 4 && GameClient.instance.inviteFlash, 10000);
		return run;
	}

	private static ChatManager chat() {
		return GameClient.instance.chatPanel;
	}

	/** Types into the game's text input (the dialog InputForm raised) and presses its OK. */
	static void type(String text) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameStart.pass(300);
	}

	private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		waitUntil(what, done, 4000);
	}

	private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms * 3; // slow machines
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
		JobRun run = enter();
		// the lines of world.txt: all in queue 0, each also in its channel's queue
		assertEquals(4, chat().messageQueues[0].size());
		assertEquals(2, chat().messageQueues[1].size());
		assertTrue(texts(2).contains("wolf hunt"));
		assertTrue(texts(4).contains("meet at the gate"));
		// sending waits 60 frames after the last send
		waitUntil("send allowed", () -> chat().sendCounter >= 60, 20000);

		// an empty line is not sent; the world does not take the chat button's tap: no walk starts
		int walks = log.toString().split("--------寻路").length;
		tap(run, 410, 450);
		type("  ");
		GameStart.pass(800);
		assertFalse(log.toString().contains("request 2601"));
		assertEquals(walks, log.toString().split("--------寻路").length);

		tap(run, 410, 450);
		assertEquals(3, chat().chatChannel);
		type("hello world");
		waitUntil("echo in the world channel", () -> texts(2).contains("hello world"));
		assertTrue(texts(0).contains("hello world"));

		// a second line within 60 ticks is refused with a message, nothing goes out
		tap(run, 410, 450);
		type("again");
		assertTrue(GameClient.messageOpen);
		GameStart.pass(800);
		assertFalse(texts(0).contains("again"));

		// "say" on the team tab of the chat log speaks on the team channel
		waitUntil("send allowed", () -> chat().sendCounter >= 60, 20000);
		tap(run, 130, 460);
		run.waitFor(23, 3000);
		GameStart.pass(600);
		tap(run, 390, 122);
		tap(run, 500, 20);
		tap(run, 720, 153);
		assertEquals(6, chat().chatChannel);
		type("team line");
		waitUntil("team echo", () -> texts(4).contains("team line"));
	}

	@Test
	public void chatLogOverlayActsOnTheSelectedMessage() throws Exception {
		JobRun run = enter();
		tap(run, 130, 460);
		run.waitFor(23, 3000);
		GameStart.pass(600);
		// rows newest first: the link line, the team line, Archer's world line, the system greeting
		tap(run, 500, 52);
		assertEquals(2001, chat().selectedMsg.senderId);
		assertEquals(3, chat().selectedMsg.type);
		tap(run, 500, 52);
		// the icon column of tab 0: say, whisper, view, invite, friend, block (28 px apart from y 143)
		tap(run, 720, 265);
		waitForRequest("S:12207&0&0&2001");
		tap(run, 720, 237);
		waitForRequest("S:12903&0&2001");
		tap(run, 720, 181);
		assertEquals(1, chat().chatChannel);
		assertEquals("2001", chat().draft);
		type("hi Archer");
		waitUntil("whisper echoed", () -> texts(3).contains("hi Archer"));
		tap(run, 720, 209);
		waitForRequest("S:12215&12&2001");
		run.waitFor(335, 3000);
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(23, 3000);
		tap(run, 785, 12);
		run.waitFor(GameClient.STATE_WORLD, 3000);

		// the system line with a link (now row 1): its sub-menu lists the link, choosing it shows the item
		tap(run, 130, 460);
		run.waitFor(23, 3000);
		GameStart.pass(600);
		tap(run, 500, 36);
		assertNotNull(chat().selectedMsg.optionCodes);
		tap(run, 500, 34);
		tap(run, 730, 230);
		tap(run, 400, (480 - (2 * (GameClient.fontHeight + 10) + 10)) / 2 + 12);
		waitForRequest("S:12215&0&2&5001");
		run.waitFor(GameClient.STATE_MAIL, 3000);
	}

	@Test
	public void alertsNoticesBubblesAndTheServerPage() throws Exception {
		JobRun run = enter();
		waitUntil("the broadcast scrolls", () -> BROADCAST.equals(chat().scrollText));
		// the system greeting scrolls up through the ticker box
		assertFalse(chat().pagedLines.isEmpty());
		int y = chat().displayTimer;
		waitUntil("the page rises", () -> chat().displayTimer < y);

		// the blinking invite: its tap asks S:12164&4&2001; the answer brings a notice, a bubble and the notice alert
		assertTrue(GameClient.instance.inviteFlash);
		tap(run, 400, 20);
		waitForRequest("S:12164&4&2001");
		waitUntil("notice", () -> chat().notices.contains("You joined the team of 2001"));
		assertFalse(GameClient.instance.inviteFlash);
		assertTrue(GameClient.instance.noticeFlash);
		assertEquals("Welcome aboard", ((TimedNotice) chat().bubbles.lastElement()).message);

		// the notice alert's tap asks S:13211; the answer is a page the server describes, shown as screen 352
		tap(run, 400, 20);
		waitForRequest("S:13211");
		run.waitFor(352, 3000);
		assertFalse(GameClient.instance.noticeFlash);
		assertEquals("Server page", ConfigScreen.getInstance().getTitle());
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_WORLD, 3000);

		// Back on the device asks before leaving; cancel keeps the game
		run.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你确定要离开游戏？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameStart.pass(300);
		assertFalse(exit.isShowing());
		assertEquals(GameClient.STATE_WORLD, GameClient.gameState);
	}

	private static boolean markAt(Bitmap screen, int x, int y) {
		Image mark = MainMenuScreen.loadImage("h22");
		return screen.getPixel(x, y) == mark.bitmap.getPixel(mark.getWidth() / 2, mark.getHeight() / 2);
	}

	@Test
	public void settingsChosenOnTheScreenHoldAfterARestart() throws Exception {
		JobRun run = enter();
		// the HUD toggle hides the other players (option 6 = 4) and shows them again
		tap(run, 170, 415);
		GameStart.pass(200);
		assertEquals(4, RandomUtil.get(6));
		tap(run, 170, 415);
		GameStart.pass(200);
		assertEquals(3, RandomUtil.get(6));

		tap(run, 222, 40);
		run.waitFor(GameClient.STATE_SETTINGS, 3000);
		tap(run, 295, 67);
		tap(run, 415, 167);
		GameStart.pass(200);
		assertEquals(0, RandomUtil.get(6));
		tap(run, 58, 445);
		GameStart.pass(300);
		// contact support opens the feedback with the player tagged
		tap(run, 58, 125);
		GameStart.pass(300);
		assertTrue(GameView.feedbackAgent.getUserInfo().getContact().get("plain").endsWith("[" + GameClient.player.label + "]"));
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_WORLD, 3000);

		// a restart: the new process starts with nothing in memory and reads the store, the screen shows the choices
		Field options = RandomUtil.class.getDeclaredField("options");
		options.setAccessible(true);
		java.util.Arrays.fill((long[]) options.get(null), 9L);
		RandomUtil.load();
		tap(run, 222, 40);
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
	public void helpPagesTurnForwardAndBackAndTheUnlockGuideShows() throws Exception {
		JobRun run = enter();
		tap(run, 30, 460);
		GameStart.pass(600);
		tap(run, 170, 233);
		run.waitFor(324, 3000);
		tap(run, 10, 10);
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

		// the answer to the read help unlocked the settings button: back in the world it flies to its place, then its guide shows
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(345, 8000);
		waitForRequest("S:12145&8&2016&0");
		run.key(KeyEvent.KEYCODE_ESCAPE);
		run.waitFor(GameClient.STATE_WORLD, 3000);
	}

	private static void receive(int type, String name, int sender, String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeByte(type);
		data.writeUTF(name);
		data.writeInt(sender);
		data.writeUTF(text);
		chat().readChatPacket(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	private static void ticks(int n) {
		for (int i = 0; i < n; ++i)
			chat().tick();
	}

	private static void newGame() {
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.screenRenderer = new Window();
	}

	@Test
	public void chatTypesGoToTheirChannelQueues() throws Exception {
		newGame();
		int[] types = {2, 3, 1, 6, 5, 10, 12, 7};
		for (int type : types)
			receive(type, "Archer", 2001, "line " + type);
		// queue 0 takes every line; 10 and 12 show as system (2); 7 has no tab of its own
		assertEquals(types.length, chat().messageQueues[0].size());
		assertEquals(3, chat().messageQueues[1].size());
		assertEquals(1, chat().messageQueues[2].size());
		assertEquals(1, chat().messageQueues[3].size());
		assertEquals(1, chat().messageQueues[4].size());
		assertEquals(1, chat().messageQueues[5].size());
		assertEquals(1, GameClient.instance.unreadWhispers);
		// 20 is a centred notice, 11 a bubble, types past the channel names are dropped
		receive(20, "", 0, "Server notice");
		receive(11, "Mage", 2002, "Hi");
		receive(ChannelNames.names.length, "Mage", 2002, "lost");
		assertEquals("Server notice", chat().notices.elementAt(0));
		assertEquals(1, chat().bubbles.size());
		assertEquals(types.length, chat().messageQueues[0].size());
		// a full queue drops its oldest line
		for (int i = 0; i < ChatManager.chatLimits[1]; ++i)
			receive(2, "", 0, "system " + i);
		assertEquals(ChatManager.chatLimits[1], chat().messageQueues[1].size());
		assertTrue(((ChatMessage) chat().messageQueues[1].elementAt(0)).lines[0].contains("system " + (ChatManager.chatLimits[1] - 1)));
	}

	@Test
	public void tickerPagesFollowTheirTimingRules() throws Exception {
		newGame();
		short five = GameClient.secondsToFrames(5);
		// a lone page stays five seconds, rising from the bottom of the screen
		receive(3, "Archer", 2001, "one");
		assertEquals(1, chat().pagedLines.size());
		assertEquals(five, chat().rotateTimer);
		assertEquals(GameClient.screenHeight, chat().displayTimer);
		ticks(five - 1);
		assertEquals(1, chat().pagedLines.size());
		assertEquals(GameClient.screenHeight - five + 1, chat().displayTimer);
		ticks(1);
		assertTrue(chat().pagedLines.isEmpty());

		// a lone page shown a second or more is replaced at once by the next line
		receive(3, "Archer", 2001, "two");
		ticks(five - GameClient.secondsToFrames(4));
		receive(3, "Archer", 2001, "three");
		assertEquals(1, chat().pagedLines.size());
		assertTrue(((String[]) chat().pagedLines.elementAt(0))[0].contains("three"));
		// a newer line queues behind a fresh page; with two queued the next turns within a second
		receive(3, "Archer", 2001, "four");
		assertEquals(2, chat().pagedLines.size());
		assertEquals(five, chat().rotateTimer);
		receive(3, "Archer", 2001, "five");
		assertEquals(2, chat().pagedLines.size());
		assertEquals(GameClient.secondsToFrames(1), chat().rotateTimer);
		ticks(GameClient.secondsToFrames(1));
		assertEquals(1, chat().pagedLines.size());
		assertTrue(((String[]) chat().pagedLines.elementAt(0))[0].contains("five"));

		// a long line is cut to three wrapped lines, the last ending in "..."
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; ++i)
			text.append("word ");
		chat().pagedLines.removeAllElements();
		receive(3, "Archer", 2001, text.toString());
		String[] page = (String[]) chat().pagedLines.elementAt(0);
		assertEquals(3, page.length);
		assertTrue(page[2].endsWith("..."));
		// option 10 at 3 keeps lines out of the ticker (they still reach the log)
		RandomUtil.set(10, 3);
		chat().pagedLines.removeAllElements();
		receive(3, "Archer", 2001, "quiet");
		assertTrue(chat().pagedLines.isEmpty());
		assertTrue(texts(2).contains("quiet"));
	}
}
