/*
 * Character attribute page built from three areas that draw lays out side by side: a player
 * preview with a status bar, a table of stats, and a points area where skills are raised and the
 * result saved or reset. The static row helpers draw a label beside a framed number box and report
 * a hit on the row; StatusListPanel uses them too. Balances, levels and the save flag live in
 * GameClient fields, so an upgrade changes them locally at once and then sends a request carrying
 * the new skill levels. onClick sends its own request.
 */
package unnamed;

public class AttributePanel extends ItemListPanel {
   private Image grayPlusIcon = null;

   /**
    * Plain row: the same as drawRowHighlight with the normal digit set.
    */
   public static boolean drawRow(int x, int y, int labelWidth, int valueWidth, String label, String value) {
      return drawRowHighlight(false, x, y, labelWidth, valueWidth, label, value);
   }

   /**
    * Returns true when the hit test covers the row's band: the screen width less x on each side,
    * 20 px tall from y.
    */
   public static boolean drawRowHighlight(boolean highlight, int x, int y, int labelWidth, int valueWidth, String label, String value) {
      // A label width of 0 means the label's own measured width is used.
      if (labelWidth == 0) {
         labelWidth = TextLayout.measureWidth(label);
      }

      MenuScreen.drawEmbeddedOrText(label, labelWidth / 2 + x, y, 17, MenuScreen.defaultColor);
      MenuScreen.drawFramedBox(x + labelWidth + 5, y, valueWidth, 24, 985868, MenuScreen.getSmallIcon(96), MenuScreen.getSmallIcon(97));
      // Highlighted values use digit icon 112 instead of 77.
      Image digits = MenuScreen.getButtonIcon(highlight ? 112 : 77);
      int centerX = x + labelWidth + valueWidth / 2;
      // Centres the digits vertically in the 24 px box.
      int digitsY = y + (24 - digits.getHeight()) / 2;
      // indexOf must be above 0, so a leading minus as in "-5" stays a single number, while
      // "12-30" takes the range branch.
      if (value.indexOf("-") > 0) {
         // a "min-max" range is drawn as two numbers around a separator
         String[] bounds = TextLayout.splitText(value, "-");
         GameClient.screenRenderer.drawNumber(digits, centerX - 4, digitsY, Integer.parseInt(bounds[0]), 24);
         Image separator = StageSelectScreen.loadImage(72);
         GameClient.gfx.drawImage(separator, centerX, digitsY + 4, 17);
         GameClient.screenRenderer.drawNumber(digits, centerX + 4, digitsY, Integer.parseInt(bounds[1]), 20);
      } else {
         // Values that do not parse as integers, such as words, fall back to plain centred text.
         try {
            int number = Integer.parseInt(value.trim());
            GameClient.screenRenderer.drawNumber(digits, centerX, digitsY, number, 17);
         } catch (Exception e) {
            MenuScreen.drawEmbeddedOrText(value, x + labelWidth + valueWidth / 2, y + 4, 17, MenuScreen.defaultColor);
         }
      }

      return GameClient.hitTestArea(x, y, GameClient.screenWidth - x * 2, 20);
   }

   public AttributePanel() {
      super("属性");
   }

   private void drawPlayerPanel(int offsetX) {
      // attrCopy is refreshed from the player's attributes on each draw; SkillBar.drawPreview
      // reads attrCopy[0] to pick its pose frames.
      for (int i = 0; i < GameClient.instance.attrCopy.length; ++i) {
         GameClient.instance.attrCopy[i] = GameClient.player.attributes[i];
      }

      int offsetY;
      if (GameClient.smallScreen) {
         offsetY = -6;
      } else {
         offsetY = 0;
      }

      int panelX = offsetX + 160;
      int panelY;
      if (GameClient.smallScreen) {
         panelY = -10;
      } else {
         panelY = 0;
      }

      // Ends at 130 on large screens and 120 on small ones.
      panelY += 130;
      GameClient.instance.showPanel(panelX, panelY + offsetY, false);
      GameClient.screenRenderer.drawFrame(offsetX + 210, offsetY + 50, 180, 75);
      int textX = offsetX + 280;
      int textY = offsetY + 40;
      MenuScreen.drawEmbeddedOrText(GameClient.instance.statusTitle, textX - 60 + 75, textY + 20, 17, MenuScreen.defaultColor);
      // attrLevels holds the bar's current value then its maximum; without it no bar is drawn.
      if (GameClient.instance.attrLevels != null) {
         textX -= 60;
         textY += 52;
         GameClient.screenRenderer.drawStatBar(textX, textY, 150, GameClient.instance.attrLevels[0], GameClient.instance.attrLevels[1], (byte) 4, true);
      }

   }

