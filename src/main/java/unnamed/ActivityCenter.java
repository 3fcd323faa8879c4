/*
 * Singleton tabbed screen holding five panels in a fixed order: recharge, VIP info, VIP gift, VIP
 * privilege and VIP shop. getInstance builds it once and runs initialize, which registers it as
 * the input listener for its id and fills the tab list. loadData reads a list type and an item
 * index, selects the matching tab, then opens this screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// 活动中心
public class ActivityCenter extends TabScreen {
    private static ActivityCenter instance;
    private RechargePanel rechargeTab = new RechargePanel();// 充值选项卡面板
    private VipInfoPanel vipInfoTab = new VipInfoPanel();// VIP信息选项卡面板
    private VipGiftPanel vipGiftTab = new VipGiftPanel();// vip礼包选项卡面板
    private VipShopPanel vipShopTab = new VipShopPanel();// vip商城选项卡面板
    private VipPrivilegePanel vipPrivilegeTab = new VipPrivilegePanel();// vip特权选项卡面板

    public ActivityCenter() {
    }

    public static ActivityCenter getInstance() {
        if (instance == null) {
            instance = new ActivityCenter();
            // initialize runs only on first creation, so the panels are added once.
            instance.initialize();
        }

        return instance;
    }

    public void loadData(DataInputStream stream) throws IOException {
        this.selectPanel(stream.readByte(), stream.readByte());
        GameClient.instance.openScreen(this.getId());
    }

    public int getId() {
        return 338;
    }

    public void initialize() {
        PanelRegistry.registerListener(this);
        this.panels.addElement(this.rechargeTab);
        this.panels.addElement(this.vipInfoTab);
        this.panels.addElement(this.vipGiftTab);
        this.panels.addElement(this.vipPrivilegeTab);
        this.panels.addElement(this.vipShopTab);
        // Opens on VIP info; index 1 matches its place as the second panel added.
        this.currentPanel = this.vipInfoTab;
        this.currentIndex = 1;
    }

    public void draw() {
        super.draw();
        if (!GameClient.smallScreen) {
            UiHelper.drawCoinCounters();
        }

    }
}
