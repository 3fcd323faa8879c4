/*
 * Shows the death dialog. load reads a mode and a revive count, marks the scene as reviving and
 * zeroes GameClient.secondCounter. While reviving, update draws the dialog each frame: mode 1
 * shows only a countdown, and mode 2 adds the cost line and a button. The countdown reaching zero
 * opens screen 337 and calls sendRevive(0), while the button sends a request and starts
 * ResourceLoader. Either path ends reviving, which stops the drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ReviveScene implements Screen {
   private byte reviveCount = 0;
   /**
    * Set from the stream. Modes 1 and 2 lay out text, and any other value draws only the panel.
    */
   private byte mode = 2;
   public static ReviveScene instance;
   private String prompt = "您可以选择消耗 ";
   private String actionText = "进行原地复活";
   private boolean reviving;

   @Override
   public void reset() {
      GameClient.secondCounter = 0;
   }

   public static ReviveScene getInstance() {
      if (instance == null) {
         instance = new ReviveScene();
         instance.init();
      }

      return instance;
   }

   @Override
   public void onKeyPress(int key) {
   }

   @Override
   public void onTouch(int x, int y) {
   }

   public void load(DataInputStream stream) throws IOException {
      if (GameClient.player.hasFlag(11)) {
         GameClient.netConnection.sendHeartbeat();
      }

      if (GameClient.isFormOpen) {
         GameClient.midlet.setScreen(GameClient.instance);
      }

      // Read order is the mode byte, then the count byte. Both are signed bytes.
      this.mode = stream.readByte();
      this.reviveCount = stream.readByte();
      GameClient.player.clearQueues();
      GameClient.awaitingReply = false;
      this.reviving = true;
      // The countdown in drawCountdown is measured from this zero.
      GameClient.secondCounter = 0;
   }

   @Override
   public int getId() {
      return 0;
   }

   @Override
   public void onRelease(int x, int y) {
   }

   @Override
   public void onDrag(int x, int y) {
   }

   // Draws the seconds left of a ten second countdown; at zero the player revives at the graveyard.
   public void drawCountdown(int x, int y) {
      // Elapsed milliseconds are the counter times frameDelay. Example: frameDelay 100 and
      // secondCounter 35 give 3500 / 1000 = 3, so 7 is shown.
      int seconds = 10 - GameClient.secondCounter * GameClient.frameDelay / 1000;
      Image digits = MainMenuScreen.loadImage("44");
      // The digit image is a strip of ten equal glyphs. The number ends at x, so 10 with 12-pixel
      // glyphs starts at x - 24.
      int digitWidth = digits.getWidth() / 10;
      int length = String.valueOf(seconds).length();
      ImageUtil.drawNumber(GameClient.gfx, digits, seconds, x - length * digitWidth, y, digitWidth, 0);
      // Checked on the same frame as the drawing, so the final value is shown once as the dialog
      // closes.
      if (seconds <= 0) {
         GameClient.instance.openScreen(337);
         GameClient.netConnection.sendRevive(0);
         this.reviving = false;
      }

   }

   public boolean isActive() {
      return this.reviving;
   }

   public void init() {
   }

   public void update() {
      if (this.isActive()) {
         this.drawDialog();
      }

   }

   public void drawDialog() {
      // Example: fontHeight 20 gives (160 + 50) * 2 / 3 = 140.
      int boxHeight = (GameClient.fontHeight * 8 + 50) * 2 / 3;
      int top = (GameClient.screenHeight - boxHeight) / 2;
      // A fixed 266-pixel panel, centred horizontally. It is drawn 25 pixels above top and 30
      // pixels taller than boxHeight.
      int left = (GameClient.screenWidth - 266) / 2;
      Window.getInstance().drawPanel(left, top - 25, 266, boxHeight + 30);
      String text;
      switch(this.mode) {
      case 1:
         text = "您已经阵亡……";
         TextLayout.drawTextWithStyle(text, left / 3 + left + 30, top - 25 + 15 + 20, 0, 16777215);
         text = "秒后将在墓地复活";
         TextLayout.drawTextWithStyle(text, left / 3 + left + 10 + 10, top - 25 + 15 + 20 + 35, 0, 16777215);
         this.drawCountdown(left / 3 + left + 15, top - 25 + 15 + 20 + 35 - 3);
         break;
      case 2:
         text = "您已经阵亡……";
         TextLayout.drawTextWithStyle(text, left / 3 + left + 33, top - 25 + 15 + 5, 0, 16777215);
         text = "秒后将在墓地复活";
         TextLayout.drawTextWithStyle(text, left / 3 + left + 10 + 10, top - 25 + 15 + 20 + 15, 0, 16777215);
         this.drawCountdown(left / 3 + left + 15, top - 25 + 15 + 20 + 25 - 13);
         TextLayout.drawTextWithStyle(this.prompt + this.reviveCount, left / 3 + left + 5 - 45, top - 25 + 15 + 20 + 45, 0, 16777215);
         // Text widths are estimated as character count times glyphWidth.
         GameClient.gfx.drawImage(MainMenuScreen.loadImage("a9"), left / 3 + left + 5 - 45 + this.prompt.length() * GameClient.glyphWidth - 12 + String.valueOf(this.reviveCount).length() * GameClient.glyphWidth, top - 25 + 15 + 20 + 45, 0);
         TextLayout.drawTextWithStyle(this.actionText, left / 3 + left + 5 - 45 + this.prompt.length() * GameClient.glyphWidth - 10 + String.valueOf(this.reviveCount).length() * GameClient.glyphWidth + MainMenuScreen.loadImage("a9").getWidth(), top - 25 + 15 + 20 + 45, 0, 16777215);
         // left + 133 is the panel's centre, so the 80-wide button placed at left - 40 is centred
         // in it.
         left += 133;
         if (UiHelper.drawButton("原地复活", left - 40, boxHeight + top - 30, 80, false)) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12113&1&1");
            ResourceLoader.start(true);
            this.reviving = false;
         }
      default:
      }
   }
}
