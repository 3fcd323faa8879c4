/*
 * Static drawing and bookkeeping helpers shared by the equipment screens: buttons, tabs, counters,
 * the help icon and the 4 by 4 equipment picker grid. It also reads item lists from server
 * messages into GameClient.instance.inventoryLists and swaps refreshed items into list 0 by id. A
 * panel passes its confirm action to setCallback, which keeps it in one static slot and opens the
 * picker. drawEquipGrid later calls that callback when an item is selected and its add button is
 * pressed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class UiHelper {

	private static Callback callback;

	/**
	 * Returns the tab index selected after this frame, or 0 without drawing when fewer than two
	 * tabs are given. An out-of-range selected wraps: a value at or past the end becomes 0, and a
	 * negative one becomes the last tab.
	 */
	public static byte drawTabs(String[] tabs, int selected) {
		GameClient.instance.emptyText = "";
		byte result;
		if(tabs != null && tabs.length >= 2) {
			int tabWidth;
			if(selected >= tabs.length) {
				selected = 0;
			} else if(selected < 0) {
				selected = tabs.length - 1;
			}

			GameClient.screenRenderer.drawSelectableItem(0, 0, GameClient.screenWidth, MenuScreen.getSmallIcon(85), MenuScreen.getSmallIcon(86));
			GameClient.screenRenderer.drawSelectableItem(0, -5, GameClient.screenWidth, MenuScreen.getSmallIcon(140), null);
			int x = 70;
			int selectedWidth = TextLayout.measureWidth(tabs[0]) + 40;
			int slotCount;
			// At least four slots are laid out; slots past the last tab are drawn but neither
			// labelled nor selectable.
			if(tabs.length > 4) {
				slotCount = tabs.length;
			} else {
				slotCount = 4;
			}

			// too many tabs for the screen: unselected tabs show only their first character
			boolean abbreviate = tabs.length * selectedWidth + 70 - 10 > GameClient.screenWidth;

			for(int index = 0; index < slotCount; ++index) {
				// With four slots each gets (screenWidth - 160) / 4, so a 480 wide screen gives 80
				// px plus a 3 px gap, placing tabs at x 70, 153, 236 and 319. With more slots, the
				// selected tab gets the first tab's text width plus 40 and the other tabs share
				// the remaining width.
				tabWidth = (GameClient.screenWidth - 160 - selectedWidth) / (slotCount - 1);
				if(slotCount == 4) {
					tabWidth = (GameClient.screenWidth - 160) / 4;
				} else if(index == selected && index < tabs.length) {
					tabWidth = selectedWidth;
				}

				// A click counts only with no pending input and on a real tab; tabs drawn later in
				// this pass already use the new selection.
				if(GameClient.screenRenderer.drawSelectableItem(x, -1, tabWidth, MenuScreen.getSmallIcon(selected == index ? 87 : 89), MenuScreen.getSmallIcon(selected == index ? 88 : 90)) && !GameClient.hasPendingInput() && index < tabs.length) {
					selected = index;
					GameClient.resetPointer();
				}

				if(index < tabs.length) {
					MenuScreen.setTextMode(0);
					MenuScreen.drawEmbeddedOrText(abbreviate && selected != index ? tabs[index].substring(0, 1) : tabs[index], x + tabWidth / 2, 3, 17, selected != index?10066329:16777215);
					MenuScreen.resetTextMode();
				}

				tabWidth += 3;
				x += tabWidth;
			}

			result = (byte)selected;
		} else {
			result = 0;
		}

		return result;
	}

	public static void drawBackButton() {
		// Not drawn on small screens; a click posts the same command code that the panels'
		// onKeyPress handle by going back.
		if(!GameClient.smallScreen && drawButton("返回", 18, GameClient.screenHeight - 50, 80, GameClient.hasPendingInput()) && !GameClient.hasPendingInput() && !GameClient.isDialogOpen) {
			GameClient.instance.postEvent(524288);
		}

	}

	public static void drawSelectionMarker(int x, int y) {
		TextRenderer.draw(GameClient.getAnimation(2209), GameClient.iconSize / 2 + x + 2, GameClient.iconSize / 2 + y + 2);
	}

	public static void drawPanelFrame(int x, int y, int width, int height) {
		GameClient.screenRenderer.drawFrame(x, y, width, height);
		x += 20;
		int offsetY;
		if(height >= 40) {
			// A frame 80 tall gives an offset of 20; frames under 40 tall use 5.
			offsetY = height / 4;
		} else {
			offsetY = 5;
		}

		GemMiningScreen.getInstance().drawCountLabel(x + 10, y + offsetY, 100, GameClient.instance.coinsC, true, true);
		GemMiningScreen.getInstance().drawCountLabel(x + 155, y + offsetY, 100, GameClient.instance.coinsA, false, true);
	}

	public static void drawHelpButton(int npcId, int framesId, boolean forceOpen, int guideId) {
		Image icon = MenuScreen.getSmallIcon(241);
		GameClient.gfx.drawImage(icon, 0, 0, 0);
		// Callers read the guide-pending flag before this call clears it, so forceOpen can open
		// the viewer on one frame only after the flag is set.
		MainMenuScreen.getInstance().getUiState().setGuidePending(guideId, false);
		if((GameClient.hitTestArea(0, 0, icon.getWidth() + 10, icon.getHeight() + 10) || forceOpen) && !GameClient.hasPendingInput()) {
			FrameViewer.getInstance().loadFrames(framesId, npcId);
			FrameViewer.getInstance().start();
		}

	}

	public static void openList(int listIndex, String title) {
		Vector items = new Vector();

		for(int index = 0; index < GameClient.instance.inventoryLists[listIndex].size(); ++index) {
			items.addElement((Item) GameClient.instance.inventoryLists[listIndex].elementAt(index));
		}

		GameClient.instance.showItemList(title, items);
	}

	/**
	 * Each call replaces the previously stored callback, opens picker 0 and clears any pending
	 * dialog text and typed input.
	 */
	public static void setCallback(Callback confirmCallback) {
		callback = confirmCallback;
		GameClient.instance.openPicker(0);
		GameClient.instance.pendingDialogText = null;
		GameClient.instance.inputText = null;
	}

	public static void readList(DataInputStream in) throws IOException {
		readListAt(in, 0);
	}

	public static void readListAt(DataInputStream in, int listIndex) throws IOException {
		// The count is a signed byte, so at most 127 items are read. The list is emptied first, so
		// a count of 0 or less leaves it empty.
		byte count = in.readByte();
		GameClient.instance.inventoryLists[listIndex].removeAllElements();

		for(int index = 0; index < count; ++index) {
			Item item = new Item();
			item.readItem(in);
			GameClient.instance.inventoryLists[listIndex].addElement(item);
		}

	}

	public static void drawLabeledField(String label, String text, int x, int y, int width) {
		if(label != null) {
			MenuScreen.drawEmbeddedOrText(label, x, y + 4, 20, MenuScreen.defaultColor);
			byte charWidth = GameClient.fontHeight;
			// The field starts after the label, counted in fontHeight-wide characters. A label
			// containing "κ" after its first character counts as 3.
			x += (label.indexOf("κ") > 0?3:label.length()) * charWidth;
		}

		// The text is centered on the field, at 2 px plus half the width from the field's left
		// edge.
		GameClient.screenRenderer.drawField(x, y, width, false);
		MenuScreen.drawTextCentered(text, x + 2 + width / 2, y + 4);
	}

	public static boolean drawAddOrReplace(Item item) {
		return drawButton(item == null?"添加":"替换", 18, 50, 80, GameClient.isDialogOpen);
	}

	/**
	 * Disabling only grays the icons; the click result is still returned, so callers must check
	 * their own conditions before acting.
	 */
	public static boolean drawButton(String text, int x, int y, int width, boolean disabled) {
		MenuScreen.setTextMode(0);
		Image normal = MenuScreen.getSmallIcon(125);
		Image pressed = MenuScreen.getSmallIcon(126);
		if(disabled) {
			normal = ImageEffects.toGray(normal);
			pressed = ImageEffects.toGray(pressed);
		}

		GameClient.screenRenderer.drawFrame(x - 4, y - 4, width + 9, normal.getHeight() + 8);
		boolean clicked = GameClient.screenRenderer.drawSelectableItem(x, y, width, normal, pressed);
		MenuScreen.drawEmbeddedOrText(text, width / 2 + x, y + 2, 17, MenuScreen.getPaletteColor(11));
		MenuScreen.resetTextMode();
		return clicked;
	}

	public static void drawEquipGrid() {
		int left = GameClient.screenWidth - 190;
		int top;
		if(GameClient.smallScreen) {
			top = 40;
		} else {
			top = 50;
		}

		GameClient.screenRenderer.drawFrame(left, top, 160, 270);
		GameClient.screenRenderer.drawFrame(left, top + 40, 160, 172);
		int gridLeft = left + 5;
		int gridTop = top + 50;
		// Only the first 16 items of pendingItems fit the grid. The slot index is row * 4 + col,
		// so row 2, column 3 shows item 11, drawn 114 px right and 76 px down from the grid
		// origin.
		Vector items = GameClient.instance.pendingItems;

		for(int row = 0; row < 4; ++row) {
			for(int col = 0; col < 4; ++col) {
				int slotX = gridLeft + col * 38;
				int slotY = gridTop + row * 38;
				int index = row * 4 + col;
				boolean clicked = GameClient.screenRenderer.drawSlot(slotX, slotY);
				if(!items.isEmpty() && index >= 0 && index < items.size()) {
					Item item = Item.itemAt(items, index);
					if(item != null) {
						// The slot matching dialogPage becomes GameClient.selectedItem on every
						// frame it is drawn, so the selection follows the highlighted slot.
						if(index == GameClient.instance.dialogPage) {
							GameClient.selectedItem = item;
							drawSelectionMarker(slotX, slotY);
							MenuScreen.drawTextAligned(item.itemName, gridLeft + 80, gridTop - 40);
						}

						GameClient.screenRenderer.drawItemSlot(slotX, slotY, item.typeA, item.typeB, MenuScreen.getMappedColor(item.kind), true, item.extraB, item.level);
						if(clicked) {
							// a second tap on the selected item requests its details
							if(GameClient.instance.dialogPage == index && GameClient.selectedItem != null) {
								GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&0&2&" + GameClient.selectedItem.itemId);
							}

							GameClient.instance.dialogPage = (byte)index;
						}
					}
				}
			}
		}

		int buttonY = gridTop + 177;
		int buttonX = gridLeft + 5;
		// The callback runs only when an item is selected and a callback has been stored.
		if(drawButton("添加", buttonX, buttonY, 60, GameClient.selectedItem == null) && callback != null && GameClient.selectedItem != null) {
			callback.onConfirm();
		}

		buttonX += 80;
		if(drawButton("取消", buttonX, buttonY, 60, false)) {
			GameClient.isDialogOpen = false;
		}

	}

	public static void drawSlots(int x, int y, int count, int selected) {
		Image active = MainMenuScreen.loadImage("h16");
		Image inactive = MainMenuScreen.loadImage("h17");

		for(int index = 0; index < count; ++index) {
			// Slot i is drawn at x + i * (active width + 3); only the selected slot uses the
			// active image.
			GameClient.gfx.drawImage(index == selected?active:inactive, (active.getWidth() + 3) * index + x, y, 0);
		}

	}

	/**
	 * Replaces in place every entry of list 0 whose itemId matches, keeping its position; with no
	 * match the list is unchanged.
	 */
	public static void replaceItem(Item item) {
		for(int index = 0; index < GameClient.instance.inventoryLists[0].size(); ++index) {
			if(((Item) GameClient.instance.inventoryLists[0].elementAt(index)).itemId == item.itemId) {
				GameClient.instance.inventoryLists[0].removeElementAt(index);
				GameClient.instance.inventoryLists[0].insertElementAt(item, index);
			}
		}

	}

	public static void drawCoinCounters() {
		// On small screens both counters move up 30 px, to y 220 and 236.
		MainMenuScreen.getInstance().drawCounter(20, GameClient.smallScreen?220:250, 110, GameClient.instance.coinsC, true, true);
		MainMenuScreen.getInstance().drawCounter(20, 266 + (GameClient.smallScreen?-30:0), 110, GameClient.instance.coinsA, false, true);
	}

	/**
	 * Makes the same checks as EnhancePanel.canOperate, except the popup flag.
	 */
	public static boolean canInteract() {
		return !GameClient.isSelecting && !GameClient.isDialogOpen && !GameClient.messageOpen && !GameClient.loadingShown;
	}
}
