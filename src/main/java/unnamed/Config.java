package unnamed;

/** Build constants: the tile size and the asset path of the game-data file. */
public class Config {
    public static final byte tileSize = GameView.tileSize;
    public static String gameDataPath = "a/data";
}
