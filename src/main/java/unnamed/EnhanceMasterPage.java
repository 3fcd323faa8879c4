/*
 * Shows enhancement records in a one-column list, with a footer of progress and rate strings read
 * from the server. loadData also refills inventory list 0 and its item count in statValues[0],
 * then recomputes the layout. Its reads must follow the stream's order exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class EnhanceMasterPage extends ItemListPanel {
	private String rateText;
	private String progressText;

	public EnhanceMasterPage() {
		super("强化大师");

		rateText = "0.00%";
		progressText = "0 / 0";

		initialize();
		PanelRegistry.register(4, this);
	}

	@Override
	public void loadData(DataInputStream dataInputStream) throws IOException {
		// Skips one leading byte; the next byte is the record kind used for every record below.
		dataInputStream.skipBytes(1);
		byte kind = dataInputStream.readByte();
		GameClient.instance.inventoryLists[0].removeAllElements();
		items.removeAllElements();
		GameClient.instance.statValues[0] = 0;
		int quantity = dataInputStream.readUnsignedByte();
		// Quantity is unsigned, 0 to 255. A slot whose item fails to read is kept as null, so
		// positions are preserved and statValues[0] counts only real items; 5 slots with 2
		// failures give 3.
		for (int i = 0; i < quantity; ++i) {
			Item item = new Item();
			if (!item.readItem(dataInputStream))
				item = null;
			else
				++GameClient.instance.statValues[0];
			GameClient.instance.inventoryLists[0].addElement(item);
		}
		int count = dataInputStream.readByte();
		for (int i = 0; i < count; ++i) {
			final Item item = RecordReader.readRecord(kind, dataInputStream);
			items.addElement(item);
		}

		// Progress is read before rate; both replace the constructor's defaults.
		progressText = dataInputStream.readUTF();
		rateText = dataInputStream.readUTF();

		computeLayout();
	}

	@Override
	public void initialize() {
		wideLayout = true;
		hasTitle = false;
		compact = true;
		columns = 1;
		defaultWidth = 280;
		x = GameClient.smallScreen ? 210 : 310;
		y = 45;
		width = defaultWidth + 20;
		height = GameClient.smallScreen ? 240 : 280;
	}

	@Override
	public void draw() {
		GameClient.screenRenderer.clear();
		super.draw();
		// With smallScreen set, the progress and rate footer is not drawn.
		if (GameClient.smallScreen)
			return;
		MenuScreen.drawTextWidth(progressText, StageSelectScreen.loadImage(63).getWidth() + 120 + 15, GameClient.screenHeight - 60, 20, 16777215);

		ImageUtil.drawImage(GameClient.gfx, StageSelectScreen.loadImage(63), 120, GameClient.screenHeight - 60, 20);
		ImageUtil.drawImage(GameClient.gfx, StageSelectScreen.loadImage(59), 120, GameClient.screenHeight - 40, 20);
		MenuScreen.drawTextWidth(rateText, StageSelectScreen.loadImage(59).getWidth() + 120 + 15, GameClient.screenHeight - 40, 20, 16777215);
	}

	@Override
	public void onClick() {
		// Sends the page request and sets awaitingReply, leaving dirty cleared.
		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12165&4&0");
		dirty = false;
		GameClient.awaitingReply = true;
	}

	@Override
	public void onSelect() {
		try {
			onClick();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
