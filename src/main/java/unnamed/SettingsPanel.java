package unnamed;

// Modal settings panel with toggleable game options (player display, party requests, world chat).
// onKey handles save (0x40000), back (0x80000), and contact support (4).
public class SettingsPanel implements Screen {
    public static SettingsPanel instance;
    /**
     * optionKey is the option key of the tapped row: 6, 8 or 11. playersColumn is the indicator
     * column for row 0, the show-players option.
     */
    private int optionKey;
    private int playersColumn;
    /**
     * Column 0 is the row title and columns 1 to 3 are choices. The last row has two choices, so
     * its fourth label is empty.
     */
    private String[][] optionLabels = {
            {"\u663e\u793a\u73a9\u5bb6", "\u22645", "\u226420", "\u5168\u90e8"},
            {"\u7ec4\u961f\u8bf7\u6c42", "\u8be2\u95ee", "\u63a5\u53d7", "\u62d2\u7edd"},
            {"\u4e16\u754c\u804a\u5929", "\u63a5\u53d7", " \u5c4f\u853d", ""}
    };

    public static SettingsPanel getInstance() {
        if (instance == null) {
            instance = new SettingsPanel();
            instance.init();
        }
        return instance;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onKeyPress(int keyCode) {
        switch (keyCode) {
            case 4:
                GameView.showFeedback();
                break;
            // Save restarts ResourceLoader and disconnects. It reconnects only when a popup is
            // open; otherwise it clears GameClient.awaitingReply.
            case 0x40000:
                ResourceLoader.start(false);
                RandomUtil.reset();
                if (GameClient.isPopupOpen) {
                    GameClient.netConnection.reconnect();
                    break;
                }
                GameClient.awaitingReply = false;
                break;
            case 0x80000:
                if (GameClient.isPopupOpen) {
                    GameClient.instance.goBack();
                    break;
                }
                GameClient.gameState = GameClient.STATE_LOGIN;
                break;
        }
    }

    @Override
    public void onTouch(int x, int y) {
    }

    @Override
    public int getId() {
        return 0;
    }

    /**
     * columnGap + 70 is the column pitch. Checkbox col sits at 163 + pitch × (col + 1), just right
     * of label col + 1. With pitch 90, checkbox 0 is at x 253 and label 1 at x 220.
     */
    public void drawSettings(int columnGap) {
        GameClient.screenRenderer.drawTabButton("\u8bbe\u7f6e", !GameClient.smallScreen);
        // Backdrop behind the option area, only when sound mode is on
        if (GameClient.smallScreen) {
            GameClient.screenRenderer.drawFrame(110, 40, 410, 260);
        }
        for (int row = 0; row < optionLabels.length; ++row) {
            // Row background box (wider when sound mode is off)
            GameClient.screenRenderer.drawFrame(118, row * 50 + 48, GameClient.smallScreen ? 380 : 495, 45);
            for (int col = 0; col < 4; ++col) {
                // Row title and column labels
                TextLayout.drawTextWithStyle(optionLabels[row][col], (columnGap + 70) * col + 130, row * 50 + 48 + 10, 20,
                        0xFFFFFF);
                // Toggle checkbox (not drawn for empty columns)
                if ((row == 2) ? (col < 2) : (col < 3)) {
                    GameClient.screenRenderer.drawFrame(columnGap + 70 + 163 + (columnGap + 70) * col, row * 50 + 55, 25, 25);
                    // Click active columns to set option value
                    if (GameClient.hitTestArea(columnGap + 70 + 163 + (columnGap + 70) * col, row * 50 + 55, 25, 25)) {
                        switch (row) {
                            case 0:
                                optionKey = 6;
                                break;
                            case 1:
                                optionKey = 8;
                                break;
                            case 2:
                                optionKey = 11;
                                break;
                        }
                        // Row 0: columns 1 and 2 map to option values 2 and 3
                        int value = col;
                        if (row == 0) {
                            switch (col) {
                                case 1:
                                    ++value;
                                    break;
                                case 2:
                                    ++value;
                                    break;
                            }
                        }
                        RandomUtil.set(optionKey, value);
                    }
                }
            }
            // Compute current selection index from the stored option value
            if (row == 0) {
                // Maps the stored 0, 2 or 3 back to columns 0 to 2. Any other value leaves
                // playersColumn as it was.
                switch (RandomUtil.get(6)) {
                    case 0:
                        playersColumn = 0;
                        break;
                    case 2:
                        playersColumn = 1;
                        break;
                    case 3:
                        playersColumn = 2;
                        break;
                }
            }
            // Draw selection indicator at computed column position
            GameClient.gfx.drawImage(MainMenuScreen.loadImage("h22"), columnGap + 70 + 163 + playersColumn * (columnGap + 70), 55, 0);
            GameClient.gfx.drawImage(MainMenuScreen.loadImage("h22"), columnGap + 70 + 163 + RandomUtil.get(8) * (columnGap + 70), 105, 0);
            GameClient.gfx.drawImage(MainMenuScreen.loadImage("h22"), columnGap + 70 + 163 + RandomUtil.get(11) * (columnGap + 70), 155, 0);
        }
        // Contact support button
        GameClient.screenRenderer.drawKeyButton("\u8054\u7cfb\u5ba2\u670d", 18, GameClient.screenHeight / 8 + 50, 4);
        // Save / back buttons
        GameClient.screenRenderer.drawDialogButtons("\u4fdd\u5b58", "\u8fd4\u56de");
    }

    @Override
    public void onDrag(int x, int y) {
    }

    @Override
    public void onRelease(int x, int y) {
    }

    public void init() {
    }

    public void show() {
        // This gives a column pitch of 90 with sound on and 120 with it off.
        drawSettings(GameClient.smallScreen ? 20 : 50);
    }
}
