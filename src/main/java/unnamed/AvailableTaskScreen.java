/*
 * Builds a compact BonusPanel titled 可接任务, passing 21, 300 px wide, with selectOnRelease off.
 */
package unnamed;

public class AvailableTaskScreen extends BonusPanel {
	public AvailableTaskScreen() {
		super("可接任务", 21);
		selectOnRelease = false;
		compact = true;
		defaultWidth = 280;
		width = 300;
	}
}
