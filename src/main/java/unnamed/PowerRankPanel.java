/*
 * RankPanel subclass that only supplies its title and registry id 11.
 */
package unnamed;

public class PowerRankPanel extends RankPanel {
   public PowerRankPanel() {
      super("战力榜", 11);
   }
}
