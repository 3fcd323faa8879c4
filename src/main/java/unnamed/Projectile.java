package unnamed;

/** A one-shot sprite effect played at an actor's feet until its animation wraps. */
public class Projectile {
    private final int spriteId;
    private final byte offsetX;
    private final byte offsetY;
    private final short[] state = new short[3];

    public Projectile(int spriteId, byte offsetX, byte offsetY) {
        this.spriteId = spriteId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Draws the current frame at (x, y) plus the offset; true once the animation is done. */
    public boolean update(int x, int y) {
        SpriteAnimation animation = GameClient.getAnimation(this.spriteId);
        if (animation == null) {
            return true;
        }
        animation.drawAt(x + this.offsetX, y + this.offsetY, this.state, (byte) 0);
        return animation.advance(this.state);
    }
}
