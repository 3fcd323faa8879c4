package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A combat skill from the server. Wire order: short id, byte targetKind, short range, short selfEffect, byte selfEffectParam, short targetEffect, byte targetEffectParam, short cooldownMax, short manaCost, byte flag, byte castTime.
 */
public class Skill {
    public short id;
    /** 0, 3, 4 and 5 need no target. */
    public byte targetKind;
    public int range;
    public int selfEffect;
    public byte selfEffectParam;
    public int targetEffect;
    public byte targetEffectParam;
    /** Ticks left before the skill can be cast again. */
    public short cooldown;
    public short cooldownMax;
    public int manaCost;
    public byte flag;
    public byte castTime;

    public Skill(DataInputStream in) throws IOException {
        this.id = in.readShort();
        this.targetKind = in.readByte();
        this.range = in.readShort();
        this.selfEffect = in.readShort();
        this.selfEffectParam = in.readByte();
        this.targetEffect = in.readShort();
        this.targetEffectParam = in.readByte();
        this.cooldownMax = in.readShort();
        this.manaCost = in.readShort();
        this.flag = in.readByte();
        this.castTime = in.readByte();
    }
}
