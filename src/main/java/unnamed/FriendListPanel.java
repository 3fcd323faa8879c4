/*
 * BonusPanel subclass that only supplies its title and the number 13.
 */
package unnamed;

public class FriendListPanel extends BonusPanel {
   public FriendListPanel() {
      super("我的好友", 13);
   }
}
