package unnamed;

public class GuildTabs extends TabScreen {
	private static GuildTabs instance = null;
	public GuildInfoPage basicTab = new GuildInfoPage();
	public GuildMemberScreen memberTab = new GuildMemberScreen();
	public GuildApplyScreen applyTab = new GuildApplyScreen();
	public int guildId = 0;
	public boolean restricted = false;

	/**
	 * Returns the single shared instance and creates it on first use. The
	 * guild panels read guildId and restricted from it.
	 */
	public static GuildTabs getInstance() {
		if (instance == null) {
			instance = new GuildTabs();
			instance.initialize();
		}
		return instance;
	}

	public int getId() {
		return 350;
	}

	public void initialize() {
		PanelRegistry.registerListener(this);
		// Tab order is basic info, members, then applications.
		panels.addElement(this.basicTab);
		panels.addElement(this.memberTab);
		panels.addElement(this.applyTab);
	}
}
