/*
 * Shows guild info: name, level and count strings, an energy bar with current and maximum values,
 * and a notice text, all replaced by loadData. loadData also writes the restriction flag and guild
 * id into the shared GuildTabs, selects this tab and opens screen 350. When the guild is neither
 * restricted nor maxed, a raise button sends a request and an edit button opens input 11.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GuildInfoPage extends ItemListPanel {
	private String energyName;
	private String levelText;
	private String countText;
	private String noticeText;
	private int currentEnergy;
	private int maxEnergy;
	private boolean isMaxed;

	public GuildInfoPage() {
		super("公会信息");

		energyName = "暗能量";
		levelText = "1级";
		countText = "1/30";
		noticeText = "公告:";
		isMaxed = false;

		PanelRegistry.register(34, this);
	}

	@Override
	public void loadData(DataInputStream dataInputStream) throws IOException {
		// The first byte is read and ignored; the field order that follows must match the stream.
		dataInputStream.readByte();
		energyName = dataInputStream.readUTF();
		levelText = dataInputStream.readUTF();
		countText = dataInputStream.readUTF();
		currentEnergy = dataInputStream.readInt();
		maxEnergy = dataInputStream.readInt();
		noticeText = dataInputStream.readUTF();
		// restricted is set when the value is 1 and isMaxed when the value is 0; either one hides
		// the raise and edit buttons.
		GuildTabs.getInstance().restricted = (dataInputStream.readInt() == 1);
		isMaxed = (dataInputStream.readInt() == 0);
		GuildTabs.getInstance().guildId = dataInputStream.readInt();
		GuildTabs.getInstance().selectPanel(listType, 1);
		GameClient.instance.openScreen(350);
	}

	@Override
	public int getId() {
		return 350;
	}

	@Override
	public void draw() {

		int dx = GameClient.smallScreen ? -70 : 0;
		int dy = GameClient.smallScreen ? -15 : 0;

		GameClient.gfx.drawImage(StageSelectScreen.loadImage(101), 170 + dx, 55 + dy, 0);
		GameClient.gfx.drawString(energyName, 260 + dx, 68 + dy, 0);
		GameClient.gfx.drawString(levelText, 260 + dx, 101 + dy, 0);
		GameClient.gfx.drawString(countText, 260 + dx, 135 + dy, 0);
		GameClient.gfx.drawImage(StageSelectScreen.loadImage(33), 260 + dx, 40 + dy + StageSelectScreen.loadImage(101).getHeight() / 2, 0);

		// The fill is currentEnergy * 200 / maxEnergy px, so 500 of 1000 gives 100. When current
		// is at most maxEnergy / 200, the fill is 1.
		float ratio = maxEnergy / 200.0f;
		float barValue = (currentEnergy <= ratio) ? 1.0f : (currentEnergy / ratio);

		// The source region starts barValue px from the right edge of image 80, so a larger value
		// shows more of the bar.
		ImageUtil.drawRegion(GameClient.gfx, MainMenuScreen.loadImage("80"), MainMenuScreen.loadImage("80").getWidth() - (int) barValue, 0, MainMenuScreen.loadImage("80").getWidth(), MainMenuScreen.loadImage("80").getHeight(), 0, 262 + dx, StageSelectScreen.loadImage(101).getHeight() / 2 + (42 + dy), 0);
		if (!GuildTabs.getInstance().restricted && !isMaxed && UiHelper.drawButton("提升", MainMenuScreen.loadImage("80").getWidth() + 262 + 10 + dx, 33 + dy + StageSelectScreen.loadImage(101).getHeight() / 2, 60, GameClient.hasPendingInput()))
			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:13497&1");
		// The slash sits at the bar's midpoint; current is drawn at that x and max 8 px to its
		// right.
		GameClient.screenRenderer.drawChar('/', MainMenuScreen.loadImage("80").getWidth() / 2 + 262 + dx, 40 + dy + StageSelectScreen.loadImage(101).getHeight() / 2, 0);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("s223"), currentEnergy, MainMenuScreen.loadImage("80").getWidth() / 2 + 262 + dx, 41 + dy + StageSelectScreen.loadImage(101).getHeight() / 2, MainMenuScreen.loadImage("s223").getWidth() / 10, 24);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("s223"), maxEnergy, MainMenuScreen.loadImage("80").getWidth() / 2 + 262 + 8 + dx, 41 + dy + StageSelectScreen.loadImage(101).getHeight() / 2, MainMenuScreen.loadImage("s223").getWidth() / 10, 0);

		// The notice wraps within a 330 px width.
		MainMenuScreen.getInstance().drawWrappedText(noticeText, 190 + dx, 225 + dy, 330);

		if (!GuildTabs.getInstance().restricted && !isMaxed && UiHelper.drawButton("修改", MainMenuScreen.loadImage("80").getWidth() + 262 + 10 + dx, 55 + StageSelectScreen.loadImage(101).getHeight() - 35 + dy, 60, GameClient.hasPendingInput()))
			GameClient.instance.openInput((byte) 11);
	}
}
