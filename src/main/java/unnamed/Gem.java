/*
 * Holds one gem record from the server, used both for the four sockets and for the feed list of
 * GemInlay, and turns it into a label of quality code, level and attribute name. read fills the
 * fields in a fixed wire order. It never sets itemId or usedCount, so callers set or count those
 * themselves.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class Gem {

    int itemId;
    short bagIndex;
    byte attrType;
    byte level;
    int exp;
    int maxExp;
    int expValue;
    String currentEffect;
    String nextEffect;
    byte quality;
    byte iconId;
    byte iconFrame;
    byte iconStyle;
    byte count;
    byte usedCount;

    final GemInlay owner;

    Gem(GemInlay owner) {
        this.owner = owner;
    }

    public String describe() {
        return MenuScreen.formatCode(quality) + level + "\u7EA7" + GemInlay.attrNames[attrType] + "\u77F3";
    }

    public void read(DataInputStream in) throws IOException {
        attrType = in.readByte();
        level = in.readByte();
        quality = in.readByte();
        iconId = in.readByte();
        iconFrame = in.readByte();
        iconStyle = in.readByte();
        exp = in.readInt();
        maxExp = in.readInt();
        expValue = in.readInt();
        currentEffect = in.readUTF();
        nextEffect = in.readUTF();
        count = in.readByte();
        bagIndex = in.readShort();
    }
}
