/*
 * Covers a width by height rectangle with copies of button icon 100, clipping the last column and
 * row so nothing is drawn past the rectangle.
 */
package unnamed;

/**
 * The translucent strip drawn behind the one-line chat marquee.
 */
public class ScrollBar {
   private int width;
   private int height;

   public ScrollBar(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public void draw(Canvas2 g, int x, int y) {
      Image tile = MenuScreen.getButtonIcon(100);
      for (int py = y; py < y + this.height; py += tile.getHeight()) {
         for (int px = x; px < x + this.width; px += tile.getWidth()) {
            // Anchor 20 is top-left, as in J2ME Graphics.
            ImageUtil.drawRegion(g, tile, 0, 0, Math.min(x + this.width - px, tile.getWidth()), Math.min(y + this.height - py, tile.getHeight()), 0, px, py, 20);
         }
      }
   }
}
