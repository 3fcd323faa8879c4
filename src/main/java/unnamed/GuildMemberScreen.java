/*
 * Guild member list whose actions depend on roles. loadData reads a skipped int, the player's own
 * role into myRole and a member count. For each member it then reads name, job, gender, player id,
 * item id, description and role, in that order. draw picks a button set from three things: myRole,
 * whether the selected entry is the player's own, and that member's role. It then sends the
 * matching command with the member id appended. Selecting or clicking requests the list again for
 * GuildTabs.guildId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GuildMemberScreen extends ItemListPanel {
	/**
	 * Holds the role of the last member read. Each member's role is also kept in its entry's
	 * level.
	 */
	public int lastRole;

	public int[][] jobIcons;

	/**
	 * The player's own role from the reply header; draw uses it to choose the button set.
	 */
	public int myRole;

	public GuildMemberScreen() {
		super("成员列表");
		// Row index comes from gender (0 or 1) and column index from job - 3. Any other
		// values throw and abort loadData.
		jobIcons = new int[][] { { 74, 75, 76, 77, 78, 79 },
				{ 80, 81, 82, 83, 84, 85 } };
		initialize();
		PanelRegistry.register(35, this);
	}

	public void loadData(DataInputStream data) throws IOException {
		items.removeAllElements();
		lastRole = 0;
		myRole = 0;
		// The first int is unused but must be read to keep the stream aligned.
		data.readInt();
		myRole = data.readInt();
		int count = data.readInt();
		for (int i = 0; i < count; i++) {
			Item item = new Item();
			item.itemName = data.readUTF();
			item.category = ACTION_RANGE;
			item.flag = -1;
			item.gridX = 1;
			int job = data.readInt();
			int gender = data.readInt();
			// The id is truncated to a byte. draw compares it with player.typeCode to decide whether
			// this entry is the player's own.
			item.extraB = (byte) data.readInt();
			item.typeB = 0;
			item.extraA = (byte) jobIcons[gender][job - 3];
			item.typeA = -1;
			item.itemId = data.readInt();
			item.description = data.readUTF();
			lastRole = data.readInt();
			item.level = (byte) lastRole;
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
			y = 45;
			width = 510;
		}
		height = 200;
	}

	public void draw() {
		super.draw();
		if (GameClient.smallScreen) {
			GameClient.screenRenderer.drawFrame(15, 250, 500, 55);
		} else {
			GameClient.screenRenderer.drawFrame(115, 260, 500, 75);
		}
		String[] allButtons = new String[] { "任命", "辞职", "组队", "聊天", "开除",
				"退会", "查看玩家", "添加好友" };
		String[] groupActions = new String[] { "组队", "聊天", "退会", "查看玩家", "添加好友" };
		String[] resignActions = new String[] { "辞职", "退会" };
		String[] otherPlayerActions = new String[] { "聊天", "查看玩家", "添加好友" };
		// Each command array runs parallel to its button array, index for index.
		String[] allButtonCmds = new String[] { "S:13486&0", "S:13491&0",
				"S:12903&0", "L:27", "S:13485&0", "S:13484&0", "S:12154",
				"S:12207&0&0&" };
		String[] groupCmds = new String[] { "S:12903&0", "L:27", "S:13484&0",
				"S:12154", "S:12207&0&0&" };
		String[] resignCmds = new String[] { "S:13491&0", "S:13484&0" };
		String[] otherCmds = new String[] { "L:27", "S:12154", "S:12207&0&0&" };
		Item selected = Item.itemAt(items, selectedIndex);
		// While GuildTabs.restricted is set, the chat, view and add-friend set stays whatever the
		// roles are.
		if (selected != null) {
			String[] buttons = otherPlayerActions;
			String[] cmds = otherCmds;
			if (!GuildTabs.getInstance().restricted) {
				switch (this.myRole) {
				// Role 1: the player's own entry gets resign and leave, and every other member
				// gets all eight actions.
				case 1:
					if (selected.extraB == GameClient.player.typeCode) {
						buttons = resignActions;
						cmds = resignCmds;
					} else {
						buttons = allButtons;
						cmds = allButtonCmds;
					}
					break;
				// Role 2: same as role 1, except that a member whose role is 1 gets only the group
				// set, without appoint, resign or expel.
				case 2:
					if (selected.extraB == GameClient.player.typeCode) {
						buttons = resignActions;
						cmds = resignCmds;
					} else if (selected.level == 1) {
						buttons = groupActions;
						cmds = groupCmds;
					} else {
						buttons = allButtons;
						cmds = allButtonCmds;
					}
					break;
				// Any other role: the player's own entry gets resign and leave, and every other
				// member gets the group set.
				default:
					if (selected.extraB == GameClient.player.typeCode) {
						buttons = resignActions;
						cmds = resignCmds;
					} else {
						buttons = groupActions;
						cmds = groupCmds;
					}
					break;
				}
			}
			int startX = 130;
			int startY = 270;
			int gap = 95;
			if (GameClient.smallScreen) {
				startX -= 95;
			}
			if (GameClient.smallScreen) {
				startY -= 15;
			}
			// The first five buttons form one row, and the rest go 30 px lower, starting again at
			// startX. Example with all eight buttons on a large screen: indices 5 to 7 land at x
			// 130, 225 and 320.
			for (int i = 0; i < buttons.length; i++) {
				if (i < 5) {
					if (UiHelper.drawButton(buttons[i], startX + i * gap,
							startY, 80, GameClient.hasPendingInput())) {
						// Chat sends no request; it calls setDraft with the member id as a string.
						if (buttons[i].equals("聊天")) {
							GameClient.instance.chatPanel.setDraft(
									(byte) 1, selected.extraB + "", true);
						} else {
							// Example: member id 12 with 开除 sends S:13485&0&12.
							GameClient.netConnection.handleRequest(
									GameClient.netConnection, cmds[i] + "&"
											+ selected.extraB);
						}
					}
				} else if (UiHelper.drawButton(buttons[i], startX + (i - 5)
						* gap, startY + 30, 80, GameClient.hasPendingInput())) {
					if (buttons[i].equals("聊天")) {
						GameClient.instance.chatPanel.setDraft((byte) 1,
								selected.extraB + "", true);
					} else {
						GameClient.netConnection.handleRequest(
								GameClient.netConnection, cmds[i] + "&"
										+ selected.extraB);
					}
				}
			}
		}
	}

	/**
	 * Selecting sends the same refresh request as a click. Failures are only printed, so
	 * selecting always completes.
	 */
	public void onSelect() {
		try {
			onClick();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Requests member list 35 for the current GuildTabs.guildId, then clears awaitingReply and
	 * marks the panel dirty.
	 */
	public void onClick() {
		GameClient.netConnection.handleRequest(GameClient.netConnection,
				"S:12165&35&0&" + GuildTabs.getInstance().guildId);
		GameClient.awaitingReply = false;
		this.dirty = true;
	}
}
