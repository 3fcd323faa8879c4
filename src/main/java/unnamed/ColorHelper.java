package unnamed;

/**
 * Turns a J2ME 0xRRGGBB colour into an Android ARGB colour.
 */
public class ColorHelper {
	public static int toColor(int rgb) {
		// An alpha byte of 0 means an opaque J2ME colour; a colour that has one keeps it.
		return (rgb & 0xFF000000) == 0 ? rgb | 0xFF000000 : rgb;
	}
}
