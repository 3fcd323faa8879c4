/*
 * BonusPanel subclass that only supplies its title and the number 17.
 */
package unnamed;

public class DiscipleListPanel extends BonusPanel {
   public DiscipleListPanel() {
      super("我的师徒", 17);
   }
}
