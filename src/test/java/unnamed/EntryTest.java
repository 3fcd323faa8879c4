package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** From the start: login through the stand-in, the server list, and into the world it describes. */
@RunWith(FreshRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class EntryTest {
	@Test
	public void loginEntersTheWorldOfTheStandIn() throws Exception {
		JobRun.enterWorld();
		assertEquals(GameClient.STATE_WORLD, GameClient.gameState);
		assertTrue("NPCs from world.txt", GameClient.npcList.length >= 2);
		assertTrue("a map is loaded", GameClient.mapData.mapColumns > 0);
	}
}
