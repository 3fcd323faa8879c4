/*
 * Draws a panel that slides in from the right edge, a column of six tab strips that fan out one
 * after another, and a message list for the chosen tab with a pop-up of icon buttons or an action
 * sub-menu. update drives each frame: it moves anchorX 80px left and calls drawSlide. drawSlide
 * pins the panel at its resting x, advances the strip animations, turns strip taps into
 * activeSlot, and calls drawMenu. drawMenu maps activeSlot onto MenuScreen.selectedIndex and reads
 * that tab's queue in GameClient.instance.chatPanel. The pressed and expanded flags persist
 * between frames and decide which pop-up it draws. Images come through a shared per-index cache,
 * and reset returns the animation and selection fields to their start state.
 */
package unnamed;

import java.util.Hashtable;

// Slide-in overlay menu drawn at the right edge of the screen.
public class OverlayMenu implements Screen {
    /**
     * Single shared panel, created and initialized on the first getInstance call.
     */
    public static OverlayMenu instance;
    // Image cache keyed by image index
    private static Hashtable imageCache = new Hashtable();
    /**
     * Icon image indices for each tab, indexed by MenuScreen.selectedIndex. Button j of a tab calls
     * ChannelNames.menus[tab][j]. In drawMenu the row length picks the backdrop image: 1 gives 24, 6
     * gives 23, 7 gives 22.
     */
    private static final int[][] itemIds = {
        {0x15, 0x12, 0x10, 0xf, 0x14, 0x13},
        {0x11},
        {0x15, 0x11, 0x12, 0x10, 0xf, 0x14, 0x13},
        {0x12, 0x11, 0x10, 0xf, 0x14, 0x13},
        {0x15, 0x11, 0x12, 0x10, 0x14, 0x13},
        {0x15, 0x11, 0x12, 0x10, 0xf, 0x14, 0x13}
    };
    /**
     * drawMenu places the list top at barHeight - 15, so the default 20 puts menuTopY at 5 and the
     * first list row at y 15.
     */
    public static byte barHeight = 20;
    private int anchorX = 0; // slide-in animation position X (set from screenWidth in init())
    /**
     * Reveal width in pixels of the first strip, grown by 20 per frame once slidingOut is set and
     * capped at the width of image 3; it also drives the selection marker and the first icon.
     * slideX2 to slideX6 do the same for strips two to six, capped at the width of image 2.
     */
    private int slideX = 0;
    private int slideX2 = 0;
    private int slideX3 = 0;
    private int slideX4 = 0;
    private int slideX5 = 0;
    private int slideX6 = 0;
    /**
     * Set once the panel reaches its resting x in drawSlide, which starts strip one. Each
     * stageNReached flag starts strip N when strip N-1 is at least half revealed, and stays set
     * until reset.
     */
    private boolean slidingOut = false;
    private boolean stageTwoReached = false;
    private boolean stageThreeReached = false;
    private boolean stageFourReached = false;
    private boolean stageFiveReached = false;
    private boolean stageSixReached = false;
    /**
     * One-based tab chosen by the strips, 1 to 6; drawMenu uses activeSlot - 1 as
     * MenuScreen.selectedIndex, which also indexes itemIds.
     */
    private int activeSlot = 1;
    /**
     * Horizontal pixel shift of the scrolling second line in drawScrollText, advanced by one per
     * call while the text is too wide.
     */
    public int scrollOffset = 0;
    /**
     * pressed is set by a tap on the selected row and opens the icon-button pop-up; expanded opens
     * the action sub-menu for rows with optionCodes. Close taps and reset clear both, and strip
     * taps clear expanded only.
     */
    private boolean pressed = false;
    private boolean expanded = false;
    private boolean locked = false;
    public String title = "";
    public boolean visible = false;
    public boolean enabled = false;

    /**
     * Lazily creates the panel; init runs once here so the first slide starts at the right screen
     * edge rather than at x 0.
     */
    public static OverlayMenu getInstance() {
        if (instance == null) {
            instance = new OverlayMenu();
            instance.init();
        }
        return instance;
    }

