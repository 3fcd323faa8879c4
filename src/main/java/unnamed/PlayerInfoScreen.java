/*
 * Shows another player's profile sent by the server. loadPlayer reads the header strings, VIP
 * thresholds, item slots and attribute flags, stores the items in
 * GameClient.instance.inventoryLists[0], and opens screen 335. Each refresh runs showList, which
 * draws the title, sets the renderer bounds, lays out the slots and calls drawStats. Taps are
 * detected inside these drawing calls, so the touch callbacks stay empty and only one key code is
 * acted on. Combat stats appear as text only when the local player's VIP level reaches
 * requiredVipLevel; otherwise fixed labels and an upgrade button are shown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class PlayerInfoScreen implements Screen {
	public static PlayerInfoScreen instance;
	private String serverName;
	private int requiredVipLevel;
	private String statsText;
	private int vipFlag;
	private int vipLevel;
	private String title = "";
	private String genderFlag = "";
	private String subtitle = "";
	private String femaleSymbol = "\u2640";
	private String maleSymbol = "\u2642";
	private String hpLabel = "\u751f\u547d\u503c    ????";
	private String physAtkLabel = "\u7269\u653b       ????";
	private String magicAtkLabel = "\u9b54\u653b       ????";
	private String hitLabel = "\u547d\u4e2d       ????";
	private String critLabel = "\u66b4\u51fb       ????";
	private String magicDefLabel = "\u9b54\u6cd5\u503c    ????";
	private String physDefLabel = "\u7269\u9632       ????";
	private String imitateLabel = "\u6a21\u4eff       ????";
	private String dodgeLabel = "\u95ea\u907f       ????";
	private String resistLabel = "\u97e7\u6027       ????";
	/**
	 * Field initializers run in declaration order, so the label fields above already hold their
	 * text when this array is built. The array keeps those references, so reassigning a label
	 * field later would not change what drawStats draws.
	 */
	private String[] statLabels = new String[] {
			hpLabel, physAtkLabel, magicAtkLabel, hitLabel, critLabel,
			magicDefLabel, physDefLabel, imitateLabel, dodgeLabel, resistLabel
	};
	private String reachText = "\u8fbe\u5230";
	private String vipHintText = "\u7ea7VIP\u65f6\u53ef\u4ee5\u67e5\u770b\u73a9\u5bb6\u7684\u6218\u6597\u5c5e\u6027\u3002";

	private void drawLines(String text, boolean wide) {
		int offset = GameClient.smallScreen ? 40 : 0;
		if (text == null) {
			return;
		}
		String[] parts = TextLayout.wrapText(text, 200);
		if (!wide) {
			for (int i = 0; i < parts.length; i++) {
				int x = i > 1 ? GameClient.screenWidth / 2 - 40 + 150 + offset
						: GameClient.screenWidth / 2 - 40 + offset;
				int y = i > 1 ? (i - 2) * (GameClient.fontHeight + 5) + 50 + 25
						: (GameClient.fontHeight + 5) * i + 50 + 25;
				MenuScreen.drawTextWithAlign(parts[i], x, y, 20);
			}
			return;
		}
		for (int i = 0; i < parts.length; i++) {
			int x = i > 4 ? GameClient.screenWidth / 2 - 40 + 150 + offset
					: GameClient.screenWidth / 2 - 40 + offset;
			int y = i > 4 ? GameClient.screenHeight / 2 + (i - 5)
					* (GameClient.fontHeight + 5) - 25 + 25
					: GameClient.screenHeight / 2 + (GameClient.fontHeight + 5)
							* i - 25 + 25;
			MenuScreen.drawTextWithAlign(parts[i], x, y, 20);
		}
	}

	/**
	 * Clamps the shared MenuScreen selection into the slot range and sets selectedIndex to 1
	 * whenever it clamps; with an empty vector the row becomes -1. The selected slot's item is
	 * stored in GameClient.selectedItem even when it is null, and a tapped slot becomes the
	 * selection.
	 */
	private void drawPlayerSlots(Vector slots, int x, int y) {
		int selectedX = 0;
		int selectedY = 0;
		if (MenuScreen.selectedRow > slots.size() - 1) {
			MenuScreen.selectedRow = slots.size() - 1;
			MenuScreen.selectedIndex = 1;
		} else if (MenuScreen.selectedRow < 0) {
			MenuScreen.selectedRow = 0;
			MenuScreen.selectedIndex = 1;
		}
		ImageUtil.drawImage(GameClient.gfx, MenuScreen.getSmallIcon(0x7c), x, y, 20);
		int baseX = x + 19;
		int baseY = y + 39;
		for (int i = 0; i < slots.size(); i++) {
			// two columns, the ninth slot sits centred below them
			int curX = i % 2 * 113 + baseX;
			int curY = i / 2 * 44 + baseY;
			// Slot 8 gets x offset 56, halfway between the 0 and 113 columns, and y offset 132;
			// slots past 8 fall back to the grid.
			if (i == 8) {
				curX = baseX + 56;
				curY = baseY + 132;
			}
			Item item = Item.itemAt(slots, i);
			if ((MenuScreen.selectedIndex == 0) && (MenuScreen.selectedRow == i)) {
				GameClient.selectedItem = item;
				selectedY = curY;
				selectedX = curX;
			}
			if (GameClient.screenRenderer.drawSlot(curX,curY)) {
				MenuScreen.selectedIndex = 0;
				MenuScreen.selectedRow = i;
				GameClient.clearTouch();
			}
			// Empty slots can still be tapped and selected above; only their icon and name tooltip
			// are skipped.
			if (item == null) {
				continue;
			}
			// Special items pass level -1 in place of their own level.
			GameClient.screenRenderer.drawItemSlot(
				curX,
					curY,
					item.category,
					item.typeB,
					MenuScreen.getMappedColor(item.kind),
					item.isConsumable(),
					item.extraB,
					item.isSpecial() ? -1 : (int) item.level);
			if ((MenuScreen.selectedIndex == 0) && (MenuScreen.selectedRow == i)) {
				GameClient.instance
						.showTooltip(item.itemName, curX + GameClient.iconSize / 2, curY
								- GameClient.iconSize / 2);
			}
		}
		if ((selectedX != 0) || (selectedY != 0)) {
			this.drawTooltip(selectedX, selectedY);
		}
		GameClient.instance.setCursor(baseX + 77, baseY + 85, true);
	}

	public static PlayerInfoScreen getInstance() {
		if (PlayerInfoScreen.instance == null) {
			PlayerInfoScreen.instance = new PlayerInfoScreen();
			PlayerInfoScreen.instance.init();
		}
		return PlayerInfoScreen.instance;
	}

	/**
	 * On small screens the bounds start 40 pixels further right, 60 wider and 30 taller, at y 55
	 * instead of 60. The slot grid is anchored at x 34, a sixth of the way down the screen.
	 */
	private void showList() {
		GameClient.screenRenderer.drawTitle(this.title, false);
		GameClient.screenRenderer.setBounds(
			(GameClient.smallScreen
					? (GameClient.screenWidth / 2 - 55 + 40)
					: GameClient.screenWidth / 2 - 55),
				(GameClient.smallScreen ? 0x37 : 0x3c),
					(GameClient.smallScreen
							? (GameClient.screenWidth / 2 - 65 + 60)
							: GameClient.screenWidth / 2 - 65),
					(GameClient.smallScreen ? (GameClient.screenHeight - 110 + 30)
							: GameClient.screenHeight - 110));
		this.drawPlayerSlots(GameClient.instance.inventoryLists[0x0], 0x22,
			GameClient.screenHeight / 6);
		this.drawStats();
	}

	@Override
	public void reset() {
		return;
	}

	@Override
	public void onKeyPress(int key) {
		switch (key) {
			case 524288 : {
				GameClient.instance.goBack();
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onTouch(int x, int y) {
		return;
	}

	/**
	 * The read order must match the sender. Title, genderFlag, subtitle and serverName come as UTF
	 * strings, then requiredVipLevel as an int, statsText, and vipFlag and vipLevel as ints. These
	 * are followed by a signed byte item count, the items, and one byte per attributeFlags entry.
	 */
	public void loadPlayer(DataInputStream stream) throws IOException {
		int count = 0x0;
		this.title = stream.readUTF();
		this.genderFlag = stream.readUTF();
		this.subtitle = stream.readUTF();
		this.serverName = stream.readUTF();
		this.requiredVipLevel = stream.readInt();
		this.statsText = stream.readUTF();
		this.vipFlag = stream.readInt();
		this.vipLevel = stream.readInt();
		// The shared list is emptied first so slot positions match the new player. A count byte
		// above 127 reads as negative and yields no slots.
		GameClient.instance.inventoryLists[0x0].removeAllElements();
		int len = stream.readByte();
		for (int i = 0; i < len; i++) {
			Item item = new Item();
			// An item that fails to read is stored as null so later items keep their slot index.
			if (!item.readItem(stream)) {
				item = null;
			}
			GameClient.instance.inventoryLists[0x0].addElement(item);
		}
		while (count < GameClient.instance.attributeFlags.length) {
			GameClient.instance.attributeFlags[count] = stream.readByte();
			count++;
		}
		GameClient.savePage();
		this.openScreen();
	}

	@Override
	public int getId() {
		return 0x0;
	}

	@Override
	public void onRelease(int x, int y) {
		return;
	}

	@Override
	public void onDrag(int x, int y) {
		return;
	}

	public void init() {
	}

	/**
	 * Draws animation 2209 two pixels past the centre of the icon at (x, y). A tap inside that
	 * icon square sets GameClient.queuedKey to 0x20000 and does not act directly.
	 */
	public void drawTooltip(int x, int y) {
		TextRenderer.draw(GameClient.getAnimation(2209), GameClient.iconSize / 2 + x
				+ 2, GameClient.iconSize / 2 + y + 2);
		if (GameClient.hitTestArea(x, y, GameClient.iconSize,
			GameClient.iconSize)) {
			GameClient.queuedKey = 0x20000;
		}
	}

	public void refresh() {
		this.showList();
	}

	public void openScreen() {
		GameClient.instance.openScreen(335);
	}

	/**
	 * When stats are hidden, labels 0 to 4 fill the left column and 5 to 9 the right, on the same
	 * grid as wide drawLines. The title is centred on x 125: a 4-character title with glyphWidth
	 * 12 starts at 101, so the gender symbol, placed 5 pixels after the title's end, lands at 154.
	 */
	public void drawStats() {
		int offset = GameClient.smallScreen ? 40 : 0;
		this.drawLines(this.serverName, false);
		// full stats are only shown to players with a high enough VIP level
		if (GameClient.player.vipLevel >= this.requiredVipLevel) {
			this.drawLines(this.statsText, true);
		} else {
			for (int i = 0; i < this.statLabels.length; i++) {
				if ((i >= 0x0) && (i <= 0x4)) {
					String text = this.statLabels[i];
					int x = GameClient.screenWidth / 2 - 40
							+ (GameClient.smallScreen ? 40 : 0);
					int y = GameClient.screenHeight / 2
							+ (GameClient.fontHeight + 5) * i - 25 + 25;
					TextLayout.drawTextWithStyle(text, x, y, 0, 16777215);
				} else {
					String text = this.statLabels[i];
					int x = GameClient.screenWidth / 2 - 40 + 150
							+ (GameClient.smallScreen ? 40 : 0);
					int y = GameClient.screenHeight / 2 + (i - 5)
							* (GameClient.fontHeight + 5) - 25 + 25;
					TextLayout.drawTextWithStyle(text, x, y, 0, 16777215);
				}
			}
		}
		TextLayout.drawTextWithOutline(
			GameClient.gfx,
				this.title,
				GameClient.smallScreen ? (0x7d - this.title.length()
						* GameClient.glyphWidth / 0x2) : (0x7d - this.title.length()
							* GameClient.glyphWidth / 0x2),
				(GameClient.smallScreen ? (-85 + GameClient.screenHeight / 2) : (-105 + GameClient.screenHeight / 2)),
					16777215, 0x8, 0x0);
		// genderFlag "1" selects maleSymbol and its colour; any other value gets femaleSymbol.
		TextLayout.drawTextWithStyle(this.genderFlag.equals("1") ? this.maleSymbol
						: this.femaleSymbol,
					0x7d - this.title.length() * GameClient.glyphWidth / 0x2 + this.title.length()
							* GameClient.glyphWidth + 0x5,
					GameClient.smallScreen ? (-85 + GameClient.screenHeight / 2)
							: (-105 + GameClient.screenHeight / 2),
					0,
					this.genderFlag.equals("1") ? 1050499 : 12782870);
		int offsetY = (GameClient.smallScreen ? 17 : 0);
		// The badge appears only for a positive vipLevel: the image sits 8 pixels left of where
		// the centred subtitle begins and the VIP text 8 pixels right of it.
		if (this.vipLevel > 0x0) {
			GameClient.gfx.drawImage(MainMenuScreen.loadImage("a18"),
				0x7d - this.subtitle.length() * GameClient.glyphWidth / 0x2 - 8,
					GameClient.screenHeight - GameClient.screenHeight / 3 - 30
							+ offsetY, 0x0);
			TextLayout.drawTextWithStyle("VIP " + this.vipLevel,
					0x75 - this.subtitle.length() * GameClient.glyphWidth / 0x2
							+ 16,
					offsetY + (GameClient.screenHeight - GameClient.screenHeight / 3 - 30),
						0,
						16777215);
		}
		TextLayout.drawTextWithOutline(GameClient.gfx, this.subtitle,
				0x7d - this.subtitle.length() * GameClient.glyphWidth / 0x2,
				GameClient.screenHeight - GameClient.screenHeight / 8
						- (GameClient.smallScreen ? 10 : 40),
					16777215,
					0x8,
					0x0);
		// The button x counts the two hint strings plus one character for the level, times
		// glyphWidth, minus 240. The strings hold 19 characters, so at glyphWidth 12 the 20
		// characters cancel the 240 and the button sits at screenWidth/2 - 40.
		if (GameClient.player.vipLevel < this.requiredVipLevel) {
			String text = this.reachText + this.requiredVipLevel + this.vipHintText;
			TextLayout.drawTextWithStyle(
				text,
					GameClient.screenWidth / 2 - 40
							+ (GameClient.smallScreen ? 40 : 0),
				GameClient.screenHeight / 2 - 70 + 15
								+ (GameClient.smallScreen ? 7 : 0),
						0,
						16777215);
			boolean pressed = UiHelper
					.drawButton("\u63d0\u5347VIP", GameClient.screenWidth / 2
					- 40
					+ (!GameClient.smallScreen ? 0 : offset)
					+ (this.reachText.length() + this.vipHintText.length() + 1)
							* GameClient.glyphWidth - 240, GameClient.screenHeight / 2 - 70 + 40, 80,
							GameClient.hasPendingInput());
			if (pressed) {
				GameClient.netConnection.handleRequest(GameClient.netConnection,
						"S:14300");
			}
		}
	}

}
