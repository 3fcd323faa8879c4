/*
 * Singleton tab screen grouping four reward panels in the order login gift, consume gift, VIP gift
 * and gift code. getInstance builds it on first use and runs initialize once. initialize registers
 * the screen with PanelRegistry and makes the login panel the current one.
 */
package unnamed;

public class RewardTabs extends TabScreen {
	private static RewardTabs instance = null;
	private LoginGiftScreen loginTab = new LoginGiftScreen();
	private GiftCodeScreen exchangeTab = new GiftCodeScreen();
	private VipGiftPanel vipGiftTab = new VipGiftPanel();
	private ConsumeGiftScreen consumeTab = new ConsumeGiftScreen();

	public static RewardTabs getInstance() {
		if (instance == null) {
			instance = new RewardTabs();
			instance.initialize();
		}
		return instance;
	}

	public int getId() {
		return 343;
	}

	public void initialize() {
		PanelRegistry.registerListener(this);
		this.currentPanel = this.loginTab;
		this.panels.addElement(this.loginTab);
		this.panels.addElement(this.consumeTab);
		this.panels.addElement(this.vipGiftTab);
		this.panels.addElement(this.exchangeTab);
	}
}
