/*
 * RankPanel subclass that only supplies its title and registry id 12.
 */
package unnamed;

public class ArenaRankPanel extends RankPanel {
   public ArenaRankPanel() {
      super("竞技榜", 12);
   }
}
