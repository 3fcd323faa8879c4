/*
 * Drives a three-choice guessing screen whose state comes from server messages and whose taps go
 * back as request strings. The readers load, loadResult, loadReward, loadBonus and loadMessage
 * fill fields from a DataInputStream, and all but loadMessage then reopen screen 348 through
 * requestUpdate. drawMain runs once per frame and both draws and hit-tests taps. A result moves
 * through introPlaying, showingResult and resultReady in that order, while waiting keeps the
 * choice buttons hidden until a result button is tapped. Images come through a static cache shared
 * by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class GuessGame implements Screen {

	public static GuessGame		instance;
	/**
	 * This cache is static and shared. reset() empties it, and images reload when next used.
	 */
	private static Hashtable	imageCache	= new Hashtable();

	private int	guessCost;
	private int	bonusCount;
	private int	refreshCost;
	String		lastMessage;
	boolean		scrolling;
	/**
	 * Cooldown length, split into minutes by 60 in drawCooldown. It is counted from the moment
	 * setCooldown zeroes GameClient.frameCounter.
	 */
	public short			cooldown;
	/**
	 * Last value computed by drawCooldown. It is sent with every choice request, and a value of 0
	 * at that point sets zeroCost.
	 */
	public int		remainingCooldown;
	private AnimatedSprite leftAnim;
	private AnimatedSprite rightAnim;
	private AnimatedSprite resultAnim;
	private int	rewardAmount;
	private int	rewardCurrency;
	private int	remainingTries;


	String	refreshLabel	= "刷新奖励消耗  2 κ009";
	String	remainingLabel	= "今日剩余次数: ";
	String	costLabel		= "本次猜拳费用 : ";
	String	gambleNote		= "耍赖后不消耗本次猜拳次数并且不会重置奖励";

	/**
	 * Message lines in arrival order. drawMessages draws the last one lowest and trims the list
	 * once it holds more than three.
	 */
	Vector		messages	= new Vector();

	/**
	 * Pixels the message list has moved up since the newest message arrived, from 0 up to
	 * fontHeight + 3.
	 */
	int			scrollTicks	= 0;

	/**
	 * Result stages: loadResult sets introPlaying and waiting, the end of the left animation turns
	 * on showingResult, the end of resultAnim turns on resultReady, and a tap on a result button
	 * clears resultReady, waiting and zeroCost so the choice buttons come back.
	 */
	private boolean introPlaying = false;
	private boolean showingResult = false;
	private boolean resultReady = false;
	private boolean waiting = false;
	/**
	 * Set when a choice is tapped with no cooldown left. While it is set, image 83 is drawn grayed
	 * and tapping it sends nothing.
	 */
	private boolean zeroCost = false;
	/**
	 * Choice 0, 1 or 2 of the last tap, left unchanged when remainingTries is 0. It is drawn
	 * beside resultIndex as image 80 plus its value.
	 */
	private int pickedChoice = 0;
	private int resultIndex = 0;
	private int rewardType = 0;

	public static GuessGame getInstance() {
		if (instance == null) {
			instance = new GuessGame();
			instance.init();
		}
		return instance;
	}

	@Override
	public void reset() {
		imageCache.clear();
	}

	@Override
	public void onKeyPress(int commandId) {
		switch (commandId) {
		case 1 << 19:
			GameClient.instance.goBack();
			reset();
			break;
		}
	}

	@Override
	public void onTouch(int x, int y) {
	}

	/**
	 * Reads six ints in this exact stream order before reopening the screen, so the sender's
	 * layout must match it field for field.
	 */
	public void load(DataInputStream dis) throws IOException {
		rewardAmount = dis.readInt();
		rewardCurrency = dis.readInt();
		remainingTries = dis.readInt();
		guessCost = dis.readInt();
		bonusCount = dis.readInt();
		refreshCost = dis.readInt();
		requestUpdate();
	}

	/**
	 * Zeroing the shared frame counter makes drawCooldown measure elapsed time from this call.
	 * Anything else that reads GameClient.frameCounter sees it restart as well.
	 */
	public void setCooldown(short time) {
		GameClient.frameCounter = 0;
		cooldown = time;
	}

	@Override
	public int getId() {
		return 0;
	}

	/**
	 * Entries are cached under the decimal text of index. Indexes above 9, other than 36, load
	 * through ImageUtil without an extension, and index 12 is then scaled by 5. Indexes up to 9,
	 * and 36, load as .jpg files. An IOException returns null without caching, so the next call
	 * tries again.
	 */
	public Image loadImage(int index) {
		Object image = imageCache.get("" + index);
		if (image == null) {
			if (index > 9 && index != 36) {
				image = ImageUtil.loadImage(new StringBuffer(GameView.instanceDir).append("i").append(index).toString());
				if (index == 12) {
					image = ImageEffects.scaleBy((Image) image, 5);
				}
			} else {
				image = null;
				try {
					image = Image.loadFromPath(new StringBuffer(GameView.instanceDir).append("i").append(index).append(".jpg").toString());
				} catch (IOException ex) {
					return null;
				}
			}

			imageCache.put("" + index, image);
		}
		return (Image) image;
	}

	@Override
	public void onDrag(int x, int y) {
	}

	/**
	 * readUTF returns a string rather than null, so an empty string is the case that matters: it
	 * only stops any scroll in progress. Any other text is appended and restarts the scroll from
	 * 0.
	 */
	public void loadMessage(DataInputStream dis) throws IOException {
		lastMessage = dis.readUTF();
		if (lastMessage == null || lastMessage.equals("")) {
			scrolling = false;
		} else {
			messages.addElement(lastMessage);
			scrolling = true;
			scrollTicks = 0;
		}
	}

	@Override
	public void onRelease(int x, int y) {
	}

	/**
	 * Reads reward type, result index and remaining tries in that order. Setting introPlaying and
	 * waiting hides the choice buttons and starts the two opening animations on the next drawMain.
	 */
	public void loadResult(DataInputStream dis) throws IOException {
		lastMessage = "";
		rewardType = dis.readInt();
		resultIndex = dis.readInt();
		remainingTries = dis.readInt();
		introPlaying = true;
		waiting = true;
		requestUpdate();
	}

	public short getCooldown() {
		return cooldown;
	}

	public void drawCooldown(int x, int y) {
		// Elapsed time is frameCounter * frameDelay / 1000. For example, cooldown 300,
		// frameCounter 2000 and frameDelay 50 give 300 - 100 = 200, which is drawn as 03 and 20.
		remainingCooldown = getCooldown() - GameClient.frameCounter * GameClient.frameDelay / 1000;
		// Clamped at 0, so an expired cooldown hides the label and 0 is sent with the next choice.
		if (remainingCooldown <= 0) {
			remainingCooldown = 0;
		}
		if (remainingCooldown > 0) {
			int minutes = remainingCooldown / 60;
			int seconds = remainingCooldown % 60;
			// Minutes and seconds below 10 take a leading "0".
			String coolingLabel = new StringBuffer("猜拳冷却：").append(minutes < 10 ? "0" : "").append(minutes).append("：").append(seconds < 10 ? "0" : "").append(seconds).toString();
			TextLayout.drawTextWithOutline(GameClient.gfx, coolingLabel, x, y, 16777215, 0, 0);
		}
	}

	public void loadReward(DataInputStream dis) throws IOException {
		refreshCost = dis.readInt();
		rewardAmount = dis.readInt();
		rewardCurrency = dis.readInt();
		requestUpdate();
	}

	/**
	 * Runs once from getInstance. It places the two opening sprites 68 pixels in from each side
	 * (48 on small screens), sets each to play once, and then sends the opening request and clears
	 * awaitingReply.
	 */
	public void init() {
		leftAnim = SpriteCache.getSprite(3402);
		leftAnim.setPosition(GameClient.smallScreen ? 48 : 68, GameClient.screenHeight / 2 + 40);
		leftAnim.setRepeat(false);
		rightAnim = SpriteCache.getSprite(3407);
		rightAnim.setPosition(GameClient.screenWidth - (!GameClient.smallScreen ? 68 : 48), GameClient.screenHeight / 2 + 40);
		rightAnim.setRepeat(false);
		SkillBar.saveFrameState();
		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14234&0");
		GameClient.awaitingReply = false;
	}

	public void loadBonus(DataInputStream dis) throws IOException {
		bonusCount = dis.readInt();
		remainingTries = dis.readInt();
		requestUpdate();
	}

	public void drawEntry() {
		GameClient.screenRenderer.drawTitle("猜拳", false);
		GameClient.screenRenderer.setBounds(!GameClient.smallScreen ? 20 : 0, (GameClient.smallScreen ? 30 : 40), loadImage(74).getWidth() + 5, loadImage(74).getHeight() + 5);
		drawMain();
	}

	public void requestUpdate() {
		GameClient.instance.openScreen(348);
	}

	/**
	 * Draws the whole screen and handles its taps in one pass, so each hit test is made against
	 * the layout drawn in the same frame. Most positions are offsets from image 74's size and from
	 * baseX and baseY, which move on small screens.
	 */
	public void drawMain() {
		String refreshText = "刷新奖励消耗  " + refreshCost;

		int baseX = GameClient.smallScreen ? 10 : 40;
		int baseY = GameClient.smallScreen ? 45 : 55;
		GameClient.gfx.drawImage(loadImage(74), GameClient.smallScreen ? 0 : 20, (GameClient.smallScreen ? 30 : 40), 0);
		GameClient.gfx.drawImage(loadImage(79), baseX, baseY, 0);
		GameClient.gfx.drawImage(loadImage(78), baseX, baseY + loadImage(79).getHeight() + 5, 0);
		String iconKey = "";
		// Picks the currency icon for the reward. A rewardCurrency outside 0 to 2 leaves the key
		// empty.
		switch (rewardCurrency) {
		case 0:
			iconKey = "a10";
			break;
		case 1:
			iconKey = "a9";
			break;
		case 2:
			iconKey = "a8";
			break;
		}
		GameClient.gfx.drawImage(MainMenuScreen.loadImage(iconKey), baseX + loadImage(78).getWidth(), baseY + loadImage(79).getHeight() + 3 + loadImage(78).getHeight(),
				40);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("77"), rewardAmount,
				baseX + loadImage(78).getWidth() - MainMenuScreen.loadImage("a9").getWidth() - 3, baseY + loadImage(79).getHeight() + loadImage(78).getHeight(), MainMenuScreen
						.loadImage("77").getWidth()
						/ 10, 40);

		// While zeroCost is set the button is only drawn grayed, so repeated taps send no request
		// until a result button clears the flag.
		if (zeroCost) {
			GameClient.gfx.drawImage(ImageEffects.toGray(loadImage(83)), baseX + loadImage(78).getWidth() + 7, baseY + loadImage(79).getHeight(), 0);
		} else {
			GameClient.gfx.drawImage(loadImage(83), baseX + loadImage(78).getWidth() + 7, baseY + loadImage(79).getHeight(), 0);
			if (GameClient.hitTestArea(baseX + loadImage(78).getWidth() + 7, baseY + loadImage(79).getHeight(), loadImage(83).getWidth(), loadImage(83).getHeight())) {
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14231&0");
			}
		}
		drawCooldown(baseX + loadImage(78).getWidth() + 7 - 77, baseY + loadImage(79).getHeight() + 46);
		// The icon drawn after this text sits at baseX plus the character count times glyphWidth -
		// 2. With refreshCost 20 the text has 10 characters, so a glyphWidth of 16 puts the icon
		// 140 pixels right of baseX.
		TextLayout.drawTextWithOutline(GameClient.gfx, refreshText, baseX, baseY + loadImage(79).getHeight() + 5 + loadImage(78).getHeight() + 5, 16777215, 0, 0);
		// glyphWidth is used here as the width per character, to place the icon after the text.
		GameClient.gfx.drawImage(MainMenuScreen.loadImage("a9"), baseX + (refreshText.length() * (GameClient.glyphWidth - 2)),
				baseY + loadImage(79).getHeight() + 5 + loadImage(78).getHeight() + 5, 0);
		GameClient.gfx.drawImage(loadImage(75), baseX + loadImage(78).getWidth() + 7 + loadImage(83).getWidth() + 5, baseY - 5, 0);
		drawMessages();
		// Once the opening animations end, image 80 + resultIndex and image 80 + pickedChoice
		// (drawn with transform 2) stay on screen through every later stage.
		if (!introPlaying) {
			GameClient.gfx.drawImage(loadImage(80 + resultIndex), GameClient.smallScreen ? 3 : 23, GameClient.screenHeight / 2 - 40, 20);
			ImageUtil.drawTransformed(GameClient.gfx, loadImage(80 + pickedChoice), 2, loadImage(74).getWidth() + 20 + (GameClient.smallScreen ? -84 : 0), GameClient.screenHeight / 2 - 40,
					24);
		}
		// Small screens move the central buttons and the result panel 50 pixels left.
		int shift = GameClient.smallScreen ? -50 : 0;
		// The choice buttons show only while no result is pending. Image 85 sends 1, image 86
		// sends 2 and image 84 sends 0, each with the current remainingCooldown. Every hit box
		// uses image 85's width and height.
		if (!showingResult && !waiting) {
			GameClient.gfx.drawImage(loadImage(85), loadImage(74).getWidth() / 2 + 20 - loadImage(85).getWidth() / 2 + shift, GameClient.screenHeight / 2 - loadImage(85).getHeight() / 2
					- 15, 0);
			if (GameClient.hitTestArea(loadImage(74).getWidth() / 2 + 20 - loadImage(85).getWidth() / 2 + shift, GameClient.screenHeight / 2 - loadImage(85).getHeight() / 2 - 15, loadImage(85)
					.getWidth(), loadImage(85).getHeight())) {
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14230&1&" + remainingCooldown);
				if (remainingTries != 0) {
					pickedChoice = 1;
				}
				if (remainingCooldown == 0) {
					zeroCost = true;
				}
			}
			GameClient.gfx.drawImage(loadImage(86), loadImage(74).getWidth() / 2 + 20 - loadImage(86).getWidth() / 2 - loadImage(86).getWidth() - 25 + shift, GameClient.screenHeight / 2
					- loadImage(85).getHeight() / 2 - 15, 0);
			if (GameClient.hitTestArea(loadImage(74).getWidth() / 2 + 20 - loadImage(86).getWidth() / 2 - loadImage(86).getWidth() - 25 + shift, GameClient.screenHeight / 2
					- loadImage(85).getHeight() / 2 - 15, loadImage(85).getWidth(), loadImage(85).getHeight())) {
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14230&2&" + remainingCooldown);
				if (remainingTries != 0) {
					pickedChoice = 2;
				}
				if (remainingCooldown == 0) {
					zeroCost = true;
				}
			}
			GameClient.gfx.drawImage(loadImage(84), loadImage(74).getWidth() / 2 + 20 - loadImage(85).getWidth() / 2 + loadImage(85).getWidth() + 25 + shift, GameClient.screenHeight / 2
					- loadImage(85).getHeight() / 2 - 15, 0);
			if (GameClient.hitTestArea(loadImage(74).getWidth() / 2 + 20 - loadImage(85).getWidth() / 2 + loadImage(85).getWidth() + 25 + shift, GameClient.screenHeight / 2
					- loadImage(85).getHeight() / 2 - 15, loadImage(85).getWidth(), loadImage(85).getHeight())) {
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14230&0&" + remainingCooldown);
				if (remainingTries != 0) {
					pickedChoice = 0;
				}
				if (remainingCooldown == 0) {
					zeroCost = true;
				}
			}
		}

		// The left sprite alone decides when the opening ends. Both sprites are rewound so the
		// next result plays from the start.
		if (introPlaying) {
			leftAnim.drawFrame();
			rightAnim.drawFrame();
			if (leftAnim.isFinished()) {
				showingResult = true;
				introPlaying = false;
				leftAnim.rewind();
				rightAnim.rewind();
			}
		}

		if (showingResult) {
			// Reward type 0, 1 or 2 picks the result sprite, and any other value leaves animId at
			// 0. The sprite is fetched, placed and set to play once on every frame of this stage.
			int animId = 0;
			switch (rewardType) {
			case 0:
				animId = 3404;
				break;
			case 1:
				animId = 3403;
				break;
			case 2:
				animId = 3405;
				break;
			}
			resultAnim = SpriteCache.getSprite(animId);
			resultAnim.setPosition(loadImage(74).getWidth() / 2 + 20 + shift, GameClient.screenHeight / 2 + 85);
			resultAnim.setRepeat(false);
			resultAnim.drawFrame();
			if (resultAnim.isFinished()) {
				showingResult = false;
				resultReady = true;
				resultAnim.rewind();
			}
		}

		// Centre of the result panel, taken from image 74 and the same shift so it lines up with
		// the choice buttons.
		int centerX = loadImage(74).getWidth() / 2 + 20 + shift;
		int centerY = loadImage(74).getHeight() / 2 + 40;
		if (resultReady) {
			GameClient.gfx.drawImage(loadImage(87 + rewardType), centerX - loadImage(87 + rewardType).getWidth() / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 - 20, 0);
			GameClient.gfx.drawImage(loadImage(90), centerX - loadImage(90).getWidth() / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 + 40, 0);
			GameClient.gfx.drawImage(loadImage(92), centerX - loadImage(90).getWidth() / 2 + 15, centerY - loadImage(87 + rewardType).getHeight() / 2 + 40 + 7, 0);
			// Only reward type 0 adds a second button showing bonusCount and the note text. Its
			// tap sends a different request but resets the same three flags.
			switch (rewardType) {
			case 0:
				GameClient.gfx.drawImage(loadImage(90), centerX - loadImage(90).getWidth() / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 + 40 + 40, 0);
				GameClient.gfx.drawImage(MainMenuScreen.loadImage("a9"), centerX - loadImage(90).getWidth() / 2 + loadImage(90).getWidth() - MainMenuScreen.loadImage("a9").getWidth() - 10,
						centerY - loadImage(87 + rewardType).getHeight() / 2 + 85, 0);
				ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("77"), bonusCount, centerX - loadImage(90).getWidth() / 2 + loadImage(90).getWidth()
						- MainMenuScreen.loadImage("a9").getWidth() - 13, centerY - loadImage(87 + rewardType).getHeight() / 2 + 90, MainMenuScreen.loadImage("77").getWidth() / 10,
						24);
				ImageUtil.drawImage(GameClient.gfx, loadImage(91), centerX - loadImage(90).getWidth() / 2 + loadImage(90).getWidth() - MainMenuScreen.loadImage("a9").getWidth() - 15
						- String.valueOf(bonusCount).length() * MainMenuScreen.loadImage("77").getWidth() / 10, centerY - loadImage(87 + rewardType).getHeight() / 2 + 87, 24);
				TextLayout.drawTextWithOutline(GameClient.gfx, gambleNote, centerX - gambleNote.length() * GameClient.glyphWidth / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 + 90 + 20,
						16777215, 0, 0);
				if (GameClient.hitTestArea(centerX - loadImage(90).getWidth() / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 + 40 + 40, loadImage(90).getWidth(), loadImage(90)
						.getHeight())) {
					GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14232&0");
					resultReady = false;
					waiting = false;
					zeroCost = false;
				}
			}
			// The first result button is hit-tested for every reward type and returns the screen
			// to the idle stage.
			if (GameClient.hitTestArea(centerX - loadImage(90).getWidth() / 2, centerY - loadImage(87 + rewardType).getHeight() / 2 + 40, loadImage(90).getWidth(), loadImage(90).getHeight())) {
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14231&1");
				resultReady = false;
				waiting = false;
				zeroCost = false;
			}
		}

		// On small screens the preview moves 30 pixels right and 10 down.
		int slotX = GameClient.screenWidth - 10 - 150;
		int slotY = GameClient.screenHeight / 2 + 110;
		SkillBar.drawPreview(GameClient.smallScreen ? slotX + 30 : slotX, GameClient.smallScreen ? slotY + 10 : slotY, 3, 1);
		MainMenuScreen.getInstance().drawRankBadge(130 + (GameClient.smallScreen ? -20 : 0), GameClient.screenHeight / 2 + 110 + (GameClient.smallScreen ? 10 : 0), 2522, 2, -1);

		int offsetX = GameClient.smallScreen ? -30 : 0;
		int infoY = GameClient.smallScreen ? 20 : 0;
		// The a10 icon after the cost text sits at 40 plus the character count times glyphWidth -
		// 3, the same per-character estimate used for the refresh icon.
		String costLabelText = costLabel + guessCost;
		TextLayout.drawTextWithOutline(GameClient.gfx, remainingLabel + remainingTries, 40 + offsetX, GameClient.screenHeight - 60 + infoY, 16777215,
				0, 0);
		TextLayout.drawTextWithOutline(GameClient.gfx, costLabelText, 40 + offsetX, GameClient.screenHeight - 40 + infoY, 16777215, 0, 0);
		GameClient.gfx.drawImage(MainMenuScreen.loadImage("a10"), 40 + (costLabelText.length() * (GameClient.glyphWidth - 3)) + offsetX, GameClient.screenHeight - 43 + infoY,
				0);

		// The three balances run right to left as coinsB, coinsC, then coinsA. Each digit is one
		// tenth of image 77's width.
		GameClient.gfx.drawImage(MainMenuScreen.loadImage("a8"), GameClient.screenWidth - 50 + offsetX, GameClient.screenHeight - 43 + infoY, 0);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("77"), GameClient.instance.coinsB, GameClient.screenWidth - 50 - 3 + offsetX, GameClient.screenHeight - 36
				+ infoY, MainMenuScreen.loadImage("77").getWidth() / 10, 24);
		GameClient.gfx.drawImage(MainMenuScreen.loadImage("a9"), GameClient.screenWidth - 50 - MainMenuScreen.loadImage("77").getWidth() - 30 + offsetX, GameClient.screenHeight - 43
				+ infoY, 0);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("77"), GameClient.instance.coinsC, GameClient.screenWidth - 50 - 3 - MainMenuScreen.loadImage("77").getWidth() - 30 + offsetX,
				GameClient.screenHeight - 36 + infoY, MainMenuScreen.loadImage("77").getWidth() / 10, 24);
		GameClient.gfx.drawImage(MainMenuScreen.loadImage("a10"), GameClient.screenWidth - 50 - MainMenuScreen.loadImage("77").getWidth() * 2 - 60 + offsetX, GameClient.screenHeight - 43
				+ infoY, 0);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("77"), GameClient.instance.coinsA,
				GameClient.screenWidth - 50 - 3 - MainMenuScreen.loadImage("77").getWidth() * 2 - 60 + offsetX, GameClient.screenHeight - 36 + infoY,
				MainMenuScreen.loadImage("77").getWidth() / 10, 24);
	}

	/**
	 * Clips to the message panel beside image 74, so lines scrolled past its top are cut off. The
	 * clip is put back to the full screen at the end so that later drawing in drawMain is not cut.
	 */
	public void drawMessages() {
		int offsetX = GameClient.smallScreen ? -40 : 0;
		int infoY = GameClient.smallScreen ? -10 : 0;
		GameClient.gfx.drawImage(loadImage(77), loadImage(74).getWidth() + 20 - 5 + offsetX, (GameClient.smallScreen ? -10 : 0) + 50, 24);
		GameClient.gfx.setClip(loadImage(74).getWidth() + 20 - 5 - loadImage(77).getWidth() + offsetX, 52 + infoY, loadImage(77).getWidth(), loadImage(77).getHeight() - 2);
		if (scrolling) {
			scrollTicks++;
			// The line height is fontHeight + 3. When the scroll has moved one line it stops, and
			// above three messages the one at index 1 is removed, so index 0 always stays.
			if (scrollTicks >= GameClient.fontHeight + 3) {
				scrollTicks = GameClient.fontHeight + 3;
				scrolling = false;
				if (messages.size() > 3) {
					messages.removeElementAt(1);
				}
			}
		}
		if (messages.size() != 0) {
			for (int i = 0; i < messages.size(); i++) {
				// Message i is drawn (size - 1 - i) lines above the panel bottom, minus
				// scrollTicks. With fontHeight 14 a line is 17 pixels, so of three messages the
				// first sits 34 pixels above the last.
				GameClient.screenRenderer.drawTextMeasured(String.valueOf(messages.elementAt(i)), loadImage(74).getWidth() + 30 - 5 - loadImage(77).getWidth() + offsetX, loadImage(77)
						.getHeight() + 50 - (messages.size() - 1 - i) * (GameClient.fontHeight + 3) - scrollTicks + infoY, 16777215);
			}
		}
		GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
	}
}
