/*
 * Draws through a Canvas2 wrapped around a fresh 20x20 bitmap, or a bigger one where a test needs
 * room, then reads single pixels back and compares them with opaque colours, or with 0 where
 * nothing was drawn. Some tests first set static game state that the code under test reads: the
 * client state, the drawing target and the sprite cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Canvas2Test {
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;
	private static final int CLEAR = 0;

	private Bitmap screen;
	private Canvas2 g;

	@Before
	public void setUp() {
		// A new ARGB_8888 bitmap starts with every pixel 0, the CLEAR value the tests expect
		// wherever nothing was drawn.
		screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		g = new Canvas2(new Canvas(screen), 20, 20);
	}

	private static Image solid(int w, int h) {
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, BLUE);
		return Image.createRGBImage(pixels, w, h, true);
	}

	@Test
	public void anchorsPlaceTheImageAroundThePoint() {
		// Anchor 3 centres the image on the point: the 4x2 image at (10, 10) starts at 10 - 2 = 8
		// and 10 - 1 = 9, covering x 8..11 and y 9..10.
		g.drawImage(solid(4, 2), 10, 10, 3);
		assertEquals(BLUE, screen.getPixel(8, 9));
		assertEquals(BLUE, screen.getPixel(11, 10));
		assertEquals(CLEAR, screen.getPixel(7, 9));
		assertEquals(CLEAR, screen.getPixel(12, 10));
		assertEquals(CLEAR, screen.getPixel(8, 8));

		// Anchor 40 puts the bottom-right corner at (20, 20), so the 3x3 image covers 17..19 on
		// both axes.
		g.drawImage(solid(3, 3), 20, 20, 40);
		assertEquals(BLUE, screen.getPixel(17, 17));
		assertEquals(BLUE, screen.getPixel(19, 19));
		assertEquals(CLEAR, screen.getPixel(16, 17));
	}

	@Test
	public void transformsMoveTheMarkedPixel() {
		// a 3x2 region at (1, 1) of a 5x4 image; its own top-left pixel is red
		int[] pixels = new int[5 * 4];
		java.util.Arrays.fill(pixels, BLUE);
		pixels[1 * 5 + 1] = RED;
		Image img = Image.createRGBImage(pixels, 5, 4, true);
		// transform -> where the red pixel lands when the region is drawn at (0, 0), TOP|LEFT
		int[][] expected = { { 0, 0 }, { 0, 1 }, { 2, 0 }, { 2, 1 }, { 0, 0 }, { 1, 0 }, { 0, 2 }, { 1, 2 } };
		for (int t = 0; t < 8; t++) {
			screen.eraseColor(CLEAR);
			g.drawRegion(img, 1, 1, 3, 2, t, 0, 0, 20);
			// Transforms 4 to 7 swap the sides, so the 3x2 region is drawn 2x3.
			int w = t >= 4 ? 2 : 3;
			int h = t >= 4 ? 3 : 2;
			assertEquals("transform " + t, RED, screen.getPixel(expected[t][0], expected[t][1]));
			// The red pixel's mirror through the drawn rectangle's centre must be blue, and the
			// pixels just past its right and bottom edges must stay clear.
			assertEquals("transform " + t, BLUE, screen.getPixel(w - 1 - expected[t][0], h - 1 - expected[t][1]));
			assertEquals("transform " + t, CLEAR, screen.getPixel(w, 0));
			assertEquals("transform " + t, CLEAR, screen.getPixel(0, h));
		}
	}

	@Test
	public void rotatedRegionIsAnchoredBySwappedSize() {
		// a 6x2 strip turned a quarter (2x6) and centred on (10, 10)
		ImageUtil.drawRegion(g, solid(6, 2), 0, 0, 6, 2, 5, 10, 10, 3);
		// Transform 5 turns the strip to 2x6, so centring offsets it by (1, 3): it covers x 9..10
		// and y 7..12.
		assertEquals(BLUE, screen.getPixel(9, 7));
		assertEquals(BLUE, screen.getPixel(10, 12));
		assertEquals(CLEAR, screen.getPixel(8, 10));
		assertEquals(CLEAR, screen.getPixel(10, 13));
	}

	@Test
	public void clipLimitsDrawingUntilReset() {
		g.setColor(0xFF0000);
		g.setClip(5, 5, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertEquals(RED, screen.getPixel(5, 5));
		assertEquals(RED, screen.getPixel(9, 9));
		assertEquals(CLEAR, screen.getPixel(4, 5));
		assertEquals(CLEAR, screen.getPixel(10, 9));

		// A new clip replaces the old one rather than intersecting it: (2, 2) lies outside the
		// first clip yet turns blue, while (6, 6) keeps its red.
		g.setClip(0, 0, 3, 3);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 20, 20);
		assertEquals(RED, screen.getPixel(6, 6));
		assertEquals(BLUE, screen.getPixel(2, 2));

		g.resetClip();
		g.fillRect(0, 0, 20, 20);
		assertEquals(BLUE, screen.getPixel(19, 19));
	}

	@Test
	public void numberIsAnchoredAsAWhole() {
		// digit strip: glyph i is a 2x2 block whose red channel is i
		int[] strip = new int[20 * 2];
		for (int i = 0; i < strip.length; i++) {
			// i % 20 is the column, so columns 2k and 2k+1 of both rows carry red value k, and
			// glyph 4 reads 0xFF040000.
			strip[i] = 0xFF000000 | ((i % 20) / 2) << 16;
		}
		ImageUtil.drawNumber(g, Image.createRGBImage(strip, 20, 2, true), 407, 20, 0, 2, 24);
		// Three 2-pixel digits make a 6-pixel number, and anchor 24 ends it at x 20: '4' takes x
		// 14..15, '0' 16..17 and '7' 18..19, leaving x 13 clear.
		assertEquals(0xFF040000, screen.getPixel(14, 0));
		assertEquals(0xFF000000, screen.getPixel(16, 1));
		assertEquals(0xFF070000, screen.getPixel(19, 0));
		assertEquals(CLEAR, screen.getPixel(13, 0));
	}

	@Test
	public void resourceThatCannotBeOpenedLoadsNothing() {
		// Without the game's view no asset opens.
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		assertNull(ImageTools.readResource("/a/data"));
		FrameViewer viewer = FrameViewer.getInstance();
		viewer.loadFrames(2015, 5);
		viewer.start();
		assertFalse(viewer.active);
		viewer.updateFrames();
	}

	@Test
	public void glyphIsDrawnOnItsFirstCachedDrawing() throws IOException {
		// a 12 pixel font with one glyph, 'A', all pixels set
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(12);
		out.writeShort(1);
		out.writeShort('A');
		// The 18 bytes give 144 bits, one for each pixel of a 12x12 glyph.
		for (int i = 0; i < 18; i++) {
			out.writeByte(0xFF);
		}
		// the world (state 4) caches glyph images
		GameClient.gameState = 4;
		try {
			new BitmapFont(bytes.toByteArray()).drawChar(g, 'A', 2, 2, 0xFF0000, 1, true);
		} finally {
			// gameState is static, so the finally puts it back even when drawing throws, keeping
			// state 4 from reaching later tests.
			GameClient.gameState = 0;
		}
		assertEquals(RED, screen.getPixel(3, 3));
		assertEquals(RED, screen.getPixel(14, 14));
		assertEquals(CLEAR, screen.getPixel(15, 15));
	}

	@Test
	public void labelBoxIsAnchoredByItsHeight() {
		Bitmap big = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// drawLabelBox draws through the static GameClient.gfx, pointed here at a 200x200 bitmap
		// with room for the box.
		GameClient.gfx = new Canvas2(new Canvas(big), 200, 200);
		String text = "金币商人兑换金币";
		// bottom-left at (50, 150): the box spans the line height above y, whatever the text's width
		MenuScreen.drawLabelBox(50, 150, text, 36);
		int height = GameClient.fontHeight + 4;
		assertTrue(TextLayout.measureWidth(text) > 2 * height);
		assertTrue(big.getPixel(60, 150 - height / 2) != CLEAR);
		assertEquals(CLEAR, big.getPixel(60, 150 - height - 5));
	}

	@Test
	public void wrappingSkipsAPictureLineAndCountsIcons() throws Exception {
		assertEquals(1, TextLayout.wrapTextWithTags("@@2/0/0/30/0", 300, GameClient.iconSize, null).length);

		// the icon of code 009, as GameClient.loadSprite keeps it once loaded
		Field sprites = GameClient.class.getDeclaredField("sprites");
		// sprites is private and static, so the test reaches it by reflection and stores a 20x20
		// image under key 0_9.
		sprites.setAccessible(true);
		((Hashtable) sprites.get(null)).put("0_9", solid(20, 20));
		// three icons' width holds two icons and their markers
		String icons = "\u03ba009\u03ba009\u03ba009\u03ba009";
		assertEquals(2, TextLayout.wrapTextWithTags(icons, GameClient.iconSize * 3, GameClient.iconSize, null).length);
	}
}
