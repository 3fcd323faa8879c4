/*
 * End-to-end Robolectric tests that enter the world and drive the game's screens with taps, drags
 * and keys at fixed 800x480 coordinates. A few further tests call PanelRegistry, list paging and
 * the restricted guild view directly with hand-built records. watchOutput tees System.out into
 * printed before each test, and restore puts the console back afterwards. Tests check progress by
 * searching that buffer for the request lines and notices the client prints. Every wait goes
 * through until, which fails with a named AssertionError after 18 s, so a tap that missed its
 * target shows up as a clear failure instead of a hang.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Social lists, guild, ranks, mall, VIP, gifts, activities and the guess game, from the start against world.txt. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocialShopTest {
	/**
	 * The toast text shown when the platform's payment is left unpaid; the mall and VIP tests wait
	 * for it as the latest toast.
	 */
	private static final String UNPAID = "您已退出充值,未完成支付";
	/**
	 * The real System.out, saved so that restore can put it back.
	 */
	private PrintStream console;
	/** Everything printed: the client's "通用request = ..." lines, its notices and the stand-in's request log. */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Set by each scenario from JobRun.enterWorld(); tap and drag send their touches to its
	 * activity's gameView.
	 */
	private JobRun run;

	@Before
	public void watchOutput() {
		console = System.out;
		// Each byte goes both to the real console and to printed. The lock is taken because the
		// game's threads print while the test thread reads the buffer in printed(String).
		// Auto-flush is on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	private boolean printed(String text) {
		synchronized (printed) {
			// The whole buffer is decoded on every call, so a multi-byte character is never split
			// across two checks.
			return new String(printed.toByteArray(), StandardCharsets.UTF_8).contains(text);
		}
	}

	private static void until(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once, so the 18 s covers the whole wait and not each pass of the
		// loop.
		long end = System.currentTimeMillis() + 18000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not reached: " + what);
			// Waits 50 ms through GameStart.pass before the condition is tested again.
			GameStart.pass(50);
		}
	}

	/** Waits until the stand-in has logged the request (so the code built exactly this one). */
	private void served(final String request) throws Exception {
		// Requiring the line end right after the request matches only that whole request. For
		// example, waiting for "S:15007&1" does not match a logged "S:15007&1&2".
		until("request " + request, () -> printed("': " + request + "\n") || printed("': " + request + "\r"));
	}

	private void shows(final String text) throws Exception {
		until("shown " + text, () -> printed(text));
	}

	private static void rows(final String what, final Callable<ItemListPanel> panel, final int listType, final int count)
			throws Exception {
		until(what + " list " + listType + " with " + count + " rows",
				() -> panel.call() != null && panel.call().getListType() == listType && panel.call().getItems().size() == count);
	}

	/** Taps once no answer is awaited (the screens ignore taps while one is); each touch waits for the game's frames. */
	private void tap(int x, int y) throws Exception {
		until("input ready", () -> !GameClient.hasPendingInput());
		// A DOWN and an UP at the same point make up one tap.
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_DOWN, x, y);
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps a side tab until its panel is the current one. */
	private void tab(TabScreen screen, int y, int listType) throws Exception {
		// Clicking a tab can be ignored while an answer is awaited, so the tap at x 58 is repeated
		// every 150 ms until the wanted list type is current or 18 s have passed.
		long end = System.currentTimeMillis() + 18000;
		while (screen.currentPanel == null || screen.currentPanel.getListType() != listType) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("tab of list " + listType + " not chosen");
			tap(58, y);
			GameStart.pass(150);
		}
	}

	private void drag(int x, int y1, int y2) throws Exception {
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_DOWN, x, y1);
		// Moves in eight equal steps, 30 ms apart. For example, 300 to 60 steps by -30 through
		// 270, 240 and so on down to 60, and then waits 300 ms for the list to settle.
		for (int i = 1; i <= 8; i++) {
			GameStart.pass(30);
			GameStart.touch(run.activity.gameView, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 8);
		}
		GameStart.touch(run.activity.gameView, MotionEvent.ACTION_UP, x, y2);
		GameStart.pass(300);
	}

	private void back(int state) throws Exception {
		// Sends key 111 and then waits up to 3000 ms for the given game state.
		run.key(111);
		run.waitFor(state, 3000);
	}

	@Test
	public void socialListsScrollRefuseOfflineAndRemove() throws Exception {
		run = JobRun.enterWorld();
		tap(773, 245);
		run.waitFor(347, 3000);
		final SocialTabs social = SocialTabs.getInstance();
		// The friends list, type 13, must show 8 rows before anything is changed.
		rows("friends", () -> social.currentPanel, 13, 8);
		tap(250, 161);
		tap(600, 435);
		shows("对方不在线，无法操作。");
		// The refusal holds the input, so it has to be dismissed with the key press that follows.
		assertTrue("the refusal stays on screen", GameClient.hasPendingInput());
		run.key(111);
		tap(250, 118);
		tap(715, 435);
		served("S:12207&1&0&2002");
		shows("Removed from your friends");
		// After the removal request the list drops from 8 rows to 7.
		rows("friends", () -> social.currentPanel, 13, 7);
		drag(250, 300, 60);
		// Dragging 240 px upwards over a list longer than one page leaves a negative scroll
		// offset.
		assertTrue("the longer list scrolls", social.currentPanel.scrollOffset < 0);
		int[] types = {14, 15, 17};
		for (int i = 0; i < types.length; i++) {
			// The side tabs sit 33 px apart, at y 92, 125 and 158, for list types 14, 15 and 17;
			// each of these lists must show 2 rows. The lambda captures only social, because
			// types[i] is evaluated before the call.
			tab(social, 92 + 33 * i, types[i]);
			rows("social tab", () -> social.currentPanel, types[i], 2);
		}
		// a letter to the master (online): the game's text input holds it as the trade message
		tap(250, 118);
		tap(715, 435);
		until("letter input", () -> GameClient.isInputOpen);
		ChatSystemTest.type("Dear master");
		assertTrue(GameClient.isTradeOpen);
		assertEquals("Dear master", GameClient.instance.tradeMessages[1]);
		back(GameClient.STATE_WORLD);

		tap(773, 193);
		run.waitFor(130, 3000);
		final RankTabs ranks = RankTabs.getInstance();
		rows("wealth", () -> ranks.currentPanel, 9, 8);
		for (int i = 1; i < 4; i++) {
			// The rank tabs at y 92, 125 and 158 hold list types 10, 11 and 12.
			tab(ranks, 59 + 33 * i, 9 + i);
			rows("rank tab", () -> ranks.currentPanel, 9 + i, 2);
		}
	}

	@Test
	public void guildPagesMembersApplicationsAndJoining() throws Exception {
		run = JobRun.enterWorld();
		tap(704, 455);
		served("S:13800&0");
		run.waitFor(350, 3000);
		final GuildTabs guild = GuildTabs.getInstance();
		// The guild id comes from the answer to the request served just above.
		assertEquals(7, guild.guildId);
		tap(400, 75);
		served("S:13497&1");
		shows("Guild energy raised");
		// 修改 opens the game's text input for the notice; the code keeps the text (no request carries it)
		tap(MainMenuScreen.loadImage("80").getWidth() + 272 + 30, 30 + StageSelectScreen.loadImage(101).getHeight());
		until("notice input", () -> GameClient.isInputOpen);
		ChatSystemTest.type("Hunt at dawn");
		assertEquals("Hunt at dawn", GameClient.instance.inputText);

		tab(guild, 92, 35);
		served("S:12165&35&0&7");
		rows("members", () -> guild.currentPanel, 35, 5);
		tap(350, 75);
		tap(363, 313);
		// Tapping a member's friend button sends this request and answers with a notice.
		served("S:12207&0&0&&2");
		shows("Friend request sent");

		tab(guild, 125, 36);
		rows("applications", () -> guild.currentPanel, 36, 2);
		tap(190, 75);
		tap(265, 295);
		// Accepting the applicant with id 3005 sends this request and leaves 1 of the 2
		// applications.
		served("S:12219&7&17&3005");
		rows("applications", () -> guild.currentPanel, 36, 1);

		tab(guild, 92, 35);
		rows("members", () -> guild.currentPanel, 35, 5);
		tap(190, 75);
		tap(170, 313);
		served("S:13484&0&1");
		run.waitFor(351, 3000);
		// After this request the join screen must list 3 guilds of list type 37.
		rows("guilds to join", () -> GuildJoinScreen.getInstance(), 37, 3);
		tap(230, 80);
		tap(265, 295);
		served("S:13482&7");
		shows("Application sent to guild 7");
		// 搜索公会 opens the same input for the guild's name
		tap(360, 295);
		until("search input", () -> GameClient.isInputOpen);
		ChatSystemTest.type("Knights");
		assertEquals("Knights", GameClient.instance.inputText);
	}

	@Test
	public void mallPurchaseRefusedAndGoldMerchantRecharge() throws Exception {
		run = JobRun.enterWorld();
		tap(263, 30);
		served("S:15007&0");
		run.waitFor(353, 3000);
		rows("mall", () -> ShopScene.getInstance(), 38, 8);
		tap(339, 113);
		served("S:15007&1&2");
		until("purchase dialog", () -> GameClient.isPurchaseDialogOpen);
		tap(315, 279);
		served("S:1&5007&1");
		shows("Not enough coins");
		// Tapping the dialog's button must not also press the row beneath it, which would have
		// sent S:15007&1&6.
		assertFalse("the row button under the dialog kept still", printed("S:15007&1&6"));
		back(353);
		assertFalse(GameClient.isPurchaseDialogOpen);
		drag(250, 300, 60);
		tap(339, 288);
		GameStart.pass(500);
		// The greyed row on the scrolled page must send no purchase request when tapped.
		assertFalse("the greyed Chest (|09) is not bought", printed("S:15007&1&8"));
		back(GameClient.STATE_WORLD);

		tap(773, 140);
		until("gold merchant", () -> GameClient.isCoinMerchantOpen);
		tap(280, 282);
		served("S:1&5006");
		shows("Exchanged 10 gems for 100 coins");
		tap(520, 282);
		served("S:1&4300");
		// The recharge row goes on to the platform payment, which answers with the unpaid toast.
		until("the platform's payment answered unpaid", () -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void vipCentreTabsAndRechargeRow() throws Exception {
		run = JobRun.enterWorld();
		tap(773, 33);
		run.waitFor(338, 3000);
		final ActivityCenter vip = ActivityCenter.getInstance();
		rows("VIP info", () -> vip.currentPanel, 24, 1);
		// This tap inside the panel itself switches to the privileges panel, type 26, without
		// using a side tab.
		tap(380, 170);
		rows("privileges", () -> vip.currentPanel, 26, 1);
		tab(vip, 191, 27);
		rows("VIP shop", () -> vip.currentPanel, 27, 1);
		tab(vip, 59, 23);
		rows("recharge", () -> vip.currentPanel, 23, 1);
		tap(250, 75);
		served("S:14300&1");
		until("the platform's payment answered unpaid", () -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void giftsClaimCodeAndTheVipGiftOfBothScreens() throws Exception {
		run = JobRun.enterWorld();
		tap(773, 86);
		run.waitFor(343, 3000);
		final RewardTabs gifts = RewardTabs.getInstance();
		rows("login gifts", () -> gifts.currentPanel, 6, 2);
		tap(339, 70);
		served("S:12216&6&1");
		shows("Claimed gift 1");
		// The claimed row is renamed so that it ends in "(claimed)".
		until("claimed row", () -> ((Item) gifts.currentPanel.getItems().elementAt(0)).itemName.endsWith("(claimed)"));
		tab(gifts, 92, 7);
		rows("consume gifts", () -> gifts.currentPanel, 7, 1);
		tab(gifts, 158, 0);
		tap(345, 235);
		served("S:16011&0");
		shows("Enter your gift code");
		back(GameClient.STATE_WORLD);

		// The VIP centre's own VIP gift panel registers under 25 after this screen's one.
		tap(773, 33);
		run.waitFor(338, 3000);
		back(GameClient.STATE_WORLD);
		tap(773, 86);
		run.waitFor(343, 3000);
		// The third tab now shows list type 25, with 1 row.
		tab(gifts, 125, 25);
		rows("VIP gifts", () -> gifts.currentPanel, 25, 1);
	}

	@Test
	public void activityHubAdventureAndAssistant() throws Exception {
		run = JobRun.enterWorld();
		tap(676, 62);
		served("S:18200&0");
		run.waitFor(339, 3000);
		final ActivityHub hub = ActivityHub.getInstance();
		rows("daily", () -> hub.currentPanel, 1, 2);
		int[] types = {4, 3, 32, 5};
		for (int i = 0; i < types.length; i++) {
			// The loop index changes on each pass, so the lambda needs this final copy of the type
			// it waits for.
			final int type = types[i];
			tab(hub, 92 + 33 * i, type);
			// These tabs are only checked to have some rows, not an exact count.
			until("hub tab " + type, () -> hub.currentPanel.getListType() == type && !hub.currentPanel.getItems().isEmpty());
		}
		// The fifth tab, at y 224, opens list type 33 and sends its own request.
		tab(hub, 224, 33);
		served("S:18241&0");
		tap(180, 62);
		tap(180, 287);
		served("S:18245&0&0");
		shows("Adventure run: found a Gold pouch");
		tap(525, 292);
		served("S:18244&-1");
		shows("All rewards moved to your bag");
		back(GameClient.STATE_WORLD);

		tap(653, 455);
		run.waitFor(342, 3000);
		rows("assistant", () -> AssistantPanel.getInstance(), 41, 3);
		tap(113, 65);
		served("S:12216&41&1");
		shows("Claimed the 10-point reward");
	}

	@Test
	public void guessGameResultsOfferTheirButtons() throws Exception {
		run = JobRun.enterWorld();
		tap(740, 90);
		served("S:14233&0");
		run.waitFor(348, 3000);
		tap(200, 225);
		served("S:14230&1&0");
		// Waits 4 s before tapping the result's rows.
		GameStart.pass(4000);
		// A win (reward type 1) offers only 再来 (S:14231&1): the second row stays empty.
		tap(200, 280);
		GameStart.pass(300);
		assertFalse(printed("S:14232&0"));
		tap(200, 215);
		served("S:14231&1");
		tap(110, 225);
		served("S:14230&2&0");
		GameStart.pass(4000);
		// A loss (reward type 0) also offers 耍赖.
		tap(200, 280);
		served("S:14232&0");
	}

	/**
	 * Builds a panel record in this order: a list-type byte, two header bytes (0 and -3), a
	 * row-count byte, then for each row three strings, a byte and a string, and finally the string
	 * "text", two bytes and an int. writeByte keeps only the low 8 bits, so the row count fits
	 * only up to 127.
	 */
	private static DataInputStream record(int listType, String... rowNames) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(listType);
		out.writeByte(0);
		out.writeByte(-3);
		out.writeByte(rowNames.length);
		for (String name : rowNames) {
			out.writeUTF(name);
			out.writeUTF("");
			out.writeUTF("");
			out.writeByte(0);
			out.writeUTF("");
		}
		out.writeUTF("text");
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void registryRoutesARecordToTheLastPanelOfItsListType() throws Exception {
		FriendListPanel friends = new FriendListPanel();
		BlacklistPanel first = new BlacklistPanel();
		BlacklistPanel second = new BlacklistPanel();
		// A record of type 14 must reach only the blacklist panel created last, leaving the
		// earlier one and the friends list empty.
		PanelRegistry.readPanelState(record(14, "Troll"));
		assertEquals(0, friends.getItems().size());
		assertEquals(0, first.getItems().size());
		assertEquals(1, second.getItems().size());
		PanelRegistry.readPanelState(record(13, "Archer", "Mage"));
		assertEquals(2, friends.getItems().size());
		DataInputStream unknown = record(99, "Nobody");
		PanelRegistry.readPanelState(unknown);
		// The record of type 99 is left with unread bytes, which shows the registry did not
		// consume it.
		assertTrue("an unknown list type leaves its record unread", unknown.available() > 0);
	}

	@Test
	public void listPagingScrollsByAFifthOfTheDragWithinItsRange() throws Exception {
		FriendListPanel list = new FriendListPanel();
		PanelRegistry.readPanelState(record(13, "a", "b", "c", "d", "e", "f"));
		list.computeLayout();
		// Six rows fit inside the list, so no paging is set up.
		assertFalse("six rows fit", list.scrollable);
		PanelRegistry.readPanelState(record(13, "a", "b", "c", "d", "e", "f", "g", "h"));
		list.computeLayout();
		assertTrue("eight rows page", list.scrollable);
		// maxScroll is set by hand, so the clamping checks below do not depend on the computed
		// layout.
		list.maxScroll = 50;
		list.onDrag(250, 300);
		list.onTouch(250, 250);
		// Moving 50 px up from the grab point at y 300 scrolls by a fifth of that, to -10.
		assertEquals(-10, list.scrollOffset);
		list.onTouch(250, 100);
		assertEquals("clamped to the last page", -50, list.scrollOffset);
		list.onTouch(700, 400);
		assertEquals("a move outside the list does not scroll", -50, list.scrollOffset);
		list.onRelease(250, 100);
		list.onDrag(250, 60);
		// Dragging downwards would push the offset above zero, so it is held at 0.
		list.onTouch(250, 310);
		assertEquals("clamped to the first page", 0, list.scrollOffset);
	}

	@Test
	public void restrictedGuildViewsTheApplicantById() throws Exception {
		ItemJobsTest.offline();
		GuildTabs guild = GuildTabs.getInstance();
		guild.restricted = true;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The int and string fields of one applicant are written in the order loadData reads them;
		// the applicant's id, 3005, is the value that must appear in the request.
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(1);
		out.writeUTF("Newbie");
		out.writeInt(3);
		out.writeInt(0);
		out.writeInt(3005);
		out.writeUTF("17&3005");
		guild.applyTab.loadData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// the one button of the restricted view, 查看玩家, held
		GameClient.dragX = 170;
		GameClient.dragY = 290;
		// With dragX and dragY held over the button, draw acts on it and prints the request that
		// printed then finds.
		guild.applyTab.draw();
		assertTrue(printed("request = S:12154&3005"));
	}
}
