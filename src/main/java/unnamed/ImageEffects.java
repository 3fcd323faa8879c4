package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Derived copies of images: grey, scaled, brightened, dimmed.
 */
public class ImageEffects {
	// Disabled buttons are greyed on every frame, so each grey copy is kept while its source lives.
	private static final Map<Image, Image> grayCache = new WeakHashMap<Image, Image>();

	public static Image toGray(Image src) {
		if (src == null) {
			return null;
		}
		Image gray = grayCache.get(src);
		if (gray == null) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			gray = filtered(src, matrix);
			grayCache.put(src, gray);
		}
		return gray;
	}

	public static Image resize(Image src, int w, int h) {
		return new Image(Bitmap.createScaledBitmap(src.bitmap, w, h, true));
	}

	/** A copy factor times as wide and as high. */
	public static Image scaleBy(Image src, int factor) {
		return resize(src, src.getWidth() * factor, src.getHeight() * factor);
	}

	/** A brightened copy, shown for a frame as a flash. */
	public static Image makeAltImage(Image src) {
		if (src == null) {
			return null;
		}
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, 80,
				0, 1, 0, 0, 80,
				0, 0, 1, 0, 80,
				0, 0, 0, 1, 0 });
		return filtered(src, matrix);
	}

	/** A half-transparent copy for a bar that holds nothing. */
	public static Image createEmptySlotImage(Image bar) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(1, 1, 1, 0.5f);
		return filtered(bar, matrix);
	}

	private static Image filtered(Image src, ColorMatrix matrix) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setDensity(Image.density);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		Canvas canvas = new Canvas(out);
		canvas.setDensity(Image.density);
		canvas.drawBitmap(src.bitmap, 0, 0, paint);
		return new Image(out);
	}
}
