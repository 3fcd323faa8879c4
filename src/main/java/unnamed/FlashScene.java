/*
 * Plays an opening sequence of six full-screen scenes, each a background image panned through
 * offsetX/offsetY with text lines drawn over it. render runs once a frame: it clears to black,
 * draws the image region, then runs the current scene's text routine and then its step machine.
 * Scenes 1 to 5 go through fade-out, hold and fade-in, using a one-row ARGB overlay whose alpha
 * byte moves by alphaStep. Scenes 1 to 4 then call startScene for sceneId + 1, and scene 5 calls
 * finishScene. Scene 6 types its lines character by character and then sends a request and waits.
 * frameCounter and step are shared by every phase, so each phase change resets them.
 */
package unnamed;

import java.io.DataInputStream;

public class FlashScene implements Screen {
   /**
    * Singleton. getInstance runs init only when it creates the object, so a later restart goes
    * through load, which calls init again.
    */
   private static FlashScene instance;
   
   private Image image;
   /**
    * One overlay row of screenWidth ARGB values, all changed by the same amount. It is zero after
    * init, so the first fade-out frame starts from 0 minus alphaStep.
    */
   private int[] pixels;
   /**
    * Counts frames for whichever phase is running: a fade, a hold, or the typing waits of scene 6.
    * Each phase resets it before use.
    */
   private int frameCounter;
   /**
    * Alpha delta held in the top byte. The overlay's colour bytes are zero, so adding or
    * subtracting it changes only their alpha.
    */
   private int alphaStep;
   private int frameCount;
   /**
    * Source origin in the image of the region drawn at the screen's top left. Scenes pan by
    * changing these.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Reference point of the first text line. Later lines are placed fontHeight apart.
    */
   private int textX;
   private int textY;
   /**
    * Scene 6 typing state: the number of characters shown of the current line, which line that is,
    * and whether the 20-frame pause after a finished line is running.
    */
   private int charIndex;
   private int lineIndex;
   private boolean typingPause;
   /**
    * Phase within the current scene. Its meaning differs per scene, and startScene sets it to 0.
    */
   private int step = 0;
   /**
    * Passed to drawTextWithAlign for the typed text of scene 6.
    */
   int anchor = 20;
   private String lines[];
   /**
    * Selects the text routine and step machine that render runs.
    */
   private int sceneId = 1;

   public static FlashScene getInstance() {
      if (instance == null) {
         instance = new FlashScene();
         instance.init();
      }

      return instance;
   }

   @Override
   public void reset() {
      // Drops the image, text and overlay row. pixels must be rebuilt by init before a fade runs
      // again.
      this.image = null;
      this.lines = null;
      this.pixels = null;
   }

   public void init() {
      // pixels is allocated only here, so after reset this is where it comes back. init then
      // starts scene 1 with a 60-frame fade.
      this.pixels = new int[GameClient.screenWidth];
      this.startScene(1, 5);
   }

