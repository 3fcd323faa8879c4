/*
 * BonusPanel number 19, narrow and compact, not selecting on release.
 */
package unnamed;

public class TitlePanel extends BonusPanel {
   public TitlePanel() {
      super("称号", 19);
      this.wideLayout = false;
      this.compact = true;
      this.selectOnRelease = false;
   }
}