    /**
     * Caches by the decimal string of slotIndex and loads file "c" + slotIndex from
     * GameView.instanceDir on a miss. A load that returns null is not cached, so the next call for
     * that index tries the load again.
     */
    public static Image getImage(int slotIndex) {
        Image image;
        if (imageCache.containsKey("" + slotIndex)) {
            image = (Image) imageCache.get("" + slotIndex);
        } else {
            image = ImageUtil.loadImage(GameView.instanceDir + "c" + slotIndex);
            if (image != null) {
                imageCache.put("" + slotIndex, image);
            }
        }
        return image;
    }

    // Renders two-line scrolling text; auto-scrolls when text exceeds available width.
    // Returns the clipped line count (min(length, 2)).
    public int drawScrollText(String[] rows, int x, int y, int rowSpacing, int yOffset, int color) {
        int clippedRows;
        // Null rows draw nothing and return 0; a single row is drawn as is with no scrolling.
        if (rows == null) {
            clippedRows = 0;
        } else {
            clippedRows = Math.min(rows.length, 2);
            MenuScreen.setColor(color);
            if (rows.length > 1) {
                // First row drawn statically
                MenuScreen.drawTextMeasured(rows[0], x, rowSpacing * 0 + y, color);
                // Looks for a number tag in the first row: "|" becomes "&", the row is split on
                // "&" and segments are tried from last to first. The first segment whose first two
                // characters parse as an int supplies it, zero-padded below 10; segments "ab" and
                // "07x" give "07". If none parse, the tag stays empty.
                String scrollText = TextLayout.replaceText(rows[0], "|", "&");
                String[] segments = TextLayout.splitText(scrollText, "&");
                String gradeIndicator = "";
                // Walk segments from the end to find one starting with a two-digit number
                int segIdx = segments.length - 1;
                while (segIdx >= 0) {
                    // substring throws for segments shorter than two characters and parseInt
                    // throws for non-digits; both are caught, so the walk moves on to the previous
                    // segment.
                    try {
                        int value = Integer.parseInt(segments[segIdx].substring(0, 2));
                        if (value < 10) {
                            gradeIndicator = "0" + value;
                        } else {
                            gradeIndicator = "" + value;
                        }
                        break;
                    } catch (Exception ignored) {
                    }
                    --segIdx;
                }
                // Second line: "|" + the extracted number + the remaining rows
                String scrollStr = "|" + gradeIndicator;
                for (int r = 1; r < rows.length; r++) {
                    scrollStr = scrollStr + rows[r];
                }
                // Clip the second line to a 300px-wide region
                int clipEndX = GameClient.screenWidth - getImage(1).getWidth() + 5;
                GameClient.gfx.setClip(clipEndX, rowSpacing * 1 + y, 300, GameClient.fontHeight);
                // Scroll when the text is wider than 360px
                if (scrollStr.length() * GameClient.glyphWidth > 360) {
                    ++scrollOffset;
                }
                if (scrollOffset >= scrollStr.length() * GameClient.glyphWidth - 360) {
                    scrollOffset = 0;
                }
                MenuScreen.drawTextMeasured(scrollStr, x - scrollOffset, rowSpacing * 1 + y, color);
                GameClient.gfx.resetClip();
                // Restoring a full-screen clip keeps later drawing in the frame from being
                // confined to the scroll strip.
                GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
            } else {
                MenuScreen.drawTextMeasured(rows[0], x, rowSpacing * 0 + y, color);
                GameClient.gfx.resetClip();
            }
        }
        return clippedRows;
    }

    @Override
    public void reset() {
        // Puts anchorX back at the right edge so the next update slides the panel in from
        // off-screen, and clears every strip, stage and selection flag so the cascade restarts
        // from strip one.
        anchorX = GameClient.screenWidth;
        slideX = 0;
        slideX2 = 0;
        slideX3 = 0;
        slideX4 = 0;
        slideX5 = 0;
        slideX6 = 0;
        slidingOut = false;
        stageTwoReached = false;
        stageThreeReached = false;
        stageFourReached = false;
        stageFiveReached = false;
        stageSixReached = false;
        activeSlot = 1;
        pressed = false;
        scrollOffset = 0;
        expanded = false;
        locked = false;
    }

