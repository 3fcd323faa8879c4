/*
 * Builds a compact BonusPanel titled 已接任务, passing 20, 300 px wide, with selectOnRelease off.
 */
package unnamed;

public class AcceptedTaskScreen extends BonusPanel {
	public AcceptedTaskScreen() {
		super("已接任务", 20);
		selectOnRelease = false;
		compact = true;
		defaultWidth = 280;
		width = 300;
	}
}
