/*
 * Reward panel with six slots, created lazily through getInstance, though the constructor is
 * public. loadData either replaces only the layout text (mode 1) or rebuilds the item list, texts,
 * score, rank and the six slot records from the stream, then marks the panel dirty. draw renders
 * the slot row on a progress bar above the inherited list, reading the slot arrays that loadData
 * filled. Touching a slot icon sends that slot's action string through the network connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Panel with six reward slots. Each slot has a value, a flag and an action read from the stream. Flag
 * -1 shows the gray icon, a positive flag adds an effect sprite, and any non-zero flag moves the
 * progress bar up to that slot.
 */
public class AssistantPanel extends BonusPanel {
   private Image[] icons;
   private Image[] grayIcons;
   private int score;
   private int rank;
   /**
    * Placeholder texts shown until the first full update replaces them.
    */
   private String progressText = "0/100";
   private String scoreText = "0.00%";
   private int[] values = new int[6];
   private int[] flags = new int[6];
   private String[] actions = new String[6];
   private AnimatedSprite[] effects = new AnimatedSprite[6];
   /**
    * Left null until draw picks the pixel offsets; package-visible.
    */
   int[] slotOffsets;
   private static AssistantPanel instance;

   public static AssistantPanel getInstance() {
      if (instance == null) {
         instance = new AssistantPanel();
      }

      return instance;
   }

   public AssistantPanel() {
      super("小助手", 41);
      this.initialize();
   }

   @Override
   public void loadData(DataInputStream stream) throws IOException {
      int i = 0;
      // A reply has arrived, so the client stops waiting before the reply is parsed.
      GameClient.awaitingReply = false;
      this.dirty = true;
      this.updateMode = stream.readByte();
      // Mode 1 leaves the items, score and slot arrays as they were.
      if (this.updateMode == 1) {
         this.layout.setText(stream.readUTF());
         this.updateLayout();
         this.computeLayout();
      } else {
         byte recordType = stream.readByte();
         byte count = stream.readByte();
         // The list is rebuilt from scratch. count is a signed byte, so a value above 127 reads as
         // negative and no records are read.
         this.items.removeAllElements();

         for (int j = 0; j < count; ++j) {
            Item item = RecordReader.readRecord(recordType, stream);
            this.items.addElement(item);
         }

         // The first record becomes selected whenever the list is not empty.
         if (!this.items.isEmpty()) {
            this.selectItem(0);
         }

         this.progressText = stream.readUTF();
         this.scoreText = stream.readUTF();
         this.computeLayout();
         this.score = stream.readShort();
         this.rank = stream.readShort();

         // Reads exactly values.length (six) entries of short value, byte flag and UTF action.
         while (i < this.values.length) {
            this.values[i] = stream.readShort();
            this.flags[i] = stream.readByte();
            this.actions[i] = stream.readUTF();
            ++i;
         }

         // Replaces the scoreText read above with one built from the score just read, wrapped in
         // format codes.
         this.scoreText = MenuScreen.formatCode(3) + "我的积分：" + MenuScreen.formatCode(11) + this.score;
      }

   }

   @Override
   public int getId() {
      return 342;
   }

   @Override
   public void initialize() {
      this.columns = 1;
      this.defaultWidth = 260;
      this.width = 280;
      // Small screens get a shorter panel and, below, a position further left.
      this.height = GameClient.smallScreen ? 160 : 200;
      this.rowHeight = 38;
      this.compact = true;
      this.selectOnRelease = false;
      this.wideLayout = false;
      this.hasTitle = false;
      this.visible = false;
      this.x = GameClient.smallScreen ? 20 : 115;
      this.y = 130;
      this.layoutVisible = true;
      this.computeLayout();
      this.updateLayout();
      // Six icons, one per slot in slot order; each gets a gray copy, made once here, for slots
      // whose flag is -1.
      String[] iconNames = new String[]{"s235", "s237", "s239", "s236", "s238", "s240"};
      this.icons = new Image[iconNames.length];
      this.grayIcons = new Image[iconNames.length];

      for (int i = 0; i < iconNames.length; ++i) {
         this.icons[i] = MainMenuScreen.loadImage(iconNames[i]);
         this.grayIcons[i] = ImageEffects.toGray(this.icons[i]);
      }

   }

