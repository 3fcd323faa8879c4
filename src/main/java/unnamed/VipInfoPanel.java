/*
 * VIP info tab that disables its list and draws a header with the player's VIP level, a recharge
 * shortcut and a progress bar of currentValue over maxValue. Below the header is a second text
 * panel of privileges, with a button that leads to the privilege tab. loadData reuses BonusPanel's
 * reading, then splits the side text into the two values and the privilege text. Touch events go
 * to the inherited handlers and then to privilegePanel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// VIP 信息面板
public class VipInfoPanel extends BonusPanel {
    private TextPanel privilegePanel = new TextPanel();// 说明文本面板2
    /**
     * Defaults shown until loadData supplies real values.
     */
    private int maxValue = 2000;// 最大值
    private int currentValue = 1670;// 当前值

    public VipInfoPanel() {
        super("VIP信息", 24);
        // The super constructor already ran this override before this class's field initializers
        // replaced privilegePanel, so it is called again to restore its bounds.
        this.initialize();
    }

    private void drawHeader() {
        int x = this.x;// 面板x
        int y = this.y;// 面板y
        int width = this.width;
        int height = 100;
        GameClient.screenRenderer.drawFrame(x, y, width, height);
        // The recharge icon is placed 10 px in from the right of a 310 px header and 20 px above
        // its bottom.
        Image rechargeIcon = MenuScreen.getSmallIcon(84);

        // 充值按钮
        int rechargeButtonX = x + 310 - 10 - rechargeIcon.getWidth();
        int rechargeButtonY = y + 100 - 20 - rechargeIcon.getHeight();
        GameClient.gfx.drawImage(rechargeIcon, rechargeButtonX, rechargeButtonY, 0);
        // The tap area extends 20 px around the icon; a tap switches ActivityCenter to the
        // recharge tab (type 23), item 0.
        if (GameClient.hitTestArea(rechargeButtonX - 20, rechargeButtonY - 20, rechargeIcon.getWidth() + 2 * 20, rechargeIcon.getHeight() + 2 * 20)) {
            ActivityCenter.getInstance().selectPanel(23, 0);
        }

        int labelX = rechargeButtonX + rechargeIcon.getWidth() / 2;
        rechargeButtonY += 10;
        MenuScreen.drawTextWidth("充值", labelX, rechargeButtonY, 17, MenuScreen.defaultColor);
        int infoX = x + 25;
        MainMenuScreen.getInstance().drawRankIcon(GameClient.player.vipLevel, infoX, 65);
        TextLayout.drawTextWithStyle("当前级别：  VIP " + GameClient.player.vipLevel, infoX + 60, 65, 0, 16777215);

        // 进度条开始
        float ratio = this.currentValue / ((float) this.maxValue / MainMenuScreen.loadImage("83").getWidth()); // 前景被遮去的宽度

        // ratio divides by maxValue per pixel, which scales currentValue to the bar image width,
        // e.g. 1670 of 2000 on a 200 px bar gives 167.
        ImageUtil.drawImage(GameClient.gfx, MainMenuScreen.loadImage("83"), infoX, 95, 0);
        ImageUtil.drawRegion(GameClient.gfx, MainMenuScreen.loadImage("80"),
                MainMenuScreen.loadImage("80").getWidth() - (int) ratio, 0,
                MainMenuScreen.loadImage("80").getWidth(), MainMenuScreen.loadImage("80").getHeight(), 2, infoX + 2, 97, 0);
        GameClient.screenRenderer.drawChar('/', infoX + 2 + MainMenuScreen.loadImage("83").getWidth() / 2, 95, 0);
        ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("s223"), this.maxValue,
                infoX + 2 + MainMenuScreen.loadImage("83").getWidth() / 2 + 7, 97, MainMenuScreen.loadImage("s223").getWidth() / 10, 0);
        ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("s223"), this.currentValue,
                infoX + 2 + MainMenuScreen.loadImage("83").getWidth() / 2, 97, MainMenuScreen.loadImage("s223").getWidth() / 10, 24);
        // 进度条结束

        if (GameClient.player.vipLevel < 10) {
            // Shown only below level 10, with maxValue - currentValue as the amount, e.g. 2000 -
            // 1670 = 330.
            MenuScreen.drawTextWithAlign("再充值 " + MenuScreen.formatCode(3)
                    + (this.maxValue - this.currentValue) + " κ009" + MenuScreen.formatCode(11) + " 可以升级到VIP" + MenuScreen.formatCode(3)
                    + (GameClient.player.vipLevel + 1), infoX, 120, 0);
        }
    }

    @Override
    public void onTouch(int x, int y) {
        super.onTouch(x, y);
        this.privilegePanel.onTouch(x, y);
    }

    @Override
    public void loadData(DataInputStream stream) throws IOException {
        // BonusPanel sets the side text for both kinds of frame, so even a mode 1 frame updates
        // the values here.
        super.loadData(stream);
        String text = this.layout.getText();
        // The text must hold at least three '&'-separated parts with the first two numeric, e.g.
        // '1670&2000&...' gives current 1670 and max 2000.
        String[] vals = TextLayout.splitText(text, "&");
        this.currentValue = Integer.parseInt(vals[0]);
        this.maxValue = Integer.parseInt(vals[1]);
        this.privilegePanel.setText(vals[2]);
        // Emptying the side text leaves BonusPanel's text panel blank, so the privilege text shows
        // only in privilegePanel.
        this.layout.setText("");
        this.updateLayout();
    }

    @Override
    public void onDrag(int x, int y) {
        super.onDrag(x, y);
        this.privilegePanel.onDrag(x, y);
    }

    @Override
    public void onRelease(int x, int y) {
        super.onRelease(x, y);
        this.privilegePanel.onRelease(x, y);
    }

    @Override
    public void initialize() {
        // The header spans y 50 to 150; privilegePanel starts at 185, leaving room for the 35 px
        // title frame drawn above it.
        this.x = GameClient.smallScreen ? 20 : 120;
        this.y = 50;
        this.width = 310;
        this.height = GameClient.smallScreen ? 240 : 280;
        this.listEnabled = false;
        int x = !GameClient.smallScreen ? 120 : 20;
        int y = 185;
        this.dirty = false;
        this.privilegePanel = new TextPanel();
        this.privilegePanel.setBounds(x, y, this.width, GameClient.screenHeight - y - 25);
        this.updateLayout();
    }

    @Override
    public void draw() {
        super.draw();
        this.drawHeader();
        int panelX = this.privilegePanel.getX();// 说明文本面板2的x
        int headerY = this.privilegePanel.getY() - 35;// 说明文本面板2的y
        int panelWidth = this.privilegePanel.getWidth();// 说明文本面板2的宽
        int headerHeight = 36;

        GameClient.screenRenderer.drawFrame(panelX, headerY, panelWidth, headerHeight);
        // The next level is shown, capped at 10.
        MenuScreen.drawEmbeddedOrText("达到VIP" + MenuScreen.formatCode(3)
                        + (GameClient.player.vipLevel < 10 ? GameClient.player.vipLevel + 1 : 10)
                        + MenuScreen.formatCode(11) + "可以获得以下权限",
                GameClient.smallScreen ? 30 : 130, headerY + 6, 20, MenuScreen.defaultColor);

        int buttonX;
        buttonX = this.x + this.width - 90;
        int buttonY = headerY + 6;
        if (UiHelper.drawButton("更多特权", buttonX, buttonY, 80, false)) {
            // Selects item vipLevel - 1 on the privilege tab (type 26), e.g. VIP 3 selects item 2.
            ActivityCenter.getInstance().selectPanel(26, GameClient.player.vipLevel - 1);
        }

        this.privilegePanel.draw();
    }
}
