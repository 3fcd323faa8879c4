/*
 * Shared drawing and hit-test helpers for menu screens, built on the GameClient.gfx canvas and the
 * TextLayout and ImageUtil helpers. Text passes through layers: drawTextMeasured and
 * drawEmbeddedOrText choose between an "@@" inline image and text, drawRichIconText splits out
 * sprite markers, drawRichText applies "|NN" palette codes, and drawTextAndMeasure draws each
 * plain run in the mode set by textMode. The current color is carried between runs and lines by
 * reading it back from the canvas. The static color, scroll and icon-cache fields are shared by
 * every caller, so changes made by one screen are seen by all. Frame, strip and tile helpers build
 * boxes from edge and corner images, and several draw calls also return a hit test against the
 * touch position.
 */
package unnamed;

import java.util.Hashtable;

public abstract class MenuScreen implements Drawable, JobData {
	public static boolean paused;
	public static byte selectedCellRow;
	public static byte selectedCellColumn;
	public static byte bannerTimer;
	public static byte iconSpacing;
	public static byte labelGap;
	public static byte highlightRow;
	public static int selectedRow;
	public static String hintText;
	public static String statusText;
	public static short statusX;
	public static short statusY;
	public static short iconX;
	public static byte selectedIndex;
	/**
	 * Shared by every call to drawScrollableList, so two auto-scrolling lists drawn together
	 * advance and reset the same offset.
	 */
	public static byte scrollOffset;
	public static byte boxWidth = 42;
	public static byte boxHeight = 25;
	public static byte itemHeight = 32;
	public static byte textHeight = 18;
	public static byte gapSize = 10;
	public static byte lineHeight = 13;
	public static int panelWidth = 40;
	public static int panelHeight = 30;
	public static int panelRadius = 25;
	public static byte marginX = 30;
	public static byte marginY = 5;
	public static short thumbWidth = 40;
	public static short thumbHeight = 50;
	public static byte sceneState = 0;
	public static byte focusIndex = 0;
	/**
	 * Current fallback color: getPaletteColor returns it for index 0 and for any out-of-range
	 * index, and restoreDefaultColor resets it to initialColor.
	 */
	public static int defaultColor = 16777214;
	public static int initialColor = 16777214;
	public static int backgroundColor = 1877247;
	/**
	 * Entry 0 is a copy of defaultColor taken at class load, but getPaletteColor never reads it
	 * and returns the live defaultColor for index 0 instead.
	 */
	public static int[] paletteColors = {
		defaultColor,
		16711680,
		1877247,
		16773120,
		640000,
		13452799,
		16693504,
		16082971,
		0,
		9868950,
		16720596,
		16777214,
		16711778,
		16732438,
		2695703,
		3419426,
		60159,
		16711680 };
	/**
	 * Maps the small indexes taken by getMappedColor onto palette entries; only indexes 0 to 6
	 * exist.
	 */
	public static final byte[] paletteIndexes = {
		11,
		11,
		4,
		2,
		5,
		7,
		1 };
	public static final byte[] gapTable = {
		62,
		59,
		0,
		21,
		21,
		23 };
	public static final String[] keyNames = {"a", "i", "y", "f", "j", "b"};
	/**
	 * 1 means plain text; any other value is used by drawTextAndMeasure as the outline color.
	 */
	public static int textMode = 1;
	public static byte rowHeight = 28;
	public static byte buttonWidth = 6;
	public static byte buttonHeight = 4;
	public static byte tileWidth = 8;
	public static byte tileHeight = 3;
	public static byte cornerSize = 6;
	public static byte shadowOffset = 3;
	public static byte barWidth = 8;
	public static byte barHeight = 7;
	/**
	 * Each cache maps the id as a string to its image, and failed loads are stored as the
	 * placeholder image, so a missing file is only looked up once.
	 */
	public static Hashtable iconCache = new Hashtable();
	public static Hashtable smallIconCache = new Hashtable();
	public static Hashtable hoverIconCache = new Hashtable();
	public short[][] cellTypes;
	public short[][] cellStates;
	public boolean active = false;
	public int viewWidth = GameClient.screenWidth;
	public short gridOffset = (short)(GameClient.screenWidth - 81);
	public static final byte cellSize = 18;
	public static byte cellSpacing = 18;
	byte edgePadding = 8;
	byte borderWidth = 3;
	byte innerMargin = 2;
	byte iconGap = 2;
	int lineSpacing = 4;
	public byte offsetX = 0;
	public byte baseY = 25;
	public short panelTop = (short)(GameClient.screenWidth - 50);
	
