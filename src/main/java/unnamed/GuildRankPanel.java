/*
 * RankPanel subclass that only supplies its title and registry id 10.
 */
package unnamed;

public class GuildRankPanel extends RankPanel {
   public GuildRankPanel() {
      super("公会榜", 10);
   }
}
