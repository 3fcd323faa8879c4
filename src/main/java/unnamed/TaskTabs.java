/*
 * Singleton tab screen holding the accepted and available task panels. initialize registers it and
 * adds both tabs. onShow resets both panels and calls selectPanel(20, 0); 20 matches the number
 * the accepted panel passes to its superclass.
 */
package unnamed;

public class TaskTabs extends TabScreen {
	private static TaskTabs instance = null;
	private AcceptedTaskScreen acceptedTab = new AcceptedTaskScreen();
	private AvailableTaskScreen availableTab = new AvailableTaskScreen();

	public static TaskTabs getInstance() {
		if (instance == null) {
			instance = new TaskTabs();
			instance.initialize();
		}
		return instance;
	}

	public int getId() {
		return 349;
	}

	public void initialize() {
		PanelRegistry.registerListener(this);
		panels.addElement(acceptedTab);
		panels.addElement(availableTab);
	}

	public void onShow() {
		acceptedTab.reset();
		availableTab.reset();
		selectPanel(20, 0);
	}
}
