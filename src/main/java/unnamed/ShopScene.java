/*
 * A singleton FlashSalePage set up as the titled shop panel with id 38, which initialize registers
 * in PanelRegistry. Each loadData parses the stream in the parent and then, through onShow, opens
 * screen 353, its own id. draw adds two shortcut buttons that trigger buttons of MainMenuScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ShopScene extends FlashSalePage {
   private static ShopScene instance;

   public static ShopScene getInstance() {
      if (instance == null) {
         instance = new ShopScene();
         // initialize runs only when the singleton is first created.
         instance.initialize();
      }

      return instance;
   }

   @Override
   public void loadData(DataInputStream stream) throws IOException {
      super.loadData(stream);
      this.onShow();
   }

   @Override
   public int getId() {
      return 353;
   }

   @Override
   public void initialize() {
      // The parent's setup runs first so these fields override its values. panelId is set before
      // the register call that reads it.
      super.initialize();
      this.hasTitle = true;
      this.title = "商城";
      this.panelId = 38;
      PanelRegistry.register(this.panelId, this);
      this.defaultWidth = 260;
      this.width = 280;
      PanelRegistry.registerListener(this);
   }

   @Override
   public void draw() {
      super.draw();
      // These buttons appear only when smallScreen is false. Clicks are ignored while a dialog is
      // open.
      if (!GameClient.smallScreen) {
         if (UiHelper.drawButton("VIP信息", 18, 50, 80, GameClient.isDialogOpen) && !GameClient.isDialogOpen) {
            MainMenuScreen.getInstance().buttonBack.trigger();
         }

         if (UiHelper.drawButton("我的背包", 18, 85, 80, GameClient.isDialogOpen) && !GameClient.isDialogOpen) {
            MainMenuScreen.getInstance().slotButton7.trigger();
         }

      }
   }

   @Override
   public void onShow() {
      GameClient.instance.openScreen(this.getId());
   }
}