   /**
    * Resets the shared counters and puts the text origin at screen centre, loads the scene's image
    * and starts its fade, then sets the pan origin and lines for each scene. Example: scene 1 on a
    * 320-high screen with a 500-high image gets offsetY = 180, the image's bottom edge. Scene 6
    * keeps offsetX and offsetY from the previous scene.
    */
   public void startScene(int scene, int fadeLength) {
      this.sceneId = scene;
      this.step = 0;
      this.frameCounter = 0;
      this.textX = GameClient.screenWidth / 2;
      this.textY = GameClient.screenHeight / 2;
      this.image = null;
      // Placeholder until the switch assigns the scene's lines. Ids outside 1 to 6 keep it, and
      // render draws no text for them.
      this.lines = new String[]{""};
      // Must come before the switch, because cases 1, 2 and 5 read image.getHeight() to align the
      // image's bottom edge with the screen's.
      this.loadSceneImage(scene);
      this.startFade(fadeLength);
      switch(scene) {
      case 1:
         this.offsetX = 130;
         // Bottom-aligned start. Step 0 of scene 1 then pans up and right by 3 pixels a frame.
         this.offsetY = this.image.getHeight() - GameClient.screenHeight;
         this.lines = new String[]{"残酷的元素战争转眼已经过去了五十年", "", "", "人类、精灵、矮人和龙族的联盟", "艰难地战胜了元素之神"};
         return;
      case 2:
         this.offsetX = 0;
         this.offsetY = this.image.getHeight() - GameClient.screenHeight;
         this.lines = new String[]{"战争所留下的创伤还历历在目", "遍地都是战争留下的废墟", "然而，人们来不及喘息", "蛰伏的另一股黑暗势力", "又向这片大陆伸出了触手"};
         return;
      case 3:
         this.offsetX = 0;
         this.offsetY = 0;
         this.lines = new String[]{"邪恶的星界领主法里安", "几百年来，他一直躲藏在深邃的星界位面中", "暗暗聚集起一支庞大的黑暗军团"};
         return;
      case 4:
         this.offsetX = 0;
         this.offsetY = 0;
         this.lines = new String[]{"布雷克森大陆的人们措手不及", "蓝龙城堡、卡瑟地宫和红龙巢穴相继沦陷", "如今，扼守咽喉要地“哈萨德岛”的人类", "成为了这片大陆上最后的希望"};
         return;
      case 5:
         this.offsetX = 40;
         this.offsetY = this.image.getHeight() - GameClient.screenHeight;
         this.lines = new String[]{"天空被撕裂，大地在塌陷", "各个种族的军队再次集结出发", "震天的战鼓已再一次敲响", "荣耀的勇士啊，战斗吧！"};
         return;
      case 6:
         this.lines = new String[]{"从剑柄传来一股汹涌的暗能量", "你突然意识到", "这是法里安设下的圈套", "但一切都晚了……", "你感觉你的力量正在慢慢地流失", "意识逐渐模糊", "四周渐渐黑了下来……"};
         // Raises the block by four line heights. With seven lines, the last one then sits at
         // screenHeight / 2 + 2 * fontHeight.
         this.textY -= GameClient.fontHeight * 4;
         return;
      default:
      }
   }

   // The fade runs length * 12 frames; the step is applied to the alpha byte of each pixel.
   private void startFade(int length) {
      this.frameCounter = 0;
      this.frameCount = length * 12;
      // The division binds tighter than the shift, so this is (255 / frameCount) << 24. Length 5
      // gives frameCount 60 and 255 / 60 = 4, so alphaStep is 0x04000000. Length 3 gives 36 frames
      // and 7 in the alpha byte.
      this.alphaStep = 255 / this.frameCount << 24;
   }

   public void render() {
      int width = GameClient.screenWidth;
      int height = GameClient.screenHeight;
      // The black fill comes first, so any area the image does not cover stays black.
      GameClient.gfx.setColor(0);
      GameClient.gfx.fillRect(0, 0, width, height);
      if (this.image != null) {
         ImageUtil.drawRegion(GameClient.gfx, this.image, this.offsetX, this.offsetY, width, height, 0, 0, 0, 0);
      }

      // Scenes 1 to 4 start the next scene, 5 leaves through finishScene, and 6 waits on the
      // server.
      switch(this.sceneId) {
      case 1:
         // Each text routine runs before its step machine, so the fade overlay drawn by the step
         // machine also covers the text.
         this.updateTextIntro();
         this.updateSceneOne();
         break;
      case 2:
         this.drawTextLines();
         this.updateSceneTwo();
         break;
      case 3:
         this.drawAllLines();
         this.updateSceneThree();
         break;
      case 4:
         this.updateTextOutro();
         this.updateSceneFour();
         break;
      case 5:
         this.updateScrollText();
         this.updateScrollStep();
         break;
      case 6:
         this.updateTyping();
         this.drawTypedText();
      }

   }