   @Override
   public void draw() {
      GameClient.screenRenderer.drawTitle(this.title, false);
      int frameTop = this.y - 10;
      // The frame spans from x 14 to 15 px short of the right edge, starting 10 px above the
      // panel.
      GameClient.screenRenderer.drawFrame(14, frameTop, GameClient.screenWidth - 14 - 15, GameClient.screenHeight - frameTop - 10);
      int left;
      if (GameClient.smallScreen) {
         left = 30;
      } else {
         left = 90;
      }

      int step;
      if (GameClient.smallScreen) {
         step = 80;
      } else {
         step = 90;
      }

      int progress = 0;
      // Chosen on the first draw from smallScreen at that moment. The last offset equals
      // maxProgress, so a flag in slot 5 fills the bar.
      if (this.slotOffsets == null) {
         this.slotOffsets = GameClient.smallScreen ? new int[]{10, 90, 170, 250, 330, 440} : new int[]{70, 160, 250, 340, 430, 560};
      }

      int maxProgress = GameClient.smallScreen ? 440 : 560;

      // the progress bar reaches the last slot with a non-zero flag
      for (int i = 0; i < this.icons.length; ++i) {
         if (this.flags[i] != 0) {
            progress = this.slotOffsets[i];
         }
      }

      // Example on a small screen with non-zero flags in slots 0 and 2: progress is slotOffsets[2]
      // = 170 of 440.
      GameClient.screenRenderer.drawStatBar(40, 92, GameClient.screenWidth - 80, progress, maxProgress, (byte) 0, false);
      Image digits = MainMenuScreen.loadImage("77");

      for (int i = 0; i < this.icons.length; ++i) {
         if (this.flags[i] > 0) {
            boolean secondHalf = i >= 3;
            // Effect sprites load on first need and are then reused; slots 3 to 5 use sprite 1108,
            // slots 0 to 2 use 1109.
            if (this.effects[i] == null) {
               this.effects[i] = SpriteCache.loadSprite(secondHalf ? 1108 : 1109);
            }

            AnimatedSprite effect = this.effects[i];
            // Example on a large screen, slot 4: 30 + 90 + 4 * 90 = 480.
            int effectX = (secondHalf ? 30 : 25) + left + i * step;
            int effectOffset = secondHalf ? 5 : 3;
            effect.setPosition(effectX, 100 + effectOffset);
            this.effects[i].drawFrame();
         }

         GameClient.gfx.drawImage(this.flags[i] == -1 ? this.grayIcons[i] : this.icons[i], i * step + left, 90, 36);
         // The last marker is anchored to the right edge instead of following the step.
         int markerX = i == this.icons.length - 1 ? GameClient.screenWidth - left - 54 : i * step + 20;
         GameClient.gfx.drawImage(MainMenuScreen.loadImage("a11"), markerX + left, 100, 36);
         // The digit image is split into ten glyphs, so width / 10 is one glyph; the number is
         // centred on left + 25 + i * step. Example: value 120 with 8 px glyphs shifts left by 3 *
         // 8 / 2 = 12.
         ImageUtil.drawNumber(GameClient.gfx, digits, this.values[i], left + 25 + i * step - String.valueOf(this.values[i]).length() * digits.getWidth() / 10 / 2, 120, digits.getWidth() / 10, 36);
         // The action is sent only when the hit test covers this slot's icon-sized area and the
         // action string is non-empty; the check runs as part of draw.
         if (GameClient.hitTestArea(i * step + left, 40, this.icons[i].getWidth(), this.icons[i].getHeight()) && this.actions[i] != null && !this.actions[i].equals("")) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, this.actions[i]);
         }
      }

      // The inherited list is drawn over the slot row, then the score text near the bottom-right
      // corner.
      super.draw();
      MenuScreen.drawTextMeasured(this.scoreText, GameClient.screenWidth - 200, GameClient.screenHeight - 50, MenuScreen.defaultColor);
   }
}
