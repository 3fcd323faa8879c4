/*
 * A clickable icon tied to a flag slot (itemId). drawAndCheck is called with the current position
 * each frame: it draws the icon, and while the slot is highlighted it also draws a looping sprite
 * below it. On a hit in the world state it calls trigger. trigger opens the screen numbered
 * actionCode, or, when actionCode is not positive, sends a request string built from sendCode and
 * param.
 */
package unnamed;

public class ActionButton {
   int drawX;
   int drawY;
   Image icon;
   int actionCode;
   int itemId;
   String param;
   int sendCode;
   AnimatedSprite hoverEffect;

   public ActionButton(int iconId, String iconName, int actionCode, int sendCode, String param) {
      this.itemId = iconId;
      this.icon = MainMenuScreen.loadImage(iconName);
      this.actionCode = actionCode;
      this.sendCode = sendCode;
      this.param = param;
   }

   /**
    * actionCode takes priority over sendCode, and code 349 also refreshes the task tabs before
    * that screen opens.
    */
   public void trigger() {
      if(this.actionCode > 0) {
         switch(this.actionCode) {
         case 349:
            TaskTabs.getInstance().onShow();
            break;
         default:
            break;
         }

         GameClient.instance.openScreen(this.actionCode);
      } else if(this.sendCode > 0 && (this.sendCode != 2136 || !GameClient.player.hasFlag(11))) {
         // The string is "S:1" followed directly by sendCode, so sendCode 5006 with a null param
         // gives "S:15006&0". Code 2136 is skipped while the player has flag 11.
         GameClient.netConnection.handleRequest(GameClient.netConnection, String.valueOf((new StringBuilder("S:1")).append(this.sendCode).append("&").append(this.param == null?"0":this.param)));
      }

   }

   /**
    * Draws nothing and returns false unless the visible flag is set for itemId. The hover sprite is
    * created once and kept until a click clears it.
    */
   public boolean drawAndCheck(GameFlags flags, int x, int y) {
      boolean clicked = false;
      this.drawX = x;
      this.drawY = y;
      if(flags.isVisible(this.itemId)) {
         if(flags.isHighlighted(this.itemId)) {
            if(this.hoverEffect == null) {
               // Items 8 and 9 share sprite 1106 and the rest use 1105, but only item 8 gets draw
               // mode 2.
               int spriteId = this.itemId != 9 && this.itemId != 8?1105:1106;
               byte drawMode = 0;
               if(this.itemId == 8) {
                  drawMode = 2;
               }

               this.hoverEffect = SpriteCache.loadSprite(spriteId);
               this.hoverEffect.setDrawMode(drawMode);
               this.hoverEffect.setRepeat(true);
            }

            if(this.hoverEffect != null) {
               // Centred under the icon, 14 px below its bottom edge.
               this.hoverEffect.setPosition(x + this.icon.getWidth() / 2, y + this.icon.getHeight() + 14);
               this.hoverEffect.drawFrame();
            }
         }

         GameClient.gfx.drawImage(this.icon, x, y, 0);
         // The hit area reaches 2 px past each icon edge, and taps count only in the world state.
         if(GameClient.gameState == GameClient.STATE_WORLD && GameClient.hitTestArea(x - 2, y - 2, this.icon.getWidth() + 4, this.icon.getHeight() + 4)) {
            this.trigger();
            flags.setHighlighted(this.itemId, false);
            // Dropped so that a fresh sprite is loaded the next time the highlight flag shows it.
            this.hoverEffect = null;
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12148&" + this.itemId + "&0");
            GameClient.awaitingReply = false;
            clicked = true;
         }
      }

      return clicked;
   }
}
