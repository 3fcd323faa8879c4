package unnamed;

/** Build settings: the asset path of the game-data file. */
public class Config {
    public static String gameDataPath = "a/data";
}
