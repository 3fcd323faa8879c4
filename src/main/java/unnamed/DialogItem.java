package unnamed;

/**
 * One button or option row of a Dialog: its label and the command it sends.
 */
public class DialogItem {
   public String label;
   public String action;

   public DialogItem(String label, String action) {
      this.label = label;
      this.action = action;
   }
}
