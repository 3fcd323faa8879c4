package unnamed;

public class ResourceLoader implements JobData {

	public ResourceLoader() {
	}

	/**
	 * Calls are ignored while loading. Only showLoadScreen true sets loading and replaces every screen with
	 * the load screen.
	 */
	public static void start(boolean showLoadScreen) {
		if (loading)
			return;

		progress = 0;

		if (showLoadScreen) {
			statusText = "读取中...";
			loading = true;
			GameClient.screenStack.removeAllElements();
			FrameLoadScreen screen = new FrameLoadScreen();
			GameClient.screenStack.addElement(screen);
		} else {
			GameClient.awaitingReply = true;
		}

		GameClient.clearCounters();
	}

	public static void finish() {
		if (loading) {
			loading = false;
			progress = 0;
		}
	}

	// Glyph font TextLayout draws with in debug mode; null keeps the canvas font.
	public BitmapFont bitmapFont;

	static GameClient game;

	static short progress;

	static boolean started;

	static String statusText;

	static boolean loading;

	static {
		game = GameClient.instance;
		progress = 0;
		started = true;
		statusText = "解析资源";
		loading = false;
	}
}
