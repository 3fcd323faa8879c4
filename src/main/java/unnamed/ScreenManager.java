package unnamed;

import java.util.Hashtable;

/**
 * Which screen state a view shows (the J2ME Display of the port): the game canvas or a form.
 */
public class ScreenManager {
	private static final Hashtable managers = new Hashtable();
	private final GameView view;
	private ScreenState current;

	private ScreenManager(GameView view) {
		this.view = view;
	}

	public static synchronized ScreenManager forView(GameView view) {
		ScreenManager manager = (ScreenManager) managers.get(view);
		if (manager == null) {
			manager = new ScreenManager(view);
			managers.put(view, manager);
		}
		return manager;
	}

	public ScreenState getState() {
		return current;
	}

	/** Makes the state current: a form opens its dialog, the game takes the view again. */
	public void setState(ScreenState state) {
		current = state;
		if (state instanceof InputForm) {
			((InputForm) state).open(view.activity);
		} else if (state instanceof GameClient && view.getParent() == null) {
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					view.attach((GameClient) current);
				}
			});
		}
	}
}
