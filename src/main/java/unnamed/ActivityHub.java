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

	public static ActivityHub getInstance() {
		if (instance == null) {
			instance = new ActivityHub();

			instance.initialize();
		}
		return instance;
	}

	/**
	 * Every page is built up front, and the adventure page is the shared singleton.
	 */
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
		// Seven status bytes are read in fixed wire order, and only the value 1 enables a page.
		panels.removeAllElements();
		pageTitles = null;
		int seStatus = dataInputStream.readByte();
		boolean se = seStatus == 1;
		int twStatus = dataInputStream.readByte();
		boolean tw = twStatus == 1;
		int jhlbStatus = dataInputStream.readByte();
		boolean jhlb = jhlbStatus == 1;
		int smhdStatus = dataInputStream.readByte();
		boolean smhd = smhdStatus == 1;
		int ejdlStatus = dataInputStream.readByte();
		boolean ejdl = ejdlStatus == 1;
		int tghyStatus = dataInputStream.readByte();
		boolean tghy = tghyStatus == 1;
		int ychgStatus = dataInputStream.readByte();
		boolean ychg = ychgStatus == 1;
		// The daily and enhance pages always come first. The optional pages follow in an order
		// unlike the read order, so each tab's index depends on which flags are set.
		panels.addElement(dailyActivityPage);
		panels.addElement(enhanceMasterPage);
		if (smhd)
			panels.addElement(twinPowerPage);
		if (jhlb)
			panels.addElement(accumulatedGiftPage);
		if (se)
			panels.addElement(flashSalePage);
		if (tw)
			panels.addElement(adventurePage);
		if (ejdl)
			panels.addElement(firstRechargePage);
		if (tghy)
			panels.addElement(treasureGiftPage);
		if (ychg)
			panels.addElement(preDepositPage);
		// ShopScene and VipShopPanel also register under 5 through FlashSalePage's constructor.
		PanelRegistry.register(5, flashSalePage);
		GameClient.instance.openScreen(339);
		// Arguments are evaluated left to right, so the first byte is the tab and the second is
		// the panel. The page is opened before the selection is made.
		selectPanel(dataInputStream.readByte(), dataInputStream.readByte());
		GameClient.awaitingReply = false;
	}


	@Override
	public int getId() {
		return 339;
	}


	@Override
	public void initialize() {
		PanelRegistry.registerListener(this);
	}


	@Override
	public void selectPanel(int tab, int panelIndex) {
		super.selectPanel(tab, panelIndex);
	}
}
