/*
 * Single tab screen for the four ranking boards, built on the first getInstance call. Creating it
 * constructs each board, and each RankPanel constructor registers its board under an id from 9 to
 * 12. initialize registers the screen as a listener and adds the boards in tab order; a second
 * call would add them twice.
 */
package unnamed;

public class RankTabs extends TabScreen {
   private WealthRankPanel wealthRank = new WealthRankPanel();
   private GuildRankPanel guildRank = new GuildRankPanel();
   private PowerRankPanel powerRank = new PowerRankPanel();
   private ArenaRankPanel arenaRank = new ArenaRankPanel();
   private static RankTabs instance;

   public static RankTabs getInstance() {
      if (instance == null) {
         instance = new RankTabs();
         instance.initialize();
      }

      return instance;
   }

   @Override
   public int getId() {
      return 130;
   }

   @Override
   public void initialize() {
      PanelRegistry.registerListener(this);
      this.panels.addElement(this.wealthRank);
      this.panels.addElement(this.guildRank);
      this.panels.addElement(this.powerRank);
      this.panels.addElement(this.arenaRank);
   }
}
