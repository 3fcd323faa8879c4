/*
 * Shows a purchase dialog filled from the stream. load reads the title and then the description,
 * builds a Dialog with two command buttons and raises GameClient.isPurchaseDialogOpen. While that
 * flag is set, update draws the dialog each frame and onKeyPress passes keys to it, except key
 * 524288, which lowers the flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * isPurchaseDialogOpen serves as the visibility flag of this dialog.
 */
public class PurchaseDialog implements Screen {
   private String title = "";
   private String description = "";
   private Dialog dialog;
   /**
    * Created without setup, so dialog stays null until the first load. update and onKeyPress
    * depend on the flag being raised only after buildDialog.
    */
   private static PurchaseDialog instance;

   @Override
   public void onKeyPress(int key) {
      if (GameClient.isPurchaseDialogOpen) {
         if (key == 524288) {
            GameClient.isPurchaseDialogOpen = false;
         } else {
            this.dialog.handleKey(GameClient.netConnection, key);
         }
      }

   }

   @Override
   public void onTouch(int x, int y) {
   }

   public void load(DataInputStream stream) throws IOException {
      // The two strings must arrive in this order, each in readUTF's length-prefixed form.
      this.title = stream.readUTF();
      this.description = stream.readUTF();
      this.restore();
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

   /**
    * A new dialog is built on every load, with its buy and recharge commands added to the shared
    * uiDialog.
    */
   public void buildDialog() {
      this.dialog = new Dialog((byte)1, this.title, this.description + "/n/n", "L:4");
      this.dialog.bindDialog(GameClient.instance.uiDialog);
      this.dialog.title = this.title;
      GameClient.instance.uiDialog.addButton(this.dialog, "购买", "S:1&5007&1");
      GameClient.instance.uiDialog.addButton(this.dialog, "充值", "S:1&4300");
   }

   @Override
   public void reset() {
   }

   public static PurchaseDialog getInstance() {
      if (instance == null) {
         instance = new PurchaseDialog();
      }

      return instance;
   }

   public void update() {
      if (GameClient.isPurchaseDialogOpen) {
         this.show();
      }

   }

   public void show() {
      GameClient.screenRenderer.drawDialog(this.dialog, false, false);
   }

   public void restore() {
      this.buildDialog();
      GameClient.isPurchaseDialogOpen = true;
      // Also clears GameClient.awaitingReply once the dialog is built.
      GameClient.awaitingReply = false;
   }
}
