/*
 * A list panel with a side text area, an optional countdown strip and a grid of buttons, all
 * filled from network records. The constructor registers the panel in PanelRegistry under its id,
 * which routes matching records to loadData. loadData either replaces only the side text or
 * rebuilds the items, text, buttons, image and countdown. Each draw then renders the text, ticks
 * the countdown and draws the buttons. A pressed button passes its action to
 * netConnection.handleRequest; items with negative typeA also run it through handleAction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// 奖励面板 (BonusPanel 类)
public class BonusPanel extends ItemListPanel {
    protected TextPanel layout = new TextPanel(); // 说明文本面板
    protected boolean layoutVisible = true; // 说明文本面板可见性
    protected boolean hasCountdown = false; // 是否有时间倒计时
    protected int remainingSeconds = 0; // 剩余秒数
    protected long lastTickMillis; // 上次系统tick毫秒
    protected int updateMode; // 接收的数据帧是否只包含更新文本
    protected int itemType; // 道具类型
    protected int panelId; // 面板id（参数）
    protected String[] buttonLabels; // 按钮文字列表
    protected String[] buttonActions; // 按钮操作列表

    public BonusPanel(String title, int panelId) {
        super(title);
        // initialize runs before panelId is assigned, so it sees panelId as 0.
        this.initialize();
        this.panelId = panelId;
        // register also sets listType to panelId and, when getId is positive, makes this panel an
        // input listener; a later panel registered under the same id replaces it.
        PanelRegistry.register(panelId, this);
    }

    /**
     * An action string is a one-letter type, ':' and a payload, e.g. 'L:33'; strings shorter than
     * two characters, or without ':' second, do nothing.
     */
    private void handleAction(String action, Item item) {
        if (action != null && action.length() >= 2) {
            char type = action.charAt(0);
            char separator = action.charAt(1);
            if (separator == ':') {
                int code;
                switch (type) {
                    case 'B':
                        GameClient.midlet.openUrl(action.substring(2, action.length()));
                        break;
                    case 'L':
                        code = Integer.parseInt(action.substring(2, action.length()));
                        // Only items with a positive flag may act; otherwise a message is shown
                        // and the code is not used.
                        if (item.flag <= 0) {
                            GameClient.instance.showMessage("对方不在线，无法操作。");
                            return;
                        }

                        // Codes 27, 33 and 34 are handled here; any other code opens the screen
                        // with that id, e.g. 'L:338' opens the screen whose getId returns 338.
                        switch (code) {
                            case 27:
                                GameClient.instance.chatPanel.setDraft((byte) 1, item.value + "", true);
                                break;
                            case 33:
                                GameClient.instance.openMode((byte) 1);
                                break;
                            case 34:
                                GameClient.instance.openMode((byte) 2);
                                break;
                            default:
                                GameClient.instance.openScreen(code);
                        }
                        break;
                    case 'R':
                        if (!action.startsWith("R:")) {
                            if (action.startsWith("S:")) {
                                GameClient.netConnection.handleRequest(GameClient.netConnection, action);
                            } else {
                                this.handleAction(action, item);
                            }
                        }
                        break;
                    case 'S':
                        String command;
                        // A payload starting with '0' is passed on unchanged; otherwise the item
                        // value is appended, e.g. 'S:5' with value 9 becomes 'S:5&9'.
                        if (action.charAt(2) == '0') {
                            command = action;
                            GameClient.netConnection.handleRequest(GameClient.netConnection, command);
                        } else {
                            command = !action.equals("") ? action + "&" + item.value : action;
                            GameClient.netConnection.handleRequest(GameClient.netConnection, command);
                        }
                }
            }
        }
    }

    public void onTouch(int x, int y) {
        super.onTouch(x, y);
        this.layout.onTouch(x, y);
    }

    public void loadData(DataInputStream stream) throws IOException {
        try {
            // Mode 1 frames carry only new side text and skip the list, buttons, image and
            // countdown.
            this.updateMode = stream.readByte();

            if (this.updateMode == 1) {
                this.layout.setText(stream.readUTF());
                this.updateLayout();
                this.computeLayout();
                GameClient.awaitingReply = false;
                this.dirty = true;
                return;
            }

            // A full record is: item type byte, item count byte, that many item records, side
            // text, button count, label and action pairs, an image flag byte (five shorts follow
            // when it is positive) and a countdown int.
            this.items.removeAllElements();
            itemType = stream.readByte();
            // The count is a signed byte, so counts from 128 up read as negative and no items are
            // added.
            byte itemCount = stream.readByte();
            for (int i = 0; i < itemCount; ++i) {
                Item item = RecordReader.readRecord(this.itemType, stream);
                this.items.addElement(item);
            }

            // Type -3 leaves selection alone; otherwise the first item is selected if nothing was,
            // or the previous index is selected again so a refresh keeps the choice.
            if (itemType != -3) {
                if (!this.items.isEmpty() && this.selectedItem == null) {
                    this.selectIndex(0, !this.selectOnRelease);
                } else if (this.selectedItem != null) {
                    this.selectIndex(this.selectedIndex, !this.selectOnRelease);
                }
            }

            // 说明文本
            String layoutText = stream.readUTF();
            this.layout.setText(layoutText);

            byte buttonCount = stream.readByte();
            // A count of zero or less keeps the previous buttons.
            if (buttonCount > 0) {
                this.buttonLabels = new String[buttonCount];
                this.buttonActions = new String[buttonCount];

                for (int i = 0; i < this.buttonLabels.length; ++i) {
                    this.buttonLabels[i] = stream.readUTF();
                    this.buttonActions[i] = stream.readUTF();
                }
            }

            if (stream.readByte() > 0) {
                this.layout.setImage(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
            }

            this.remainingSeconds = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The countdown restarts from now, and updateLayout must run after hasCountdown is set so
        // the text area makes room for the timer strip.
        this.hasCountdown = this.remainingSeconds > 0;
        this.lastTickMillis = System.currentTimeMillis();
        this.computeLayout();
        this.updateLayout();
        GameClient.awaitingReply = false;
        this.dirty = true;
    }

    public void onDrag(int x, int y) {
        super.onDrag(x, y);
        this.layout.onDrag(x, y);
    }

    public void onRelease(int x, int y) {
        super.onRelease(x, y);
        this.layout.onRelease(x, y);
    }

    public void initialize() {
        this.compact = false;
        this.wideLayout = true;
        this.hasTitle = false;
        this.columns = 1;
        this.defaultWidth = 240;
        this.width = 260;
        this.y = 45;
        this.rowHeight = 38;
        this.height = !GameClient.smallScreen ? 280 : 240;
        this.selectOnRelease = true;
        // Here there is no countdown and there are no buttons yet, so the text area takes the full
        // panel height.
        this.updateLayout();
    }

    public void draw() {
        super.draw();
        if (this.layoutVisible) {
            this.layout.draw();
        }

        // Countdown and buttons come after the text so they draw over it; they also advance the
        // timer and fire button actions, so neither happens while the panel is not drawn.
        this.updateCountdown();
        this.updateButtons();
    }

    public void onClick() {
        String command = "S:12165&" + this.panelId + "&0";
        GameClient.netConnection.handleRequest(GameClient.netConnection, command);
    }

    protected void updateButtons() {
        if (buttonLabels != null) {
            // One button starts 135 px from the right edge, two or more start 250 px from it;
            // small screens shift right by 10.
            int startX = GameClient.screenWidth - (buttonLabels.length > 1 ? 250 : 135) + (GameClient.smallScreen ? 10 : 0);
            // Each row after the first lifts the start by 35: 5 buttons make 3 rows and are lifted
            // 5/2 = 2 rows (70 px); 4 buttons make 2 rows and are lifted 4/2 - 1 = 1 row (35 px).
            int startY = GameClient.screenHeight - (GameClient.smallScreen ? 50 : 60) - (buttonLabels.length > 2 ? (buttonLabels.length / 2 - (buttonLabels.length % 2 == 0 ? 1 : 0)) * 35 : 0);
            Item item = null;

            for (int buttonIndex = 0; buttonIndex < this.buttonLabels.length; ++buttonIndex) {
                if (this.selectedItem != null && this.selectedItem instanceof Item) {
                    item = (Item) this.selectedItem;
                }

                int buttonX = startX + buttonIndex % 2 * 115;
                int buttonY = startY + buttonIndex / 2 * 35;
                // Enabled only with a valid selection, a non-empty action and an item whose typeA
                // is positive, or negative with a positive value.
                boolean enabled = this.selectedIndex >= 0 && this.selectedIndex < this.items.size()
                        && this.selectedItem != null
                        && this.buttonActions[buttonIndex] != null
                        && !this.buttonActions[buttonIndex].equals("")
                        && (item.typeA > 0 || item.typeA < 0 && item.value > 0);
                if (UiHelper.drawButton(this.buttonLabels[buttonIndex], buttonX, buttonY, 100, !enabled) && enabled) {
                    // For negative item types the action is handled locally, and also sent with
                    // "&value" appended unless handleAction has already sent it (an S: action).
                    if (item.typeA < 0) {
                        this.handleAction(this.buttonActions[buttonIndex], item);
                        if (!this.buttonActions[buttonIndex].startsWith("S:"))
                            GameClient.netConnection.handleRequest(GameClient.netConnection, this.buttonActions[buttonIndex] + "&" + item.value);
                    } else {
                        GameClient.netConnection.handleRequest(GameClient.netConnection, this.buttonActions[buttonIndex]);
                    }
                }
            }

        }
    }

    protected void updateCountdown() {
        if (this.hasCountdown) {
            // The strip fills the 30 px above the text area that updateLayout reserves while
            // hasCountdown is true.
            int panelX = this.layout.getX();
            int panelY = this.layout.getY() - 30;
            int panelWidth = this.layout.getWidth();
            GameClient.screenRenderer.drawFrame(panelX, panelY, panelWidth, 30);
            Image icon = MenuScreen.getSmallIcon(253);
            GameClient.gfx.drawImage(icon, panelX, panelY + 30, 36);
            // e.g. 3725 s gives 1 h, (3725 - 3600) / 60 = 2 min and 3725 - 3600 - 120 = 5 s.
            int hours = this.remainingSeconds / 3600;
            int minutes = (this.remainingSeconds - hours * 60 * 60) / 60;
            int seconds = this.remainingSeconds - hours * 60 * 60 - minutes * 60;
            Image digits = MainMenuScreen.loadImage("77");
            int digitsY = panelY + 30 - 5;
            GameClient.screenRenderer.drawNumber(digits, panelX + 108, digitsY, hours, 40);
            GameClient.screenRenderer.drawNumber(digits, panelX + 155, digitsY, minutes, 40);
            GameClient.screenRenderer.drawNumber(digits, panelX + 190, digitsY, seconds, 40);
            // Elapsed time is counted in whole seconds, and the reference time restarts at each
            // decrement. The countdown ends at zero.
            long elapsed = (System.currentTimeMillis() - this.lastTickMillis) / 1000L;
            if (elapsed > 0L) {
                this.remainingSeconds = (int) ((long) this.remainingSeconds - elapsed);
                this.lastTickMillis = System.currentTimeMillis();
                if (this.remainingSeconds <= 0) {
                    this.hasCountdown = false;
                    // This gives the 30 px strip back to the text area.
                    this.updateLayout();
                }
            }

        }
    }

    protected void updateLayout() {
        // The text area starts at the list's y and is 10 px taller than the list before the
        // countdown and button rows are taken off.
        int textHeight = this.height + 10;
        int textY = this.y;
        if (this.hasCountdown) {
            textHeight -= 30;
            textY += 30;
        }

        if (this.buttonLabels != null) {
            int buttonsHeight = 0;
            if (this.buttonLabels.length > 2) {
                int rows = this.buttonLabels.length / 2;
                int evenAdjust = 0;
                if (this.buttonLabels.length % 2 == 0) {
                    evenAdjust = 1;
                }

                buttonsHeight = (rows - evenAdjust) * 35;
            }

            // Any buttons reserve one 35 px row plus the extra rows: height 280 with a countdown
            // and 3 buttons gives 290 - 30 - 70 = 190.
            buttonsHeight += 35;
            textHeight -= buttonsHeight;
        }

        // The text area sits 10 px right of the list and ends 30 px short of the screen's right
        // edge.
        this.layout.setBounds(this.x + this.width + 5 + 5, textY, GameClient.screenWidth - this.x - this.width - 40, textHeight);
    }
}
