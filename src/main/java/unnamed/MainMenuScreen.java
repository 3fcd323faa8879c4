/*
 * Draws the in-world HUD each frame and turns taps and drags into network requests or queued keys,
 * for three screens chosen by currentState: 0 draws a pannable map of tappable slots under the
 * main menu, 1 draws an experience header, a pause toggle and action buttons, and 2 draws target
 * detail panels and a skill-slot footer. update dispatches on currentState, and each draw method
 * both paints to GameClient.gfx and hit-tests the current touch in the same pass. Images come from
 * a static cache filled lazily by loadImage. uiState holds the visible and guide flags that
 * readUpdate loads from the stream, and those flags decide which slots, panels and state changes
 * are allowed. The single instance comes from getInstance, which runs initResources before first
 * use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class MainMenuScreen implements Screen {
   /**
    * Refreshed from Monster.monsters by both detail panels only while Actions.targetId indexes a
    * non-null entry, so an out-of-range id leaves the previous monster in place.
    */
   public Monster targetMonster;
   /**
    * Whole seconds to count down, set through setCountdown. A value of 0 makes the detail panels
    * draw image "s234" instead of the timer digits.
    */
   public short countdown;
   /**
    * True from the frame the joystick first reports a direction until the pointer is released,
    * which updateDrag detects either by a drag point at or before (0, 0) or by tapX and tapY both
    * being 0.
    */
   public boolean dragging = false;
   /**
    * Pause toggle shown by drawToggle. While it is true, the detail panels return before drawing a
    * player target or the countdown.
    */
   public boolean paused = false;
   /**
    * Set when drawBuildingMenu turns pause off on entry to state 2, so the next drawToggle call
    * can turn pause back on.
    */
   public boolean resumePending = false;
   int slotIndex3 = 3;
   int slotIndex4 = 4;
   int slotIndex5 = 5;
   int slotIndex6 = 6;
   int slotIndex7 = 7;
   int slotIndex8 = 8;
   /**
    * Two rows of six portrait keys, indexed by attributes[1] for the row and attributes[0] - 3 for
    * the column, so attribute values 3 to 8 map to columns 0 to 5.
    */
   public String[][] iconGrid = new String[][]{{"a74", "a75", "a76", "a77", "a78", "a79"},
         {"a80", "a81", "a82", "a83", "a84", "a85"}};
   /**
    * Counts calls to drawInviteIcon and drives that icon's blink.
    */
   private int tickCounter = 0;

   /**
    * The resting position of the slot buttons in drawMainMenu. It is read from the screen size
    * when the instance is built, so screenWidth and screenHeight must already be set before
    * getInstance first runs.
    */
   private int scrollX = GameClient.screenWidth - 50;
   private int scrollY = GameClient.screenHeight - 5;
   /**
    * Picks whether scrolling moves the slot buttons back toward their resting position (true) or
    * out toward the screen edge (false). Both moves happen only while scrollDirection is 1.
    */
   private boolean scrollBack = true;
   private int scrollDirection = 0;
   /**
    * Selects the content of the expanded task panel: 1 shows the buff list and 2 shows the task
    * list. State 2 forces 1 on every frame.
    */
   private int panelMode = 2;

   /**
    * Mode constants that drawBar compares against: viewModeA draws coloured boxes and viewModeB
    * draws an image strip.
    */
   private int viewModeA = 1;
   private int viewModeB = 2;
   /**
    * Pan offset of the title map "h1". drawTitle keeps menuOffsetX between screenWidth minus the
    * map width and 0.
    */
   private int menuOffsetX = 0;
   private int menuOffsetY = 0;
   /**
    * 0 pans the title map back toward offset 0, 1 pans it toward its right end, and 2 leaves it
    * still. updateSwipe sets it from the direction of a tap-drag.
    */
   private int swipeDirection = 2;
   /**
    * Starts at -1, and update draws nothing in that state until setState or readUpdate gives a
    * value from 0 to 2.
    */
   private int currentState = -1;

   /**
    * Labels recomputed by the detail panels each frame. The target labels keep their last values
    * when no target is drawn.
    */
   private String playerElement = "";
   private String targetElement = "";
   private String playerNature = "";
   private String targetNature = "";
   private String playerName = "";
   private String targetName = "";

   /**
    * Java runs field initialisers in text order, so uiState must stay declared above the buttons
    * that are built from it on the following lines.
    */
   private GameFlags uiState = new GameFlags();
   /**
    * Each button gets an id, an image key and a number from the GameFlags factory. drawAndCheck
    * both draws it and reports a hit against uiState.
    */
   ActionButton buttonBack = uiState.createItem(11, "a24", 338);
   ActionButton buttonHelp = uiState.createItem(12, "a35", 343);
   ActionButton buttonMenu = uiState.createItemWithText(13, "75", 5005, "0");
   ActionButton buttonInventory = uiState.createItem(6, "a53", 0);
   ActionButton buttonPrev = uiState.createItemWithText(7, "a33", 2136, null);
   ActionButton buttonNext = uiState.createItemWithText(1, "a73", 4225, null);
   ActionButton buttonInfo = uiState.createItem(5, "98", 0);
   ActionButton buttonClose = uiState.createItem(9, "110", 0);
   ActionButton buttonSettings = uiState.createItemWithText(8, "109", 4220, "-1");
   ActionButton slotButton1 = uiState.createItem(14, "a38", 130);
   ActionButton slotButton2 = uiState.createItem(15, "a31", 347);
   ActionButton slotButton3 = uiState.createItemWithText(16, "a37", 8130, "1");
   ActionButton slotButton4 = uiState.createItemWithText(28, "a32", 3800, null);
   ActionButton slotButton5 = uiState.createItem(18, "a36", 342);
   ActionButton slotButton6 = uiState.createItem(17, "a26", 349);
   ActionButton slotButton7 = uiState.createItemWithText(29, "a25", 2210, null);
   /**
    * Holds the seven slot buttons in the same order that drawMainMenu positions them.
    */
   ActionButton[] slotButtons = {slotButton1, slotButton2, slotButton3, slotButton4, slotButton5, slotButton6,
         slotButton7};
   ActionButton buttonTop = uiState.createItemWithText(10, "100", 2164, "0");
   ActionButton buttonBottom = uiState.createItemWithText(30, "a89", 4233, "0");
   private static MainMenuScreen instance;
   /**
    * Filled by initResources from keys "a71", "a70", "a72" and "a69", in that order, and indexed 0
    * to 3 by drawRankIcon.
    */
   private Image[] rankIcons = new Image[4];
   /**
    * Repeating sprite that drawRankBadge draws under the most recently tapped title slot.
    */
   private AnimatedSprite effectSprite = SpriteCache.getSprite(1104);
   /**
    * Nine rows, one per title slot, each given five shorts by initResources and passed as the
    * badge animation sequence in drawRankBadge.
    */
   private short[][] flagSlots = new short[9][];
   /**
    * Index of the last title slot tapped. Because it starts at 0, slot 0 shows the effect sprite
    * before any tap.
    */
   private int pressedIndex = 0;
   /**
    * Each row holds x, y, animation id and slot height, and there is one row per slot index 0 to
    * 8. eventCodes, iconKeys, flagSlots and the flag mappings in isSlotVisible and
    * isSlotGuidePending all use the same nine indexes.
    */
   public static final int[][] slotLayoutA = new int[][]{{175, 266, 2506, 65}, {289, 218, 2517, 90},
         {386, 299, 2515, 70}, {466, 160, 2519, 72}, {534, 298, 2511, 73}, {704, 213, 2501, 60},
         {732, 113, 2523, 72}, {835, 248, 2502, 58}, {832, 147, 2514, 70}};

   /**
    * Used in place of slotLayoutA on small screens, in the same row order. Only the x and y
    * columns differ; for example, row 0 moves from x 175 to x 105.
    */
   public static final int[][] slotLayoutB = new int[][]{{105, 266, 2506, 65}, {209, 218, 2517, 90},
         {336, 249, 2515, 70}, {366, 160, 2519, 72}, {564, 258, 2511, 73}, {654, 203, 2501, 60},
         {712, 123, 2523, 72}, {785, 248, 2502, 58}, {812, 147, 2514, 70}};

   /**
    * Appended to "S:1" when a title slot is tapped, so tapping slot 0 sends "S:14210&0".
    */
   public static final String[] eventCodes = new String[]{"4210&0", "4215&0", "3526&100", "4211&0", "4501&0", "4214&0",
         "4216&0", "4213&0", "4212&0"};

   /**
    * Image key drawn above each title slot, in slot order.
    */
   public static final String[] iconKeys = new String[]{"h6", "h3", "h4", "h5", "h8", "h7", "h2", "h9", "h10"};
   /**
    * One bar image per 25-point tier of a value from 1 to 100. Tier 0 uses "79", and tiers 1 to 3
    * use the next keys.
    */
   public static final String[] levelIconKeys = new String[]{"79", "80", "86", "82"};
   public static final byte[] byteOffsets = new byte[]{-100, -101, -102};
   public static final int[] intOffsets = new int[]{4300, 5917, 5005};
   /**
    * One fill colour per 25-point tier, used by drawBar in viewModeA.
    */
   private static final int[] colorPalette = new int[]{16711680, 16101403, 16776960, 640000};
   /**
    * Static and keyed by image key, so every caller of loadImage shares it until reset clears it.
    */
   private static Hashtable imageCache = new Hashtable();

   /**
    * Indexed by attributes[5] / 10 for players and by element for monsters. Index 0 holds an empty
    * label.
    */
   public static final String[] elementNames = new String[]{"", "\u706b", "\u6c34", "\u5730", "\u98ce"};
   /**
    * Seven labels indexed by natureIndex. Callers treat -1 as no label before indexing.
    */
   public static final String[] natureNames = new String[]{"人形", "昆虫", "自然", "飞行", "野兽", "机械", "不死"};

   /**
    * Filled by readMessage. drawStatusBar counts messageCount down and hides the icon once it
    * reaches 0, while a count of 999 is neither drawn nor decremented.
    */
   private int messageCount;
   private int messageId;
   private String messageText;

   /**
    * A cache miss loads GameView.pngDir plus the key. A null result is not stored, so a missing
    * image is looked up again on every call and the caller gets null.
    */
   public static Image loadImage(String key) {
      Image image;
      if (imageCache.containsKey(key)) {
         image = (Image) imageCache.get(key);
      } else {
         String loadKey = key;
         image = ImageUtil.loadImage(GameView.pngDir + loadKey);
         if (image != null) {
            imageCache.put(key, image);
         }
      }

      return image;
   }

   /**
    * Draws a pie from the 12 o'clock angle whose sweep is the remaining share of 360 degrees; for
    * example, 3 of 12 remaining gives a 90-degree wedge. Slot cooldowns reach here only when their
    * total is above 0.
    */
   private void drawCooldown(int x, int y, int size, int remaining, int total) {
      GameClient.gfx.setColor(2236962);
      GameClient.gfx.fillArc(x - size / 2, y - size / 2, size, size, 90, remaining * 360 / total + 0);
   }

   /**
    * Lazy singleton. On the first call only, it loads resources and resets the guild-tab,
    * guild-join and shop singletons.
    */
   public static MainMenuScreen getInstance() {
      if (instance == null) {
         instance = new MainMenuScreen();
         instance.initResources();
         GuildTabs.getInstance().reset();
         GuildJoinScreen.getInstance().reset();
         ShopScene.getInstance().reset();
      }

      return instance;
   }

   /**
    * Draws the top and bottom buttons in the column left of `right`, then the pending message icon
    * with its count. Tapping the icon sends messageText as a request.
    */
   private void drawStatusBar(int right) {
      int narrowShift = -15;
      buttonTop.drawAndCheck(uiState, right - 50, 10);
      buttonBottom.drawAndCheck(uiState, right - 50, 63);
      if (messageId > 0 && messageCount > 0) {
         Image icon = loadImage("" + messageId);
         // The icon is centred on the width of image "100", the top button's image, so the message
         // sits under that button.
         int iconWidth = loadImage("100").getWidth();
         int centerX = iconWidth / 2 + (right - 50 - 50);
         int iconX = (GameClient.smallScreen ? -15 : 0) + centerX;
         GameClient.gfx.drawImage(icon, iconX, 50, 17);
         int hitWidth = iconWidth + 10;
         int hitHeight = iconWidth + 10;
         if (GameClient.hitTestArea(iconX - 5, 45, hitWidth, hitHeight) && this.messageText != null
               && !this.messageText.equals("")) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, this.messageText);
         }

         // A count of 999 is shown without digits and never counts down. Any other count drops by
         // 1 every 14 frames until the outer check hides it at 0.
         if (this.messageCount != 999) {
            Image digits = loadImage("77");
            int digitX = right - 50 - 50 + loadImage("100").getWidth() / 2;
            ImageUtil.drawNumber(GameClient.gfx, digits, this.messageCount, (!GameClient.smallScreen ? 0 : narrowShift) + digitX, 65,
                  loadImage("77").getWidth() / 10, 17);
            if (GameClient.frameCounter % 14 == 0) {
               --this.messageCount;
            }
         }
      }

   }

   /**
    * Draws the task entries inside a clip that is 7 pixels smaller than panel "88". Each entry is
    * split into a 4-character prefix, drawn in palette colour 4, and the text after it.
    */
   private void drawTaskList(int x, int y) {
      int lineHeight = GameClient.fontHeight;
      if (GameClient.instance.showTaskList && GameClient.instance.taskEntries != null) {
         int count = GameClient.instance.taskEntries.length;
         // The clip hides rows that the scroll offset pushes outside the panel, and it is reset to
         // the full screen after the loop so later HUD drawing is not cut off.
         GameClient.gfx.setClip(x, y, loadImage("88").getWidth() - 7, loadImage("88").getHeight() - 7);

         for (byte index = 0; index < count; ++index) {
            // Row 0 sits at y + taskListScrollY, and each later row adds fontHeight + 5. For example, with
            // fontHeight 16 the rows sit at offsets 0, 21 and 42.
            int rowY = y + GameClient.taskListScrollY + ((index > 0 ? 5 : 0) + GameClient.fontHeight) * index;
            String prefix = GameClient.instance.taskEntries[index].substring(0, 4);
            String text = GameClient.instance.taskEntries[index].substring(4);
            MenuScreen.drawTextMeasured(prefix, x, rowY, MenuScreen.getPaletteColor(4));
            // Only the selected row reacts to a tap on its prefix. The request carries that row's
            // task id, and a leading "|" plus the two characters after it are stripped from the
            // selected row's text only.
            if (index == GameClient.instance.selectedTaskIndex) {
               if (GameClient.hitTestArea(x, rowY, 100, lineHeight) && canInteract()
                     && GameClient.touchY < loadImage("88").getHeight() + y) {
                  GameClient.netConnection.handleRequest(GameClient.netConnection,
                        "S:12711&" + GameClient.instance.taskIds[index]);
               }

               if (text.startsWith("|")) {
                  text = text.substring(3);
               }
            }

            TextLayout.reloadFontIfNeeded();
            TextLayout.drawTextWithOutline(GameClient.gfx, text, x + 15, rowY, 16775065, 8, 0);
            TextLayout.resetFont();
            // A tap on any row's text selects it, so sending that row's request takes a second tap
            // on its prefix.
            if (GameClient.hitTestArea(x + 15, rowY, 75, lineHeight) && index < count && canInteract()) {
               GameClient.instance.selectedTaskIndex = index;
            }
         }

         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
      }

   }

   /**
    * Draws only the first paged row of the chat panel, passing its display timer through.
    */
   private void drawEntryRows(int x) {
      if (!GameClient.instance.chatPanel.pagedLines.isEmpty()) {
         String[] row = (String[]) GameClient.instance.chatPanel.pagedLines.elementAt(0);
         MenuScreen.drawMenuItems(row, x, GameClient.instance.chatPanel.displayTimer, row.length, MenuScreen.defaultColor);
      }

   }

   /**
    * Draws one 25-pixel row per buff, and only while the player has status 1. Each row is a
    * viewModeA bar followed by the buff name.
    */
   private void drawBuffList(int x, int y) {
      if (GameClient.player.hasStatus(1) && GameClient.instance.buffCount > 0) {
         for (int index = 0; index < GameClient.instance.buffCount; ++index) {
            this.drawBar(2, y, GameClient.instance.buffStacks[index], GameClient.instance.buffValues[index],
                  GameClient.instance.buffLevels[index], viewModeA);
            // Plain text is switched off just for the outlined name and then back on, so later
            // text keeps the plain setting.
            GameClient.setPlainText(false);
            MenuScreen.drawOutlinedText(GameClient.instance.buffNames[index], 34, y + 3, 16775065,
                  8, 36, true);
            GameClient.setPlainText(true);
            y += 25;
         }
      }

      TextLayout.resetFont();
   }

   /**
    * Draws the chat ticker box and the inventory button, but only while visible flag 6 is set.
    * Tapping the box opens screen 23 unless gameState is 337 or the player is casting.
    */
   private void updateTicker() {
      if (uiState.isVisible(6)) {
         Image box = loadImage("84");
         int boxX;
         // On small screens the box moves 9 pixels right of screenWidth/8 in state 2 and 2 pixels
         // left of it otherwise.
         if (GameClient.smallScreen) {
            if (currentState == 2) {
               boxX = (GameClient.screenWidth >> 3) + 9;
            } else {
               boxX = (GameClient.screenWidth >> 3) - 2;
            }
         } else {
            boxX = GameClient.screenWidth >> 3;
         }
         int boxY = GameClient.screenHeight - 35;
         int boxWidth = box.getWidth();
         int boxHeight = box.getHeight();
         // Blinks the new-message icon on odd seconds. For example, with frameDelay 50, frames 20
         // to 39 fall in second 1 and draw the icon.
         if (GameClient.instance.newMessageCount > 0
               && GameClient.frameCounter * GameClient.frameDelay / 1000 % 2 == 1) {
            GameClient.gfx.drawImage(loadImage("s15"),
                  465 - loadImage("a56").getWidth() - 170,
                  GameClient.screenHeight - 55, 0);
         }

         GameClient.gfx.setClip(boxX, boxY, boxWidth, boxHeight);
         GameClient.gfx.drawImage(box, boxX, boxY, 0);
         this.drawEntryRows(boxX + 3);
         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
         if (GameClient.gameState != 337 && GameClient.hitTestArea(boxX, boxY, boxWidth, boxHeight)
               && this.canInteract() && !GameClient.player.isCasting()) {
            GameClient.instance.openScreen(23);
         }

         int centerX = GameClient.screenWidth / 2;
         int buttonX = (GameClient.smallScreen ? 25 : -5) + centerX;
         int buttonY = GameClient.screenHeight - 48;
         // On small screens the inventory button is hidden in state 2. When tapped, it switches
         // chat to channel 3 before opening input mode 4.
         if ((!GameClient.smallScreen || GameClient.smallScreen && this.currentState != 2)
               && buttonInventory.drawAndCheck(uiState, buttonX, buttonY)
               && !GameClient.player.isCasting()
               && GameClient.gameState != 337) {
            GameClient.instance.chatPanel.chatChannel = 3;
            GameClient.instance.openInput((byte) 4);
         }
      }

   }

   /**
    * Runs a virtual joystick in the bottom-left corner. The grip is drawn while idle, the base and
    * a clamped knob are drawn while dragging, and the direction key goes to GameClient.queuedKey.
    */
   private void updateDrag() {
      Image grip = loadImage("5");
      int radius = grip.getWidth() / 2;
      int centerX = radius + 15;
      int centerY = GameClient.screenHeight - (GameClient.smallScreen ? 30 : 55) - radius;
      int key = MathUtil.joystickKey(GameClient.dragX, GameClient.dragY, centerX, centerY, radius);
      // A drag point above the pad, meaning y is between 1 and screenHeight minus the grip height
      // minus 50, cannot start a drag. Pending input also cancels the key.
      int outsideArea = GameClient.dragY > 0 && GameClient.dragY <= GameClient.screenHeight - grip.getHeight() - 50
            ? 1 : 0;

      if (GameClient.hasPendingInput() || outsideArea != 0) {
         key = 0;
      }

      if (key != 0) {
         this.dragging = true;
      } else {
         ImageUtil.drawImage(GameClient.gfx, grip, centerX, centerY, 3);
      }

      if (this.dragging) {
         ImageUtil.drawImage(GameClient.gfx, loadImage("4"), centerX, centerY, 3);
         Image knob = loadImage("6");
         int knobX = GameClient.dragX;
         int knobY = GameClient.dragY;
         // A drag point of (0, 0) or less means the pointer was released. Returning here ends the
         // drag without writing queuedKey for this frame.
         if (GameClient.dragX <= 0 && GameClient.dragY <= 0) {
            this.dragging = false;
            GameClient.clearTouch();
            return;
         }

         // Once dragging, the key is computed with radius 400, so moving the pointer beyond the
         // grip still steers. Only the drawn knob is clamped.
         key = MathUtil.joystickKey(knobX, knobY, centerX, centerY, 400);
         // The knob is kept inside a square 20 pixels inside the grip radius. For example, with
         // radius 40 and centre x 55, knobX stays between 35 and 75.
         if (knobX > centerX + radius - 20) {
            knobX = centerX + radius - 20;
         }

         if (knobX < centerX - radius + 20) {
            knobX = centerX - radius + 20;
         }

         if (knobY > centerY + radius - 20) {
            knobY = centerY + radius - 20;
         }

         int clampedY = knobY < centerY - radius + 20 ? centerY - radius + 20 : knobY;
         ImageUtil.drawImage(GameClient.gfx, knob, knobX, clampedY, 3);
      }

      if (this.dragging && GameClient.tapX == 0 && GameClient.tapY == 0) {
         this.dragging = false;
         key = 0;
      }

      if (key != 0) {
         GameClient.queuedKey = key;
      }

   }

   /**
    * Draws the collapsible left panel. Visible flag 2 off shows only the tab "a29", which expands
    * the panel when tapped. With the flag on, the panel shows tab buttons that choose between the
    * buff list and the task list.
    */
   private void drawTaskPanel() {
      Image panel = loadImage("71");
      if (!uiState.isVisible(2)) {
         GameClient.gfx.drawImage(loadImage("a29"), 0, 114, 0);
         if (!GameClient.player.isCasting()
               && GameClient.hitTestArea(0, 114, loadImage("a29").getWidth(), panel.getHeight())) {
            uiState.setVisible(2, true);
         }
      } else {
         GameClient.gfx.drawImage(loadImage("71"), 5, 67, 0);
         GameClient.gfx.drawImage(loadImage("a30"), panel.getWidth(), 114, 0);
         if (!GameClient.player.isCasting() && GameClient.hitTestArea(panel.getWidth(), 114,
               loadImage("a30").getWidth(),
               panel.getHeight())) {
            uiState.setVisible(2, false);
            // touchX is set to -1 after collapsing, so any hit test that reads it later in this
            // frame sees a point left of the screen.
            GameClient.touchX = -1;
         }

         GameClient.gfx.drawImage(loadImage("88"), 5, 93, 0);
         // State 2 forces the buff list on every frame, so a tap on the task tab there shows a
         // fixed message and the mode falls back to 1 on the next frame.
         if (currentState == 2) {
            panelMode = 1;
         }

         switch (panelMode) {
            case 1:
               GameClient.gfx.drawImage(loadImage("73"), 10,
                     loadImage("1").getHeight() + 2, 0);
               this.drawBuffList(10, loadImage("71").getHeight() + 10
                     + loadImage("1").getHeight()
                     + 2);
               // In buff mode, a tap over the list area sends a request unless gameState is 337.
               if (GameClient.gameState != 337 && GameClient.hitTestArea(5, 103, 97, 107)) {
                  GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12908&0");
               }
               break;
            case 2:
               GameClient.gfx.drawImage(loadImage("73"), 53,
                     loadImage("1").getHeight() + 2, 0);
               this.drawTaskList(10, loadImage("1").getHeight() + 2 + loadImage("71").getHeight() + 2);
               break;
            default:
               break;
         }

         GameClient.gfx.drawImage(loadImage("74"), 15,
               loadImage("1").getHeight() + 5, 0);
         if (GameClient.hitTestArea(5, loadImage("1").getHeight(), 45, 25)
               && this.canInteract()) {
            panelMode = 1;
         }

         GameClient.gfx.drawImage(loadImage("72"), 57,
               loadImage("1").getHeight() + 5, 0);
         if (GameClient.hitTestArea(55, loadImage("1").getHeight(), 45, 25)
               && this.canInteract()) {
            if (currentState == 2 && panelMode == 1) {
               GameClient.instance
                     .showMessage("\u8be5\u526f\u672c\u4e0d\u80fd\u4f7f\u7528\u4efb\u52a1\u5bfb\u8def\u529f\u80fd!");
            }

            panelMode = 2;
         }
      }

   }

   /**
    * Converts a completed tap into a pan direction, only in the world state. A release to the
    * right of the press gives 0 and one to the left gives 1; both consume tapX. A zero-length tap
    * leaves tapX and the direction unchanged.
    */
   private void updateSwipe() {
      if (GameClient.gameState == GameClient.STATE_WORLD) {
         if (GameClient.hasPendingInput()) {
            GameClient.tapX = 0;
         } else if (GameClient.tapX != 0) {
            int delta = GameClient.tapX - GameClient.pressX;
            if (delta > 0) {
               swipeDirection = 0;
               GameClient.tapX = 0;
            } else if (delta < 0) {
               swipeDirection = 1;
               GameClient.tapX = 0;
            }
         }
      }

   }

   private void drawTimer() {
      // frameCounter * frameDelay / 1000 is the number of whole seconds since setCountdown, counting
      // frameDelay as milliseconds per frame. For example, countdown 30 after 12 seconds draws 18.
      int remaining = this.getCountdown() - GameClient.frameCounter * GameClient.frameDelay / 1000;
      Image digits = loadImage("45");
      int digitWidth = digits.getWidth() / 10;
      int length = String.valueOf(remaining).length();
      // Centres the digits on screen: the start x is half the screen width minus half the
      // digit-string width, so "18" with 12-pixel digits starts 12 pixels left of centre.
      ImageUtil.drawNumber(GameClient.gfx, digits, remaining, (GameClient.screenWidth >> 1) - length * digitWidth / 2,
            15, digitWidth, 0);
   }

   /**
    * Draws the player's portrait, labels, HP and MP bars on the left, and the current target's on
    * the right, for wide screens. It ends with the countdown or image "s234", unless a
    * player-target case returns early.
    */
   private void drawDetailPanelWide() {
      if (GameClient.player.hasStatus(11)) {
         GameClient.gfx.drawImage(loadImage("116"), GameClient.screenWidth / 2, 50, 3);
      }

      if (Monster.monsters != null && Actions.targetId < Monster.monsters.length
            && Monster.monsters[Actions.targetId] != null) {
         this.targetMonster = Monster.monsters[Actions.targetId];
      }

      if (GameClient.player.natureIndex == -1) {
         playerNature = "";
      } else {
         playerNature = natureNames[GameClient.player.natureIndex];
      }

      // The element index is attributes[5] / 10; for example, a value of 23 picks index 2.
      this.playerElement = elementNames[GameClient.player.attributes[5] / 10];
      // A player with a nature but no element label gets a fixed fallback label in its place.
      if (!playerNature.equals("") && this.playerElement.equals("")) {
         this.playerElement = "\u6df7\u5408";
      }

      playerName = GameClient.player.label;
      byte iconColumn = GameClient.player.attributes[0];
      byte iconRow = GameClient.player.attributes[1];
      TextLayout.drawTextWithOutline(GameClient.gfx, playerElement, 30, 10, 16431889, 8, 24);
      TextLayout.drawTextWithOutline(GameClient.gfx, playerNature, 30, 30, 16775065, 8, 24);
      GameClient.gfx.drawImage(loadImage("20"), 45, 10, 0);
      ImageUtil.drawTransformed(GameClient.gfx, loadImage(this.iconGrid[iconRow][iconColumn - 3]), 0,
            loadImage("20").getWidth() / 2 + 45, loadImage("20").getHeight() / 2 + 10, 3);
      TextLayout.drawTextWithOutline(GameClient.gfx, playerName, 100, 0,
            16775065, 8, 0);
      GameClient.gfx.drawImage(loadImage("83"), 83, 15, 0);
      Image hpBar = loadImage("79");
      // Health is scaled on a 0 to 25 range. For example, a 100-pixel bar at health 10 gives 40
      // pixels, and the source x of 60 skips the emptied left part.
      int hpWidth = hpBar.getWidth() * GameClient.player.health / 25;
      ImageUtil.drawRegion(GameClient.gfx, hpBar, hpBar.getWidth() - hpWidth, 0, hpBar.getWidth(), hpBar.getHeight(),
            0, 85, 17, 0);
      GameClient.gfx.drawImage(loadImage("81"), 183, 25, 0);
      Image manaBar = loadImage("78");
      int fullWidth = manaBar.getWidth();
      // A non-positive mpMax shows the mana bar full instead of scaling it.
      int manaWidth = GameClient.player.mpMax <= 0 ? fullWidth : fullWidth * GameClient.player.mana / 25;
      ImageUtil.drawRegion(GameClient.gfx, manaBar, manaBar.getWidth() - manaWidth, 0, manaBar.getWidth(),
            manaBar.getHeight(), 0, 185, 27, 0);
      GameClient.player.drawStatusIcons(85, 27);
      switch (Actions.targetType) {
         case 1:
            {
               // Other players are looked up in itemMap by the decimal string of targetId. A
               // missing or dead target clears all actions and returns, which also skips the
               // countdown.
               OtherPlayer target = (OtherPlayer) GameClient.itemMap.get("" + Actions.targetId);
               if (target == null) {
                  Actions.resetAll();
                  return;
               }

               if (target.isDead()) {
                  Actions.resetAll();
                  return;
               }

               if (!this.paused) {
                  this.targetName = target.label;
                  this.targetElement = elementNames[target.attributes[5] / 10];
                  String nature;
                  if (target.natureIndex == -1) {
                     nature = "";
                  } else {
                     nature = natureNames[target.natureIndex];
                  }

                  if (!nature.equals("") && this.targetElement.equals("")) {
                     this.targetElement = "\u6df7\u5408";
                  }

                  TextLayout.drawTextWithOutline(GameClient.gfx, targetElement, GameClient.screenWidth - 30, 10,
                        16431889, 8, 20);
                  // For player targets, a column of 0 or less is used as 0 and any other column is
                  // shifted down by 3 to index iconGrid.
                  int column = target.attributes[0];
                  if (column <= 0) {
                     column = 0;
                  } else {
                     column -= 3;
                  }

                  byte row = target.attributes[1];
                  target.drawStatusIcons(GameClient.screenWidth - 90, 27);
                  TextLayout.drawTextWithOutline(GameClient.gfx, nature, GameClient.screenWidth - 30,
                        30, 16775065, 8, 20);
                  GameClient.gfx.drawImage(loadImage("20"),
                        GameClient.screenWidth - 75, 10, 0);
                  ImageUtil.drawTransformed(GameClient.gfx, loadImage(this.iconGrid[row][column]), 2,
                        GameClient.screenWidth - 75 + loadImage("20").getWidth() / 2,
                        loadImage("20").getHeight() / 2 + 10, 3);
                  TextLayout.drawTextWithOutline(GameClient.gfx, this.targetName,
                        GameClient.screenWidth - 100, 0, 16775065, 8, 24);
                  GameClient.gfx.drawImage(loadImage("83"),
                        GameClient.screenWidth - 282, 15, 0);
                  int targetHpWidth = loadImage("79").getWidth();
                  // A target at 0 health or less keeps the full bar width, and only positive
                  // health is scaled by 25.
                  if (target.health > 0) {
                     targetHpWidth = targetHpWidth * target.health / 25;
                  }

                  int sourceX = loadImage("79").getWidth() - targetHpWidth;
                  int barX = GameClient.screenWidth - 280;
                  ImageUtil.drawRegion(GameClient.gfx, loadImage("79"), sourceX, 0, loadImage("79").getWidth(),
                        loadImage("79").getHeight(), 2, loadImage("79").getWidth() - targetHpWidth + barX,
                        17, 0);
                  GameClient.gfx.drawImage(loadImage("81"),
                        GameClient.screenWidth - 282, 25, 0);
                  ImageUtil.drawTransformed(GameClient.gfx, loadImage("78"), 2,
                        GameClient.screenWidth - 280, 27, 0);
                  break;
               }

               // Reached only while paused, so nothing of the target or the countdown is drawn.
               return;
            }
         case 2:
            // The inner null check repeats the outer one, so the monster labels are refreshed
            // whenever this branch runs.
            if (this.targetMonster != null && this.targetMonster.isActive()) {
               if (this.targetMonster != null) {
                  this.targetName = this.targetMonster.label;
                  this.targetElement = elementNames[this.targetMonster.element];
                  this.targetNature = natureNames[this.targetMonster.nature];
               }

               if (!this.targetNature.equals("") && this.targetElement.equals("")) {
                  this.targetElement = "\u6df7\u5408";
               }

               TextLayout.drawTextWithOutline(GameClient.gfx, targetElement,
                     GameClient.screenWidth - 30, 10,
                     16431889, 8, 20);
               TextLayout.drawTextWithOutline(GameClient.gfx, targetNature,
                     GameClient.screenWidth - 30, 30, 16775065, 8, 20);
               GameClient.gfx.drawImage(loadImage("20"),
                     GameClient.screenWidth - 75, 10, 0);
               ImageUtil.drawTransformed(GameClient.gfx, loadImage("a87"), 0,
                     GameClient.screenWidth - 75 + loadImage("20").getWidth() / 2,
                     loadImage("20").getHeight() / 2 + 10, 3);
               TextLayout.drawTextWithOutline(GameClient.gfx, targetName,
                     GameClient.screenWidth - 100, 0, 16775065, 8, 24);
               GameClient.gfx.drawImage(loadImage("83"),
                     GameClient.screenWidth - 282, 15, 0);
               // Monster health from 1 to 100 is split into 25-point tiers. For example, health 60
               // gives tier 2 and rest 10, so the full tier-1 image is drawn first and then 10/25
               // of the tier-2 image over it.
               if (this.targetMonster.health > 0 && this.targetMonster.health <= 100) {
                  int tier = (this.targetMonster.health - 1) / 25;
                  int rest = this.targetMonster.health - tier * 25;
                  if (tier > 0) {
                     GameClient.gfx.drawImage(loadImage(levelIconKeys[tier - 1]), GameClient.screenWidth - 280, 17, 0);
                  }

                  int sourceX = loadImage(levelIconKeys[tier]).getWidth()
                        - loadImage(levelIconKeys[tier]).getWidth() / 25 * rest;
                  // Only the lowest tier is drawn with transform 2, and the higher tiers use
                  // transform 0.
                  int transform = tier == 0 ? 2 : 0;
                  int offsetX = GameClient.screenWidth - 280 - rest * (loadImage(levelIconKeys[tier]).getWidth() / 25);
                  ImageUtil.drawRegion(GameClient.gfx,
                        loadImage(levelIconKeys[tier]),
                        sourceX,
                        0, loadImage("82").getWidth(),
                        loadImage("82").getHeight(), transform,
                        loadImage(levelIconKeys[tier]).getWidth() + offsetX,
                        17, 0);
               }

               GameClient.gfx.drawImage(loadImage("81"),
                     GameClient.screenWidth - 282, 25, 0);
               ImageUtil.drawTransformed(GameClient.gfx, loadImage("78"), 2,
                     GameClient.screenWidth - 280, 27, 0);
               this.targetMonster.drawStatusIcons(GameClient.screenWidth - 90,
                     27);
            }
            break;
         default:
            break;
      }

      if (this.getCountdown() == 0) {
         GameClient.gfx.drawImage(loadImage("s234"),
               GameClient.screenWidth / 2 - loadImage("s234").getWidth() / 2, 15, 0);
      } else {
         this.drawTimer();
      }

   }

   /**
    * Same flow as drawDetailPanelWide with narrower geometry: the HP bar image is cut by 40
    * pixels, the frame image by 47, and the target column moves about 40 pixels inward.
    */
   private void drawDetailPanelNarrow() {
      if (GameClient.player.hasStatus(11)) {
         GameClient.gfx.drawImage(loadImage("116"), GameClient.screenWidth / 2, 50, 3);
      }

      if (Monster.monsters != null && Actions.targetId < Monster.monsters.length
            && Monster.monsters[Actions.targetId] != null) {
         this.targetMonster = Monster.monsters[Actions.targetId];
      }

      if (GameClient.player.natureIndex == -1) {
         playerNature = "";
      } else {
         playerNature = natureNames[GameClient.player.natureIndex];
      }

      this.playerElement = elementNames[GameClient.player.attributes[5] / 10];
      if (!playerNature.equals("") && this.playerElement.equals("")) {
         this.playerElement = "\u6df7\u5408";
      }

      playerName = GameClient.player.label;
      // Unlike the wide panel, the monster labels are copied whenever a monster is cached, even
      // when the target is a player.
      if (this.targetMonster != null) {
         this.targetName = this.targetMonster.label;
         this.targetElement = elementNames[this.targetMonster.element];
         this.targetNature = natureNames[this.targetMonster.nature];
      }

      byte iconColumn = GameClient.player.attributes[0];
      byte iconRow = GameClient.player.attributes[1];
      TextLayout.drawTextWithOutline(GameClient.gfx, playerElement, 30, 10, 16431889, 8, 24);
      TextLayout.drawTextWithOutline(GameClient.gfx, playerNature, 30, 30, 16775065, 8, 24);
      TextLayout.drawTextWithOutline(GameClient.gfx, playerNature, 5, 30, 16775065, 8, 0);
      GameClient.gfx.drawImage(loadImage("20"), 35, 10, 0);
      ImageUtil.drawTransformed(GameClient.gfx, loadImage(this.iconGrid[iconRow][iconColumn - 3]), 0,
            loadImage("20").getWidth() / 2 + 35, loadImage("20").getHeight() / 2 + 10, 3);
      TextLayout.drawTextWithOutline(GameClient.gfx, playerName, 90, 0, 16775065,
            8, 0);
      ImageUtil.drawRegion(GameClient.gfx, loadImage("83"), 0, 0,
            loadImage("83").getWidth() - 47,
            loadImage("83").getHeight(), 0, 73, 15, 0);
      Image hpBar = loadImage("79");
      int hpWidth = (hpBar.getWidth() - 40) * GameClient.player.health / 25;
      ImageUtil.drawRegion(GameClient.gfx, hpBar, hpBar.getWidth() - hpWidth, 0, hpBar.getWidth() - 40,
            hpBar.getHeight(), 0, 75, 17, 0);
      GameClient.gfx.drawImage(loadImage("81"), 133, 25, 0);
      Image manaBar = loadImage("78");
      int fullWidth = manaBar.getWidth();
      int manaWidth = GameClient.player.mpMax <= 0 ? fullWidth : fullWidth * GameClient.player.mana / 25;
      ImageUtil.drawRegion(GameClient.gfx, manaBar, manaBar.getWidth() - manaWidth, 0, manaBar.getWidth(),
            manaBar.getHeight(), 0, 135, 27, 0);
      GameClient.player.drawStatusIcons(75, 27);
      switch (Actions.targetType) {
         case 1:
            {
               OtherPlayer target = (OtherPlayer) GameClient.itemMap.get("" + Actions.targetId);
               if (target == null) {
                  Actions.resetAll();
                  return;
               }

               if (target.isDead()) {
                  Actions.resetAll();
                  return;
               }

               if (!this.paused) {
                  short[] appearanceCopy = new short[target.frameState.length];

                  for (int index = 0; index < target.frameState.length; ++index) {
                     appearanceCopy[index] = target.frameState[index];
                  }

                  this.targetName = target.label;
                  this.targetElement = elementNames[target.attributes[5] / 10];
                  String nature;
                  if (target.natureIndex == -1) {
                     nature = "";
                  } else {
                     nature = natureNames[target.natureIndex];
                  }

                  if (!nature.equals("") && this.targetElement.equals("")) {
                     this.targetElement = "\u6df7\u5408";
                  }

                  TextLayout.drawTextWithOutline(GameClient.gfx,
                        targetElement, this.targetElement.equals("\u6df7\u5408") ? GameClient.screenWidth - 30
                              : GameClient.screenWidth - 30,
                        10, 16431889, 8, 20);
                  byte rawColumn = target.attributes[0];
                  // A negative column becomes 0, and then 3 is subtracted. A column below 3 makes
                  // the iconGrid index negative, and the catch below skips only that icon so the
                  // rest of the target still draws.
                  byte column = rawColumn < 0 ? (byte) 0 : rawColumn;
                  byte row = target.attributes[1];
                  target.drawStatusIcons(GameClient.screenWidth - 90 + 5, 27);
                  TextLayout.drawTextWithOutline(GameClient.gfx, nature, GameClient.screenWidth - 30,
                        30, 16775065, 8, 20);
                  GameClient.gfx.drawImage(loadImage("20"),
                        GameClient.screenWidth - 70, 10, 0);

                  try {
                     ImageUtil.drawTransformed(GameClient.gfx, loadImage(this.iconGrid[row][column - 3]), 2,
                           GameClient.screenWidth - 70 + loadImage("20").getWidth() / 2,
                           loadImage("20").getHeight() / 2 + 10, 3);
                  } catch (Exception ignored) {
                  }

                  TextLayout.drawTextWithOutline(GameClient.gfx, this.targetName, GameClient.screenWidth - 90 - 40,
                        0, 16775065, 8, 0);
                  ImageUtil.drawRegion(GameClient.gfx, loadImage("83"),
                        0, 0, loadImage("83").getWidth() - 47,
                        loadImage("83").getHeight(), 0,
                        GameClient.screenWidth - 272 + 30 + 5, 15, 0);
                  int targetHpWidth = loadImage("79").getWidth() - 40;
                  if (target.health > 0) {
                     targetHpWidth = targetHpWidth * target.health / 25;
                  }

                  int barX = GameClient.screenWidth - 270 + 5;
                  ImageUtil.drawRegion(GameClient.gfx, loadImage("79"),
                        loadImage("79").getWidth() - targetHpWidth, 0, loadImage("79").getWidth() - 40,
                        loadImage("79").getHeight(), 2,
                        loadImage("79").getWidth() - targetHpWidth + barX - 10,
                        17, 0);
                  GameClient.gfx.drawImage(loadImage("81"),
                        GameClient.screenWidth - 242 + 5, 25, 0);
                  ImageUtil.drawTransformed(GameClient.gfx, loadImage("78"), 2,
                        GameClient.screenWidth - 240 + 5, 27, 0);
                  break;
               }

               return;
            }
         case 2:
            if (this.targetMonster != null && this.targetMonster.isActive()) {
               if (!this.targetNature.equals("") && this.targetElement.equals("")) {
                  this.targetElement = "\u6df7\u5408";
               }

               TextLayout.drawTextWithOutline(GameClient.gfx, targetElement,
                     this.targetElement.equals("\u6df7\u5408") ? GameClient.screenWidth - 30 : GameClient.screenWidth - 30,
                     10, 16431889, 8, 20);
               TextLayout.drawTextWithOutline(GameClient.gfx, targetNature,
                     GameClient.screenWidth - 30, 30, 16775065, 8, 20);
               GameClient.gfx.drawImage(loadImage("20"),
                     GameClient.screenWidth - 70, 10, 0);
               ImageUtil.drawTransformed(GameClient.gfx, loadImage("a87"), 0,
                     GameClient.screenWidth - 70 + loadImage("20").getWidth() / 2,
                     loadImage("20").getHeight() / 2 + 10, 3);
               TextLayout.drawTextWithOutline(GameClient.gfx, targetName, GameClient.screenWidth - 90, 0,
                     16775065, 8, 24);
               ImageUtil.drawRegion(GameClient.gfx, loadImage("83"), 40, 0,
                     loadImage("83").getWidth() - 47,
                     loadImage("83").getHeight(), 0,
                     GameClient.screenWidth - 272 + 30 + 5, 15, 0);
               if (this.targetMonster.health > 0 && this.targetMonster.health <= 100) {
                  int tier = (this.targetMonster.health - 1) / 25;
                  int rest = this.targetMonster.health - tier * 25;
                  if (tier > 0) {
                     // Above tier 0, the full image of the previous tier is drawn from source x 40
                     // as the backing. Tier-1 images use transform 2.
                     ImageUtil.drawRegion(GameClient.gfx,
                           loadImage(levelIconKeys[tier - 1]), 40, 0,
                           loadImage(levelIconKeys[tier - 1]).getWidth(),
                           loadImage(levelIconKeys[tier - 1]).getHeight(), tier - 1 == 0 ? 2 : 0,
                           GameClient.screenWidth - 280 + 5 + 40, 17, 0);
                  }

                  // The current tier image is shrunk by 28 pixels in width before the rest/25
                  // portion is cut from it. This resize happens on every frame.
                  Image tierBar = ImageEffects.resize(loadImage(levelIconKeys[tier]),
                        loadImage(levelIconKeys[tier]).getWidth() - 28,
                        loadImage(levelIconKeys[tier]).getHeight());
                  ImageUtil.drawRegion(GameClient.gfx, tierBar,
                        tierBar.getWidth() - tierBar.getWidth() / 25 * rest - 10, 0,
                        tierBar.getWidth(), tierBar.getHeight(), tier == 0 ? 2 : 0,
                        GameClient.screenWidth - 240 - tierBar.getWidth() / 25 * rest + 155,
                        17, 0);
               }

               GameClient.gfx.drawImage(loadImage("81"),
                     GameClient.screenWidth - 242 + 5, 25, 0);
               ImageUtil.drawTransformed(GameClient.gfx, loadImage("78"), 2,
                     GameClient.screenWidth - 240 + 5, 27, 0);
               this.targetMonster.drawStatusIcons(GameClient.screenWidth - 90 + 5,
                     27);
            }
            break;
         default:
            break;
      }

      if (this.getCountdown() == 0) {
         GameClient.gfx.drawImage(loadImage("s234"),
               GameClient.screenWidth / 2 - loadImage("s234").getWidth() / 2, 15, 0);
      } else {
         this.drawTimer();
      }

   }

   /**
    * Draws the main HUD: the invite icon, two coin counters, the info panel, the power and honor
    * figures, the right-hand button column, and the seven slot buttons, whose positions depend on
    * screen size and the scroll offsets.
    */
   private void drawMainMenu() {
      this.drawInviteIcon();
      this.drawCounter(GameClient.smallScreen ? GameClient.screenWidth / 2 + 80 : 465, 10, 100,
            GameClient.instance.coinsC, true, true);
      this.drawCounter(GameClient.smallScreen ? GameClient.screenWidth / 2 + 80 : 465, 26, 100,
            GameClient.instance.coinsA, false, true);
      int right = GameClient.screenWidth - 50;
      int bottom = GameClient.screenHeight - 40;
      this.drawInfoPanel(0, 60);
      Image panel = loadImage("1");
      Image shopIcon = loadImage("89");
      GameClient.gfx.drawImage(shopIcon, panel.getWidth(), 7, 0);
      // The shop icon sends its request only when gameState is not 23.
      if (GameClient.gameState != 23
            && GameClient.hitTestArea(panel.getWidth(), 7, shopIcon.getWidth(), shopIcon.getHeight())) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:15007&0");
      }

      GameClient.gfx.drawImage(loadImage("31"), (panel.getWidth() >> 3) + 8, (panel.getHeight() >> 2) - 5, 0);
      Image powerIcon = loadImage("94");
      GameClient.gfx.drawImage(powerIcon, (panel.getWidth() >> 1) - 8, (panel.getHeight() >> 1) - 8, 0);
      Image digits = loadImage("77");
      ImageUtil.drawNumber(GameClient.gfx, digits, GameClient.player.power,
            (panel.getWidth() >> 1) + powerIcon.getWidth(), (panel.getHeight() >> 1) - 5,
            digits.getWidth() / 10, 0);
      GameClient.gfx.drawImage(loadImage("92"),
            (panel.getWidth() >> 1) - 8, (panel.getHeight() >> 1) + powerIcon.getHeight() - 7, 0);
      // An honor of 0 is shown as image "115" instead of digits.
      if (GameClient.player.honor == 0) {
         GameClient.gfx.drawImage(loadImage("115"),
               (panel.getWidth() >> 1) + powerIcon.getWidth(),
               (panel.getHeight() >> 1) + powerIcon.getHeight() - 4 + 3, 0);
      } else {
         ImageUtil.drawNumber(GameClient.gfx, digits, GameClient.player.honor,
               (panel.getWidth() >> 1) + powerIcon.getWidth(),
               (panel.getHeight() >> 1) + powerIcon.getHeight() - 4, digits.getWidth() / 10, 0);
      }

      GameClient.gfx.drawImage(loadImage("70"),
            panel.getWidth() - 30, (panel.getHeight() >> 1) - 5, 0);
      if (GameClient.hitTestArea(panel.getWidth() - 30 - 3,
            (panel.getHeight() >> 1) - 5 + 3, 27, 28)
            && this.canInteract()) {
         // The menu icon only raises menuRequested, and something else acts on the flag.
         GameClient.menuRequested = true;
      }

      this.drawStatusBar(right);
      buttonBack.drawAndCheck(uiState, right, 10);
      buttonHelp.drawAndCheck(uiState, right, 63);
      buttonMenu.drawAndCheck(uiState, right, 116);
      // Moves 8 pixels per frame. Scrolling back stops at screenWidth - 50 and screenHeight - 5,
      // and scrolling out stops at screenWidth and screenHeight + 50.
      if (this.scrollBack && this.scrollDirection == 1) {
         this.scrollX -= 8;
         this.scrollY -= 8;
         if (this.scrollX <= GameClient.screenWidth - 50) {
            this.scrollX = GameClient.screenWidth - 50;
         }

         if (this.scrollY <= GameClient.screenHeight - 5) {
            this.scrollY = GameClient.screenHeight - 5;
         }
      } else if (this.scrollDirection == 1) {
         this.scrollX += 8;
         this.scrollY += 8;
         if (this.scrollX >= GameClient.screenWidth) {
            this.scrollX = GameClient.screenWidth;
         }

         if (this.scrollY >= GameClient.screenHeight + 50) {
            this.scrollY = GameClient.screenHeight + 50;
         }
      }

      int rowX = GameClient.screenWidth - 68;
      int step;
      if (GameClient.smallScreen) {
         step = 43;
      } else {
         step = 51;
      }

      int firstX = this.scrollX;
      int secondX = this.scrollX;
      int thirdX = GameClient.smallScreen ? right - 50 : this.scrollX;
      int thirdY = GameClient.smallScreen ? 116 : 276;
      int fourthX = GameClient.smallScreen ? right - 50 : GameClient.screenWidth - 68
            - 51;
      int fourthY = GameClient.smallScreen ? 170 : this.scrollY - 43;
      // The fifth to seventh buttons step left from rowX in 43- or 51-pixel steps. For example, on
      // a wide 800-pixel screen rowX is 732, so the seventh sits at 732 - 4 * 51 = 528.
      int fifthX = rowX - (GameClient.smallScreen ? 1 : 2) * step;
      int fifthY = this.scrollY - 43;
      int sixthX = rowX - (GameClient.smallScreen ? 2 : 3) * step;
      int sixthY = this.scrollY - 43;
      int seventhX = rowX - step * (GameClient.smallScreen ? 3 : 4);
      int seventhY = this.scrollY - 43;
      this.slotButton1.drawAndCheck(uiState, firstX, 170);
      this.slotButton2.drawAndCheck(uiState, secondX, 223);
      this.slotButton3.drawAndCheck(uiState, thirdX, thirdY);
      this.slotButton4.drawAndCheck(uiState, fourthX, fourthY);
      this.slotButton5.drawAndCheck(uiState, fifthX, fifthY);
      this.slotButton6.drawAndCheck(uiState, sixthX, sixthY);
      this.slotButton7.drawAndCheck(uiState, seventhX, seventhY);
      if (Window.getInstance().highlights[10]) {
         AnimatedSprite highlight = SpriteCache.getSprite(1105);
         highlight.setPosition(right - 15, bottom + 14);
         highlight.drawFrame();
      }

      buttonSettings.drawAndCheck(uiState, right - 20, bottom + 4);
   }

   /**
    * Draws state 2: the previous and next buttons, ticker, task panel and joystick, the detail
    * panel for this screen size, the info button, a hover button sending key 2, and the skill
    * footer.
    */
   private void drawBuildingMenu() {
      int narrowShift = 7;
      // Entering state 2 while paused switches setting 6 to 3 and sends key 262144 to the settings
      // panel, clears paused and sets resumePending. The next drawToggle call then restores the
      // pause.
      if (this.paused) {
         RandomUtil.set(6, 3L);
         SettingsPanel.getInstance().onKeyPress(262144);
         this.resumePending = true;
         this.paused = false;
      }

      buttonPrev.drawAndCheck(this.uiState, GameClient.smallScreen ? GameClient.screenWidth / 2 + 55 - 20
            : GameClient.screenWidth / 2 + 55, GameClient.screenHeight - 52);
      buttonNext.drawAndCheck(this.uiState, GameClient.smallScreen ? GameClient.screenWidth / 2 + 60 + 55 - 30
            : GameClient.screenWidth / 2 + 60 + 55, GameClient.screenHeight - 48);
      this.updateTicker();
      this.handleBottomButtons();
      if (GameClient.smallScreen) {
         this.drawDetailPanelNarrow();
      } else {
         this.drawDetailPanelWide();
      }

      if (Window.getInstance().highlights[11]) {
         AnimatedSprite highlight = SpriteCache.getSprite(1105);
         int highlightX = GameClient.screenWidth - loadImage("10").getWidth() - 8;
         int highlightY = (GameClient.screenHeight >> 1) - loadImage("10").getHeight() + 10 - 52 - 50;
         highlight.setPosition(highlightX, (GameClient.smallScreen ? 21 : 0) + highlightY);
         highlight.drawFrame();
      }

      Image infoIcon = loadImage("98");
      int infoX = GameClient.screenWidth - infoIcon.getWidth() - 8 + (GameClient.smallScreen ? 7 : 0);
      int infoY = (GameClient.screenHeight >> 1) - infoIcon.getHeight() + 10 - 52 - 50;
      // The info button opens the quick menu only while canInteract holds.
      if (buttonInfo.drawAndCheck(this.uiState, infoX, (GameClient.smallScreen ? 25 : 0) + infoY) && canInteract()) {
         QuickMenu.getInstance().open();
      }

      Image background = loadImage("10");
      Image overlay = loadImage("61");
      int buttonX = GameClient.screenWidth - loadImage("10").getWidth() / 2 - 8;
      this.drawHoverButton(background, overlay, (!GameClient.smallScreen ? 0 : narrowShift) + buttonX,
            (GameClient.screenHeight >> 1) - loadImage("10").getHeight() / 2 + 10 - 52
                  + (GameClient.smallScreen ? 18 : 0), 2);
      // Visible flag 3 shows image "108" in the bottom-left corner, the same flag that lets
      // handleBottomButtons send its state 2 request.
      if (this.uiState.isVisible(3)) {
         GameClient.gfx.drawImage(loadImage("108"), 0, GameClient.screenHeight - 30, 0);
      }

      this.drawFooter();
   }

   /**
    * Draws the state 0 HUD over the title map. A tap on the bottom-left corner switches to state
    * 1, which setState always accepts.
    */
   private void drawStartScreen() {
      this.drawMainMenu();
      this.updateTicker();
      GameClient.gfx.drawImage(loadImage("107"), 0, GameClient.screenHeight - 35, 0);
      if (GameClient.hitTestArea(0, GameClient.screenHeight - 44, 60, 40) && this.canInteract()) {
         this.setState(1);
      }

   }

   /**
    * Draws state 1: the pause toggle, the experience header with current and max values, the main
    * menu, a close button, the bottom buttons, and an attack button sending key 131072.
    */
   private void drawPauseScreen() {
      this.drawToggle();
      Image header = MenuScreen.getSmallIcon(233);
      int headerX = GameClient.screenWidth / 2 + 40 - header.getWidth() / 2;
      GameClient.gfx.drawImage(header, headerX, 0, 0);
      int hitWidth = header.getWidth() - 100;
      // Tapping the middle of the header, 50 pixels in from its left edge, opens the player list
      // unless gameState is 23.
      if (GameClient.gameState != 23 && GameClient.hitTestArea(headerX + 50, 0, hitWidth, header.getHeight() + 15)) {
         PlayerListPanel.getInstance().onShow();
      }

      Image separators = StageSelectScreen.loadImage(35);
      // Both experience values are divided by GameView.expScale. The current value is drawn
      // right-aligned at centre + 38, and the max value left-aligned at centre + 45.
      ImageUtil.drawNumber(GameClient.gfx, loadImage("77"),
            GameClient.player.currentExp / GameView.expScale, GameClient.screenWidth / 2 + 38,
            header.getHeight() + 3, loadImage("77").getWidth() / 10, 24);
      // Three 5-by-12 slices of image 35, from source x 5, 0 and 10, are placed before the current
      // value, between the two values and after the max value. Their positions come from the digit
      // counts times the digit width.
      ImageUtil.drawRegion(GameClient.gfx, separators, 5, 0, 5, 12, 0,
            GameClient.screenWidth / 2 + 38
                  - String.valueOf(GameClient.player.currentExp / GameView.expScale).length()
                  * (loadImage("77").getWidth() / 10),
            header.getHeight() + 3, 24);
      ImageUtil.drawRegion(GameClient.gfx, separators, 0, 0, 5, 12, 0, GameClient.screenWidth / 2 + 40,
            header.getHeight() + 3, 0);
      int maxX = GameClient.screenWidth / 2 + 40 + 5;
      ImageUtil.drawRegion(GameClient.gfx, separators, 10, 0, 5, 12, 0,
            String.valueOf(GameClient.player.maxExp / GameView.expScale).length()
                  * (loadImage("77").getWidth() / 10) + maxX,
            header.getHeight() + 3, 20);
      ImageUtil.drawNumber(GameClient.gfx, loadImage("77"),
            GameClient.player.maxExp / GameView.expScale,
            GameClient.screenWidth / 2 + 40 + 5, header.getHeight() + 3,
            loadImage("77").getWidth() / 10, 20);
      this.updateTicker();
      this.drawMainMenu();
      if (Window.getInstance().highlights[9]) {
         AnimatedSprite highlight = SpriteCache.getSprite(1105);
         highlight.setPosition(35, GameClient.screenHeight - 23);
         highlight.drawFrame();
      }

      // Close asks for state 0, which setState ignores unless visible flag 9 is set.
      if (buttonClose.drawAndCheck(uiState, GameClient.smallScreen ? -10 : 0, GameClient.screenHeight - 33)) {
         this.setState(0);
      }

      this.handleBottomButtons();
      loadImage("7");
      int attackX = GameClient.screenWidth - loadImage("7").getWidth()
            - 20
            + loadImage("7").getWidth() / 2
            - 40
            - (GameClient.smallScreen ? 10 : 0);
      int attackY = GameClient.screenHeight - (GameClient.screenHeight >> 2) - 5
            + loadImage("7").getHeight() / 2
            - 40;
      // The attack icon switches to "99" while the touch is within 55 pixels of the button centre.
      Image attackIcon = loadImage(MathUtil.distance(attackX, (GameClient.smallScreen ? 5 : 0) + attackY,
            GameClient.touchX, GameClient.touchY) < 55 ? "99" : "7");
      int buttonX = GameClient.screenWidth - loadImage("7").getWidth()
            - 20
            + loadImage("7").getWidth() / 2
            - 40
            - (GameClient.smallScreen ? 10 : 0);
      int buttonY = GameClient.screenHeight - (GameClient.screenHeight >> 2) - 5
            + loadImage("7").getHeight() / 2
            - 40;
      this.drawButtonAt(attackIcon, buttonX, (GameClient.smallScreen ? 5 : 0) + buttonY, 131072);
   }

   /**
    * Handles the 60-by-40 bottom-left corner (state 1 tries to return to state 0, state 2 sends a
    * request when flag 3 is set and the player is not casting), then always draws the task panel
    * and joystick.
    */
   private void handleBottomButtons() {
      if (GameClient.hitTestArea(0, GameClient.screenHeight - 40, 60, 40)
            && this.canInteract()) {
         switch (this.currentState) {
            case 1:
               this.setState(0);
               break;
            case 2:
               if (uiState.isVisible(3) && !GameClient.player.isCasting()) {
                  GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14223&0");
               }
               break;
            default:
               break;
         }
      }

      this.drawTaskPanel();
      this.updateDrag();
   }

   @Override
   public void reset() {
      // Only the static image cache is cleared. Images are reloaded on the next loadImage call,
      // while images already stored in fields such as rankIcons stay as they are.
      imageCache.clear();
   }

   @Override
   public void onKeyPress(int code) {
   }

   @Override
   public void onDrag(int x, int y) {
   }

   /**
    * Draws one skill slot with the background button for spriteSizes[slot]. The entry read is slot
    * plus 0 or 4, so with setting 13 nonzero, slot 2 reads entry 6.
    */
   public void drawSlot(int x, int y, int slot) {
      this.drawButtonAt(loadImage("9"), x, y,
            GameClient.spriteSizes[slot]);
      // setting 13 selects which group of four slots is shown
      byte offset = (byte) (RandomUtil.get(13) == 0 ? 0 : 4);
      Image digits = loadImage("36");
      int index = offset + slot;
      if (GameClient.instance.slotOccupied[index] > 0) {
         // A type of -1 shows a channel label. Type 1 adds a count. Other types fire
         // spriteSizes[slot] when a drag point is within 16 pixels of the slot and its cooldown is
         // over.
         if (GameClient.instance.slotTypes[index] == -1) {
            MenuScreen.drawEmbeddedOrText(ChannelNames.labels[GameClient.instance.slotIds[index]], x, y, 3, MenuScreen.getPaletteColor(0));
         } else {
            MenuScreen.drawIcon(x, y, GameClient.instance.slotTypes[index], GameClient.instance.slotIds[index], 3);
            if (GameClient.instance.slotTypes[index] == 1) {
               ImageUtil.drawNumber(GameClient.gfx, digits,
                     GameClient.instance.slotCounts[index],
                     x + 12, y + 12, digits.getWidth() / 10, 40);
            } else if (!GameClient.hasPendingInput()
                  && GameClient.instance.slotCooldowns[index] <= 0
                  && MathUtil.distance(GameClient.dragX, GameClient.dragY, x,
                        y) <= 16) {
               GameClient.queuedKey = GameClient.spriteSizes[slot];
            }

            // The slot cooldown and the global cooldown are drawn as separate wedges, so both can
            // show at once.
            if (GameClient.instance.slotCooldowns[index] > 0
                  && GameClient.instance.slotCooldownTotals[index] > 0) {
               this.drawCooldown(x, y, 36, GameClient.instance.slotCooldowns[index],
                     GameClient.instance.slotCooldownTotals[index]);
            }

            if (GameClient.instance.globalCooldown > 0) {
               this.drawCooldown(x, y, 36, GameClient.instance.globalCooldown,
                     GameClient.getCooldownTotal(1));
            }
         }
      }

   }

   /**
    * Draws a title-slot figure. The effect sprite goes 38 pixels below it if this slot was tapped
    * last, then come the shadow and the animation, falling back to 2501 when the id has no
    * animation. A guide badge is drawn above while the slot's guide is pending.
    */
   public void drawRankBadge(int x, int y, int animationId, int frame, int slot) {
      if (slot == this.pressedIndex) {
         this.effectSprite.setPosition(x, y + 38);
         this.effectSprite.drawFrame();
      }

      int drawY = y + 5;
      GameClient.screenRenderer.drawShadow(x, drawY - 5);
      SpriteAnimation animation = GameClient.getAnimation(animationId);
      if (animation != null) {
         TextRenderer.draw(animation, x, drawY - 5, frame);
      } else {
         TextRenderer.draw(GameClient.getAnimation(2501), x, drawY - 5, frame);
      }

      if (slot >= 0 && this.isSlotGuidePending(slot)) {
         SpriteAnimation badge = GameClient.getAnimation(50001);
         badge.setSequence(this.flagSlots[slot], (short) 0);
         // drawY starts at y + 5, so the shadow and animation sit at y and the badge 53 pixels
         // above y; for y 266 the badge is at 213.
         drawY -= 58;
         TextRenderer.draw(badge, x + 33, drawY, 2);
      }

   }

   /**
    * Draws a count label and a tiered bar for a level from 1 to 100. A negative level is treated
    * as 0, which draws the label but no bar.
    */
   public void drawBar(int x, int y, int count, int value, int level, int mode) {
      if (level < 0) {
         level = 0;
      }

      if (mode == this.viewModeA) {
         Image icon = loadImage("37");
         ImageUtil.drawImage(GameClient.gfx, icon, x + 5, y, 20);
         ImageUtil.drawNumber(GameClient.gfx, loadImage("s224"),
               count - 1, icon.getWidth() + 5, y + 1,
               loadImage("s224").getWidth() / 10, 0);
      }

      if (level > 0 && level <= 100) {
         int barX = x + 28;
         int barY = y + 16;
         // For example, level 60 gives tier 2 and rest 10. In viewModeA this draws a full 56-pixel
         // box in colour 1 and then 56 * 10 / 25 = 22 pixels in colour 2.
         int tier = (level - 1) / 25;
         int rest = level - tier * 25;
         if (mode == this.viewModeA) {
            if (tier > 0) {
               MenuScreen.drawBoxColor(barX - 15, barY - 11, 56, 4,
                     colorPalette[tier - 1]);
            }

            barX -= 15;
            barY -= 11;
            MenuScreen.drawBoxColor(barX, barY, 56 * rest / 25, 4,
                  colorPalette[tier]);
         } else if (mode == this.viewModeB) {
            ImageUtil.drawRegion(GameClient.gfx, loadImage(levelIconKeys[tier]),
                  loadImage("82").getWidth() - rest, 0,
                  loadImage("82").getWidth(),
                  loadImage("82").getHeight(), 0,
                  GameClient.screenWidth - 280, 17, 0);
         }
      }

   }

   /**
    * Draws a coin icon, a backing image and an amount. An amount of 0 or less is replaced by the
    * current balance of the chosen coin type.
    */
   public void drawCounter(int x, int y, int maxWidth, int amount, boolean showCoins, boolean withIcon) {
      Image icon = loadImage(showCoins ? "a56" : "a57");
      int current = showCoins ? GameClient.instance.coinsC : GameClient.instance.coinsA;
      if (amount <= 0) {
         amount = current;
      }

      Image digits = MenuScreen.getButtonIcon(77);
      int digitWidth = digits.getWidth() / 10;
      GameClient.gfx.drawImage(loadImage("a64"),
            (withIcon ? icon.getWidth() : 0) + x + 2, y + 4, 0);
      if (withIcon) {
         ImageUtil.drawImage(GameClient.gfx, icon, x, y + 3, 20);
      }

      // Six to nine digits are divided by 10000 and get unit image "a65"; ten or more digits are
      // divided by 100000000 and get "a66". For example, 1234567 is drawn as 123 plus "a65".
      if (String.valueOf(amount).length() >= 6) {
         int shortened = String.valueOf(amount).length() >= 10 ?
               amount / 100000000 : amount / 10000;
         ImageUtil.drawNumber(GameClient.gfx, digits, shortened,
               (withIcon ? loadImage("a64").getWidth() - 17 : 0) + x + 20,
               y + 8, digitWidth, 24);
         Image unit = String.valueOf(amount).length() < 10 ?
               loadImage("a65") : loadImage("a66");
         GameClient.gfx.drawImage(unit, loadImage("a64").getWidth() + x + 15,
               y + 7, 24);
      } else {
         ImageUtil.drawNumber(GameClient.gfx, digits, amount,
               (withIcon ? loadImage("a64").getWidth() - 5 : 0) + x + 20, y + 8,
               digitWidth, 24);
      }

   }

   /**
    * Reads a state byte, then an int only when the state is 6, and always a trailing int of
    * visible flags. States 5 and 6 send a request first.
    */
   public void readUpdate(DataInputStream stream) throws IOException {
      byte state = stream.readByte();
      if (state == 5) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:15308&1");
      }

      if (state == 6) {
         int value = stream.readInt();
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14220&" + value + "&"
               + (value - 1));
      }

      // This goes through setState, so an incoming state 0 is dropped unless visible flag 9 is already
      // set. The flags read on the next line have not been applied at this point.
      this.setState(state);
      uiState.setVisibleFlags(stream.readInt());
   }

   /**
    * Each wrapped line is placed 20 pixels below the previous one.
    */
   public void drawWrappedText(String text, int x, int y, int width) {
      String[] lines = TextLayout.wrapText(text, width);

      for (int index = 0; index < lines.length; ++index) {
         MenuScreen.drawTextWithAlign(lines[index], x, index * 20 + y, 20);
      }

   }

   public void setCountdown(short value) {
      // frameCounter is shared, so resetting it also restarts the phase of the message countdown
      // in drawStatusBar and of the ticker blink.
      GameClient.frameCounter = 0;
      this.countdown = value;
   }

   public boolean isInside(int x, int y, int w, int h) {
      // The touch point is tested as a 2-by-2 box against the given rectangle grown by 1 pixel on
      // every side.
      return ImageTools.rectsIntersect(x - 1, y - 1, w + 2, h + 2, GameClient.touchX, GameClient.touchY, 2, 2);
   }

   public boolean drawButtonAt(Image icon, int x, int y, int pressedValue) {
      return this.drawHoverButton(icon, null, x, y, pressedValue);
   }

   /**
    * The radius comes from the image width, and the hit box is the image's square bounds shrunk by
    * 10 pixels on each side. For example, a 60-pixel image gives a 40 by 40 box around the centre.
    * The key is written to queuedKey on every frame the box is hit, so it repeats while the
    * button is held; the release over it counts too.
    */
   public boolean drawHoverButton(Image background, Image overlay, int x, int y, int key) {
      boolean pressed = false;
      int radius = background.getWidth() / 2;

      if (!GameClient.hasPendingInput()
            && GameClient.hitTestBox(x - radius + 10, y - radius + 10,
            radius * 2 - 20, radius * 2 - 20, true)
            && this.canInteract()) {
         pressed = true;
         GameClient.queuedKey = key;
      }

      // The button is drawn centred whether or not it was hit, and the overlay goes on top of the
      // background.
      ImageUtil.drawImage(GameClient.gfx, background, x, y, 3);
      if (overlay != null) {
         ImageUtil.drawImage(GameClient.gfx, overlay, x, y, 3);
      }

      return pressed;
   }

   @Override
   public int getId() {
      return 0;
   }

   @Override
   public void onRelease(int x, int y) {
   }

   /**
    * Levels 1 to 3 use icon 0, 4 to 6 use icon 1, 7 and 8 use icon 2, and 9 and above use icon 3.
    * Level 0 or below draws nothing.
    */
   public void drawRankIcon(int level, int x, int y) {
      int iconIndex = 1;
      if (level >= 1 && level <= 3) {
         iconIndex = 0;
      } else if (level < 4 || level > 6) {
         if (level >= 7 && level <= 8) {
            iconIndex = 2;
         } else if (level >= 9) {
            iconIndex = 3;
         } else {
            iconIndex = -1;
         }
      }

      if (iconIndex >= 0) {
         GameClient.gfx.drawImage(rankIcons[iconIndex], x, y, 0);
      }

   }

   /**
    * Reads an int icon id, an int count and a UTF string, in that order. The new count takes
    * effect on the next drawStatusBar call.
    */
   public void readMessage(DataInputStream stream) throws IOException {
      this.messageId = stream.readInt();
      this.messageCount = stream.readInt();
      this.messageText = stream.readUTF();
   }

   /**
    * Index 0 to 8 maps to guide flag ids in the order 19, 20, 26, 21, 27, 22, 24, 25, 23. This
    * order lines up with the rows of slotLayoutA and slotLayoutB. isSlotVisible uses the same order
    * over the visible flags, so the two must be reordered together.
    */
   public boolean isSlotGuidePending(int index) {
      boolean[] flags = new boolean[]{uiState.isGuidePending(19), uiState.isGuidePending(20),
            uiState.isGuidePending(26), uiState.isGuidePending(21),
            uiState.isGuidePending(27), uiState.isGuidePending(22),
            uiState.isGuidePending(24), uiState.isGuidePending(25),
            uiState.isGuidePending(23)};
      return flags[index];
   }

   @Override
   public void onTouch(int x, int y) {
   }

   /**
    * Reads an NPC type code and shows the bubble on every NPC with that code. The short is read
    * even when npcList is null, so the stream position stays the same.
    */
   public void readNotify(DataInputStream stream) throws IOException {
      short npcId = stream.readShort();
      if (GameClient.npcList != null) {
         for (int index = 0; index < GameClient.npcList.length; ++index) {
            Npc npc = GameClient.npcList[index];
            if (npc.typeCode == npcId) {
               npc.showBubble = true;
            }
         }
      }

   }

   /**
    * Uses the same flag order as isSlotGuidePending, so index i refers to the same title slot in
    * both methods.
    */
   public boolean isSlotVisible(int index) {
      boolean[] flags = new boolean[]{uiState.isVisible(19), uiState.isVisible(20),
            uiState.isVisible(26), uiState.isVisible(21),
            uiState.isVisible(27), uiState.isVisible(22),
            uiState.isVisible(24), uiState.isVisible(25),
            uiState.isVisible(23)};
      return flags[index];
   }

   /**
    * Draws the state 2 footer: the attack button, which turns into "99" within 40 pixels of the
    * touch, four skill slots placed relative to image "10", and the group toggle.
    */
   public void drawFooter() {
      int narrowShift = 10;
      loadImage("7");
      int offsetY;
      if (GameClient.smallScreen) {
         offsetY = -13;
      } else {
         offsetY = 0;
      }

      int offsetX;
      if (GameClient.smallScreen) {
         offsetX = 10;
      } else {
         offsetX = 0;
      }

      this.drawButtonAt(loadImage(MathUtil.distance(
            GameClient.screenWidth - loadImage("7").getWidth() - 20 + loadImage("7").getWidth() / 2 + offsetX,
            GameClient.screenHeight - (GameClient.screenHeight >> 2) - 5 + loadImage("7").getHeight() / 2 + offsetY,
            GameClient.touchX, GameClient.touchY) < 40 ? "99" : "7"),
            GameClient.screenWidth - loadImage("7").getWidth() - 20 + loadImage("7").getWidth() / 2 + offsetX,
            GameClient.screenHeight - (GameClient.screenHeight >> 2) - 5 + loadImage("7").getHeight() / 2 + offsetY,
            131072);
      int baseX = offsetX + (GameClient.screenWidth - 10 - loadImage("10").getWidth());
      int baseY = offsetY + ((GameClient.screenHeight >> 1) + loadImage("10").getHeight() - 17);
      this.drawSlot(baseX + 20, baseY + 30, 0);
      this.drawSlot(baseX - loadImage("10").getWidth() + 5, baseY + 32, 1);
      this.drawSlot(baseX - loadImage("10").getWidth() * 2 + 10, loadImage("10").getHeight() + baseY + 32, 2);
      this.drawSlot(baseX - loadImage("10").getWidth() * 2 + 7, baseY + loadImage("10").getHeight() * 2 + 44, 3);
      // The toggle's overlay follows setting 13, the same setting that chooses which four entries
      // drawSlot reads, and pressing it sends key 1024.
      this.drawHoverButton(loadImage("10"), loadImage(RandomUtil.get(13) == 0 ? "62" : "63"),
            GameClient.screenWidth - loadImage("10").getWidth() - 8 + 22 + (GameClient.smallScreen ? 7 : 0),
            (GameClient.screenHeight >> 1) - loadImage("10").getHeight() + 30
                  + (!GameClient.smallScreen ? 0 : narrowShift), 1024);
   }

   /**
    * Player movement is stopped even when the new state is rejected. State 0 is accepted only
    * while visible flag 9 is set.
    */
   public void setState(int state) {
      GameClient.player.endTurn();
      if (state != 0 || uiState.isVisible(9)) {
         // Accepting any state while in state 1 resets the left panel to the task list.
         if (this.currentState == 1) {
            this.panelMode = 2;
         }

         this.currentState = state;
      }

   }

   /**
    * Draws the top-left player block: rank icon, frame, portrait, vertical MP and HP bars scaled
    * to 25, a score bar, an energy bar and the level. A tap on the block sends a request.
    */
   public void drawInfoPanel(int x, int y) {
      this.drawRankIcon(GameClient.player.rankLevel, x, y - 60);
      Image frame = MenuScreen.getButtonIcon(1);
      ImageUtil.drawImage(GameClient.gfx, frame, x, y - 60, 20);
      Image portrait = MenuScreen.getButtonIcon(GameClient.player.attributes[1] * 3 + 30);
      ImageUtil.drawImage(GameClient.gfx, portrait, x + 53, y - 30, 3);
      Image manaBar = MenuScreen.getButtonIcon(2);
      int barHeight = manaBar.getHeight();
      int manaHeight;
      if (GameClient.player.mpMax <= 0) {
         manaHeight = barHeight;
      } else {
         // The vertical bars fill from the bottom; for example, a 50-pixel bar at health 10 shows
         // its bottom 20 pixels.
         manaHeight = GameClient.player.mana * barHeight / 25;
      }

      ImageUtil.drawRegion(GameClient.gfx, manaBar, 0, barHeight - manaHeight, manaBar.getWidth(), manaHeight, 0,
            x + 52, y - 56 + barHeight - manaHeight, 24);
      Image hpBar = MenuScreen.getButtonIcon(3);
      int hpHeight = GameClient.player.health * barHeight / 25;
      ImageUtil.drawRegion(GameClient.gfx, hpBar, 0, barHeight - hpHeight, hpBar.getWidth(), hpHeight, 0,
            x + 52 + 3, y - 56 + barHeight - hpHeight, 20);
      Image panel = loadImage("1");
      // The score is turned into a percentage used as a pixel width. With max 2000 and current
      // 500, one percent is 20, so 25 pixels show. A value at or below one percent still shows 1.
      float onePercent = ScoreRatio.getInstance().max / 100.0F;
      float scoreRatio = ScoreRatio.getInstance().current <= onePercent ? 1.0F
            : ScoreRatio.getInstance().current / onePercent;
      ImageUtil.drawRegion(GameClient.gfx, loadImage("85"),
            loadImage("85").getWidth() - (int) scoreRatio, 0, loadImage("85").getWidth(),
            loadImage("85").getHeight(), 0,
            (panel.getWidth() >> 2) + 27 + x,
            y - 57, 0);
      GameClient.screenRenderer.drawChar('/', (panel.getWidth() >> 2) + 27
            + loadImage("85").getWidth() / 2 + x,
            y - 58, 0);
      ImageUtil.drawNumber(GameClient.gfx, loadImage("s223"), ScoreRatio.getInstance().max,
            (panel.getWidth() >> 2) + 27
                  + loadImage("85").getWidth() / 2 + 7 + x,
            y - 57, loadImage("s223").getWidth() / 10, 0);
      ImageUtil.drawNumber(GameClient.gfx, loadImage("s223"), ScoreRatio.getInstance().current,
            (panel.getWidth() >> 2) + x + 27
                  + loadImage("85").getWidth() / 2
                  - String.valueOf(ScoreRatio.getInstance().current).length() * 5,
            y - 57, loadImage("s223").getWidth() / 10, 0);
      float energyPercent;
      // Energy uses the same percentage rule, but it is capped at 100 once energy reaches its
      // maximum.
      if (GameClient.player.energy >= GameClient.player.maxEnergy) {
         energyPercent = 100.0F;
      } else {
         float onePercentEnergy = GameClient.player.maxEnergy / 100.0F;
         energyPercent = GameClient.player.energy <= onePercentEnergy ? 1.0F
               : GameClient.player.energy / onePercentEnergy;
      }

      ImageUtil.drawRegion(GameClient.gfx, loadImage("87"),
            loadImage("87").getWidth() - (int) energyPercent, 0, loadImage("87").getWidth(),
            loadImage("87").getHeight(), 0, (panel.getWidth() >> 1) - 15 + x,
            y - 45, 0);
      if (GameClient.hitTestArea(x, y - 60, 80, 55)
            && this.canInteract()) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12107&0");
      }

      GameClient.gfx.drawImage(loadImage("a47"),
            panel.getWidth() / 2 - 10 + loadImage("87").getWidth() / 2 + x,
            y - 45, 0);
      ImageUtil.drawNumber(GameClient.gfx, loadImage("s223"), (int) energyPercent, panel.getWidth() / 2 + x - 10
            + loadImage("87").getWidth() / 2
            - String.valueOf((int) energyPercent).length() * 6,
            y - 45, loadImage("s223").getWidth() / 10, 0);
      Image levelDigits = loadImage("s224");
      int digitWidth = levelDigits.getWidth() / 10;
      // The level is drawn as level - 1.
      ImageUtil.drawNumber(GameClient.gfx, levelDigits,
            GameClient.player.level - 1, x + 6,
            y - 60 + (panel.getHeight() >> 1) - 4, digitWidth, 0);
   }

   public short getCountdown() {
      return this.countdown;
   }

   public GameFlags getUiState() {
      return uiState;
   }

   public boolean isActive() {
      // True for any state other than 0, including the initial -1.
      return this.currentState != 0;
   }

   // true when the pointer is outside the HUD areas of the current state
   public boolean isPointerBlocked() {
      boolean blocked = false;
      // While interaction is not allowed, the result is false wherever the pointer is.
      if (this.canInteract()) {
         switch (this.currentState) {
            case 0:
               // Returning false here means the pointer is inside one of this state's HUD areas.
               // The expanded task panel area counts only while visible flag 2 is set. A state outside 0
               // to 2 blocks whenever interaction is allowed.
               if (!GameClient.hitTestArea(0, 0, (GameClient.screenWidth >> 1) - 50, 70)
                     && !GameClient.hitTestArea(0, GameClient.screenHeight - 50, GameClient.screenWidth, 50)
                     && !GameClient.hitTestArea(GameClient.screenWidth - 50, 0, 50,
                     GameClient.screenHeight - 50)) {
                  break;
               }
               return blocked;
            case 1:
               if (!GameClient.hitTestArea(0, 0, (GameClient.screenWidth >> 1) - 50, 70)
                     && !GameClient.hitTestArea(0, GameClient.screenHeight - 50, GameClient.screenWidth, 50)
                     && !GameClient.hitTestArea(GameClient.screenWidth - 50, 0, 50,
                     GameClient.screenHeight - 50)
                     && (!GameClient.hitTestArea(0, 70, 105, 130) || !uiState.isVisible(2))
                     && !GameClient.hitTestArea(0, 200, 130, 120)
                     && !GameClient.hitTestArea(GameClient.screenWidth - 130,
                     GameClient.screenHeight - 120, 80, 80)) {
                  break;
               }
               return blocked;
            case 2:
               if (!GameClient.hitTestArea(0, 0, GameClient.screenWidth, 50)
                     && (!GameClient.hitTestArea(0, 50, 110, 150) || !uiState.isVisible(2))
                     && !GameClient.hitTestArea(0, 200, 130, 120)
                     && !GameClient.hitTestArea(0, GameClient.screenHeight - 50, GameClient.screenWidth - 200, 50)
                     && !GameClient.hitTestArea(GameClient.screenWidth - 150, 200, 150, 160)
                     && !GameClient.hitTestArea(GameClient.screenWidth - 60, 100, 60, 100)) {
                  break;
               }
               return blocked;
            default:
               break;
         }

         blocked = true;
      }

      return blocked;
   }

   public boolean canInteract() {
      // All four conditions must hold: nothing is loading, no popup is open, no transition is
      // running, and the game is in the world state.
      return !GameClient.isLoading && !GameClient.isPopupOpen && !GameClient.isTransitioning
            && GameClient.gameState == GameClient.STATE_WORLD;
   }

   /**
    * Loads the four rank icons, makes the effect sprite repeat, and gives each of the nine title
    * slots a five-entry sequence array. getInstance calls it once, right after construction.
    */
   public void initResources() {
      int index = 0;
      int[] iconIds = new int[]{71, 70, 72, 69};

      for (int iconIndex = 0; iconIndex < iconIds.length; ++iconIndex) {
         this.rankIcons[iconIndex] = loadImage("a" + iconIds[iconIndex]);
      }

      this.effectSprite.setRepeat(true);

      for (; index < this.flagSlots.length; ++index) {
         this.flagSlots[index] = new short[5];
      }

   }

   public void update() {
      // State 0 draws the title map before the start screen so the HUD lands on top.
      // uiState.updateMove runs after every state, including -1.
      switch (this.currentState) {
         case 0:
            this.drawTitle();
            this.drawStartScreen();
            break;
         case 1:
            this.drawPauseScreen();
            break;
         case 2:
            this.drawBuildingMenu();
            break;
         default:
            break;
      }

      uiState.updateMove();
   }

   /**
    * Blinks either the invite icon or, when no invite is flagged, the notice icon at a shared
    * position. Tapping either one sends a request.
    */
   public void drawInviteIcon() {
      ++this.tickCounter;
      int offsetX = GameClient.smallScreen ? -120 : 0;
      int iconY;
      if (GameClient.smallScreen) {
         iconY = 25;
      } else {
         iconY = 0;
      }

      int iconX = offsetX + (465 - loadImage("a56").getWidth() - 50);
      iconY += 10;
      if (GameClient.instance.inviteFlash) {
         Image icon = loadImage("a39");
         // tickCounter is used here instead of frameCounter, so this blink is not reset by
         // setCountdown.
         if (this.tickCounter * GameClient.frameDelay / 1000 % 2 == 1) {
            GameClient.gfx.drawImage(icon, iconX, iconY, 0);
         }

         if (GameClient.hitTestArea(iconX, iconY,
               icon.getWidth(), icon.getHeight())) {
            // Invite type 1 also opens screen 30 on panel 2 unless that screen is already showing.
            // Other types send inviteSource as an int.
            if (GameClient.instance.inviteType == 1) {
               if (GameClient.gameState != 30) {
                  InfoTabs.getInstance().selectPanel(2, 0);
                  GameClient.instance.openScreen(30);
               }

               GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12165&2&0");
            } else {
               GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12164&4&"
                     + (int) GameClient.instance.inviteSource);
            }
         }
      } else if (GameClient.instance.noticeFlash) {
         Image icon = loadImage("114");
         if (this.tickCounter * GameClient.frameDelay / 1000 % 2 == 1) {
            GameClient.gfx.drawImage(icon, iconX, iconY, 0);
         }

         if (GameClient.hitTestArea(iconX, iconY,
               icon.getWidth(), icon.getHeight())) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:13211");
         }
      }

   }

   /**
    * Draws the title map at its pan offset, then each visible slot with its figure, icon and hit
    * box, then the pan arrow. Taps on a slot record pressedIndex and send that slot's event code.
    */
   public void drawTitle() {
      GameClient.gfx.drawImage(loadImage("h1"), this.menuOffsetX, this.menuOffsetY, 0);

      // A slot is drawn only while its visible flag is set. The animation id is always taken from
      // slotLayoutA, and column 2 is the same in both tables.
      for (int index = 0; index < slotLayoutA.length; ++index) {
         if (this.isSlotVisible(index)) {
            int slotX = this.menuOffsetX + (GameClient.smallScreen ? slotLayoutB[index][0] : slotLayoutA[index][0]);
            int slotY;
            if (GameClient.smallScreen) {
               slotY = slotLayoutB[index][1];
            } else {
               slotY = slotLayoutA[index][1];
            }

            // Slot 1 is drawn with frame 2, and every other slot with frame 0.
            if (index == 1) {
               this.drawRankBadge(slotX, slotY, slotLayoutA[index][2], 2, index);
            } else {
               this.drawRankBadge(slotX, slotY, slotLayoutA[index][2], 0, index);
            }

            GameClient.gfx.drawImage(loadImage(iconKeys[index]),
                  (GameClient.smallScreen ? slotLayoutB[index][0] : slotLayoutA[index][0]) + this.menuOffsetX - 18,
                  (GameClient.smallScreen ? slotLayoutB[index][1] : slotLayoutA[index][1])
                        - (GameClient.smallScreen ? slotLayoutB[index][3] : slotLayoutA[index][3]) - 20, 0);
            if (GameClient.gameState == GameClient.STATE_WORLD) {
               // The hit box starts 31 pixels left of the slot x, is 52 pixels wide, and runs from
               // the slot top minus 1 down to the slot y plus 1. For slot 0 on a wide screen at
               // offset 0 that is x 144, y 200 and height 67.
               int hitX = (GameClient.smallScreen ? slotLayoutB[index][0] : slotLayoutA[index][0])
                     + this.menuOffsetX - 30 - 1;
               int hitY = (GameClient.smallScreen ? slotLayoutB[index][1] : slotLayoutA[index][1])
                     - (GameClient.smallScreen ? slotLayoutB[index][3] : slotLayoutA[index][3]) - 1;
               int hitHeight;
               if (GameClient.smallScreen) {
                  hitHeight = slotLayoutB[index][3];
               } else {
                  hitHeight = slotLayoutA[index][3];
               }

               hitHeight += 2;
               if (this.isInside(hitX, hitY, 52, hitHeight) && !GameClient.hasPendingInput()) {
                  this.pressedIndex = index;
                  GameClient.netConnection.handleRequest(GameClient.netConnection, "S:1" + eventCodes[index]);
               }
            }
         }
      }

      // Direction 1 pans 40 pixels per frame toward the map's right end, and direction 0 pans back
      // toward 0. Direction 2 matches neither block.
      if (this.swipeDirection != 0 && this.swipeDirection != 2 && GameClient.gameState == GameClient.STATE_WORLD) {
         this.menuOffsetX -= 40;
         if (this.menuOffsetX <= GameClient.screenWidth - loadImage("h1").getWidth()) {
            this.menuOffsetX = GameClient.screenWidth - loadImage("h1").getWidth();
         }
      }

      if (this.swipeDirection != 1 && this.swipeDirection != 2 && GameClient.gameState == GameClient.STATE_WORLD) {
         this.menuOffsetX += 40;
         if (this.menuOffsetX >= 0) {
            this.menuOffsetX = 0;
         }
      }

      // Directions 0 and 2 show the arrow at the right edge, and direction 1 shows it mirrored at
      // the left edge.
      switch (this.swipeDirection) {
         case 0:
         case 2:
            ImageUtil.drawTransformed(GameClient.gfx, loadImage("a90"), 0,
                  GameClient.screenWidth - (GameClient.smallScreen ? 110 : 50),
                  (GameClient.screenHeight - loadImage("a90").getHeight()) / 2, 24);
            break;
         case 1:
            ImageUtil.drawTransformed(GameClient.gfx, loadImage("a90"), 2, GameClient.smallScreen ? 80 : 50,
                  (GameClient.screenHeight - loadImage("a90").getHeight()) / 2, 24);
            break;
         default:
            break;
      }

      // The swipe is read after the pan, so a new direction takes effect on the next frame.
      this.updateSwipe();
   }

   /**
    * Draws the pause toggle and flips it on tap. Pausing sets setting 6 to 4 and resuming sets it
    * to 3, each followed by key 262144 to the settings panel. A pending resume is applied first.
    */
   public void drawToggle() {
      if (this.resumePending) {
         RandomUtil.set(6, 4L);
         SettingsPanel.getInstance().onKeyPress(262144);
         this.paused = true;
         this.resumePending = false;
      }

      ImageUtil.drawTransformed(GameClient.gfx, this.paused ? loadImage("9")
            : loadImage("10"), 0, (GameClient.screenWidth >> 3) + 70, GameClient.screenHeight - 65, 3);
      ImageUtil.drawTransformed(GameClient.gfx, this.paused ? loadImage("a91")
            : loadImage("a92"), 0, (GameClient.screenWidth >> 3) + 70, GameClient.screenHeight - 65, 3);

      // The hit box starts 21 pixels left of and above the toggle centre and uses the size of
      // image "9".
      if (GameClient.gameState == GameClient.STATE_WORLD && GameClient.hitTestArea((GameClient.screenWidth >> 3) + 70 - 21,
            GameClient.screenHeight - 65 - 21, loadImage("9").getWidth(), loadImage("9").getHeight())) {
         if (this.paused) {
            RandomUtil.set(6, 3L);
            SettingsPanel.getInstance().onKeyPress(262144);
            this.paused = false;
         } else {
            RandomUtil.set(6, 4L);
            SettingsPanel.getInstance().onKeyPress(262144);
            this.paused = true;
         }
      }

   }

}
