/*
 * Draws the exploration screen. It shows three level tabs and a 3-by-6 item grid taken from the
 * inventory list of the selected level. Below are three run-count buttons with their costs, and
 * beside them a bag of rewards that loadData fills from the server. Level selection lives in
 * MenuScreen.selectedIndex, grid selection in MenuScreen's cell fields and bag selection in
 * GameClient.instance.dialogPage, so this state is shared outside the panel. Actions follow a
 * select-then-confirm pattern: the first tap selects, and a second tap on the same cell or button
 * sends a request over netConnection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class AdventurePage extends ItemListPanel {
	/**
	 * Indexed by level in the tab row and by count option in the cost row, so the three arrays
	 * need the same length of 3.
	 */
	private String[] colorCodes = new String[]{MenuScreen.formatCode(4), MenuScreen.formatCode(2), MenuScreen.formatCode(5)};
	private String[] levelNames = new String[]{"初级探险", "中级探险", "高级探险"};
	private String[] countLabels = new String[]{"探险1次", "探险10次", "探险30次"};
	/**
	 * Index into countLabels; stays 0 until another count button is tapped.
	 */
	private int selectedCountOption;
	/**
	 * Reward items from the latest loadData; the bag section and the take-all button read it.
	 */
	private Vector rewards;
	private static AdventurePage instance;
	private int slotIndex;
	private int rowIndex;
	private int tabIndex;

	public AdventurePage() {
		super("战神探险");

		rewards = new Vector<>();

		tabIndex = slotIndex = rowIndex = 0;

		initialize();
		PanelRegistry.register(33, this);
	}

	/**
	 * Returns the shared panel, creating it on first call; ActivityHub takes its adventure page
	 * from here.
	 */
	public static AdventurePage getInstance() {
		if (instance == null) {
			instance = new AdventurePage();

			instance.initialize();
		}
		return instance;
	}

	@Override
	public void loadData(DataInputStream dataInputStream) throws IOException {
		rewards.removeAllElements();
		// The count is a signed short, so zero or a negative value leaves the bag empty.
		int count = dataInputStream.readShort();

		for (int i = 0; i < count; ++i) {
			Item item = new Item();
			item.readItem(dataInputStream);
			rewards.addElement(item);
		}
	}

	@Override
	public void draw() {
		refreshIfNeeded();

		UiHelper.drawBackButton();

		GameClient.screenRenderer.clear();

		// On small screens every element shifts 100 px left and 5 px up.
		int dx = GameClient.smallScreen ? -100 : 0;
		int dy = GameClient.smallScreen ? -5 : 0;

		for (int i = 0; i < levelNames.length; ++i) {
			// A tapped tab becomes the selected level, which picks both the grid's inventory list
			// and the slice of costs shown.
			if (GameClient.screenRenderer.drawTabButton(colorCodes[i] + levelNames[i], dx + 130 + i * 107, dy + 50, 100, MenuScreen.selectedIndex == i))
				MenuScreen.selectedIndex = (byte) i;
		}

		GameClient.screenRenderer.drawFrame(dx + 120, dy + 80, 330, 180);

		// The grid is 3 rows by 6 columns with index y*6+x, so row 1, column 2 gives 8. The
		// selection is held in selectedCellRow and selectedCellColumn.
		for (byte y = 0; y < 3; y = (byte) (y + 1)) {
			for (int x = 0; x < 6; ++x) {
				int rx = dx + 140 + x * 50;
				int ry = dy + 100 + y * 52;
				int cellIndex = y * 6 + x;
				GameClient.screenRenderer.drawSlot(rx, ry);
				if (MenuScreen.selectedCellRow == y && MenuScreen.selectedCellColumn == x) {
					UiHelper.drawSelectionMarker(rx, ry);
					// The selected cell's item, or null if the cell is empty, becomes the global
					// selection.
					GameClient.selectedItem = Item.itemAt(GameClient.instance.inventoryLists[MenuScreen.selectedIndex], cellIndex);
				}
				if (GameClient.hitTestArea(rx, ry, GameClient.screenRenderer.cellSpacing, GameClient.screenRenderer.cellSpacing)) {
					// Only a second tap on an already selected, non-empty cell sends the item
					// request; the first tap just moves the selection.
					if (MenuScreen.selectedCellRow == y && MenuScreen.selectedCellColumn == x && GameClient.selectedItem != null)
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&0&2&" + GameClient.selectedItem.itemId);

					MenuScreen.selectedCellRow = y;
					MenuScreen.selectedCellColumn = (byte) x;
				}
				Item item = Item.itemAt(GameClient.instance.inventoryLists[MenuScreen.selectedIndex], cellIndex);
				if (item != null) {
					GameClient.screenRenderer.drawItemSlot(rx, ry, item.typeA, item.typeB, MenuScreen.getPaletteColor(item.kind), item.isConsumable(), item.extraB, -1);
					if (MenuScreen.selectedCellRow == y && MenuScreen.selectedCellColumn == x)
						GameClient.instance.showTooltip(item.itemName, rx, ry);
				}
			}
		}

		GameClient.screenRenderer.drawFrame(dx + 120, dy + 260, 330, 58);
		for (int option = 0; option < countLabels.length; ++option) {
			Image digits = MainMenuScreen.loadImage("77");
			// Costs are a flat array with three entries per level, so level 2, option 1 reads
			// index 7. Without a cost array, each cost shows as 0.
			int cost = GameClient.instance.exploreCosts == null ? 0 : GameClient.instance.exploreCosts[MenuScreen.selectedIndex * 3 + option];
			GameClient.screenRenderer.drawNumber(digits, dx + 120 + option * 107 + 50, dy + 302, cost, 17);
			GameClient.gfx.drawImage(MainMenuScreen.loadImage("a56"), dx + 130 + option * 107 + 50 + 10, dy + 300, 20);
			if (GameClient.screenRenderer.drawTabButton(colorCodes[option] + countLabels[option], dx + 130 + option * 107, dy + 270, 100, selectedCountOption == option)) {
				// Tapping the option that is already selected sends the run request with the
				// current level and option; tapping another option only selects it.
				if (option == selectedCountOption)
					GameClient.netConnection.handleRequest(GameClient.netConnection, "S:18245&" + MenuScreen.selectedIndex + "&" + selectedCountOption);
				selectedCountOption = option;
			}
		}


		GameClient.screenRenderer.drawFrame(dx + 450, dy + 45, 160, 270);

		drawText("探险包裹" + "(" + rewards.size() + ")", MenuScreen.getPaletteColor(3), dx + 460 + 75, dy + 50, 17);

		GameClient.screenRenderer.drawFrame(dx + 450, dy + 70, 160, 200);
		// Clips the bag to its 200 px frame, so rows past roughly the fifth are hidden.
		GameClient.gfx.setClip(dx + 450, dy + 70, 160, 200);

		for (int i = 0; i < 4; ++i) {
			// There are four columns, and as many rows as the larger of the reward count and 5.
			// The index is row*4+column, so row 2, column 3 is 11; slots past the list end draw
			// empty.
			for (int j = 0; j < Math.max(rewards.size(), 5); ++j) {
				int rx = i * 38 + (dx + 455);
				int ry = j * 38 + (dy + 75);
				int itemIndex = j * 4 + i;
				boolean tapped = GameClient.screenRenderer.drawSlot(rx, ry);

				if (itemIndex >= 0 && itemIndex < rewards.size()) {
					Item reward = (Item) rewards.elementAt(itemIndex);
					// The bag's selection is stored in dialogPage as a byte.
					if (itemIndex == GameClient.instance.dialogPage) {
						UiHelper.drawSelectionMarker(rx, ry);
						GameClient.selectedItem = reward;
						GameClient.instance.showTooltip(reward.itemName, rx, ry);
					}

					GameClient.screenRenderer.drawItemSlot(rx, ry, reward.typeA, reward.typeB, MenuScreen.getPaletteColor(reward.kind), true, reward.extraB, reward.level);

					if (tapped) {
						// Same two-tap rule as the grid: a tap on the already selected reward
						// sends the item request.
						if (GameClient.instance.dialogPage == itemIndex && GameClient.selectedItem != null)
							GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&0&2&" + GameClient.selectedItem.itemId);

						GameClient.instance.dialogPage = (byte) itemIndex;
					}

				}
			}
		}

		// Restores a full-screen clip so later drawing is not cut to the bag area.
		GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);

		// Disabled while the bag is empty; otherwise it sends the take-all request.
		if (UiHelper.drawButton("全部取出", dx + 465, dy + 278, 120, this.rewards.isEmpty())) {
			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:18244&-1");
			GameClient.awaitingReply = false;
		}
	}

	@Override
	public void onClick() {
		// Sends this page's request, then clears awaitingReply and sets dirty rather than waiting
		// for a reply.
		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:18241&0");
		GameClient.awaitingReply = false;
		dirty = true;
	}

	@Override
	public void onSelect() {
		// Wraps onClick so a failure while sending is printed instead of thrown to the caller.
		try {
			onClick();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
