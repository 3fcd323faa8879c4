package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordReader {

    /**
     * Fields are read in a fixed order per type that must match the stream exactly. An unknown
     * type returns an empty Item with only category set.
     */
    public static Item readRecord(int type, DataInputStream stream) throws IOException {
        Item item1 = new Item();
        item1.category = (byte) type;

        switch (type) {
            case -5:
                item1.itemName = stream.readUTF();
                // The int is narrowed to a byte, so 300 becomes 44.
                item1.extraB = (byte) stream.readInt();
                // The int is kept as decimal text, so 42 becomes "42".
                item1.description = "" + stream.readInt();
                item1.typeA = stream.readByte();
                item1.typeB = stream.readByte();
                item1.extraA = stream.readByte();
                item1.flag = stream.readByte();
                item1.level = stream.readByte();
                item1.category = -5;
                String valueText = stream.readUTF();
                // An empty string gives 0; other non-numeric text throws NumberFormatException.
                item1.value = Integer.parseInt(valueText.equals("") || valueText == null ? "0" : valueText);
                item1.scriptB = "";
                item1.itemId = -1;
                break;
            case -4:
                // base item data is read first, then copied into a new record
                Item baseItem = new Item();
                baseItem.readItem(stream);
                item1 = new Item(baseItem);
                // Category is set again because item1 now refers to the copy, not the Item that
                // got it at the top.
                item1.category = (byte) type;
                item1.description = stream.readUTF();
                item1.scriptA = stream.readUTF();
                item1.scriptB = stream.readUTF();
                // Exactly six ints follow in the stream.
                item1.attributes = new int[6];

                for (int i = 0; i < item1.attributes.length; i++) {
                    item1.attributes[i] = stream.readInt();
                }
                break;
            case -3:
                item1.itemName = stream.readUTF();
                item1.description = stream.readUTF();
                item1.scriptA = stream.readUTF();
                item1.flag = stream.readByte();
                item1.scriptB = stream.readUTF();
                break;
            case -2:
                Item sourceItem = new Item();
                sourceItem.readItem(stream);
                item1 = new Item(sourceItem);
                item1.category = (byte) type;
                item1.value = stream.readByte();
                item1.flag = stream.readByte();
                item1.extraA = stream.readByte();
                item1.scriptB = stream.readUTF();
                item1.description = stream.readUTF();
                item1.scriptA = stream.readUTF();
        }

        return item1;
    }
}
