package unnamed;

/**
 * The screen renderer's drawing API that MenuScreen leaves to its concrete subclass.
 */
public interface Drawable {
	void drawFrame(int x, int y, int w, int h);

	void drawBackpack(int x, int y);

	void clear();

	void drawStatBar(int x, int y, int w, int value, int max, byte style, boolean showText);
}
