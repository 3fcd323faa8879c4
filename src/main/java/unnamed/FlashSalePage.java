/*
 * Bonus panel built with the number 5, whose draw adds a layout area to the right of its
 * one-column list.
 */
package unnamed;

public class FlashSalePage extends BonusPanel {
	public FlashSalePage() {
		super("秒杀抢购", 5);

		initialize();
	}

	@Override
	public void initialize() {
		hasTitle = false;
		wideLayout = true;
		compact = true;
		columns = 1;
		defaultWidth = 300;
		width = defaultWidth + 20;
		y = 45;
		rowHeight = 38;
		height = GameClient.smallScreen ? 230 : 263;
		selectOnRelease = false;
		// The layout sits 10 px right of the list and ends 40 px before the screen edge.
		layout.setBounds(x + width + 5 + 5, y, GameClient.screenWidth - x - width - 40, height);
	}

	@Override
	public void draw() {
		super.draw();
		GameClient.screenRenderer.clear();
		layout.draw();
	}
}
