/*
 * Represents a resource on a map cell: it is read from a stream, drawn at the cell's pixel
 * position when visible, and selected by tapping. Tapping a resource that is not selected makes
 * the player consider it as a target of kind 5; tapping one that is already selected queues key
 * 131072.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapResource {
    short id;
    byte frame;
    byte state;
    short cell;
    String label;
    short mapId;

    public MapResource() {
        this.label = "";
        this.mapId = (short) GameClient.currentMapId;
    }

    public void interact() {
        if (!this.isOnScreen()) {
            return;
        }
        // Cell positions are map pixels; subtracting the camera gives screen coordinates.
        final int x = this.screenX() - TileMap.cameraX;
        final int y = this.screenY() - TileMap.cameraY;
        MenuScreen.drawIcon(x, y, 1, this.frame, 20);
        if (GameClient.gameState == GameClient.STATE_WORLD && GameClient.hitTestArea(x, y, GameClient.iconSize, GameClient.iconSize)) {
            if (Actions.isSelected((byte) 5, this.id)) {
                GameClient.queuedKey = 131072;
            }
            else {
                Actions.resetAll();
                GameClient.player.considerTarget((byte) 5, this.id, x + GameClient.iconSize / 2, y + GameClient.iconSize);
            }
        }
    }

    /**
     * Field order is the state byte, mapId, id, the frame byte, label and cell.
     */
    public void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.state = dataInputStream.readByte();
        this.mapId = dataInputStream.readShort();
        this.id = dataInputStream.readShort();
        this.frame = dataInputStream.readByte();
        this.label = dataInputStream.readUTF();
        this.cell = dataInputStream.readShort();
        GameClient.logMessage("资源： " + this.label + ", " + this.cell + ", " + this.id + ", " + ", " + this.frame + "," + this.state);
    }

    public boolean isOnScreen() {
        // Only resources with state 0 whose icon box is in view count as on screen, and interact
        // draws nothing otherwise.
        return GameClient.isInView(GameClient.mapData.spawnPixelX(this.cell), GameClient.mapData.spawnPixelY(this.cell), GameClient.iconSize, GameClient.iconSize) && this.state == 0;
    }

    /**
     * Map pixel x of the cell, without the camera offset; screenY does the same for y.
     */
    public int screenX() {
        return GameClient.mapData.spawnPixelX(this.cell);
    }

    public int screenY() {
        return GameClient.mapData.spawnPixelY(this.cell);
    }
}
