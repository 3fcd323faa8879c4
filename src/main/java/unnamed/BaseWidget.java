/*
 * Base widget whose handlers do nothing until a subclass overrides them; it holds an id, a
 * bounding box and an optional hint request. setBounds writes the box that the getters read, and
 * getId returns the stored id. A click passes through sendHint, which forwards the hint to the
 * network connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class BaseWidget implements Widget {
   protected int id;
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   /**
    * Request string sent on click; null or empty means nothing is sent.
    */
   protected String hint;

   @Override
   public void reset() {
   }

   public void loadData(DataInputStream stream) throws IOException {
   }

   @Override
   public int getId() {
      return this.id;
   }

   @Override
   public void onKeyPress(int key) {
   }

   @Override
   public void onTouch(int x, int y) {
   }

   @Override
   public void onDrag(int x, int y) {
   }

   @Override
   public void onRelease(int x, int y) {
   }

   public void initialize() {
   }

   public void draw() {
   }

   public void onShow() {
   }

   public void onClick() {
      this.sendHint();
   }

   public void onSelect() {
   }

   public int getHeight() {
      return this.height;
   }

   public int getWidth() {
      return this.width;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   protected void sendHint() {
      // Both checks are needed: a null hint is skipped before equals is called, and an empty one
      // is skipped too.
      if (this.hint != null && !this.hint.equals("")) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, this.hint);
      }

   }
}