   private void loadSceneImage(int scene) {
      // Drops the last character of openingDir. For example "op/" becomes "op", giving
      // "op_mdpi/scene3" when smallScreen is set and "op/scene3" otherwise.
      String dir = GameView.openingDir.substring(0, GameView.openingDir.length() - 1);
      this.image = ImageUtil.loadImage(dir + (GameClient.smallScreen ? "_mdpi" : "") + "/scene" + scene);
   }

   /**
    * Lowers the overlay's alpha by alphaStep for frameCount frames and returns true on the frame
    * after that, when no overlay is drawn. Example: with length 5 from a zeroed row, 60
    * subtractions of 4 leave alpha 256 - 240 = 16.
    */
   private boolean fadeOut() {
      boolean done = false;
      ++this.frameCounter;
      if (this.frameCounter > this.frameCount) {
         done = true;
      } else {
         for(int i = 0; i < GameClient.screenWidth; ++i) {
            this.pixels[i] -= this.alphaStep;
         }

         this.flushPixels();
      }

      return done;
   }

   /**
    * Raises the alpha by alphaStep. On the frameCount-th call it sets opaque black instead of
    * adding, so the rounding in 255 / frameCount cannot leave the screen short of full black.
    * Example: from alpha 16 with a step of 4, 59 frames reach 252 and the 60th sets 255.
    */
   private boolean fadeIn() {
      boolean done = false;
      ++this.frameCounter;
      if (this.frameCounter >= this.frameCount) {
         this.frameCounter = 0;

         // fully opaque black
         for(int i = 0; i < GameClient.screenWidth; ++i) {
            this.pixels[i] = -16777216;
         }

         this.flushPixels();
         // Clears the image and, for scenes below 6, the lines. For scenes 1 to 5 the caller then
         // runs startScene or finishScene in the same frame.
         this.image = null;
         if (this.sceneId < 6) {
            this.lines = new String[]{""};
         }

         done = true;
      } else {
         for(int i = 0; i < GameClient.screenWidth; ++i) {
            this.pixels[i] += this.alphaStep;
         }

         this.flushPixels();
      }

      return done;
   }

   // Draws the one-pixel overlay row down the whole screen.
   private void flushPixels() {
      // A new one-row image is built from pixels on every call, so changes to the array show at
      // the next flush.
      Image row = Image.createRGBImage(this.pixels, this.pixels.length, 1, true);

      for(int y = 0; y < GameClient.screenHeight; ++y) {
         GameClient.gfx.drawImage(row, 0, y, 0);
      }

   }

   private void updateScrollText() {
      if (this.step == 0) {
         MenuScreen.drawTextAligned(this.lines[0], this.textX, this.textY);
         MenuScreen.drawTextAligned(this.lines[1], this.textX, this.textY + GameClient.fontHeight);
         MenuScreen.drawTextAligned(this.lines[2], this.textX, this.textY + GameClient.fontHeight * 2);
      } else {
         GameClient.gfx.setClip(0, GameClient.screenHeight / 2, GameClient.screenWidth, GameClient.fontHeight * 3);

         for(int i = 0; i < this.lines.length; ++i) {
            MenuScreen.drawTextAligned(this.lines[i], this.textX, this.textY + GameClient.fontHeight * i);
         }

         // Restores the full-screen clip so the overlay drawn after this is not cut.
         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
         --this.textY;
         int minY = GameClient.screenHeight / 2 - GameClient.fontHeight * 3;
         if (this.textY <= minY) {
            this.textY = minY;
         }
      }

   }

   /**
    * Scene 5: fade out, then pan the image up a pixel each frame for 31 frames, then a 60-frame
    * fade to black and finishScene. The text keeps scrolling through steps 1 and 2, because
    * updateScrollText scrolls whenever step is not 0.
    */
   private void updateScrollStep() {
      switch(this.step) {
      case 0:
         if (this.fadeOut()) {
            --this.offsetY;
            this.step = 1;
            // The fade left frameCounter at frameCount + 1, so it is zeroed before being reused as
            // the hold counter.
            this.frameCounter = 0;
         }
         break;
      case 1:
         --this.offsetY;
         ++this.frameCounter;
         if (this.frameCounter > 30) {
            this.step = 2;
            this.startFade(5);
         }
         break;
      case 2:
         if (this.fadeIn()) {
            this.finishScene();
         }
      }

   }

