package unnamed;

public class ConsumeGiftScreen extends BonusPanel {
	public ConsumeGiftScreen() {
		super("消费礼包", 7);
		this.compact = true;
		// Height is 230 with sound on and 263 otherwise.
		this.height = GameClient.smallScreen ? 220 + 10 : 220 + 43;
	}

	public void draw() {
		super.draw();
		// The renderer is reset after every draw.
		GameClient.screenRenderer.clear();
	}
}
