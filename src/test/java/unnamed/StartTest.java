/*
 * Two tests start MyActivity through GameStart. One checks that the game's own loop draws a first
 * frame that is more than a single colour. The other checks that a tile map and a sprite animation
 * load through the game's readers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import fantastic.dpol.uc.MyActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** MyActivity starts on its host, and the game's own loop draws the first screen. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
	@Test
	public void loopRendersFirstScreen() throws Exception {
		// A one-element array lets GameStart.start hand back the activity it created.
		MyActivity[] activity = new MyActivity[1];
		GameStart.ScreenHolder holder = GameStart.start(activity);
		assertNotNull(GameClient.instance);
		assertSame(activity[0].gameView, GameClient.midlet);
		// Lets the game loop run for 1.5 s so that it has drawn into the holder's bitmap.
		GameStart.pass(1500);
		Bitmap screen = holder.screen;
		Set<Integer> colours = new HashSet<Integer>();
		// Every 8th pixel in each direction is sampled; more than one distinct colour means the
		// frame is not a single flat fill.
		for (int y = 0; y < screen.getHeight(); y += 8)
			for (int x = 0; x < screen.getWidth(); x += 8)
				colours.add(screen.getPixel(x, y));
		assertTrue("the loop drew a frame with more than one colour: " + colours.size(),
				colours.size() > 1);
	}

	@Test
	public void mapAndAnimationLoadThroughTheReaders() throws Exception {
		GameStart.start(new MyActivity[1]);
		TileMap map = new TileMap(GameClient.instance);
		assertTrue(map.loadMapFile(GameClient.netConnection, 1, "map", "tpx"));
		// The loaded map must be 32 columns wide, with a stone border that cannot be walked on and
		// grass inside it.
		assertEquals(32, map.mapColumns);
		assertFalse("the border is stone", map.isWalkable(0, 0));
		assertTrue("grass inside", map.isWalkable(1, 1));
		SpriteAnimation body = new SpriteAnimation();
		assertTrue(body.load(GameView.assetDir + "0.als"));
		assertEquals(2, body.frames.length);
	}
}
