/*
 * Keeps three 32-bit flag sets (visible, highlight and guide pending), each indexed by id, plus a
 * table of ActionButtons keyed by id. selectItem or setTarget starts an animation that updateMove
 * advances by one step per call. The target's icon travels from screen centre to its drawX/drawY
 * slot while its visible bit is cleared. On arrival the bit is set again and, for ids 5, 8 and 26,
 * a FrameViewer sequence starts.
 */
package unnamed;

import java.util.Hashtable;

public class GameFlags {
   /**
    * Bit n belongs to id n. Ids must be 0 to 31, because Java uses only the low five bits of an
    * int shift count, so id 32 would act on bit 0.
    */
   private int visibleFlags = 0;
   private int highlightFlags = 0;
   private int guideFlags = 0;
   /**
    * True from setTarget until updateMove reaches the slot. updateMove does nothing while it is
    * false.
    */
   private boolean moving;
   private ActionButton target;
   private Hashtable itemTable = new Hashtable();
   /**
    * Current icon position, reset to screen centre by setTarget.
    */
   private int posX;
   private int posY;

   /**
    * Starts with bits 1, 2 and 4 to 29 of visibleFlags set. Bits 0, 3, 30 and 31 start clear.
    */
   public GameFlags() {
      this.posX = GameClient.screenWidth >> 1;
      this.posY = GameClient.screenHeight >> 1;
      this.setVisible(1, true);
      this.setVisible(2, true);
      this.setVisible(4, true);
      this.setVisible(5, true);
      this.setVisible(6, true);
      this.setVisible(7, true);
      this.setVisible(8, true);
      this.setVisible(9, true);
      this.setVisible(10, true);
      this.setVisible(11, true);
      this.setVisible(12, true);
      this.setVisible(13, true);
      this.setVisible(14, true);
      this.setVisible(15, true);
      this.setVisible(16, true);
      this.setVisible(17, true);
      this.setVisible(18, true);
      this.setVisible(19, true);
      this.setVisible(20, true);
      this.setVisible(21, true);
      this.setVisible(22, true);
      this.setVisible(23, true);
      this.setVisible(24, true);
      this.setVisible(25, true);
      this.setVisible(26, true);
      this.setVisible(27, true);
      this.setVisible(28, true);
      this.setVisible(29, true);
   }

   /**
    * The value becomes the button's third constructor argument, while createItemWithText passes it
    * fourth with the text fifth. A repeated id replaces the earlier table entry.
    */
   public ActionButton createItem(int id, String name, int value) {
      ActionButton item = new ActionButton(id, name, value, 0, null);
      Integer key = new Integer(id);
      this.itemTable.put(key, item);
      return item;
   }

   public ActionButton createItemWithText(int id, String name, int value, String text) {
      ActionButton item = new ActionButton(id, name, 0, value, text);
      Integer key = new Integer(id);
      this.itemTable.put(key, item);
      return item;
   }

   // Moves the target icon from the screen centre towards its slot, 20 pixels per frame.
   public void updateMove() {
      int stepY = -20;
      int stepX;
      if (this.moving && this.target != null) {
         // Cleared on every call while moving, so the slot's bit stays off until the arrival
         // branch sets it back.
         this.setVisible(this.target.itemId, false);
         GameClient.gfx.drawImage(this.target.icon, this.posX, this.posY, 0);
         // Arrival is detected one call after the position snaps, so the icon is drawn at the slot
         // once before the bit is set again.
         if (this.posX == this.target.drawX && this.posY == this.target.drawY) {
            this.posX = this.target.drawX;
            this.posY = this.target.drawY;
            this.setVisible(this.target.itemId, true);
            if (this.target.itemId == 5) {
               FrameViewer.getInstance().loadFrames(2015, 5);
               FrameViewer.getInstance().start();
            } else if (this.target.itemId == 8) {
               FrameViewer.getInstance().loadFrames(2016, 8);
               FrameViewer.getInstance().start();
            } else if (this.target.itemId == 26) {
               FrameViewer.getInstance().loadFrames(1006, 26);
               FrameViewer.getInstance().start();
            }

            this.target = null;
            this.moving = false;
         } else {
            // Each axis moves 20 toward the target, or stays put when already equal. stepY starts
            // at -20 and is replaced by 20 or 0.
            stepX = this.target.drawX != this.posX ? (this.target.drawX > this.posX ? 20 : -20) : 0;
            if (this.target.drawY != this.posY) {
               if (this.target.drawY > this.posY) {
                  stepY = 20;
               }
            } else {
               stepY = 0;
            }

            this.posX += stepX;
            this.posY += stepY;
            // Snapping within 20 stops the icon from overshooting. Example: x from 160 toward
            // drawX 215 goes to 180, then 200, which is 15 away and snaps to 215. The next call
            // sees equality.
            if (Math.abs(this.target.drawX - this.posX) <= 20) {
               this.posX = this.target.drawX;
            }

            if (Math.abs(this.target.drawY - this.posY) <= 20) {
               this.posY = this.target.drawY;
            }
         }
      }

   }

   // Clearing is done as ~(~flags | bit), which equals flags & ~bit.
   public void setVisible(int bit, boolean on) {
      if (on) {
         this.visibleFlags |= 1 << bit;
      } else {
         this.visibleFlags = ~(~this.visibleFlags | 1 << bit);
      }

   }

   /**
    * Restarts from screen centre even if an earlier move was still running.
    */
   public void setTarget(ActionButton item) {
      this.target = item;
      this.moving = true;
      this.posX = GameClient.screenWidth / 2;
      this.posY = GameClient.screenHeight / 2;
   }

   public boolean isVisible(int bit) {
      return (this.visibleFlags >> bit & 1) == 1;
   }

   public void setHighlighted(int bit, boolean on) {
      if (on) {
         this.highlightFlags |= 1 << bit;
      } else {
         this.highlightFlags = ~(~this.highlightFlags | 1 << bit);
      }

   }

   public boolean isHighlighted(int bit) {
      return (this.highlightFlags >> bit & 1) == 1;
   }

   public void setGuidePending(int bit, boolean on) {
      if (on) {
         this.guideFlags |= 1 << bit;
      } else {
         this.guideFlags = ~(~this.guideFlags | 1 << bit);
      }

   }

   /**
    * A feature's guide badge (ids 19 to 27) is its guide flag, the one isSlotGuidePending draws.
    */
   public boolean isGuidePending(int bit) {
      return (this.guideFlags >> bit & 1) == 1;
   }

   /**
    * Replaces all 32 bits at once, including those the constructor set.
    */
   public void setVisibleFlags(int flags) {
      this.visibleFlags = flags;
   }

   public void setGuideFlags(int flags) {
      this.guideFlags = flags;
   }

   public void setHighlightFlags(int flags) {
      this.highlightFlags = flags;
   }

   /**
    * Ids never registered through createItem or createItemWithText are ignored.
    */
   public void selectItem(int id) {
      Integer key = new Integer(id);
      if (this.itemTable.containsKey(key)) {
         this.setTarget((ActionButton)this.itemTable.get(key));
      }

   }
}
