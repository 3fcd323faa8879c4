/*
 * Draws the backpack screen each frame. It first syncs scroll state and copies the player's slot
 * data into the shared draw buffer. It then draws the inventory and a row of buttons whose server
 * requests expand, sort, view or compare, use, equip or unequip, share and sell. The action
 * button's label and request depend on the selected item's category, the selected tab and whether
 * the group chat is open. On small screens, drawSlots adds a currency row through drawSlotIcon,
 * drawSlotForKind and drawCoinAmount, called in that order.
 */
package unnamed;

/**
 * Backpack panel: a frame with action buttons that send server commands, plus a currency row when
 * smallScreen is set.
 */
public class BackpackPage extends ItemListPanel {
	public BackpackPage() {
		super("我的背包");
		listEnabled = false;
		hasTitle = false;

		// With smallScreen the panel is inset 15 px at each side and 30 px at top and bottom, so an
		// 800-wide screen gives width 770.
		if (GameClient.smallScreen) {
			x = 15;
			y = 30;
			width = GameClient.screenWidth - 30;
			height = GameClient.screenHeight - 60;
		}
	}

	/**
	 * Maps a slot type to its currency field: 0 to coinsA, 1 to coinsC and 2 to coinsB. Any other
	 * type draws nothing.
	 */
	private void drawSlotIcon(int posX, int posY, int type) {
		switch (type) {
			case 0:
				drawSlotForKind(posX, posY, type, GameClient.instance.coinsA);
				break;
			case 1:
				drawSlotForKind(posX, posY, type, GameClient.instance.coinsC);
				break;
			case 2:
				drawSlotForKind(posX, posY, type, GameClient.instance.coinsB);
				break;
		}
	}

	/**
	 * Draws the icon, a frame one sixth of the screen wide beside it, and the amount at that
	 * frame's midpoint. The digit sprite is split into ten equal cells, so a 200 px wide sprite
	 * gives 20 px per digit.
	 */
	private void drawCoinAmount(int posX, int posY, Image icon, int amount) {
		Image countSprite = MenuScreen.getButtonIcon(77);
		int countSpacing = countSprite.getWidth() / 10;
		int availableWidth = GameClient.screenWidth / 6;
		GameClient.screenRenderer.drawFrame(GameClient.iconSize + posX, posY + 3, availableWidth, GameClient.fontHeight);
		ImageUtil.drawImage(GameClient.gfx, icon, posX, posY, 20);
		ImageUtil.drawNumber(GameClient.gfx, countSprite, amount, GameClient.iconSize + posX + availableWidth / 2, posY + 6, countSpacing, 17);
	}

	/**
	 * Picks sprite 10, 9 or 8 of group 0 for types 0, 1 and 2.
	 */
	private void drawSlotForKind(int posX, int posY, int type, int amount) {
		switch (type) {
			case 0:
				drawCoinAmount(posX, posY, GameClient.loadSprite(0, 10), amount);
				break;
			case 1:
				drawCoinAmount(posX, posY, GameClient.loadSprite(0, 9), amount);
				break;
			case 2:
				drawCoinAmount(posX, posY, GameClient.loadSprite(0, 8), amount);
				break;
		}
	}

