/*
 * A singleton panel for the daily exchange of crystals into coins. loadData reads the server's
 * cost, coin amount and rank, then builds the dialog through loadAssets and initShop and sets
 * GameClient.isCoinMerchantOpen. It may also start a flying icon animation. While that flag stays
 * set, drawIfVisible renders the dialog, the two amount fields and the animation each frame, and
 * key 524288 clears the flag to close the panel.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class CoinMerchantPanel implements Screen {
   private static CoinMerchantPanel instance;
   private Image coinIcon;
   private Image headIcon;
   private Dialog coinShop;
   private boolean animating;
   private int crystalCost;
   private int coinAmount;
   private int rank;
   private int iconY;
   private int iconX;
   private int panelX;

   public static CoinMerchantPanel getInstance() {
      if(instance == null) {
         instance = new CoinMerchantPanel();
      }

      return instance;
   }

   private CoinMerchantPanel() {}

   /**
    * Moves image a57 from the screen centre toward its destination, 20 px per axis per frame, and
    * snaps an axis once it is within 20 px. Example: with screenHeight 320 the icon starts at y
    * 160 and passes 140, 120, 100, 80 and 60, then 40 snaps to 28 on the sixth frame. The next
    * frame finds both axes on target and clears animating, but still draws that frame.
    */
   private void animateIcon() {
      // Stays at -20 while the icon is below row 28, so it climbs upward; only the other two
      // branches overwrite it.
      int stepY = -20;
      if(this.animating) {
         Image icon = MainMenuScreen.loadImage("a57");
         int destinationX = GameClient.smallScreen?GameClient.screenWidth / 2 + 80:465;
         if(this.iconX == destinationX && this.iconY == 28) {
            this.iconX = destinationX;
            this.iconY = 28;
            this.animating = false;
         }

         GameClient.gfx.drawImage(icon, this.iconX, this.iconY, 0);
         byte stepX;
         if(destinationX != this.iconX) {
            if(destinationX > this.iconX) {
               stepX = 20;
            } else {
               stepX = -20;
            }
         } else {
            stepX = 0;
         }

         if(28 != this.iconY) {
            if(28 > this.iconY) {
               stepY = 20;
            }
         } else {
            stepY = 0;
         }

         this.iconX += stepX;
         this.iconY += stepY;
         if(Math.abs(destinationX - this.iconX) <= 20) {
            this.iconX = destinationX;
         }

         if(Math.abs(28 - this.iconY) <= 20) {
            this.iconY = 28;
         }
      }

   }

   private void startAnimation() {
      this.iconX = GameClient.screenWidth / 2;
      this.iconY = GameClient.screenHeight / 2;
      this.animating = true;
   }

   @Override
   public void reset() {
      this.headIcon = null;
   }

   @Override
   public void onKeyPress(int key) {
      if(GameClient.isCoinMerchantOpen) {
         if(key == 524288) {
            GameClient.isCoinMerchantOpen = false;
         } else {
            this.coinShop.handleKey(GameClient.netConnection, key);
         }
      }

   }

   @Override
   public void onDrag(int x, int y) {}

   @Override
   public void onTouch(int x, int y) {}

   /**
    * Fields are read in a fixed order that must match the server's layout, and loadAssets runs
    * before the final animation byte is read.
    */
   public void loadData(DataInputStream stream) throws IOException {
      byte layoutOffset = GameClient.screenRenderer.layoutOffset;
      // panelX anchors both the head icon and the amount fields, which start 235 px to its left.
      this.panelX = (GameClient.smallScreen?255:295) + layoutOffset;
      this.crystalCost = stream.readShort();
      this.coinAmount = stream.readInt();
      this.rank = stream.readByte();
      this.loadAssets();
      this.animating = stream.readByte() > 0;
      if(this.animating) {
         this.startAnimation();
      }

   }

   @Override
   public int getId() {
      return 0;
   }

   @Override
   public void onRelease(int x, int y) {}

   public void initShop() {
      this.coinIcon = MenuScreen.getButtonIcon(75);
      this.coinShop = new Dialog((byte)1, "金币商人", "每天可以用紫水晶来找金币商人/n兑换金币哦！您的阶级越高，/n能够获得的金币数量就越多。/n/n", "L:4");
      this.coinShop.bindDialog(GameClient.instance.uiDialog);
      this.coinShop.title = "金币商人";
      // Each button carries the request string the dialog sends: exchange sends S:1&5006 and
      // recharge sends S:1&4300.
      GameClient.instance.uiDialog.addButton(this.coinShop, "兑换", "S:1&5006");
      GameClient.instance.uiDialog.addButton(this.coinShop, "充值", "S:1&4300");
   }

   public void openBuy() {
      ByteArrayOutputStream packet = GameClient.netConnection.newPacket(5005);
      GameClient.netConnection.writeInt(packet, 0);
      GameClient.netConnection.flushPacket(packet);
   }

   public void drawIfVisible() {
      if(GameClient.isCoinMerchantOpen) {
         this.drawPanel();
      }

   }

   public void drawPanel() {
      GameClient.screenRenderer.drawDialog(this.coinShop, false, false);
      // Height counts at most six text rows, a 50 px margin and 30 px per button; panelY centres
      // that height and lifts it 16 px.
      int panelHeight = Math.min(6, this.coinShop.rows.length) * GameClient.fontHeight + 50 + this.coinShop.buttons.size() * 30;
      int panelY = (GameClient.screenHeight - panelHeight) / 2 - 16;
      GameClient.gfx.drawImage(this.headIcon, this.panelX, panelY, 0);
      byte rowOffset = 110;
      int rowY = panelY + rowOffset;
      int slotX = this.panelX - 235;
      GameClient.screenRenderer.drawField(slotX, rowY, 85, false);
      // The crystal cost is centred in the first 85 px field, and the coin amount in a second
      // field placed after the 换 glyph.
      MenuScreen.drawEmbeddedOrText(this.crystalCost + "κ009", slotX + 42, rowY + 2, 17, MenuScreen.getPaletteColor(11));
      slotX = slotX + 87;
      MenuScreen.drawTextWidth("换", slotX, rowY, 20, MenuScreen.getPaletteColor(11));
      slotX += GameClient.glyphWidth + 2;
      GameClient.screenRenderer.drawField(slotX, rowY, 85, false);
      MenuScreen.drawEmbeddedOrText(this.coinAmount + "κ010", slotX + 42, rowY + 2, 17, MenuScreen.getPaletteColor(11));
      slotX -= GameClient.glyphWidth + 89;
      this.animateIcon();
   }

   public void loadAssets() {
      this.headIcon = MenuScreen.getSmallIcon(219);
      this.initShop();
      GameClient.isCoinMerchantOpen = true;
      GameClient.awaitingReply = false;
   }
}
