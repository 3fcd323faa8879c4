package unnamed;

/**
 * VIP gift tab, list type 25, with its title shown and a wider list.
 */
public class VipGiftPanel extends BonusPanel {

    public VipGiftPanel() {
        super("VIP礼包", 25);
        this.hasTitle = true;
        this.defaultWidth = 310;
        this.width = 325;
    }
}
