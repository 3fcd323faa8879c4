/*
 * Manages soul vessels, with one tab per entry of GameClient.instance.exchangeNames and locked
 * tabs labelled VIP plus their lock value. Each vessel shows an info block, five equipped skill
 * rows, and a five-column grid of items from inventoryLists[0]. The current tab is kept in the
 * shared MenuScreen.selectedIndex. The item picked in either grid is held in selectedSkill, and
 * the canSkill and canSeal flags set with it decide which action buttons are enabled. Actions are
 * sent as request strings through GameClient.netConnection. loadData reads counts, tab locks and
 * stats from a stream, and drawPanel redraws everything and handles taps each frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SpiritSkillScreen
    implements Screen
{

    /**
     * Defaults are five skill slots, five tab locks with the first two open, and five zeroed soul
     * stats; getInstance builds soulNames afterwards through initNames.
     */
    private SpiritSkillScreen()
    {
        skillSlots = 5;
        tabLocks = (new byte[] {
            0, 0, 4, 5, 8
        });
        soulStats = new byte[5];
        soulNames = null;
    }

    /**
     * Stores the tapped item as selectedSkill and writes its position into the item's own gridX
     * and level fields, which drawPanel reads back to place the marker and tooltip; y is narrowed
     * to short. The two flags decide whether the buttons wired to learnSkill/forgetSkill and the
     * seal buttons are enabled. Nothing changes while UiHelper.canInteract returns false.
     */
    private void setPending(Item item, int x, int y, int refreshDelay, boolean skillAllowed, boolean sealAllowed)
    {
        if(UiHelper.canInteract())
        {
            selectedSkill = item;
            selectedSkill.gridX = (short)x;
            selectedSkill.level = (short)y;
            canSkill = skillAllowed;
            canSeal = sealAllowed;
            GameClient.refreshDelay = (byte)refreshDelay;
        }
    }

    public static SpiritSkillScreen getInstance()
    {
        if(instance == null)
        {
            instance = new SpiritSkillScreen();
            instance.initNames();
        }
        return instance;
    }

    /**
     * Sends the selected item's id, then clears the selection whether or not anything was sent.
     */
    private void forgetSkill()
    {
        if(UiHelper.canInteract() && selectedSkill != null)
        {
            String s = "S:18125&0&" + selectedSkill.itemId;
            GameClient.netConnection.handleRequest(GameClient.netConnection, s);
        }
        selectedSkill = null;
    }

    /**
     * Searches the current vessel's skillTable row from index 1 for the first entry that is null
     * or has itemId 0 or below, so index 0 is never picked. For a row [a, b, null, c] the free
     * slot is 2. With no free slot a message is shown and the method returns before clearing
     * selectedSkill, so the selection stays.
     */
    private void learnSkill()
    {
        if(UiHelper.canInteract() && selectedSkill != null)
        {
            int freeSlot = -1;
            for(int i = 1; i < GameClient.instance.skillTable[MenuScreen.selectedIndex].length; i++)
            {
                if(GameClient.instance.skillTable[MenuScreen.selectedIndex][i] != null && GameClient.instance.skillTable[MenuScreen.selectedIndex][i].itemId > 0)
                    continue;
                freeSlot = i;
                break;
            }

            if(freeSlot == -1)
            {
                GameClient.instance.showMessage("\u4EB2,\u8FD9\u4E2A\u9B42\u5668\u5DF2\u7ECF\u88C5\u6EE1\u6280\u80FD,\u4E0D\u80FD\u518D\u88C5\u5566.");
                return;
            }
            // The request carries the vessel's exchangeValues entry, the free slot index and the
            // item id.
            String s = (new StringBuilder("S:18124&")).append(GameClient.instance.exchangeValues[MenuScreen.selectedIndex]).append("&").append(freeSlot).append("&").append(selectedSkill.itemId).toString();
            GameClient.netConnection.handleRequest(GameClient.netConnection, s);
        }
        selectedSkill = null;
    }

    /**
     * Sends the vessel value and the item id followed by a trailing 0, then clears the selection.
     */
    private void sealSkill()
    {
        if(UiHelper.canInteract() && selectedSkill != null)
        {
            String s = (new StringBuilder("S:18126&0&")).append(GameClient.instance.exchangeValues[MenuScreen.selectedIndex]).append("&").append(selectedSkill.itemId).append("&").append(0).toString();
            GameClient.netConnection.handleRequest(GameClient.netConnection, s);
        }
        selectedSkill = null;
    }

    // a horizontal swipe over the tab column moves to the neighbouring tab
    private void handleScroll()
    {
        // tapX is zeroed after each step, so the early return also stops further steps until a new
        // tap sets it.
        boolean inTabColumn = GameClient.tapX <= 120;
        int numTabs = soulCount;
        if(!inTabColumn || GameClient.tapX == 0)
            return;
        if(!GameClient.instance.isDragging)
        {
            int diff = GameClient.tapX - GameClient.pressX;
            // A positive difference (finger moved right) goes to the previous tab and a negative
            // one to the next, with the result clamped to 0 .. soulCount - 1. With soulCount 3 and
            // the index at 2, a leftward swipe raises it to 3 and the clamp sets it back to 2.
            // Setting isDragging blocks another step within the same gesture.
            if(diff > 0)
            {
                if(MenuScreen.selectedIndex > 0)
                {
                    MenuScreen.selectedIndex--;
                    if(MenuScreen.selectedIndex <= 0)
                        MenuScreen.selectedIndex = 0;
                    GameClient.tapX = 0;
                    GameClient.instance.isDragging = true;
                }
            } else
            if(diff < 0 && MenuScreen.selectedIndex < numTabs)
            {
                MenuScreen.selectedIndex++;
                if(MenuScreen.selectedIndex >= numTabs)
                    MenuScreen.selectedIndex = (byte)(numTabs - 1);
                GameClient.tapX = 0;
                GameClient.instance.isDragging = true;
            }
        }
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void onKeyPress(int key)
    {
        switch(key)
        {
        case 524288: 
            GameClient.instance.goBack();
            break;
        }
    }

    @Override
    public void onTouch(int x, int y)
    {
    }

    public void loadData(DataInputStream input)
        throws IOException
    {
        byte updated = 0;
        // Cleared first so no item from the previous data stays selected after a reload.
        selectedSkill = null;
        // Stream order is soulCount, skillSlots, cycleIndex, five tab locks, five soul stats,
        // then an update flag. All are single bytes.
        soulCount = input.readByte();
        skillSlots = input.readByte();
        cycleIndex = input.readByte();
        for(int i = 0; i < tabLocks.length; i++)
            tabLocks[i] = input.readByte();

        for(int i = 0; i < soulStats.length; i++)
            soulStats[i] = input.readByte();

        // Only a flag byte of exactly 1 rebuilds tab names and opens screen 80; otherwise the
        // fields change without reopening.
        if(input.readByte() == 1)
            updated = 1;
        if(updated != 0)
        {
            refreshNames();
            GameClient.instance.openScreen(80);
        }
    }

    @Override
    public int getId()
    {
        return 0;
    }

    @Override
    public void onDrag(int x, int y)
    {
        handleScroll();
    }

    @Override
    public void onRelease(int x, int y)
    {
    }

    /**
     * Steps cycleIndex and wraps it to -1 once it reaches the number of positive soul stats, then
     * sends the new index. With stats [3, 0, 2, 0, 0] there are two active, so the index runs -1,
     * 0, 1, -1.
     */
    public void advanceCycle()
    {
        cycleIndex++;
        int activeSoulCount = 0;
        for(int i = 0; i < soulStats.length; i++)
            if(soulStats[i] > 0)
                activeSoulCount++;

        if(cycleIndex >= activeSoulCount)
            cycleIndex = -1;
        String s = (new StringBuilder("S:18131&")).append(cycleIndex).toString();
        GameClient.netConnection.handleRequest(GameClient.netConnection, s);
    }

    /**
     * Creates one empty name per tab lock; refreshNames and the tab drawing need the array before
     * any stream data arrives.
     */
    public void initNames()
    {
        soulNames = new String[tabLocks.length];
        for(int i = 0; i < soulNames.length; i++)
            soulNames[i] = "";

    }

    public void drawPanel()
    {
        GameClient.screenRenderer.drawTitle("\u9B42\u5668\u7BA1\u7406", false);
        int contentX = GameClient.smallScreen ? 14 : 110;
        GameClient.screenRenderer.drawFrame(contentX, 40, GameClient.screenWidth - contentX - (GameClient.smallScreen ? 15 : 20), GameClient.screenHeight - 40 - (GameClient.smallScreen ? 10 : 20));
        // Names are rebuilt each frame, so lock values from the latest loadData show at once.
        refreshNames();
        if(GameClient.smallScreen)
        {
            // A small-screen tab change is only accepted when that tab's lock is 0, and it drops
            // the selected skill.
            byte newSelection = UiHelper.drawTabs(soulNames, MenuScreen.selectedIndex);
            if(newSelection != MenuScreen.selectedIndex && tabLocks[newSelection] == 0)
            {
                MenuScreen.selectedIndex = newSelection;
                selectedSkill = null;
            }
        } else
        {
            // exchangeNames must not have more entries than tabLocks, since both are indexed by
            // i.
            for(int i = 0; i < GameClient.instance.exchangeNames.length; i++)
            {
                boolean enabled = tabLocks[i] == 0;
                int tabY = 53 + i * 38;
                int highlightOffset = MenuScreen.selectedIndex != i ? 0 : 5;
                if(UiHelper.drawButton(soulNames[i], 20 + highlightOffset, tabY, 80, !enabled) && enabled && UiHelper.canInteract())
                {
                    MenuScreen.selectedIndex = (byte)i;
                    selectedSkill = null;
                }
            }

        }
        UiHelper.drawBackButton();
        // Centres the slot indicator in the 120-pixel tab column: five locks give width 45 and x
        // 37.
        int slotBarWidth = 9 * tabLocks.length;
        int slotBarX = (120 - slotBarWidth) / 2;
        UiHelper.drawSlots(slotBarX, GameClient.screenHeight - 70, tabLocks.length, MenuScreen.selectedIndex);
        int equipX = GameClient.smallScreen ? 15 : 115;
        int rowHeight = GameClient.smallScreen ? 25 : 28;
        int infoPanelW = 270;
        int infoPanelH = GameClient.screenHeight - (GameClient.smallScreen ? 55 : 70);
        GameClient.screenRenderer.drawFrame(equipX, 42, infoPanelW, infoPanelH);
        // The second frame only surrounds the label rows: 3 × 28 + 15 = 99 pixels tall on large
        // screens and 3 × 25 + 8 = 83 on small ones.
        GameClient.screenRenderer.drawFrame(equipX, 42, 270, (GameClient.smallScreen ? 8 : 15) + labels.length * rowHeight);
        int portraitX = equipX + 170;
        int portraitY = 52;
        int portraitW = 85;
        int portraitH = GameClient.smallScreen ? 70 : 80;
        int portraitColor = 985868;
        Image borderTop = MenuScreen.getSmallIcon(96);
        Image borderBottom = MenuScreen.getSmallIcon(97);
        MenuScreen.drawFramedBox(portraitX, portraitY, portraitW, portraitH, portraitColor, borderTop, borderBottom);
        // Local values for the three labels: vessel name, attribute label, and race. The race is
        // only looked up when a label exists.
        String infoValues[] = {
            GameClient.instance.exchangeNames[MenuScreen.selectedIndex], GameClient.instance.exchangeLabels[MenuScreen.selectedIndex], GameClient.instance.exchangeLabels[MenuScreen.selectedIndex] != null ? MainMenuScreen.natureNames[GameClient.instance.exchangeTypes[MenuScreen.selectedIndex]] : ""
        };
        int lineOffset = GameClient.smallScreen ? -5 : 0;
        for(int i = 0; i < labels.length; i++)
        {
            MenuScreen.drawTextAligned(labels[i], equipX + 20, 52 + lineOffset + i * rowHeight);
            GameClient.screenRenderer.drawField(equipX + 50, 52 + lineOffset + i * rowHeight, 110, false);
            if(infoValues[i] != null)
                MenuScreen.drawTextAligned(infoValues[i], equipX + 50 + 55, 52 + (2 + lineOffset) + i * rowHeight);
        }

        // When the vessel has a label, the player's base stats are copied into drawBuffer, index 5
        // is replaced by this tab's soul stat, and showPanel draws the result; drawBuffer must not
        // be longer than baseStats.
        if(infoValues[1] != null)
        {
            for(int i = 0; i < GameClient.instance.drawBuffer.length; i++)
                GameClient.instance.drawBuffer[i] = GameClient.player.baseStats[i];

            GameClient.instance.drawBuffer[5] = soulStats[MenuScreen.selectedIndex];
            GameClient.instance.showPanel(equipX + 210, portraitY + (GameClient.smallScreen ? 64 : 74), false);
        }
        // A vessel without a label disables everything. With a label, only the two bottom buttons
        // are forced on, while canSkill and canSeal keep whatever setPending last set.
        if(GameClient.instance.exchangeLabels[MenuScreen.selectedIndex] == null)
            canSkill = canSeal = canRelease = hasSoul = false;
        else
            canRelease = hasSoul = true;
        int skillY = 52 + (labels.length * rowHeight + (GameClient.smallScreen ? 0 : 5));
        MenuScreen.drawTextAligned("\u6280\u80FD", equipX + 20, skillY);
        int bubbleSpacing = GameClient.smallScreen ? 35 : 38;
        // Five equipped rows, one per slot. A row's seal button is enabled only when canSeal is
        // set and the row holds an item, and it only sends while something is selected.
        for(int i = 0; i < 5; i++)
        {
            int slotX = equipX + 5;
            int slotY = skillY + bubbleSpacing * i;
            boolean hovered = GameClient.screenRenderer.drawSlot(slotX, slotY);
            GameClient.screenRenderer.drawField(equipX + 50, 4 + skillY + i * bubbleSpacing, 140, false);
            Item skillItem = null;
            if(GameClient.instance.skillTable[MenuScreen.selectedIndex] != null)
                skillItem = GameClient.instance.skillTable[MenuScreen.selectedIndex][i];
            boolean disableSeal = !canSeal || skillItem == null;
            if(UiHelper.drawButton("\u5C01\u5370", equipX + 55 + 140, 4 + skillY + i * bubbleSpacing, 60, disableSeal) && selectedSkill != null)
                sealSkill();
            slotX = equipX + 5;
            slotY = skillY + i * bubbleSpacing;
            if(hovered && skillItem != null)
            {
                // Tapping the item that is already selected also sends an extra request with its
                // id; a first tap only selects it. Equipped slots enable seal but not
                // learn/forget.
                if(skillItem == selectedSkill)
                {
                    String s = "S:12165&40&1&" + selectedSkill.itemId;
                    GameClient.netConnection.handleRequest(GameClient.netConnection, s);
                }
                setPending(skillItem, slotX, slotY, 0, false, true);
            }
            if(skillItem != null)
            {
                MenuScreen.drawTextAligned(skillItem.itemName, equipX + 50 + 70, 2 + skillY + 4 + i * bubbleSpacing);
                GameClient.screenRenderer.drawItemSlot(slotX, slotY, skillItem.typeA, skillItem.typeB, MenuScreen.getMappedColor(skillItem.kind), false, skillItem.extraB, 1);
            }
        }

        GameClient.screenRenderer.drawFrame(equipX + 140 + 135, GameClient.screenHeight - 70, 215, 40);
        boolean merged = GameClient.instance.exchangeFlags[MenuScreen.selectedIndex];
        int bottomBtnY = GameClient.screenHeight - 62;
        int bottomBtnX = equipX + 143;
        // The left button's label depends on this tab's exchangeFlags entry; both bottom buttons
        // send the tab's exchangeValues entry.
        if(UiHelper.drawButton(!merged ? "\u5408\u4F53" : "\u89E3\u9664", 140 + bottomBtnX, bottomBtnY, 63, !hasSoul) && hasSoul && UiHelper.canInteract())
            GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:18122&")).append(GameClient.instance.exchangeValues[MenuScreen.selectedIndex]).toString());
        if(UiHelper.drawButton("\u653E\u751F", 280 + bottomBtnX, bottomBtnY, 63, !canRelease) && canRelease && UiHelper.canInteract())
            GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:18121&0&")).append(GameClient.instance.exchangeValues[MenuScreen.selectedIndex]).toString());
        GameClient.screenRenderer.drawFrame(equipX + 140 + 140, 45, 210, GameClient.screenHeight - 120);
        int titleX = equipX + 140 + 180;
        MenuScreen.drawTextAligned("\u9B42\u5668\u6280\u80FD", titleX, 55);
        if(UiHelper.drawButton("\u5B66\u4E60", 35 + titleX, 52, 60, !canSkill))
            learnSkill();
        if(UiHelper.drawButton("\u9057\u5FD8", 35 + titleX + 65, 52, 60, !canSkill))
            forgetSkill();
        // The grid has five columns and four or five rows. Cells at or beyond skillSlots draw
        // small icon 38 instead of an item, so skillSlots 7 on a large screen leaves 18 such
        // cells.
        int skillGridRows = GameClient.smallScreen ? 4 : 5;
        for(int row = 0; row < skillGridRows; row++)
        {
            for(int col = 0; col < 5; col++)
            {
                int cellX = equipX + 140 + 147 + col * 40;
                int cellY = 80 + 40 * row;
                boolean hovered = GameClient.screenRenderer.drawSlot(cellX, cellY);
                int slotIdx = row * 5 + col;
                Image slotIcon = null;
                if(slotIdx >= skillSlots)
                {
                    slotIcon = MenuScreen.getSmallIcon(38);
                    ImageUtil.drawImage(GameClient.gfx, slotIcon, cellX + 7, cellY + 6, 0);
                } else
                {
                    Item skillItem = null;
                    skillItem = Item.itemAt(GameClient.instance.inventoryLists[0], slotIdx);
                    if(skillItem != null)
                    {
                        GameClient.screenRenderer.drawItemSlot(cellX, cellY, skillItem.typeA, skillItem.typeB, MenuScreen.getMappedColor(skillItem.kind), false, skillItem.extraB, 1);
                        if(hovered && skillItem != null)
                        {
                            if(skillItem == selectedSkill)
                            {
                                String s = "S:12165&40&1&" + selectedSkill.itemId;
                                GameClient.netConnection.handleRequest(GameClient.netConnection, s);
                            }
                            // Grid picks use refreshDelay 10 and enable learn/forget but not seal.
                            setPending(skillItem, cellX, cellY, 10, true, false);
                        }
                    }
                }
            }

        }

        // The marker and tooltip use the position setPending stored in gridX and level.
        if(selectedSkill != null)
        {
            short popupX = selectedSkill.gridX;
            short popupY = selectedSkill.level;
            UiHelper.drawSelectionMarker(popupX, popupY);
            GameClient.instance.showTooltip(selectedSkill.itemName, popupX + GameClient.iconSize / 2, popupY - GameClient.iconSize / 2);
        }
        GameClient.screenRenderer.resetClip();
        // Swipe handling also runs after drawing, so it is checked every frame and not only from
        // onDrag.
        handleScroll();
    }

    /**
     * Labels each exchangeNames entry: an open tab (lock 0) shows its exchange name, a locked one
     * shows VIP, the lock value and a fixed suffix, so lock 4 gives VIP4 plus the suffix.
     * soulNames must be at least as long as exchangeNames.
     */
    public void refreshNames()
    {
        for(int i = 0; i < GameClient.instance.exchangeNames.length; i++)
        {
            boolean enabled = tabLocks[i] == 0;
            String name = enabled ? GameClient.instance.exchangeNames[i] : (new StringBuilder("VIP")).append(tabLocks[i]).append("\u5F00\u653E").toString();
            soulNames[i] = name;
        }

    }

    private static SpiritSkillScreen instance = null;
    /**
     * Row labels of the info block; their count sets the frame height and the skill header
     * position.
     */
    public static final String labels[] = {
        "\u540D\u79F0", "\u5C5E\u6027", "\u79CD\u65CF"
    };
    /**
     * The item last tapped in either grid, or null; learn, forget and seal clear it after acting.
     */
    private Item selectedSkill;
    private boolean canSkill;
    private boolean canSeal;
    private boolean hasSoul;
    private boolean canRelease;
    /**
     * Tab count used to clamp swipes, read from the stream.
     */
    private int soulCount;
    /**
     * Index sent by advanceCycle; it becomes -1 after wrapping.
     */
    private int cycleIndex;
    /**
     * Number of grid cells that show items; cells from this index on draw small icon 38.
     */
    private int skillSlots;
    private byte tabLocks[];
    /**
     * Per-vessel stat placed at drawBuffer index 5 and counted by advanceCycle when positive.
     */
    private byte soulStats[];
    private String soulNames[];

}