	/**
	 * Returns the advance for the next item: the sprite width plus 2 pixels of gap, or 0 when the
	 * sprite could not be loaded.
	 */
	public static int drawIcon(int x, int y, int col, int row, int layer) {
		Image icon = GameClient.loadSprite(col, row);
		ImageUtil.drawImage(GameClient.gfx, icon, x, y, layer);
		return icon == null
			? 0
			: icon.getWidth() + 2;
	}
	
	// "|NN" switches the current color to palette entry NN
	public static int drawRichText(Canvas2 canvas, String text, int x, int y, int anchor, int color) {
		canvas.setColor(color);
		// Scans for each pipe that still has two characters after it. Example "ab|02cd": "02"
		// parses to 2, "ab" is drawn in the start color, x moves by its width, the color becomes
		// palette entry 2, and "cd" is drawn after the loop. A pipe whose two characters are not a
		// number is skipped and stays in the drawn text.
		int pipe = text.indexOf(124);
		int start = 0;
		while(pipe != -1 && text.length() > pipe + 2) {
			int numStart = pipe + 1;
			int numEnd = pipe + 3;
			int code;
			try {
				code = Integer.parseInt(text.substring(numStart, numEnd));
			}
			catch(Exception ex) {
				pipe++;
				pipe = text.indexOf(124, pipe);
				continue;
			}
			if(pipe > start) {
				x += drawTextAndMeasure(canvas, text.substring(start, pipe), x, y, anchor);
			}
			// A parsed code of 0, a negative code such as "-1", or one past the palette all fall
			// back to defaultColor through getPaletteColor.
			canvas.setColor(getPaletteColor(code));
			start = pipe + 3;
			pipe += 3;
			pipe = text.indexOf(124, pipe);
		}
		drawTextAndMeasure(canvas, start > 0
			? text.substring(start)
			: text, x, y, anchor);
		// The result is the TextLayout width of the whole input string, codes included, not the x
		// advance added up in the loop.
		return TextLayout.measureWidth(text);
	}
	
	// Text starting with "@@" describes an inline image as slash-separated fields
	public static int drawEmbeddedOrText(String text, int x, int y, int anchor, int color) {
		int width = 2;
		if(text != null && !text.equals("")) {
			if(text.startsWith("@@")) {
				// Fields are source x, source y, mode, width and a flip flag where 1 means
				// flipped; parse errors and missing fields are not caught here and reach the
				// caller.
				String[] parts = TextLayout.splitText(text.substring(2), "/");
				int srcX = Integer.parseInt(parts[0]);
				int srcY = Integer.parseInt(parts[1]);
				byte mode = Byte.parseByte(parts[2]);
				// For an inline image the width field alone decides the alignment and the returned
				// width.
				width = Integer.parseInt(parts[3]);
				boolean flip = Integer.parseInt(parts[4]) == 1;
				int px = ImageUtil.alignX(x, width, anchor);
				GameClient.screenRenderer.drawInlineImage(px, y + 2, width, srcX, srcY, mode, flip);
			}
			else {
				int px = ImageUtil.alignX(x, TextLayout.measureWidth(text), anchor);
				int py = ImageUtil.alignY(y, GameClient.fontHeight, anchor);
				drawRichIconText(GameClient.gfx, text, px, py, color);
				width = TextLayout.measureWidth(text);
			}
		}
		// Null or empty text draws nothing and still returns 2, the same minimum that
		// drawTextMeasured returns.
		return width;
	}
	
	public static int drawScrollableList(String[] items, int x, int y, int spacing, int count, int color) {
		int shown = 0;
		// The reset check runs before the advance. Example with 5 items and count 3: the offset
		// reaches 3 on a twentieth frame and shows items 3 and 4, then the next call finds 3 + 3 >
		// 5 and starts again at 0.
		if(scrollOffset + count > items.length) {
			scrollOffset = 0;
		}
		if(items.length > count && GameClient.frameCounter % 20 == 19) {
			scrollOffset++;
		}
		setColor(color);
		for(; shown < count && scrollOffset + shown < items.length; shown++) {
			drawTextMeasured(items[scrollOffset + shown], x, spacing * shown + y, color);
			// Reading the color back lets a "|NN" code in one line carry over to the following
			// lines.
			color = GameClient.gfx.getColor();
		}
		// Reports the number of visible rows, not how many were drawn at the current offset.
		return Math.min(items.length, count);
	}
	
