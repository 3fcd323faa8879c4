package unnamed;

/** A floating effect (such as a damage number) above an actor: it waits delay ticks, then runs frame 0 to 18. */
public class EffectEntry {
    public int spriteId;
    public byte kind;
    public byte delay;
    public int frame;

    public EffectEntry(int spriteId, byte kind, byte delay) {
        this.spriteId = spriteId;
        this.kind = kind;
        this.delay = delay;
        this.frame = 0;
    }
}
