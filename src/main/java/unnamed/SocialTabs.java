/*
 * Single tab screen for the friend, blacklist, enemy and disciple panels, built on the first
 * getInstance call. initialize registers the screen as a listener and appends the four panels in
 * tab order; getInstance calls it only once, because another call would append them again.
 */
package unnamed;

public class SocialTabs extends TabScreen {
   private FriendListPanel friendList = new FriendListPanel();
   private BlacklistPanel blacklist = new BlacklistPanel();
   private EnemyListPanel enemyList = new EnemyListPanel();
   private DiscipleListPanel discipleList = new DiscipleListPanel();
   private static SocialTabs instance;

   public static SocialTabs getInstance() {
      if (instance == null) {
         instance = new SocialTabs();
         instance.initialize();
      }

      return instance;
   }

   @Override
   public int getId() {
      return 347;
   }

   @Override
   public void initialize() {
      PanelRegistry.registerListener(this);
      this.panels.addElement(this.friendList);
      this.panels.addElement(this.blacklist);
      this.panels.addElement(this.enemyList);
      this.panels.addElement(this.discipleList);
   }
}
