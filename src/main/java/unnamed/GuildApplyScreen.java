/*
 * Guild application list. loadData fills one entry per applicant from a server reply, and draw
 * shows action buttons under the list for the selected entry. After a skipped int, the reply
 * carries the applicant count and an operable flag. The buttons respond only when that flag is
 * nonzero and input is pending. GuildTabs.restricted cuts the buttons down to the view button
 * alone. Selecting or clicking the panel requests the list again for GuildTabs.guildId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GuildApplyScreen extends ItemListPanel {
	/**
	 * Icon codes: the row is chosen by gender, the column by job - 3.
	 */
	public int[][] jobIcons;

	public int operable;

	public int memberCount;

	public GuildApplyScreen() {
		super("入会申请");
		jobIcons = new int[][] { { 74, 75, 76, 77, 78, 79 },
				{ 80, 81, 82, 83, 84, 85 } };
		initialize();
		PanelRegistry.register(36, this);
	}

	public void loadData(DataInputStream data) throws IOException {
		items.removeAllElements();
		operable = 0;
		memberCount = 0;
		// The reply's first int is not used, but it must be read to keep the stream aligned.
		data.readInt();
		memberCount = data.readInt();
		operable = data.readInt();
		for (int i = 0; i < memberCount; i++) {
			Item item = new Item();
			item.itemName = data.readUTF();
			item.category = ACTION_RANGE;
			int job = data.readInt();
			int gender = data.readInt();
			item.typeB = 0;
			// gender must be 0 or 1 and job must be 3..8, or the lookup throws.
			item.extraA = (byte) jobIcons[gender][job - 3];
			item.typeA = -1;
			item.itemId = data.readInt();
			// The description carries an "&"-separated parameter that draw sends back with the
			// chosen action.
			item.description = data.readUTF();
			item.flag = -1;
			item.gridX = 3;
			items.addElement(item);
		}
	}

	public void initialize() {
		wideLayout = true;
		visible = false;
		columns = 3;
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

	public void draw() {
		super.draw();
		if (GameClient.smallScreen) {
			GameClient.screenRenderer.drawFrame(15, 250, 500, 55);
		} else {
			GameClient.screenRenderer.drawFrame(115, 275, 500, 60);
		}
		boolean restricted = GuildTabs.getInstance().restricted;
		String[] buttons;
		if (restricted) {
			buttons = new String[] { "查看玩家" };
		} else {
			buttons = new String[] { "拒绝申请", "同意申请", "查看玩家" };
		}
		// cmds runs parallel to buttons, so index i in one matches index i in the other.
		String[] cmds;
		if (restricted) {
			cmds = new String[] { "S:12154" };
		} else {
			cmds = new String[] { "S:12218&7", "S:12219&7", "S:12154" };
		}
		Item selected = Item.itemAt(items, selectedIndex);
		if (selected != null) {
			int btnDrawY = 285;
			int btnDrawX = 130;
			int gap = 95;
			if (GameClient.smallScreen)
				btnDrawY -= 20;
			// With no applicants, no buttons are drawn even when an entry is selected.
			if (memberCount != 0) {
				for (int i = 0; i < buttons.length; i++) {
					if (UiHelper.drawButton(buttons[i], gap * i + btnDrawX,
							btnDrawY, 80, GameClient.hasPendingInput()
									&& operable != 0)) {
						// The view button, last in both layouts, sends only the second
						// "&"-separated field of param, so param must contain at least two fields.
						if (i == buttons.length - 1) {
							String[] parts = TextLayout
									.splitText(selected.description, "&");
							GameClient.netConnection.handleRequest(
									GameClient.netConnection,
									cmds[i] + "&" + parts[1]);
						} else {
							// Refuse and accept append the whole description. Example: description
							// "9&17" with 同意申请 sends S:12219&7&9&17.
							GameClient.netConnection.handleRequest(
									GameClient.netConnection, cmds[i] + "&"
											+ selected.description);
						}
					}
				}
			}
		}
	}

	public void onSelect() {
		try {
			onClick();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void onClick() {
		GameClient.netConnection.handleRequest(GameClient.netConnection,
				"S:12165&36&0&" + GuildTabs.getInstance().guildId);
		// awaitingReply is cleared and dirty is set only after the request is issued.
		GameClient.awaitingReply = false;
		this.dirty = true;
	}
}
