/*
 * Singleton list of guilds the player can apply to. loadData reads a guild count and then a flag
 * int for each guild. A nonzero flag is followed by id, name and value, and the guild becomes an
 * entry that keeps the flag in level. A zero flag carries nothing more and is skipped. After
 * loading, the panel opens screen 351, its own id. draw offers view and apply for the selected
 * guild and always offers search, which opens input 20 instead of sending a request.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GuildJoinScreen extends ItemListPanel {
	private static GuildJoinScreen instance = null;

	public int getId() {
		return 351;
	}

	/**
	 * The constructor already runs initialize, so this second call sets the same fields again.
	 */
	public static GuildJoinScreen getInstance() {
		if (instance == null) {
			instance = new GuildJoinScreen();
			instance.initialize();
		}
		return instance;
	}

	private GuildJoinScreen() {
		super("申请加入公会");
		initialize();
		PanelRegistry.registerListener(this);
		PanelRegistry.register(37, this);
	}

	public void initialize() {
		hasTitle = true;
		wideLayout = false;
		visible = false;
		columns = 2;
		defaultWidth = 230;
		if (GameClient.smallScreen) {
			x = 15;
			y = 40;
			width = 500;
		} else {
			x = 110;
			y = 55;
			width = 510;
		}
		height = 200;
	}

	public void loadData(DataInputStream data) throws IOException {
		items.removeAllElements();
		data.readInt();
		int count = data.readInt();
		for (int i = 0; i < count; i++) {
			int isMember = data.readInt();
			if (isMember != 0) {
				Item item = new Item();
				item.itemId = data.readInt();
				item.category = ACTION_RANGE;
				item.flag = 2;
				item.itemName = data.readUTF();
				item.value = data.readInt();
				item.level = (byte) isMember;
				items.addElement(item);
			}
		}

		GameClient.instance.openScreen(351);
	}

	public void draw() {
		super.draw();
		if (GameClient.smallScreen) {
			GameClient.screenRenderer.drawFrame(15, 250, 500, 55);
		} else {
			GameClient.screenRenderer.drawFrame(115, 275, 500, 60);
		}
		String[] buttons = new String[] { "查看", "申请入会", "搜索公会" };
		// buttonCmds runs parallel to buttons.
		String[] buttonCmds = new String[] { "S:13488&1", "S:13482", "L:52" };
		Item selected = Item.itemAt(items, selectedIndex);
		int btnDrawY = 285;
		int btnDrawX = 130;
		int gap = 95;
		if (GameClient.smallScreen) {
			btnDrawY -= 20;
		}
		// Without a selection only the search button, the last, is drawn.
		for (int i = selected != null ? 0 : buttons.length - 1; i < buttons.length; i++) {
			if (UiHelper.drawButton(buttons[i], gap * i + btnDrawX, btnDrawY, 80, GameClient.hasPendingInput())) {
				if (buttons[i].equals("搜索公会")) {
					GameClient.instance.openInput((byte) 20);
				} else {
					// Example: with guild id 42 selected, 申请入会 sends S:13482&42.
					GameClient.netConnection.handleRequest(GameClient.netConnection,
							buttonCmds[i] + "&" + selected.itemId);
				}
			}
		}
	}
}
