/*
 * Recharge tab: a titled BonusPanel under list type 23, widened.
 */
package unnamed;

public class RechargePanel extends BonusPanel {
    public RechargePanel() {
        super("充值", 23);
        this.hasTitle = true;
        this.defaultWidth = 280;
        this.width = 300;
    }
}
