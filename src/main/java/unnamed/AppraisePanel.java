/*
 * Single shared screen for appraising one equipment item. One server message loads the candidate
 * list and opens the screen; another delivers the chosen item with four appraisal rows and two
 * extra strings. Picking an item goes through the picker: the add button or item box installs an
 * AppraiseConfirmCallback, which sends the selection. Each unlocked row's button asks the server
 * to appraise that row. reset clears everything before a new list is loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class AppraisePanel implements Screen {

	private static AppraisePanel instance;
	private Item item;
	/**
	 * Entries become true only from a case 2 message, which also sets item, and reset clears both,
	 * so a row button never fires with item null.
	 */
	private boolean[] unlocked = new boolean[4];
	private String[] attributes = new String[]{"", "", "", "", "", ""};
	private static final String[] labels = new String[]{ChannelNames.statNames[2], ChannelNames.statNames[2], ChannelNames.statNames[2], ChannelNames.statNames[2], "战斗力", "需要花费"};

	private AppraisePanel() {
	}

	public static AppraisePanel getInstance() {
		if(instance == null) {
			instance = new AppraisePanel();
			instance.initialize();
		}

		return instance;
	}

	private void scheduleConfirm() {
		UiHelper.setCallback(new AppraiseConfirmCallback(this));
	}

	@Override
	public void reset() {
		this.item = null;

		int index;
		for(index = 0; index < this.attributes.length; ++index) {
			this.attributes[index] = "";
		}

		for(index = 0; index < this.unlocked.length; ++index) {
			this.unlocked[index] = false;
		}

	}

	@Override
	public void onKeyPress(int command) {
		switch(command) {
		case 524288:
			GameClient.instance.goBack();
		}

	}

	@Override
	public void onTouch(int x, int y) {
		;
	}

	/**
	 * A first byte of 0 carries the candidate list. A first byte of 2 carries the chosen item,
	 * then four pairs of an unlock byte (1 means unlocked) and a string, then two more strings.
	 * Other values are ignored.
	 */
	public void readMessage(DataInputStream in) throws IOException {
		switch(in.readByte()) {
		case 0:
			this.reset();
			UiHelper.readList(in);
			this.open();
			break;
		case 1:
		default:
			break;
		case 2:
			GameClient.awaitingReply = false;
			this.item = new Item();
			this.item.readItem(in);
			UiHelper.replaceItem(this.item);

			for(int index = 0; index < 4; ++index) {
				this.unlocked[index] = in.readByte() == 1;
				this.attributes[index] = in.readUTF();
			}

			this.attributes[4] = in.readUTF();
			this.attributes[5] = in.readUTF();
		}

	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void onDrag(int x, int y) {
		;
	}

	@Override
	public void onRelease(int x, int y) {
		;
	}

	public void initialize() {
		;
	}

	public void draw() {
		if(GameClient.screenRenderer != null) {
			GameClient.screenRenderer.drawTitle("鉴定", true);
			UiHelper.drawBackButton();
			if(UiHelper.drawAddOrReplace(this.item)) {
				this.scheduleConfirm();
			}

			if(GameClient.screenRenderer.drawItemBox(this.item, "请添加装备", 125, 50, MenuScreen.defaultColor, true, "", null)) {
				this.scheduleConfirm();
			}

			UiHelper.drawCoinCounters();
			// Tracks the y just below the last drawn row, for the hint line: with slot 5 blank the
			// last row is 4, so hintY is 5 * 30 + 100 = 250; otherwise it is 280.
			int hintY = 0;

			int index;
			for(index = 0; index < labels.length; ++index) {
				if(index < 5 || index >= 5 && !this.attributes[index].trim().equals("")) {
					MenuScreen.drawTextWidth(labels[index], 155, index * 30 + 100, 17, MenuScreen.getPaletteColor(11));
					GameClient.screenRenderer.drawField(195, index * 30 + 100 - 2, 180, false);
					MenuScreen.drawEmbeddedOrText(this.attributes[index], 285, index * 30 + 100, 17, MenuScreen.getPaletteColor(11));
					hintY = (index + 1) * 30 + 100;
				}
			}

			for(index = 0; index < 4; ++index) {
				// The request numbers rows from 1, so row 0 sends slot 1; the extra dialog check
				// is needed because drawButton reports clicks even when grayed.
				if(this.unlocked[index] && UiHelper.drawButton("鉴定", 385, index * 30 + 100, 50, GameClient.isDialogOpen) && !GameClient.isDialogOpen) {
					ResourceLoader.start(false);
					GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14211&1&" + this.item.itemId + "&" + (index + 1));
				}
			}

			UiHelper.drawHelpButton(21, 1002, MainMenuScreen.getInstance().getUiState().isGuidePending(21), 21);
			MenuScreen.drawTextWidth("升阶以后，鉴定属性需要重新激活", GameClient.smallScreen ? 145 : 155, hintY, 20, MenuScreen.getPaletteColor(3));
		}

	}

	public void open() {
		GameClient.instance.openScreen(329);
		this.scheduleConfirm();
	}
}