	public static Image loadLabelImage(String text) {
		return ImageUtil.createTextImage(GameClient.isOffline
			? JobData.boldSize
			: JobData.normalSize, text, 16773118, 1776411);
	}
	
	public static void drawFrameWithEdges(int x, int y, int w, int h, Image corner, Image edge, Image side, Image fill) {
		int cw = corner.getWidth();
		int ch = corner.getHeight();
		// The fill goes first so the sides, edges and corners paint over its borders; it sits
		// inside the side strips and between the corner heights.
		fillTiled(fill, side.getWidth() + x, y + ch, w - side.getWidth() * 2, h - ch * 2);
		drawCorners(corner, x, y, w, h);
		drawRepeatedStripOnScreen(side, 0, x, y + ch, h - ch * 2, true);
		drawRepeatedStripOnScreen(side, 2, x + w - side.getWidth(), y + ch, h - ch * 2, true);
		drawTiledStripOnScreen(edge, 0, x + cw, y, w - cw * 2, true);
		drawTiledStripOnScreen(edge, 1, x + cw, y + h - edge.getHeight(), w - cw * 2, true);
	}
	
	public static void drawFramedBox(int x, int y, int w, int h, int color, Image corner, Image edge) {
		// The edge image width serves as the border thickness on all four sides, and the solid
		// color fills the interior.
		int c = edge.getWidth();
		drawBoxColor(x + c, y + c, w - c * 2, h - c * 2, color);
		drawRepeatedStrip(GameClient.gfx, edge, 0, x, y + c, h - c * 2, true);
		drawRepeatedStrip(GameClient.gfx, edge, 2, x + w - c, y + c, h - c * 2, true);
		drawTiledStrip(GameClient.gfx, edge, 5, x + c, y, w - c * 2, false);
		drawTiledStrip(GameClient.gfx, edge, 6, x + c, y + h - c, w - c * 2, false);
		drawCorners(corner, x, y, w, h);
	}
	
	public static void drawLabelBox(int x, int y, String text, int align) {
		if(text != null && text.length() >= 1) {
			int w = TextLayout.measureWidth(text);
			int h = GameClient.fontHeight + 4;
			int px = ImageUtil.alignX(x, w, align);
			int py = ImageUtil.alignY(y, h, align);
			// The panel pads the text by 5 pixels on each side and by 2 pixels above and below.
			drawPanel(px - 5, py, w + 10, h);
			drawTextMeasured(text, px, py + 2, 16777215);
		}
	}
	
	public static void drawStateIcon(Image icon, int x, int y, int state) {
		int idx;
		switch(state) {
		case 8192:
			idx = 6;
			break;
		case 16384:
			idx = 5;
			break;
		case 32768:
			idx = 2;
			break;
		default:
			idx = 0;
		}
		// The state value picks a transform of the icon, and x, y are treated as the icon's center
		// for the hit box.
		ImageUtil.drawTransformed(GameClient.gfx, icon, idx, x, y, 3);
		// The hit box extends 20 pixels left and right and 5 pixels above and below the icon; on a
		// hit the state value itself is queued as the key.
		if(GameClient.hitTestBox(x - icon.getWidth() / 2 - 20, y - icon.getHeight() / 2 - 5, icon.getWidth() + 40, icon.getHeight() + 10, false)) {
			GameClient.queuedKey = state;
		}
	}
	
	public static void drawTiledStripOnScreen(Image strip, int frame, int start, int y, int length, boolean horizontal) {
		drawTiledStrip(GameClient.gfx, strip, frame, start, y, length, horizontal);
	}
	
