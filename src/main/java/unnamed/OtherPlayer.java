/*
 * Another player's actor on the current map. readFrom fills its fields from one network record in
 * a fixed order, and resetState restores the defaults. Each frame, tick draws the body and sets
 * the rendered flag, and drawOverlay then draws the name, guild or score, and title only for
 * actors that tick drew. So tick must run before drawOverlay within a frame. Drawing shares the
 * camera offsets in TileMap, the Actions.playersDrawn counter and the local player's size and
 * targeting rules.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fields common to all actors are filled by readFrom; this class adds guild, title, the nature
 * index and the extra rank byte.
 */
public class OtherPlayer extends Actor {
    public String guildName;
    /**
     * Stamped with GameClient.currentMapId when the record is read, not read from the record.
     */
    public int mapId;
    /**
     * 称号
     */
    public String title = "";
    /**
     * -1 means not received; readFrom sets this and subRank only when guild support is on.
     */
    public byte natureIndex = -1;
    public byte subRank = -1;
    /**
     * Written by tick and read by drawOverlay; it is false whenever this frame's tick skipped the
     * body.
     */
    private boolean rendered = false;


    public OtherPlayer() {
        super((byte) 1);
        // Applies the defaults, which copy the local player's width and height, so
        // GameClient.player must already exist.
        resetState();

    }
    // 其他玩家名字颜色
    private int nameColor() {
        // The dangling else binds to the inner if. Below rank 16 the name stays blue. From rank 16
        // it is red when the local player can target this actor. Otherwise it is yellow if not
        // stunned, and stays blue if stunned.
        int c = 0x1CA4FF;
        if (rank >= 16)
            if (GameClient.player.canTarget(this, false))
                c = 0xFF0000;
            else if (!isStunned())
                c = 0xFFF000;
        return c;
    }

    /**
     * The field order must match the sender's record exactly. The last three fields are present
     * only with guild support, so a mismatch shifts every later read.
     */
    public boolean readFrom(DataInputStream src) {
        try {
            int j;
            // Cleared before reading so that flags from a reused object do not carry over.
            this.targetsPlayer = false;
            this.processing = false;
            this.mapId = GameClient.currentMapId;
            this.label = src.readUTF();//0名字
            // Read unsigned, so rank ranges 0 to 255. health and level are signed bytes, from -128
            // to 127.
            this.rank = (short) src.readUnsignedByte();//1
            this.health = src.readByte();//2
            this.title = src.readUTF();//3称号
            this.guildName = src.readUTF();//4行会名
            // Tile coordinates come as signed bytes scaled to pixels. For example, a byte of 10
            // with a scale of 16 gives 160.
            short curX = (short) (src.readByte() * GameView.scale);//5
            short curY = (short) (src.readByte() * GameView.scale);//6
            this.level = src.readByte();//7 VIP
            this.statusFlags = src.readLong();//8
            for (j = 0; j < this.attributes.length; j++)//9
                this.attributes[j] = src.readByte();
            if (Platform.features.hasGuildSupport()) {
                this.natureIndex = src.readByte();
                this.subRank = src.readByte();
                this.score = src.readInt();
            }
            // Positioned only after both coordinates are read; the size is then copied from the
            // local player.
            setPosition(curX, curY);
            this.width = GameClient.player.width;
            this.height = GameClient.player.height;
            setState(0);
            GameClient.logMessage("初始化其他玩家对象: " + this.label + ", 性别:" + this.attributes[1] + ",职业:" + this.attributes[0] + ",VIP:" + this.level + "ID:" + this.typeCode + "公会: " + this.guildName + ",,,, " + curX + "," + curY + "," + System.currentTimeMillis() + ",");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A record cut short gives false; the fields read before the failure stay set.
            return false;
        }
        return true;
    }

    @Override
    public boolean isActive() {
        // Hidden when the id is not positive or the bounding box is off screen. Otherwise only the
        // crowd-thinning test below can hide it.
        boolean visible = true;
        if (this.typeCode <= 0) {
            visible = false;
        } else if (!GameClient.isInView(this.pixelX, this.pixelY, this.width, this.height)) {
            visible = false;
        } else {
            // Doubles both distance limits while the account is locked. For example, an entry of
            // 300 allows 600 pixels on each axis.
            int mult = GameClient.isAccountLocked() ? 2 : 1;

            // With many items loaded, players not flagged targetsPlayer are hidden beyond a distance
            // drawn from ChannelNames.distances.
            if (GameClient.itemMap.size() > ChannelNames.thresholds[RandomUtil.get(6)] && !this.targetsPlayer && RandomUtil.get(6) < ChannelNames.distances.length && (Math.abs(this.pixelX - GameClient.player.pixelX) > ChannelNames.distances[RandomUtil.get(6)] * mult || Math.abs(this.pixelY - GameClient.player.pixelY) > mult * ChannelNames.distances[RandomUtil.get(6)])) {
                // One axis beyond the limit is enough to hide the actor. The length check before
                // it keeps the distances index in bounds.
                visible = false;
            }
        }
        return visible;
    }

