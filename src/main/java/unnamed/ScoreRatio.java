/*
 * Keeps one current/max pair read from the server and draws such pairs as a bar with "current/max"
 * numbers; StageSelectScreen.drawStageHeader reads the singleton's fields. Its Screen callbacks do
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ScoreRatio implements Screen {
	private static ScoreRatio instance;
	public int current;
	public int max;

	private ScoreRatio() {
	}

	/**
	 * Numbers are drawn only for a positive max: current 6 pixels left of the bar's midpoint, the
	 * slash at the midpoint and max 6 pixels right.
	 */
	public static void drawBar(int x, int y, int width, int current,
			int max) {
		GameClient.screenRenderer.drawStatBar(x, y, width, current, max,
			(byte) 3, false);
		if (max > 0x0) {
			GameClient.screenRenderer.drawNumber(
				MenuScreen.getSmallIcon(223), width / 2 + x - 6,
					y + 2, current, 24);
			GameClient.screenRenderer.drawChar('/', width / 2 + x, y,
					17);
			GameClient.screenRenderer.drawNumber(
				MenuScreen.getSmallIcon(223), width / 2 + x + 6,
					y + 2, max, 20);
		}
	}

	public static ScoreRatio getInstance() {
		if (ScoreRatio.instance == null) {
			ScoreRatio.instance = new ScoreRatio();
			ScoreRatio.instance.init();
		}
		return ScoreRatio.instance;
	}

	@Override
	public void reset() {
	}

	@Override
	public void onKeyPress(int key) {
	}

	@Override
	public void onTouch(int x, int y) {
	}

	/**
	 * Both values are signed 16-bit shorts, current first, so a max of 0 or below is replaced by
	 * 200.
	 */
	public void load(DataInputStream input) throws IOException {
		this.current = input.readShort();
		this.max = input.readShort();
		// fall back to a default maximum when none is sent
		if (this.max <= 0x0) {
			this.max = 0xc8;
		}
	}

	@Override
	public int getId() {
		return 0x0;
	}

	@Override
	public void onRelease(int x, int y) {
	}

	@Override
	public void onDrag(int x, int y) {
	}

	public void init() {
	}

}