	public static void drawTiledStrip(Canvas2 canvas, Image strip, int frame, int start, int y, int length, boolean horizontal) {
		if(strip != null) {
			int step;
			if(horizontal) {
				step = strip.getWidth();
			}
			else {
				step = strip.getHeight();
			}
			// In horizontal mode whole copies are drawn at each step and the last copy is cut to
			// the remaining length. Example: length 25 and width 10 draw full copies at start and
			// start + 10, then a 5-pixel piece at start + 20.
			for(int pos = start; pos < start + length; pos += step) {
				if(pos + step > start + length) {
					if(horizontal) {
						ImageUtil.drawRegion(canvas, strip, 0, 0, start + length - pos, strip.getHeight(), frame, pos, y, 20);
					}
					else {
						ImageUtil.drawRegion(canvas, strip, 0, 0, strip.getWidth(), start + length - pos, frame, pos, y, 20);
					}
				}
				else {
					ImageUtil.drawTransformed(canvas, strip, frame, pos, y, 20);
				}
			}
		}
	}
	
	// "\u03baNNNN" embeds the sprite with group NNNN / 100 and index NNNN % 100
	public static void drawRichIconText(Canvas2 canvas, String text, int x, int y, int color) {
		if(text != null && !text.equals("")) {
			int marker = text.indexOf("\u03ba");
			int segStart = 0;
			while(marker != -1 && marker + 4 <= text.length()) {
				if(marker >= segStart) {
					int numStart = marker + 1;
					Image icon;
					try {
						int parseInt = Integer.parseInt(text.substring(numStart, marker + 4));
						icon = GameClient.loadSprite(parseInt / 100, parseInt % 100);
						// When scaled icons are on, the 18 by 18 version replaces the plain
						// sprite.
						if(Platform.features.useScaledIcons()) {
							icon = GameClient.loadScaledSprite(parseInt / 100, parseInt % 100, 18, 18);
						}
						// A marker whose sprite is missing or whose digits do not parse is left in
						// place and drawn as ordinary text.
						if(icon == null) {
							marker = text.indexOf("\u03ba", marker + 1);
							continue;
						}
					}
					catch(Exception ex) {
						marker = text.indexOf("\u03ba", marker + 1);
						continue;
					}
					// The text before the marker goes through drawRichText so its "|NN" codes
					// apply, and the color it ends with is carried past the icon.
					x += drawRichText(canvas, text.substring(segStart, marker), x, y, 20, color);
					color = canvas.getColor();
					if(icon != null) {
						// Centers the icon vertically within one line height (fontHeight).
						ImageUtil.drawImage(canvas, icon, x, (GameClient.fontHeight - icon.getHeight()) / 2 + y, 20);
						x += icon.getWidth() + 1;
					}
					segStart = marker + 4;
					marker = text.indexOf("\u03ba", marker + 4);
					continue;
				}
				segStart = marker + 4;
				marker = text.indexOf("\u03ba", marker + 4);
			}
			drawRichText(canvas, segStart > 0
				? text.substring(segStart)
				: text, x, y, 20, color);
		}
	}
	
	public static final void drawOutlinedText(String text, int x, int y, int fillColor, int outlineColor, int anchor, boolean outline) {
		if(text != null) {
			// An outline color of -1 means no outline; only the fill pass runs.
			if(outlineColor != -1) {
				if(outline) {
					// Setting 12 picks the outline: the bottom-right one unless it is 2, the
					// top-left one too when it is 0.
					if(RandomUtil.get(12) != 2) {
						GameClient.gfx.setColor(outlineColor);
						TextLayout.drawTextOnScreen(text, x + 1, y, anchor);
						TextLayout.drawTextOnScreen(text, x, y + 1, anchor);
					}
					if(RandomUtil.get(12) == 0) {
						setColor(outlineColor);
						TextLayout.drawTextOnScreen(text, x - 1, y, anchor);
						TextLayout.drawTextOnScreen(text, x, y - 1, anchor);
					}
				}
			}
			else if(outline && outlineColor != -1) {
				setColor(outlineColor);
				TextLayout.drawTextOnScreen(text, x + 1, y, anchor);
				TextLayout.drawTextOnScreen(text, x, y + 1, anchor);
				TextLayout.drawTextOnScreen(text, x - 1, y, anchor);
				TextLayout.drawTextOnScreen(text, x, y - 1, anchor);
			}
			// The fill goes last so it covers the outline copies.
			setColor(fillColor);
			TextLayout.drawTextOnScreen(text, x, y, anchor);
		}
	}
	
