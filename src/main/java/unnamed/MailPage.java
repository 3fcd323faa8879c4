/*
 * Mailbox bonus panel built with the number 22, compact and wide, with selectOnRelease off.
 */
package unnamed;

public class MailPage extends BonusPanel {
	public MailPage() {
		super("我的邮箱", 22);
		compact = true;
		wideLayout = true;
		selectOnRelease = false;
	}
}
