/*
 * Single shared screen that raises an equipment item's stage by spending levels from eight
 * material slots into a progress bar. A case 2 server message fills in the item, stages, progress
 * and slots. Each slot keeps its server level in value, while clicks lower level locally and add
 * extraA to progress. The save button then sends the usage per slot, or the discard button
 * restores the server values. The protection checkbox sends its own request and sets awaitingSync.
 * UpgradeConfirmCallback reads protectEnabled from this panel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class UpgradePanel implements Screen {

	private static UpgradePanel instance;
	private Item item;
	/**
	 * Item for the next stage, present only when the message's count byte is positive; its display
	 * name heads effectLines.
	 */
	private Item nextItem;
	private int progress;
	private int savedProgress;
	private int maxProgress;
	private int requiredStage;
	private int currentStage;
	/**
	 * dirty and changed are set and cleared together in this class; dirty gates the save and
	 * discard actions, and changed decides whether the discard button looks enabled.
	 */
	private boolean dirty;
	private boolean changed;
	boolean protectEnabled;
	private boolean canProtect;
	private boolean awaitingSync;
	/**
	 * Eight material slots drawn as 2 rows of 4; reset leaves them all null until the next case 2
	 * message.
	 */
	private Item[] slots = new Item[8];
	private Vector effectLines;

	private UpgradePanel() {
		this.effectLines = new Vector();
	}

	public static UpgradePanel getInstance() {
		if(instance == null) {
			instance = new UpgradePanel();
			instance.initialize();
		}

		return instance;
	}

	/**
	 * Expects all eight slots to be filled; each slot's level goes back to the value the server
	 * sent, undoing every local click, and progress returns to savedProgress.
	 */
	private void discardProgress() {
		this.changed = false;
		this.dirty = false;

		for(int index = 0; index < this.slots.length; ++index) {
			this.slots[index].level = (short)this.slots[index].value;
		}

		this.progress = this.savedProgress;
	}

	private void sendUpgradeRequest() {
		ResourceLoader.start(false);
		// Each slot appends "&<itemId>&<used>", where used is value - level, or 0 when value is 0
		// or less; the last slot gets no trailing "&". A slot read at level 5 and clicked twice
		// sends "&id&2".
		String slotData = "&";

		for(int index = 0; index < this.slots.length; ++index) {
			Item slot = this.slots[index];
			slotData = slotData + slot.itemId + "&";
			slotData = slotData + (slot.value <= 0?"0":"" + (slot.value - slot.level));
			slotData = slotData + (index < this.slots.length - 1?"&":"");
		}

		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14215&1&" + this.item.itemId + "&" + (this.protectEnabled?1:0) + slotData);
	}

	private void scheduleConfirm() {
		if(!GameClient.isDialogOpen) {
			// The reply to a protection toggle also clears awaitingSync; until then a case 2
			// message keeps the local progress and slots.
			this.awaitingSync = false;
			UiHelper.setCallback(new UpgradeConfirmCallback(this));
		}

	}

	@Override
	public void reset() {
		this.item = null;
		this.nextItem = null;
		this.progress = 0;
		this.maxProgress = 0;
		this.requiredStage = 0;
		this.currentStage = 0;
		this.slots = new Item[8];
		this.effectLines = null;
		this.dirty = false;
		this.changed = false;
		this.protectEnabled = false;
		this.canProtect = false;
	}

	@Override
	public void onKeyPress(int command) {
		switch(command) {
		case 524288:
			GameClient.instance.goBack();
			// Clearing after going back means a reopened screen starts empty until the server
			// sends data.
			this.reset();
		default:
		}
	}

	@Override
	public void onTouch(int x, int y) {
		;
	}

	/**
	 * Case 2 layout: the item, two shorts for required and current stage, and two ints for
	 * progress and maximum. Then eight items, each followed by a byte, two flag bytes, and a count
	 * byte; when the count is positive, the next item and its effect text follow.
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
			this.requiredStage = in.readShort();
			this.currentStage = in.readShort();
			// after a protection toggle the locally edited progress and slots are kept
			if(this.awaitingSync) {
				// Skips the two ints for progress and maximum.
				in.skipBytes(8);
			} else {
				this.progress = in.readInt();
				this.savedProgress = this.progress;
				this.maxProgress = in.readInt();
			}

			for(int index = 0; index < this.slots.length; ++index) {
				if(this.awaitingSync) {
					(new Item()).readItem(in);
					in.skipBytes(1);
				} else {
					this.slots[index] = new Item();
					this.slots[index].readItem(in);
					// value keeps the server level; later clicks lower only level, so value -
					// level is the amount spent.
					this.slots[index].value = this.slots[index].level;
					this.slots[index].extraA = in.readByte();
				}
			}
			// Only the reply to the toggle keeps the local edits.
			this.awaitingSync = false;

			this.canProtect = in.readByte() == 1;
			this.protectEnabled = in.readByte() == 1;
			if(in.readByte() > 0) {
				this.nextItem = new Item();
				this.nextItem.readItem(in);
				// The effect text is wrapped at width 260 and listed after a header line naming
				// the next item.
				String[] lines = TextLayout.wrapText(in.readUTF(), 260);
				this.effectLines = new Vector();
				String header = "升阶为 " + this.nextItem.getDisplayName();
				this.effectLines.addElement(header);

				for(int index = 0; index < lines.length; ++index) {
					this.effectLines.addElement(lines[index]);
				}
			} else {
				this.nextItem = null;
				this.effectLines = null;
			}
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
			GameClient.screenRenderer.drawTitle("升阶", true);
			UiHelper.drawBackButton();
			if(UiHelper.drawAddOrReplace(this.item)) {
				this.scheduleConfirm();
			}

			if(GameClient.screenRenderer.drawItemBox(this.item, "请添加装备", 125, 50, MenuScreen.defaultColor, true, "", null)) {
				this.scheduleConfirm();
			}

			GameClient.screenRenderer.drawStatBar(125, 100, 210, this.progress, this.maxProgress, (byte)3, true);
			// The action also needs dirty and no open dialog, because drawButton reports clicks
			// even when grayed out.
			if(UiHelper.drawButton("放弃", 345, 50 + (GameClient.smallScreen?135:145), 80, !this.changed || GameClient.hasPendingInput() || this.currentStage >= this.requiredStage) && this.dirty && !GameClient.isDialogOpen) {
				this.discardProgress();
			}

			int gridTop = 50 + (GameClient.smallScreen?62:70);
			GameClient.screenRenderer.drawFrame(125, gridTop, 210, 105);

			for(int row = 0; row < 2; ++row) {
				for(int col = 0; col < 4; ++col) {
					int slotIndex = row * 4 + col;
					Item slot = this.slots[slotIndex];
					int slotX = col * 43 + 125 + 20;
					int slotY = row * 45 + (gridTop + 10);
					boolean clicked = GameClient.screenRenderer.drawSlot(slotX, slotY);
					if(slot != null) {
						GameClient.screenRenderer.drawItemSlot(slotX, slotY, slot.typeA, slot.typeB, MenuScreen.getMappedColor(slot.kind), slot.isConsumable(), slot.extraB, slot.isSingle()?-1:(int)slot.level);
						// Slots with no level left are shaded, and so is every slot once the item
						// has reached the required stage.
						if(slot.level <= 0 || this.currentStage >= this.requiredStage) {
							int shadeSize = GameClient.screenRenderer.slotSize - 2;
							MenuScreen.drawPanel(slotX + 1, slotY + 1, shadeSize, shadeSize);
						}

						Image digits = MenuScreen.getSmallIcon(224);
						ImageUtil.drawNumber(GameClient.gfx, digits, slotIndex, slotX + 3, slotY + 2, digits.getWidth() / 10, 20);
						if(clicked && slot.level <= 0 && this.currentStage < this.requiredStage) {
							GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14215&4&" + slot.itemId);
						}

						// Each click spends one level and adds the slot's extraA. With extraA 10
						// and progress 95 of 100, one click gives 105; progress is then no longer
						// below the maximum, so further clicks are ignored.
						if(clicked && slot.level > 0 && this.progress < this.maxProgress && this.currentStage < this.requiredStage && !GameClient.isDialogOpen) {
							--slot.level;
							this.progress += slot.extraA;
							this.changed = true;
							this.dirty = true;
						}
					}
				}
			}

			// The label switches once progress reaches the maximum. The button sits at gridTop -
			// 35, which is y 77 on small screens and 85 otherwise.
			boolean saveClicked = UiHelper.drawButton(this.progress < this.maxProgress?"保存":"升阶", 345, gridTop + 75 - 70 - 40, 80, !this.dirty || GameClient.hasPendingInput() || this.currentStage >= this.requiredStage);
			if(this.dirty && saveClicked && !GameClient.hasPendingInput()) {
				this.sendUpgradeRequest();
			}

			if(UiHelper.drawButton("强化", 20, 90, 80, GameClient.isDialogOpen || GameClient.hasPendingInput()) && !GameClient.hasPendingInput() && !GameClient.isDialogOpen) {
				// Sends action 0 under the 14210 prefix that EnhancePanel uses for its requests.
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14210&0");
			}

			int infoTop = gridTop + 15;
			MenuScreen.drawTextWidth("人物:", 345, infoTop + 10, 0, MenuScreen.getPaletteColor(11));
			MenuScreen.drawTextWidth("装备:", 345, infoTop + 30, 0, MenuScreen.getPaletteColor(11));
			MenuScreen.drawTextWidth(this.requiredStage + "阶", 395, infoTop + 10, 0, MenuScreen.getPaletteColor(3));
			MenuScreen.drawTextWidth(this.currentStage + "阶", 395, infoTop + 30, 0, MenuScreen.getPaletteColor(3));
			int rowY = infoTop + (GameClient.smallScreen?90:100);
			if(this.canProtect) {
				UiHelper.drawLabeledField("升阶保护", "消耗50κ009，升阶不会降强化等级", 125, rowY, 220);
				if(GameClient.screenRenderer.drawField(414, rowY, 24, false) && this.item != null && UiHelper.canInteract()) {
					this.protectEnabled = !this.protectEnabled;
					// The request reuses action 2 of UpgradeConfirmCallback, carrying the toggled
					// flag.
					this.awaitingSync = true;
					GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14215&2&" + this.item.itemId + "&" + (this.protectEnabled?1:0));
				}

				if(this.protectEnabled) {
					GameClient.gfx.drawImage(MenuScreen.getHoverIcon(22), 416, rowY + 2, 0);
				}

				rowY += GameClient.smallScreen?22:30;
			}

			MenuScreen.drawTextWidth("升阶效果", 125, rowY, 0, MenuScreen.getPaletteColor(11));
			GameClient.screenRenderer.drawFrame(125 + 66, rowY + 5, 290, GameClient.smallScreen?60:68);
			if(this.effectLines != null) {
				for(int lineIndex = 0; lineIndex < this.effectLines.size(); ++lineIndex) {
					String line = (String)this.effectLines.elementAt(lineIndex);
					MenuScreen.drawRichText(GameClient.gfx, line, 75 + 125, rowY + 10 + GameClient.fontHeight * lineIndex, 0, MenuScreen.getPaletteColor(11));
				}
			}

			UiHelper.drawHelpButton(20, 1003, MainMenuScreen.getInstance().getUiState().isGuidePending(20), 20);
			UiHelper.drawCoinCounters();
		}

	}

	/**
	 * Opens the screen and installs the confirm callback, which clears awaitingSync unless a
	 * dialog is already open.
	 */
	public void open() {
		GameClient.instance.openScreen(326);
		this.scheduleConfirm();
	}
}
