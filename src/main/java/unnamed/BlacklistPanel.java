/*
 * BonusPanel subclass that only supplies its title and the number 14.
 */
package unnamed;

public class BlacklistPanel extends BonusPanel {
   public BlacklistPanel() {
      super("黑名单", 14);
   }
}
