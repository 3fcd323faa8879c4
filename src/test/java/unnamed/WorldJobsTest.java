package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** In-world play from the start against the stand-in: moving, gates, NPCs, combat, quests, stages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorldJobsTest {
	static void log(String s) {
		System.out.println("[probe] " + s);
	}

	static void where() {
		Actions p = GameClient.player;
		log("player " + p.pixelX + "," + p.pixelY + " state " + p.state + " path " + p.followingPath + " target " + Actions.targetType + "/" + Actions.targetId + " cam " + TileMap.cameraX + "," + TileMap.cameraY + " gs " + GameClient.gameState + " pend " + GameClient.hasPendingInput() + " inter " + MainMenuScreen.getInstance().canInteract() + " fr " + GameClient.fullRedraw + " load " + GameClient.isLoading + "/" + ResourceLoader.loading + " popup " + GameClient.isPopupOpen + " trans " + GameClient.isTransitioning);
		if (Monster.monsters != null)
			for (Monster m : Monster.monsters)
				log(" monster " + m.typeCode + " " + m.pixelX + "," + m.pixelY + " hp " + m.health + " state " + m.state);
	}

	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (GameClient.player.followingPath && System.currentTimeMillis() < end)
			GameStart.pass(100);
	}

	@Test
	public void probe() throws Exception {
		JobRun run = JobRun.enterWorld();
		settle();
		where();
		log("kind " + GameClient.player.kind + " sector " + GameClient.player.sector + " monster kind " + Monster.monsters[0].kind);
		Monster m = Monster.monsters[0];
		run.tap(m.pixelX - TileMap.cameraX, m.pixelY - TileMap.cameraY - 10);
		settle();
		where();
		log("attack tap");
		run.tap(698, 357);
		for (int i = 0; i < 10; ++i) {
			GameStart.pass(500);
			where();
		}
		GameStart.shot(run.holder, "probe1.png");
	}
}