	public static void drawWrappedBox(String text, int x, int y, int width, int height, int color) {
		// The text is wrapped to the box width, and the height becomes the clip and visibility
		// limit in drawTextLines.
		drawTextLines(TextLayout.wrapText(text, width), x, y, height, color);
	}
	
	public static void drawTextCentered(String text, int x, int y) {
		drawEmbeddedOrText(text, x, y, 17, defaultColor);
	}
	
	public static void resetTextMode() {
		textMode = 1;
	}
	
	public static void restoreDefaultColor() {
		defaultColor = initialColor;
	}
	
	public static int drawTextAndMeasure(Canvas2 canvas, String text, int x, int y, int anchor) {
		// Any mode other than 1 draws an outline, using the canvas's current color and passing
		// textMode as the outline color.
		if(textMode != 1) {
			TextLayout.drawTextWithOutline(canvas, text, x, y, canvas.getColor(), textMode, anchor);
		}
		else {
			TextLayout.drawTextPlain(canvas, text, x, y, anchor);
		}
		return TextLayout.measureWidth(text);
	}
	
	public static int drawTextMeasured(String text, int x, int y, int color) {
		// Empty or null text draws nothing and returns 2 pixels.
		return text != null && !text.equals("")
			? drawEmbeddedOrText(text, x, y, 20, color)
			: 2;
	}
	
	public static int drawWrappedText(String text, int margin, int y, int count, int color) {
		// The margin is used both as the left x and as the space kept free on each side of the
		// wrap width.
		return drawMenuItems(TextLayout.wrapText(text, GameClient.screenWidth - margin * 2), margin, y, count, color);
	}
	
	public static int drawMenuItems(String items[], int x, int y, int count, int color) {
		return drawScrollableList(items, x, y, GameClient.fontHeight, count, color);
	}
	
	public static Image getHoverIcon(int id) {
		// A missing "h" file is replaced by the 1 by 1 placeholder from getButtonIcon(99).
		Image icon = (Image)hoverIconCache.get(id + "");
		if(icon == null) {
			icon = ImageUtil.loadImage(GameView.pngDir + "h" + id);
			if(icon == null) {
				icon = getButtonIcon(99);
			}
			hoverIconCache.put(id + "", icon);
		}
		return icon;
	}
	
	public static void fillRectColor(int x, int y, int w, int h, int color) {
		setColor(color);
		GameClient.gfx.fillRect(x, y, w, h);
	}
	
	public static void drawRepeatedStrip(Canvas2 canvas, Image strip, int frame, int x, int start, int length, boolean vertical) {
		if(strip != null) {
			int step;
			if(vertical) {
				step = strip.getHeight();
			}
			else {
				step = strip.getWidth();
			}
			for(int pos = start; pos < start + length; pos += step) {
				if(pos + step > start + length) {
					if(vertical) {
						ImageUtil.drawRegion(canvas, strip, 0, 0, strip.getWidth(), start + length - pos, frame, x, pos, 20);
					}
					else {
						ImageUtil.drawRegion(canvas, strip, 0, 0, start + length - pos, strip.getHeight(), frame, x, pos, 20);
					}
				}
				else {
					ImageUtil.drawTransformed(canvas, strip, frame, x, pos, 20);
				}
			}
		}
	}
	
	public static void drawRepeatedStripOnScreen(Image strip, int frame, int x, int start, int length, boolean vertical) {
		drawRepeatedStrip(GameClient.gfx, strip, frame, x, start, length, vertical);
	}
	
	public static void fillTiled(Image tile, int x, int y, int w, int h) {
		if(tile != null) {
			int tw = tile.getWidth();
			int th = tile.getHeight();
			for(int py = y; py < y + h; py += th) {
				for(int px = x; px < x + w; px += tw) {
					int minW = Math.min(x + w - px, tw);
					int minH = Math.min(y + h - py, th);
					ImageUtil.drawRegion(GameClient.gfx, tile, 0, 0, minW, minH, 0, px, py, 20);
				}
			}
		}
	}
	
