package unnamed;

/** Shared name tables. */
public class GameConstants {
    public static final String[] raceNames = MainMenuScreen.natureNames;
}
