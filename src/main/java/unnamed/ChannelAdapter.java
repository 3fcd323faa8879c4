package unnamed;

/**
 * What the game asks of the channel adapter (VersionFlags.adapter). State 0 lets the login
 * screen's buttons act; state 20 makes MyActivity.onResume call resume().
 */
public interface ChannelAdapter {
	int getPlatformId();

	default void bind(GameView view, GameClient game) {
	}

	default int getState() {
		return 0;
	}

	default void resume() {
	}

	default void reset() {
	}
}
