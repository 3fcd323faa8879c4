/*
 * Single tab screen, made on the first getInstance call, that groups the attribute, status, title
 * and achievement panels in that tab order. initialize registers the screen with PanelRegistry as
 * a listener and appends the panels. getInstance calls it only when it creates the instance, since
 * each extra call would append the panels again.
 */
package unnamed;

public class InfoTabs extends TabScreen {
   private AttributePanel attributesPanel = new AttributePanel();
   private StatusListPanel statusPanel = new StatusListPanel();
   private TitlePanel titlePanel = new TitlePanel();
   private AchievementScreen achievementPanel = new AchievementScreen();
   private static InfoTabs instance;

   public static InfoTabs getInstance() {
      if (instance == null) {
         instance = new InfoTabs();
         instance.initialize();
      }

      return instance;
   }

   @Override
   public int getId() {
      return 30;
   }

   @Override
   public void initialize() {
      PanelRegistry.registerListener(this);
      this.panels.addElement(this.attributesPanel);
      this.panels.addElement(this.statusPanel);
      this.panels.addElement(this.titlePanel);
      this.panels.addElement(this.achievementPanel);
   }
}