   /**
    * One row per skill, 40 px apart. attrTable[i] holds the level, then the coin, arena and SP
    * costs. An upgrade needs player level above the skill level and all three balances covering
    * their costs.
    */
   private void drawPointsPanel(int offsetX, int top) {
      int panelX = offsetX + 405;
      int listHeight;
      if (GameClient.smallScreen) {
         listHeight = 160;
      } else {
         listHeight = 175;
      }

      GameClient.screenRenderer.drawFrame(panelX - 5, 45, 215, GameClient.smallScreen ? 260 : 290);
      // The SP balance is baseAttrs[0]; a label width of 0 makes drawRow measure each label.
      drawRow(panelX, top - 10, 0, 55, " SP点", "" + GameClient.instance.baseAttrs[0]);
      drawRow(panelX + 50 + 55, top - 10, 0, 55, "竞技点", "" + GameClient.player.arenaPoints);
      int listY = top + 25;
      GameClient.screenRenderer.drawFrame(panelX - 3, listY - 5, 210, listHeight);
      Image plusIcon = MenuScreen.getButtonIcon(76);
      if (this.grayPlusIcon == null) {
         this.grayPlusIcon = ImageEffects.toGray(plusIcon);
      }

      // Balances are read into locals once per draw and compared with each row's costs.
      int coins = GameClient.instance.coinsA;
      int arenaPoints = GameClient.player.arenaPoints;
      int spPoints = GameClient.instance.baseAttrs[0];

      for (int i = 0; i < ChannelNames.skillNames.length; ++i) {
         int skillLevel = GameClient.player.attrTable[i][0];
         MenuScreen.drawTextMeasured(ChannelNames.skillNames[i], panelX + 10, (GameClient.smallScreen ? 0 : 5) + listY + i * 40, MenuScreen.defaultColor);
         // Each bar shows the skill level against the player level, which the skill must stay
         // below to be raised.
         GameClient.screenRenderer.drawStatBar(panelX + 5, (GameClient.smallScreen ? 18 : 24) + listY + i * 40, 165, skillLevel, GameClient.player.level, (byte) 3, true);
         // The button sits 16 px inside the right edge of the 210 px list frame.
         int buttonX = panelX + 210 - 16 - plusIcon.getWidth();
         int buttonY = (GameClient.smallScreen ? 5 : 15) + listY + i * 40;
         int coinCost = GameClient.player.attrTable[i][1];
         int arenaCost = GameClient.player.attrTable[i][2];
         int spCost = GameClient.player.attrTable[i][3];
         // Example: player level 20, skill level 19, 500 coins, costs 300 coins, 0 arena points
         // and 2 SP with 2 SP held: every check passes and the coloured icon is drawn.
         boolean canUpgrade = GameClient.player.level > skillLevel && coins >= coinCost && arenaPoints >= arenaCost && spPoints >= spCost;
         GameClient.gfx.drawImage(canUpgrade ? plusIcon : this.grayPlusIcon, buttonX, buttonY, 20);
         // The touch area extends 7 px beyond the icon on each side.
         if (GameClient.hitTestArea(buttonX - 7, buttonY - 7, plusIcon.getWidth() + 14, plusIcon.getHeight() + 14)) {
            if (canUpgrade) {
               // Costs are paid and the level raised locally before the request; clearing
               // isCheckedBox lets the save and reset buttons send.
               GameClient.instance.coinsA -= coinCost;
               GameClient.player.arenaPoints -= arenaCost;
               GameClient.instance.baseAttrs[0] -= spCost;
               GameClient.instance.isCheckedBox = false;
               GameClient.instance.attrValues[i]++;
               GameClient.player.attrTable[i][0]++;
               // The request carries the levels from rows 0 to 3 of attrTable.
               GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12153&1&" + GameClient.player.attrTable[0][0] + "&" + GameClient.player.attrTable[1][0] + "&" + GameClient.player.attrTable[2][0] + "&" + GameClient.player.attrTable[3][0]);
            } else {
               // reports which of the upgrade conditions are met
               GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12153&0&" + (GameClient.player.level > skillLevel ? "1" : "0") + "&" + (coins >= coinCost ? "1" : "0") + "&" + (arenaPoints >= arenaCost ? "1" : "0") + "&" + (spPoints >= spCost ? "1" : "0"));
            }
         }
      }

      // The coin balance sits just under the list frame.
      int coinsY = listY + listHeight;
      Image coinIcon = MainMenuScreen.loadImage("a10");
      GameClient.gfx.drawImage(coinIcon, panelX + 5, coinsY + 3, 0);
      drawRow(panelX + 32, coinsY, 0, 160, "", "" + GameClient.instance.coinsA);
      int buttonsY = coinsY + 30;
      // Save and reset send only while isCheckedBox is false; save reports the current levels of
      // rows 0 to 3.
      if (UiHelper.drawButton("保存", panelX, buttonsY, 80, GameClient.instance.isCheckedBox) && !GameClient.instance.isCheckedBox) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12112&1&" + GameClient.player.attrTable[0][0] + "&" + GameClient.player.attrTable[1][0] + "&" + GameClient.player.attrTable[2][0] + "&" + GameClient.player.attrTable[3][0]);
      }

