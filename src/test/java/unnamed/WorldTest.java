/*
 * Tests world rules without the game loop, under Robolectric on a 3 x 3 map that setUp builds
 * before each test, with cell 1 (column 1, row 0) blocked and the player at the centre of cell 0.
 * The tests share the static GameClient, Actions, Monster and RandomUtil state, so each one sets
 * the fields it checks before acting. They cover distance and random helpers, joystick directions,
 * stepping and path finding around the blocked cell, target dropping, stored settings, tileset
 * recolouring, sprite removal, and skill cooldown and mana rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Distances, walking on the map, the settings store and skill cooldowns. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
	static final int T = GameView.tileSize;

	@Before
	public void setUp() throws IOException {
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		// 3 x 3 cells, no tilesets; cell (1, 0) is blocked (bit 31).
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Four header bytes: two zeros, then 3 and 3, which give the 3 x 3 size.
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(3);
		out.writeByte(3);
		// One int per cell in row order; only cell 1 gets bit 31, the blocked bit.
		for (int cell = 0; cell < 9; ++cell)
			out.writeInt(cell == 1 ? 0x80000000 : 0);
		out.writeShort(0);
		GameClient.mapData.loadMap(bytes.toByteArray(), "tpx");
		// Cleared so walkingToABlockedCellFindsNoPath sees only the key that walkToTile queues.
		GameClient.queuedKey = 0;
		// T / 2, T / 2 is the centre of cell 0, next to the blocked cell on the top row.
		GameClient.player.setPosition(T / 2, T / 2);
	}

	@Test
	public void distancesAndRandomBoundsAreInclusive() {
		// A 3-4-5 triangle gives 5 and 25; for (3, -7) the axis distance is 7, the larger absolute
		// difference.
		assertEquals(5, MathUtil.distance(0, 0, 3, 4));
		assertEquals(25, MathUtil.distanceSquared(0, 0, 3, 4));
		assertEquals(7, MathUtil.axisDistance(0, 0, 3, -7));
		boolean low = false, high = false;
		// Over 400 draws both bounds, 0 and 3, are expected to appear, which shows that both ends
		// are inclusive.
		for (int i = 0; i < 400; ++i) {
			int r = MathUtil.random(0, 3);
			assertTrue(r >= 0 && r <= 3);
			low |= r == 0;
			high |= r == 3;
		}
		assertTrue(low && high);
		// From the player's centre, an offset of (30, 40) is exactly 50 and in range, while (30,
		// 45) is about 54.1 and out of range.
		assertTrue(GameClient.player.inRange(T / 2 + 30, T / 2 + 40, 50));
		assertFalse(GameClient.player.inRange(T / 2 + 30, T / 2 + 45, 50));
	}

	@Test
	public void joystickGivesTheDominantDirection() {
		// With the centre at (100, 100) and radius 50, offsets of 40 up, 40 down, 30 left and 30
		// right each give one key; 100 or more away gives 0.
		assertEquals(8192, MathUtil.joystickKey(100, 60, 100, 100, 50));
		assertEquals(16384, MathUtil.joystickKey(105, 140, 100, 100, 50));
		assertEquals(32768, MathUtil.joystickKey(70, 110, 100, 100, 50));
		assertEquals(65536, MathUtil.joystickKey(130, 95, 100, 100, 50));
		assertEquals(0, MathUtil.joystickKey(200, 100, 100, 100, 50));
		assertEquals(0, MathUtil.joystickKey(0, 0, 100, 100, 50));
	}

	@Test
	public void blockedCellStopsAStepAndThePathGoesAround() {
		Actions player = GameClient.player;
		// Cell 1 is the blocked one; cell 2 is free at the far end of the top row.
		assertFalse(player.canStep(1, T, false));
		assertTrue(player.canStep(2, T, false));

		// Cell 2 lies past the blocked cell, so the route has to drop a row and come back up.
		player.walkToTile(2, false);
		assertTrue(player.followingPath);
		// The first waypoint is the cell below; the path never enters the blocked cell.
		assertEquals(T / 2, player.targetX);
		assertEquals(T + T / 2, player.targetY);
		for (int i = 0; i < player.path.length; ++i)
			assertFalse(player.path[i][0] == 1 && player.path[i][1] == 0);
		// Only the column is checked here; column 2 belongs to the target cell.
		assertEquals(2, player.path[player.path.length - 1][0]);
	}

	@Test
	public void aMonsterTargetPastAShorterListIsDropped() {
		// The monster list of a new map holds one monster; the target was the fourth of the old one.
		Monster.monsters = new Monster[] {new Monster()};
		Actions.targetType = 2;
		// Index 3 lies past the one-entry list, so updateMarker clears the monster target (type 2)
		// to 0.
		Actions.targetId = 3;
		Actions.markerX = T / 2;
		Actions.markerY = T / 2;
		GameClient.player.updateMarker();
		assertEquals(0, Actions.targetType);
	}

	@Test
	public void walkingToABlockedCellFindsNoPath() {
		GameClient.player.walkToTile(1, false);
		assertNull(GameClient.player.path);
		assertEquals(131072, GameClient.queuedKey);
	}

	@Test
	public void settingsAndLoginSurviveARestart() {
		RandomUtil.set(6, 3L);
		RandomUtil.rememberMe = true;
		RandomUtil.nameInput = "hero";
		RandomUtil.passwordInput = "secret";
		// The fields are wiped after saving, so only load can bring the values back.
		RandomUtil.saveCredentials();

		RandomUtil.rememberMe = false;
		RandomUtil.nameInput = "";
		RandomUtil.passwordInput = "";
		RandomUtil.load();
		assertEquals(3, RandomUtil.get(6));
		assertTrue(RandomUtil.rememberMe);
		assertEquals("hero", RandomUtil.nameInput);
		assertEquals("secret", RandomUtil.passwordInput);

		// Without remember-me the password is not kept.
		RandomUtil.rememberMe = false;
		RandomUtil.saveCredentials();
		RandomUtil.load();
		assertEquals("hero", RandomUtil.nameInput);
		assertEquals("", RandomUtil.passwordInput);
	}

	@Test
	public void recolouredTilesetWiderThanTallKeepsItsRows() throws IOException {
		// base tileset 7: 4 x 2 pixels of one colour; tileset 8 (type 3) recolours it through palette 2
		int[] pixels = new int[8];
		java.util.Arrays.fill(pixels, 0xFF0000FF);
		Tileset base = new Tileset();
		base.setFrames(new Image[] { Image.createRGBImage(pixels, 4, 2, true) });
		GameClient.mapData.tilesetCache.put("7", base);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record gives width 4 and height 2, wider than tall, so swapping them would lose the
		// lower row.
		out.writeInt(5);
		out.writeShort(4);
		out.writeShort(2);
		out.writeByte(3);
		// Three entries, each a one byte and then an ARGB colour; the first matches the base
		// colour.
		for (int colour : new int[] { 0xFF0000FF, 0xFF00FF00, 0xFFFF0000 }) {
			out.writeByte(1);
			out.writeInt(colour);
		}
		out.writeShort(7);
		out.writeByte(0);
		Tileset recoloured = GameClient.mapData.loadTileset("8", bytes.toByteArray());
		assertNotNull(recoloured);
		int[] lowerRow = new int[4];
		// This reads row 1, four pixels wide; the last pixel must hold the third palette colour.
		recoloured.getFrame(0).getRGB(lowerRow, 0, 4, 0, 1, 4, 1);
		assertEquals(0xFFFF0000, lowerRow[3]);
	}

	@Test
	public void finishedSpriteDoesNotSkipTheNextOne() {
		// Without frames to read, each sprite finishes on its first draw.
		SpriteCache particles = new SpriteCache();
		for (int i = 0; i < 2; ++i) {
			AnimatedSprite sprite = new AnimatedSprite("/sprite/1");
			sprite.setFrames(new Image[0]);
			sprite.setInited(true);
			particles.addSprite(sprite);
		}
		// Both sprites finish in this pass, so a count of 0 shows that removing the first did not
		// skip the second.
		particles.updateSprites();
		assertEquals(0, particles.activeCount());
	}

	/**
	 * Builds one skill record in which only id, cooldownMax and manaCost vary; the short 64 is
	 * read back as the range.
	 */
	static byte[] skill(int id, int cooldownMax, int manaCost) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeShort(id);
		out.writeByte(0);
		out.writeShort(64);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(cooldownMax);
		out.writeShort(manaCost);
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	@Test
	public void skillCoolsDownForItsTicks() throws IOException {
		Actions player = GameClient.player;
		player.mpMax = 100;
		player.mana = 25;
		player.readSkills(new DataInputStream(new ByteArrayInputStream(skill(7, 3, 50))));
		Skill skill = (Skill) player.skills.get("7");
		assertNotNull(skill);
		assertEquals(64, skill.range);

		assertTrue(player.useSkill((short) 7));
		// Using the skill sets its cooldown to cooldownMax.
		assertEquals(3, skill.cooldown);
		assertTrue(player.isCasting());

		// Ending the cast means the next refusal comes from the cooldown alone.
		player.endTurn();
		player.setState((byte) 0);
		assertFalse(player.useSkill((short) 7));
		// Three ticks count the cooldown from 3 to 0; after two ticks it still refuses.
		player.tick();
		player.tick();
		assertFalse(player.useSkill((short) 7));
		player.tick();
		assertEquals(0, skill.cooldown);
		assertTrue(player.useSkill((short) 7));
	}

	@Test
	public void skillNeedsEnoughMana() throws IOException {
		Actions player = GameClient.player;
		player.mpMax = 100;
		player.mana = 5;
		player.readSkills(new DataInputStream(new ByteArrayInputStream(skill(8, 3, 50))));
		assertFalse(player.useSkill((short) 8));
		// A refused use leaves the cooldown at 0.
		assertEquals(0, ((Skill) player.skills.get("8")).cooldown);
	}
}
