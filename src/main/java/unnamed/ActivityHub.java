/*
 * Rebuilds the hub's tab list from server data. loadData reads seven on/off bytes and always lists
 * the daily and enhancement pages first. It then appends each enabled optional page in a fixed
 * order, opens screen 339 and selects the tab the server names. The page objects are built once in
 * the constructor and reused, so each load changes only which of them are listed, not their own
 * state. The adventure page is the shared AdventurePage instance; the rest are created here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Tab screen of activity pages, held as one instance created through getInstance.
 */
public class ActivityHub extends TabScreen {
	private DailyActivityPage dailyActivityPage;
	private TwinPowerPage twinPowerPage;
	private AccumulatedGiftPage accumulatedGiftPage;
	private EnhanceMasterPage enhanceMasterPage;
	private FlashSalePage flashSalePage;
	private AdventurePage adventurePage;
	private TreasureGiftPage treasureGiftPage;
	private FirstRechargePage firstRechargePage;
	private PreDepositPage preDepositPage;
	private static ActivityHub instance;

	/**
	 * Creates the hub on first call and runs initialize only then, so the listener is registered
	 * once; later calls return the same object.
	 */
	public static ActivityHub getInstance() {
		if (instance == null) {
			instance = new ActivityHub();

			instance.initialize();
		}
		return instance;
	}

	public ActivityHub() {
		dailyActivityPage = new DailyActivityPage();
		twinPowerPage = new TwinPowerPage();
		accumulatedGiftPage = new AccumulatedGiftPage();
		enhanceMasterPage = new EnhanceMasterPage();
		flashSalePage = new FlashSalePage();
		adventurePage = AdventurePage.getInstance();
		treasureGiftPage = new TreasureGiftPage();
		firstRechargePage = new FirstRechargePage();
		preDepositPage = new PreDepositPage();
	}

	@Override
	public void loadData(DataInputStream dataInputStream) throws IOException {
		panels.removeAllElements();
		pageTitles = null;
		// Each flag is on only when its byte is exactly 1. This read order is the stream's order,
		// which differs from the order the pages are listed below.
		boolean flashSaleOn = dataInputStream.readByte() == 1;
		boolean adventureOn = dataInputStream.readByte() == 1;
		boolean accumulatedGiftOn = dataInputStream.readByte() == 1;
		boolean twinPowerOn = dataInputStream.readByte() == 1;
		boolean firstRechargeOn = dataInputStream.readByte() == 1;
		boolean treasureGiftOn = dataInputStream.readByte() == 1;
		boolean preDepositOn = dataInputStream.readByte() == 1;
		// The daily and enhancement pages are always the first two tabs.
		panels.addElement(dailyActivityPage);
		panels.addElement(enhanceMasterPage);
		if (twinPowerOn)
			panels.addElement(twinPowerPage);
		if (accumulatedGiftOn)
			panels.addElement(accumulatedGiftPage);
		if (flashSaleOn)
			panels.addElement(flashSalePage);
		if (adventureOn)
			panels.addElement(adventurePage);
		if (firstRechargeOn)
			panels.addElement(firstRechargePage);
		if (treasureGiftOn)
			panels.addElement(treasureGiftPage);
		if (preDepositOn)
			panels.addElement(preDepositPage);
		// ShopScene and VipShopPanel also register under 5 through FlashSalePage's constructor.
		PanelRegistry.register(5, flashSalePage);
		GameClient.instance.openScreen(339);
		// Java evaluates arguments left to right, so the first byte is the tab and the second the
		// panel index; both are read after the screen is opened.
		selectPanel(dataInputStream.readByte(), dataInputStream.readByte());
		GameClient.awaitingReply = false;
	}


	@Override
	public int getId() {
		return 339;
	}


	@Override
	public void initialize() {
		// Registers the hub as a PanelRegistry listener; getInstance calls this once after
		// construction.
		PanelRegistry.registerListener(this);
	}


	@Override
	public void selectPanel(int tab, int panelIndex) {
		super.selectPanel(tab, panelIndex);
	}
}
