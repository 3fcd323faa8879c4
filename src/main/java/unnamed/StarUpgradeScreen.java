/*
 * Runs the star upgrade screen as one shared instance. A picker, armed on open or by the add
 * button or item box, sends the chosen item through StarUpgradeSelectCallback. The type 2 reply
 * then sets the target, level, five display strings and three flags. paint draws four labelled
 * rows, or five when hasExtraSlot is set, and handles the upgrade button and the protection
 * checkbox in the same pass. The upgrade button reuses the onKeyPress path, and the requests here
 * are S:14214 strings carrying a sub-command and the target's itemId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class StarUpgradeScreen implements Screen {

    private static StarUpgradeScreen instance;

    /**
     * Five display strings from the type 2 reply; the fifth shows only when hasExtraSlot is set.
     */
    private String[] values = new String[5];
    /**
     * Package-visible so the picker callback can send it with its request.
     */
    boolean protectEnabled;
    private boolean hasExtraSlot;
    /**
     * reset does not touch it, so it keeps the last reply's value until the next type 2 reply.
     */
    private boolean canUpgrade;
    private Item target;
    private int level;

    private StarUpgradeScreen() {}

    public static StarUpgradeScreen getInstance() {
        if (instance == null) {
            instance = new StarUpgradeScreen();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Picking is always allowed with no target; once one is loaded, UiHelper.canInteract must also
     * hold.
     */
    private boolean canUse() {
        return target == null || UiHelper.canInteract();
    }

    private void registerCallback() {
        UiHelper.setCallback(new StarUpgradeSelectCallback(this));
    }

    @Override
    public void reset() {
        target = null;

        for (int i = 0; i < values.length; i++)
            values[i] = "";

        protectEnabled = false;
        hasExtraSlot = false;
    }

    @Override
    public void onKeyPress(int key) {
        switch (key) {
            case 262144:
                // Needs a non-null target. paint issues this command only when target is set and
                // canUpgrade is true. The protection flag is sent as 1 or 0.
                GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14214&1&" + target.itemId + "&" + (protectEnabled ? 1 : 0));
                break;

            case 524288:
                // reset runs after goBack, so the next visit starts without a target or
                // protection.
                GameClient.instance.goBack();
                reset();
                break;
        }
    }

    @Override
    public void onTouch(int x, int y) {}

    /**
     * Type 0 resets and loads the bag before opening. Type 2 carries the item, level, five
     * strings, then the extraSlot, protect and canUpgrade bytes in that order, where only 1 counts as
     * true.
     */
    public void readState(DataInputStream in) throws IOException {
        switch (in.readByte()) {
            case 0:
                reset();
                UiHelper.readList(in);
                open();
                break;

            case 2:
                GameClient.awaitingReply = false;
                target = new Item();
                target.readItem(in);
                UiHelper.replaceItem(target);

                // Read as a signed byte; only a positive level shows the third tip.
                level = in.readByte();
                for (int i = 0; i < values.length; i++)
                    values[i] = in.readUTF();

                hasExtraSlot = in.readByte() == 1;
                protectEnabled = in.readByte() == 1;
                canUpgrade = in.readByte() == 1;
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
            GameClient.screenRenderer.drawTitle("\u5347\u661F", true);
            UiHelper.drawBackButton();

            if (UiHelper.drawAddOrReplace(target) && canUse()) {
                registerCallback();
            }

            if (GameClient.screenRenderer.drawItemBox(target, "\u8BF7\u6DFB\u52A0\u88C5\u5907", 125, 50, MenuScreen.defaultColor, true, "", null)) {
                if (canUse()) {
                    registerCallback();
                }
            }

            // The button is disabled while input is pending or the last reply did not allow an
            // upgrade, and the tap is checked again before sending.
            boolean disabled = GameClient.hasPendingInput() || !canUpgrade;

            if (UiHelper.drawButton("\u5347\u661F", 325, 55, 100, disabled)) {
                if (UiHelper.canInteract() && target != null && canUpgrade) {
                    // 0x40000 is 262144, so this takes the same path as that key.
                    onKeyPress(0x40000);
                }
            }

            String[] labels;
            if (hasExtraSlot) {
                labels = new String[]{"\u6D88\u8017\u6750\u6599", "\u6D88\u8017\u91D1\u5E01", "\u6D88\u8017\u7D2B\u6C34\u6676", "\u6548\u679C", "\u5347\u661F\u4FDD\u62A4"};
            } else {
                labels = new String[]{"\u6D88\u8017\u6750\u6599", "\u6D88\u8017\u91D1\u5E01", "\u6D88\u8017\u7D2B\u6C34\u6676", "\u6548\u679C"};
            }

            // Rows are 27 px apart from y 95, so the fifth row sits at 203 with its field at 201.
            for (int i = 0; i < labels.length; i++) {
                MenuScreen.drawTextWidth(labels[i], 155, i * 27 + 95, 0x11, MenuScreen.getPaletteColor(11));
                GameClient.screenRenderer.drawField(205, i * 27 + 95 - 2, 270, false);
                MenuScreen.drawEmbeddedOrText(values[i], 340, i * 27 + 95, 0x11, MenuScreen.getPaletteColor(11));

                // Only the fifth row has the checkbox. A tap flips protectEnabled first and sends
                // the new value with sub-command 2.
                if (i == 4 && GameClient.screenRenderer.drawField(478, i * 27 + 95 - 2, 24, false)) {
                    if (UiHelper.canInteract() && target != null) {
                        protectEnabled = !protectEnabled;
                        GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14214&2&" + target.itemId + "&" + (protectEnabled ? 1 : 0));
                    }
                }
            }

            if (protectEnabled) {
                Image checkImg = MenuScreen.getHoverIcon(22);
                // The check image sits at a fixed point by the fifth row's box at x 478, y 201.
                GameClient.gfx.drawImage(checkImg, 480, 205, 0);
            }

            // The tip panel starts below the last row: at 203 for four rows, 230 for five.
            int rowEnd = labels.length * 27 + 95;
            int lineHeight = JobData.normalSize.getHeight();

            GameClient.screenRenderer.drawPanel(115, rowEnd, 390, lineHeight * 3 + 10);

            String[] tips = {
                    "\u5347\u661F\u540E\uFF0C\u88C5\u5907\u7684\u5C5E\u6027\u5C06\u4F1A\u5927\u5E45\u5EA6\u63D0\u5347\u3002",
                    "\u5C06\u4F1A\u4FDD\u7559\u88C5\u5907\u7684\u5F3A\u5316\u7B49\u7EA7\uFF0C\u5B9D\u77F3\uFF0C\u63D0\u70BC\u5C5E\u6027\uFF0C\u661F\u7EA7\u3002",
                    "\u88C5\u5907\u5347\u661F\u65F6\u5F3A\u5316\u7B49\u7EA7\u4F1A\u4E0B\u964D3\u7EA7\u3002"
            };

            MenuScreen.setTextMode(0);
            MenuScreen.drawTextWithAlign(tips[0], 138, rowEnd + 5, 0x14);
            MenuScreen.drawTextWithAlign(tips[1], 138, rowEnd + 5 + lineHeight * 1, 0x14);

            // The third tip is drawn only for a positive level, 5 px lower than a plain third line
            // would be.
            if (level > 0) {
                rowEnd += 5;
                int y = rowEnd + lineHeight * 2;
                MenuScreen.drawTextWithAlign(tips[2], 138, y, 0x14);
            }

            MenuScreen.resetTextMode();
            UiHelper.drawCoinCounters();
            UiHelper.drawHelpButton(22, 1005, MainMenuScreen.getInstance().getUiState().isGuidePending(22), 22);
        }
    }

    public void open() {
        GameClient.instance.openScreen(327);
        registerCallback();
    }
}
