/*
 * Plays a frame-by-frame image animation whose frames come from one asset directory. The
 * constructor reads the frame count from that directory's "index" asset and parses a numeric id
 * from the path. loadFrames then loads one image per frame. Each drawFrame call draws the current
 * frame anchored at (x, y) and advances the timer. With repeat set the timer wraps to the first
 * frame; without it the timer keeps counting, so isFinished turns true. The Screen input callbacks
 * do nothing.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public class AnimatedSprite implements Screen{
	/**
	 * Queue of sprites waiting for their frames; loadAll consumes it.
	 */
	private static Vector allSprites;
	private Image[] frames;
	private short x;
	private short y;
	/**
	 * Index of the frame to draw next; as a byte it cannot pass 127.
	 */
	private byte timer;
	private byte drawMode;
	private boolean inited;
	private boolean repeat;
	private String path;
	private byte frameCount;
	private int spriteId;

	public AnimatedSprite(final String spritePath) {
		InputStream inputStream = null;
		try {
			inputStream = GameClient.midlet.openAsset(spritePath
					+ "/index");
			this.path = spritePath;
			// read() returns 0–255, or -1 at end of stream; after the byte cast only counts up to
			// 127 stay positive.
			this.frameCount = (byte) inputStream.read();
			// Skips the length of "/sprite/" without checking it is there, so "/sprite/12" gives
			// 12; any non-digit tail throws and lands in the catch below.
			this.spriteId = Integer.parseInt(spritePath.substring("/sprite/".length(),
					spritePath.length()));
		} catch (Exception ex) {
			System.out.println("error sprite==>" + spritePath);
			ex.printStackTrace();
		} finally {
			try {
				// If openAsset threw, inputStream is still null; the resulting exception is
				// swallowed here.
				inputStream.close();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * Loads frames for queued sprites, removing each processed sprite from allSprites.
	 */
	public static void loadAll() {
		for (int i = 0; i < AnimatedSprite.allSprites.size(); ++i) {
			final AnimatedSprite animSprite = (AnimatedSprite) AnimatedSprite.allSprites.elementAt(i);
			animSprite.loadFrames();
			AnimatedSprite.allSprites.removeElement(animSprite);
		}
	}

	@Override
	public void reset() {
		if (this.frames != null) {
			for (int i = 0; i < this.frames.length; ++i) {
				this.frames[i] = null;
			}
		}
		this.frames = null;
		// inited is left as is; drawFrame still does nothing because it also requires frames to be
		// non-null.
		System.gc();
	}

	@Override
	public void onDrag(final int n, final int n2) {
	}

	public void setInited(final boolean inited) {
		this.inited = inited;
	}

	public void setFrames(final Image[] frames) {
		this.frames = frames;
	}

	@Override
	public int getId() {
		return 0;
	}

	public void setDrawMode(final int mode) {
		this.drawMode = (byte) mode;
	}

	@Override
	public void onRelease(final int n, final int n2) {
	}

	public void setRepeat(final boolean repeat) {
		this.repeat = repeat;
	}

	@Override
	public void onTouch(final int n, final int n2) {
	}

	@Override
	public void onKeyPress(final int n) {
	}

	public void setPosition(final int x, final int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public Image[] getFrames() {
		return this.frames;
	}

	public byte getFrameCount() {
		return this.frameCount;
	}

	public boolean isFinished() {
		return this.timer >= this.frameCount;
	}

	public void loadFrames() {
		final Image[] framesSprite = new Image[this.frameCount];
		for (int i = 0; i < framesSprite.length; ++i) {
			// Frame files use a two-digit index for 0–9: frame 3 is "03", frame 12 is "12".
			final String s = (i < 10) ? ("0" + i) : ("" + i);
			framesSprite[i] = ImageUtil
					.loadImage(this.path + "/" + s);
		}
		this.frames = framesSprite;
		this.inited = true;
	}

	public void drawFrame() {
		if (this.inited && this.frames != null) {
			if (this.timer >= 0 && this.timer < this.frameCount) {
				final Image image = this.frames[this.timer];
				if (image != null) {
					// The image is centred on x and sits on y: a 40x60 frame at (100, 200) is
					// drawn from (80, 140).
					ImageUtil.drawTransformed(GameClient.gfx,
							image, this.drawMode, this.x
									- image.getWidth() / 2, this.y
									- image.getHeight(), 0);
				} else {
					System.out.println(this.path + ".timer=" + this.timer
							+ ".error.");
				}
			}
			// The timer advances even when no frame was drawn.
			this.timer += 1;
			if (this.repeat) {
				if (this.timer >= this.frames.length) {
					this.timer = 0;
				}
				return;
			}
			// A non-repeating sprite keeps counting past frameCount so isFinished stays true;
			// resetting at 127 keeps the byte from wrapping negative.
			if (this.timer >= 127) {
				this.timer = 0;
				return;
			}
		}
	}

	public void rewind() {
		this.timer = 0;
	}

	public String toString() {
		return "spr=" + this.path + ", x=" + this.x + ", y="
				+ this.y + ", timer=" + this.timer + ", over="
				+ this.isFinished() + ", repeat=" + this.repeat
				+ ", inited=" + this.inited + ", image="
				+ this.frames;
	}

	static {
		AnimatedSprite.allSprites = new Vector();
	}
}
