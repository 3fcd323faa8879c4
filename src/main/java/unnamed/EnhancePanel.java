/*
 * Single shared screen for enhancing one equipment item, driven by server messages. One message
 * loads the candidate list and opens the screen; another delivers the chosen item with five
 * display strings and two flags. Picking an item installs an EnhanceConfirmCallback through
 * UiHelper.setCallback. The two enhance buttons send a normal or advanced request directly. Most
 * actions are gated by canOperate, which requires the global selection, dialog, message, loading
 * and popup flags all to be clear.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class EnhancePanel implements Screen {

	private static EnhancePanel instance;
	private Item item;
	/**
	 * Index 1 holds the success rate text that draw compares with "100%"; each case 2 message
	 * replaces the whole array.
	 */
	private String[] values = new String[]{"", "", "", "", ""};
	private boolean bonusEnabled = false;
	private boolean canUse = true;
	private static final String[] labels = new String[]{"效果", "成功率", "消耗金币", "强化", ChannelNames.rankNames[2] + "强化"};
	private static final String[] hints = new String[]{"高级强化的成功率为100%", "(VIP4以上可以使用此功能)"};

	private EnhancePanel() {
	}

	/**
	 * Builds "S:14210&1&<itemId>" and appends "&1" only for the advanced variant; nothing is sent
	 * without an item or while canOperate fails.
	 */
	private void sendEnhance(boolean advanced) {
		if(this.canOperate() && this.item != null) {
			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14210&1&" + this.item.itemId + (advanced?"&1":""));
		}

	}

	public static EnhancePanel getInstance() {
		if(instance == null) {
			instance = new EnhancePanel();
			instance.initialize();
		}

		return instance;
	}

	private boolean canOperate() {
		return !GameClient.isSelecting && !GameClient.isDialogOpen && !GameClient.messageOpen && !GameClient.loadingShown && !GameClient.isPopupOpen;
	}

	private void scheduleConfirm() {
		UiHelper.setCallback(new EnhanceConfirmCallback(this));
	}

	@Override
	public void reset() {
		this.item = null;

		for(int index = 0; index < this.values.length; ++index) {
			this.values[index] = "";
		}

		this.bonusEnabled = false;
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
	 * Case 0 falls through into case 1 and reaches the shared break. Case 2 reads the item, then
	 * five strings, then the bonus and usable flags; each flag is true only for a byte of 1.
	 */
	public void readMessage(DataInputStream in) throws IOException {
		switch(in.readByte()) {
		case 0:
			this.reset();
			UiHelper.readList(in);
			this.open();
		case 1:
		default:
			break;
		case 2:
			GameClient.awaitingReply = false;
			this.item = new Item();
			this.item.readItem(in);
			UiHelper.replaceItem(this.item);
			this.values = new String[5];

			for(int index = 0; index < this.values.length; ++index) {
				this.values[index] = in.readUTF();
			}

			this.bonusEnabled = in.readByte() == 1;
			this.canUse = in.readByte() == 1;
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
			GameClient.screenRenderer.drawTitle("强化", true);
			UiHelper.drawBackButton();
			if(UiHelper.drawAddOrReplace(this.item) && this.canOperate()) {
				this.scheduleConfirm();
			}

			if(GameClient.screenRenderer.drawItemBox(this.item, "请添加装备", 125, 50, MenuScreen.defaultColor, true, "", null) && this.canOperate()) {
				this.scheduleConfirm();
			}

			// Counts only the rows actually drawn, so hiding row 4 leaves no gap. With a success
			// rate of "80%" and bonusEnabled, all five rows draw and row ends at 5, putting the
			// hint at y 250.
			int row = 0;

			int index;
			for(index = 0; index < this.values.length; ++index) {
				// the advanced row only appears when the success rate is below 100%
				if(index != 4 || !this.values[1].equals("") && !this.values[1].equals("100%") && this.bonusEnabled) {
					switch(index) {
					case 3:
					case 4:
						// The button is grayed while usage is off or a dialog is open, but
						// drawButton still reports clicks, so canUse is tested again here.
						if(UiHelper.drawButton(labels[index], 125 - 3, row * 30 + 100 - 2, 80, !this.canUse || GameClient.isDialogOpen) && this.canUse) {
							this.sendEnhance(index == 4);
						}
						break;
					default:
						MenuScreen.drawTextWidth(labels[index], 155, row * 30 + 100, 17, MenuScreen.getPaletteColor(11));
					}

					GameClient.screenRenderer.drawField(205, row * 30 + 100 - 2, 200, false);
					MenuScreen.drawEmbeddedOrText(this.values[index], 305, row * 30 + 100, 17, MenuScreen.getPaletteColor(11));
					++row;
				}
			}

			if(!this.values[1].equals("100%") && !this.values[1].equals("")) {
				index = row * 30 + 100;
				int hintIndex;
				// The compact layout puts the two hints on separate lines, fontHeight apart.
				// Otherwise they are drawn as one line.
				if(GameClient.smallScreen) {
					for(hintIndex = 0; hintIndex < hints.length; ++hintIndex) {
						MenuScreen.drawTextWidth(hints[hintIndex], 155, GameClient.fontHeight * hintIndex + index, 20, MenuScreen.getPaletteColor(3));
					}
				} else {
					MenuScreen.drawTextWidth("高级强化的成功率为100%(VIP4以上可以使用此功能)", 155, index, 20, MenuScreen.getPaletteColor(3));
				}
			}

			UiHelper.drawCoinCounters();
			UiHelper.drawHelpButton(19, 1000, MainMenuScreen.getInstance().getUiState().isGuidePending(19), 19);
		}
	}

	public void open() {
		GameClient.instance.openScreen(324);
		this.scheduleConfirm();
	}
}
