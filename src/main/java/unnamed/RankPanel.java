/*
 * Ranking board that registers itself in PanelRegistry under its id when constructed and fills
 * itself from a server reply. A reply whose status byte is 1 only replaces the message. Any other
 * status clears and rereads the records, the text, optional action buttons, an optional image and
 * a countdown, then recomputes the layout and marks the panel dirty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RankPanel extends BonusPanel {
   public RankPanel(String title, int id) {
      super(title, id);
      // Registering in the constructor makes each subclass reachable by its id as soon as it
      // exists.
      PanelRegistry.register(id, this);
   }

   @Override
   public void loadData(DataInputStream stream) throws IOException {
      // status 1 carries only a message
      if (stream.readByte() == 1) {
         this.layout.setText(stream.readUTF());
      } else {
         this.items.removeAllElements();
         byte recordType = stream.readByte();
         // count is a signed byte: a value above 127 reads as negative and no records are read.
         byte count = stream.readByte();

         for (int i = 0; i < count; ++i) {
            Item item = RecordReader.readRecord(recordType, stream);
            this.items.addElement(item);
         }

         if (count > 0) {
            this.selectItem(0);
         }

         String text = stream.readUTF();
         this.layout.setText(text);
         byte actionCount = stream.readByte();
         // When no actions are sent, the previous button arrays stay in place.
         if (actionCount > 0) {
            this.buttonLabels = new String[actionCount];
            this.buttonActions = new String[actionCount];

            for (int i = 0; i < this.buttonLabels.length; ++i) {
               this.buttonLabels[i] = stream.readUTF();
               this.buttonActions[i] = stream.readUTF();
            }
         }

         // A positive flag byte is followed by five shorts that are passed in order to the
         // layout's setImage.
         if (stream.readByte() > 0) {
            this.layout.setImage(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
         }

         this.remainingSeconds = stream.readInt();
         // Zero or negative seconds means no countdown; lastTickMillis records when the count was
         // received.
         this.hasCountdown = this.remainingSeconds > 0;
         this.lastTickMillis = System.currentTimeMillis();
         this.computeLayout();
         this.updateLayout();
         GameClient.awaitingReply = false;
         this.dirty = true;
      }
   }

   @Override
   public void initialize() {
      this.hasTitle = false;
      this.wideLayout = true;
      this.compact = false;
      this.columns = 1;
      this.defaultWidth = 240;
      this.width = 260;
      this.y = 45;
      this.rowHeight = 38;
      // The board is 280 px tall, or 240 on small screens.
      this.height = !GameClient.smallScreen ? 280 : 240;
      this.selectOnRelease = false;
      this.updateLayout();
   }
}
