/*
 * Bonus panel built with its title and the number 29, drawn compact.
 */
package unnamed;

public class FirstRechargePage extends BonusPanel {
	public FirstRechargePage() {
		super("首充返还", 29);
		compact = true;
	}
}
