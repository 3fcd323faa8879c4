/*
 * Holds one item, skill or material as the client receives it. Several readers fill the public
 * fields from a DataInputStream, each for a different layout of the same fields. readItem,
 * readBrief and readMaterial treat an id of 0 as an empty slot and stop reading there. The static
 * helpers read and replace list entries with bounds checks. The two script methods pass script
 * text to GameClient.netConnection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Item implements JobData {

	public boolean isCategory(int cat) {
		return this.category == cat;
	}

	/** 安全读取物品列表 */
	public static Item itemAt(Vector items, int index) {
		// Returns null for a null list or an index outside 0 to size-1, instead of throwing.
		if (items == null || index < 0 || index >= items.size())
			return null;
		return (Item) items.elementAt(index);
	}

	/** 安全读取物品数组 */
	public static Item itemAt(Item[] items, int index) {
		if (items == null || index < 0 || index >= items.length)
			return null;
		return items[index];
	}

	/** 安全写入物品列表 */
	public static void setItemAt(Vector items, int index, Item item) {
		// An out-of-range index changes nothing. Otherwise the entry is replaced in place, so the
		// size stays the same, and the new item's gridX becomes its index, 2 for the third slot. A
		// null item is stored as a null entry.
		if (items == null || index < 0 || index >= items.size())
			return;

		items.removeElementAt(index);
		if (item != null)
			item.gridX = (short) index;
		items.insertElementAt(item, index);
	}

	/** 运行道具脚本A */
	public void runPrimaryScript() {
		// A null or empty scriptA sends nothing; otherwise the text goes to handleRequest, with
		// the connection itself as the first argument.
		if (this.scriptA != null && !this.scriptA.equals("")) {
			GameClient.netConnection.handleRequest(GameClient.netConnection, this.scriptA);
		}
	}

	public Item() {
		// Types start at -1 and scripts empty, so the script methods send nothing until scripts
		// are set.
		this.typeA = -1;
		this.typeB = -1;
		this.scriptA = "";
		this.scriptB = "";
	}

	/** 克隆物品数据 */
	public Item(Item other) {
		// Only the wire fields are copied. Scripts stay empty from this(), and description and
		// attributes stay null; a null source gives the defaults.
		this();
		if (other == null)
			return;
		this.itemId = other.itemId;
		this.itemName = other.itemName;
		this.gridX = other.gridX;
		this.level = other.level;
		this.typeA = other.typeA;
		this.typeB = other.typeB;
		this.category = other.category;
		this.flag = other.flag;
		this.kind = other.kind;
		this.value = other.value;
		this.extraA = other.extraA;
		this.extraB = other.extraB;
		GameClient.logMessage("物品: " + this.itemName + "," + this.itemId);
	}

	/**
	 * 读取物品数据
	 * 
	 * @return itemId 非零
	 */
	public boolean readItem(DataInputStream dis) throws IOException {
		// The wire order is int id, UTF name, short slot and level, five bytes, int value, then
		// two bytes. An id of 0 returns false at once and leaves the other fields and stream bytes
		// untouched.
		itemId = dis.readInt();
		if (itemId == 0)
			return false;
		itemName = dis.readUTF();
		gridX = dis.readShort();
		level = dis.readShort();
		typeA = dis.readByte();
		typeB = dis.readByte();
		category = dis.readByte();
		flag = dis.readByte();
		kind = dis.readByte();
		value = dis.readInt();
		extraA = dis.readByte();
		extraB = dis.readByte();
		return true;
	}

	public void runSecondaryScript() {
		// Category -3 runs scriptA in place of scriptB.
		if (this.category == -3)
			this.runPrimaryScript();
		else if (this.scriptB != null && !this.scriptB.equals(""))
			GameClient.netConnection.handleRequest(GameClient.netConnection, this.scriptB);
	}

	/** 读取物品基础信息 */
	public void readDetails(DataInputStream dis) throws IOException {
		// Unlike readItem, no slot is read, level arrives as a byte after value, and flag is set
		// to 2 rather than read.
		itemId = dis.readInt();
		itemName = dis.readUTF();
		typeA = dis.readByte();
		typeB = dis.readByte();
		category = dis.readByte();
		flag = 2;
		kind = dis.readByte();
		value = dis.readInt();
		level = dis.readByte();
		extraA = dis.readByte();
		extraB = dis.readByte();
		GameClient.logMessage(this.itemName + ": " + this.description);
	}

	public String getDisplayName() {
		// kind indexes MenuScreen.paletteIndexes, so it must lie within that array; format code 0
		// follows the name.
		return MenuScreen.formatCode(MenuScreen.paletteIndexes[this.kind])
				+ this.getShortName() + MenuScreen.formatCode(0);
	}

	/** 读取物品简要信息 */
	public boolean readBrief(DataInputStream dis) throws IOException {
		// Only id, name, typeB and kind come from the stream; typeA is set to 1 and flag to 2.
		boolean hasItem = true;
		itemId = dis.readInt();

		if (itemId == 0) {
			hasItem = false;
		} else {
			itemName = dis.readUTF();
			typeB = dis.readByte();
			kind = dis.readByte();
			typeA = 1;
			flag = 2;
			GameClient.logMessage(this.itemName + ": " + this.description);
		}
		return hasItem;
	}

	public String getShortName() {
		String result;
		if (itemName == null) {
			result = "";
		} else {
			int idx = itemName.indexOf("/");
			// A slash before index 4, or none at all (-1), keeps the whole name. Otherwise the
			// text from index 3 up to the slash is kept, so "abcdef/x" gives "def".
			if (idx < 4)
				result = itemName;
			else
				result = itemName.substring(3, idx);
		}
		return result;
	}

	/**
	 * readSkill – short id, String name, byte typeB, byte level, byte grid.
	 * typeA 固定为 4（技能）。
	 */
	public void readSkill(DataInputStream dis) throws IOException {
		// The id and slot are read narrower than elsewhere, as short and byte.
		itemId = dis.readShort();
		itemName = dis.readUTF();
		typeA = 4;
		typeB = dis.readByte();
		level = dis.readByte();
		gridX = dis.readByte();
		System.out.println("技能: " + "id=" + itemId + ", name=" + itemName
				+ ", level=" + level + ", grid=" + gridX);
	}

	/** 判断是否为消耗品 */
	public boolean isConsumable() {
		// Flag values 3 and 0 count as consumable; readers that set flag to 2 never yield one.
		return flag == 3 || flag == 0;
	}

	/**
	 * 读取物品信息 / readMaterial – int id, String name, byte typeB,
	 * byte level. 当 itemId==0 时表示空物品
	 */
	public boolean readMaterial(DataInputStream dis) throws IOException {
		boolean hasItem = true;

		itemId = dis.readInt();

		if (itemId == 0) {
			hasItem = false;
		} else {
			itemName = dis.readUTF();
			typeA = 4;
			typeB = dis.readByte();
			level = dis.readByte();
			flag = 2;
			GameClient.logMessage("物品: " + this.itemName + "," + this.itemId);
		}
		return hasItem;
	}

	/** 读取完整道具信息 */
	public void readExtended(DataInputStream dis) throws IOException {
		// This layout reads a description and has no category, kind or value; the id comes as a
		// short.
		itemId = dis.readShort();
		itemName = dis.readUTF();
		gridX = dis.readShort();
		description = dis.readUTF();
		level = dis.readShort();
		typeA = dis.readByte();
		typeB = dis.readByte();
		flag = dis.readByte();
	}

	/** A slot item without a level shows no level number. */
	public boolean isSingle() {
		return level <= 0;
	}

	/** 判断是否为特殊道具（ID >= 30000） */
	public boolean isSpecial() {
		return itemId >= 30000;
	}

	public int itemId;
	public String itemName;
	public short gridX;
	public short level;
	public byte typeA;
	public byte typeB;
	public String scriptA;
	public String scriptB;
	public byte category;
	public byte flag;
	public byte kind;
	public int value;
	public byte extraA;
	public byte extraB;
	public String description;
	public int[] attributes;
}
