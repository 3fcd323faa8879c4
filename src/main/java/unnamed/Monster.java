/*
 * Runs the client side of a monster. init fills one from static per-variant tables, and setStatus
 * applies health and enabled updates from the game. render, updateState and drawOverlay draw and
 * animate it relative to TileMap's camera. The static arrays are shared by all instances, and
 * monsters holds the instances that loadElementTable gives an element and nature. isActive decides
 * whether a monster is drawn, and snaps it back to its target when it is not. Player targeting
 * goes through GameClient.player.engagedTargets, keyed by type and typeCode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Monster extends Actor {
	Monster() {
		super((byte) 2);
	}

	/**
	 * Runs only in enhanced mode once monsters exist; otherwise the table bytes stay unread in the
	 * stream. Each entry is two bytes, element then nature.
	 */
	public static void loadElementTable(DataInputStream dis) throws IOException {
		if (!Platform.features.isEnhancedMode() || monsters == null)
			return;

		// readByte is signed, so a count byte above 127 arrives negative and is rejected.
		final int count = dis.readByte();
		if (count < 0)
			throw new IOException("drop count " + count);

		elements = new byte[count];
		// natures is only ever grown, so it may be longer than elements.
		if (natures == null || natures.length < count)
			natures = new byte[count];

		int i = 0;
		for (i = 0; i < elements.length; ++i) {
			elements[i] = dis.readByte();
			natures[i] = dis.readByte();
		}

		for (i = 0; i < monsters.length; ++i) {
			final Monster m = monsters[i];

			// Entry j applies to every monster whose offsetX equals monsterIds[j], and a later
			// matching entry overwrites an earlier one. Entries past the shorter of monsterIds and
			// elements are skipped.
			for (int j = 0; j < monsterIds.length && j < elements.length; ++j)
				if (monsterIds[j] == m.offsetX) {
					m.element = elements[j];
					m.nature = natures[j];
				}
		}
	}

	/**
	 * Every per-variant table must have an entry at variant.
	 */
	public void init(final byte monsterIndex, final byte variant,
			final short startX, final short startY) {
		resetState();
		processing = false;

		this.typeCode = monsterIndex;
		this.variant = variant;
		baseSpeed = 4;

		width = widths[variant];
		height = heights[variant];
		label = monsterNames[variant];
		rank = levels[variant];
		// render treats a kind of 24139 or more as a raised sprite.
		kind = (short) (spriteIds[variant] + ImageIds.baseId);
		this.startX = startX;
		this.startY = startY;

		// A random start facing: render passes phase 2 to drawSprite as true.
		phase = (byte) (MathUtil.random(0, 1) != 0 ? 0 : 2);
	}

	public void setStatus(final byte newHealth, final boolean newEnabled,
			final boolean zeroFlag, final int health) {

		// This is the monster's key in the player's engagedTargets table.
		final String key = type + "," + typeCode;

		// Updates apply only while no dead cooldown runs.
		if (cooldown <= 0) {
			// A rise in health counts as healing or revival: the monster returns to its start,
			// loses its effects and leaves the player's engaged targets.
			if (newHealth > 0 && this.health < newHealth) {
				cooldown = 0;

				setPosition(startX, startY);
				effects.removeAllElements();

				GameClient.logMessage("怪物回血或复活:  " + typeCode + ", " + startX
						+ "," + startY + ", " + targetX + "," + targetY
						+ "==> " + pixelX + ", " + pixelY);

				if (GameClient.player.engagedTargets.containsKey(key)) {
					GameClient.player.engagedTargets.remove(key);
					GameClient.logMessage("怪清除仇恨  " + typeCode);
				}
			}

			if (newHealth <= 0 && this.health > 0) {
				// A drop to zero starts the cooldown, 14 for rank 10 or below and 42 above;
				// updates are ignored until it runs out.
				cooldown = rank <= 10 ? (byte) 14 : (byte) 42;
				statusFlags = 0;
				clearQueues();
			}

			this.health = newHealth;
			enabled = newEnabled;
			// The int health fills bits 21 and up, so 3 gives 3 << 21 = 6291456.
			statusFlags = health << 21;

			// An engaged monster that is out of view leaves the table, and a living one is sent
			// back to its start with its flags and queues cleared.
			if (!zeroFlag) {
				if (GameClient.player.engagedTargets.containsKey(key)) {
					if (!GameClient.isInView(pixelX, pixelY, width, height))
						GameClient.player.engagedTargets.remove(key);

					GameClient.logMessage("怪清除仇恨  " + typeCode + ", " + this.health);
				}

				if (!isDead()) {
					setPosition(startX, startY);
					statusFlags = 0;
					clearQueues();
				}
			}
		}
	}

	/**
	 * Counts as active while the dead cooldown runs, or while isActive() holds and either
	 * checkDead is false or the box is in view. Otherwise the pixel position snaps to the target
	 * and false is returned.
	 */
	public boolean isActive(final boolean checkDead) {
		boolean result = true;

		if (isDead() && cooldown > 0 || isActive()
				&& (!checkDead || GameClient.isInView(pixelX, pixelY, width, height)))
			return result;

		pixelX = targetX;
		pixelY = targetY;
		result = false;

		return result;
	}

	public void drawAt(final int x, final int y, final int align) {

		if (GameClient.instance.backBuffer == null)
			;

		// sprites is shared by all monsters, so drawing one name clears it for every monster.
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i)
				sprites[i] = null;

			sprites = null;
		}

		GameClient.setPlainText(true);
		TextLayout.drawTextWithOutline(GameClient.gfx, label, x, y,
				0x0FF0000, 7453, align);
	}

	@Override
	public void resetState() {
		super.resetState();
		enabled = false;
		processing = false;
		setAnimation(0);
		setPosition(startX, startY);
		idleTicks = 0;
		cooldown = 0;
		health = 0;
	}

	public void drawName() {
		if (!isActive(true))
			return;

		final int drawX = pixelX - TileMap.cameraX;
		// The name sits 5 px above the head. For example, pixelY 300, cameraY 100 and height 40 give
		// y 155.
		final int drawY = pixelY - TileMap.cameraY - height - 5;

		// The name is drawn while setting 5 is 0.
		if (RandomUtil.get(5) == 0)
			drawAt(drawX, drawY, 33);
	}

	/**
	 * Returns false when the monster is inactive or dead, and true with no walk when actionMode is
	 * 2. Otherwise the player walks to the monster's tile if the notice code equals this variant's
	 * id, or if it is 0 and a random draw equals typeCode.
	 */
	public boolean finishCommand() {
		boolean result = true;

		if (!isActive(false) || isDead())
			result = false;
		else if (Actions.actionMode != 2) {
			if (GameClient.instance.noticeCode == 0
					&& typeCode == MathUtil.random(0, monsters.length)
					|| monsterIds[variant] == GameClient.instance.noticeCode)
				GameClient.player.walkToTile(GameClient.mapData.indexAtPixel(pixelX, pixelY), false);
			else
				result = false;
		}

		return result;
	}

	public void updateState() {
		boolean turn = false;

		switch (state) {
		case 4:
			setAnimation(4);

			// For idleCount 0 or 1, each tick steps half a tile (16 px with tileSize 32) toward
			// the facing side: left for phase 2, right otherwise. A step is taken only into a free
			// tile within 140 px of the start.
			if (idleTicks > 0) {
				idleTicks--;
				switch (idleCount) {
				case 1:
				case 0:
					final int off = GameView.tileSize / 2;

					if (phase == 2) {
						if (GameClient.isTileFree(pixelX - width / 2 - off, pixelY, false)
								&& MathUtil.distance(pixelX - off, pixelY, startX,
										startY) <= 140) {
							pixelX -= off;
							// Keeping targetX equal to pixelX stops isActive from pulling the
							// monster back.
							targetX = pixelX;
						}
					} else if (GameClient.isTileFree(pixelX + width / 2 + off, pixelY, false)
							&& MathUtil.distance(pixelX + off, pixelY, startX,
									startY) <= 140) {
						pixelX += off;
						targetX = pixelX;
					}

					break;

				default:
					break;
				}
			}

			break;

		case 5:
			setAnimation(5);
			break;

		case 0:
			// In frame state 0 or 1, the monster waits until the current sequence ends before
			// choosing again.
			if (frameState[0] == 1 || frameState[0] == 0) {
				if (!TextRenderer.isFinished(getSprite(), frameState))
					break;

			}

			// A draw of 1 turns the monster and plays animation 1; any other draw plays animation
			// 0.
			turn = MathUtil.random(0, 15) == 1;

			if (turn)
				phase = (byte) (phase != 0 ? 0 : 2);

			setAnimation(!turn ? 0 : 1);
			break;

		case 1:
			setAnimation(2);
			break;
		}
	}

	public void render() {
		boolean raised = false;
		final int heightOffset = 100;

		if (!isActive(true))
			return;

		updateState();

		// Direction 1 forces phase 0 and direction 3 forces phase 2.
		if (direction == 1)
			phase = 0;
		else if (direction == 3)
			phase = 2;

		raised = kind >= 24139;

		final int baseX = pixelX - TileMap.cameraX;
		// Raised sprites are drawn 100 px higher; for example, pixelY 200 and cameraY 0 give baseY
		// 204, or 104 when raised.
		final int baseY = pixelY - TileMap.cameraY + 4
				- (raised ? heightOffset : 0);

		GameClient.screenRenderer.drawShadow(baseX, baseY);

		if (isDead()) {
			ImageUtil.drawImage(GameClient.gfx, MenuScreen
					.getButtonIcon((byte) 52), baseX, baseY, 33);

			if (isActiveOwner()) {
				Actions.resetAll();
			}
		} else {
			// Adding heightOffset cancels the raise. For example, pixelY 200 and cameraY 0 give an
			// effect y of 253 for both kinds of sprite.
			if (Platform.features.isEnhancedMode())
				spawnEffect(element, baseX,
						baseY + 53 - 4
								+ (raised ? heightOffset : 0));

			TextRenderer.drawSprite(getSprite(), baseX, baseY, frameState,
					phase == 2 ? true : false);

			if (GameClient.gameState == GameClient.STATE_WORLD
					&& GameClient.hitTestArea(baseX - (width / 2), baseY - height
							+ 10, width, height)) {

				// A tap on another monster selects this one; a tap on the selected one queues the
				// engage key.
				if (!Actions.isSelected((byte) 2, typeCode)) {
					Actions.resetAll();
					GameClient.player.considerTarget(type, typeCode, pixelX, pixelY);
				} else
					GameClient.queuedKey = 0x20000;

			}

			// Animation 5 stops advancing once finished, so it holds its last frame; other
			// animations keep advancing.
			if (frameState[0] != 5 || !TextRenderer.isFinished(getSprite(), frameState)) {
				TextRenderer.advance(getSprite(), frameState);
			}

			if (Platform.features.isDebugRendering()) {
				GameClient.screenRenderer.clear();
			}
		}
	}

	public void drawOverlay() {
		drawName();
		drawLabel();
		updateAll();
		updateEffects();
	}

	public static short[] monsterIds = null;
	public static String[] monsterNames = null;
	public static Image[] sprites = null;
	public static short[] levels = null;
	public static short[] widths = null;
	public static short[] heights = null;
	public static short[] spriteIds = null;
	public static byte[] elements = null;
	/**
	 * loadElementTable replaces this array only with a longer one.
	 */
	public static byte[] natures = new byte[10];
	public static short[] attackFrames = null;
	public static short[] walkFrames = null;
	public static short[] moveSpeeds = null;
	public static short[] attackRanges = null;
	public static Monster[] monsters;

	short startX;
	short startY;
	public byte element;
	public byte nature;
}
