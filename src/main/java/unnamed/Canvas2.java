/*
 * Colour is kept as a 24-bit value and pushed, fully opaque, into two paints: one for shapes and
 * one for text. A separate unfiltered paint carries the image alpha. The constructor takes one
 * canvas save level before any clip, and every setClip restores to it. Font changes copy the
 * font's paint, so text colour always follows the last setColor. Anchors are turned into top-left
 * positions (text into a baseline) before each Android draw call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A J2ME-style Graphics over an Android Canvas: colour, font, clip, shapes, text and images with J2ME anchors and transforms.
 */
public class Canvas2 {
	// J2ME anchor bits
	static final int HCENTER = 1;
	static final int VCENTER = 2;
	static final int LEFT = 4;
	static final int RIGHT = 8;
	static final int TOP = 16;
	static final int BOTTOM = 32;
	static final int BASELINE = 64;

	private final Canvas canvas;
	private final int width;
	private final int height;
	private final Paint shapePaint = new Paint();
	private final Paint imagePaint = new Paint();
	private Paint textPaint;
	private Range font;
	private int color;
	/**
	 * Save count taken before any clip; restoring to it lets a new clip replace the previous one
	 * instead of intersecting with it.
	 */
	private int clipSave;

	public Canvas2(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		canvas.setDensity(Image.density);
		imagePaint.setFilterBitmap(false);
		// setFont must run before setColor, because setColor writes to textPaint, which setFont
		// creates.
		setFont(JobData.normalSize);
		setColor(0);
		clipSave = canvas.save();
	}

	public void setColor(int rgb) {
		// Only the RGB bits are kept and the paints get full alpha, so 0x80FF0000 still draws
		// opaque red.
		color = rgb & 0xFFFFFF;
		shapePaint.setColor(color | 0xFF000000);
		textPaint.setColor(color | 0xFF000000);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Range font) {
		this.font = font;
		// The font's paint is copied, so setting a colour here changes only this canvas's text
		// paint.
		textPaint = new Paint(font.paint);
		textPaint.setColor(color | 0xFF000000);
	}

	/** Transparency of the images drawn next: 0 is opaque, 255 invisible. */
	public void setAlpha(int alpha) {
		// Inverted against Android's alpha: 64 here gives paint alpha 191.
		imagePaint.setAlpha(255 - (alpha & 0xFF));
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(clipSave);
		clipSave = canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void resetClip() {
		setClip(0, 0, width, height);
	}

	public void fillRect(int x, int y, int w, int h) {
		// A zero or negative size draws nothing.
		if (w > 0 && h > 0) {
			shapePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + w, y + h, shapePaint);
		}
	}

	/** Covers w+1 by h+1 pixels, as in J2ME. */
	public void drawRect(int x, int y, int w, int h) {
		if (w >= 0 && h >= 0) {
			// Four one-pixel strips form the outline: the top row from x, the bottom row one pixel
			// longer at y+h, the left column from y+1 and the right column at x+w. With w=3 and
			// h=2, this covers columns x..x+3 and rows y..y+2.
			fillRect(x, y, w, 1);
			fillRect(x, y + h, w + 1, 1);
			fillRect(x, y + 1, 1, h);
			fillRect(x + w, y, 1, h);
		}
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		shapePaint.setStyle(Paint.Style.STROKE);
		shapePaint.setStrokeWidth(0);
		// The half-pixel shift centres the hairline (stroke width 0) on the pixel grid; the J2ME
		// arc sizes are diameters, so they are halved into radii.
		canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f), arcWidth / 2f, arcHeight / 2f, shapePaint);
	}

	/** Angles in degrees counter-clockwise from three o'clock, as in J2ME. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		shapePaint.setStyle(Paint.Style.FILL);
		// Both angles are negated because Android measures them clockwise with y pointing down.
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, shapePaint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) {
			// With HCENTER, a string 40 px wide drawn at x=100 starts at 80.
			x -= font.stringWidth(s) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= font.stringWidth(s);
		}
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			// BOTTOM puts the bottom of the text cell at y, VCENTER its middle; with no vertical
			// bit the cell's top is at y.
			baseline = y - font.getHeight() + font.getBaselinePosition();
		} else if ((anchor & VCENTER) != 0) {
			baseline = y - font.getHeight() / 2 + font.getBaselinePosition();
		} else {
			baseline = y + font.getBaselinePosition();
		}
		canvas.drawText(s, x, baseline, textPaint);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, ImageUtil.alignX(x, img.getWidth(), anchor), ImageUtil.alignY(y, img.getHeight(), anchor), imagePaint);
	}

	/** Draws the w by h region at (sx, sy) of img turned by a J2ME transform (0..7); the anchor applies to the turned size. */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		// Transforms 4 to 7 turn the region a quarter turn, so its drawn width is h and its height
		// w.
		boolean swap = transform >= 4;
		int tw = swap ? h : w;
		int th = swap ? w : h;
		x = ImageUtil.alignX(x, tw, anchor);
		y = ImageUtil.alignY(y, th, anchor);
		// destination = (x, y) + (p*u + q*v + r, s*u + t*v + k) for a source point (u, v) of the region
		int p = 0, q = 0, r = 0, s = 0, t = 0, k = 0;
		switch (transform) {
		case 0:
			p = 1; t = 1;
			break;
		case 1:
			p = 1; t = -1; k = h;
			break;
		case 2:
			p = -1; r = w; t = 1;
			break;
		case 3:
			p = -1; r = w; t = -1; k = h;
			break;
		case 4:
			q = 1; s = 1;
			break;
		case 5:
			q = -1; r = h; s = 1;
			break;
		case 6:
			q = 1; s = -1; k = w;
			break;
		default:
			q = -1; r = h; s = -1; k = w;
			break;
		}
		Matrix m = new Matrix();
		// The translation moves the region's corner (sx, sy) to the origin before the turn. With
		// transform 2 (p=-1, r=w), source column sx lands at x+w and sx+w at x, mirroring the
		// region into x..x+w.
		m.setValues(new float[] { p, q, x + r - p * sx - q * sy, s, t, y + k - s * sx - t * sy, 0, 0, 1 });
		canvas.save();
		// Only the turned region's rectangle is left open, so the rest of the bitmap is cut away;
		// save and restore keep this clip from outliving the call.
		canvas.clipRect(x, y, x + tw, y + th);
		canvas.drawBitmap(img.bitmap, m, imagePaint);
		canvas.restore();
	}

	public void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				// Rows are read scanlength apart from offset and packed tightly, w to a row.
				int c = argb[offset + row * scanlength + col];
				// Without processAlpha, every pixel is forced opaque.
				pixels[row * w + col] = processAlpha ? c : c | 0xFF000000;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(Image.density);
		canvas.drawBitmap(bitmap, x, y, imagePaint);
		// The temporary bitmap is released as soon as it has been drawn.
		bitmap.recycle();
	}
}
