package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Character, items and workshops from the start, against the stand-in's world.txt. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ItemJobsTest {
	private PrintStream out;
	/** The requests the client logs as it sends them ("通用request = S:..."). */
	private final List<String> sent = new ArrayList<String>();

	@Before
	public void watchRequests() {
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.write(b);
					return;
				}
				String text = new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
				line.reset();
				int at = text.indexOf("request = ");
				if (at >= 0) {
					synchronized (sent) {
						sent.add(text.substring(at + 10).trim());
					}
				}
			}
		}, true));
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	private boolean sentStarting(String prefix) {
		synchronized (sent) {
			for (String request : sent)
				if (request.startsWith(prefix))
					return true;
			return false;
		}
	}

	private int sentCount(String prefix) {
		synchronized (sent) {
			int count = 0;
			for (String request : sent)
				if (request.startsWith(prefix))
					++count;
			return count;
		}
	}

	/** Polls until the request (or one it starts) has gone out and its answer has been handled. */
	private void awaitAnswer(String request) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!sentStarting(request) || GameClient.hasPendingInput()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no answer to " + request + "; sent " + sent);
			GameStart.pass(50);
		}
		GameStart.pass(300);
	}

	/** Enters the world and lets the answers pushed after the entry settle. */
	private static JobRun enter() throws Exception {
		JobRun run = JobRun.enterWorld();
		GameStart.pass(1000);
		return run;
	}

	/** Taps until the request goes out (a tap while an answer is awaited is ignored), then awaits its answer. */
	private void tapFor(JobRun run, int x, int y, String request) throws InterruptedException {
		for (int tries = 0; tries < 5 && !sentStarting(request); ++tries) {
			run.tap(x, y);
			long end = System.currentTimeMillis() + 1000;
			while (!sentStarting(request) && System.currentTimeMillis() < end)
				GameStart.pass(50);
		}
		awaitAnswer(request);
	}

	/** Taps until the condition holds (a tap while an answer is awaited is ignored). */
	private static void tapUntil(JobRun run, int x, int y, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int tries = 0; tries < 5 && !done.call(); ++tries) {
			run.tap(x, y);
			GameStart.pass(400);
		}
		assertTrue(done.call());
	}

	/** Taps until the screen opens (a tap while an answer is awaited is ignored). */
	private static void open(JobRun run, int x, int y, int state) throws Exception {
		for (int tries = 0; tries < 5 && GameClient.gameState != state; ++tries) {
			run.tap(x, y);
			long end = System.currentTimeMillis() + 1500;
			while (GameClient.gameState != state && System.currentTimeMillis() < end)
				GameStart.pass(50);
		}
		run.waitFor(state, 100);
	}

	/** The game's state without the program running; requests are only logged. */
	static void offline() {
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.gfx = Image.create(800, 480).getGraphics();
	}

	/** One frame of the screen with the pointer held at x, y. */
	private static void press(Runnable draw, int x, int y) {
		GameClient.dragX = x;
		GameClient.dragY = y;
		draw.run();
		GameClient.dragX = 0;
		GameClient.dragY = 0;
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static Item listItem(int list, int index) {
		return (Item) GameClient.instance.inventoryLists[list].elementAt(index);
	}

	private static void town(JobRun run) throws InterruptedException {
		run.tap(20, 455);
		long end = System.currentTimeMillis() + 3000;
		do
			GameStart.pass(100);
		while (GameClient.hasPendingInput() && System.currentTimeMillis() < end);
	}

	/** In a workshop with the picker open: picks the grid slot and presses 添加. */
	private void pick(JobRun run, int slot, String expected) throws Exception {
		assertTrue("picker open", GameClient.isDialogOpen);
		// the first item comes picked; a tap on a picked item asks for its details instead
		final Object item = GameClient.instance.pendingItems.elementAt(slot);
		if (slot > 0)
			tapUntil(run, 633 + slot * 38, 118, () -> GameClient.selectedItem == item);
		for (long end = System.currentTimeMillis() + 3000; GameClient.selectedItem != item && System.currentTimeMillis() < end;)
			GameStart.pass(50);
		assertTrue(GameClient.selectedItem == item);
		tapFor(run, 650, 287, expected);
		assertFalse(GameClient.isDialogOpen);
	}

	@Test
	public void attributesStatusTitlesAndAchievements() throws Exception {
		JobRun run = enter();
		open(run, 40, 40, 30);
		GameStart.pass(500);
		assertEquals(1200, GameClient.instance.coinsA);
		assertEquals(10, GameClient.instance.baseAttrs[0]);
		assertEquals(5, GameClient.player.attrTable[0][0]);
		// track 0 is affordable: its costs are taken locally and the new levels go out
		tapFor(run, 587, 101, "S:12153&1&6&5&12&12");
		assertEquals(1100, GameClient.instance.coinsA);
		assertEquals(8, GameClient.instance.baseAttrs[0]);
		assertFalse(GameClient.instance.isCheckedBox);
		// track 1 needs 50 arena points of 30: refused, the unmet condition is reported
		tapFor(run, 587, 141, "S:12153&0&1&1&0&1");
		assertEquals(1100, GameClient.instance.coinsA);
		assertEquals(5, GameClient.player.attrTable[1][0]);
		// save sends the levels
		tapFor(run, 445, 295, "S:12112&1&6&5&12&12");
		// the other tabs load their lists from the stand-in
		tapFor(run, 58, 83, "S:12165&18&0");
		assertTrue(GameClient.instance.statusTable, GameClient.instance.statusTable.startsWith("Rank:3/n"));
		tapFor(run, 58, 116, "S:12165&19&0");
		tapFor(run, 58, 149, "S:12165&2&0");
		ItemListPanel titles = (ItemListPanel) InfoTabs.getInstance().panels.elementAt(2);
		assertEquals("Slime hunter", ((Item) titles.getItems().elementAt(0)).itemName);
		ItemListPanel achievements = (ItemListPanel) InfoTabs.getInstance().panels.elementAt(3);
		assertEquals(2, achievements.getItems().size());
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
	}

	@Test
	public void backpackEquipUseSortSellAndMail() throws Exception {
		JobRun run = enter();
		open(run, 551, 455, 44);
		awaitAnswer("S:12210&0");
		assertEquals("Iron Sword", listItem(0, 0).itemName);
		assertEquals(3, GameClient.instance.inventoryLists[1].size());
		final TabbedMenuScreen bag = TabbedMenuScreen.getInstance();
		tapUntil(run, 58, 60, () -> bag.currentPanel == bag.panels.elementAt(0));
		// the cap in the bag: equip it
		tapUntil(run, 335, 63, () -> GameClient.selectedItem != null);
		assertEquals("Leather Cap", GameClient.selectedItem.itemName);
		// a bag item is compared, an equipped one viewed: the answers are server dialogs
		tapFor(run, 427, 300, "S:12809&5002");
		assertEquals(GameClient.STATE_MAIL, GameClient.gameState);
		run.key(111);
		run.waitFor(44, 3000);
		tapUntil(run, 133, 63, () -> GameClient.selectedItem.itemId == 5001);
		tapFor(run, 427, 300, "S:12215&0&1&5001");
		assertEquals(GameClient.STATE_MAIL, GameClient.gameState);
		run.key(111);
		run.waitFor(44, 3000);
		tapUntil(run, 335, 63, () -> GameClient.selectedItem.itemId == 5002);
		tapFor(run, 507, 300, "S:12806&1&5002&0");
		assertEquals(2, GameClient.instance.inventoryLists[0].size());
		// a potion: use it
		tapUntil(run, 335, 63, () -> GameClient.selectedItem.itemId == 6101);
		tapFor(run, 507, 300, "S:12802&6101&0");
		assertEquals("Leather Cap", listItem(1, 0).itemName);
		// the equipped sword: unequip it, then sort
		tapUntil(run, 133, 63, () -> GameClient.selectedItem.itemId == 5001);
		tapFor(run, 507, 300, "S:12807&5001");
		assertEquals(0, GameClient.instance.inventoryLists[0].size());
		tapFor(run, 347, 300, "S:12804&0");
		assertEquals("Health potion", listItem(1, 0).itemName);
		// sell the potion: the bag lists without it
		tapUntil(run, 335, 63, () -> GameClient.selectedItem.itemId == 6101);
		tapFor(run, 587, 300, "S:13302&0&6101&0&");
		assertEquals("Mana potion", listItem(1, 0).itemName);
		// mail tab
		tapFor(run, 58, 93, "S:12165&22&0");
		assertEquals("Welcome", ((Item) ((ItemListPanel) TabbedMenuScreen.getInstance().panels.elementAt(1)).getItems().elementAt(0)).itemName);
	}

	@Test
	public void enhanceUpgradeAppraiseAndStarFromTheTown() throws Exception {
		JobRun run = enter();
		town(run);
		// enhance: the cap costs more than held, the server marks it unusable and 强化 sends nothing
		open(run, 170, 233, 324);
		awaitAnswer("S:14210&0");
		assertEquals(2, GameClient.instance.pendingItems.size());
		pick(run, 1, "S:14210&2&5002");
		run.tap(162, 198);
		GameStart.pass(400);
		assertFalse(sentStarting("S:14210&1&"));
		run.tap(85, 70);
		GameStart.pass(300);
		pick(run, 0, "S:14210&2&5001");
		tapFor(run, 162, 198, "S:14210&1&5001");
		assertEquals(4, listItem(0, 0).level);
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
		assertFalse("the picker closes with its screen", GameClient.isDialogOpen);
		// upgrade: spend one level of the stone locally (+10 progress), then save
		open(run, 284, 173, 326);
		awaitAnswer("S:14215&0");
		pick(run, 0, "S:14215&2&5001&0");
		tapUntil(run, 163, 148, () -> (Integer) field(UpgradePanel.getInstance(), "progress") == 50);
		// the protection toggle's answer keeps the spent level; the save's answer is shown
		tapFor(run, 426, 243, "S:14215&2&5001&1");
		assertEquals(50, field(UpgradePanel.getInstance(), "progress"));
		tapFor(run, 385, 95, "S:14215&1&5001&0&7001&1&0&0&0&0&0&0&0&0&0&0&0&0&0&0");
		assertEquals(70, field(UpgradePanel.getInstance(), "progress"));
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
		// appraise the first line
		open(run, 461, 124, 329);
		awaitAnswer("S:14211&0");
		pick(run, 0, "S:14211&2&5001");
		tapFor(run, 410, 110, "S:14211&1&5001&1");
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
		// star upgrade
		open(run, 699, 183, 327);
		awaitAnswer("S:14214&0");
		pick(run, 0, "S:14214&2&5001&0");
		tapFor(run, 375, 65, "S:14214&1&5001&0");
	}

	@Test
	public void refineGemMiningGemInlayAndSoulVessels() throws Exception {
		JobRun run = enter();
		town(run);
		// the refine building lies past the right edge: swipe the town left first
		GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_DOWN, 700, 300);
		GameStart.pass(100);
		GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_MOVE, 200, 300);
		GameStart.pass(100);
		GameStart.touch(run.activity.gameView, android.view.MotionEvent.ACTION_UP, 200, 300);
		GameStart.pass(600);
		open(run, 730, 219, 325);
		awaitAnswer("S:14213&0");
		pick(run, 0, "S:14213&2&5001");
		tapFor(run, 342, 110, "S:14213&1&5001&1");
		tapFor(run, 417, 110, "S:14213&3&5001");
		tapFor(run, 490, 250, "S:14213&4&5001&1&1&0");
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
		// gem mining: summon, then its 宝石镶嵌 button opens the inlay
		open(run, 627, 77, 331);
		awaitAnswer("S:14216&0");
		tapFor(run, 654, 246, "S:14216&0&2&0");
		assertEquals(1100, GameClient.instance.coinsA);
		open(run, 60, 162, 328);
		awaitAnswer("S:14212");
		pick(run, 0, "S:14212&2&5001");
		// no gem for the second slot: with nothing picked 添加 sends nothing, 取消 closes the picker
		tapFor(run, 388, 175, "S:14212&5&5001&2");
		assertTrue(GameClient.isDialogOpen);
		run.tap(650, 287);
		GameStart.pass(400);
		assertFalse(sentStarting("S:14212&3&"));
		assertTrue(GameClient.isDialogOpen);
		run.tap(730, 287);
		GameStart.pass(300);
		assertFalse(GameClient.isDialogOpen);
		// an empty slot: 镶嵌 lists the gems in the picker, the picked gem is inlaid
		tapFor(run, 388, 115, "S:14212&5&5001&1");
		assertEquals("Ruby", ((Item) GameClient.instance.pendingItems.elementAt(0)).itemName);
		pick(run, 0, "S:14212&3&5001&1&8001");
		// the filled slot: 升级 lists the feed gems; one tap feeds one, 保存 sends what was used
		tapFor(run, 388, 115, "S:14212&6&5001&1");
		tapUntil(run, 635, 130, () -> ((Gem) ((java.util.Vector) field(GemInlay.getInstance(), "gems")).elementAt(0)).usedCount > 0);
		tapFor(run, 647, 291, "S:14212&4&5001&1&1&4&8002&1");
		run.key(111);
		run.waitFor(331, 3000);
		run.key(111);
		run.waitFor(GameClient.STATE_WORLD, 3000);
		// soul vessels from the HUD: a learnable skill fills the vessel's first free slot
		open(run, 773, 298, 80);
		awaitAnswer("S:18130&1");
		assertEquals("Flame soul", GameClient.instance.exchangeNames[0]);
		tapUntil(run, 420, 98, () -> field(SpiritSkillScreen.getInstance(), "selectedSkill") != null);
		tapFor(run, 500, 62, "S:18124&101&1&9101");
		assertEquals("Ice shard", GameClient.instance.skillTable[0][1].itemName);
	}

	@Test
	public void skillShopAndBeastGrowthFromTheStatusPage() throws Exception {
		JobRun run = enter();
		open(run, 40, 40, 30);
		tapFor(run, 58, 83, "S:12165&18&0");
		// the status page's server buttons: L:346 opens the skill shop, whose list comes from the stand-in
		run.tap(600, 430);
		run.waitFor(346, 3000);
		awaitAnswer("S:12165&8&0");
		tapFor(run, 357, 75, "S:13450&1&1&0&0");
		assertEquals("level 2, 400 coins", ((Item) SkillShopScreen.getInstance().getItems().elementAt(0)).description);
		run.key(111);
		run.waitFor(30, 3000);
		// the beast growth button asks for the beast, whose answer opens its screen
		open(run, 715, 430, GameClient.STATE_BEAST_GROWTH);
		awaitAnswer("S:14402&1&1&1&1");
		assertEquals(2, ((Item) GameClient.instance.tradeSlots.elementAt(0)).level);
		tapFor(run, 160, 175, "S:14404&0&0&0");
		assertEquals(34, GameClient.instance.attributeData[4]);
		tapFor(run, 385, 260, "S:14404&0&1&");
		// the saved values are the current ones: another tap saves nothing
		int saves = sentCount("S:14404&0&1&");
		run.tap(385, 260);
		GameStart.pass(400);
		assertEquals(saves, sentCount("S:14404&0&1&"));
		tapFor(run, 549, 432, "S:14403&0&2&0");
		assertEquals(1, ((Item) GameClient.instance.tradeSlots.elementAt(0)).level);
	}

	@Test
	public void itemRecordsAreReadInTheirOrder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeInt(5001);
		data.writeUTF("Iron Sword");
		data.writeShort(2);
		data.writeShort(7);
		data.write(new byte[] {1, 3, 1, 0, 2});
		data.writeInt(100);
		data.write(new byte[] {4, 5});
		data.writeInt(0);
		data.writeUTF("Ranger");
		data.writeInt(300);
		data.writeInt(42);
		data.write(new byte[] {1, 2, 3, 4, 9});
		data.writeUTF("");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Item item = new Item();
		assertTrue(item.readItem(in));
		assertEquals(7, item.level);
		assertEquals(2, item.gridX);
		assertEquals(100, item.value);
		assertEquals(5, item.extraB);
		Item empty = new Item();
		assertFalse("id 0 ends the record", empty.readItem(in));
		Item rank = RecordReader.readRecord(-5, in);
		assertEquals("Ranger", rank.itemName);
		assertEquals(44, rank.extraB);
		assertEquals("42", rank.description);
		assertEquals(9, rank.level);
		assertEquals(0, rank.value);
		assertEquals(0, in.available());
	}

	@Test
	public void backpackUseWaitsForTheAwaitedAnswer() throws Exception {
		offline();
		final BackpackPage bag = new BackpackPage();
		Item potion = new Item();
		potion.itemId = 6101;
		GameClient.selectedItem = potion;
		// an answer is awaited
		GameClient.awaitingReply = true;
		press(bag::draw, 507, 292);
		assertFalse(sentStarting("S:12802&"));
		GameClient.awaitingReply = false;
		press(bag::draw, 507, 292);
		assertTrue("once answered, 使用 goes out", sentStarting("S:12802&6101&0"));
	}

	@Test
	public void closingGemMiningEndsTheOneClickLoop() throws Exception {
		offline();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream state = new DataOutputStream(bytes);
		state.write(new byte[] {0, 1});
		state.writeInt(500);
		state.writeInt(1200);
		state.write(new byte[] {1, 1});
		state.writeShort(0);
		for (int i = 0; i < 5; ++i)
			state.writeInt(0);
		state.writeByte(0);
		final GemMiningScreen mining = GemMiningScreen.getInstance();
		mining.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// 一键开采 (menu entry 5): mining is unlocked, so the loop starts
		java.lang.reflect.Method menu = GemMiningScreen.class.getDeclaredMethod("handleAction", int.class);
		menu.setAccessible(true);
		menu.invoke(mining, 5);
		assertEquals(1, sentCount("S:14216&0&3&1"));
		mining.onKeyPress(0x80000);
		// the answer to the last request comes after the screen closed
		mining.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, sentCount("S:14216&0&3&1"));
	}

	@Test
	public void bonusButtonSendsItsRequestOnceAndTheCountdownEnds() throws Exception {
		offline();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.write(new byte[] {0, -5, 1});
		data.writeUTF("Mage");
		data.writeInt(0);
		data.writeInt(0);
		data.write(new byte[] {-1, 0, 0, 1, 8});
		data.writeUTF("2002");
		data.writeUTF("Friends");
		data.writeByte(1);
		data.writeUTF("Remove");
		data.writeUTF("S:12207&1&0");
		data.writeByte(0);
		data.writeInt(2);
		final BonusPanel panel = new BonusPanel("Friends", 13);
		panel.loadData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		press(panel::updateButtons, 700, 425);
		assertEquals(1, sentCount("S:12207&1&0&2002"));
		assertTrue(panel.hasCountdown);
		panel.lastTickMillis -= 3000;
		panel.updateCountdown();
		assertFalse("the countdown ends at zero", panel.hasCountdown);
	}
}