      // The reset button sits 120 px right of save.
      panelX += 120;
      if (UiHelper.drawButton("重置", panelX, buttonsY, 80, GameClient.instance.isCheckedBox) && !GameClient.instance.isCheckedBox) {
         GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12108&0");
      }

   }

   private void drawStatsPanel(int offsetX, int top) {
      int panelX = offsetX + 110;
      int panelHeight;
      if (GameClient.smallScreen) {
         panelHeight = 192;
      } else {
         panelHeight = 202;
      }

      GameClient.screenRenderer.drawFrame(panelX, top - 5, 290, panelHeight);
      int labelWidth = GameClient.fontHeight * 2 + 5;
      // Seven rows share the frame: 202 / 7 = 28 px on large screens, 192 / 7 = 27 on small ones.
      int rowStep = panelHeight / 7;
      int rowY = top + 16;
      int rowX = panelX + 10;
      MenuScreen.drawEmbeddedOrText("生命", labelWidth / 2 + rowX, rowY, 17, MenuScreen.getPaletteColor(11));
      // The health bar value is health * hpMax / 25; its maximum adds attribute bonus 0 to hpMax.
      GameClient.screenRenderer.drawStatBar(rowX + 60, rowY + 5, 200, GameClient.player.health * GameClient.player.hpMax / 25, GameClient.player.hpMax + GameClient.player.getAttributeBonus(0), (byte) 0, true);
      rowY += rowStep;
      MenuScreen.drawEmbeddedOrText("魔法", labelWidth / 2 + rowX, rowY, 17, MenuScreen.getPaletteColor(11));
      GameClient.screenRenderer.drawStatBar(rowX + 60, rowY + 5, 200, GameClient.player.mana * GameClient.player.mpMax / 25, GameClient.player.mpMax + GameClient.player.getAttributeBonus(1), (byte) 1, true);
      int statY = rowY + rowStep;

      // Four rows in two columns: the left uses attributes 5 to 8, the right attributes 9 to 12
      // with stat names 4 to 7.
      for (int i = 0; i < 4; ++i) {
         // Rows 0 and 1 show a range from attribute i + 5 to i + 13, e.g. row 1 joins attributes 6
         // and 14 as "min-max", highlighted if either has a bonus.
         if (i <= 1) {
            drawRowHighlight(GameClient.player.getAttributeBonus(i + 5) > 0 || GameClient.player.getAttributeBonus(i + 13) > 0, rowX, statY, labelWidth, 90, ChannelNames.statNames[i], GameClient.player.getAttribute(i + 5) + "-" + GameClient.player.getAttribute(i + 13));
         } else {
            drawRowHighlight(GameClient.player.getAttributeBonus(i + 5) > 0, rowX, statY, labelWidth, 90, ChannelNames.statNames[i], "" + GameClient.player.getAttribute(i + 5));
         }

         drawRowHighlight(GameClient.player.getAttributeBonus(i + 9) > 0, rowX + 140, statY, labelWidth, 90, ChannelNames.statNames[i + 4], "" + GameClient.player.getAttribute(i + 9));
         statY += rowStep;
      }

   }

   @Override
   public void initialize() {
      // The list is disabled; draw renders the whole page itself.
      this.listEnabled = false;
   }

   @Override
   public void draw() {
      UiHelper.drawBackButton();
      int top = MenuScreen.panelHeight + 5;
      int offsetX;
      // Small screens shift all three areas 100 px left.
      if (GameClient.smallScreen) {
         offsetX = -100;
      } else {
         offsetX = 0;
      }

      this.drawPlayerPanel(offsetX);
      // Stats start 85 px below top (75 on small screens), the points area 15 px (10 on small
      // screens).
      this.drawStatsPanel(offsetX, top + (GameClient.smallScreen ? 75 : 85));
      this.drawPointsPanel(offsetX, top + (GameClient.smallScreen ? 10 : 15));
   }

   @Override
   public void onShow() {
   }

   @Override
   public void onClick() {
      // A click sends a fixed request string through the network connection.
      GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12107&0");
   }
}
