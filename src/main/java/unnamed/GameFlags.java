package unnamed;

import java.util.Hashtable;

public class GameFlags {
   private int flagsA = 0;
   private int flagsB = 0;
   private int flagsC = 0;
   private boolean moving;
   private ActionButton target;
   private Hashtable itemTable = new Hashtable();
   private int posX;
   private int posY;

   /**
    * Starts with bits 1, 2 and 4 to 29 of flagsA set. Bits 0, 3, 30 and 31 start clear.
    */
   public GameFlags() {
      this.posX = GameClient.screenWidth >> 1;
      this.posY = GameClient.screenHeight >> 1;
      this.setFlagA(1, true);
      this.setFlagA(2, true);
      this.setFlagA(4, true);
      this.setFlagA(5, true);
      this.setFlagA(6, true);
      this.setFlagA(7, true);
      this.setFlagA(8, true);
      this.setFlagA(9, true);
      this.setFlagA(10, true);
      this.setFlagA(11, true);
      this.setFlagA(12, true);
      this.setFlagA(13, true);
      this.setFlagA(14, true);
      this.setFlagA(15, true);
      this.setFlagA(16, true);
      this.setFlagA(17, true);
      this.setFlagA(18, true);
      this.setFlagA(19, true);
      this.setFlagA(20, true);
      this.setFlagA(21, true);
      this.setFlagA(22, true);
      this.setFlagA(23, true);
      this.setFlagA(24, true);
      this.setFlagA(25, true);
      this.setFlagA(26, true);
      this.setFlagA(27, true);
      this.setFlagA(28, true);
      this.setFlagA(29, true);
   }

   /**
    * Items are keyed by id, so a second item with the same id replaces the first.
    * createItemWithText passes value in the other constructor slot.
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
      // stepY stays -20 unless the target is lower or level.
      int stepY = -20;
      int stepX;
      if (this.moving && this.target != null) {
         // The item's bit is clear while its icon is in flight and set again on arrival.
         this.setFlagA(this.target.itemId, false);
         GameClient.gfx.drawImage(this.target.icon, this.posX, this.posY, 0);
         // Arrival is seen one call after the last snap. Example: centre (160,160) to slot
         // (200,100) moves to (180,140) and x snaps to 200. Next, y moves to 120 and snaps to 100,
         // and the third call ends the move.
         if (this.posX == this.target.drawX && this.posY == this.target.drawY) {
            this.posX = this.target.drawX;
            this.posY = this.target.drawY;
            this.setFlagA(this.target.itemId, true);
            // Items 5, 8 and 26 start a frame animation on arrival.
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
   public void setFlagA(int bit, boolean on) {
      if (on) {
         // Java masks the shift count to five bits, so bit must be 0 to 31; 32 would act as 0.
         this.flagsA |= 1 << bit;
      } else {
         this.flagsA = ~(~this.flagsA | 1 << bit);
      }

   }

   public void setTarget(ActionButton item) {
      this.target = item;
      this.moving = true;
      this.posX = GameClient.screenWidth / 2;
      this.posY = GameClient.screenHeight / 2;
   }

   public boolean isFlagA(int bit) {
      // The & 1 makes the sign-extending shift harmless for bit 31.
      return (this.flagsA >> bit & 1) == 1;
   }

   public void setFlagB(int bit, boolean on) {
      if (on) {
         this.flagsB |= 1 << bit;
      } else {
         this.flagsB = ~(~this.flagsB | 1 << bit);
      }

   }

   public boolean isFlagB(int bit) {
      return (this.flagsB >> bit & 1) == 1;
   }

   public void setFlagC(int bit, boolean on) {
      if (on) {
         this.flagsC |= 1 << bit;
      } else {
         this.flagsC = ~(~this.flagsC | 1 << bit);
      }

   }

   /**
    * A feature's guide badge (ids 19 to 27) is its C flag, the one isBonusUnlocked draws.
    */
   public boolean isGuidePending(int id) {
      return this.isFlagC(id);
   }

   public void setGuidePending(int id, boolean on) {
      this.setFlagC(id, on);
   }

   public boolean isFlagC(int bit) {
      return (this.flagsC >> bit & 1) == 1;
   }

   /**
    * Replaces all 32 bits at once, including the constructor defaults.
    */
   public void setStateA(int flags) {
      this.flagsA = flags;
   }

   public void setStateC(int flags) {
      this.flagsC = flags;
   }

   public void setStateB(int flags) {
      this.flagsB = flags;
   }

   public void selectItem(int id) {
      // Unknown ids are ignored and leave any current move running.
      Integer key = new Integer(id);
      if (this.itemTable.containsKey(key)) {
         this.setTarget((ActionButton)this.itemTable.get(key));
      }

   }
}