    @Override
    public void onKeyPress(int keyCode) {
    }

    @Override
    public void onTouch(int x, int y) {
    }

    @Override
    public int getId() {
        return 0;
    }

    /**
     * Draws the active tab's message list at xPos and handles its taps, then the pop-up for the
     * selected row's kind. List scroll state lives in GameClient.listScrollY and the heights
     * handed to DragScroller.
     */
    public void drawMenu(int xPos) {
        // The clamped value is replaced on the next line, so the tab always follows activeSlot;
        // activeSlot 3 makes MenuScreen.selectedIndex 2.
        MenuScreen.selectedIndex = (byte) ImageTools.clampInt(MenuScreen.selectedIndex, GameClient.instance.chatPanel.messageQueues.length - 1);
        MenuScreen.selectedIndex = (byte) (activeSlot - 1);
        int pairLineCount = 0;
        int itemAreaHeight;
        // When MenuScreen.selectedRow is in range, its entry becomes GameClient.instance.chatPanel.selectedMsg and the row
        // area grows to hold up to two lines: fontHeight × lines + 4.
        if (MenuScreen.selectedRow < GameClient.instance.chatPanel.messageQueues[MenuScreen.selectedIndex].size()) {
            GameClient.instance.chatPanel.selectedMsg = (ChatMessage) GameClient.instance.chatPanel.messageQueues[MenuScreen.selectedIndex].elementAt(MenuScreen.selectedRow);
            pairLineCount = Math.min(2, GameClient.instance.chatPanel.selectedMsg.lines.length);
            itemAreaHeight = GameClient.fontHeight * pairLineCount + 4;
        } else {
            // With no selected row in range, selectedMsg keeps whatever it held before and no row
            // gets extra height, so the content height given to DragScroller is 0.
            itemAreaHeight = 0;
        }
        int menuTopY = barHeight - 15;
        GameClient.setPlainText(false);
        // Example: barHeight 20 gives menuTopY 5; on a 480px screen visibleHeight is 445 and the
        // first row sits at listScrollY + 15.
        int visibleHeight = GameClient.screenHeight - menuTopY - 30;
        int itemCount = GameClient.instance.chatPanel.messageQueues[MenuScreen.selectedIndex].size();
        DragScroller.chatVisibleHeight = visibleHeight;
        // Content height counts every row at the selected row's area height.
        DragScroller.chatContentHeight = itemCount * itemAreaHeight;
        int listWidth = GameClient.screenWidth - xPos - 35;
        int listStartY = menuTopY + 10;
        for (int i = 0; i < itemCount; i++) {
            // Each row takes half of MenuScreen.rowHeight. Rows below the selection are pushed down by the
            // selected area minus the half row it replaces. With rowHeight 40 and area 44, the
            // push is 24.
            int rowY = GameClient.listScrollY + listStartY + MenuScreen.rowHeight * i / 2;
            if (i > MenuScreen.selectedRow) {
                rowY += itemAreaHeight - MenuScreen.rowHeight / 2;
            }
            // Only rows whose bottom is below the list top and whose top leaves rowHeight + 10
            // pixels above the screen bottom are drawn; the rest are skipped but keep their
            // positions.
            if (MenuScreen.rowHeight / 2 + rowY > listStartY && rowY < GameClient.screenHeight - 10 - MenuScreen.rowHeight) {
                ChatMessage item = (ChatMessage) GameClient.instance.chatPanel.messageQueues[MenuScreen.selectedIndex].elementAt(i);
                if (i == MenuScreen.selectedRow) {
                    // Selected row: draw highlight background
                    GameClient.gfx.drawImage(getImage(pairLineCount > 1 ? 6 : 25), xPos + 5, rowY - 2, 0);
                    // A tap on the selected row sets pressed only while no pop-up is open; pressed
                    // then stays set across frames until a close tap.
                    if (!expanded && !pressed && GameClient.hitTestArea(xPos, rowY - 2, listWidth + 10, itemAreaHeight)) {
                        pressed = true;
                    }
                    drawScrollText(item.lines, xPos + 5, rowY, GameClient.fontHeight, pairLineCount, MenuScreen.defaultColor);
                } else {
                    // Unselected rows show only their first line, with its last character replaced
                    // by "..." when the entry has more lines. A tap there moves the selection to
                    // that row, which grows on the next frame.
                    String displayTitle = item.lines[0];
                    if (item.lines.length > 1) {
                        displayTitle = displayTitle.substring(0, displayTitle.length() - 1) + "...";
                    }
                    MenuScreen.drawTextMeasured(displayTitle, xPos + 5, rowY, MenuScreen.defaultColor);
                    if (!expanded && !pressed && GameClient.hitTestArea(xPos, rowY, listWidth, MenuScreen.rowHeight / 2)) {
                        if (i == MenuScreen.selectedRow) {
                            GameClient.queuedKey = 131072;
                        } else {
                            MenuScreen.selectedRow = i;
                        }
                    }
                }
            }
        }
        // Keeps listScrollY within a limit of min(0, visibleHeight - (itemCount - 1) × rowHeight -
        // 5 - itemAreaHeight). With visibleHeight 445, rowHeight 40 and area 44, 10 rows give 36
        // and so a limit of 0, while 20 rows give -364.
        GameClient.listScrollY = MenuScreen.clampScroll(GameClient.listScrollY, Math.min(0, visibleHeight - (itemCount - 1) * MenuScreen.rowHeight - 5 - itemAreaHeight));
        GameClient.setPlainText(true);
        // Three pop-up modes follow: tabs whose chatTypes entry is 2 use only the action sub-menu,
        // tab 0 chooses by the selected message's type, and other tabs draw their icon buttons
        // while pressed.
        if (GameClient.instance.chatPanel.selectedMsg == null) {
            expanded = false;
        } else if (ChatManager.chatTypes[MenuScreen.selectedIndex] == 2) {
            // Rows of kind 2 open the action sub-menu when they have actions
            if (pressed && (GameClient.instance.chatPanel.selectedMsg.optionCodes == null || GameClient.instance.chatPanel.selectedMsg.optionCodes.length < 1)) {
                pressed = false;
                expanded = false;
            }
            // pressed without optionCodes has just been dropped, so a tap on such a row does
            // nothing; with at least one option it becomes expanded and the sub-menu at the end is
            // drawn.
            if (GameClient.instance.chatPanel.selectedMsg.optionCodes != null && GameClient.instance.chatPanel.selectedMsg.optionCodes.length >= 1 && pressed) {
                expanded = true;
            }
        } else if (MenuScreen.selectedIndex == 0) {
            // First tab: find the kind of the selected row and draw its icon buttons
            for (int i = 0; i < ChatManager.chatTypes.length; i++) {
                // A non-2 type that matches a chatTypes entry uses the tab-0 buttons from
                // itemIds[0] and ChannelNames.menus[0]. The return after this block skips the
                // sub-menu section below, even when pressed is false.
                if (GameClient.instance.chatPanel.selectedMsg.type != 2 && GameClient.instance.chatPanel.selectedMsg.type == ChatManager.chatTypes[i]) {
                    if (pressed) {
                        // Backdrop image 23 is centred vertically, with its left edge 100px from
                        // the right of the screen.
                        int iconY = (GameClient.screenHeight - getImage(23).getHeight()) / 2;
                        GameClient.gfx.drawImage(getImage(23), GameClient.screenWidth - 100, iconY, 0);
                        // Buttons are 28px apart, starting 12px below the panel top, each with a
                        // 60×37 hit box. They only act when GameClient.gameState is 23.
                        for (int j = 0; j < itemIds[0].length; j++) {
                            GameClient.gfx.drawImage(getImage(itemIds[0][j]), GameClient.screenWidth - 100 + 13, iconY + 12 + j * 28, 0);
                            if (GameClient.gameState == 23 && GameClient.hitTestArea(GameClient.screenWidth - 100, j * 28 + iconY, 60, 37)) {
                                // The first button opens page 4 after setting chatChannel to 3; the others
                                // send their ChannelNames.menus value.
                                if (j == 0) {
                                    GameClient.instance.chatPanel.chatChannel = 3;
                                    GameClient.instance.openInput((byte) 4);
                                } else {
                                    GameClient.instance.chatPanel.handleMenuCommand(ChannelNames.menus[0][j]);
                                }
                            }
                        }
                        // Close button at the top right of the backdrop; its 35×35 hit box at
                        // (screenWidth - 35, iconY - 16) clears pressed and expanded.
                        GameClient.gfx.drawImage(MainMenuScreen.loadImage("s54"), GameClient.screenWidth - 30, iconY - 10, 0);
                        int closeX = GameClient.screenWidth - 35;
                        int closeY = iconY - 16;
                        if (GameClient.hitTestArea(closeX, closeY, 35, 35)) {
                            pressed = false;
                            expanded = false;
                        }
                    }
                    return;
                }
                // Type 2 messages are checked on every pass of the loop and, as in the chatTypes 2
                // branch, either drop pressed when optionCodes is empty or turn it into expanded.
                if (pressed && GameClient.instance.chatPanel.selectedMsg.type == 2 && (GameClient.instance.chatPanel.selectedMsg.optionCodes == null || GameClient.instance.chatPanel.selectedMsg.optionCodes.length < 1)) {
                    pressed = false;
                    expanded = false;
                }
                if (pressed && GameClient.instance.chatPanel.selectedMsg.type == 2 && GameClient.instance.chatPanel.selectedMsg.optionCodes != null && GameClient.instance.chatPanel.selectedMsg.optionCodes.length >= 1) {
                    expanded = true;
                }
            }
        } else if (pressed) {
            // Other tabs: draw the tab's icon buttons from itemIds
            int imgId = 0;
            // The backdrop is chosen by button count; the itemIds rows hold 6, 1, 7, 6, 6 and 7
            // entries, so each tab gets image 23, 24 or 22.
            switch (itemIds[MenuScreen.selectedIndex].length) {
                case 1:
                    imgId = 24;
                    break;
                case 6:
                    imgId = 23;
                    break;
                case 7:
                    imgId = 22;
                    break;
            }
            int iconY = (GameClient.screenHeight - getImage(imgId).getHeight()) / 2;
            GameClient.gfx.drawImage(getImage(imgId), GameClient.screenWidth - 100, iconY, 0);
            for (int i = 0; i < itemIds[MenuScreen.selectedIndex].length; i++) {
                GameClient.gfx.drawImage(getImage(itemIds[MenuScreen.selectedIndex][i]), GameClient.screenWidth - 100 + 13, iconY + 12 + i * 28, 0);
                // Each button's 60×37 hit box starts at iconY + 28 × i, 12px above its icon, and
                // sends the ChannelNames.menus entry for the same tab and position; taps act only
                // in GameClient.gameState 23.
                if (GameClient.gameState == 23 && GameClient.hitTestArea(GameClient.screenWidth - 100, i * 28 + iconY, 60, 37)) {
                    GameClient.instance.chatPanel.handleMenuCommand(ChannelNames.menus[MenuScreen.selectedIndex][i]);
                }
            }
            if (pressed) {
                // Close button; a tap in its 35×35 area clears pressed and expanded.
                GameClient.gfx.drawImage(MainMenuScreen.loadImage("s54"), GameClient.screenWidth - 30, iconY - 16, 0);
                int closeX = GameClient.screenWidth - 35;
                int closeY = iconY - 10;
                if (GameClient.hitTestArea(closeX, closeY, 35, 35)) {
                    pressed = false;
                    expanded = false;
                }
            }
        }
        // Expanded action list — render the sub-menu for selected row
        if (expanded && GameClient.instance.chatPanel.selectedMsg.optionCodes != null && GameClient.instance.chatPanel.selectedMsg.optionCodes.length >= 1) {
            // Image 24 is the backdrop and image 17 the single action button; every position here
            // is centred on image 24's height.
            GameClient.gfx.drawImage(getImage(24), GameClient.screenWidth - 100, (GameClient.screenHeight - getImage(24).getHeight()) / 2, 0);
            GameClient.gfx.drawImage(getImage(17), GameClient.screenWidth - 100 + 13, (GameClient.screenHeight - getImage(24).getHeight()) / 2 + 12, 0);
            // Tapping the 70×43 area at the backdrop top closes both pop-ups, clears
            // GameClient.menuContext and passes the message's options to showOptions starting at
            // 0.
            if (GameClient.hitTestArea(GameClient.screenWidth - 100, (GameClient.screenHeight - getImage(24).getHeight()) / 2, 70, 43)) {
                expanded = false;
                pressed = false;
                GameClient.menuContext = null;
                GameClient.instance.showOptions(GameClient.instance.chatPanel.selectedMsg.options, 0);
            }
            GameClient.gfx.drawImage(MainMenuScreen.loadImage("s54"), GameClient.screenWidth - 30, (GameClient.screenHeight - getImage(24).getHeight()) / 2 - 10, 0);
            // The close hit box is 35×35 and starts 16px above the backdrop.
            if (GameClient.hitTestArea(GameClient.screenWidth - 35, (GameClient.screenHeight - getImage(24).getHeight()) / 2 - 16, 35, 35)) {
                pressed = false;
                expanded = false;
            }
        }
    }

