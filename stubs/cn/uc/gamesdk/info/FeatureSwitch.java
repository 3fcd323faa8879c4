package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not the vendor's code).
 */
public class FeatureSwitch {
	private final boolean payHistory;
	private final boolean logout;

	public FeatureSwitch(boolean payHistory, boolean logout) {
		this.payHistory = payHistory;
		this.logout = logout;
	}
}
