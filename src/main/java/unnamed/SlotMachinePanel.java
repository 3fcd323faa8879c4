/*
 * A singleton reward screen that plays a timed intro, then reveals two numbers and a row of items.
 * loadData reads the start and target numbers, the items, a label and a result code, then opens
 * screen 336. render draws the world, runs drawIntro and offers a close button. drawIntro counts
 * frames in timer, slides a preview in and plays an arrival sprite; from timer 220 it hands off to
 * drawMenu, which shows each stage only after the previous counter has finished spinning. Closing
 * sends the label and result code and calls reset, which clears the image cache and the animation
 * counters and flags; slideX is restored only by loadData.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SlotMachinePanel implements Screen {

   public static SlotMachinePanel instance;
   private static Hashtable imageCache = new Hashtable();
   private int startSpinLevel = 0;
   private int targetSpinLevel = 0;
   private int spinCount = 0;
   private int startNumber = 0;
   private int targetNumber = 2;
   private String label = "";
   private int resultCode = 0;
   private Vector entries = new Vector();
   AnimatedSprite arrivalSprite;
   private boolean showPending = false;
   private boolean animDone = false;
   private boolean showBanner = false;
   private int timer = 0;
   private int slideX;
   private int slideRowY;
   private int phase;
   private boolean finished;
   private boolean matched;
   private int[] digits;
   private int[] shownDigits;
   private int selectedIndex;


   /**
    * Returns the first position holding the largest value, so {3,5,5} gives 1. Starting at index 0
    * just compares the first element with itself.
    */
   private int maxIndex(int[] values) {
      int maxValue = values[0];
      int maxPosition = 0;

      for(int index = 0; index < values.length; ++index) {
         if(values[index] > maxValue) {
            maxValue = values[index];
            maxPosition = index;
         }
      }

      return maxPosition;
   }

   /**
    * Images are cached under the decimal string of their id and loaded from GameView.instanceDir
    * as f<id>. A failed load returns null and is not cached, so it is tried again on the next
    * call.
    */
   public static Image loadImage(int imageId) {
      Image image = null;
      if(imageCache.containsKey(String.valueOf(imageId))) {
         image = (Image)imageCache.get(String.valueOf(imageId));
      } else {
         String fileName = "f" + imageId;
         image = ImageUtil.loadImage(GameView.instanceDir + fileName);
         if(image != null) {
            imageCache.put(String.valueOf(imageId), image);
         }
      }

      return image;
   }

   public SlotMachinePanel() {
      // The slide starts 120 px from the right edge and moves left in drawIntro; loadData restores
      // this start value.
      this.slideX = GameClient.screenWidth - 10 - 110;
      this.slideRowY = GameClient.smallScreen?GameClient.screenHeight / 2 + 120:GameClient.screenHeight / 2 + 100;
      this.phase = 1;
   }

   public static SlotMachinePanel getInstance() {
      if(instance == null) {
         instance = new SlotMachinePanel();
         instance.init();
      }

      return instance;
   }

   @Override
   public void reset() {
      imageCache.clear();
      this.spinCount = 0;
      this.startSpinLevel = 0;
      this.targetSpinLevel = 0;
      this.showBanner = false;
      this.showPending = false;
      this.phase = 1;
      this.animDone = false;
      this.timer = 0;
      this.finished = false;
      this.matched = false;
   }

   @Override
   public void onKeyPress(int key) {
      switch(key) {
      case 262144:
         // Builds "S:1" followed directly by label, then & and resultCode, so label "234" with
         // resultCode 2 sends "S:1234&2".
         GameClient.netConnection.handleRequest(GameClient.netConnection, String.valueOf((new StringBuilder("S:1")).append(this.label).append("&").append(this.resultCode)));
         // reset empties the shared image cache, so every image is reloaded on the next draw.
         this.reset();
      default:
      }
   }

   @Override
   public void onDrag(int x, int y) {}

   @Override
   public void onTouch(int x, int y) {}

   @Override
   public void onRelease(int x, int y) {}

   public void drawMenu(int x, int y, int width) {
      GameClient.gfx.drawImage(loadImage(2), x + x / 3 + 30, y - 25 + 15, 0);
      // Each stage is drawn only once the previous counter reports done, so image 3 and the target
      // digits appear after the start number has fully spun up.
      if(this.spinStartDigits(this.startNumber, x + x / 3 + 30 + 60, y - 25 + 15 + 5)) {
         GameClient.gfx.drawImage(loadImage(3), x + x / 3 + 30, y - 25 + 20 + 40, 0);
         if(this.spinTargetDigits(this.targetNumber, x + x / 3 + 30 + 60, y - 25 + 20 + 40 + 5)) {
            GameClient.gfx.drawImage(loadImage(4), x + x / 3 + 30, y - 25 + 15 + 20 + 70, 0);
            if(this.entries.size() <= 0) {
               GameClient.gfx.drawImage(loadImage(6), x + x / 3 + 30 + 60, y - 25 + 15 + 20 + 70, 0);
            } else if(this.entries.size() > 0) {
               for(int index = 0; index < this.entries.size(); ++index) {
                  Item item = (Item)this.entries.elementAt(index);
                  // Items sit 50 px apart. Tapping one selects it, stores it in
                  // GameClient.selectedItem and sends S:12215&0&2&<itemId>.
                  int slotX = index * 50 + (x + x / 3 + 30 + 60);
                  int slotY = y - 25 + 15 + 20 + 70;
                  if(GameClient.screenRenderer.hitTest(slotX, slotY)) {
                     this.selectedIndex = index;
                     GameClient.selectedItem = item;
                     GameClient.netConnection.handleRequest(GameClient.netConnection, String.valueOf((new StringBuilder("S:12215&0&")).append(2).append("&").append(GameClient.selectedItem.itemId)));
                  }

                  if(index == this.selectedIndex) {
                     UiHelper.drawSelectionMarker(slotX, slotY);
                  }

                  GameClient.screenRenderer.drawItemSlot(slotX, slotY, item.typeA, item.typeB, MenuScreen.getMappedColor(item.kind), true, item.extraB, item.level);
               }
            }
         }
      }

   }

   public void loadData(DataInputStream stream) throws IOException {
      this.resultCode = 0;
      this.startNumber = stream.readInt();
      this.targetNumber = stream.readInt();
      byte entryCount = stream.readByte();
      this.entries.removeAllElements();
      this.selectedIndex = 0;

      for(int index = 0; index < entryCount; ++index) {
         Item item = new Item();
         item.readItem(stream);
         this.entries.addElement(item);
      }

      // Two optional flags follow the label. The first carries an int result code, and the second
      // forces the code to 2, overriding the first.
      label = stream.readUTF();
      if(stream.readBoolean()) {
         this.resultCode = stream.readInt();
      }

      if(stream.readBoolean()) {
         this.resultCode = 2;
      }

      this.slideX = GameClient.screenWidth - 10 - 110;
      this.openWindow();
   }

   @Override
   public int getId() {
      return 0;
   }

   /**
    * shownDigits is rebuilt each call, so every digit shows min(targetSpinLevel, digit). spinCount is
    * shared with spinStartDigits and raises the level on every third call. Example: for 352 at level 3
    * it shows 3,3,2 and returns false; at level 5 it shows 3,5,2 and returns true. matched stays
    * true until reset(). The number must be non-negative, because a minus sign makes parseInt
    * throw.
    */
   public boolean spinTargetDigits(int number, int x, int y) {
      char[] chars = ("" + number).toCharArray();
      this.digits = new int[chars.length];
      this.shownDigits = new int[chars.length];

      for(int index = 0; index < chars.length; ++index) {
         this.digits[index] = Integer.parseInt(String.valueOf(chars[index]));
      }

      // Zero finishes at once: its only digit already equals the largest, so matched is set on the
      // first call.
      int maxPosition = maxIndex(this.digits);
      // spinCount advances on each call from either spin method. Once both run in the same frame
      // the count rises by two per frame, and each level rises only when its own call lands on a
      // multiple of 3.
      ++this.spinCount;
      if(this.spinCount % 3 == 0) {
         ++this.targetSpinLevel;
      }

      for(int index = 0; index < this.digits.length; ++index) {
         if(this.shownDigits[index] < this.digits[index]) {
            this.shownDigits[index] = this.targetSpinLevel;
         }

         if(this.shownDigits[index] >= this.digits[index]) {
            this.shownDigits[index] = this.digits[index];
         }

         // Each digit advances by a tenth of the width of image 5, the same width passed as the
         // glyph cell.
         ImageUtil.drawNumber(GameClient.gfx, loadImage(5), this.shownDigits[index], loadImage(5).getWidth() * index / 10 + x, y, loadImage(5).getWidth() / 10, 0);
         if(this.digits[maxPosition] == this.shownDigits[index]) {
            this.matched = true;
         }
      }

      return this.matched;
   }

   /**
    * Same as spinTargetDigits, but driven by startSpinLevel and latching finished.
    */
   public boolean spinStartDigits(int number, int x, int y) {
      char[] chars = ("" + number).toCharArray();
      this.digits = new int[chars.length];
      this.shownDigits = new int[chars.length];

      for(int index = 0; index < chars.length; ++index) {
         this.digits[index] = Integer.parseInt(String.valueOf(chars[index]));
      }

      int maxPosition = maxIndex(this.digits);
      ++this.spinCount;
      if(this.spinCount % 3 == 0) {
         ++this.startSpinLevel;
      }

      for(int index = 0; index < this.digits.length; ++index) {
         if(this.shownDigits[index] < this.digits[index]) {
            this.shownDigits[index] = this.startSpinLevel;
         }

         if(this.shownDigits[index] >= this.digits[index]) {
            this.shownDigits[index] = this.digits[index];
         }

         ImageUtil.drawNumber(GameClient.gfx, loadImage(5), this.shownDigits[index], loadImage(5).getWidth() * index / 10 + x, y, loadImage(5).getWidth() / 10, 0);
         if(this.digits[maxPosition] == this.shownDigits[index]) {
            this.finished = true;
         }
      }

      return this.finished;
   }

   public void init() {}

   public void render() {
      GameClient.instance.drawWorld();
      MainMenuScreen.getInstance().update();
      this.drawIntro();
      GameClient.gfx.drawImage(StageSelectScreen.loadImage(105), GameClient.smallScreen?0:20, GameClient.screenHeight - StageSelectScreen.loadImage(105).getHeight(), 0);
      // Tapping the bottom-left image acts like key 262144: it sends the result and resets.
      if(GameClient.hitTestArea(GameClient.smallScreen?0:20, GameClient.screenHeight - StageSelectScreen.loadImage(105).getHeight(), StageSelectScreen.loadImage(105).getWidth(), StageSelectScreen.loadImage(105).getHeight())) {
         this.onKeyPress(262144);
      }

   }

   public void openWindow() {
      GameClient.instance.openScreen(336);
   }

   /**
    * The timer counts frames. From frame 10 the slide moves left 9 px per frame until it is clamped
    * at 312. On the first arrival, sprite 3406 plays once.
    */
   public void drawIntro() {
      int panelHeight = GameClient.fontHeight * 8 + 50;
      int panelY = (GameClient.screenHeight - panelHeight) / 2;
      int panelX = (GameClient.screenWidth - 400) / 2;
      GameClient.gfx.drawImage(loadImage(7), 0, 0, 0);
      ++this.timer;
      if(this.timer < 10) {
         this.phase = 1;
      }

      if(this.timer >= 10) {
         this.phase = 2;
         this.slideX -= 9;
      }

      // Once the slide is clamped, phase returns to 1 every frame even though the block above sets
      // it to 2. Example: screenWidth 800 starts slideX at 680, and the 41st move reaches 311,
      // which is clamped to 312 at timer 50.
      if(this.slideX <= 312) {
         if(!this.animDone) {
            // animDone is cleared only by reset, so the sprite plays again after the panel is
            // closed and reloaded.
            this.showPending = true;
         }

         this.slideX = 312;
         this.phase = 1;
      }

      SkillBar.drawPreview(this.slideX, this.slideRowY, 3, this.phase);
      if(this.showPending) {
         this.arrivalSprite = SpriteCache.getSprite(3406);
         this.arrivalSprite.setPosition(180, 280);
         this.arrivalSprite.setRepeat(false);
         this.arrivalSprite.drawFrame();
         if(this.arrivalSprite.isFinished()) {
            this.animDone = true;
            this.showBanner = true;
            this.showPending = false;
            // Jumping timer to 200 schedules the panel image at 210 and the menu at 220, ten and
            // twenty frames after the sprite ends.
            this.timer = 200;
            this.arrivalSprite.rewind();
         }
      }

      if(this.showBanner) {
         try {
            GameClient.gfx.drawImage(loadImage(8), 120, 0, 0);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if(this.timer >= 210) {
         // The panel image is centred on the 400 px panel and raised 70 px above it, or 55 px on
         // small screens.
         GameClient.gfx.drawImage(loadImage(1), panelX + 200 - loadImage(1).getWidth() / 2, GameClient.smallScreen?panelY - 25 - 45 + 15:panelY - 25 - 45, 0);
      }

      if(this.timer >= 220) {
         this.drawMenu(panelX, panelY, 400);
      }

   }
}
