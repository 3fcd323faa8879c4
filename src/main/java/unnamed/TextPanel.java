/*
 * Scrollable text box. setText wraps the text into lines sized to the panel and decides whether a
 * scroll bar is needed; draw renders either a centred image or a frame, then the lines clipped and
 * shifted by scrollOffset. The text is kept in title, which getText returns. setBounds reruns
 * initialize but does not rewrap, so sizes should be set before setText.
 */
package unnamed;

public class TextPanel extends ItemListPanel {
   protected String[] lines;
   protected boolean hasImage;
   protected Image image;
   protected int imageX;
   protected int imageY;
   protected int imageWidth;
   protected int imageHeight;
   /**
    * Horizontal margin; half of it is the left inset for text.
    */
   protected int padding = 24;

   public TextPanel() {
      super("");
      this.initialize();
   }

   @Override
   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.initialize();
   }

   public void setImage(int imageId, int imageX, int imageY, int imageWidth, int imageHeight) {
      this.image = StageSelectScreen.loadImage(imageId);
      // If loading fails the image stays null and the old coordinates are kept.
      this.hasImage = this.image != null;
      if (this.image != null) {
         this.imageX = imageX;
         this.imageY = imageY;
         this.imageWidth = imageWidth;
         this.imageHeight = imageHeight;
      }

   }

   public void setText(String text) {
      this.title = text;
      // Height 240, padding 24 and fontHeight 24 give 9 visible rows.
      this.visibleRows = (this.height - this.padding) / GameClient.fontHeight;
      this.rowHeight = GameClient.fontHeight;
      this.scrollable = false;
      // Lines wrap to the width less padding and a further 10 px.
      this.lines = TextLayout.wrapText(this.title, this.width - this.padding - 10);
      if (this.lines != null) {
         this.bodyWidth = this.width - this.padding;
         // too many lines: leave room for the scroll bar and wrap again
         if (this.lines.length > this.visibleRows) {
            this.scrollable = true;
            this.bodyWidth -= 15;
            this.lines = TextLayout.wrapText(this.title, this.width - this.padding - 25);
         }
      } else {
         // Without wrapped lines the body takes the full width.
         this.bodyWidth = this.width;
      }

   }

   @Override
   protected void drawScrollBar() {
      if (this.scrollable) {
         // A negative offset means scrolled down. An offset of -48 with fontHeight 24 gives first
         // line 3.
         int firstLine = this.scrollOffset < 0 ? Math.abs(this.scrollOffset) / GameClient.fontHeight + 1 : 0;
         this.drawProgressBar(this.x + this.width - 17, this.y + 5, this.height - 10, firstLine, this.lines.length - this.visibleRows);
      }

   }

   @Override
   public void draw() {
      // An image replaces the frame, clipped 2 px inside the sides and 5 px inside the top and
      // bottom.
      if (this.image != null) {
         GameClient.gfx.setClip(this.x + 2, this.y + 5, this.width - 4, this.height - 10);
         int centerX = this.x + this.width / 2;
         int centerY = this.y + this.height / 2;
         GameClient.gfx.drawImage(this.image, centerX, centerY, 3);
         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
      } else {
         GameClient.screenRenderer.drawFrame(this.x, this.y, this.width, this.height);
      }

      if (this.lines != null) {
         if (this.lines.length <= this.visibleRows) {
            // Text that fits is pinned to the top.
            this.scrollOffset = 0;
         } else {
            // For 20 lines, height 240 and fontHeight 24: (20 - 10 + 1) * 24 = 264.
            this.maxScroll = (this.lines.length - this.height / GameClient.fontHeight + 1) * GameClient.fontHeight;
         }

         // The clip keeps lines inside the body, 10 px from the top and bottom.
         GameClient.gfx.setClip(this.x + this.padding / 2, this.y + 10, this.bodyWidth, this.height - 20);

         for (int i = 0; i < this.lines.length; ++i) {
            try {
               MenuScreen.drawTextWithAlign(this.lines[i], this.x + this.padding / 2, this.scrollOffset + this.y + 10 + GameClient.fontHeight * i, 0);
            } catch (Exception e) {
               // A line that fails to draw is printed along with the whole text and skipped.
               System.out.println(this.lines[i]);
               System.out.println(this.title);
               e.printStackTrace();
            }
         }

         GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
      }

      this.drawScrollBar();
   }

   public String getText() {
      return this.title;
   }
}