   /**
    * Step 0 pans up and right while fading out, step 1 holds, and step 2 pans back down while
    * fading to black, clamped at the bottom-aligned start.
    */
   private void updateSceneOne() {
      switch(this.step) {
      case 0:
         // The pan runs only while offsetY is positive and only while the fade-out is running.
         if (this.offsetY > 0) {
            this.offsetX += 3;
            this.offsetY -= 3;
         }

         if (this.fadeOut()) {
            this.step = 1;
            this.frameCounter = 0;
            this.startFade(3);
         }
         break;
      case 1:
         ++this.frameCounter;
         // The hold follows line height, e.g. fontHeight 20 gives 63 frames.
         if (this.frameCounter >= GameClient.fontHeight * 3 + 3) {
            this.step = 2;
            this.startFade(5);
         }
         break;
      case 2:
         this.offsetY += 3;
         if (this.offsetY >= this.image.getHeight() - GameClient.screenHeight) {
            this.offsetY = this.image.getHeight() - GameClient.screenHeight;
         }

         if (this.fadeIn()) {
            this.startScene(this.sceneId + 1, 5);
         }
      }

   }

   private void updateTextIntro() {
      this.drawTextLines();
   }

   private void updateTextOutro() {
      this.drawTextLines();
   }

   /**
    * Scene 4: fade out, move the image one pixel left, hold 50 frames, then fade to black and
    * start scene 5.
    */
   private void updateSceneFour() {
      switch(this.step) {
      case 0:
         if (this.fadeOut()) {
            --this.offsetX;
            this.step = 1;
            this.frameCounter = 0;
         }
         break;
      case 1:
         ++this.frameCounter;
         if (this.frameCounter >= 50) {
            this.startFade(5);
            this.step = 2;
         }
         break;
      case 2:
         if (this.fadeIn()) {
            this.startScene(this.sceneId + 1, 5);
         }
      }

   }

   /**
    * Step 0 draws the first two lines still at the centre. From step 1, all lines scroll up a
    * pixel a frame inside a two-line window that starts at mid-screen, stopping at the floor
    * below. Scenes 1 and 4 use this routine, and scene 2 calls it directly.
    */
   private void drawTextLines() {
      if (this.step == 0) {
         MenuScreen.drawTextAligned(this.lines[0], this.textX, this.textY);
         MenuScreen.drawTextAligned(this.lines[1], this.textX, this.textY + GameClient.fontHeight);
      } else {
         GameClient.gfx.setClip(0, GameClient.screenHeight / 2, GameClient.screenWidth, GameClient.fontHeight * 2);

         for(int i = 0; i < this.lines.length; ++i) {
            MenuScreen.drawTextAligned(this.lines[i], this.textX, this.textY + GameClient.fontHeight * i);
         }

         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
         --this.textY;
         // The floor leaves the last two lines in the window. With 5 lines, fontHeight 20 and height
         // 320, minY is 160 - 60 = 100, and lines 3 and 4 land at 160 and 180.
         int minY = GameClient.screenHeight / 2 - GameClient.fontHeight * (this.lines.length - 2);
         if (this.textY <= minY) {
            this.textY = minY;
         }
      }

   }

   /**
    * Step 1 has no timer. It waits for drawTextLines to scroll textY up to screenHeight / 2 - 2 *
    * fontHeight; with height 320 and fontHeight 20, textY goes from 160 to 120 in 40 decrements.
    * For five lines the scroll floor is three line heights up, past this mark, so the mark is
    * reached. In the final fade the image pans up, clamped at 0.
    */
   private void updateSceneTwo() {
      switch(this.step) {
      case 0:
         if (this.fadeOut()) {
            --this.offsetY;
            this.step = 1;
         }
         break;
      case 1:
         --this.offsetY;
         if (this.textY <= GameClient.screenHeight / 2 - GameClient.fontHeight * 2) {
            this.step = 2;
            this.startFade(5);
         }
         break;
      case 2:
         --this.offsetY;
         if (this.offsetY <= 0) {
            this.offsetY = 0;
         }

         if (this.fadeIn()) {
            this.startScene(this.sceneId + 1, 5);
         }
      }

   }

