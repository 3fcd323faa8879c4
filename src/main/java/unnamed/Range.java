package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font in the manner of the J2ME Font: face, style and a pixel size, measured with an Android Paint.
 */
public class Range {
	final Paint paint;
	private final int height;
	private final int ascent;

	private Range(int face, int style, int size) {
		// J2ME faces: 0 system, 32 monospace, 64 proportional; styles: 1 bold, 2 italic, 4 underlined
		Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		int typeStyle = ((style & 1) != 0 ? Typeface.BOLD : 0) | ((style & 2) != 0 ? Typeface.ITALIC : 0);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(family, typeStyle));
		paint.setTextSize(size);
		paint.setUnderlineText((style & 4) != 0);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	/** face and style as in J2ME Font.getFont; size is the text size in pixels. */
	public static Range of(int face, int style, int size) {
		return new Range(face, style, size);
	}

	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}

	public int getHeight() {
		return height;
	}

	int getBaselinePosition() {
		return ascent;
	}
}
