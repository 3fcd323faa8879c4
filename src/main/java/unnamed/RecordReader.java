/*
 * Builds an Item from a stream, with each negative type code reading its own field sequence. Cases
 * -4 and -2 first read a base item with readItem and copy it, then read extra fields onto the
 * copy. Cases -5 and -3 fill the fresh Item directly. Any other type returns an Item with only its
 * category set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordReader {

    public static Item readRecord(int type, DataInputStream stream) throws IOException {
        Item item = new Item();
        // The type is narrowed to a byte, which leaves the handled codes -5 to -2 unchanged.
        item.category = (byte) type;

        switch (type) {
            case -5:
                item.itemName = stream.readUTF();
                // Only the low byte of the int is kept, so 300 becomes 44.
                item.extraB = (byte) stream.readInt();
                // This int is stored as decimal text, so 42 becomes "42".
                item.description = "" + stream.readInt();
                item.typeA = stream.readByte();
                item.typeB = stream.readByte();
                item.extraA = stream.readByte();
                item.flag = stream.readByte();
                item.level = stream.readByte();
                item.category = -5;
                String valueText = stream.readUTF();
                // An empty string parses as 0. Any other text must be a valid integer, or parseInt
                // throws NumberFormatException.
                item.value = Integer.parseInt(valueText.equals("") || valueText == null ? "0" : valueText);
                item.scriptB = "";
                item.itemId = -1;
                break;
            case -4:
                // base item data is read first, then copied into a new record
                Item baseItem = new Item();
                baseItem.readItem(stream);
                item = new Item(baseItem);
                // Category is set again because item now refers to the copy, not the Item that
                // got it at the top.
                item.category = (byte) type;
                item.description = stream.readUTF();
                item.scriptA = stream.readUTF();
                item.scriptB = stream.readUTF();
                // Exactly six ints follow the three strings in this record.
                item.attributes = new int[6];

                for (int i = 0; i < item.attributes.length; i++) {
                    item.attributes[i] = stream.readInt();
                }
                break;
            case -3:
                item.itemName = stream.readUTF();
                item.description = stream.readUTF();
                item.scriptA = stream.readUTF();
                item.flag = stream.readByte();
                item.scriptB = stream.readUTF();
                break;
            case -2:
                // This case copies a base item the same way as -4, so the category has to be set
                // again on the copy.
                Item sourceItem = new Item();
                sourceItem.readItem(stream);
                item = new Item(sourceItem);
                item.category = (byte) type;
                // Here value comes from a single signed byte, so it lies between -128 and 127.
                item.value = stream.readByte();
                item.flag = stream.readByte();
                item.extraA = stream.readByte();
                item.scriptB = stream.readUTF();
                item.description = stream.readUTF();
                item.scriptA = stream.readUTF();
        }

        // An unmatched type reaches here with no fields read from the stream.
        return item;
    }
}
