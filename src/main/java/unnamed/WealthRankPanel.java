/*
 * RankPanel subclass that only supplies its title and registry id 9.
 */
package unnamed;

public class WealthRankPanel extends RankPanel {
   public WealthRankPanel() {
      super("财富榜", 9);
   }
}
