/*
 * Shows today's activity records as a one-column list with a text panel beside it. loadData
 * supplies both the panel's message and the records. Touch, drag and release go to the list first
 * and then to the text panel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class DailyActivityPage extends ItemListPanel {
	private TextPanel panel = new TextPanel();

	public DailyActivityPage() {
		super("今日活动");

		initialize();
		PanelRegistry.register(1, this);
	}

	@Override
	public void onTouch(int x, int y) {
		super.onTouch(x, y);
		panel.onTouch(x, y);
	}

	@Override
	public void loadData(DataInputStream dataInputStream) throws IOException {
		// The type byte tells RecordReader how to parse every record in this batch; an empty
		// message keeps the previous text.
		byte recordType = dataInputStream.readByte();

		String message = dataInputStream.readUTF();

		if (message != null && !message.equals("")) {
			panel.setText(message);
		}
		int quantity = dataInputStream.readByte();
		for (int i = 0; i < quantity; ++i) {
			final Item item = RecordReader.readRecord(recordType, dataInputStream);
			items.addElement(item);
		}
	}

	@Override
	public void onDrag(int x, int y) {
		super.onDrag(x, y);
		panel.onDrag(x, y);
	}

	@Override
	public void onRelease(int x, int y) {
		super.onRelease(x, y);
		panel.onRelease(x, y);
	}

	@Override
	public void initialize() {
		hasTitle = false;
		wideLayout = false;
		compact = true;
		columns = 1;
		defaultWidth = 260;
		width = defaultWidth + 20;
		y = 45;
		rowHeight = 40;
		height = GameClient.smallScreen ? 236 : 276;

		// The text panel starts 5 px right of the list, stops 30 px before the screen edge and is
		// 10 px taller than the list.
		int panelX = x + width + 5;
		int panelWidth = GameClient.screenWidth - panelX - 30;
		panel.setBounds(panelX, y, panelWidth, height + 10);
	}

	@Override
	public void draw() {
		super.draw();
		panel.draw();
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onClick() {
		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12165&1&0");
	}
}
