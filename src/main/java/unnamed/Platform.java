package unnamed;

/**
 * A channel SDK adapter (UcSdkPlatform). Binding starts it; it also holds this build's feature
 * switches, which the world and network code read.
 */
public interface Platform extends ChannelAdapter {
	Features features = new Features();

	@Override
	default void bind(GameView view, GameClient game) {
		initialize(view, view);
	}

	String getSid();

	void initialize(GameView gameView, GameView midlet);

	void pay(String customInfo);

	void login();

	void onResume();

	void onPause();

	void openUserCenter();

	void onDestroy();

	void onBackPressed();
}