    @Override
    public void resetState() {
        // Base fields are reset first, then the player-specific ones, so this class's defaults
        // win.
        super.resetState();
        this.targetsPlayer = false;
        this.processing = false;
        this.label = "";
        this.health = 1;
        this.title = "";
        this.guildName = "";
        this.natureIndex = -1;
        this.subRank = -1;
        this.score = 0;
        this.width = GameClient.player.width;
        this.height = GameClient.player.height;
        setState(0);
    }

    public void drawName() {
        // With a level badge, the whole label block shifts right 10 pixels, and the name itself
        // shifts a further 10.
        short badgeOffset = 0;
        if (Platform.features.hasLevelBadge()) {
            badgeOffset = 10;
        }

        int headOffset = this.height + 5;
        // Lines stack upward from above the head. With height 60, pixelY 300 and cameraY 100,
        // textY = 300 - 65 - 100 - 5 = 130, or 122 for a special actor.
        int textY = this.pixelY - headOffset - TileMap.cameraY - 5;
        if (this.isSpecial()) {
            textY -= 8;
        }

        if (this.label != null) {
            // Flag 1 adds a mark to the right of the name; flag 2 selects sprite 11 instead of 12.
            if (this.hasFlag(1)) {
                Image markIcon;
                if (this.hasFlag(2)) {
                    markIcon = GameClient.loadSprite(0, 11);
                } else {
                    markIcon = GameClient.loadSprite(0, 12);
                }

                ImageUtil.drawRegion(GameClient.gfx, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), 0, this.pixelX + badgeOffset - TileMap.cameraX + TextLayout.measureWidth(this.label) / 2 + 5, textY - 14, 20);
            }

            int nameX = this.pixelX - TileMap.cameraX + 0 + badgeOffset;
            // A level badge draws the rank icon left of the name. Otherwise level 1 uses sprite
            // 17, any higher level uses sprite 18, and zero or a negative level shows no icon.
            if (Platform.features.hasLevelBadge()) {
                nameX += 10;
                MainMenuScreen.getInstance().drawRankIcon(this.level, this.pixelX - TileMap.cameraX + badgeOffset - (TextLayout.measureWidth(this.label) >> 1) - 35 - 2, textY - 14);
            } else if (this.level > 0) {
                if (this.level == 1) {
                    Image vipIcon = GameClient.loadSprite(0, 17);
                    ImageUtil.drawImage(GameClient.gfx, vipIcon, this.pixelX - TileMap.cameraX + badgeOffset - (TextLayout.measureWidth(this.label) >> 1) - vipIcon.getWidth() - 2, textY - vipIcon.getHeight() - 3, 20);
                } else {
                    Image vipIcon = GameClient.loadSprite(0, 18);
                    ImageUtil.drawImage(GameClient.gfx, vipIcon, this.pixelX - TileMap.cameraX + badgeOffset - (TextLayout.measureWidth(this.label) >> 1) - vipIcon.getWidth() - 2, textY - vipIcon.getHeight() - 3, 20);
                }
            }

            int color = this.nameColor();
            // Plain-text mode is off while the labels are drawn and is restored at the end.
            GameClient.setPlainText(false);

            MenuScreen.drawOutlinedText(this.label, nameX, textY, color, 0, 33, true);
            // Each drawn line lowers textY, so the next line sits above it.
            textY -= GameClient.fontHeight - 2;
        }

        if (Platform.features.hasGuildSupport()) {
            // While UI element 4 is visible, the score replaces the guild name.
            if (MainMenuScreen.getInstance().getUiState().isVisible(4)) {
                this.drawScore(this.pixelX - TileMap.cameraX - 45 + 9, textY - 9);
                textY -= 16;
            } else if (this.guildName != null && this.guildName.length() > 0) {
                MenuScreen.drawOutlinedText(this.guildName, this.pixelX - TileMap.cameraX, textY, 16101403, 0, 33, true);
                textY -= GameClient.fontHeight - 3;
            }
        } else if (this.guildName != null && !this.guildName.equals("")) {
            String guildLabel = this.guildName;
            // Flag 4 appends a leader suffix to the guild name.
            if (this.hasFlag(4)) {
                guildLabel = this.guildName + "的会长";
            }

            MenuScreen.drawOutlinedText(guildLabel, this.pixelX + badgeOffset - TileMap.cameraX, textY, 16101403, 0, 33, true);
            textY -= GameClient.fontHeight;
        }

