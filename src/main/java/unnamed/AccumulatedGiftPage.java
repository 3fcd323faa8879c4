/*
 * Bonus panel built with its title and the number 32, adding nothing else.
 */
package unnamed;

public class AccumulatedGiftPage extends BonusPanel {
	public AccumulatedGiftPage() {
		super("累积豪礼", 32);
	}
}
