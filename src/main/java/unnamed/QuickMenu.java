package unnamed;

/**
 * The HUD's quick menu behind the right-edge "98" icon; its open state is the renderer's isMenuOpen.
 */
public class QuickMenu {
   private static QuickMenu instance;

   public static QuickMenu getInstance() {
      if (instance == null) {
         instance = new QuickMenu();
      }
      return instance;
   }

   public void open() {
      GameClient.screenRenderer.isMenuOpen = true;
   }
}
