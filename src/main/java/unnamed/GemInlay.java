/*
 * Runs the gem socketing screen as one shared instance, driven by server replies to readState and
 * by taps handled inside paint. A pick from the bag goes through GemInlaySelectCallback, which
 * reads mode to choose its request, and a mode 2 reply loads the target item and its four sockets.
 * Socket buttons send sub-command 5 for an empty socket or 6 for a filled one. A mode 5 reply
 * opens a picker list, and a mode 6 reply fills the feed list and turns on editing and the side
 * panel. In that panel, fed gems raise the socket's exp locally until Save sends the usage or
 * Cancel reloads the item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GemInlay implements Screen {

    private static GemInlay instance;

    /**
     * Equipment item being worked on. It is null until a mode 2 reply and reset clears it; the
     * socket and panel requests read its itemId.
     */
    Item target;
    private Gem[] slots;
    /**
     * Last reply type read by readState, kept even when it matches no case. beginSelect and Cancel
     * put it back to 0. GemInlaySelectCallback sends sub-command 2 in modes 0 and 2, or 3 in mode
     * 5.
     */
    byte mode;
    /**
     * 0-based socket index; requests carry it plus one, so index 0 goes out as 1.
     */
    byte selectedSlot;
    private Vector gems;
    /**
     * Set by a mode 6 reply and cleared by reset or Cancel. While set, canEdit is false and the
     * side panel is drawn if the selected socket holds a gem.
     */
    private boolean editing;

    static final String[] attrNames = {"", "\u7269\u653B", "\u9B54\u653B", "\u7269\u9632", "\u9B54\u9632", "\u751F\u547D", "\u9B54\u6CD5", "\u547D\u4E2D", "\u95EA\u907F", "\u66B4\u51FB", "\u97E7\u6027"};

    private GemInlay() {}

    public static GemInlay getInstance() {
        if (instance == null) {
            instance = new GemInlay();
            instance.initialize();
        }
        return instance;
    }

    private void beginSelect() {
        mode = 0;
        UiHelper.setCallback(new GemInlaySelectCallback(this));
    }

    private boolean canEdit() {
        return UiHelper.canInteract() && !editing;
    }

    @Override
    public void reset() {
        target = null;
        GameClient.instance.inventoryLists[0].removeAllElements();
        GameClient.instance.inventoryLists[1].removeAllElements();

        mode = 0;
        selectedSlot = 0;
        slots = new Gem[4];
        editing = false;
    }

    @Override
    public void onKeyPress(int key) {
        switch (key) {
            case 0x80000:
                GameClient.instance.goBack();
                break;

            default:
        }
    }

    @Override
    public void onTouch(int x, int y) {}

    /**
     * A mode byte that matches no case reads nothing further. awaitingReply is cleared for every
     * reply before its payload is read.
     */
    public void readState(DataInputStream in) throws IOException {
        mode = in.readByte();
        GameClient.awaitingReply = false;

        switch (mode) {
            case 0:
                reset();
                UiHelper.readList(in);
                open();
                break;

            default:
                break;

            case 2:
                target = new Item();
                target.readItem(in);
                UiHelper.replaceItem(target);
                slots = new Gem[4];

                // Each socket starts with an int id. A positive id is followed by a full gem
                // record. Zero or a negative id is followed by a single string, kept in
                // currentEffect and shown as that socket's label.
                for (int i = 0; i < 4; i++) {
                    int gemId = in.readInt();
                    slots[i] = new Gem(this);
                    slots[i].itemId = gemId;

                    if (gemId > 0) {
                        slots[i].read(in);
                    } else {
                        slots[i].currentEffect = in.readUTF();
                    }
                }
                break;

            case 5:
                UiHelper.readListAt(in, 1);
                UiHelper.openList(1, "\u9576\u5D4C");
                break;

            case 6:
                // Replaces the earlier feed list. Here the item id comes before each record,
                // unlike socket records, and a count byte of zero or less gives an empty list.
                gems = new Vector();
                byte gemCount = in.readByte();

                for (int i = 0; i < gemCount; i++) {
                    Gem gem = new Gem(this);
                    gem.itemId = in.readInt();
                    gem.read(in);
                    gems.addElement(gem);
                }

                editing = true;
                break;
        }
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void onRelease(int x, int y) {}

    @Override
    public void onDrag(int x, int y) {}

    public void initialize() {}

    public void paint() {
        if (GameClient.screenRenderer != null) {
            GameClient.screenRenderer.drawTitle("\u9576\u5D4C", true);
            GameClient.screenRenderer.drawDialogButtons(null, "\u8FD4\u56DE");

            if (GameClient.screenRenderer.drawHeaderButton(target == null ? "\u6DFB\u52A0" : "\u66FF\u6362", 50) && canEdit())
                beginSelect();

            if (GameClient.screenRenderer.drawItemBox(target, "\u8BF7\u6DFB\u52A0\u88C5\u5907", 125, 50, MenuScreen.defaultColor, true, "", null) && canEdit())
                beginSelect();

            // Sockets sit 60 px apart, or 50 on a small screen; socket 2 is drawn at y = 2 * 60 +
            // 100 = 220.
            int rowStep = GameClient.smallScreen ? 50 : 60;

            for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                GameClient.screenRenderer.drawSlot(125, slotIndex * rowStep + 100);
                GameClient.screenRenderer.drawField(168, slotIndex * rowStep + 100, 180, false);

                Gem slot = slots[slotIndex];
                String label;
                int maxExp = 0;
                int exp = 0;

                if (slot != null) {
                    label = slot.itemId > 0 ? slot.describe() + " (" + slot.currentEffect + ")" : slot.currentEffect;
                    exp = slot.exp;
                    maxExp = slot.maxExp;
                } else {
                    label = "";
                }

                int hasGem = slot != null && slot.itemId > 0 ? 1 : 0;

                if (hasGem != 0) {
                    GameClient.screenRenderer.drawItemSlot(125, slotIndex * rowStep + 100, slot.iconId, slot.iconFrame, MenuScreen.getMappedColor(slot.quality), true, slot.iconStyle, -1);
                }

                MenuScreen.drawEmbeddedOrText(label, 258, slotIndex * rowStep + 102, 0x11, MenuScreen.getPaletteColor(11));

                ScoreRatio.drawBar(168, slotIndex * rowStep + 126, 180, exp, maxExp);

                String actionLabel = hasGem != 0 ? "\u5347\u7EA7" : "\u9576\u5D4C";

                // A filled socket sends sub-command 6 and an empty one sends 5. Both carry the
                // target's itemId and the 1-based socket, so index 3 sends 4. Nothing is sent
                // without a target or while canEdit is false.
                if (UiHelper.drawButton(actionLabel, 353, slotIndex * rowStep + 107 - 2, 70, editing || GameClient.isDialogOpen)) {
                    if (canEdit() && target != null) {
                        selectedSlot = (byte) slotIndex;
                        if (hasGem != 0) {
                            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212&6&" + target.itemId + "&" + (selectedSlot + 1));
                        } else {
                            editing = false;
                            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212&5&" + target.itemId + "&" + (selectedSlot + 1));
                        }
                    }
                }
            }

            Gem selected = slots[selectedSlot];

            if (editing && selected != null && selected.itemId > 0) {
                byte panelTop = (byte) MenuScreen.panelHeight;
                int panelHeight = GameClient.screenHeight - panelTop - 30;
                // The 160 px panel ends 28 px from the right edge and 30 px above the bottom; on a
                // 640 px wide screen it starts at x 452.
                int panelX = GameClient.screenWidth - 160 - 28;

                GameClient.screenRenderer.drawPanel(panelX, panelTop, 160, panelHeight);

                int lineGap = GameClient.fontHeight + 3;
                int textX = panelX + 15;
                int textY = panelTop + 5;

                MenuScreen.drawEmbeddedOrText(selected.describe(), textX, textY, 0x14, MenuScreen.getPaletteColor(11));
                MenuScreen.drawEmbeddedOrText("\u5F53\u524D: " + selected.currentEffect, textX, textY + lineGap, 0x14, MenuScreen.getPaletteColor(11));
                MenuScreen.drawEmbeddedOrText("\u4E0B\u7EA7: " + selected.nextEffect, textX, lineGap * 2 + textY, 0x14, MenuScreen.getPaletteColor(11));

                int gridX = textX - 10;
                int gridY = textY + (lineGap * 3 + 20);
                // The grid has 4 columns and 4 rows, or 3 rows on a small screen. It shows at most
                // 16 or 12 feed gems, and later ones are neither drawn nor fed.
                int gridRows = GameClient.smallScreen ? 3 : 4;

                GameClient.screenRenderer.drawPanel(gridX - 5, gridY - 10, 160, gridRows * 38 + 20);

                for (int row = 0; row < gridRows; row++) {
                    for (int col = 0; col < 4; col++) {
                        int cellX = gridX + col * 38;
                        int cellY = gridY + row * 38;
                        int cellIndex = row * 4 + col;

                        boolean hovered = GameClient.screenRenderer.drawSlot(cellX, cellY);

                        if (gems != null && cellIndex >= 0 && cellIndex < gems.size()) {
                            Gem gem = (Gem) gems.elementAt(cellIndex);
                            GameClient.screenRenderer.drawItemSlot(cellX, cellY, gem.iconId, gem.iconFrame,
                                    MenuScreen.getMappedColor(gem.quality), true, gem.iconStyle, gem.count);

                            // Each paint pass in which drawSlot returns true for a cell feeds one
                            // gem, as long as count remains and exp is below maxExp. exp can pass
                            // maxExp by one step: exp 90, maxExp 100 and expValue 30 end at 120.
                            // These changes stay local until Save.
                            if (hovered && gem.count > 0 && selected.exp < selected.maxExp) {
                                gem.count--;
                                gem.usedCount++;
                                selected.exp += gem.expValue;
                            }

                            if (gem.count <= 0)
                                MenuScreen.drawPanel(cellX + 1, cellY + 1, GameClient.screenRenderer.slotSize - 2, GameClient.screenRenderer.slotSize - 2);

                            if (gem.level < 10) {
                                Image levelDigits = MenuScreen.getSmallIcon(224);
                                Image frame = MenuScreen.getSmallIcon(225);
                                GameClient.gfx.drawImage(frame, cellX, cellY, 0);
                                ImageUtil.drawNumber(GameClient.gfx, levelDigits, gem.level - 1,
                                        cellX + 1, cellY + 2, levelDigits.getWidth() / 10, 0x14);
                            }
                        }
                    }
                }

                int buttonX = gridX + 5;
                int buttonY = gridY + (gridRows * 38 + 17);

                if (UiHelper.drawButton("\u4FDD\u5B58", buttonX, buttonY, 50, false)) {
                    // The payload is the feed count, then bag index, item id and usedCount for
                    // every feed gem, unused ones included, all joined by '&'. Two gems give
                    // count&bag1&id1&used1&bag2&id2&used2. It follows sub-command 4, the target's
                    // itemId and the 1-based socket, and editing stays set here.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(gems.size());

                    for (int i = 0; i < gems.size(); i++) {
                        Gem gem = (Gem) gems.elementAt(i);
                        buffer.append("&").append(gem.bagIndex).append("&").append(gem.itemId).append("&").append(gem.usedCount);
                    }

                    String s = "S:14212&4&" + target.itemId + "&" + (selectedSlot + 1) + "&" + buffer.toString();
                    GameClient.netConnection.handleRequest(GameClient.netConnection, s);
                }

                // Cancel hides the panel and sends sub-command 2 for the target, the same request
                // a mode 0 pick sends. The local exp and count changes are not sent.
                if (UiHelper.drawButton("\u53D6\u6D88", buttonX + 90, buttonY, 50, false)) {
                    editing = false;
                    mode = 0;
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212&2&" + target.itemId);
                }
            }

            UiHelper.drawHelpButton(23, 1001, MainMenuScreen.getInstance().getUiState().isGuidePending(23), 23);
            UiHelper.drawCoinCounters();
        }
    }

    public void open() {
        GameClient.instance.openScreen(328);
        beginSelect();
    }
}
