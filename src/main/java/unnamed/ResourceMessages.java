package unnamed;

/** Fixed messages and the per-option flags of the player display setting (option 6). */
public class ResourceMessages {
    public static final String cannotAttack = "无法攻击该目标";
    public static final String cannotAttackAlt = "该玩家无法被攻击";
    /** Indexed by option 6; 0 makes other players untargetable. */
    public static final byte[] flags = new byte[]{1, 1, 1, 1, 0};
}