   private void drawTypedText() {
      int line = 0;
      int left = this.textX - 80;
      if (this.step <= this.lines.length) {
         for(int i = 0; i < this.step; ++i) {
            String text = this.lines[i];
            if (i == this.lineIndex && this.charIndex < this.lines[i].length()) {
               text = this.lines[i].substring(0, this.charIndex);
            }

            MenuScreen.drawTextWithAlign(text, left, this.textY + GameClient.fontHeight * i, this.anchor);
         }
      } else {
         for(; line < this.step; ++line) {
            if (line >= 0 && line <= this.lines.length - 1) {
               MenuScreen.drawTextWithAlign(this.lines[line], left, this.textY + GameClient.fontHeight * line, this.anchor);
            }
         }
      }

   }

   // Step 0 waits, steps 1..n type the lines one by one, step 20 asks the server to continue.
   private void updateTyping() {
      switch(this.step) {
      case 0:
         ++this.frameCounter;
         if (this.frameCounter >= 5) {
            this.step = 1;
            this.frameCounter = 0;
            this.charIndex = 0;
            this.lineIndex = 0;
         }
         break;
      case 20:
         ++this.frameCounter;
         // Sent once, on frame 30; the counter runs on while the answer is awaited.
         if (this.frameCounter == 30) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12126&0");
         }
         break;
      // Steps 1 to n: one more character each frame. After a full line comes a 20-frame pause,
      // then the next line, with lineIndex kept at step - 1. The line count must stay below 20, so
      // that no typing step equals case 20.
      default:
         ++this.frameCounter;
         if (this.typingPause) {
            if (this.frameCounter >= 20) {
               this.typingPause = false;
               ++this.step;
               this.charIndex = 0;
               ++this.lineIndex;
               // After the last line the step jumps to 20, and the counter restarts for the
               // 30-frame wait.
               if (this.step > this.lines.length) {
                  this.step = 20;
                  this.frameCounter = 0;
               }
            }
         } else {
            ++this.charIndex;
            if (this.charIndex >= this.lines[this.lineIndex].length()) {
               this.typingPause = true;
               this.frameCounter = 0;
            }
         }
      }

   }

   /**
    * reset frees the scene data before the next screen opens, so a replay has to go through load
    * or init.
    */
   private void finishScene() {
      this.reset();
      GameClient.instance.openScreen(GameClient.STATE_AFTER_OPENING);
   }

   private void drawAllLines() {
      for(int i = 0; i < this.lines.length; ++i) {
         MenuScreen.drawTextAligned(this.lines[i], this.textX, this.textY + GameClient.fontHeight * i);
      }

   }

   private void updateSceneThree() {
      switch(this.step) {
      case 0:
         if (this.fadeOut()) {
            this.step = 1;
            this.frameCounter = 0;
         }
         break;
      case 1:
         ++this.frameCounter;
         if (this.frameCounter >= 30) {
            this.startFade(5);
            this.step = 2;
         }
         break;
      case 2:
         if (this.fadeIn()) {
            this.startScene(this.sceneId + 1, 5);
         }
      }

   }

   @Override
   public void onKeyPress(int key) {
      switch(key) {
      // Key code 524288 skips the rest of the opening from any scene.
      case 524288:
         this.finishScene();
      default:
      }
   }

   @Override
   public void onTouch(int x, int y) {
   }

   /**
    * The stream is not read. load restarts at scene 1, opens the opening screen, then calls
    * ResourceLoader.finish.
    */
   public void load(DataInputStream stream) {
      this.init();
      GameClient.instance.openScreen(GameClient.STATE_OPENING);
      ResourceLoader.finish();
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
}
