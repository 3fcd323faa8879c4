/*
 * Plain data holder for a map element's type, label, pixel position and box size.
 */
package unnamed;

public class MapObject implements JobData {
    short kind;
    public int typeCode;
    public String label;
    public short pixelX;
    public short pixelY;
    public short boxWidth;
    public short boxHeight;
    GameClient screen = GameClient.instance;
}
