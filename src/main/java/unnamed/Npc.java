/*
 * Reads one NPC record from a stream, turns its map cell into pixel coordinates, and draws it in
 * two passes. render draws the body sprite and handles tap selection; renderOverlays draws the
 * name, a state marker and an optional bubble above it. Both passes do nothing when isVisible
 * reports the NPC out of view or visibilityState is 1. stateIndex starts at -1, so no marker
 * appears until it is set to a value from 0 to 3. setStateIndex also allocates the frame buffer
 * that the feature-enabled marker animation steps through.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Npc extends MapObject {
    /**
     * Indexed by stateIndex on the feature-enabled path; renderOverlays only accepts indices 0 to
     * 3, so the last entry is not reached from there.
     */
    public static final short[] frameIds = new short[]{6006, 6005, 6004, 6003, 0};
    short[] frameBuffer;
    private Image cachedImage;
    private short[] animFrames;
    public byte stateIndex = -1;
    public short spriteId = -1;
    public byte direction = 0;
    public boolean showBubble = false;
    public short cellIndex;
    public byte visibilityState;

    /**
     * Fields are read in a fixed order: type code, UTF label, cell index, box height, sprite,
     * visibility and direction bytes. The pixel position is set only when the shared map already
     * has columns, otherwise it stays 0.
     */
    public Npc(DataInputStream stream, byte kind) throws IOException {
        this.kind = (short) kind;
        this.typeCode = stream.readShort();
        this.label = stream.readUTF();
        this.cellIndex = stream.readShort();
        if (GameClient.mapData.mapColumns > 0) {
            // With 20 columns and a tile size of 16, cell 45 is column 5, row 2: pixelX = 5*16+8 =
            // 88 is the cell centre and pixelY = 2*16+16 = 48 is its bottom edge.
            this.pixelX = (short) (this.cellIndex % GameClient.mapData.mapColumns * GameView.tileSize + GameView.tileSize / 2);
            this.pixelY = (short) (this.cellIndex / GameClient.mapData.mapColumns * GameView.tileSize + GameView.tileSize);
        }

        // Math.max gives a value from 20 to 127, so the byte cast leaves it unchanged and any read
        // value below 20, negatives included, becomes 20.
        this.boxHeight = (short) ((byte) Math.max(20, stream.readByte()));
        // The byte is an offset added to 2500, so a read value of 3 gives sprite 2503.
        this.spriteId = (short) (stream.readByte() + 2500);
        this.visibilityState = stream.readByte();
        this.direction = stream.readByte();
        GameClient.logMessage("NPC：　" + this.label + ", " + this.cellIndex + ", " + this.spriteId);
    }

    public void setStateIndex(int state) {
        this.stateIndex = (byte) state;
        if (Platform.features.isEnabled() && this.frameBuffer == null) {
            this.frameBuffer = new short[5];
        }

    }

    /**
     * baseY - 5 equals y, so the shadow and sprite are drawn at the given point. For y = 100 and
     * boxHeight 20, the hit box spans 70 px centred on x, from y 35 to 115, which is 65 px above
     * the anchor and 15 below.
     */
    public void drawNpc(int x, int y) {
        int baseY = y + 5;
        GameClient.screenRenderer.drawShadow(x, baseY - 5);
        SpriteAnimation sprite = GameClient.getAnimation(this.spriteId);
        if (sprite != null) {
            TextRenderer.draw(sprite, x, baseY - 5, this.direction);
        } else {
            TextRenderer.draw(GameClient.getAnimation(2501), x, baseY - 5, this.direction);
        }

        if (GameClient.gameState == GameClient.STATE_WORLD && GameClient.hitTestArea(x - 35, baseY - this.boxHeight - 50, 70, this.boxHeight + 60)) {
            // A tap on an NPC already selected with this kind queues a key. A tap on any other NPC
            // nominates it as the player's target instead.
            if (Actions.isSelected((byte) 4, this.kind)) {
                GameClient.queuedKey = 131072;
            } else {
                // When the feature is off, earlier selections are cleared before this NPC is
                // considered.
                if (!Platform.features.isEnabled()) {
                    Actions.resetAll();
                }

                GameClient.player.considerTarget((byte) 4, this.kind, this.pixelX, this.pixelY);
            }
        }

    }

    public void drawLabel(int x, int y, int anchor, boolean visible) {
        if (visible) {
            if (this.screen.resourceLoader == null) {
            }

            if (this.cachedImage != null) {
                this.cachedImage = null;
            }

            GameClient.setPlainText(true);
            MenuScreen.drawShadowText(this.label, x, y, anchor);
        }

    }

    public boolean isVisible() {
        return GameClient.isInView(this.pixelX, this.pixelY, this.boxWidth, this.boxHeight) && this.visibilityState != 1;
    }

    public void render() {
        if (this.isVisible()) {
            this.drawNpc(this.pixelX - TileMap.cameraX, this.pixelY - TileMap.cameraY);
        }

    }

    public void renderOverlays() {
        if (this.isVisible()) {
            // The name sits 20 px above the top of the box, and the state marker starts 4 px right
            // of centre and two font lines above that.
            this.drawLabel(this.pixelX - TileMap.cameraX, this.pixelY - this.boxHeight - 20 - TileMap.cameraY, 33, true);
            int x;
            int y;
            if (this.stateIndex >= 0 && this.stateIndex <= 3) {
                x = this.pixelX - TileMap.cameraX + 4;
                y = this.pixelY - TileMap.cameraY - this.boxHeight - 20 - GameClient.fontHeight * 2;
                // The animated marker is moved back 4 px left and 20 px down. After each draw its
                // frame in frameBuffer is advanced, so the animation steps once per overlay pass.
                if (Platform.features.isEnabled()) {
                    SpriteAnimation stateSprite = GameClient.getAnimation(frameIds[this.stateIndex]);
                    if (stateSprite != null) {
                        x -= 4;
                        y += 20;
                        TextRenderer.drawSprite(stateSprite, x, y, this.frameBuffer, false);
                        TextRenderer.advance(stateSprite, this.frameBuffer);
                    }
                } else {
                    // Without the feature, a still image is loaded by index stateIndex + 3, so
                    // states 0 to 3 use images 3 to 6.
                    Image stateImage = GameClient.loadSprite(0, this.stateIndex + 3);
                    ImageUtil.drawImage(GameClient.gfx, stateImage, x, y, 24);
                }
            }

            if (this.showBubble) {
                x = this.pixelX - TileMap.cameraX - 40;
                y = this.pixelY - this.boxHeight - TileMap.cameraY;
                // Allocated on the first bubble draw and kept afterwards, so the same sequence
                // array is handed to the bubble animation on every frame.
                if (this.animFrames == null) {
                    this.animFrames = new short[5];
                }

                SpriteAnimation bubbleSprite = GameClient.getAnimation(50001);
                bubbleSprite.setSequence(this.animFrames, (short) 0);
                TextRenderer.draw(bubbleSprite, x, y);
            }
        }

    }
}
