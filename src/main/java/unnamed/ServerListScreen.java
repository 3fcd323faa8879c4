/*
 * Singleton list panel built on BonusPanel. initialize overrides the base layout flags, and
 * loadData fills the panel and then opens screen 7, which is this panel's own id. draw adds a back
 * button to the login state on screens that are not small.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ServerListScreen extends BonusPanel {
	private static ServerListScreen instance;

	private ServerListScreen()
	{
		super("\u670d\u52a1\u5668\u5217\u8868", 31);
	}

	public static ServerListScreen getInstance() {
		if (ServerListScreen.instance == null) {
			ServerListScreen.instance = new ServerListScreen();
			ServerListScreen.instance.initialize();
		}
		return ServerListScreen.instance;
	}

	/** The list is asked for again the next time the panel is drawn. */
	public void reloadList() {
		this.dirty = false;
	}

	@Override
	public void loadData(DataInputStream input) throws IOException {
		super.loadData(input);
		this.onShow();
	}

	@Override
	public int getId() {
		return 7;
	}

	@Override
	public void initialize() {
		// The base setup runs first so the flag values below override it.
		super.initialize();
		this.selectOnRelease = true;
		this.compact = true;
		this.wideLayout = false;
		this.defaultWidth = 0x104;
		this.width = 0x118;
		this.hasTitle = true;
		this.confirmOnSelect = true;
	}

	@Override
	public void draw() {
		if (!GameClient.smallScreen) {
			UiHelper.drawButton("\u8fd4\u56de", 0x12,
					GameClient.screenHeight - 50, 0x50,
					false);
			// The hit box is 5 pixels wider on each side than the 80-pixel button drawn at x 18
			// and starts 5 pixels above it.
			boolean pressed = GameClient.hitTestBox(0xd,
					GameClient.screenHeight - 0x32 - 0x5, 0x5a, 0x32, false);
			if (pressed) {
				GameClient.instance.openScreen(GameClient.STATE_LOGIN);
			}
		}
		super.draw();
	}

	@Override
	public void onShow() {
		GameClient.instance.openScreen(this.getId());
	}
}
