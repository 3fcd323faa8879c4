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

    /**
     * RewardTabs and ActivityCenter each hold one of these under 25; the one that asks takes the answer.
     */
    @Override
    public void onClick() {
        PanelRegistry.register(this.panelId, this);
        super.onClick();
    }
}
