/*
 * A singleton stage screen with ten map points and a 2x2 grid of difficulty slots. loadData reads
 * power, level, the selected point, required and bonus plus two texts, locks the slots above
 * required and opens screen 344. render runs each frame and draws the description, the map points
 * from bonus onward and the marker on the selected point, then calls drawButtons. drawButtons
 * hit-tests the slots and the challenge, sweep, claim and skip buttons, and sends a request string
 * for each one tapped. The threshold required*10 + 22000 + bonus decides both whether sweep is
 * offered and whether claiming is enabled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MainMenuPanel implements Screen {

   public static MainMenuPanel instance;
   public static final int[] buttonIconIds = new int[]{37, 38, 39, 40};
   private int[][] buttonPositions;
   private int buttonX;
   private int buttonY;
   private String description;
   private int buttonCount;
   private boolean needsRedraw;
   private boolean[] locked;
   public String subtitle;
   public boolean canClaim;
   public boolean canSkip;
   public int rank;
   public int gold;
   public int power;
   public int level;
   public int selected;
   public int required;
   public int bonus;


   /**
    * init resets MenuScreen.selectedRow only on first creation; later calls return the same
    * instance unchanged.
    */
   public static MainMenuPanel getInstance() {
      if(instance == null) {
         instance = new MainMenuPanel();
         instance.init();
      }

      return instance;
   }

   public MainMenuPanel() {
      // Ten map point positions in full-screen coordinates. render indexes them with bonus and
      // selected, so selected must stay within 0..9 and bonus within 0..10.
      this.buttonPositions = new int[][]{{238, 57}, {306, 127}, {259, 207}, {325, 264}, {402, 218}, {421, 125}, {482, 56}, {553, 108}, {502, 187}, {545, 259}};
      // Shifted 50 px left when smallScreen, matching the offsets in render.
      this.buttonX = GameClient.smallScreen?this.buttonPositions[0][0] - 50:this.buttonPositions[0][0];
      this.buttonY = this.buttonPositions[0][1];
      this.description = "金钱角斗场/n战斗力： 3600/n奖励：κ041  3000";
      this.buttonCount = 4;
      this.needsRedraw = true;
      this.locked = new boolean[4];
      this.subtitle = "";
      this.canClaim = false;
      this.canSkip = false;
      this.rank = 0;
      this.gold = 0;
      this.power = 0;
      this.level = 0;
      this.selected = 0;
      this.required = 0;
      this.bonus = 0;
   }

   @Override
   public void reset() {
      this.subtitle = "";
   }

   @Override
   public void onKeyPress(int key) {}

   @Override
   public void onDrag(int x, int y) {}

   public void loadData(DataInputStream stream) throws IOException {
      this.subtitle = "";
      this.power = stream.readInt();
      this.level = stream.readInt();
      this.selected = stream.readInt();
      this.required = stream.readInt();
      this.bonus = stream.readInt();
      this.description = stream.readUTF();
      this.subtitle = stream.readUTF();

      // A slot is unlocked when its index is at most required. Example: required 1 unlocks slots 0
      // and 1 and locks 2 and 3, while a negative required locks all four.
      for(int index = 0; index < 4; ++index) {
         if(index <= this.required) {
            this.locked[index] = false;
         } else {
            this.locked[index] = true;
         }
      }

      this.openHelp();
   }

   @Override
   public int getId() {
      return 0;
   }

   /**
    * Slots form a 2x2 grid. Odd indices move right by the width of image 42 plus 10, and indices
    * above 1 move down 33 px. Tapping an unlocked slot stores its index in
    * MenuScreen.selectedRow.
    */
   public void drawButtons(int x) {
      boolean unlocked = true;

      for(int index = 0; index < this.buttonCount; ++index) {
         if(index < 4) {
            Image slotImage = StageSelectScreen.loadImage(this.locked[index]?42:43);
            int columnOffset;
            if(index % 2 == 0) {
               columnOffset = 0;
            } else {
               columnOffset = StageSelectScreen.loadImage(42).getWidth() + 10;
            }

            int slotX = x + columnOffset;
            int rowOffset;
            if(index > 1) {
               rowOffset = 33;
            } else {
               rowOffset = 0;
            }

            GameClient.gfx.drawImage(slotImage, slotX, 130 + rowOffset, 0);
            int hitColumnOffset;
            if(index % 2 == 0) {
               hitColumnOffset = 0;
            } else {
               hitColumnOffset = StageSelectScreen.loadImage(42).getWidth() + 10;
            }

            int hitX = x + hitColumnOffset;
            int hitRowOffset;
            if(index > 1) {
               hitRowOffset = 33;
            } else {
               hitRowOffset = 0;
            }

            // The hit area is 75x30 at the slot's top-left corner; for example, index 3 tests x +
            // width(42) + 10 at y 163. Taps on locked slots are ignored.
            if(GameClient.hitTestArea(hitX, 130 + hitRowOffset, 75, 30) && !this.locked[index]) {
               MenuScreen.selectedRow = index;
               this.needsRedraw = true;
            }
         }
      }

      // The level marker uses the same grid, but sits 7 px left of the slot for even levels and 3
      // px past the width of image 42 for odd ones. Any level above 1 lands on the lower row.
      Image markerImage = StageSelectScreen.loadImage(44);
      int markerColumnOffset;
      if(this.level % 2 == 0) {
         markerColumnOffset = -7;
      } else {
         markerColumnOffset = StageSelectScreen.loadImage(42).getWidth() + 3;
      }

      int markerX = x + markerColumnOffset;
      int markerRowOffset;
      if(this.level > 1) {
         markerRowOffset = 33;
      } else {
         markerRowOffset = 0;
      }

      GameClient.gfx.drawImage(markerImage, markerX, 130 + markerRowOffset, 0);

      // Slot icons 37 to 40 are inset 10 px from their slot and drawn 5 px lower, at y 135 or 168.
      for(int index = 0; index < 4; ++index) {
         Image iconImage = StageSelectScreen.loadImage(buttonIconIds[index]);
         int iconColumnOffset;
         if(index % 2 == 0) {
            iconColumnOffset = 10;
         } else {
            iconColumnOffset = 20 + StageSelectScreen.loadImage(42).getWidth();
         }

         int iconX = x + iconColumnOffset;
         int iconY;
         if(index > 1) {
            iconY = 33;
         } else {
            iconY = 0;
         }

         iconY += 135;
         GameClient.gfx.drawImage(iconImage, iconX, iconY, 0);
      }

      // The challenge button is always offered and sends the current power.
      if(UiHelper.drawButton("挑战", x - 15, 285, 80, GameClient.hasPendingInput())) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, String.valueOf((new StringBuilder("S:15304&")).append(this.power)));
      }

      // Sweep is offered only below the claim threshold. Example: required 3 with bonus 0 gives
      // 22030, so power 21000 shows the button and a tap sends S:14222&21000&21000&1&1.
      if(this.power < this.required * 10 + 22000 + this.bonus && UiHelper.drawButton("扫荡", x + 80, 285, 80, GameClient.hasPendingInput())) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, String.valueOf((new StringBuilder("S:14222&")).append(this.power).append("&").append(this.power).append("&1&1")));
      }

      // canClaim is recomputed every frame, and render may have forced bonus to 10 this frame,
      // which raises the threshold by 10.
      this.canClaim = this.power >= this.required * 10 + 22000 + this.bonus;
      Image claimImage = !this.canClaim?ImageEffects.toGray(StageSelectScreen.loadImage(46)):StageSelectScreen.loadImage(46);
      int claimX = x + GameClient.screenWidth / 2 - 40;
      byte claimY = 10;
      GameClient.gfx.drawImage(claimImage, claimX, claimY, 0);
      // Claim and skip share the 70x65 hit size, and the skip image is placed right after the
      // width of the claim image.
      if(this.canClaim && GameClient.hitTestArea(x + GameClient.screenWidth / 2 - 40, 10, 70, 65)) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:15308&2");
      }

      // unlocked is never cleared, so canSkip reduces to level < required.
      this.canSkip = this.level >= this.required?false:unlocked;
      GameClient.gfx.drawImage(this.canSkip?StageSelectScreen.loadImage(45):ImageEffects.toGray(StageSelectScreen.loadImage(45)), x + GameClient.screenWidth / 2 - 40 + StageSelectScreen.loadImage(46).getWidth(), 10, 0);
      if(this.canSkip && GameClient.hitTestArea(x + GameClient.screenWidth / 2 - 40 + StageSelectScreen.loadImage(46).getWidth(), 10, 70, 65)) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:15309&0");
      }

   }

   @Override
   public void onTouch(int x, int y) {}

   @Override
   public void onRelease(int x, int y) {}

   public void init() {
      MenuScreen.selectedRow = 0;
   }

   public void render() {
      int offsetX = 0;
      GameClient.gfx.drawImage(StageSelectScreen.loadImage(36), GameClient.screenWidth / 2, GameClient.screenHeight / 2, 3);
      if(GameClient.smallScreen) {
         offsetX = 0;
      } else {
         offsetX = 30;
      }

      if(this.description != null) {
         StageSelectScreen.getInstance().drawStageHeader(GameClient.smallScreen?0:30, GameClient.smallScreen?23:25);
         GameClient.gfx.drawImage(StageSelectScreen.loadImage(12), 0 + offsetX, 40, 0);
         // Description lines wrap at 200 px and sit 20 px apart, starting at screenHeight/8 + 5.
         String[] lines = TextLayout.wrapText(this.description, 200);

         for(int line = 0; line < lines.length; ++line) {
            MenuScreen.drawTextWithAlign(lines[line], (GameClient.screenWidth >> 4) + offsetX - 20, (GameClient.screenHeight >> 3) + 5 + line * 20, 20);
         }
      }

      if(this.subtitle != null && !this.subtitle.equals("")) {
         // The subtitle box is aligned 7 px above the bottom of image 12, and its text starts 17
         // px below the box's top.
         GameClient.gfx.drawImage(StageSelectScreen.loadImage(100), offsetX + 5, 40 + StageSelectScreen.loadImage(12).getHeight() - StageSelectScreen.loadImage(100).getHeight() - 7, 0);
         String[] subtitleLines = TextLayout.wrapText(this.subtitle, 200);

         for(int line = 0; line < subtitleLines.length; ++line) {
            MenuScreen.drawTextWithAlign(subtitleLines[line], (GameClient.screenWidth >> 4) + offsetX - 20, 40 + StageSelectScreen.loadImage(12).getHeight() - StageSelectScreen.loadImage(100).getHeight() + 10 + line * 20, 20);
         }
      }

      GameClient.gfx.drawImage(StageSelectScreen.loadImage(13), GameClient.smallScreen?-50:0, 0, 0);
      // Forcing bonus to 10 while level is below required makes the point loop draw nothing. The
      // change persists until loadData reads bonus again.
      if(this.level < this.required) {
         this.bonus = 10;
      }

      for(int position = this.bonus; position < 10; ++position) {
         Image pointImage = StageSelectScreen.loadImage(10);
         int pointX;
         if(GameClient.smallScreen) {
            pointX = this.buttonPositions[position][0] - 50;
         } else {
            pointX = this.buttonPositions[position][0];
         }

         GameClient.gfx.drawImage(pointImage, pointX, this.buttonPositions[position][1], 0);
      }

      Image selectionImage = StageSelectScreen.loadImage(11);
      int selectionX;
      if(GameClient.smallScreen) {
         selectionX = this.buttonPositions[this.selected][0] - 50;
      } else {
         selectionX = this.buttonPositions[this.selected][0];
      }

      // buttonX and buttonY follow the selected point each frame, with the same 50 px small-screen
      // shift the constructor uses.
      this.buttonX = selectionX;
      this.buttonY = this.buttonPositions[this.selected][1];
      GameClient.gfx.drawImage(selectionImage, selectionX - 10, this.buttonY - 10, 0);
      this.drawButtons(GameClient.smallScreen?20:50);
      GameClient.screenRenderer.clear();
   }

   public void openHelp() {
      GameClient.instance.openScreen(344);
   }
}
