package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * A J2ME-style image over an Android Bitmap.
 */
public class Image {
	/** Density given to every bitmap and canvas, so that nothing is rescaled when drawn. */
	public static int density = 160;

	final Bitmap bitmap;

	Image(Bitmap bitmap) {
		bitmap.setDensity(density);
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** A mutable image, white as in J2ME. */
	public static Image create(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap);
	}

	public Canvas2 getGraphics() {
		return new Canvas2(new Canvas(bitmap), getWidth(), getHeight());
	}

	/** Decodes PNG or JPEG bytes; IllegalArgumentException when they are not an image. */
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options());
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new Image(bitmap);
	}

	/** Decodes the asset at path; IOException when it is missing or not an image. */
	public static Image loadFromPath(String path) throws IOException {
		InputStream in = GameClient.midlet.openAsset(path);
		if (in == null) {
			throw new IOException(path);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options());
			if (bitmap == null) {
				throw new IOException("not an image: " + path);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	public static Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
		int[] pixels = argb;
		if (!processAlpha) {
			pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h) {
		bitmap.getPixels(argb, offset, scanlength, x, y, w, h);
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDensity = density;
		opts.inTargetDensity = density;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return opts;
	}
}
