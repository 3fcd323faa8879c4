/*
 * Lists entries in two tabs chosen by MenuScreen.selectedIndex: tab 0 copies GameClient.npcList,
 * and tab 1 asks the server for a list and fills items in loadData. The constructor registers the
 * panel with PanelRegistry under 0x27. draw runs each frame: it handles tab taps, sets the tab's
 * height and rowHeight, draws tab 1's action buttons and calls initLayout. initLayout rebuilds or
 * requests the list and recomputes the layout. The inherited dirty flag gates tab 1's request:
 * onClick and loadData set it, and only tab 0 clears it, so coming back to tab 1 from tab 0 asks
 * again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class PlayerListPanel extends ItemListPanel {
    /**
     * Shared panel made by getInstance.
     */
    private static PlayerListPanel instance;
    /**
     * Indexed by MenuScreen.selectedIndex. Tab 1 uses the wide layout and fills its list from network data.
     */
    private static final String[] tabNames = {"NPC列表", "周围玩家"};
    /**
     * Icon ids for tab-1 entries, indexed [gender][job - 3]. The gender byte must be 0 or 1 and the
     * job 3 to 8, or loading throws.
     */
    private int[][] jobIcons = {{0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f}, {0x50, 0x51, 0x52, 0x53, 0x54, 0x55}};

    public PlayerListPanel() {
        // Takes its title from the current MenuScreen.selectedIndex; getInstance sets MenuScreen.selectedIndex to 0 first, so the panel
        // opens on tab 0.
        super(tabNames[MenuScreen.selectedIndex]);
        PanelRegistry.registerListener(this);
        PanelRegistry.register(0x27, this);
    }

    /**
     * Only tab 1 gets wideLayout, and the title follows the tab; the list itself is refilled by
     * the next initLayout.
     */
    private void selectTab(int tabIndex) {
        MenuScreen.selectedIndex = (byte) tabIndex;
        wideLayout = (MenuScreen.selectedIndex == 1);
        title = tabNames[MenuScreen.selectedIndex];
    }

    public static PlayerListPanel getInstance() {
        if (instance == null) {
            MenuScreen.selectedIndex = 0;
            instance = new PlayerListPanel();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Tab 0 rebuilds the list from GameClient.npcList on every call. Tab 1 requests the list only while
     * dirty and GameClient.awaitingReply are both false; if the request throws, layout still runs.
     */
    private void initLayout() {
        switch (MenuScreen.selectedIndex) {
            case 0: {
                // Tab 0 clears and refills on every call, so the list mirrors the current npcList,
                // and a null or empty npcList leaves it empty. Clearing dirty here lets tab 1
                // request again after a switch.
                items.removeAllElements();
                dirty = false;
                if (items.isEmpty() && GameClient.npcList != null && GameClient.npcList.length > 0) {
                    Vector<Object> targetItems = new Vector<Object>();
                    for (int i = 0; i < GameClient.npcList.length; i++) {
                        targetItems.addElement(GameClient.npcList[i]);
                    }
                    setItems(targetItems);
                }
                break;
            }
            case 1: {
                if (!dirty && !GameClient.awaitingReply) {
                    try {
                        onClick();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        computeLayout();
    }

    @Override
    public void onKeyPress(int keyCode) {
        // Only 0x80000 does anything: it returns to the previous screen.
        switch (keyCode) {
            case 0x80000:
                GameClient.instance.goBack();
                break;
        }
    }

    @Override
    public void loadData(DataInputStream in) throws IOException {
        // Ignored unless tab 1 is showing. Record: count byte, then per entry a UTF name, int id,
        // job byte and gender byte. The count is signed, so 127 is the most entries and a negative
        // count loads none.
        if (MenuScreen.selectedIndex == 1) {
            items.removeAllElements();
            byte count = in.readByte();
            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                item.itemName = in.readUTF();
                item.itemId = in.readInt();
                byte job = in.readByte();
                byte gender = in.readByte();
                item.category = ACTION_TYPE_B;
                // Example: gender 1 and job 5 pick jobIcons[1][2], which is 0x52.
                item.typeB = (byte) jobIcons[gender][job - 3];
                items.addElement(item);
            }
            // Marks the list as loaded so initLayout stops requesting it.
            dirty = true;
        }
    }

    @Override
    public int getId() {
        // Same id that onShow passes to openScreen.
        return 0x155;
    }

    @Override
    public void initialize() {
        super.initialize();
        wideLayout = false;
        hasTitle = true;
        selectOnRelease = true;
        // Tab 0 defaults: narrow layout, a title bar, selection on release and a top edge at y 50.
        y = 50;
    }

    @Override
    public void draw() {
        super.draw();
        if (GameClient.smallScreen) {
            byte selectedTab = UiHelper.drawTabs(tabNames, MenuScreen.selectedIndex);
            if (selectedTab != MenuScreen.selectedIndex) {
                selectTab(selectedTab);
            }
        } else {
            for (int i = 0; i < tabNames.length; ++i) {
                // On larger screens the tabs stack 40px apart from y 60, and a button that returns
                // true switches to its tab.
                if (!GameClient.screenRenderer.drawTabButton(tabNames[i], 20, i * 40 + 60, 80, MenuScreen.selectedIndex == i)) {
                    continue;
                }
                selectTab(i);
            }
        }
        if (MenuScreen.selectedIndex == 1) {
            // Tab 1 is shorter to leave room for the button bar below it; tab 0 uses height 250
            // and rows of 45.
            height = GameClient.smallScreen ? 200 : 230;
            rowHeight = GameClient.smallScreen ? 37 : 40;
            drawButtons();
        } else {
            height = 250;
            rowHeight = 45;
        }
        // Runs on every frame, so tab 0's list is rebuilt each frame.
        initLayout();
        UiHelper.drawBackButton();
        GameClient.screenRenderer.handleCloseTap();
    }

    public void drawButtons() {
        if (MenuScreen.selectedIndex != 1) {
            return;
        }
        Item selectedItem = null;
        // The selection is read only when selectedIndex lies inside items; an exception from
        // itemAt is ignored and leaves no selection.
        if (!items.isEmpty() && selectedIndex >= 0 && selectedIndex < items.size()) {
            try {
                selectedItem = Item.itemAt(items, selectedIndex);
            } catch (Exception e) {
            }
        }
        boolean hasSelection = selectedItem != null;
        String[] buttonLabels = {"观察", "交友", "组队", "私聊"};
        // Buttons sit 95px apart in a bar 65px below the list height. On a small screen with
        // height 200 they start at x 85, 180, 275 and 370, at y 272.
        int buttonBaseX = GameClient.smallScreen ? 85 : 185;
        int buttonTopY = this.height + 45 + 20;
        GameClient.screenRenderer.drawFrame(GameClient.smallScreen ? 15 : 115, this.height + 45 + 20, 500, 40);
        for (int i = 0; i < buttonLabels.length; ++i) {
            // Buttons are drawn disabled while input is pending or nothing is selected, and a
            // press without a selection is ignored.
            if (!UiHelper.drawButton(buttonLabels[i], buttonBaseX + i * 95, buttonTopY + 7, 80, GameClient.hasPendingInput() || !hasSelection) || !hasSelection) {
                continue;
            }
            if (selectedItem == null) {
                return;
            }
            if (selectedItem.itemId <= 0) {
                GameClient.instance.showMessage("\u9009\u62e9\u9519\u8bef...");
                return;
            }
            switch (i) {
                case 3: {
                    // Button 3 starts a draft on chat channel 1 with the item id as its target;
                    // buttons 0 to 2 send a request string with the id appended.
                    GameClient.instance.chatPanel.setDraft((byte) 1, "" + selectedItem.itemId, true);
                    break;
                }
                case 2: {
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12903&0&" + selectedItem.itemId);
                    break;
                }
                case 1: {
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12207&0&0&" + selectedItem.itemId);
                    break;
                }
                case 0: {
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&12&" + selectedItem.itemId);
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Refreshes the list before opening the screen.
        initLayout();
        GameClient.instance.openScreen(0x155);
    }

    @Override
    public void onClick() {
        // Only tab 1 sends the request. Clearing awaitingReply and setting dirty stop initLayout
        // from asking again until tab 0 clears dirty.
        if (MenuScreen.selectedIndex == 1) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12165&39&0");
            GameClient.awaitingReply = false;
            dirty = true;
        }
    }
}
