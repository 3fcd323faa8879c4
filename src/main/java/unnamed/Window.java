package unnamed;

/**
 * The concrete screen renderer (GameClient.screenRenderer): frames, titles, buttons, slots, bars
 * and dialogs, drawn through GameClient.gfx. Create it once the screen size is known.
 */
public class Window extends MenuScreen {
	private static Window instance;
	private static final int[] barColors = {14483456, 3368703, 3394611, 16763904};
	public boolean[] highlights = new boolean[12];
	public boolean isMenuOpen;
	public byte slotSize = 36;
	public byte layoutOffset;
	public byte maxRows;
	public int width = GameClient.screenWidth;
	public int chatTextWidth = GameClient.screenWidth - 120;
	public int viewX;
	public int viewY;
	public int viewHeight;

	public Window() {
		instance = this;
	}

	public static Window getInstance() {
		if(instance == null) {
			new Window();
		}
		return instance;
	}

	public void drawFrame(int x, int y, int w, int h) {
		drawPanel(x, y, w, h);
		setColor(paletteColors[11]);
		GameClient.gfx.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
	}

	/**
	 * The backpack: equipped items (list 0) over the stats of drawBuffer, and the bag (list 1).
	 */
	public void drawBackpack(int x, int y) {
		drawItemGrid(GameClient.instance.inventoryLists[0], x + 5, y - 20, 4, 2, 0, 0);
		GameClient.instance.showPanel(x + 5, y + 65, true);
		drawItemGrid(GameClient.instance.inventoryLists[1], x + 207, y - 20, 8, 6, GameClient.instance.equipIndex * 8, 1);
	}

	/**
	 * One of the backpack's grids; a tapped item becomes GameClient.selectedItem and selectedIndex
	 * tells its side (0 equipped, 1 bag).
	 */
	private void drawItemGrid(java.util.Vector items, int x, int y, int cols, int rows, int first, int side) {
		for(int i = 0; i < cols * rows; ++i) {
			int slotX = x + i % cols * 38;
			int slotY = y + i / cols * 38;
			boolean tapped = this.drawSlot(slotX, slotY);
			Item item = Item.itemAt(items, first + i);
			if(item != null) {
				this.drawItemSlot(slotX, slotY, item.typeA, item.typeB, getMappedColor(item.kind), true, item.extraB, item.level);
				if(item == GameClient.selectedItem) {
					UiHelper.drawSelectionMarker(slotX, slotY);
				}
				if(tapped) {
					GameClient.selectedItem = item;
					selectedIndex = (byte)side;
				}
			}
		}
	}

	/**
	 * Puts the clip, the text mode and the default colour back after a panel has drawn.
	 */
	public void clear() {
		this.resetClip();
		resetTextMode();
		restoreDefaultColor();
	}

	public void resetClip() {
		GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
	}

	/**
	 * One-line value field; returns true when it is tapped.
	 */
	public boolean drawField(int x, int y, int w, boolean highlighted) {
		int h = GameClient.fontHeight + 4;
		if(highlighted) {
			this.drawSelectionBox(x, y, w, h);
		} else {
			drawPanel(x, y, w, h);
		}
		return GameClient.hitTestArea(x, y, w, h);
	}

	/**
	 * The title bar with the close icon; a full-screen page first shades the whole screen.
	 */
	public void drawTitle(String title, boolean fullScreen) {
		if(fullScreen) {
			fillTiled(getButtonIcon(100), 0, 0, GameClient.screenWidth, GameClient.screenHeight);
		}
		if(title != null && title.length() > 0) {
			int w = TextLayout.measureWidth(title) + 60;
			this.drawSelectionBox((GameClient.screenWidth - w) / 2, 4, w, GameClient.fontHeight + 8);
			drawEmbeddedOrText(title, GameClient.screenWidth / 2, 8, 17, 16776960);
		}
		this.handleCloseTap();
	}

	public boolean drawTabButton(String label, int x, int y, int w, boolean selected) {
		boolean tapped = this.drawSelectableItem(x, y, w, getSmallIcon(selected ? 87 : 89), getSmallIcon(selected ? 88 : 90));
		drawEmbeddedOrText(label, x + w / 2, y + 3, 17, selected ? 16777215 : 10066329);
		return tapped;
	}

	/**
	 * A page's single tab: beside the frame, or in the top strip in the compact layout.
	 */
	public void drawTabButton(String label, boolean beside) {
		if(beside) {
			this.drawTabButton(label, 18, 50, 80, true);
		} else {
			this.drawTabButton(label, 70, -1, 80, true);
		}
	}