	@Override
	public void draw() {
		// Publishes the scroll position to equipIndex and bounds scrolling by shopCount before
		// anything is drawn.
		GameClient.instance.equipIndex = scrollOffset;
		maxScroll = GameClient.instance.shopCount;

		GameClient gc = GameClient.instance;
		// Copies drawBuffer.length entries, so slotData must be at least that long.
		for (int i = 0; i < gc.drawBuffer.length; i++) {
			gc.drawBuffer[i] = GameClient.player.slotData[i];
		}

		int offsetX = GameClient.smallScreen ? 10 : 110;

		int offsetY = GameClient.smallScreen ? 60 : 65;

		MenuScreen renderer = GameClient.screenRenderer;
		renderer.drawFrame(offsetX - 5, 35, GameClient.screenWidth - offsetX - 5, 310);

		// canAct is false while input is pending; each button is then drawn disabled and also
		// checks canAct before sending.
		boolean canAct = !GameClient.hasPendingInput();

		int buttonY = GameClient.smallScreen ? 285 : 290;
		renderer.drawFrame(offsetX - 5, offsetY - 30, 200, 285);
		renderer.drawFrame(offsetX + 192, offsetY - 30, 326, 285);

		renderer.drawBackpack(offsetX, offsetY);


		// Shows statValues[1] over the size of inventory list 1.
		MenuScreen.drawEmbeddedOrText("空间：" + gc.statValues[1] + "/" + gc.inventoryLists[1].size(), offsetX + 10, offsetY - 30 + 275, 36,
				MenuScreen.defaultColor);


		if (UiHelper.drawButton("扩包", offsetX + 120, offsetY + 225, 60, !canAct)) {
			if (canAct)
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12815&0");
		}
		// Without a category-1 selection, the action button inserts into the open group chat, or
		// uses the item otherwise.
		int defaultAction = GameClient.isGroupOpen ? 2 : 0;

		if (UiHelper.drawButton("整理", offsetX + 202, buttonY, 70, !canAct)) {
			if (canAct)
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12804&0");
		}

		String actionLabel = GameClient.isGroupOpen ? "插入" : "使用";
		int actionCode = 0;
		boolean useDisabled;

		String viewLabel;
		int viewAction;

		if (GameClient.selectedItem != null) {
			// For category-1 items with the group chat open, the action inserts. On tab 0 it
			// unequips and the second button views; on other tabs it equips and the second button
			// compares.
			switch (GameClient.selectedItem.category) {
				case 1:
					actionLabel = GameClient.isGroupOpen ? "插入" : MenuScreen.selectedIndex == 0 ? "卸下" : "装备";
					actionCode = GameClient.isGroupOpen ? 2 : MenuScreen.selectedIndex == 0 ? 3 : 1;

					viewLabel = MenuScreen.selectedIndex == 0 ? "查看" : "对比";
					viewAction = MenuScreen.selectedIndex == 0 ? 0 : 1;
					break;

				default:
					actionCode = defaultAction;

					viewLabel = "查看";
					viewAction = 0;
					break;
			}
		} else {
			actionCode = defaultAction;

			viewLabel = "查看";
			viewAction = 0;
		}

		// With no selection, view is disabled, and through actionDisabled every action is too. So
		// selectedItem is non-null whenever a request below reads it.
		boolean viewDisabled = GameClient.selectedItem == null || !canAct;
		if (UiHelper.drawButton(viewLabel, offsetX + 202 + 80, buttonY, 70, viewDisabled)) {
			if (GameClient.selectedItem != null && canAct) {
				// Action 0 sends the view request and action 1 the compare request.
				switch (viewAction) {
					case 0:
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&0&1&" + GameClient.selectedItem.itemId);
						break;
					case 1:
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12809&" + GameClient.selectedItem.itemId);
						break;
				}
			}
		}

		// For the use action, only category 0 items leave the button enabled, and only while no
		// input is pending.
		useDisabled = !canAct;
		if (GameClient.selectedItem != null && actionCode == 0) {
			if (GameClient.selectedItem.category != 0)
				useDisabled = true;
		}

		// The "use" action is disabled by the item's category and pending input; other actions follow the view button.
		boolean actionDisabled = (GameClient.selectedItem != null && actionCode == 0) ? useDisabled : viewDisabled;
		if (UiHelper.drawButton(actionLabel, offsetX + 202 + 160, buttonY, 70, actionDisabled)) {
			if (!actionDisabled)
				switch (actionCode) {
					case 1:
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12806&1&" + GameClient.selectedItem.itemId + "&" + GameClient.selectedItem.gridX);
						break;
					case 2:
						GameClient.instance.chatPanel.shareItem();
						break;
					case 3:
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12807&" + GameClient.selectedItem.itemId);
						break;
					case 0:
						GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12802&" + GameClient.selectedItem.itemId + "&" + GameClient.selectedItem.gridX);
						break;
				}
		}

		// Selling needs a selection, no pending input and a tab other than 0; the request carries
		// item id, gridX and level.
		boolean canSell = (!viewDisabled && MenuScreen.selectedIndex != 0);
		if (UiHelper.drawButton("卖出", offsetX + 202 + 240, buttonY, 70, !canSell)) {
			if (canSell)
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:13302&0&" + GameClient.selectedItem.itemId + "&" + GameClient.selectedItem.gridX + "&" + GameClient.selectedItem.level);
		}
		// Without smallScreen the renderer is cleared, so the currency row appears only in that
		// mode.
		if (!GameClient.smallScreen)
			renderer.clear();
		else
			drawSlots();
	}

	/**
	 * Places the row 90 px above the bottom, starting 50 px left of centre. coinsC and coinsB sit
	 * side by side, a quarter screen plus 10 px apart, and coinsA is 20 px below the first. On an
	 * 800 px screen the two top slots start at 350 and 560.
	 */
	public void drawSlots() {
		int posX = GameClient.screenWidth / 2 - 50;
		int posY = GameClient.screenHeight - 90;

		GameClient.screenRenderer.drawFrame(posX - 5, posY - 5, 300, 50);

		drawSlotIcon(posX, posY, 1);
		drawSlotIcon(posX + GameClient.screenWidth / 4 + 10, posY, 2);
		drawSlotIcon(posX, posY + 20, 0);
	}
}
