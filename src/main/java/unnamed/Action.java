package unnamed;

/**
 * Commands the game hands to its host view; back is the back key.
 */
public final class Action {
   public static final int back = 524288;
}