	/**
	 * An empty item slot; returns true when it is tapped.
	 */
	public boolean drawSlot(int x, int y) {
		drawBoxColor(x, y, this.slotSize, this.slotSize, 2105376);
		fillBoxColor(x, y, this.slotSize - 1, this.slotSize - 1, 13420203);
		return GameClient.hitTestArea(x, y, this.slotSize, this.slotSize);
	}

	/**
	 * Tap test around a point (a slot's corner or a window's close corner).
	 */
	public boolean hitTest(int x, int y) {
		return GameClient.hitTestArea(x - this.slotSize / 2, y - this.slotSize / 2, this.slotSize * 3 / 2, this.slotSize * 3 / 2);
	}

	/**
	 * An item icon from icon bank/index in a slot framed in its quality colour, with its stars and
	 * its level (-1 for none).
	 */
	public void drawItemSlot(int x, int y, byte bank, byte index, int color, boolean enabled, byte stars, int level) {
		drawBoxColor(x, y, this.slotSize, this.slotSize, 2105376);
		fillBoxColor(x, y, this.slotSize - 1, this.slotSize - 1, color);
		ImageUtil.drawImage(GameClient.gfx, GameClient.loadSprite(bank, index), x + this.slotSize / 2, y + this.slotSize / 2, 3);
		if(!enabled) {
			fillTiled(getButtonIcon(100), x + 1, y + 1, this.slotSize - 2, this.slotSize - 2);
		}
		for(int i = 0; i < stars; ++i) {
			drawBoxColor(x + 3 + i * 5, y + 3, 3, 3, 16776960);
		}
		if(level >= 0) {
			drawEmbeddedOrText(String.valueOf(level), x + this.slotSize - 2, y + this.slotSize - GameClient.fontHeight, 24, 16777215);
		}
	}

	/**
	 * The "add item" box: the item and its name, or the hint while empty; returns true when tapped.
	 */
	public boolean drawItemBox(Item item, String hint, int x, int y, int color, boolean enabled, String note, Object unused) {
		boolean tapped = this.drawSlot(x, y);
		int textX = x + this.slotSize + 8;
		int textY = y + (this.slotSize - GameClient.fontHeight) / 2;
		if(item == null) {
			drawEmbeddedOrText(hint, textX, textY, 20, color);
		} else {
			this.drawItemSlot(x, y, item.typeA, item.typeB, getMappedColor(item.kind), enabled, item.extraB, item.level);
			drawEmbeddedOrText(item.getDisplayName(), textX, textY, 20, color);
		}
		if(note != null && note.length() > 0) {
			drawEmbeddedOrText(note, x, y + this.slotSize + 2, 20, color);
		}
		return tapped;
	}

	/**
	 * A number drawn with a digit strip (ten digits side by side).
	 */
	public void drawNumber(Image digits, int x, int y, int value, int anchor) {
		if(digits != null) {
			String text = String.valueOf(value);
			int dw = digits.getWidth() / 10;
			int dh = digits.getHeight();
			int px = ImageUtil.alignX(x, dw * text.length(), anchor);
			int py = ImageUtil.alignY(y, dh, anchor);
			for(int i = 0; i < text.length(); ++i) {
				char c = text.charAt(i);
				if(c >= '0' && c <= '9') {
					ImageUtil.drawRegion(GameClient.gfx, digits, (c - '0') * dw, 0, dw, dh, 0, px + i * dw, py, 20);
				}
			}
		}
	}

	/**
	 * A value/max bar in style 0-3 (health, mana, ...); with showText the numbers are drawn on it.
	 */
	public void drawStatBar(int x, int y, int w, int value, int max, byte style, boolean showText) {
		int h = GameClient.fontHeight;
		drawBoxColor(x, y, w, h, 2105376);
		if(max > 0 && value > 0) {
			drawBoxColor(x + 1, y + 1, (int)((long)(w - 2) * Math.min(value, max) / max), h - 2, barColors[style & 3]);
		}
		fillBoxColor(x, y, w - 1, h - 1, 13420203);
		if(showText) {
			drawEmbeddedOrText(value + "/" + max, x + w / 2, y, 17, 16777215);
		}
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawEmbeddedOrText(String.valueOf(c), x, y, anchor, 16777215);
	}

	/**
	 * The "@@" inline picture of rich text: icon bank srcX, index srcY, drawn size w.
	 */
	public void drawInlineImage(int x, int y, int w, int srcX, int srcY, byte mode, boolean flip) {
		Image icon = w > 0 ? GameClient.loadScaledSprite(srcX, srcY, w, w) : GameClient.loadSprite(srcX, srcY);
		ImageUtil.drawTransformed(GameClient.gfx, icon, flip ? 2 : 0, x, y, 20);
	}

