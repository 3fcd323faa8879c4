/*
 * Status page: draws a titled frame for the inherited list, then splits
 * GameClient.instance.statusTable into label and value pairs and draws them as rows through
 * AttributePanel.drawRow. Rows are recomputed from the table text on every draw.
 */
package unnamed;

/**
 * Shows statusTable as a two-column table of "label:value" rows.
 */
public class StatusListPanel extends BonusPanel {
   public StatusListPanel() {
      super("信息", 18);
      this.initialize();
   }

   @Override
   public void initialize() {
      this.layoutVisible = false;
      this.wideLayout = false;
      this.x = GameClient.smallScreen ? 390 : 490;
      this.y = 80;
      this.width = 125;
      this.defaultWidth = 110;
      this.columns = 1;
      this.height = GameClient.smallScreen ? 210 : 250;
      this.rowHeight = 36;
      this.computeLayout();
   }

   @Override
   public void draw() {
      GameClient.screenRenderer.drawFrame(this.x, this.y - 30, this.width, 30);
      MenuScreen.drawTextAligned("状态列表", this.x + this.width / 2, this.y - 25);
      GameClient.screenRenderer.drawFrame(GameClient.smallScreen ? 15 : 115, 50, 376, GameClient.smallScreen ? 250 : 290);
      super.draw();
      int left = GameClient.smallScreen ? 15 : 115;
      int top = GameClient.smallScreen ? 60 : 80;
      // Entries are separated by the two literal characters "/n", not by a newline.
      String[] entries = TextLayout.splitText(GameClient.instance.statusTable, "/n");
      // An odd count drops the last entry: 7 entries give 3 rows per column, and entry 6 is never
      // drawn.
      int rows = entries.length / 2;

      // entries are laid out in two columns of "label:value" rows
      for (int column = 0; column < 2; ++column) {
         for (int row = 0; row < rows; ++row) {
            // Column-major order: with 3 rows, column 1 shows entries 3 to 5.
            int index = column * rows + row;
            // Any error while drawing a row skips that row silently.
            try {
               String[] parts = TextLayout.splitText(entries[index].trim(), ":");
               // Every label uses the width of one fixed label so the value boxes line up; an
               // entry without ':' gets an empty value.
               AttributePanel.drawRow(column * 190 + left, row * 26 + top, TextLayout.measureWidth("竞技排名"), column == 0 ? 120 : 110, parts[0], parts.length > 1 ? parts[1] : "");
            } catch (Exception e) {
            }
         }
      }

   }
}
