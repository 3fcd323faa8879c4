package unnamed;

import java.util.Hashtable;

/**
 * Resource requests already sent, keyed by kind and id, so each is requested once.
 */
public class TileLocks {
   private static final Hashtable locks = new Hashtable();

   public static boolean isLocked(int kind, int id) {
      return locks.containsKey(kind + "," + id);
   }

   public static void lock(int kind, int id) {
      locks.put(kind + "," + id, Boolean.TRUE);
   }
}