	public void drawNameBackground(int x, int y, int w, byte h) {
		fillTiled(getButtonIcon(100), x, y, w, h);
	}

	public void drawEffectFrame(int x, int y, int spriteId, int frame, int kind, boolean flip) {
		SpriteAnimation effect = GameClient.getAnimation(spriteId);
		if(effect != null) {
			effect.drawFrame(x, y, kind, flip ? 2 : 0, frame == 0);
		}
	}

	public void drawCastBar(byte progress, byte total) {
		this.drawStatBar(GameClient.screenWidth / 2 - 50, GameClient.screenHeight - 90, 100, progress, total, (byte)3, false);
	}

	public void drawBubble(TimedNotice notice, int y) {
		String text = notice.message != null ? notice.message : String.valueOf(notice.seconds);
		int w = TextLayout.measureWidth(text) + 10;
		int x = (GameClient.screenWidth - w) / 2;
		drawPanel(x, y, w, GameClient.fontHeight + 2);
		drawTextMeasured(text, x + 5, y + 1, defaultColor);
	}

	/**
	 * A server dialog: title, message rows and a row of buttons; a tapped button runs its
	 * action through the connection.
	 */
	public void drawDialog(Dialog dialog, boolean unusedA, boolean unusedB) {
		if(dialog != null) {
			Dialog.current = dialog;
			int rows = dialog.rows == null ? 0 : Math.min(6, dialog.rows.length);
			int h = rows * GameClient.fontHeight + 50 + dialog.buttons.size() * 30;
			int x = 40;
			int w = GameClient.screenWidth - 80;
			int y = (GameClient.screenHeight - h) / 2 - 16;
			this.drawFrame(x, y, w, h);
			if(dialog.title != null) {
				drawEmbeddedOrText(dialog.title, x + w / 2, y + 6, 17, 16776960);
			}
			for(int i = 0; i < rows && i + dialog.scrollIndex < dialog.rows.length; ++i) {
				drawTextMeasured(dialog.rows[i + dialog.scrollIndex], x + 20, y + 30 + i * GameClient.fontHeight, defaultColor);
			}
			int count = dialog.buttons.size();
			for(int i = 0; i < count; ++i) {
				DialogItem item = (DialogItem)dialog.buttons.elementAt(i);
				if(UiHelper.drawButton(item.label, x + w * (i + 1) / (count + 1) - 40, y + h - 40, 80, GameClient.hasPendingInput()) && !GameClient.hasPendingInput()) {
					dialog.runAction(GameClient.netConnection, i);
				}
			}
		}
	}

	/**
	 * The two soft-key buttons: the left one posts ok (262144), the right one back (524288).
	 */
	public void drawDialogButtons(String left, String right) {
		int y = GameClient.screenHeight - 50;
		if(left != null && UiHelper.drawButton(left, 18, y, 80, GameClient.hasPendingInput())) {
			GameClient.instance.postEvent(262144);
		}
		if(right != null && UiHelper.drawButton(right, GameClient.screenWidth - 98, y, 80, false)) {
			GameClient.instance.postEvent(524288);
		}
	}

	public boolean drawHeaderButton(String label, int y) {
		return UiHelper.drawButton(label, 18, y, 80, GameClient.isDialogOpen);
	}

	/**
	 * A button that posts the given key when tapped.
	 */
	public void drawKeyButton(String label, int x, int y, int key) {
		if(UiHelper.drawButton(label, x, y, 80, false)) {
			GameClient.instance.postEvent(key);
		}
	}

	/**
	 * The view area of a list page, drawn as a frame.
	 */
	public void setBounds(int x, int y, int w, int h) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = w;
		this.viewHeight = h;
		this.drawFrame(x, y, w, h);
	}

	/**
	 * The ground shadow under a character standing at (x, y).
	 */
	public void drawShadow(int x, int y) {
		setColor(2105376);
		GameClient.gfx.fillArc(x - 12, y - 4, 24, 8, 0, 360);
	}

	public void drawSidePanel() {
		this.drawFrame(10, 40, 100, GameClient.screenHeight - 50);
	}

	public void drawCompactPanel() {
		this.drawFrame(5, 35, GameClient.screenWidth - 10, GameClient.screenHeight - 40);
	}

	public void drawCompactFooter() {
		UiHelper.drawCoinCounters();
	}

	/**
	 * World taps wait while a request is pending.
	 */
	public boolean isReady() {
		return !GameClient.hasPendingInput();
	}
}
