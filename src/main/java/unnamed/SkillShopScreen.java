/*
 * Singleton skill shop panel on BonusPanel with a single-column list and a detail layout beside
 * it. Extra buttons send server requests or open screen 338. draw renders the list first, then the
 * layout and the buttons. The small-screen form keeps only one of those buttons, placed under the
 * detail layout.
 */
package unnamed;

public class SkillShopScreen extends BonusPanel {
	private static SkillShopScreen instance;

	public SkillShopScreen() {
		super("\u6280\u80fd\u5546\u5e97", 8);
	}

	public static SkillShopScreen getInstance() {
		if (SkillShopScreen.instance == null) {
			SkillShopScreen.instance = new SkillShopScreen();
			SkillShopScreen.instance.initialize();
		}
		return SkillShopScreen.instance;
	}

	@Override
	public int getId() {
		return 346;
	}

	/**
	 * The base initialize is not run here; on screens that are not small, x keeps whatever value
	 * the base class gave it.
	 */
	@Override
	public void initialize() {
		this.hasTitle = true;
		this.wideLayout = true;
		this.compact = true;
		this.columns = 1;
		this.defaultWidth = 280;
		this.width = 300;
		this.y = 0x2d;
		if (GameClient.smallScreen) {
			this.x = 20;
		}
		this.rowHeight = 38;
		this.height = (GameClient.smallScreen ? 220 : 263);
		this.selectOnRelease = false;
		// detail layout sits to the right of the list
		this.layout
				.setBounds(this.x + this.width + 5 + 5, this.y, GameClient.screenWidth
						- this.x - this.width - 40, this.height);
	}

	@Override
	public void draw() {
		super.draw();
		this.layout.draw();
		if (!GameClient.smallScreen) {
			GameClient.screenRenderer.drawSidePanel();
			boolean pressed = UiHelper.drawButton("\u5feb\u6377\u952e",
				20,
					0x3c, 0x50, false);
			if (pressed) {
				GameClient.netConnection.handleRequest(GameClient.netConnection,
						"S:13450&0&0&0&0");
			}
			pressed = UiHelper.drawButton("\u91d1\u5e01\u5546\u4eba",
				20,
					0x64, 0x50, false);
			if (pressed) {
				GameClient.netConnection.handleRequest(GameClient.netConnection,
						"S:15005&0");
			}
			pressed = UiHelper.drawButton(
				"\u5145\u503c",
					20,
					0x8c, 0x50, false);
			if (pressed) {
				GameClient.instance.openScreen(338);
			}
		} else {
			GameClient.screenRenderer.drawCompactPanel();
			// The button sits 80 pixels in from the layout's right edge and 5 pixels below its
			// bottom.
			boolean pressed = UiHelper.drawButton("\u5feb\u6377\u952e",
				this.layout.getX()
							+ this.layout.getWidth() - 80,
					this.layout.getY()
							+ this.layout.getHeight() + 5, 0x50, false);
			if (pressed) {
				GameClient.netConnection.handleRequest(GameClient.netConnection,
						"S:13450&0&0&0&0");
			}
		}
		UiHelper.drawHelpButton(26, 1006, MainMenuScreen.getInstance().getUiState().isGuidePending(26), 26);
	}
}
