/*
 * Shows a fixed hint text in a TextPanel above one button. Clicking the button sends the request
 * S:16011&0. initialize places the hint panel 100 px further left on small screens, and onShow
 * does nothing, so the panel keeps its state between showings.
 */
package unnamed;

public class GiftCodeScreen extends ItemListPanel {
	private TextPanel hintPanel = new TextPanel();
	private String hintText = "您可以通过参加《暗能量OL》在各大渠道的论坛活动来获得各种礼包兑换码，并在此处点击下面的按钮输入兑换码来兑换礼包。兑换成功的礼包将以邮件的形式发送给您。 /n任何疑问欢迎联系我们的在线客服QQ：123456789。";

	public GiftCodeScreen() {
		super("礼包兑换");
		initialize();
	}

	public void onShow() {

	}

	public void initialize() {
		int panelX = 140;
		if (GameClient.smallScreen) {
			panelX -= 100;
		}
		this.hintPanel.setBounds(panelX, 80, 440, 200);
		this.hintPanel.setText(this.hintText);
	}

	public void draw() {
		this.hintPanel.draw();
		boolean clicked = UiHelper.drawButton("点击此处输入兑换码",
				255, 225, 180, false);
		if (clicked) {
			GameClient.netConnection.handleRequest(GameClient.netConnection,
					"S:16011&0");
		}
		UiHelper.drawBackButton();
	}
}
