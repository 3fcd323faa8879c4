/*
 * Bonus panel built with its title and the number 3, adding nothing else.
 */
package unnamed;

public class TwinPowerPage extends BonusPanel {
	public TwinPowerPage() {
		super("智勇双全", 3);
	}
}
