package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The shared store of sprite part images, and static helpers that draw and step a SpriteAnimation
 * (a missing animation draws nothing and counts as finished).
 */
public class TextRenderer {
	/** Part images by name. */
	public static Hashtable imageCache = new Hashtable();
	/** Part names by index, for animations not loaded from their own file. */
	public static Vector imageNames = new Vector();
	/** Name prefixes of the two kinds of part that have per-character variants. */
	public static short[] imageBaseIds = { 1001, 1002 };
	/** The shared character animations, by the character's attributes[1]. */
	public static SpriteAnimation[] frameTable = new SpriteAnimation[2];

	/**
	 * Loads the parts of variant imageIndex from the asset GameView.charPrefix + imageIndex (a name block as
	 * read by readImageNames); false when there is none.
	 */
	public static boolean loadImage(int imageIndex, int kind) {
		InputStream in = null;
		try {
			in = GameClient.midlet.openAsset(GameView.charPrefix + imageIndex);
			if (in == null) {
				return false;
			}
			readImageNames(new DataInputStream(in), new Vector());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Layout: byte count, then per part a UTF name, an int length and that many bytes of PNG (length 0: the
	 * image is already in the cache). Each name is appended to names.
	 */
	public static void readImageNames(DataInputStream in, Vector names) throws IOException {
		int count = in.readUnsignedByte();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			int length = in.readInt();
			if (length > 0) {
				byte[] data = new byte[length];
				in.readFully(data);
				imageCache.put(name, Image.createImage(data, 0, length));
			}
			names.addElement(name);
		}
	}

	/** Registers images[i] under the name ids[i]. */
	public static void readImages(Image[] images, short[] ids, DataInputStream in, Vector names) {
		for (int i = 0; i < images.length; i++) {
			String name = String.valueOf(ids[i]);
			if (images[i] != null) {
				imageCache.put(name, images[i]);
			}
			names.addElement(name);
		}
	}

	public static void drawImage(Image img, int x, int y, int anchor, int transform) {
		ImageUtil.drawTransformed(GameClient.gfx, img, transform, x, y, anchor);
	}

	/** Draws the body part image partId centred at (x, y), as the sprite's other parts are. */
	public static void drawPart(int partId, int x, int y, int colorIndex, int group, int transform) {
		ImageUtil.drawTransformed(GameClient.gfx, GameClient.getImage(partId), transform, x, y, 3);
	}

	public static void draw(SpriteAnimation a, int x, int y) {
		if (a != null) {
			a.draw(x, y);
		}
	}

	public static void draw(SpriteAnimation a, int x, int y, int sequence) {
		if (a != null) {
			a.drawFrame(x, y, sequence, 0, false);
		}
	}

	public static void drawSpriteFlag(SpriteAnimation a, int x, int y, int sequence, int style) {
		if (a != null) {
			a.drawFrame(x, y, sequence, style, false);
		}
	}

	public static void drawSprite(SpriteAnimation a, int x, int y, short[] state, boolean flip) {
		if (a != null) {
			a.drawAtFlag(x, y, state, flip);
		}
	}

	public static void drawSprite(SpriteAnimation a, int x, int y, short[] state, boolean flip, byte[] params) {
		if (a != null) {
			a.drawWithState(GameClient.gfx, x, y, state, flip, params);
		}
	}

	public static void drawAt(SpriteAnimation a, int x, int y, short[] state, byte style) {
		if (a != null) {
			a.drawAt(x, y, state, style);
		}
	}

	public static void setFrameState(SpriteAnimation a, short[] state, int sequence) {
		if (a != null) {
			a.setSequence(state, (short) sequence);
		}
	}

	/** Steps the animation state; true when it wrapped to the start. */
	public static boolean advance(SpriteAnimation a, short[] state) {
		return a == null || a.advance(state);
	}

	/** True on the last tick of the sequence. */
	public static boolean isFinished(SpriteAnimation a, short[] state) {
		return a == null || a.isFinished(state);
	}
}
