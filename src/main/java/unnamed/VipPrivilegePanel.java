/*
 * Privilege tab: BonusPanel under list type 26, narrower, selectOnRelease off.
 */
package unnamed;

public class VipPrivilegePanel extends BonusPanel {
    public VipPrivilegePanel() {
        super("VIP特权", 26);
        defaultWidth = 190;
        width = 210;
        selectOnRelease = false;
    }
}
