/*
 * Bonus panel built with its title and the number 28, drawn compact.
 */
package unnamed;

public class TreasureGiftPage extends BonusPanel {
	public TreasureGiftPage() {
		super("财宝派送", 28);
		compact = true;
	}
}