	public static Image getButtonIcon(int id) {
		Image icon = (Image)iconCache.get(id + "");
		if(icon == null) {
			// Ids 99 to 102 are made in memory: 99 is a 1 by 1 placeholder, and 100 to 102 are 20
			// by 20 filled tiles. Every other id is loaded from a PNG named by the id.
			switch(id) {
			case 99:
				icon = Image.create(1, 1);
				break;
			case 100:
				icon = ImageUtil.createFilledImage(20, 20, -1358954496);
				break;
			case 101:
				icon = ImageUtil.createFilledImage(20, 20, -891361065);
				break;
			case 102:
				icon = ImageUtil.createFilledImage(20, 20, -1358954496);
				break;
			default:
				icon = ImageUtil.loadImage(GameView.pngDir + id);
			}
			if(icon == null) {
				// Case 99 always creates an image, so this fallback ends in one more call.
				icon = getButtonIcon(99);
			}
			iconCache.put(id + "", icon);
		}
		return icon;
	}
	
	public static void drawPanel(int x, int y, int w, int h) {
		Image icon = getButtonIcon(100);
		if(icon != null) {
			// The tiled fill starts one pixel in so the rounded outline drawn afterwards stays
			// visible.
			fillTiled(icon, x + 1, y + 1, w - 1, h - 1);
		}
		setColor(13420203);
		GameClient.gfx.drawRoundRect(x, y, w, h, 5, 5);
	}
	
	public static void fillBoxColor(int x, int y, int w, int h, int color) {
		setColor(color);
		// Draws only an outline of the rectangle, not a filled one.
		GameClient.gfx.drawRect(x, y, w, h);
	}
	
	public static void drawCorners(Image corner, int x, int y, int w, int h) {
		if(corner != null) {
			// One corner image is drawn four times with different transforms, each anchored at a
			// different corner of the box.
			ImageUtil.drawImage(GameClient.gfx, corner, x, y, 20);
			ImageUtil.drawTransformed(GameClient.gfx, corner, 2, x + w, y, 24);
			ImageUtil.drawTransformed(GameClient.gfx, corner, 1, x, y + h, 36);
			ImageUtil.drawTransformed(GameClient.gfx, corner, 3, x + w, y + h, 40);
		}
	}
	
