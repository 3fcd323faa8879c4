/*
 * Singleton view that draws a mail or dialog page in a centered window 400 px wide. The first
 * wrapped line of the message is the title and the rest is the body, followed by the page's rows,
 * its selectable entries and buttons along the bottom. While GameClient.tapY is nonzero, the drag
 * distance becomes scrollOffset. Tapping an entry writes its index into page.scrollIndex, which
 * the next draw reads back as the first row. All content is drawn inside a clip that is reset to
 * the full screen at the end.
 */
package unnamed;

public class MailDetailView implements Screen {
	public static MailDetailView instance;

	/**
	 * Vertical shift added to the y of the body, every row and every entry.
	 */
	public int scrollOffset;

	/**
	 * Drag distance for the current frame; zero while the screen is not pressed.
	 */
	public int dragOffset;

	public int getId() {
		return 0;
	}

	public MailDetailView() {
		// This offset is 20 less than the one set by reset. getInstance overwrites it straight
		// away through initDefaults. With screenHeight 480 and fontHeight 20: (480 - 340) / 2 - 20 =
		// 50.
		this.scrollOffset = (GameClient.screenHeight - (GameClient.fontHeight * 7
				+ 50 + 150)) / 2 - 20;
		this.dragOffset = 0;
	}

	/**
	 * Only key 524288 is handled.
	 */
	public void onKeyPress(int event) {
		if (event == 524288) {
			GameClient.instance.goBack();
		}
	}

	/**
	 * Nothing is drawn here. It only hit-tests a strip up to iconSize tall, clamped to maxY -
	 * scrollY, and posts event 131072 on a hit.
	 */
	private void fireOnTap(int baseX, int scrollY, int maxY) {
		// Example: iconSize 40, scrollY 300 and maxY 320 give a strip 20 px tall.
		int height = maxY - scrollY;
		if (height > GameClient.iconSize)
			height = GameClient.iconSize;
		if (GameClient.hitTestArea(baseX, scrollY, GameClient.iconSize,
				height))
			GameClient.queuedKey = 131072;
	}

	/**
	 * Draws the frame 20 px above y and 40 px taller than asked, centered horizontally, with an
	 * optional yellow title centered 10 px below its top. A touch at the top-right corner resets
	 * scrolling and queues key 524288, which onKeyPress turns into goBack.
	 */
	private void drawTitledPanel(int y, int width, int height, String title) {
		y -= 20;

		height += 40;
		int x = (GameClient.screenWidth - width) / 2;
		Window.getInstance().drawFrame(x, y, width, height);
		if (GameClient.screenRenderer.hitTest(x + width, y)) {
			reset();
			GameClient.queuedKey = 524288;
		}
		if (title != null) {
			int titleX = GameClient.screenWidth / 2;
			int titleY = y + 10;
			int color = 16776960;
			GameClient.screenRenderer.drawTextOnScreen(title, titleX, titleY, color, 0,
					17);
		}
	}

	public static MailDetailView getInstance() {
		if (instance == null) {
			instance = new MailDetailView();
			instance.initDefaults();
		}
		return instance;
	}

	/**
	 * Rest position for scrolling. Example: screenHeight 480 and fontHeight 20 give (480 - 340) /
	 * 2 = 70.
	 */
	public void reset() {
		this.scrollOffset = (GameClient.screenHeight - (GameClient.fontHeight * 7
				+ 50 + 150)) / 2;
		this.dragOffset = 0;
	}

	public void onTouch(int x, int y) {
	}

	public void onDrag(int x, int y) {
	}

	public void onRelease(int x, int y) {
	}

