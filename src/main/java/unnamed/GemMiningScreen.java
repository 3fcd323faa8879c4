/*
 * Runs the gem mining screen as one shared instance: a five-tier selector with per-tier counts,
 * action buttons, a summon button and a grid of up to 15 mined entries. readState applies server
 * replies, and type 0 loads tier, coins, flags, counts and entries before opening the screen. The
 * one-click action sets busy. After that, each reply other than type 4 waits 300 ms and sends the
 * mine request again, until a type 4 reply, a full grid or leaving the screen clears busy. While
 * busy, isActive blocks every tap action, and taps are handled inside paint as each button is
 * drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GemMiningScreen implements Screen {

    /**
     * Tier index compared with the five tabs and sent with each mine request. Only a type 0 reply
     * changes it; a tab tap just asks for the change.
     */
    private byte tier;
    private short counter;
    private boolean busy;
    /**
     * When false, the one-click button gets the disabled flag, and handleAction(5) sends the
     * unlock request (4) instead of starting the loop.
     */
    private boolean unlocked;
    private boolean canSummon;
    private int[] tierCounts = new int[5];
    /**
     * Mined items that hold only a name and, in description, an image name; the grid shows up to
     * 15.
     */
    private Vector entries = new Vector();

    private static GemMiningScreen instance;
    private static final String[] minerTitles = {"\u89C1\u4E60\u77FF\u5DE5", "\u4E2D\u7EA7\u77FF\u5DE5", "\u9AD8\u7EA7\u77FF\u5DE5", "\u8D44\u6DF1\u77FF\u5DE5", "\u5FA1\u7528\u77FF\u5DE5"};
    /**
     * Indexes match the choices of handleAction. The null at index 2 is skipped in paint, so
     * choice 2 never occurs.
     */
    private static final String[] menuLabels = {"\u5145\u503C", "\u91D1\u5E01\u5546\u4EBA", null, "\u5B9D\u77F3\u9576\u5D4C", "\u5168\u90E8\u62FE\u53D6", "\u4E00\u952E\u5F00\u91C7"};
    private static final String[] titleIcons = {MenuScreen.formatCode(11), MenuScreen.formatCode(4), MenuScreen.formatCode(2), MenuScreen.formatCode(5), MenuScreen.formatCode(3)};

    private GemMiningScreen() {}

    /**
     * Does nothing while busy or when UiHelper.canInteract is false. Choices 0 and 3 send fixed
     * requests, 1 opens the coin merchant, 4 sends sub-command 5, and 5 either asks to unlock or
     * starts the loop.
     */
    private void handleAction(int choice) {
        if (!isActive())
            return;

        switch (choice) {
            case 0:
                GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14300");
                break;

            case 1:
                CoinMerchantPanel.getInstance().openBuy();
                break;

            case 3:
                GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212");
                break;

            case 4:
                sendCommand(5, 0);
                break;

            case 5:
                if (!unlocked) {
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14216&0&4");
                } else {
                    // busy is set before sending, so the reply keeps the loop going in readState.
                    busy = true;
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14216&0&3&" + tier);
                }
                break;
        }
    }

    public static GemMiningScreen getInstance() {
        if (instance == null) {
            instance = new GemMiningScreen();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Code 3 with value 2 sends S:14216&0&3&2; nothing is sent while isActive is false.
     */
    private void sendCommand(int code, int value) {
        if (isActive()) {
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14216&0&" + code + "&" + value);
        }
    }

    private void drawSummon(int x, int y) {
        int state = canSummon && !GameClient.hasPendingInput() ? 1 : 0;
        Image img = MainMenuScreen.loadImage("i41");

        if (state == 0)
            img = ImageEffects.toGray(img);

        // The hit area is 36x50 and starts 34 px left of x, so it ends 2 px past x. A tap counts
        // only while summoning is allowed, and the isActive gate is applied inside sendCommand.
        if (canSummon && GameClient.hitTestArea(x - 34, y, 36, 50))
            sendCommand(2, 0);

        GameClient.gfx.drawImage(img, x, y, 24);
        GameClient.gfx.setColor(0xffffff);

        // The label starts half the image width left of x, so x 300 with a 40 px image gives 280,
        // at y plus the image height.
        int labelX = x - img.getWidth() / 2;
        int labelY = y + img.getHeight();

        TextLayout.drawTextWithOutline(GameClient.gfx, "\u53EC\u5524", labelX, labelY, state != 0 ? MenuScreen.getPaletteColor(11) : MenuScreen.getPaletteColor(9), MenuScreen.getPaletteColor(8), 0x21);

        drawCountLabel(labelX - 32, labelY - 5, 50, counter, true, false);
    }

    private boolean isActive() {
        return UiHelper.canInteract() && !busy;
    }

    @Override
    public void reset() {
        // Only the entries are cleared; tier, flags, counts and busy keep their values.
        entries.removeAllElements();
    }

    @Override
    public void onKeyPress(int key) {
        switch (key) {
            case 0x80000:
                // Closing ends the one-click loop, so later replies send no more requests.
                busy = false;
                reset();
                GameClient.instance.goBack();
                break;
        }
    }

    @Override
    public void onTouch(int x, int y) {}

    /**
     * Shows value when it is positive, otherwise coinsC (showCoinsC) or coinsA. The icon is drawn,
     * and the panel shifted right by its width, only when withIcon is set.
     */
    public void drawCountLabel(int x, int y, int width, int value, boolean showCoinsC, boolean withIcon) {
        int offset = 0;
        Image icon = GameClient.loadSprite(0, showCoinsC ? 9 : 10);
        int amount = showCoinsC ? GameClient.instance.coinsC : GameClient.instance.coinsA;

        if (value > 0)
            amount = value;

        Image digits = MenuScreen.getButtonIcon(36);
        int digitWidth = digits.getWidth() / 10;

        // The panel starts at x + 2, shifted right by the icon width when withIcon is set. The
        // number is centered at that start plus width / 2, so a width of 50 puts it 25 px in.
        GameClient.screenRenderer.drawPanel((withIcon ? icon.getWidth() : offset) + x + 2, y + 3, width, GameClient.fontHeight);

        if (withIcon) {
            ImageUtil.drawImage(GameClient.gfx, icon, x, y, 0x14);
        }

        ImageUtil.drawNumber(GameClient.gfx, digits, amount, (withIcon ? icon.getWidth() : offset) + x + 2 + width / 2, y + 6, digitWidth, 0x11);
    }

    public void readState(DataInputStream in) throws IOException, InterruptedException {
        boolean selected = true;

        // Type 0 has no break and runs into default, as do unknown types; type 4 only clears busy.
        switch (in.readByte()) {
            case 0:
                reset();
                // Fields are read in wire order: tier, coinsC, coinsA, unlocked, canSummon,
                // counter, five tier counts, then the entries.
                tier = in.readByte();

                GameClient.instance.coinsC = in.readInt();
                GameClient.instance.coinsA = in.readInt();

                unlocked = in.readByte() > 0;
                canSummon = in.readByte() > 0;
                counter = in.readShort();

                for (int i = 0; i < 5; i++)
                    tierCounts[i] = in.readInt();

                // A count byte of zero or less reads no entries.
                byte entryCount = in.readByte();
                for (int i = 0; i < entryCount; i++) {
                    Item item = new Item();
                    item.itemName = in.readUTF();
                    item.description = in.readUTF();
                    entries.addElement(item);
                }

                open();

            default:
                // Fifteen entries fill the 3 by 5 grid, which ends the loop.
                if (entries.size() >= 15) {
                    busy = false;
                }

                if (busy) {
                    // The sleep blocks the calling thread and lets InterruptedException escape to
                    // the caller.
                    Thread.sleep(300L);
                    // The screen may have been closed during the pause.
                    if (busy)
                        GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14216&0&3&" + tier);
                }

                // selected is always true here, so awaitingReply simply follows busy.
                GameClient.awaitingReply = busy ? selected : false;
                break;

            case 4:
                busy = false;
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
            GameClient.screenRenderer.drawTitle("\u5F00\u91C7\u5B9D\u77F3", true);
            UiHelper.drawBackButton();

            // On a 640 px screen the tab column starts at x 520, or 540 on a small screen; rows
            // are 57 px apart, or 50.
            int panelX = GameClient.screenWidth - 120 + (GameClient.smallScreen ? 20 : 0);
            int rowHeight = GameClient.smallScreen ? 50 : 57;

            MainMenuScreen.loadImage("a28");

            for (int idx = 0; idx < minerTitles.length; idx++) {
                String label = titleIcons[idx] + minerTitles[idx];
                drawCountLabel(panelX, rowHeight * idx + 53 + 24, 80, tierCounts[idx], false, false);

                // A tab tap sends sub-command 3 only when selected is true, which means the
                // current tier's tab, or tab 0 while no input is pending.
                boolean selected = idx == tier;
                if (idx == 0 && idx != tier) selected = !GameClient.hasPendingInput();

                if (GameClient.screenRenderer.drawTabButton(label, panelX, 53 + rowHeight * idx, 80, selected))
                    if (selected)
                        sendCommand(3, idx);
            }

            for (int idx = 0; idx < menuLabels.length; idx++) {
                String label = menuLabels[idx];
                if (label == null) continue;

                boolean disabled = GameClient.hasPendingInput();
                // Every button is disabled while input is pending, and the one-click button also
                // while not unlocked.
                if (idx == 5 && !unlocked) disabled = true;

                if (UiHelper.drawButton(label, 20, idx * 33 + 53, 80, disabled)) {
                    try {
                        handleAction(idx);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            Image titleIcon = MenuScreen.getSmallIcon(25);
            if (GameClient.smallScreen) {
                GameClient.gfx.drawImage(titleIcon, panelX + 60 - 50, 53, 24);
            } else {
                GameClient.gfx.drawImage(titleIcon, panelX - 50, 43, 24);
            }

            drawSummon(panelX - 10, rowHeight * 3 + 53 - 3);

            // listX adds 80 on a small screen, where columns are 52 px apart instead of 70; rows
            // are always 80 px apart.
            int listX = panelX - 50 - titleIcon.getWidth() + (GameClient.smallScreen ? 80 : 0);
            byte cellSize = GameClient.screenRenderer.slotSize;

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 5; col++) {
                    int index = row * 5 + col;
                    // The break ends only the current row; later rows start at higher indexes and
                    // break at once.
                    if (index >= entries.size()) break;

                    Item item = (Item) entries.elementAt(index);
                    int cellX = (GameClient.smallScreen ? 52 : 70) * col + listX;
                    int cellY = row * 80 + 63;

                    GameClient.screenRenderer.drawSlot(cellX, cellY);
                    // description holds the image name to load for the entry's icon.
                    Image itemIcon = MainMenuScreen.loadImage(item.description);

                    if (itemIcon != null) {
                        GameClient.gfx.drawImage(itemIcon, cellSize / 2 + cellX, cellSize / 2 + cellY, 3);
                    }

                    int textX = cellX + cellSize / 2;
                    MenuScreen.drawTextCentered(item.itemName, textX, cellY + cellSize + 3);
                }
            }

            int rowY = titleIcon.getHeight() + 20;
            int barY = (GameClient.smallScreen ? -20 : 0) + rowY + 33;
            int barWidth = GameClient.screenWidth / 5;

            // Value 0 makes both panels show stored coins: coinsC first, then coinsA one fifth of
            // the screen plus 50 px to the right.
            drawCountLabel(listX, barY, barWidth, 0, true, true);
            drawCountLabel(GameClient.screenWidth / 5 + listX + 50, barY, barWidth, 0, false, true);

            UiHelper.drawHelpButton(24, 1008, MainMenuScreen.getInstance().getUiState().isGuidePending(24), 24);
        }
    }

    public void open() {
        initialize();
        GameClient.instance.openScreen(331);
    }
}
