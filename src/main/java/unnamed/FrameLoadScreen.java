/*
 * Each draw paints the whole screen black and centres the loader's status text and percentage in
 * white. GameClient.render draws this screen only while ResourceLoader.loading is set and this
 * screen is the last one on the screen stack.
 */
package unnamed;

/** The full-screen loading screen: black, with ResourceLoader's status text and progress; input does nothing. */
public class FrameLoadScreen implements Screen {

    public FrameLoadScreen() {
    }

    public void draw() {
        Canvas2 g = GameClient.gfx;
        g.setColor(0);
        g.fillRect(0, 0, GameClient.screenWidth, GameClient.screenHeight);
        g.setColor(0xFFFFFF);
        // A status of "X" with progress 40 shows "X 40%".
        MenuScreen.drawTextAligned(ResourceLoader.statusText + " " + ResourceLoader.progress + "%", GameClient.screenWidth / 2, GameClient.screenHeight / 2);
    }

    public void reset() {
    }

    public void onKeyPress(int key) {
    }

    public void onTouch(int x, int y) {
    }

    public int getId() {
        return -1;
    }

    public void onDrag(int x, int y) {
    }

    public void onRelease(int x, int y) {
    }
}
