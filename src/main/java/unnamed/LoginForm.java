package unnamed;

/**
 * The account form of the cover screen: account and password, with the settings the login
 * packets also carry.
 */
public class LoginForm extends InputForm {
	public Field accountField;
	public Field passwordField;
	public Field fieldR;
	public Field fieldS;
	public Field fieldT;
	public Choice protocolSelect = new Choice(new String[] {"socket", "http"});
	public Choice modeSelect = new Choice(new String[] {"2", "1", "0"});
	public Choice flagSelectA = new Choice(new String[] {"0", "1"});
	public Choice flagSelectB = new Choice(new String[] {"0", "1"});
	public Choice flagSelectC = new Choice(new String[] {"0", "1"});

	public LoginForm() {
		super("登录", null, null);
		accountField = new Field("帐号", false);
		passwordField = new Field("密码", true);
		fieldR = new Field("", false);
		fieldS = new Field("", false);
		fieldT = new Field("", false);
		fields = new Field[] {accountField, passwordField};
		listener = new Listener() {
			public void onClose(InputForm form, boolean accepted) {
				if (accepted) {
					RandomUtil.nameInput = accountField.getText().trim();
					RandomUtil.passwordInput = passwordField.getText().trim();
					if (RandomUtil.rememberMe) {
						RandomUtil.saveCredentials();
					}
				}
			}
		};
	}

	/** Opens the form with the stored account filled in. */
	public void show() {
		accountField.setText(RandomUtil.nameInput);
		passwordField.setText(RandomUtil.passwordInput);
		super.show();
	}
}