	public static void drawShadowText(String text, int x, int y, int align) {
		int shadow = getPaletteColor(8);
		// the shadow is drawn without the "|NN" color codes
		String[] ss = TextLayout.splitText(text, "|");
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < ss.length; i++) {
			String part = ss[i];
			if(i > 0) {
				part = part.substring(2);
			}
			buffer.append(part);
		}
		String plain = buffer.toString();
		// Four copies offset by one pixel in palette color 8 make the shadow, then the original
		// text with its codes is drawn on top in palette color 11.
		drawEmbeddedOrText(plain, x + 1, y, align, shadow);
		drawEmbeddedOrText(plain, x, y + 1, align, shadow);
		drawEmbeddedOrText(plain, x - 1, y, align, shadow);
		drawEmbeddedOrText(plain, x, y - 1, align, shadow);
		drawEmbeddedOrText(text, x, y, align, getPaletteColor(11));
	}
	
	public static void drawTextLines(String[] lines, int x, int y, int height, int color) {
		if(lines != null && lines.length > 0) {
			setColor(color);
			// Lines are clipped to the box height, and the clip is set back to the whole screen
			// afterwards, which drops any clip the caller had set.
			GameClient.gfx.setClip(x, y, GameClient.screenWidth, height);
			for(int i = 0; i < lines.length; i++) {
				// dragDeltaY scrolls the lines. A line is drawn only if at least half of it lies
				// inside the box. Example: y 100, height 54 and fontHeight 18 need lineY above 91
				// and below 145.
				int lineY = GameClient.dragDeltaY + y + GameClient.fontHeight * i;
				if(GameClient.fontHeight / 2 + lineY > y && lineY < y + height - GameClient.fontHeight / 2) {
					drawTextMeasured(lines[i], x, lineY, GameClient.gfx.getColor());
				}
			}
			GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
		}
	}
	
	public static void drawTextAligned(String text, int x, int y) {
		drawTextWithAlign(text, x, y, 17);
	}
	
	public static void drawTextWithAlign(String text, int x, int y, int align) {
		drawEmbeddedOrText(text, x, y, align, getPaletteColor(11));
	}
	
	public static int drawTextWidth(String text, int x, int y, int anchor, int color) {
		setColor(color);
		TextLayout.drawTextOnScreen(text, x, y, anchor);
		return TextLayout.measureWidth(text);
	}
	
	public static Image getSmallIcon(int id) {
		Image icon = (Image)smallIconCache.get(id + "");
		if(icon == null) {
			icon = ImageUtil.loadImage(GameView.pngDir + "s" + id);
			if(icon == null) {
				icon = getButtonIcon(99);
			}
			smallIconCache.put(id + "", icon);
		}
		return icon;
	}
	
	public static void drawBoxColor(int x, int y, int w, int h, int color) {
		setColor(color);
		GameClient.gfx.fillRect(x, y, w, h);
	}
	
	public static int getPaletteColor(int index) {
		// Index 0 and any index outside the palette return defaultColor.
		return index < paletteColors.length && index > 0
			? paletteColors[index]
			: defaultColor;
	}
	
	public static int getMappedColor(int index) {
		// Negative values are passed through as raw colors; values 0 and up are looked up in
		// paletteIndexes. Example: 2 maps to entry 4 and returns paletteColors[4].
		return index >= 0
			? getPaletteColor(paletteIndexes[index])
			: index;
	}
	
	public static String formatCode(int code) {
		// Pads to two digits so drawRichText reads it back: 5 gives "|05". Codes of 100 or more
		// give three digits, of which only two are read.
		return (new StringBuilder()).append("|").append(code < 10
			? "0"
			: "").append(code).toString();
	}
	
	public static void setColor(int color) {
		GameClient.gfx.setColor(color);
	}
	
	public static void setTextMode(int mode) {
		textMode = mode;
	}
	
	public static void setDefaultColor(int color) {
		defaultColor = color;
	}
	
	public static String buildRichMarker(int group, int index) {
		return (new StringBuilder()).append("\u03ba").append(group).append(index > 9
			? ""
			: "0").append(index).toString();
	}
	
	/**
	 * Moves a scroll value back toward the range from limit up to 0, which assumes limit is 0 or
	 * below. A positive value drops by half, at least 5, and stops at 0: 40 goes 20, 10, 5, 0. A
	 * value below limit rises by half the distance, at least 5: limit -100 with -140 goes to -120.
	 */
	public static int clampScroll(int value, int limit) {
		if(value > 0) {
			value -= Math.max(5, value / 2);
			if(value < 0) {
				value = 0;
			}
		}
		else if(value < limit) {
			value = Math.max(5, (limit - value) / 2) + value;
			if(value > limit) {
				value = limit;
			}
		}
		return value;
	}
	
	public byte drawPagedItems(int x, int y, int width, int height, String items[], int start, int color) {
		byte result = 1;
		if(items != null) {
			// Example: height 60 with fontHeight 18 gives 3 lines per page. With 7 items the result
			// is 5 start positions (0 to 4). A height below one line gives 0 per page, and nothing
			// is drawn.
			int perPage = height / (GameClient.fontHeight + 2);
			// The result counts the start positions that keep a full page, and stays 1 when
			// everything fits on one page.
			if(perPage < items.length) {
				result = (byte)(1 + (items.length - perPage));
			}
			setColor(color);
			for(int i = 0; i < perPage && i + start < items.length; i++) {
				drawTextMeasured(items[i + start], x, (GameClient.fontHeight + 2) * i + y, color);
				// The color is read back so a color code carries over into the next item.
				color = GameClient.gfx.getColor();
			}
		}
		return result;
	}
	
	public int drawWrappedLines(String text, int x, int y, int width, int spacing, int count, int color) {
		return drawScrollableList(TextLayout.wrapText(text, width), x, y, spacing, count, color);
	}
	
	public void drawBoxWithBorder(int x, int y, int w, int h, int fill, int border) {
		drawBoxColor(x, y, w, h, fill);
		// The border is drawn after the fill and one pixel smaller in each size, so the outline
		// sits on the fill.
		fillBoxColor(x, y, w - 1, h - 1, border);
	}
	
	public void drawHeaderBar(int x, int y, int w, Image left, Image mid, Image right) {
		// Nothing is drawn unless all three images are given; the right cap is anchored at x + w
		// and the middle is tiled between the caps.
		if(left != null && mid != null && right != null) {
			int c = left.getWidth();
			ImageUtil.drawImage(GameClient.gfx, left, x, y, 20);
			drawTiledStripOnScreen(mid, 0, x + c, y, w - c * 2, true);
			ImageUtil.drawImage(GameClient.gfx, right, x + w, y, 24);
		}
	}
	
	public void drawNumber(Image digits, int x, int y, int value, int anchor) {

	}
	
	public boolean drawSelectableItem(int x, int y, int w, Image bg, Image border) {
		boolean result;
		if(bg == null) {
			result = false;
		}
		else {
			int c = bg.getWidth();
			int d = bg.getHeight();
			ImageUtil.drawImage(GameClient.gfx, bg, x, y, 20);
			if(border != null) {
				drawTiledStripOnScreen(border, 0, x + c, y, w - c * 2, true);
			}
			// The right end reuses the background image with transform 2, placed so it ends at x +
			// w.
			ImageUtil.drawRegion(GameClient.gfx, bg, 0, 0, c, d, 2, x + w - bg.getWidth(), y, 20);
			// Returns whether a touch falls within 5 pixels around the item; without a background
			// image nothing is drawn and the result is false.
			result = GameClient.hitTestBox(x - 5, y - 5, w + 10, d + 10, false);
		}
		return result;
	}
	
	public boolean drawPointerIcon(int x, int y, boolean flag) {
		Image icon = getSmallIcon(54);
		ImageUtil.drawImage(GameClient.gfx, icon, x, y, 3);
		// The hit area is a 70 by 70 square around x, y; the flag picks hitTestArea instead of
		// hitTestBox.
		return flag
			? GameClient.hitTestArea(x - 35, y - 35, 70, 70)
			: GameClient.hitTestBox(x - 35, y - 35, 70, 70, flag);
	}
	
	public boolean handleTextInput(String text, int x, int y, int w, boolean flag) {
		return false;
	}
	
	public void handleCloseTap() {
		// The close icon sits 30 pixels from the right edge and 15 from the top. A tap closes an
		// open popup when no dialog is shown, and queues key 0x80000 otherwise.
		if(drawPointerIcon(GameClient.screenWidth - 30, 15, true)) {
			if(GameClient.isPopupOpen && !GameClient.isDialogOpen) {
				GameClient.instance.closePopup();
			}
			else {
				GameClient.queuedKey = 0x80000;
			}
		}
	}
	
	public int computeGridIndex() {
		// Converts the touch point plus camera offset into a row-major tile index. Example:
		// tileSize 16, touch 40, 20 and camera 0, 0 give column 2 and row 1, so with 20 columns
		// the index is 22.
		return (GameClient.touchX + TileMap.cameraX) / GameView.tileSize + (GameClient.touchY + TileMap.cameraY) / GameView.tileSize * GameClient.mapData.mapColumns;
	}
	
	public void drawStatusText() {
		if(statusText != null) {
			// Box and text positions come from the character count times glyphWidth, not from the
			// measured string width.
			int width = statusText.length() * GameClient.glyphWidth - 10;
			drawSelectionBox(statusX, statusY, width, GameClient.fontHeight + 2);
			int textX = statusX + statusText.length() / 2 * GameClient.glyphWidth;
			drawEmbeddedOrText(statusText, textX, statusY, 17, 0);
			Canvas2 canvas = GameClient.gfx;
			Image icon = getSmallIcon(0x6a);
			short x = iconX;
			int y = statusY + GameClient.fontHeight;
			// The icon below the text drops 3 pixels on one frame in every 20, which makes it bob.
			ImageUtil.drawImage(canvas, icon, x, (GameClient.frameCounter % 20 != 0
				? 0
				: 3) + y, 0x14);
		}
	}
	
	public void drawTextOnScreen(String text, int x, int y, int color, int outlineColor, int anchor) {
		TextLayout.drawTextWithOutline(GameClient.gfx, text, x, y, color, outlineColor, anchor);
	}
	
	public int drawTextWidthAt(String text, int x, int y, int anchor, int color) {
		return drawRichText(GameClient.gfx, text, x, y, anchor, color);
	}
	
	public void drawSelectionBox(int x, int y, int w, int h) {
		Image icon = getButtonIcon(101);
		if(icon != null) {
			fillTiled(icon, x + 1, y + 1, w - 1, h - 1);
		}
		setColor(-891361065);
		GameClient.gfx.drawRoundRect(x, y, w, h, 5, 5);
	}
	
	public boolean hitTestAt(int x, int y) {
		// Draws the pointer icon as well as testing the touch, using hitTestBox.
		return drawPointerIcon(x, y, false);
	}

}
