package unnamed;

import java.util.Vector;

/**
 * A server dialog window: title, message rows, buttons and option entries. GameClient's uiDialog
 * is the host Dialog that the others bind to and that reports the active one.
 */
public class Dialog {
   public static Dialog current;
   public byte type;
   public String title;
   public String message;
   public String code;
   public String[] rows;
   public Vector buttons = new Vector();
   public Vector entries = new Vector();
   public byte scrollIndex;
   public byte selected;
   private Dialog active;

   public Dialog() {
   }

   /**
    * "/n" in the message marks a line break; each line becomes a row.
    */
   public Dialog(byte type, String title, String message, String code) {
      this.type = type;
      this.title = title;
      this.message = message;
      this.code = code;
      this.rows = TextLayout.splitText(message, "/n");
   }

   public void bindDialog(Dialog host) {
      host.active = this;
      current = this;
   }

   public void addButton(Dialog dialog, String label, String action) {
      dialog.buttons.addElement(new DialogItem(label, action));
   }

   public Dialog getActive() {
      return this.active != null ? this.active : current;
   }

   /**
    * Up/left and down/right move the selected button, fire and ok send its action.
    */
   public void handleKey(NetworkClient net, int key) {
      int count = this.buttons.size();
      if (count > 0) {
         switch (key) {
         case 8192:
         case 32768:
            this.selected = (byte) ((this.selected + count - 1) % count);
            break;
         case 16384:
         case 65536:
            this.selected = (byte) ((this.selected + 1) % count);
            break;
         case 131072:
         case 262144:
            this.runAction(net, this.selected);
         }
      }
   }

   public void runAction(NetworkClient net, int index) {
      if (index >= 0 && index < this.buttons.size()) {
         this.selected = (byte) index;
         DialogItem item = (DialogItem) this.buttons.elementAt(index);
         net.handleRequest(net, item.action);
      }
   }
}
