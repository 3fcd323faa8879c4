package unnamed;

import android.graphics.Bitmap;

/**
 * Static image helpers: loading, anchored and transformed drawing, digit strips and generated images.
 */
public class ImageUtil {
	/** The asset at path exactly as named, or null when it is missing or not an image. */
	public static Image loadImage(String path) {
		try {
			return Image.loadFromPath(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** A null image draws nothing. */
	public static void drawImage(Canvas2 g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	/** The whole image turned by a J2ME transform. */
	public static void drawTransformed(Canvas2 g, Image img, int transform, int x, int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
		}
	}

	public static void drawRegion(Canvas2 g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
		}
	}

	/** value in decimal from a strip of the ten digits, each digitWidth wide; the anchor applies to the whole number. */
	public static void drawNumber(Canvas2 g, Image digits, int value, int x, int y, int digitWidth, int anchor) {
		if (digits == null) {
			return;
		}
		String text = String.valueOf(Math.abs(value));
		int h = digits.getHeight();
		int left = alignX(x, text.length() * digitWidth, anchor);
		int top = alignY(y, h, anchor);
		for (int i = 0; i < text.length(); i++) {
			g.drawRegion(digits, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, h, 0, left + i * digitWidth, top, 20);
		}
	}

	public static int alignX(int x, int width, int anchor) {
		if ((anchor & Canvas2.HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & Canvas2.RIGHT) != 0 ? x - width : x;
	}

	public static int alignY(int y, int height, int anchor) {
		if ((anchor & Canvas2.VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & Canvas2.BOTTOM) != 0 ? y - height : y;
	}

	/** x part of the offset (dx, dy) turned by a J2ME transform. */
	public static int offsetX(int transform, int dx, int dy) {
		switch (transform) {
		case 0:
		case 1:
			return dx;
		case 2:
		case 3:
			return -dx;
		case 4:
		case 6:
			return dy;
		default:
			return -dy;
		}
	}

	/** y part of the offset (dx, dy) turned by a J2ME transform. */
	public static int offsetY(int transform, int dx, int dy) {
		switch (transform) {
		case 0:
		case 2:
			return dy;
		case 1:
		case 3:
			return -dy;
		case 4:
		case 5:
			return dx;
		default:
			return -dx;
		}
	}

	/** True for the transforms that swap width and height. */
	public static boolean isFlipped(int transform) {
		return transform >= 4;
	}

	public static Image createFilledImage(int w, int h, int argb) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(argb);
		return new Image(bitmap);
	}

	/** text in color with a one-pixel outline in outlineColor, on a transparent image just large enough. */
	public static Image createTextImage(Range font, String text, int color, int outlineColor) {
		Bitmap bitmap = Bitmap.createBitmap(font.stringWidth(text) + 2, font.getHeight() + 2, Bitmap.Config.ARGB_8888);
		Image img = new Image(bitmap);
		Canvas2 g = img.getGraphics();
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(text, 0, 1, 20);
		g.drawString(text, 2, 1, 20);
		g.drawString(text, 1, 0, 20);
		g.drawString(text, 1, 2, 20);
		g.setColor(color);
		g.drawString(text, 1, 1, 20);
		return img;
	}
}
