package unnamed;

/** Something the host view can show: the game canvas or a form. */
public interface ScreenState {
}
