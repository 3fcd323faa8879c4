/*
 * Bonus panel built with its title and the number 30, drawn compact.
 */
package unnamed;

public class PreDepositPage extends BonusPanel {
	public PreDepositPage() {
		super("预存返还", 30);
		compact = true;
	}
}
