package unnamed;

public class LoginGiftScreen extends BonusPanel {
	public LoginGiftScreen() {
		// Id 6 goes to BonusPanel, and selection is not tied to release.
		super("登录有礼", 6);
		compact = true;
		selectOnRelease = false;
	}
}
