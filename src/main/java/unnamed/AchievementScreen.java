/*
 * Achievement panel that fills its list from a server reply and draws a progress footer beneath
 * it. loadData reads a mode byte first: mode 1 replaces the layout text, and any other value reads
 * a typed record list through RecordReader followed by two footer strings. draw shows progressText
 * and percentText from the last list reply. onClick sends the fixed request S:12165&2&0, and key
 * 524288 resets the panel before going back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class AchievementScreen extends BonusPanel {
	String progressText = "0/100";
	String percentText = "0.00%";

	public void onKeyPress(int key) {
		switch (key) {
		case 524288:
			reset();
			GameClient.instance.goBack();
			break;
		}
	}

	public AchievementScreen() {
		super("成就", 2);

		initialize();
	}

	/**
	 * Clears the client's awaitingReply flag and marks the panel dirty before reading, so the
	 * reply is drawn even if reading fails partway.
	 */
	public void loadData(DataInputStream data) throws IOException {

		GameClient.awaitingReply = false;
		dirty = true;
		this.updateMode = data.readByte();
		if (updateMode == 1) {
			layout.setText(data.readUTF());
			updateLayout();
			computeLayout();
		} else {
			byte recordType = data.readByte();
			// recordCount is a signed byte, so a count above 127 reads as negative and the loop
			// adds nothing.
			byte recordCount = data.readByte();
			items.removeAllElements();
			for (int i = 0; i < recordCount; i++) {
				Item record = RecordReader.readRecord(recordType, data);
				items.addElement(record);
			}
			// The first record is selected only when the reply held at least one.
			if (!items.isEmpty()) {
				selectItem(0);
			}
			// Both footer strings follow the records in the stream, so they can only be read after
			// the loop.
			this.progressText = data.readUTF(); // 完成数
			this.percentText = data.readUTF(); // 完成百分比
			computeLayout();
		}
	}

	public void initialize() {
		super.initialize();

		this.hasTitle = false;
		this.columns = 1;
		this.defaultWidth = 260;
		this.width = 280;
		this.height = 250;
		this.compact = true;
		this.selectOnRelease = false;
		// x becomes 20 on small screens and 115 otherwise.
		this.x = GameClient.smallScreen ? 15 + 5 : 110 + 5;
		this.y = 40;

		computeLayout();

		updateLayout();
	}

	public void draw() {
		super.draw();

		// The footer is drawn only with sound off. The width of the progress text is estimated as
		// its length times glyphWidth.
		if (!GameClient.smallScreen) {
			int baseX = 130;
			int textY = GameClient.screenHeight - 50;
			TextLayout.drawTextWithStyle(this.progressText, baseX + StageSelectScreen.loadImage(63).getWidth() + 15, textY,
					20, 16777215);
			ImageUtil.drawImage(GameClient.gfx, StageSelectScreen.loadImage(63), baseX, textY, 20);
			// The second icon sits after the first icon, a 15 px gap and the estimated text width.
			// For example, with glyphWidth 8, "12/100" adds 6 * 8 = 48 px.
			ImageUtil.drawImage(GameClient.gfx, StageSelectScreen.loadImage(59),
					baseX + StageSelectScreen.loadImage(63).getWidth() + 15 + this.progressText.length() * GameClient.glyphWidth,
					textY, 20);
			TextLayout.drawTextWithStyle(this.percentText,
					baseX + StageSelectScreen.loadImage(63).getWidth() + 15 + this.progressText.length() * GameClient.glyphWidth
							+ StageSelectScreen.loadImage(59).getWidth() + 15,
					textY, 20, 16777215);
		}

	}

	public void onClick() {
		GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12165&2&0");
	}
}
