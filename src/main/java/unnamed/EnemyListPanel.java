/*
 * BonusPanel subclass that only supplies its title and the number 15.
 */
package unnamed;

public class EnemyListPanel extends BonusPanel {
   public EnemyListPanel() {
      super("我的仇敌", 15);
   }
}
