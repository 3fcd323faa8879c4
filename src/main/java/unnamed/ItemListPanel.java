/*
 * Draws a scrollable, multi-column grid of list entries inside a framed panel and turns taps on
 * those entries into selection, scripts or network requests. draw first runs refreshIfNeeded and
 * optionally draws a title frame. initLayout then publishes the panel bounds to GameClient and
 * computes the layout once, before drawItems walks the items Vector row by row. For each cell,
 * drawButtonBar paints and hit-tests the bar and sets rowBar, which the row drawers read for
 * vertical placement. drawItem, drawNpcItem or drawPlayerItem then paints content chosen by the
 * entry's class and category, while the touch handlers share dragStartY, pointerY and
 * scrollOffset, which drawItems bounds through maxScroll.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemListPanel extends BaseWidget {
	/**
	 * Category codes matched against Item.category in drawItem to pick the row drawer; ACTION_COST
	 * rows are also drawn without the slot icon, through isSelectable.
	 */
	public static final int ACTION_COST = -5;
	public static final int ACTION_POINTS = -4;
	public static final int ACTION_RANGE = -6;
	public static final int ACTION_TEXT = -2;
	public static final int ACTION_TIME = -3;
	public static final int ACTION_TYPE_B = -7;
	/**
	 * Type codes understood by getTypeIcon; COST_GOLD is the constructor's default iconType, which
	 * drawCostItem uses.
	 */
	private static final int COST_ALL = 4;
	private static final int COST_GOLD = 2;
	private static final int COST_SILVER = 3;
	private static final int COST_COPPER = 1;
	/**
	 * ELEMENT_DIVIDER is the strip that drawDivider, drawSeparator and drawCoordinates cut 5-pixel
	 * slices from, and the scroll arrow icon; ELEMENT_NODE is the scroll thumb.
	 */
	private static final int ELEMENT_DIVIDER = 35;
	private static final int ELEMENT_NODE = 36;
	/**
	 * Bar image of the most recently drawn cell, replaced on every drawButtonBar call;
	 * drawCostItem and drawCoordinates read its height, so it is null until the first bar is
	 * drawn.
	 */
	protected Image rowBar;
	/**
	 * Built from the first bar loaded and then reused for every empty cell, whichever highlight
	 * state later bars have.
	 */
	protected Image emptyRowBar;
	/**
	 * Index of the highlighted cell; selectIndex changes it only to an index inside items.
	 */
	protected int selectedIndex;
	protected Object selectedItem;
	/**
	 * While false, and no reply is awaited, refreshIfNeeded calls onClick on every draw; reset
	 * sets it back to false.
	 */
	protected boolean dirty;
	/**
	 * Lets computeLayout run only on the first initLayout, so later changes to size or item count
	 * leave visibleRows, itemWidth and scrollable as they were.
	 */
	protected boolean initialized;
	/**
	 * Checked in drawButtonBar: for types 8, 35, 36 and 39 a slot tap on an item with a positive
	 * itemId sends no request.
	 */
	protected int listType;
	/**
	 * Number of rows that fit in height at a pitch of rowHeight + 5; set by computeLayout.
	 */
	protected int visibleRows;
	/**
	 * Width of the clip drawItems applies to the list body; 15 narrower when a scroll bar is
	 * needed.
	 */
	protected int bodyWidth;
	protected int itemWidth;
	protected boolean scrollable;
	/**
	 * Y where the current drag began, or where the last one ended; onTouch measures pointer
	 * movement from it.
	 */
	public int dragStartY;
	public int pointerY;
	/**
	 * Vertical shift applied to every row, in pixels; onTouch keeps it between -maxScroll and 0,
	 * and drawItems forces it to 0 when all items fit.
	 */
	public int scrollOffset;
	/**
	 * Largest upward scroll in pixels, recomputed by drawItems from the row count on every frame.
	 */
	public int maxScroll;
	protected boolean dragging;
	protected boolean scrolling;
	/**
	 * Height of a cell's hit area; rows are spaced rowHeight + 5 apart, and drawRowContent and the
	 * sprite drawers place content at y + rowHeight.
	 */
	protected int rowHeight;
	protected int columns;
	/**
	 * When set, each row keeps 40 pixels on the left for the item slot: labels move right, the
	 * slot is drawn and tapping it triggers the item.
	 */
	protected boolean wideLayout;
	/**
	 * When set, row content is pulled in from the right edge to make room for the UiHelper button,
	 * and the row's hit area narrows by 120.
	 */
	protected boolean compact;
	protected int iconType;
	protected Vector items;
	protected boolean hasTitle;
	protected boolean listEnabled;
	/**
	 * When set, a tap activates an item only if its cell is already selected, so the first tap
	 * selects and a second tap activates; when clear, one tap activates.
	 */
	protected boolean selectOnRelease;
	protected boolean visible;
	protected boolean showBackButton;
	/**
	 * When set, drawPriceItem raises GameClient.awaitingReply before running an item's primary
	 * script.
	 */
	protected boolean confirmOnSelect;

	/**
	 * Cell width copied into itemWidth by computeLayout; when zero or less, drawButtonBar uses the
	 * bar image's own width instead.
	 */
	protected int defaultWidth;
	protected String title;

	/**
	 * Sets up a 3-column list with 45-pixel rows and wide layout in a 490 by 250 panel; t is drawn
	 * only when hasTitle is set.
	 */
	public ItemListPanel(final String t) {
		rowHeight = 45;
		columns = 3;
		wideLayout = true;
		compact = false;
		iconType = COST_GOLD;
		items = new Vector();
		hasTitle = false;
		listEnabled = true;
		selectOnRelease = true;
		visible = true;
		showBackButton = true;
		confirmOnSelect = false;
		// The starting position depends on smallScreen, giving 20,20 or 120,50.
		x = (GameClient.smallScreen ? 20 : 120);
		y = (GameClient.smallScreen ? 20 : 50);
		defaultWidth = 150;
		width = 490;
		height = 250;
		title = t;
	}

	/**
	 * Returns false only for ACTION_COST entries; drawItem then draws them without the slot icon.
	 */
	private boolean isSelectable(final Item item) {
		boolean selectable = false;
		switch (item.category) {
		default:
			selectable = true;
			break;
		case ACTION_COST:
			selectable = false;
			break;
		}

		return selectable;
	}

	/**
	 * Draws a stat bar from item.flag and item.value below the label. In compact mode, a
	 * description starting with formatCode(9) draws the button disabled, and a press while no
	 * input is pending records index and runs the primary script. A non-zero extraA adds an
	 * animation and a marker image in wide layout only, image 61 for -1 and 60 otherwise.
	 */
	private void drawTextItem(final int x, final int y, final Item item, final int index) {
		int compactOffset;
		if (compact) {
			compactOffset = -80;
		} else {
			compactOffset = 0;
		}

		// Example: itemWidth 142 gives a bar 82 wide, or 2 wide when compact.
		final int textWidth = itemWidth - 60 + compactOffset;
		GameClient.screenRenderer.drawStatBar(x + 45, GameClient.fontHeight + y + 10, textWidth, item.flag, item.value, (byte) 3, false);
		if (compact) {
			final boolean disabled;
			if (item.description != null) {
				disabled = item.description.startsWith(MenuScreen.formatCode(9));
			} else {
				disabled = false;
			}

			// The 60-pixel button starts 70 pixels before the cell's right edge, so it ends 10
			// pixels short of that edge.
			if (UiHelper.drawButton(item.description, itemWidth + x - 70, y + 8, 60, disabled)) {
				if (!GameClient.hasPendingInput()) {
					if (!disabled) {
						selectedIndex = index;
						item.runPrimaryScript();
					}
				}
			}
		}

		if (item.extraA != 0) {
			if (wideLayout) {
				TextRenderer.drawSpriteFlag(GameClient.getAnimation(2212), x + 20, y + 37, 1, 0);
				GameClient.gfx.drawImage(StageSelectScreen.loadImage(item.extraA == -1 ? 61 : 60), x + 37, y - 5, 0);
			}
		}
	}

	private void drawPriceItem(final int x, final int y, final Item item, final int index) {
		// attributes holds the two values (0, 1), their icon ids (2, 3) and their cost types (4,
		// 5); an id or value of zero or less leaves that image null, and drawRowContent then skips
		// it.
		final int leftValue = item.attributes[0];
		final int rightValue = item.attributes[1];
		Image leftIcon;
		if (item.attributes[2] > 0) {
			leftIcon = MainMenuScreen.loadImage("k" + item.attributes[2]);
		} else {
			leftIcon = null;
		}

		Image rightIcon;
		if (item.attributes[3] > 0) {
			rightIcon = MainMenuScreen.loadImage("k" + item.attributes[3]);
		} else {
			rightIcon = null;
		}

		Image leftTypeIcon;
		if (leftValue > 0) {
			leftTypeIcon = getTypeIcon(item.attributes[4]);
		} else {
			leftTypeIcon = null;
		}

		Image rightTypeIcon;
		if (rightValue > 0) {
			rightTypeIcon = getTypeIcon(item.attributes[5]);
		} else {
			rightTypeIcon = null;
		}

		drawRowContent(x, y, leftIcon, rightIcon, leftTypeIcon, rightTypeIcon, leftValue, rightValue);
		if (compact) {
			final boolean disabled = item.description.startsWith(MenuScreen.formatCode(9));
			if (UiHelper.drawButton(item.description, itemWidth + x - 70, y + 8, 60, disabled)) {
				if (!GameClient.hasPendingInput()) {
					if (!disabled) {
						// Raising awaitingReply before the script runs also stops refreshIfNeeded
						// from calling onClick until the flag is cleared elsewhere.
						if (confirmOnSelect) {
							GameClient.awaitingReply = true;
						}

						selectedIndex = index;
						item.runPrimaryScript();
					}
				}
			}
		}

		// A positive extraA draws a gridX/extraA counter near the right edge; each digit is a
		// tenth of the strip width and the block starts three digits in (80 further in compact
		// mode). Example: a 100-pixel strip gives 10-pixel digits, so countX is itemWidth + x -
		// 30.
		if (item.extraA > 0) {
			final Image digits = MainMenuScreen.loadImage("36");
			final int digitWidth = digits.getWidth() / 10;
			final int countX = itemWidth + x - digitWidth * 3 + (compact ? -80 : 0);
			ImageUtil.drawNumber(GameClient.gfx, digits, item.gridX, countX, y + 7, digitWidth, 24);
			GameClient.screenRenderer.drawChar('/', countX + 5, y + 5, 17);
			ImageUtil.drawNumber(GameClient.gfx, digits, item.extraA, countX + 10, y + 7, digitWidth, 20);
		}
	}

	/**
	 * With gridX 1, extraA 1 or 2 adds marker image 103 or 102, and itemId is shown as the right
	 * value beside icon k78. With gridX 3 nothing is drawn, and any other gridX shows value and
	 * extraA beside k84 and k85; both drawn cases sit 7 pixels higher.
	 */
	private void drawStatusItem(final int x, final int y, final Item item) {
		if (item.gridX == 1) {
			if (item.extraA == 1) {
				GameClient.gfx.drawImage(StageSelectScreen.loadImage(103), x + 40, y + 5, 0);
			}

			if (item.extraA == 2) {
				GameClient.gfx.drawImage(StageSelectScreen.loadImage(102), x + 40, y + 5, 0);
			}

			final Image statusIcon = MainMenuScreen.loadImage("k78");
			drawRowContent(x, y - 7, statusIcon, null, null, null, 0, item.itemId);
		} else if (item.gridX != 3) {
			final Image leftIcon = MainMenuScreen.loadImage("k84");
			final Image rightIcon = MainMenuScreen.loadImage("k85");
			drawRowContent(x, y - 7, leftIcon, rightIcon, null, null, item.value, item.extraA);
		}
	}

	/**
	 * Puts the iconType icon at the cell's right edge with the value just to its left, both placed
	 * at the bar's height; a value of zero or less, or an iconType without an icon, draws nothing.
	 */
	private void drawCostItem(final int x, final int y, final Item item) {
		if (item.value > 0) {
			final Image typeIcon = getTypeIcon(iconType);
			if (typeIcon != null) {
				final int right = itemWidth + x - 4;
				// rowBar holds the bar image loaded by drawButtonBar. drawItems always draws
				// the bar before the row, so its height is available here.
				GameClient.gfx.drawImage(typeIcon, right, rowBar.getHeight() + y - 2, 40);
				final Image digits = MenuScreen.getSmallIcon(223);
				ImageUtil.drawNumber(GameClient.gfx, digits, item.value, right - typeIcon.getWidth() - 4, rowBar.getHeight() + y - 4, digits.getWidth() / 10, 40);
			}
		}
	}

	/**
	 * Flag 1 draws a dotted range and flag 2 a time span; other flags draw only the compact
	 * button. That button is never disabled and does not change selectedIndex.
	 */
	private void drawActionItem(final int x, final int y, final Item item) {
		switch (item.flag) {
		case 1:
			drawRangeRow(x, y, item);
			break;
		case 2:
			drawTimeItem(x, y, item);
		}

		if (compact) {
			if (UiHelper.drawButton(item.description, itemWidth + x - 70, y + 8, 60, false)) {
				if (!GameClient.hasPendingInput()) {
					item.runPrimaryScript();
				}
			}
		}
	}

	/**
	 * The player is looked up in itemMap by itemId as a string. A failed load of sprite "a" +
	 * typeB is ignored so the label and coordinates still draw, and coordinates are in 32-pixel
	 * tiles, for example pixelX 320 gives 10.
	 */
	private void drawIconItem(final int x, final int y, final Item item) {
		drawLabel(item.itemName, MenuScreen.getPaletteColor(11), x, y);
		final OtherPlayer player = (OtherPlayer) GameClient.itemMap.get("" + item.itemId);

		try {
			GameClient.gfx.drawImage(MainMenuScreen.loadImage("a" + item.typeB), x + 5, y, 0);
		} catch (final Exception e) {
			;
		}

		if (player != null) {
			drawCoordinates(x + 20, y, player.pixelX / 32, player.pixelY / 32);
		}
	}

	/**
	 * Left value is extraB and right value is description parsed as a decimal integer; a
	 * non-numeric description throws NumberFormatException, which draw catches and prints,
	 * skipping the rest of that frame's rows. Icons come from typeA and typeB, and cost types from
	 * extraA and flag.
	 */
	private void drawNumberItem(final int x, final int y, final Item item) {
		if (item.level > 0) {
			final Image digits = MainMenuScreen.loadImage("44");
			ImageUtil.drawNumber(GameClient.gfx, digits, item.level, x + 19, y + 8, digits.getWidth() / 10, 17);
		}

		final byte leftValue = item.extraB;
		final int rightValue = Integer.parseInt(item.description);
		Image leftIcon;
		if (item.typeA > 0) {
			leftIcon = MainMenuScreen.loadImage("k" + item.typeA);
		} else {
			leftIcon = null;
		}

		Image rightIcon;
		if (item.typeB > 0) {
			rightIcon = MainMenuScreen.loadImage("k" + item.typeB);
		} else {
			rightIcon = null;
		}

		Image leftTypeIcon;
		if (item.extraA > 0) {
			leftTypeIcon = getTypeIcon(item.extraA);
		} else {
			leftTypeIcon = null;
		}

		Image rightTypeIcon;
		if (item.flag > 0) {
			rightTypeIcon = getTypeIcon(item.flag);
		} else {
			rightTypeIcon = null;
		}

		drawRowContent(x, y, leftIcon, rightIcon, leftTypeIcon, rightTypeIcon, leftValue, rightValue);
	}

	/**
	 * Publishes the panel bounds to GameClient on every draw, while the layout is computed only
	 * once.
	 */
	private void initLayout() {
		GameClient.panelX = x;
		GameClient.panelY = y;
		GameClient.panelWidth = width;
		GameClient.panelHeight = height;
		if (!initialized) {
			initialized = true;
			computeLayout();
		}

	}

	@Override
	public void onShow() {
	}

	@Override
	public void onClick() {

	}

	/**
	 * Records dragStartY only on the first event of a drag, so onTouch measures every later move
	 * from the same point.
	 */
	@Override
	public void onDrag(final int touchX, final int touchY) {
		if (!dragging) {
			dragStartY = touchY;
			dragging = true;
		}

		scrolling = true;
	}

	@Override
	public void onSelect() {
		// Selecting resets the scroll and selects the first row.
		scrollOffset = 0;
		selectedIndex = 0;
	}

	/**
	 * One key code clears the items and goes back to the previous screen; every other key is
	 * ignored.
	 */
	@Override
	public void onKeyPress(final int key) {
		switch (key) {
		case 524288:
			reset();
			GameClient.instance.goBack();
			break;
		}

	}

	@Override
	public void onRelease(final int touchX, final int touchY) {
		if (dragging) {
			dragStartY = touchY;
			dragging = false;
		}
	}

	/**
	 * While no input is pending, scrolling first depends on the offset being in range. When all
	 * four bounds are positive, it is replaced by whether the touch lies inside the panel. The
	 * offset then moves by a fifth of the distance from dragStartY and is clamped to
	 * -maxScroll..0. Example: dragStartY 200, touch 150, offset 0 gives -10, and maxScroll 5
	 * clamps it to -5; moves under 5 pixels change nothing because integer division truncates.
	 */
	@Override
	public void onTouch(final int touchX, final int touchY) {
		if (!GameClient.hasPendingInput()) {
			pointerY = touchY;
			scrolling = Math.abs(scrollOffset) <= maxScroll;
			if (x > 0) {
				if (y > 0) {
					if (width > 0) {
						if (height > 0) {
							scrolling = ImageTools.isInsideRect(touchX, touchY, x, y,
									width, height);
						}
					}
				}
			}

			if (scrolling) {
				scrollOffset += (pointerY - dragStartY) / 5;
			}

			if (scrollOffset >= 0) {
				scrollOffset = 0;
			}

			if (scrollOffset < 0) {
				if (Math.abs(scrollOffset) >= maxScroll) {
					scrollOffset = 0 - maxScroll;
				}
			}
		}
	}

	/**
	 * scriptB must split into at least two pieces around "~". The "to" piece needs at least as
	 * many "." parts as the "from" piece, since both arrays share the same index, and every part
	 * must parse as an integer.
	 */
	protected void drawRangeRow(final int x, final int y, final Item item) {
		final String[] ranges = TextLayout.splitText(item.scriptB, "~");
		final String fromText = ranges[0];
		final String toText = ranges[1];
		final String[] fromParts = TextLayout.splitText(fromText, ".");
		final String[] toParts = TextLayout.splitText(toText, ".");
		final Image digits = MainMenuScreen.loadImage("77");
		final int digitWidth = digits.getWidth() / 10;

		for (int part = fromParts.length - 1; part >= 0; --part) {
			// Parts step left by their distance from index 2. Example with 10-pixel digits in wide
			// layout: part 0 at x + 80, part 1 at x + 95, part 2 at x + 110.
			final int fromX = (wideLayout ? 110 : 70) + x - Math.abs(part - 2) * (digitWidth + 5);
			final int rowY = y + 28;
			ImageUtil.drawNumber(GameClient.gfx, digits, Integer.parseInt(fromParts[part]), fromX, rowY, digitWidth, 24);
			// A divider follows every part except index 2 (and 5), so three parts show two
			// dividers.
			if (part != 5) {
				if (part != 2) {
					drawDivider(fromX + 1, rowY + 2);
				}
			}

			final int toX = (wideLayout ? 200 : 160) + x - Math.abs(part - 2) * (digitWidth + 5);
			ImageUtil.drawNumber(GameClient.gfx, digits, Integer.parseInt(toParts[part]), toX, rowY, digitWidth, 24);
			if (part != 5) {
				if (part != 2) {
					drawDivider(toX + 1, rowY + 2);
				}
			}
		}

		final Image separator = StageSelectScreen.loadImage(72);
		final Canvas2 canvas = GameClient.gfx;
		final int labelWidth = itemWidth + (wideLayout ? 40 : 0);
		int compactOffset;
		if (compact) {
			compactOffset = -90;
		} else {
			compactOffset = 0;
		}

		// Image 72 goes at the middle of the cell width (plus 40 in wide layout, minus 90 when
		// compact), between the two ranges.
		canvas.drawImage(separator, (labelWidth + compactOffset) / 2 + x, y + 31, 17);
	}

	/**
	 * Every entry draws its label in the colour mapped from kind; the slot icon appears only in
	 * wide layout for selectable entries with typeA >= 0. Any category not listed, including
	 * non-negative ones, falls through to drawCostItem.
	 */
	protected void drawItem(final int x, final int y, final Item item, final int index) {
		if (wideLayout) {
			if (isSelectable(item)) {
				if (item != null) {
					if (item.typeA >= 0) {
						drawItemIcon(x + 3, y, item);
					}
				}
			}
		}

		if (item != null) {
			drawLabel(item.getShortName(), MenuScreen.getMappedColor(item.kind), x, y);
			switch (item.category) {
			case ACTION_COST:
				drawNumberItem(x, y, item);
				break;
			case ACTION_POINTS:
				drawPriceItem(x, y, item, index);
				break;
			case ACTION_TIME:
				drawActionItem(x, y, item);
				break;
			case ACTION_TEXT:
				drawTextItem(x, y, item, index);
				break;
			case ACTION_RANGE:
				drawStatusItem(x, y, item);
				break;
			case ACTION_TYPE_B:
				drawIconItem(x, y, item);
				break;
			default:
				drawCostItem(x, y, item);
			}
		}

	}

	/**
	 * For stateIndex 0 to 3 the label gets a prefix made of a fixed marker and the digit
	 * stateIndex + 3 (0 gives 3, 3 gives 6), which drawEmbeddedOrText renders; other states draw
	 * the plain label. The sprite appears only on the selected row, and coordinates are in
	 * 32-pixel tiles.
	 */
	protected void drawNpcItem(final int x, final int y, final Npc npc, final boolean selected) {
		final String plainLabel = npc.label;
		final String label;
		if (npc.stateIndex >= 0) {
			if (npc.stateIndex <= 3) {
				label = "\u03ba00" + (npc.stateIndex + 3) + npc.label;
				drawLabel(label, MenuScreen.getPaletteColor(11), x, y);
				if (selected) {
					TextRenderer.draw(GameClient.getAnimation(npc.spriteId), x + 25, rowHeight + y - 2, npc.direction);
				}

				drawCoordinates(x, y, npc.pixelX / 32, npc.pixelY / 32);
				return;
			}
		}

		label = plainLabel;
		drawLabel(label, MenuScreen.getPaletteColor(11), x, y);
		if (selected) {
			TextRenderer.draw(GameClient.getAnimation(npc.spriteId), x + 25, rowHeight + y - 2, npc.direction);
		}

		drawCoordinates(x, y, npc.pixelX / 32, npc.pixelY / 32);
	}

	protected void drawPlayerItem(final int x, final int y, final OtherPlayer player, final boolean selected) {
	}

	protected void drawRowContent(final int x, final int y, final Image leftIcon, final Image rightIcon, final Image leftTypeIcon,
			final Image rightTypeIcon, final int leftValue, final int rightValue) {
		MainMenuScreen.loadImage("77");
		// Half of the usable width after the slot and button space. Example: itemWidth 150 in wide
		// layout, not compact, gives (150 - 35) / 2 = 57.
		final int halfWidth = (itemWidth - (isWideLayout() ? 35 : 0) - (compact ? 70 : 0)) / 2;
		int compactOffset;
		if (isCompact()) {
			compactOffset = 70;
		} else {
			compactOffset = 0;
		}

		int wideOffset;
		if (isWideLayout()) {
			wideOffset = 35;
		} else {
			wideOffset = 0;
		}

		final int rowOffset = rowHeight;
		// Right side: the type icon sits at the right edge, a positive value ends two icon widths
		// left of it, and the icon image starts at the halfway point.
		if (rightTypeIcon != null) {
			ImageUtil.drawImage(GameClient.gfx, rightTypeIcon, itemWidth + x - compactOffset - rightTypeIcon.getWidth(), y + rowOffset, 40);
		}

		if (rightIcon != null) {
			ImageUtil.drawImage(GameClient.gfx, rightIcon, x + wideOffset + halfWidth, y + rowOffset, 36);
		}

		// negative values are drawn with the alternate digit strip
		final Image rightDigits = MainMenuScreen.loadImage(rightValue < 0 ? "s224" : "77");
		if (rightValue > 0) {
			ImageUtil.drawNumber(GameClient.gfx, rightDigits, rightValue, itemWidth + x - compactOffset
					- (rightTypeIcon != null ? rightTypeIcon.getWidth() * 2 : 0) - 5, y + rowOffset, rightDigits.getWidth() / 10, 40);
		}

		if (rightValue < 0) {
			// A negative value n is drawn as |n| - 1 just after the halfway point, so -1 shows 0
			// and -3 shows 2; a value of zero draws nothing on that side.
			ImageUtil.drawNumber(GameClient.gfx, rightDigits, Math.abs(rightValue) - 1, (rightTypeIcon != null ? rightTypeIcon.getWidth() : 0)
					+ (x + 5 + halfWidth + compactOffset + wideOffset), y + rowOffset, rightDigits.getWidth() / 10, 36);
		}

		// Left side mirrors the right: icon 10 pixels in from the slot, then the value, with the
		// type icon right-aligned at the halfway point.
		if (leftIcon != null) {
			GameClient.gfx.drawImage(leftIcon, x + wideOffset + 10, y + rowOffset, 36);
		}

		final Image leftDigits = MainMenuScreen.loadImage(leftValue < 0 ? "s224" : "77");
		if (leftValue > 0) {
			ImageUtil.drawNumber(GameClient.gfx, leftDigits, leftValue, x + wideOffset + halfWidth
					- (leftTypeIcon != null ? leftTypeIcon.getWidth() * 2 : 0) - 5, y + rowOffset, leftDigits.getWidth() / 10, 40);
		}

		if (leftValue < 0) {
			ImageUtil.drawNumber(GameClient.gfx, leftDigits, Math.abs(leftValue) - 1, (leftTypeIcon != null ? leftTypeIcon.getWidth() : 0)
					+ (halfWidth / 2 + (x + wideOffset)), y + rowOffset, leftDigits.getWidth() / 10, 36);
		}

		if (leftTypeIcon != null) {
			GameClient.gfx.drawImage(leftTypeIcon, x + wideOffset + halfWidth - leftTypeIcon.getWidth(), y + rowOffset, 40);
		}

	}

	/**
	 * An out-of-range index clears selectedItem but leaves selectedIndex unchanged. Activation is
	 * checked against the old selectedIndex before it is updated, which gives the
	 * select-then-activate behaviour of selectOnRelease.
	 */
	public void selectIndex(final int index, final boolean activate) {
		if (index >= 0) {
			if (index < items.size()) {
				selectedItem = items.elementAt(index);
			} else {
				selectedItem = null;
			}
		} else {
			selectedItem = null;
		}

		if (selectedItem != null) {
			if (activate) {
				if (selectOnRelease && index == selectedIndex || !selectOnRelease) {
					activateItem(selectedItem);
				}
			}
		}

		if (index >= 0) {
			if (index < items.size()) {
				selectedIndex = index;
			}
		}

	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void loadData(final DataInputStream stream) throws IOException {
	}

	/**
	 * This method is called when an item is selected, and is intended to
	 * perform the item's action.
	 * 
	 * @param item the selected item
	 */
	protected void activateItem(final Object item) {
		// Npc entries send a request built from their typeCode over netConnection, Item entries
		// run their secondary script, and other objects such as OtherPlayer do nothing.
		if (item instanceof Npc) {
			final Npc npc = (Npc) item;
			GameClient.netConnection
					.handleRequest(GameClient.netConnection, "S:13016&1&" + npc.typeCode);
		} else if (item instanceof Item) {
			((Item) item).runSecondaryScript();
		}

	}

	protected void drawDivider(final int x, final int y) {
		// Draws the full-height, 5-pixel-wide slice at offset 20 of the divider strip.
		final Image parts = StageSelectScreen.loadImage(ELEMENT_DIVIDER);
		ImageUtil.drawRegion(GameClient.gfx, parts, 20, 0, 5, parts.getHeight(), 0, x, y, 0);
	}

	/**
	 * Draw item label.
	 * 
	 * @param text the text to display
	 * @param color the color palette to use
	 * @param x x-position
	 * @param y y-position
	 */
	protected void drawLabel(final String text, final int color, final int x, int y) {
		// Centres text in the space right of the slot. Example: itemWidth 150 in wide layout gives
		// left x + 40 and centre 55, so x + 95; compact moves it 30 further left, and y drops by
		// 2.
		int left = x;
		if (wideLayout) {
			left = x + 40;
		}

		final int rowWidth = itemWidth;
		int wideOffset;
		if (wideLayout) {
			wideOffset = -40;
		} else {
			wideOffset = 0;
		}

		int compactOffset;
		if (compact) {
			compactOffset = -60;
		} else {
			compactOffset = 0;
		}

		final int center = (rowWidth + wideOffset + compactOffset) / 2;
		MenuScreen.drawEmbeddedOrText(text, left + center, y += 2, 17, color);
	}

	/**
	 * Draw item text.
	 * 
	 * @param text the text to display
	 * @param x the x-position
	 * @param y the y-position
	 * @param anchor the image anchor point
	 * @param color the color palette to use
	 */
	protected void drawText(final String text, final int color, final int x, final int y, final int anchor) {
		MenuScreen.drawEmbeddedOrText(text, x, y, anchor, color);
	}

	/**
	 * Only the reference is replaced; because computeLayout ran only once, a much longer list
	 * keeps the earlier scrollable state and itemWidth.
	 */
	public void setItems(final Vector newItems) {
		items = newItems;
	}

	/**
	 * Draw the button bar linked to the list item, and return whether the item
	 * is clicked.
	 * 
	 * @param itemIndex the list item the button bar is linked to
	 * @param x x-position
	 * @param y y-position
	 * @param highlighted draw highlighted
	 * @param emptySlot draw the bar of an empty slot
	 * @return true if item is clicked
	 */
	protected boolean drawButtonBar(final int itemIndex, final int x, final int y, final boolean highlighted, final boolean emptySlot) {
		// Picks the bar image for the highlight state, swaps in the empty-slot bar for cells past
		// the end, stretches or shrinks it to itemWidth, draws it, and returns whether the row
		// area was tapped.
		Object item = null;
		if (itemIndex >= 0) {
			if (itemIndex < items.size()) {
				item = items.elementAt(itemIndex);
			}
		}

		rowBar = StageSelectScreen.loadImage(highlighted ? 34 : 32);
		if (emptyRowBar == null) {
			emptyRowBar = ImageEffects.createEmptySlotImage(rowBar);
		}

		if (emptySlot) {
			rowBar = emptyRowBar;
		}

		if (defaultWidth <= 0) {
			itemWidth = rowBar.getWidth();
		}

		// A wider cell keeps 20-pixel end caps and tiles 10-pixel middle slices. Example:
		// itemWidth 142 gives ceil(102 / 10) = 11 slices from x + 20, and the right cap at x + 122
		// covers the overshoot.
		if (itemWidth > rowBar.getWidth()) {
			ImageUtil.drawRegion(GameClient.gfx, rowBar, 0, 0, 20,
					rowBar.getHeight(), 0, x, y, 0);
			int segments = (itemWidth - 40) / 10;
			if ((itemWidth - 40) % 10 != 0) {
				segments++;
			}

			for (int segment = 0; segment < segments; ++segment) {
				ImageUtil.drawRegion(GameClient.gfx, rowBar, 20, 0, 10,
						rowBar.getHeight(), 0, x + 20 + 10 * segment, y, 0);
			}

			ImageUtil.drawRegion(GameClient.gfx, rowBar, rowBar.getWidth() - 20, 0,
					20, rowBar.getHeight(), 0, itemWidth + x - 20, y, 0);
		} else if (itemWidth < rowBar.getWidth()) {
			ImageUtil.drawRegion(GameClient.gfx, rowBar, 0, 0, itemWidth / 2,
					rowBar.getHeight(), 0, x, y, 0);
			ImageUtil.drawRegion(GameClient.gfx, rowBar, rowBar.getWidth() - itemWidth
					/ 2, 0, itemWidth / 2, rowBar.getHeight(), 0, itemWidth / 2
					+ x, y, 0);
		} else {
			GameClient.gfx.drawImage(rowBar, x, y, 0);
		}

		// A slot tap first calls selectItem, which may already activate an item that was selected.
		// Then an itemId of zero or less runs the secondary script, and a positive itemId sends a
		// request unless listType is excluded.
		if (wideLayout) {
			if (GameClient.screenRenderer.drawSlot(x + 3, y + 1)) {
				if (item instanceof Item) {
					final Item listItem = (Item) item;
					selectItem(itemIndex);
					if (listItem.itemId <= 0) {
						listItem.runSecondaryScript();
					} else if (listType != 8 && listType != 35 && listType != 39
							&& listType != 36) {
						GameClient.netConnection.handleRequest(GameClient.netConnection,
								"S:12215&0&2&" + listItem.itemId);
					}
				}
			}
		}

		// The row hit area starts after the 40-pixel slot in wide layout and is rowHeight tall.
		final int hitX = x
				+ (wideLayout ? 40 : 0);
		final int rowWidth = itemWidth;
		int compactOffset;
		if (compact) {
			compactOffset = -120;
		} else {
			compactOffset = 0;
		}

		return GameClient.hitTestArea(hitX, y, rowWidth + compactOffset, rowHeight);
	}

	/**
	 * Codes other than COST_COPPER, COST_GOLD, COST_SILVER and COST_ALL return null; every caller
	 * here checks for that.
	 */
	protected Image getTypeIcon(final int type) {
		Image icon = null;
		switch (type) {
		case COST_COPPER:
			icon = MainMenuScreen.loadImage("a57");
			break;
		case COST_GOLD:
			icon = MainMenuScreen.loadImage("a56");
			break;
		case COST_SILVER:
			icon = MainMenuScreen.loadImage("a58");
			break;
		case COST_ALL:
			icon = GameClient.loadScaledSprite(0, 43, 12, 12);
		}

		return icon;
	}

	public int getListType() {
		return listType;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCompact() {
		return compact;
	}

	public boolean isWideLayout() {
		return wideLayout;
	}

	/**
	 * Example: height 250 and rowHeight 45 give a pitch of 50 and 5 visible rows, and bodyWidth
	 * 476. With 3 columns and more than 15 items the list scrolls: bodyWidth 461 and itemWidth
	 * defaultWidth - 8.
	 */
	protected void computeLayout() {
		final int rowPitch = rowHeight + 5;
		visibleRows = height / rowPitch;
		bodyWidth = width - 14;
		itemWidth = defaultWidth;
		if (items.size() > visibleRows * columns) {
			scrollable = true;
			bodyWidth -= 15;
			itemWidth -= 8;
		}
	}

	/**
	 * Draws the two numbers on either side of the cell centre, with three 5-by-12 divider slices
	 * around them, at the height of the last drawn bar.
	 */
	protected void drawCoordinates(final int x, final int y, final int first, final int second) {
		final Image digits = MainMenuScreen.loadImage("77");
		// Relies on rowBar from the bar drawn just before this row.
		final int numberY = rowBar.getHeight() + y - 2;
		final int digitWidth = digits.getWidth() / 10;
		ImageUtil.drawNumber(GameClient.gfx, digits, first, itemWidth / 2 + x - 5, numberY, digitWidth, 40);
		ImageUtil.drawNumber(GameClient.gfx, digits, second, itemWidth / 2 + x + 5, numberY, digitWidth, 36);
		final Image parts = StageSelectScreen.loadImage(ELEMENT_DIVIDER);
		ImageUtil.drawRegion(GameClient.gfx, parts, 5, 0, 5, 12, 0, itemWidth / 2 + x - 24, numberY, 40);
		ImageUtil.drawRegion(GameClient.gfx, parts, 0, 0, 5, 12, 0, x + itemWidth / 2, numberY, 33);
		ImageUtil.drawRegion(GameClient.gfx, parts, 10, 0, 5, 12, 0, itemWidth / 2 + x + 24, numberY, 36);
	}

	/**
	 * Draws nothing when count is zero or less; position is capped at count - 1. Taps in the top
	 * or bottom third queue a scroll key. The thumb moves (barHeight - 40) * position / count and
	 * pins to barHeight - 48 at the last position. Example: barHeight 240, count 4, position 1
	 * gives 50, and position 3 gives 192.
	 */
	protected void drawProgressBar(final int x, final int y, final int barHeight, int position, final int count) {
		if (count > 0) {
			if (position > count - 1) {
				position = count - 1;
			}

			MenuScreen.drawBoxColor(x, y, 14, barHeight, 1183756);
			final Image arrow = MenuScreen.getSmallIcon(ELEMENT_DIVIDER);
			final int arrowWidth = arrow.getWidth();
			final int arrowHeight = arrow.getHeight();
			ImageUtil.drawImage(GameClient.gfx, arrow, x, y, 20);
			ImageUtil.drawTransformed(GameClient.gfx, arrow, 1, x, 2 + y + barHeight, 36);
			if (GameClient.hitTestArea(x, y, arrowWidth, barHeight / 3)) {
				GameClient.queuedKey = 8192;
			} else if (GameClient.hitTestArea(x, barHeight * 2 / 3 + y, arrowWidth, barHeight / 3)) {
				GameClient.queuedKey = 16384;
			}

			final int trackTop = y + (arrowHeight + 1);
			int thumbOffset;
			if (position != count - 1) {
				thumbOffset = (barHeight - 40) * position / count;
			} else {
				thumbOffset = barHeight - 48;
			}

			final Image thumb = MenuScreen.getSmallIcon(ELEMENT_NODE);
			ImageUtil.drawImage(GameClient.gfx, thumb, x + 1, trackTop + thumbOffset, 20);
			ImageUtil.drawTransformed(GameClient.gfx, thumb, 1, x + 1, trackTop + thumbOffset
					+ thumb.getHeight(), 20);
		}

	}

	protected void drawItemIcon(final int x, final int y, final Item item) {
		if (item != null) {
			if (item.typeB >= 0) {
				GameClient.screenRenderer.drawItemSlot(x, y + 1, item.typeA,
						item.typeB, MenuScreen.getMappedColor(item.kind), true,
						item.extraB, item.level > 0 ? item.level : -1);
			}
		}

	}

	/**
	 * The position is the number of rows scrolled past plus one, and the count is rows beyond the
	 * visible ones. Example: 30 items, 3 columns, 5 visible rows give a count of 5; offset -120 at
	 * pitch 50 gives position 3.
	 */
	protected void drawScrollBar() {
		if (scrollable) {
			final int rowPitch = rowHeight + 5;
			final int firstRow;
			if (scrollOffset < 0) {
				firstRow = Math.abs(scrollOffset) / rowPitch + 1;
			} else {
				firstRow = 0;
			}

			drawProgressBar(x + width - 17, y + 5, height - 10, firstRow, items
					.size()
					/ columns - visibleRows);
		}

	}

	public void selectItem(final int index) {
		selectIndex(index, true);
	}

	/**
	 * Same layout as drawRangeRow, but the parts are split on ":" and each character is drawn as
	 * its own digit. A separator follows the second digit of part 0, and every character must be a
	 * decimal digit.
	 */
	protected void drawTimeItem(final int x, final int y, final Item item) {
		final String[] ranges = TextLayout.splitText(item.scriptB, "~");
		final String fromText = ranges[0];
		final String toText = ranges[1];
		final String[] fromParts = TextLayout.splitText(fromText, ":");
		final String[] toParts = TextLayout.splitText(toText, ":");
		final Image digits = MainMenuScreen.loadImage("77");
		final int digitWidth = digits.getWidth() / 10;

		for (int part = fromParts.length - 1; part >= 0; --part) {
			final char[] fromChars = fromParts[part].toCharArray();
			final char[] toChars = toParts[part].toCharArray();

			for (int digit = 0; digit < fromChars.length; ++digit) {
				// Example with 10-pixel digits in wide layout and two parts: part 0 at x + 60 and
				// x + 70 with the separator at x + 73, part 1 at x + 85 and x + 95.
				final int fromX = (wideLayout ? 110 : 70) + x - Math.abs(part - 2) * (digitWidth + 15) + digit * digitWidth;
				final int rowY = y + 28;
				ImageUtil.drawNumber(GameClient.gfx, digits, Integer.parseInt("" + fromChars[digit]), fromX, rowY, digitWidth, 24);
				if (part == 0 && digit == 1) {
					drawSeparator(fromX + 3, rowY - 1);
				}

				final int toX = (wideLayout ? 200 : 160) + x - Math.abs(part - 2) * (digitWidth + 15) + digit * digitWidth;
				ImageUtil.drawNumber(GameClient.gfx, digits, Integer.parseInt("" + toChars[digit]), toX, rowY, digitWidth, 24);
				if (part == 0 && digit == 1) {
					drawSeparator(toX + 3, rowY - 1);
				}
			}
		}

		final Image separator = StageSelectScreen.loadImage(72);
		final Canvas2 canvas = GameClient.gfx;
		final int labelWidth = itemWidth + (wideLayout ? 40 : 0);
		int compactOffset;
		if (compact) {
			compactOffset = -90;
		} else {
			compactOffset = 0;
		}

		canvas.drawImage(separator, (labelWidth + compactOffset) / 2 + x, y + 31, 17);
	}

	protected void drawSeparator(final int x, final int y) {
		final Image parts = StageSelectScreen.loadImage(ELEMENT_DIVIDER);
		ImageUtil.drawRegion(GameClient.gfx, parts, 15, 0, 5, parts.getHeight(), 0, x, y, 0);
	}

	/**
	 * Render the widget graphics to the screen.<br>
	 */
	@Override
	public void draw() {
		// The refresh runs before anything is drawn, so the frame shows what onClick loaded.
		refreshIfNeeded();
		if (hasTitle) {
			// draw title
			GameClient.screenRenderer.drawTitle(title, false);
			final int frameX;
			if (GameClient.smallScreen) {
				frameX = 14;
			} else {
				frameX = 110;
			}

			// The frame spans screenWidth - 29 by screenHeight - 60 on small screens, or
			// screenWidth - 130 by screenHeight - 80 otherwise.
			GameClient.screenRenderer.drawFrame(frameX, 40, (GameClient.screenWidth - frameX)
					- (GameClient.smallScreen ? 15 : 20), (GameClient.screenHeight - 40)
					- (GameClient.smallScreen ? 10 : 20));
		}

		// Rows are drawn only while listEnabled is set and a list exists. An exception is printed so
		// the back button is still drawn.
		if (items != null && listEnabled) {
			initLayout();

			try {
				drawItems();
			} catch (final Exception e) {
				e.printStackTrace();
				// Restores the full-screen clip that drawItems set, so the back button is not cut
				// to the list body.
				GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
			}

		}

		if (showBackButton) {
			UiHelper.drawBackButton();
		}

	}

	/**
	 * Draw the list items.
	 */
	protected void drawItems() {
		final int left = x + 7;
		final int top = y + 7;
		GameClient.screenRenderer.drawFrame(x, y, width, height + 10);
		drawScrollBar();

		GameClient.gfx.setClip(left, top, bodyWidth, height - 9);
		final int rowPitch = rowHeight + 5;
		final int rows;
		// Fewer items than the grid holds still draws every visible row, so empty bars fill it;
		// otherwise the row count is rounded up. Example: 16 items in 3 columns give 6 rows and
		// maxScroll (6 - 5) * 50 = 50.
		if (items.size() < columns * visibleRows) {
			rows = visibleRows;
		} else {
			int fullRows = items.size() / columns;
			if (items.size() % columns != 0) {
				fullRows++;
			}
			rows = fullRows;
		}

		if (items.size() <= visibleRows * columns) {
			scrollOffset = 0;
		}

		maxScroll = (rows - visibleRows) * rowPitch;

		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < columns; ++col) {
				final int itemIndex = columns * row + col;
				final int cellX = left + (itemWidth + 10) * col;
				final int cellY = rowPitch * row + (scrollOffset + top);
				// Cells past the end of items are drawn as empty bars; a tap on any bar goes
				// through selectItem, which ignores out-of-range indices.
				if (drawButtonBar(itemIndex, cellX, cellY, itemIndex == selectedIndex, itemIndex >= items.size())) {
					selectItem(itemIndex);
				}

				if (itemIndex < items.size()) {
					final Object item = items.elementAt(itemIndex);
					if (item instanceof Item) {
						drawItem(cellX, cellY, (Item) item, itemIndex);
					} else if (item instanceof Npc) {
						drawNpcItem(cellX, cellY, (Npc) item, itemIndex == selectedIndex);
					} else if (item instanceof OtherPlayer) {
						drawPlayerItem(cellX, cellY, (OtherPlayer) item, itemIndex == selectedIndex);
					}
				}
			}
		}

		GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
	}

	@Override
	public void reset() {
		// Clears the shared Vector in place, so anyone holding getItems' reference sees it empty;
		// clearing dirty lets refreshIfNeeded call onClick on the next draw.
		dirty = false;
		items.removeAllElements();
	}

	public Vector getItems() {
		return items;
	}

	protected void refreshIfNeeded() {
		// Exceptions from onClick are printed so the frame is still drawn.
		if (!dirty && !GameClient.awaitingReply) {
			try {
				onClick();
			} catch (final Exception e) {
				e.printStackTrace();
			}

		}
	}
}