	public void drawMailDetail(Dialog page, int pageType) {
		// The text wraps at 350 px, and textLines[0] becomes the title, so the wrap must yield at
		// least one line.
		String[] textLines = TextLayout.wrapText(page.message, 350);
		// Example: fontHeight 20 gives windowHeight 140 + 120 = 260; with screenHeight 480,
		// windowTopY is 110.
		int windowHeight = GameClient.fontHeight * 7 + 50 + 70;
		int windowTopY = (GameClient.screenHeight - windowHeight) / 2;
		int windowLeftX = (GameClient.screenWidth - 400) / 2 + 20;
		drawTitledPanel(windowTopY, 400, windowHeight, textLines[0]);
		int rowCount = 5;

		// A null rows array counts as zero rows.
		int totalRows = (page.rows == null) ? 0 : page.rows.length;
		// While dragging, dragOffset holds the drag distance, and it becomes the scroll offset.
		if (GameClient.tapY == 0)
			this.dragOffset = 0;
		else
			this.dragOffset = GameClient.tapY - GameClient.pressY;
		if (GameClient.tapY != 0) {
			this.scrollOffset = this.dragOffset;
		}
		// With no buttons, a centered 返回 goes back. With one button, its action is sent from the
		// same place. With several, they are laid out 280 px apart starting 20 px inside the left
		// edge, below the text block.
		if (page.buttons.size() <= 0) {
			if (UiHelper.drawButton("返回", (GameClient.screenWidth - 400) / 2
					+ 400 / 2 - 40, windowTopY + windowHeight - 30, 80,
					GameClient.hasPendingInput())) {
				GameClient.instance.goBack();
			}
		} else {
			for (int i = 0; i < page.buttons.size(); i++) {
				DialogItem option = (DialogItem) page.buttons.elementAt(i);
				if (page.buttons.size() == 1) {
					if (UiHelper.drawButton(option.label,
							(GameClient.screenWidth - 400) / 2 + 400 / 2 - 40,
							windowTopY + windowHeight - 30, 80,
							GameClient.hasPendingInput())) {
						GameClient.netConnection.handleRequest(
								GameClient.netConnection, option.action);
					}
				} else if (UiHelper.drawButton(option.label,
						(GameClient.screenWidth - 400) / 2 + 20 + i * 280,
						(GameClient.screenHeight - windowHeight) / 2
								+ GameClient.fontHeight * 7 + 90, 80,
						GameClient.hasPendingInput())) {
					GameClient.netConnection.handleRequest(
							GameClient.netConnection, option.action);
				}
			}
		}
		// The clip covers the text area of the window, so content scrolled outside it is cut off.
		GameClient.gfx.setClip((GameClient.screenWidth - 400) / 2,
				windowTopY + 18, 400, GameClient.fontHeight * 7
						+ 60);
		try {
			int clipBottom = windowTopY + 18
					+ GameClient.fontHeight * 7 + 60;
			// checkY reduces to scrollOffset >= 0, so only upward (negative) offsets survive; any
			// other offset snaps to 0.
			int checkY = windowTopY + this.scrollOffset;
			if (checkY >= (GameClient.screenHeight - windowHeight) / 2)
				this.scrollOffset = 0;
			// Also snaps to 0 once the text has scrolled fully out. Example: with 3 lines and
			// fontHeight 20, this happens when scrollOffset <= -71.
			if (windowTopY - 2 + GameClient.fontHeight * 2
					+ (textLines.length - 1) * (GameClient.fontHeight + 2)
					+ (GameClient.fontHeight + 2) + 5
					+ this.scrollOffset <= windowTopY - 2 + GameClient.fontHeight
					* 2)
				this.scrollOffset = 0;
			// The lines after the title are joined, and drawWrappedText wraps them again at 350
			// px.
			String remainingText = "";
			for (int i = 1; i < textLines.length; i++) {
				remainingText += textLines[i];
			}
			MainMenuScreen.getInstance().drawWrappedText(remainingText,
					(GameClient.screenWidth - 400) / 2 + 20,
					windowTopY + this.scrollOffset + 20, 350);
			int currentLineY = windowTopY + (textLines.length - 1)
					* (GameClient.fontHeight + 2) + 5;
			// Rows that fit between currentLineY and 24 px above the bottom. With screenHeight
			// 480, currentLineY 200 and fontHeight 20: (480 - 24 - 200) / 22 = 11.
			GameClient.screenRenderer.maxRows = (byte) ((GameClient.screenHeight
					- 24 - currentLineY) / (GameClient.fontHeight + 2));
			// Pages of type 26 skip the rows and only add 10 px before their entries. Other types
			// draw every row from scrollIndex to the end.
			if ((pageType != 26 && page.rows != null)) {
				byte firstRow = page.scrollIndex;
				rowCount = 0;
				int rowIndex = 0;
				MenuScreen.setColor(MenuScreen.defaultColor);
				while (rowIndex < totalRows
						&& rowIndex + firstRow < totalRows) {
					MenuScreen.drawTextMeasured(
							page.rows[rowIndex + firstRow],
							(GameClient.screenWidth - 400) / 2 + 20,
							GameClient.fontHeight * 2 + currentLineY
									+ this.scrollOffset, GameClient.gfx
									.getColor());
					currentLineY += GameClient.fontHeight + 2;
					rowCount++;
					rowIndex++;
				}
			} else {
				currentLineY += 10;
			}
			// startIndex and endIndex bound the entries drawn in this pass.
			int optionCount = page.entries.size();
			if (optionCount > 0) {
				int startIndex = 0;
				int endIndex = optionCount;
				if (pageType == 26) {
					startIndex = page.scrollIndex;
					if (startIndex > page.entries.size() - optionCount)
						startIndex = page.entries.size() - optionCount;
					endIndex = startIndex + optionCount;
				}
				for (int i = startIndex; i < endIndex; i++) {
					// Outside type 26, entries stop being drawn once rows plus entries reach
					// maxRows.
					if (pageType == 26
							|| rowCount < GameClient.screenRenderer.maxRows) {
						DialogItem option = (DialogItem) page.entries
								.elementAt(i);
						// The hit strip is placed beside the entry at stripIndex.
						int stripIndex = totalRows - page.scrollIndex
								- (GameClient.screenRenderer.maxRows - 1);
						if (pageType == 26
								|| totalRows + endIndex <= GameClient.screenRenderer.maxRows)
							stripIndex = page.scrollIndex;
						if (i == stripIndex)
							fireOnTap(windowLeftX, currentLineY - 2
									+ GameClient.fontHeight * 2
									+ this.scrollOffset, clipBottom);
						MenuScreen.drawTextMeasured(option.label,
								windowLeftX + 3, currentLineY + 3
										+ GameClient.fontHeight * 2
										+ this.scrollOffset,
								MenuScreen.defaultColor);
						// An entry has a tap area only while its top is above clipBottom. The
						// area's height is clamped to the space that remains, at most iconSize.
						if (GameClient.fontHeight * 2 + currentLineY
								+ this.scrollOffset < clipBottom) {
							int optionY = GameClient.fontHeight * 2 + currentLineY;
							int maxHeight = clipBottom
									- (GameClient.fontHeight * 2 + currentLineY + this.scrollOffset);
							if (maxHeight > GameClient.iconSize)
								maxHeight = GameClient.iconSize;
							if (GameClient.hitTestArea(windowLeftX, optionY
									+ this.scrollOffset,
									GameClient.screenWidth - windowLeftX,
									maxHeight)) {
								// Example: totalRows 8, endIndex 5 and maxRows 11 overflow, since
								// 13 > 11, so tapping entry i stores i + 1.
								if ((pageType != 26 && totalRows
										+ endIndex > GameClient.screenRenderer.maxRows)) {
									page.scrollIndex = (byte) (i + 1);
								} else {
									page.scrollIndex = (byte) i;
								}
							}
						}
						if (pageType != 26)
							rowCount++;
						currentLineY += GameClient.fontHeight + 2;
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// The clip is restored after the try block, so an exception while drawing still leaves the
		// full-screen clip.
		GameClient.gfx.setClip(0, 0, GameClient.screenWidth,
				GameClient.screenHeight);
	}

	/**
	 * Sets the same values as reset; getInstance calls it right after construction.
	 */
	public void initDefaults() {
		this.scrollOffset = (GameClient.screenHeight - (GameClient.fontHeight * 7
				+ 50 + 150)) / 2;
		this.dragOffset = 0;
	}
}