        // No title is drawn when it is null, empty or the literal "无".
        if (this.title != null && !this.title.equals("") && !this.title.equals("无")) {
            MenuScreen.setTextMode(0);
            String titleText = this.title;
            int titleX = this.pixelX + badgeOffset - TileMap.cameraX;
            int titleColor = MenuScreen.getPaletteColor(11);

            MenuScreen.drawEmbeddedOrText(titleText, titleX, textY, 33, titleColor);
            textY -= GameClient.fontHeight;
            MenuScreen.resetTextMode();
        }

        GameClient.setPlainText(true);
    }

    public void drawOverlay() {
        if (this.isActive() && this.rendered) {
            // The label block is drawn while setting 4 is 0, and always for the selected target.
            boolean showLabel = RandomUtil.get(4) == 0 || Actions.targetType == this.type && Actions.targetId == this.typeCode;
            if (showLabel) {
                this.drawName();
            }

            this.drawLabel();
            // Updates run after drawing, so they take effect on the next frame.
            this.updateAll();
            this.updateEffects();
        }
    }

    public void tick() {
        boolean flipped = false;
        if (this.isActive()) {
            // Cleared each tick so drawOverlay skips actors that were not drawn.
            this.rendered = false;

            // State 0 uses animation 0 and state 1 uses animation 6; other states keep the current
            // animation.
            switch (this.state) {
                case 0:
                    this.setAnimation(0);
                    break;
                case 1:
                    this.setAnimation(6);
            }

            // Each draw counts toward Actions.playersDrawn; past the threshold, players not flagged
            // targetsPlayer are skipped.
            if (this.targetsPlayer || RandomUtil.get(6) >= ChannelNames.thresholds.length || Actions.playersDrawn < ChannelNames.thresholds[RandomUtil.get(6)]) {
                // Counted before drawing, so the limit compares against actors already drawn this
                // frame.
                Actions.playersDrawn++;
                this.rendered = true;
                int screenX = this.pixelX - TileMap.cameraX;
                int screenY = this.pixelY - TileMap.cameraY;
                // The shadow is drawn before the body so the body covers it.
                GameClient.screenRenderer.drawShadow(screenX, screenY);
                if (this.isDead()) {
                    TextRenderer.drawSpriteFlag(GameClient.getAnimation(2202), screenX, screenY, 0, 0);
                } else {
                    if (Platform.features.needsRefresh()) {
                        // Integer division, so an attribute of 35 gives effect index 3.
                        this.spawnEffect(this.attributes[5] / 10, screenX, screenY + 53 - 6);
                    } else {
                        this.showHitEffect(screenX, screenY);
                    }

                    if (this.isSpecial()) {
                        screenY -= 8;
                    }

                    this.phase = this.direction == 1 ? (byte) 2 : (byte) 0;
                    this.drawShadows(false);
                    // flipped is never set, so the sprite is mirrored only when direction is 1,
                    // matching phase 2.
                    TextRenderer.drawSprite(this.getSprite(), screenX, screenY, this.frameState, this.direction == 1 ? true : flipped, this.attributes);
                    TextRenderer.advance(this.getSprite(), this.frameState);
                    this.drawShadows(true);
                }

                // The hit box spans the sprite width and extends from 10 pixels above the head to
                // 4 pixels below the feet.
                if (GameClient.gameState == GameClient.STATE_WORLD && GameClient.hitTestArea(screenX - this.width / 2, screenY - this.height - 10, this.width, this.height + 14) && this.isActiveOwner()) {
                    GameClient.queuedKey = 131072;
                }

                if (this.rank <= 0 && this.cooldown == 0) {
                    // The cooldown of 100 stops this request from repeating every frame while the
                    // rank is still unknown.
                    this.cooldown = 100;
                    GameClient.netConnection.requestResource(7, this.typeCode);
                }

                if (Platform.features.hasParticles()) {
                    this.particles.updateSprites();
                }
            } else if (this.isActiveOwner()) {
                // When this actor is skipped or inactive but is the active owner, the shared
                // action state is cleared.
                Actions.resetAll();
            }
        } else if (this.isActiveOwner()) {
            Actions.resetAll();
        }
    }

    public void resetBase() {
        // Skips this class's override, so name, guild, title, nature and rank keep their values.
        super.resetState();
    }
}
