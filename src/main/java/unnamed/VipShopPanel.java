/*
 * VIP shop tab: a FlashSalePage that is titled, given list type 27, registered in PanelRegistry
 * and widened.
 */
package unnamed;

// VIP商城面板
public class VipShopPanel extends FlashSalePage {
    public VipShopPanel() {
        this.initialize();
        this.title = "VIP商城";
        this.panelId = 27;
        PanelRegistry.register(this.panelId, this);
        this.defaultWidth = 260;
        this.width = 280;
    }
}
