/*
 * Singleton screen for refining one equipment item. render draws the item box and seven
 * label/value rows. The first three rows get refine and refine-all buttons. While results are
 * showing it also draws a panel of five result choices with save, cancel and retry buttons. Each
 * action sends a text request "S:14213&<sub>&..." over the net connection. loadState reads the
 * reply: type 0 resets and opens the screen, type 2 loads the item and row values, and type 3
 * loads result names and shows the panel. selectedSlot and selectedResult carry the row and result
 * picked by clicks into the save or cancel request.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RefineScreen implements Screen{

	private static RefineScreen instance;
	/**
	 * Set from reply type 2; the row buttons are enabled only while it is true.
	 */
	private boolean refineDone;
	/**
	 * Set by reply type 3 and cleared by save/cancel or reset; while set, the refine actions are
	 * blocked and the callback is not registered.
	 */
	private boolean showingResults;
	/**
	 * Row number counted from 1 (row j becomes j + 1), as sent in requests.
	 */
	private int selectedSlot;
	/**
	 * Index from 0 into resultNames, chosen in the result panel.
	 */
	private int selectedResult;
	private String[] values;
	private String[] resultNames;
	private Item refineData;
	/**
	 * Seven rows. render indexes labels and values with the same i, so both arrays must keep
	 * the same length. Only the first three rows get buttons.
	 */
	private static final String[] labels = {
		ChannelNames.names[2],
		ChannelNames.names[2],
		ChannelNames.names[2],
		"\u6218\u6597\u529b",
		"\u6D88\u8017\u91D1\u5E01",
		"\u6D88\u8017\u7D2B\u6C34\u6676",
		"\u6D88\u8017\u72F1\u708E\u77F3"
	};

	private RefineScreen() {
		this.values = new String[] { "", "", "", "", "", "", "" };
		// Its length of 5 sets how many names reply type 3 reads and how many result rows are
		// drawn.
		this.resultNames = new String[5];
	}

	private void drawResultRow(final String name,
			final int x, final int y, final int index) {
		UiHelper.drawLabeledField(null, name, x, y,
			106);
		// Clicking the small field beside a name selects that index; the hover icon marks the
		// current choice.
		if (GameClient.screenRenderer.drawField(x + 112, y, 24, false)) {
			this.selectedResult = index;
		}
		if (this.selectedResult == index) {
			GameClient.gfx.drawImage(MenuScreen.getHoverIcon(22), x + 114, y + 3, 0);
		}
	}

	private void sendSaveOrCancel(final boolean save, final int slot,
			final int result) {
		showingResults = false;
		// Sub-request 4 carries item id (0 if none), save flag, slot and result: saving item 77,
		// slot 2, result 3 sends "S:14213&4&77&1&2&3".
		GameClient.netConnection.handleRequest(GameClient.netConnection, 
				"S:14213&4&" + ((this.refineData == null)?0:this.refineData.itemId) + "&"
						+ (save ? 1 : 0) + "&" + slot + "&" + result);
	}

	public static RefineScreen getInstance() {
		if (instance == null) {
			instance = new RefineScreen();
			instance.init();
		}
		return instance;
	}

	private boolean isRefineEnabled() {
		return UiHelper.canInteract()
				&& !showingResults;
	}

	private void registerCallback() {
		UiHelper.setCallback(
				new RefineCallback(this));
	}

	private void sendRefineAll() {
		GameClient.netConnection.handleRequest(GameClient.netConnection, 
				"S:14213&3&" + ((this.refineData == null)?0:this.refineData.itemId));
	}

	@Override
	public void reset() {
		int index = 0;
		this.refineData = null;
		for (int i = 0; i < this.values.length; ++i) {
			this.values[i] = "";
		}
		this.refineDone = false;
		this.showingResults = false;
		for (; index < this.resultNames.length; ++index) {
			this.resultNames[index] = "";
		}
	}

	@Override
	public void onDrag(final int x,
			final int y) {
	}

	@Override
	public void onKeyPress(final int key) {
		switch (key) {
		// Only this key code is handled; it closes the screen.
		case 524288: {
			GameClient.instance
					.goBack();
			break;
		}
		}
	}

	public void loadState(final DataInputStream stream)
			throws IOException {
		// Cleared before any reply type is parsed.
		GameClient.awaitingReply = false;
		// The first byte picks the reply type; other values read nothing further.
		switch (stream.readByte()) {
		case 0: {
			reset();
			// Old item and values are cleared before the list is read; open then registers the
			// confirm callback.
			UiHelper.readList(stream);
			open();
			break;
		}

		case 2: {
			(this.refineData = new Item())
					.readItem(stream);
			UiHelper.replaceItem(this.refineData);
			// Reads exactly values.length strings after the item, then a flag byte; an empty value
			// is shown as a fixed placeholder text.
			for (int i = 0; i < this.values.length; ++i) {
				this.values[i] = stream.readUTF();
				if (this.values[i].equals("")) {
					this.values[i] = "\u672A\u63D0\u70BC";
				}
			}
			// Only a flag byte of 1 marks refining as done.
			this.refineDone = ((stream.readByte() == 1) ? true
					: false);
			break;
		}

		case 3: {
			for (int j = 0; j < this.resultNames.length; ++j) {
				this.resultNames[j] = stream.readUTF();
			}
			this.showingResults = true;
			break;
		}

		}
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void onRelease(final int x,
			final int y) {
	}

	@Override
	public void onTouch(final int x,
			final int y) {
	}

	public void init() {
	}

	public void render() {
		if (GameClient.screenRenderer == null) {
			return;
		}
		GameClient.screenRenderer.drawTitle("\u63D0\u70BC", true);
		UiHelper.drawBackButton();
		if (UiHelper
				.drawAddOrReplace(this.refineData)) {
			if (this.isRefineEnabled()) {
				this.registerCallback();
			}
		}
		if (GameClient.screenRenderer.drawItemBox(this.refineData, "\u8BF7\u6DFB\u52A0\u88C5\u5907", 125, 50, MenuScreen.defaultColor, true, "", null) && this.isRefineEnabled()) {
			this.registerCallback();
		}
		// Rows are 30 pixels apart from y = 100, so the last of seven sits at 280.
		for (int i = 0; i < RefineScreen.labels.length; ++i) {
			MenuScreen.drawEmbeddedOrText(RefineScreen.labels[i], 155,
					30 * i + 100, 17,
					MenuScreen.getPaletteColor(11));
			GameClient.screenRenderer.drawField(195,
					30 * i + 100 - 2, 112, false);
			MenuScreen.drawEmbeddedOrText(this.values[i],
					251, 30 * i + 100, 17,
					MenuScreen.getPaletteColor(11));
		}
		for (int j = 0; j < 3; ++j) {
			// Requires an item, which the sub-request 1 below reads the id from.
			final int canRefine = UiHelper.canInteract() && this.refineData != null && !showingResults ? 1
					: 0;
			// Buttons are enabled only with no dialog open, no result panel, and refining done.
			boolean disabled = true;
			if ((!GameClient.isDialogOpen && !showingResults && refineDone)) {
				disabled = false;
			}
			if (UiHelper.drawButton(
					this.values[j].indexOf("+") > 0 ? "重炼" : "提炼",
					317, 30 * j + 100, 50,
					disabled) && canRefine != 0) {
				ResourceLoader.start(false);
				this.selectedSlot = j + 1;
				// Sub-request 1 sends item and row: item 77 on row 0 sends "S:14213&1&77&1".
				GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14213&1&" + this.refineData.itemId
						+ "&" + this.selectedSlot);
			}
			if (UiHelper.drawButton("一键提炼", 372,
					30 * j + 100, 90,
					disabled) && canRefine != 0) {
				// The row is recorded so the later save or cancel request can send it.
				this.selectedSlot = j + 1;
				this.sendRefineAll();
			}
		}
		if (this.showingResults) {
			final int x = GameClient.smallScreen ? 350 : 450;
			GameClient.screenRenderer.drawPanel(x, 70, 160, 240);
			for (int k = 0; k < this.resultNames.length; ++k) {
				this.drawResultRow(this.resultNames[k], x + 10,
						30 * k + 80, k);
			}
			// With five names this gives 30 * 5 + 90 = 240, just below the last result row.
			final int btnY = 30 * this.resultNames.length + 20 + 70;
			if (UiHelper.drawButton("\u4FDD\u5B58", x + 10,
					btnY, 60, false)) {
				this.sendSaveOrCancel(true, this.selectedSlot,
						this.selectedResult);
			}
			if (UiHelper.drawButton("\u53D6\u6D88", x + 10 + 80, btnY,
					60, false)) {
				this.sendSaveOrCancel(false, this.selectedSlot,
						this.selectedResult);
			}
			if (UiHelper.drawButton("\u91CD\u65B0\u63D0\u70BC",
					x + 10, btnY + 36, 140,
					false)) {
				// Retry keeps the panel open; showingResults stays true until save, cancel or
				// reset.
				this.sendRefineAll();
			}
		}
		UiHelper.drawCoinCounters();
		UiHelper.drawHelpButton(25, 1007,
				MainMenuScreen.getInstance().getUiState()
						.isGuidePending(25), 25);
	}

	public void open() {
		// Registers the callback so a confirm on this screen sends sub-request 2.
		GameClient.instance.openScreen(325);
		this.registerCallback();
	}
}
