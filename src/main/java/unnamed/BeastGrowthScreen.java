/*
 * Builds the beast-raising panel each frame in drawPanel and turns button presses into request
 * strings passed to GameClient.netConnection.handleRequest. loadData fills the per-tab thresholds,
 * the tab labels, the selected tab, fieldB and maxQuality from a stream. drawPanel combines those
 * fields with shared values on GameClient.instance such as attributeData, unlockedTiers,
 * beastLevel, beastProgress and tradeSlots. One instance is created lazily by getInstance, so the
 * selected tab and the hint toggle carry over between visits. The large-screen tab column indexes
 * entryNames, which only loadData builds, so data must be loaded before that layout is drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Panel for raising a beast: six tabs, a stat summary, five tier buttons and a quality upgrade.
 * What it shows comes from GameClient.instance and from the data read in loadData.
 */
public class BeastGrowthScreen
    implements Screen
{

    /**
     * Sets default thresholds, the six built-in tab names and the five tier labels; loadData later
     * overwrites every threshold, and maxQuality stays 1 until loadData replaces it.
     */
    public BeastGrowthScreen()
    {
        // Must keep the same length as displayNames, because loadData reads one byte per threshold
        // and indexes displayNames with the same index.
        thresholds = (new byte[] {
            0, 2, 4, 5, 7, 8
        });
        displayNames = (new String[] {
            "\u706B\u9F99\u5B9D\u5B9D", "\u4F0A\u4E3D\u7EB1\u767D", "\u4E3D\u7433", "\u54C8\u5F7C", "\u4E54\u82AD", "\u591A\u5566A\u68A6"
        });
        // One label per tier, matching the five drawTierButton calls in drawPanel for tiers 0 to
        // 4.
        tierNames = (new String[] {
            "\u666E\u901A\u57F9\u517B", "\u7CBE\u5FC3\u57F9\u517B", "\u767D\u91D1\u57F9\u517B", "\u94BB\u77F3\u57F9\u517B", "\u81F3\u5C0A\u57F9\u517B"
        });
        maxQuality = 1;
    }

    /**
     * Draws one tier button with its cost beside it. The button is disabled when tier is not below
     * GameClient.instance.unlockedTiers. A press sends nothing while input is pending, but the raw press
     * is still returned.
     */
    private boolean drawTierButton(int tier, int x, int y)
    {
        boolean pressed = UiHelper.drawButton(tierNames[tier], x, y, 70, tier >= GameClient.instance.unlockedTiers);
        if(pressed && !GameClient.hasPendingInput())
        {
            // The tier index is appended as the last field, so a press on tier 3 sends the fixed
            // prefix followed by 3.
            GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:14404&0&0&")).append(tier).toString());
        }
        // Tier 0 shows ui.firstTierCost. Tier n shows expThresholds[n - 1] / 10 with integer division, so
        // a threshold of 1255 for tier 1 shows 125.
        String costText = tier != 0 ? (new StringBuilder(String.valueOf((JobData.expThresholds[tier - 1] / 10)))).append("  \u03BA009").toString() : (new StringBuilder(String.valueOf(GameClient.instance.firstTierCost))).append("  \u03BA010").toString();
        UiHelper.drawLabeledField(null, (new StringBuilder(" ")).append(costText).toString(), x + 75, y, 80);
        return pressed;
    }

    /**
     * Stores the tab locally, then sends it 1-based (tab 0 is sent as 1) and clears
     * GameClient.awaitingReply straight after sending.
     */
    private void selectTab(int tab)
    {
        selected = (byte)tab;
        GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:14402&1&")).append(tab + 1).append("&1").toString());
        GameClient.awaitingReply = false;
    }

    /**
     * Draws one of six stat cells: an icon chosen as small icon row + 227, with the text field 27
     * pixels to its right; rows above 5 show an empty string.
     */
    private void drawStatRow(int row, int x, int y)
    {
        String valueText = "";
        // rows 0-3 show the current value, the value at index 8 and the pending change
        if(row < 4)
        {
            // The change is the int at position row + 4 minus the int at position row. With 50 and
            // 53 the delta is 3 and follows the formatCode(3) prefix as " +3"; with 50 and 47 it
            // is -3 after the formatCode(1) prefix. Zero counts as non-negative and shows " +0".
            int delta = ImageTools.getIntAt(GameClient.instance.attributeData, row + 4) - ImageTools.getIntAt(GameClient.instance.attributeData, row);
            String deltaPrefix = delta < 0 ? (new StringBuilder(String.valueOf(MenuScreen.formatCode(1)))).append(" ").toString() : (new StringBuilder(String.valueOf(MenuScreen.formatCode(3)))).append(" +").toString();
            valueText = (new StringBuilder(String.valueOf(ImageTools.getIntAt(GameClient.instance.attributeData, row)))).append("/").append(ImageTools.getIntAt(GameClient.instance.attributeData, 8)).append(deltaPrefix).append(delta).toString();
        } else
        if(row == 4)
            valueText = (new StringBuilder(String.valueOf(GameClient.instance.fieldB))).toString();
        else
        if(row == 5)
            valueText = GameClient.instance.beastRemark;
        Image smallIcon = MenuScreen.getSmallIcon(row + 227);
        GameClient.gfx.drawImage(smallIcon, x, y + 4, 0);
        UiHelper.drawLabeledField(null, valueText, x + 27, y, 90);
    }

    /**
     * Lazily creates the single instance; init is empty, so constructor defaults stand until
     * loadData runs.
     */
    public static BeastGrowthScreen getInstance()
    {
        if(instance == null)
        {
            instance = new BeastGrowthScreen();
            instance.init();
        }
        return instance;
    }

    /**
     * Compares the four pairs at positions i and i + 4 and stops at the first difference; if all
     * four match, changed stays false. drawPanel calls this at the top of each frame and again on
     * the save press, so the save button state and the send check both use current data.
     */
    private boolean refreshChangedFlag()
    {
        changed = false;
        for(int i = 0; i < 4; i++)
            if(ImageTools.getIntAt(GameClient.instance.attributeData, i + 4) - ImageTools.getIntAt(GameClient.instance.attributeData, i) != 0)
            {
                changed = true;
                break;
            }

        return changed;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void onKeyPress(int key)
    {
        // Only key code 524288 is handled: it goes back through GameClient.instance and then calls
        // reset, which is empty here.
        switch(key)
        {
        case 524288: 
            GameClient.instance.goBack();
            reset();
            break;
        }
    }

    @Override
    public void onTouch(int x, int y)
    {
    }

    /**
     * Stream layout is six threshold bytes, one tab byte, an int for fieldB and a short for
     * maxQuality. A threshold of 0 keeps the built-in name; a non-zero value n builds "VIP", n and
     * a fixed suffix, so 3 gives VIP3 followed by the suffix.
     */
    public void loadData(DataInputStream input)
        throws IOException
    {
        entryNames = new String[thresholds.length];
        for(int i = 0; i < thresholds.length; i++)
        {
            thresholds[i] = input.readByte();
            String name = thresholds[i] != 0 ? (new StringBuilder("VIP")).append(thresholds[i]).append("\u5F00\u653E").toString() : displayNames[i];
            entryNames[i] = name;
        }

        // The tab arrives 1-based, the same way selectTab sends it, so a byte of 1 selects tab 0
        // and a byte of 0 leaves selected at -1.
        selected = input.readByte() - 1;
        GameClient.instance.fieldB = input.readInt();
        maxQuality = input.readShort();
    }

    @Override
    public int getId()
    {
        return 0;
    }

    @Override
    public void onDrag(int x, int y)
    {
    }

    @Override
    public void onRelease(int x, int y)
    {
    }

    public void init()
    {
    }

    public void drawPanel()
    {
        refreshChangedFlag();
        GameClient.screenRenderer.drawTitle("\u4F7F\u9B54\u6210\u957F", false);
        // smallScreen picks between two layouts. This value is the left edge of the frame, either 14
        // or 110.
        int frameLeft = GameClient.smallScreen ? 14 : 110;
        GameClient.screenRenderer.drawFrame(frameLeft, 40, GameClient.screenWidth - frameLeft - (GameClient.smallScreen ? 15 : 20), GameClient.screenHeight - 40 - (GameClient.smallScreen ? 10 : 20));
        // Small screens use the shared tab strip, and any change it reports is sent at once
        // through selectTab; thresholds are not checked on this path.
        if(GameClient.smallScreen)
        {
            byte newSelected = UiHelper.drawTabs(entryNames, selected);
            if(newSelected != selected)
                selectTab(newSelected);
        } else
        {
            // Large screens draw a column of tab buttons 36 pixels apart, with the selected one
            // shifted 5 pixels right. Only tabs whose threshold is 0 are enabled, and a press is
            // ignored while input is pending.
            for(int i = 0; i < thresholds.length; i++)
            {
                boolean enabled = thresholds[i] == 0;
                int tabY = 53 + i * 36;
                int highlightOffset = selected != i ? 0 : 5;
                if(UiHelper.drawButton(entryNames[i], 20 + highlightOffset, tabY, 80, !enabled) && enabled && !GameClient.hasPendingInput())
                    selectTab(i);
            }

        }
        UiHelper.drawBackButton();
        int panelLeft = GameClient.smallScreen ? 15 : 115;
        GameClient.screenRenderer.drawFrame(panelLeft, 45, 342, 105);
        int portraitX = panelLeft + 10;
        int portraitY = 55;
        int portraitW = 85;
        int portraitH = 80;
        int borderColor = 985868;
        // The portrait animation id is 2721 + selected, so tab 0 uses 2721 and tab 5 uses 2726; if
        // the animation is null only the sprite is skipped.
        int imgId = selected + 1 + 2720;
        Image topBorder = MenuScreen.getSmallIcon(96);
        Image bottomBorder = MenuScreen.getSmallIcon(97);
        MenuScreen.drawFramedBox(portraitX, portraitY, portraitW, portraitH, borderColor, topBorder, bottomBorder);
        SpriteAnimation portrait = GameClient.getAnimation(imgId);
        if(portrait != null)
            TextRenderer.draw(portrait, panelLeft + 10 + 45, 100, 0);
        MenuScreen.drawTextCentered(GameClient.instance.beastLevel + "\u7EA7", panelLeft + 10 + 45, 100);
        GameClient.screenRenderer.drawStatBar(panelLeft + 15, 120, 74, GameClient.instance.beastProgress, 100, (byte)3, false);
        // The six stat cells form a grid of two columns (offsets 98 and 219) and three rows 28
        // pixels apart, starting at y 57.
        drawStatRow(0, panelLeft + 98, 57);
        drawStatRow(1, panelLeft + 219, 57);
        drawStatRow(2, panelLeft + 98, 85);
        drawStatRow(3, panelLeft + 219, 85);
        drawStatRow(4, panelLeft + 98, 113);
        drawStatRow(5, panelLeft + 219, 113);
        GameClient.screenRenderer.drawFrame(panelLeft, 155, 342, 130);
        int btnX = panelLeft + 10;
        int btnY = 165;
        int colGap = 165;
        // The tier buttons fill two columns 165 pixels apart and rows 35 pixels apart, tiers 0 to
        // 4 filling left to right and then down; their return values are not used.
        drawTierButton(0, btnX, btnY);
        drawTierButton(1, btnX + colGap, btnY);
        drawTierButton(0 + 2, btnX, btnY + 35);
        drawTierButton(1 + 2, btnX + colGap, btnY + 35);
        drawTierButton(0 + 4, btnX, btnY + 70);
        // The button is disabled while no stat differs. The flag is rebuilt before sending, so a
        // press only sends when a difference still exists, with MenuScreen.selectedRow appended.
        if(UiHelper.drawButton("\u4FDD\u5B58\u5C5E\u6027", btnX + 200, btnY + 85, 120, !changed))
        {
            refreshChangedFlag();
            if(changed)
                GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:14404&0&1&")).append(MenuScreen.selectedRow).toString());
        }
        int footerX = GameClient.smallScreen ? 15 : 115;
        int footerY = 290;
        if(!GameClient.smallScreen)
            UiHelper.drawPanelFrame(footerX, footerY, 342, 40);
        else
            GameClient.screenRenderer.drawCompactFooter();
        // The quality column sits right of the main panels: x 462 and height 290 on large screens,
        // x 362 and height 240 on small ones.
        int qualityPanelX = GameClient.smallScreen ? 362 : 462;
        int qualityPanelY = 45;
        int qualityPanelW = 153;
        int qualityPanelH = GameClient.smallScreen ? 240 : 290;
        GameClient.screenRenderer.drawFrame(qualityPanelX, qualityPanelY, qualityPanelW, qualityPanelH);
        int entryX = qualityPanelX + 7;
        int entryY = qualityPanelY + 12;
        UiHelper.drawLabeledField("\u6210\u529F\u7387", GameClient.instance.beastSuccessRate + "%", entryX, entryY, 80);
        UiHelper.drawLabeledField("\u6D88\u8017\u03ba010", (new StringBuilder(String.valueOf(GameClient.instance.beastCost))).toString(), entryX, entryY + 33, 80);
        // The level of tradeSlots slot 0 is shown against maxQuality and also enables the upgrade
        // button; slot 1's level is shown against a fixed 1.
        Item qualityItem = Item.itemAt(GameClient.instance.tradeSlots, 0);
        UiHelper.drawLabeledField(null, (new StringBuilder("\u8D44\u8D28\u679C\u5B9E(")).append(qualityItem.level).append("/").append(maxQuality).append(")").toString(), entryX, entryY + 33 + 33, 110);
        UiHelper.drawLabeledField(null, (new StringBuilder("\u5B89\u629A\u679C\u5B9E(")).append(Item.itemAt(GameClient.instance.tradeSlots, 1).level).append("/").append(1).append(")").toString(), entryX, entryY + 33 + 33 + 36, 110);
        // A press toggles showHint and sends a request only when the toggle turns on. While it is
        // on a hover icon is drawn in the field, and each upgrade press sends it as 1, or 0 when
        // it is off.
        if(GameClient.screenRenderer.drawField(entryX + 116, entryY + 33 + 33 + 36, 24, false))
        {
            showHint = !showHint;
            if(showHint)
                GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14403&0&1");
        }
        if(showHint)
        {
            Image tipIcon = MenuScreen.getHoverIcon(22);
            GameClient.gfx.drawImage(tipIcon, entryX + 118, entryY + 33 + 33 + 37, 0);
        }
        String tip = "\u8D44\u8D28\u5F71\u54CD\u4F7F\u9B54\u5C5E\u6027\u7684\u8F6C\u6362\u6548\u679C\uFF0C\u4F7F\u7528\u5B89\u629A\u679C\u5B9E\u63D0\u5347\u5931\u8D25\u8D44\u8D28\u4E0D\u53D8\u3002";
        String tipLines[] = TextLayout.wrapText(tip, 143);
        // The wrapped text starts 36 pixels below the second labelled field.
        int tipY = (entryY + 33 + 33 + 36) + 36;
        // Lines are wrapped to 143 pixels and spaced by GameClient.fontHeight.
        for(int i = 0; i < tipLines.length; i++)
            MenuScreen.drawEmbeddedOrText(tipLines[i], entryX, tipY + GameClient.fontHeight * i, 20, MenuScreen.defaultColor);

        // The upgrade button is disabled when slot 0's level is zero or negative.
        boolean disabled = qualityItem.level <= 0;
        if(UiHelper.drawButton("\u63D0\u5347\u8D44\u8D28", entryX + 30, GameClient.screenHeight - (GameClient.smallScreen ? 65 : 58), 100, disabled))
            GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:14403&0&2&")).append(!showHint ? 0 : 1).toString());
        GameClient.screenRenderer.resetClip();
        UiHelper.drawHelpButton(27, 2014, MainMenuScreen.getInstance().getUiState().isGuidePending(27), 27);
    }

    private static BeastGrowthScreen instance = null;
    /**
     * Tab labels, one per threshold; stays null until loadData builds it.
     */
    private String entryNames[];
    /**
     * Zero-based current tab, used for the tab highlight and the portrait id.
     */
    private int selected;
    private boolean showHint;
    private boolean changed;
    /**
     * Per-tab gate read in loadData; 0 means usable, and any other value both labels the tab and
     * disables its large-screen button.
     */
    private byte thresholds[];
    private String displayNames[];
    private String tierNames[];
    /**
     * Upper value shown beside slot 0's level, read as a short in loadData.
     */
    private int maxQuality;

}
