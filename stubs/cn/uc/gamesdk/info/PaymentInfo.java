package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not the vendor's code): what a pay call asks for.
 */
public class PaymentInfo {
	private boolean allowContinuousPay;
	private String customInfo;

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
