package unnamed;

/**
 * The tutorial guide: the current step, advanced when its request is sent.
 */
public class Guide {
   public static Guide instance = new Guide();
   private int step;

   public int getStep() {
      return this.step;
   }

   public void advance() {
      ++this.step;
   }
}
