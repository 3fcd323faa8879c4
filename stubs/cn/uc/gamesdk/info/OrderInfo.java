package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not the vendor's code): the order a finished payment reports.
 */
public class OrderInfo {
	private final String orderId;
	private final float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}
}
