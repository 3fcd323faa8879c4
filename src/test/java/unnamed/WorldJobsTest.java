package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import fantastic.dpol.uc.MyActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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
	public void capture() {
		out = System.out;
		log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				log.write(b);
				out.write(b);
			}
		}, true));
	}

	/** Starts the program, logs in and enters the stand-in's world. */
	void enter() throws Exception {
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
		long end = System.currentTimeMillis() + ms * 3; // slow machines
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in " + ms * 3 + " ms");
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

	/** A private field of a screen, read for a check. */
	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void tapButton(ActionButton button) throws InterruptedException {
		until(() -> button.drawX > 0 || button.drawY > 0, 3000);
		run.tap(button.drawX + button.icon.getWidth() / 2, button.drawY + button.icon.getHeight() / 2);
	}

	/** The back key until the world shows again. */
	void backToWorld() throws InterruptedException {
		for (int i = 0; i < 6 && GameClient.gameState != GameClient.STATE_WORLD; ++i) {
			run.key(KeyEvent.KEYCODE_ESCAPE);
			GameStart.pass(400);
		}
		assertEquals(GameClient.STATE_WORLD, GameClient.gameState);
	}

	@Test
	public void keysJoystickAndTapMoveThePlayerStepByStep() throws Exception {
		enter();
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
		assertNotEquals("one step, not a jump", to, cell());
		until(() -> !player.followingPath, 8000);
		assertEquals(to, cell());
		String report = String.format("request 2204 from '[^']*': %02x %02x\\R", to % 32, to / 32);
		until(() -> java.util.regex.Pattern.compile(report).matcher(log.toString()).find(), 4000);
	}

	@Test
	public void gatesTransferTheMapAndALockedGateRefuses() throws Exception {
		enter();
		assertEquals(2, GameClient.mapData.transportCount);
		tapCell(404);
		until(() -> cell() == 404, 15000);
		GameStart.pass(300);
		assertTrue("the locked gate's tip", GameClient.instance.chatPanel.notices.contains("你不满足通过条件"));
		assertFalse(sent("request 2200"));

		tapCell(394);
		until(() -> sent("request 2200"), 15000);
		// the map info follows the player's entry in the same answer
		until(() -> cell() == 4 * 32 + 4 && GameClient.mapData.spawnTile != 266, 5000);
		assertEquals("the gate line's spawn cell", 136, GameClient.mapData.spawnTile);
	}

	int count(String text) {
		int n = 0;
		for (String line : log.toString().split("\n"))
			if (line.startsWith("[stand-in] request") && line.contains(text))
				++n;
		return n;
	}

	@Test
	public void questTrackerAutoPathNpcTalkDialogAndGathering() throws Exception {
		enter();
		MainMenuScreen hud = MainMenuScreen.getInstance();
		tapButton(hud.slotButton6);
		until(() -> GameClient.gameState == 349 && sent("S:12165&20&0"), 5000);
		backToWorld();

		// The tracker tab, then the selected (first) quest: its route leads to the Elder.
		int top = MainMenuScreen.loadImage("1").getHeight();
		run.tap(75, top + 12);
		int rowY = top + 2 + MainMenuScreen.loadImage("71").getHeight() + 2 + GameClient.taskListScrollY;
		run.tap(30, rowY + 6);
		until(() -> sent("S:12711&102"), 3000);
		until(() -> sent("request 2208"), 15000);
		until(() -> GameClient.gameState == GameClient.STATE_MAIL, 3000);
		assertEquals("Elder", Dialog.current.title);
		assertEquals(3, Dialog.current.rows.length);
		int windowHeight = GameClient.fontHeight * 7 + 120;
		run.tap((GameClient.screenWidth - 400) / 2 + 60, (GameClient.screenHeight - windowHeight) / 2 + GameClient.fontHeight * 7 + 100);
		until(() -> sent("S:12702&102"), 3000);
		until(() -> GameClient.instance.taskEntries[0].endsWith("Clear the field"), 3000);
		backToWorld();

		// Tapping an NPC selects it (its kind is its index), tapping again talks to it.
		Npc smith = GameClient.npcList[1];
		assertEquals(1, smith.kind);
		int talks = count("request 2208");
		tapWorld(smith.pixelX, smith.pixelY - 30);
		until(() -> !GameClient.player.followingPath, 8000);
		tapWorld(smith.pixelX, smith.pixelY - 30);
		assertEquals(4, Actions.targetType);
		assertEquals(1, Actions.targetId);
		tapWorld(smith.pixelX, smith.pixelY - 30);
		until(() -> count("request 2208") > talks, 8000);
		backToWorld();

		// The herb: tap to select, tap again to walk there and gather it.
		MapResource herb = GameClient.findResource(77, false);
		assertNotNull(herb);
		tapWorld(herb.screenX() + 18, herb.screenY() + 18);
		until(() -> !GameClient.player.followingPath, 8000);
		tapWorld(herb.screenX() + 18, herb.screenY() + 18);
		tapWorld(herb.screenX() + 18, herb.screenY() + 18);
		until(() -> sent("S:13016&2&77"), 8000);
		until(() -> GameClient.findResource(77, false).state == 1, 3000);
	}

	@Test
	public void attackSkillDamageDeathAndRevive() throws Exception {
		enter();
		Monster slime = Monster.monsters[0];
		tapWorld(slime.pixelX, slime.pixelY - 10);
		until(() -> !GameClient.player.followingPath, 10000);
		until(() -> Actions.targetType == 2 && Actions.targetId == 0, 3000);
		run.tap(698, 357);
		until(() -> slime.health == 75, 5000);
		until(() -> slime.isDead(), 10000);
		assertEquals(4, count("request 2501"));

		// The skill on shortcut slot 0 (key 3) casts skill 101 at the wolf, the next target.
		until(() -> Actions.targetType == 2 && Actions.targetId == 1, 5000);
		hold(KeyEvent.KEYCODE_3, 100);
		until(() -> sent("request 3525"), 8000);
		assertTrue(GameClient.instance.itemCooldowns[0] > 0);

		// After the skill the player fights the wolf on; it strikes back, three attacks leave the player dead.
		Monster wolf = Monster.monsters[1];
		until(() -> GameClient.gameState == 337, 15000);
		assertTrue(GameClient.player.isDead());
		assertTrue(wolf.health > 0);
		int top = (GameClient.screenHeight - (GameClient.fontHeight * 8 + 50) * 2 / 3) / 2;
		run.tap(GameClient.screenWidth / 2, top + (GameClient.fontHeight * 8 + 50) * 2 / 3 - 20);
		until(() -> sent("S:12113&1&1"), 3000);
		until(() -> GameClient.gameState == GameClient.STATE_WORLD && !GameClient.player.isDead(), 5000);
		assertEquals(25, GameClient.player.health);

		// Revived at level 16 beside Archer (16): walking up and the target switch (key 1) select him, a tap on him
		// attacks (2501 type 1, his id), the answer lowers his health.
		until(() -> !GameClient.player.followingPath, 8000);
		OtherPlayer archer = (OtherPlayer) GameClient.itemMap.get("2001");
		tapWorld(archer.pixelX + T + T / 2, archer.pixelY + T / 2);
		until(() -> !GameClient.player.followingPath, 8000);
		run.key(KeyEvent.KEYCODE_1);
		until(() -> Actions.targetType == 1 && Actions.targetId == 2001, 5000);
		tapWorld(archer.pixelX, archer.pixelY - 20);
		until(() -> sent("': 01 00 00 07 d1"), 8000);
		until(() -> ((OtherPlayer) GameClient.itemMap.get("2001")).health == 15, 3000);
	}

	@Test
	public void worldMapStagesSweepInstanceAutoBattleAndClearResult() throws Exception {
		enter();
		MainMenuScreen hud = MainMenuScreen.getInstance();
		tapButton(hud.buttonSettings);
		until(() -> GameClient.gameState == 330 && sent("S:14220&-1"), 5000);
		// The first map: a tap selects it, a second one opens its stages.
		run.tap(52, 202);
		run.tap(52, 202);
		until(() -> sent("S:14220&1&0") && GameClient.gameState == 333, 5000);
		// The first stage: its detail, then the sweep and the challenge buttons of its panel.
		run.tap(238 + 17, 57 + 17);
		run.tap(130 + 40, 300 + 20);
		until(() -> sent("S:14222&1&1&1"), 3000);
		until(() -> "Swept stage 1".equals(field(StageSelectScreen.getInstance(), "message")), 3000);

		run.tap(35 + 40, 300 + 20);
		until(() -> sent("S:15304&1") && GameClient.gameState == GameClient.STATE_WORLD, 5000);
		until(() -> Monster.monsters != null && hud.buttonPrev.drawX > 0, 3000);

		// Auto-battle: the instance button turns flag 11 on, the player picks a monster and fights.
		tapButton(hud.buttonPrev);
		until(() -> GameClient.player.hasFlag(11), 3000);
		until(() -> sent("request 2501"), 15000);

		// Leaving gives the clear result.
		run.tap(30, GameClient.screenHeight - 20);
		until(() -> sent("S:14223&0") && GameClient.gameState == 336, 5000);
		assertEquals(120, field(SlotMachinePanel.getInstance(), "targetNumber"));
		// Its continue image sends the server's label and code; the answer leads back to the field.
		Image next = StageSelectScreen.loadImage(105);
		run.tap(20 + next.getWidth() / 2, GameClient.screenHeight - next.getHeight() / 2);
		until(() -> sent("S:14224&1") && GameClient.gameState == GameClient.STATE_WORLD, 5000);
	}

	@Test
	public void nearbyPlayersViewAPlayerTrialStageAndTownBuildings() throws Exception {
		enter();
		MainMenuScreen hud = MainMenuScreen.getInstance();
		// The field's exp header opens the nearby list; its players tab asks list 39.
		run.tap(GameClient.screenWidth / 2 + 40, 8);
		until(() -> GameClient.gameState == 0x155, 3000);
		run.tap(60, 100 + 12);
		until(() -> sent("S:12165&39&0") && PlayerListPanel.getInstance().items.size() == 2, 5000);
		// The first player is selected: "view" asks for that player and shows the answer.
		run.tap(225, 316);
		until(() -> sent("S:12215&12&2001") && GameClient.gameState == 335, 5000);
		assertEquals("Ranger", field(PlayerInfoScreen.getInstance(), "title"));
		backToWorld();

		// The NPC tab: a second tap on the Smith's row asks his route; back in the world the player walks there and talks.
		run.tap(GameClient.screenWidth / 2 + 40, 8);
		until(() -> GameClient.gameState == 0x155, 3000);
		run.tap(60, 60 + 12);
		run.tap(360, 80);
		run.tap(360, 80);
		until(() -> sent("S:13016&1&2") && GameClient.player.autoPath != null, 3000);
		backToWorld();
		until(() -> sent("request 2208") && GameClient.gameState == GameClient.STATE_MAIL, 15000);
		assertEquals(367, cell());
		backToWorld();

		// The field's close button leads to the town; its first building is the enhance workshop.
		tapButton(hud.buttonClose);
		GameStart.pass(500);
		int[] slot = MainMenuScreen.slotLayoutA[0];
		run.tap(slot[0] - 31 + 26, slot[1] - slot[3] + slot[3] / 2);
		until(() -> sent("S:14210&0") && GameClient.gameState == 324, 5000);
		GameStart.pass(500);
		backToWorld();

		// The world map's third map is the trial stage: HUD state 5 asks for it and it opens.
		tapButton(hud.buttonSettings);
		until(() -> GameClient.gameState == 330, 5000);
		run.tap(118, 265);
		until(() -> sent("S:14220&3&2") && sent("S:15308&1") && GameClient.gameState == 344, 5000);
		MainMenuPanel trial = MainMenuPanel.getInstance();
		assertEquals(3, trial.power);
		// Slot 1 is unlocked (required 1) and can be picked; slot 2 is locked.
		int column = StageSelectScreen.loadImage(42).getWidth() + 10;
		run.tap(50 + column + 30, 130 + 15);
		until(() -> MenuScreen.selectedRow == 1, 3000);
		run.tap(50 + 30, 163 + 15);
		assertEquals(1, MenuScreen.selectedRow);
		// The sweep reaches the claim threshold, the claim starts a round below the required level, the skip reaches it.
		run.tap(130 + 40, 285 + 15);
		until(() -> sent("S:14222&3&3&1&1") && trial.canClaim, 3000);
		run.tap(50 + GameClient.screenWidth / 2 - 40 + 35, 40);
		until(() -> sent("S:15308&2") && trial.canSkip, 3000);
		run.tap(50 + GameClient.screenWidth / 2 - 40 + StageSelectScreen.loadImage(46).getWidth() + 35, 40);
		until(() -> sent("S:15309&0") && trial.level == 1 && !trial.canSkip, 3000);
		// The challenge enters the stage.
		run.tap(35 + 40, 285 + 15);
		until(() -> sent("S:15304&3") && GameClient.gameState == GameClient.STATE_WORLD, 5000);
	}

	/** The program on its host with its loop ended: the test draws its screens, on the program's assets. */
	static void stopped() throws Exception {
		GameStart.start(new MyActivity[1]);
		GameClient.gameThread = null;
		GameStart.pass(300);
		GameClient.gfx = Image.create(800, 480).getGraphics();
	}

	@Test
	public void bothTargetPanelsDrawAMonsterTargetNotYetInTheList() throws Exception {
		stopped();
		GameClient.player.attributes[0] = 3;
		Monster.monsters = new Monster[0];
		Actions.targetType = 2;
		Actions.targetId = 0;
		MainMenuScreen hud = MainMenuScreen.getInstance();
		// The wide and the narrow layout.
		for (String panel : new String[] {"drawDetailPanelWide", "drawDetailPanelNarrow"}) {
			java.lang.reflect.Method draw = MainMenuScreen.class.getDeclaredMethod(panel);
			draw.setAccessible(true);
			draw.invoke(hud);
		}
	}

	@Test
	public void aTapOnTheStagePanelsChallengeSendsOneRequest() throws Exception {
		stopped();
		final StringBuilder sent = new StringBuilder();
		GameClient.netConnection = new GameConnection("", 0) {
			public void handleRequest(NetworkClient client, String request) {
				sent.append(request).append('\n');
			}

			public void sendPair(String first, String second) {
			}
		};
		// One stage: record 1, map 1, unlocked; backdrop 0, selected stage 0, none cleared.
		byte[] stages = {1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0};
		StageSelectScreen screen = StageSelectScreen.getInstance();
		screen.loadStages(new DataInputStream(new ByteArrayInputStream(stages)));
		GameClient.touchX = 35 + 40;
		GameClient.touchY = 300 + 20;
		screen.draw();
		assertEquals("S:15304&1\n", sent.toString());
	}

	// ---- rules, on a 3 x 3 map without the program running ----

	static void offline() throws IOException {
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.gfx = Image.create(800, 480).getGraphics();
		GameClient.currentMapId = 1;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream map = new DataOutputStream(bytes);
		map.write(new byte[] {0, 0, 3, 3});
		for (int cell = 0; cell < 9; ++cell)
			map.writeInt(0);
		map.writeShort(0);
		GameClient.mapData.loadMap(bytes.toByteArray(), "tpx");
		TileMap.cameraX = 0;
		TileMap.cameraY = 0;
		Actions.resetAll();
		GameClient.player.setPosition(T / 2, T / 2);
		GameClient.player.direction = 2;
	}

	@Test
	public void targetReachIsHalvedBehindThePlayer() throws IOException {
		offline();
		Actions player = GameClient.player;
		// Facing down, a monster reaches 5 tiles ahead but only 2.5 behind.
		player.setPosition(T / 2, 3 * T);
		player.considerTarget((byte) 2, 0, T / 2, 3 * T + 4 * T);
		assertEquals(2, Actions.targetType);
		Actions.resetAll();
		player.considerTarget((byte) 2, 1, T / 2, 3 * T - 3 * T);
		assertEquals(0, Actions.targetType);
		player.considerTarget((byte) 2, 1, T / 2, 3 * T - 2 * T);
		assertEquals(1, Actions.targetId);
	}

	@Test
	public void aKilledMonsterStaysDeadUntilItsCooldownEnds() throws IOException {
		offline();
		Monster monster = new Monster();
		monster.rank = 3;
		monster.setStatus((byte) 60, true, true, 0);
		monster.setStatus((byte) 0, true, false, 0);
		assertTrue(monster.isDead());
		assertEquals(14, monster.cooldown);
		monster.setStatus((byte) 100, true, false, 0);
		assertTrue("no revival while the cooldown runs", monster.isDead());
		for (int i = 0; i < 14; ++i)
			monster.update();
		monster.setStatus((byte) 100, true, false, 0);
		assertFalse(monster.isDead());
		assertEquals(100, monster.health);
	}

	@Test
	public void aQuestRouteWalksThisMapsCellThenTalksToTheNpcThere() throws IOException {
		offline();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream npc = new DataOutputStream(bytes);
		npc.writeShort(7);
		npc.writeUTF("Elder");
		npc.writeShort(5);
		npc.write(new byte[] {20, 3, 0, 2});
		GameClient.npcList = new Npc[] {new Npc(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (byte) 0)};

		bytes.reset();
		DataOutputStream route = new DataOutputStream(bytes);
		route.writeByte(2);
		route.writeInt(9);
		route.writeInt(8);
		route.writeInt(1);
		route.writeInt(2);
		route.writeByte(1);
		Actions player = GameClient.player;
		player.readAutoPath(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(player.followingPath);
		assertEquals("the route's cell on this map, not the other map's", 2, player.path[player.path.length - 1][0]);

		player.setPosition(2 * T + T / 2, T / 2);
		player.stopAutoPath();
		assertEquals(4, Actions.targetType);
		assertEquals(0, Actions.targetId);
		assertEquals("walking up to talk", 6, player.state);
		assertEquals(null, player.autoPath);
	}
}