    @Override
    public void onDrag(int x, int y) {
    }

    @Override
    public void onRelease(int x, int y) {
    }

    /**
     * Starts the panel at the right screen edge; getInstance calls this once and reset repeats it.
     */
    public void init() {
        anchorX = GameClient.screenWidth;
    }

    /**
     * Draws one animation frame: the panel image at x, the list through drawMenu, then up to six
     * tab strips and their icons. Strips are revealed right to left from the panel's resting left
     * edge, each beginning once the previous one is half out.
     */
    public void drawSlide(int x, int y) {
        // Once x reaches the resting left edge it is pinned there and slidingOut starts the
        // strips. Example: a 640px screen with a 200px image 1 gives anchorX 560, then 480, then
        // 400, which is pinned to 440 on the third update.
        if (x <= GameClient.screenWidth - getImage(1).getWidth()) {
            x = GameClient.screenWidth - getImage(1).getWidth();
            slidingOut = true;
        }
        GameClient.gfx.drawImage(getImage(1), x, 0, 0);
        drawMenu(x);
        if (slidingOut) {
            // For a 60px image, slideX goes 20, 40. At 40 it passes the 30px half, so strip two
            // starts on the second frame.
            slideX += 20;
            if (slideX >= getImage(3).getWidth() / 2) {
                stageTwoReached = true;
            }
            // Capping at the full width stops the strip once it is fully out, while its stage flag
            // stays set.
            if (slideX >= getImage(3).getWidth()) {
                slideX = getImage(3).getWidth();
            }
            // Draws only the rightmost slideX - 20 pixels of the strip, so it appears to grow
            // leftward out of the menu edge. Strip y positions step by 20 from 33.
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - (slideX - 20), 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - (slideX - 20), 33, 0);
            // Tapping a strip's revealed area selects its slot and closes the action sub-menu;
            // pressed is left as it was.
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - (slideX - 20), 33, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 1;
                expanded = false;
            }
        }
        // Strips two to six repeat strip one, using image 2's width for both threshold and cap.
        // Each reveals its full slideXn pixels and sits 20px lower than the last, from y 53 to y
        // 133.
        if (stageTwoReached) {
            slideX2 += 20;
            if (slideX2 >= getImage(2).getWidth() / 2) {
                stageThreeReached = true;
            }
            if (slideX2 >= getImage(2).getWidth()) {
                slideX2 = getImage(2).getWidth();
            }
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - slideX2, 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - slideX2, 53, 0);
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - slideX2, 53, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 2;
                expanded = false;
            }
        }
        if (stageThreeReached) {
            slideX3 += 20;
            if (slideX3 >= getImage(2).getWidth() / 2) {
                stageFourReached = true;
            }
            if (slideX3 >= getImage(2).getWidth()) {
                slideX3 = getImage(2).getWidth();
            }
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - slideX3, 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - slideX3, 73, 0);
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - slideX3, 73, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 3;
                expanded = false;
            }
        }
        if (stageFourReached) {
            slideX4 += 20;
            if (slideX4 >= getImage(2).getWidth() / 2) {
                stageFiveReached = true;
            }
            if (slideX4 >= getImage(2).getWidth()) {
                slideX4 = getImage(2).getWidth();
            }
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - slideX4, 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - slideX4, 93, 0);
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - slideX4, 93, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 4;
                expanded = false;
            }
        }
        if (stageFiveReached) {
            slideX5 += 20;
            if (slideX5 >= getImage(2).getWidth() / 2) {
                stageSixReached = true;
            }
            if (slideX5 >= getImage(2).getWidth()) {
                slideX5 = getImage(2).getWidth();
            }
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - slideX5, 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - slideX5, 113, 0);
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - slideX5, 113, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 5;
                expanded = false;
            }
        }
        // Last strip; it starts no further stage.
        if (stageSixReached) {
            slideX6 += 20;
            if (slideX6 >= getImage(2).getWidth()) {
                slideX6 = getImage(2).getWidth();
            }
            ImageUtil.drawRegion(GameClient.gfx, getImage(2), getImage(2).getWidth() - slideX6, 0, getImage(2).getWidth(), getImage(2).getHeight(), 0,
                    GameClient.screenWidth - getImage(1).getWidth() - slideX6, 133, 0);
            if (GameClient.hitTestArea(GameClient.screenWidth - getImage(1).getWidth() - slideX6, 133, getImage(2).getWidth(), getImage(2).getHeight())) {
                activeSlot = 6;
                expanded = false;
            }
        }

        // Selection marker and slot icons
        ImageUtil.drawRegion(GameClient.gfx, getImage(3), getImage(3).getWidth() - slideX, 0, getImage(3).getWidth(), getImage(3).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - slideX, (activeSlot - 1) * 20 + 30, 0);
        // Slot icons trail their strips: icon one appears once slideX passes 56 and the others
        // once their slideXn passes 36. Each sits 15px left of its strip's reveal edge and 1px
        // below the strip.
        ImageUtil.drawRegion(GameClient.gfx, getImage(14), getImage(14).getWidth() - (slideX - 56), 0, getImage(14).getWidth(), getImage(14).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX - 56) - 15, 34, 0);
        ImageUtil.drawRegion(GameClient.gfx, getImage(13), getImage(13).getWidth() - (slideX2 - 36), 0, getImage(13).getWidth(), getImage(13).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX2 - 36) - 15, 54, 0);
        ImageUtil.drawRegion(GameClient.gfx, getImage(11), getImage(11).getWidth() - (slideX3 - 36), 0, getImage(11).getWidth(), getImage(11).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX3 - 36) - 15, 74, 0);
        ImageUtil.drawRegion(GameClient.gfx, getImage(12), getImage(12).getWidth() - (slideX4 - 36), 0, getImage(12).getWidth(), getImage(12).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX4 - 36) - 15, 94, 0);
        ImageUtil.drawRegion(GameClient.gfx, getImage(9), getImage(9).getWidth() - (slideX5 - 36), 0, getImage(9).getWidth(), getImage(9).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX5 - 36) - 15, 114, 0);
        ImageUtil.drawRegion(GameClient.gfx, getImage(10), getImage(10).getWidth() - (slideX6 - 36), 0, getImage(10).getWidth(), getImage(10).getHeight(), 0,
                GameClient.screenWidth - getImage(1).getWidth() - (slideX6 - 36) - 15, 134, 0);
        // Top-right close button; a tap in its 35×35 area resets the panel and queues key 524288,
        // which is 0x80000, the code PlayerListPanel.onKeyPress treats as back.
        GameClient.gfx.drawImage(MainMenuScreen.loadImage("s54"), GameClient.screenWidth - 25, 0, 0);
        if (GameClient.hitTestArea(GameClient.screenWidth - 30, 0, 35, 35)) {
            reset();
            GameClient.queuedKey = 524288;
        }
    }

    // Main update tick: updates view, slides menu in, and keeps it at target screen position.
    public void update() {
        // Draws the world beneath the panel first. anchorX then keeps falling every tick, so
        // drawSlide's pin is what holds the panel still.
        GameClient.instance.drawWorld();
        anchorX -= 80;
        // anchorX - 80 = 80px/tick slide speed toward on-screen position
        drawSlide(anchorX, 0);
    }

}
