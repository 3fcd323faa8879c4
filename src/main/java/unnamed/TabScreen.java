/*
 * Tabbed screen of ItemListPanels: a column of tab buttons on large screens or a tab strip on
 * small ones, a slot indicator, and the current panel. Tabs change by tapping, by a horizontal
 * swipe that starts near the left edge (the top edge on small screens), or by selectPanel.
 * loadData replaces every panel with ConfigScreens read from the stream, then selects one by list
 * type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// 选项卡面板页 (Tab widget)
public class TabScreen extends BaseWidget {
    /**
     * Only currentPanel receives touch input. Each way of switching tabs calls onSelect on the newly
     * chosen panel.
     */
    protected Vector panels = new Vector(); // 页面列表
    protected ItemListPanel currentPanel; // 当前面板
    protected int currentIndex; // 当前选项卡索引
    protected String[] pageTitles; // 页面标题列表

    public void reset() {
        // Resets each panel as well as dropping the cached titles.
        for (int i = 0; i < this.panels.size(); ++i) {
            ItemListPanel panel = (ItemListPanel) panels.elementAt(i);
            panel.reset();
        }
        pageTitles = null;
    }

    public void onKeyPress(int command) {
        switch (command) {
            case 524288:
                reset();
                GameClient.instance.goBack();
        }
    }

    public void onTouch(int x, int y) {
        if (currentPanel != null) {
            currentPanel.onTouch(x, y);
        }
    }

    public TabScreen() {
    }

    public void loadData(DataInputStream stream) throws IOException {
        this.panels.removeAllElements();
        pageTitles = null;
        byte count = stream.readByte();

        // Each ConfigScreen reads its own part of the stream in turn, so the panels arrive in tab
        // order; a count read as zero or negative leaves no panels.
        for (int i = 0; i < count; ++i) {
            ConfigScreen panel = new ConfigScreen();
            panel.loadData(stream);
            this.panels.addElement(panel);
        }

        this.selectPanel(stream.readByte(), stream.readByte());
    }

    public void onDrag(int x, int y) {
        if (this.currentPanel != null) {
            this.currentPanel.onDrag(x, y);
        }
    }

    public void onRelease(int x, int y) {
        if (currentPanel != null) {
            currentPanel.onRelease(x, y);
        }
    }

    public void selectPanel(int listType, int itemIndex) {
        // The first panel with that list type wins; with no match, currentIndex and currentPanel
        // stay as they were. This path calls selectItem, not onSelect.
        for (int i = 0; i < this.panels.size(); ++i) {
            ItemListPanel panel = (ItemListPanel) this.panels.elementAt(i);
            if (panel.getListType() == listType) {
                this.currentIndex = i;
                this.currentPanel = panel;
                this.currentPanel.selectItem(itemIndex);
                break;
            }
        }

    }

    // 根据横向滑动切换选项卡
    private void handleSwipe() {
        int pressCoordinate = GameClient.smallScreen ? GameClient.pressY : GameClient.pressX;
        int limit = GameClient.smallScreen ? 30 : 120;
        // A swipe counts only if the press began within 120 px of the left edge (30 px of the top
        // on small screens), pressX is non-zero and isDragging is false.
        if (pressCoordinate > limit || GameClient.pressX == 0 || GameClient.instance.isDragging) {
            return;
        }
        // A drag ending left of the press point moves to the previous tab and one ending right of
        // it moves to the next; both clamp at the ends.
        int deltaX = GameClient.pressX - GameClient.dragX;
        if (deltaX > 0) {
            if (this.currentIndex <= 0) {
                return;
            }
            --this.currentIndex;
            if (this.currentIndex <= 0) {
                this.currentIndex = 0;
            }
            // Zeroing pressX and setting isDragging stop the same drag from switching again on
            // later frames.
            GameClient.pressX = 0;
            GameClient.instance.isDragging = true;
        } else if (deltaX < 0) {
            if (this.currentIndex >= this.panels.size()) {
                return;
            }
            ++this.currentIndex;
            if (this.currentIndex >= this.panels.size()) {
                this.currentIndex = this.panels.size() - 1;
            }
            GameClient.pressX = 0;
            GameClient.instance.isDragging = true;
        } else {
            return;
        }

        this.currentPanel = (ItemListPanel) this.panels.elementAt(this.currentIndex);
        this.currentPanel.onSelect();
    }

    public void draw() {
        int smallSlotY = 10;
        int bottomMargin = 20;
        String title;
        int frameX;
        if (GameClient.smallScreen) {
            title = "";
            frameX = 14;
        } else {
            // Large screens use the current panel's title, or a default when no panel is set.
            title = currentPanel != null ? currentPanel.getTitle() : "活动列表";
            frameX = 110;
        }

        GameClient.screenRenderer.drawTitle(title, false);
        GameClient.screenRenderer.drawFrame(frameX, 40, GameClient.screenWidth - frameX - (GameClient.smallScreen ? 15 : 20), GameClient.screenHeight - 40 - (GameClient.smallScreen ? 10 : bottomMargin));
        ItemListPanel panel;
        if (GameClient.smallScreen) {
            // Titles are cached here until reset() or loadData clears them.
            if (this.pageTitles == null) {
                this.pageTitles = new String[this.panels.size()];

                for (int i = 0; i < this.panels.size(); ++i) {
                    panel = (ItemListPanel) this.panels.elementAt(i);
                    this.pageTitles[i] = panel.getTitle();
                }
            }

            int selectedTab = UiHelper.drawTabs(this.pageTitles, this.currentIndex);
            if (selectedTab != this.currentIndex) {
                this.currentIndex = selectedTab;
                this.currentPanel = (ItemListPanel) this.panels.elementAt(selectedTab);
                this.currentPanel.onSelect();
            }

            // The tab strip covers the title bar, so the close icon is drawn again on top of it.
            GameClient.screenRenderer.handleCloseTap();
        }

        int tabY = 50;

        for (int i = 0; i < this.panels.size(); ++i) {
            panel = (ItemListPanel) this.panels.elementAt(i);
            if (!GameClient.smallScreen) {
                boolean selected = i == this.currentIndex;
                boolean pressed = GameClient.screenRenderer.drawTabButton(panel.getTitle(), 18, tabY, 80, selected);
                // Taps are ignored while GameClient reports pending input.
                if (pressed && !GameClient.hasPendingInput()) {
                    this.currentIndex = i;
                    this.currentPanel = panel;
                    this.currentPanel.onSelect();
                }
            }

            // tabY advances 33 per panel on every screen size, so after the loop it marks the
            // bottom of the tab column, where the slots go.
            tabY += 33;
        }

        tabY += 10;
        if (this.panels.size() > 1) {
            // Centres the slots in a 120 px column at 9 px each, e.g. 4 panels give (120 - 36) / 2
            // = 42.
            int slotX = (120 - this.panels.size() * 9) / 2;
            UiHelper.drawSlots(GameClient.smallScreen ? 10 : slotX, GameClient.smallScreen ? smallSlotY : tabY, this.panels.size(), this.currentIndex);
        }

        // The swipe is handled before the draw, so a switch shows in this same frame.
        this.handleSwipe();
        if (currentPanel != null) {
            currentPanel.draw();
        } else if (!this.panels.isEmpty()) {
            // With no current panel the first one is chosen without onSelect and is first drawn on
            // the next frame.
            currentPanel = (ItemListPanel) this.panels.elementAt(0);
        }
    }
}
