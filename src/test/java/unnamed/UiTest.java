package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiTest {

	/** Records the touches PanelRegistry hands it. */
	static class Probe implements Screen {
		final int id;
		String touch;

		Probe(int id) {
			this.id = id;
		}

		public void reset() {
		}

		public void onKeyPress(int key) {
		}

		public void onTouch(int x, int y) {
			touch = x + "," + y;
		}

		public int getId() {
			return id;
		}

		public void onDrag(int x, int y) {
		}

		public void onRelease(int x, int y) {
		}
	}

	@Before
	public void stopLoop() throws InterruptedException {
		// A game loop left by an earlier test in this sandbox ends once it is no longer gameThread.
		GameClient.gameThread = null;
		Thread.sleep(300);
	}

	@After
	public void tearDown() {
		GameClient.dragX = 0;
		GameClient.dragY = 0;
		GameClient.netConnection = null;
		GameClient.gameState = 0;
		GameClient.smallScreen = false;
		GameClient.pressX = 0;
	}

	/** A client with an 800x480 screen whose requests go nowhere. */
	private static void startClient() {
		ActivityHelper.context = RuntimeEnvironment.getApplication();
		new GameClient(null);
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.gfx = new Canvas2(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)), 800, 480);
		GameClient.netConnection = new GameConnection("", 0) {
			public void handleRequest(NetworkClient client, String request) {
			}
		};
	}

	@Test
	public void touchGoesOnlyToTheScreenWhoseIdIsCurrent() {
		Probe map = new Probe(501);
		Probe shop = new Probe(502);
		PanelRegistry.registerListener(map);
		PanelRegistry.registerListener(shop);
		GameClient.currentScreenId = 502;

		PanelRegistry.dispatchTouchDown(30, 40);

		assertEquals("30,40", shop.touch);
		assertNull(map.touch);
	}

	@Test
	public void tappingADialogButtonSendsItsAction() {
		final Vector sent = new Vector();
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.gfx = new Canvas2(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)), 800, 480);
		GameClient.screenRenderer = new Window();
		GameClient.netConnection = new GameConnection("", 0) {
			public void handleRequest(NetworkClient client, String request) {
				sent.addElement(request);
			}
		};
		Dialog host = new Dialog();
		Dialog shop = new Dialog((byte) 1, "金币商人", "兑换金币/n/n", "L:4");
		shop.bindDialog(host);
		host.addButton(shop, "兑换", "S:1&5006");
		host.addButton(shop, "充值", "S:1&4300");

		// The dialog spans x 40 to 760; its two buttons sit at a third and two thirds of it, 40 px
		// above its bottom edge.
		int height = shop.rows.length * GameClient.fontHeight + 50 + 2 * 30;
		GameClient.dragX = 40 + 720 * 2 / 3;
		GameClient.dragY = (480 - height) / 2 - 16 + height - 40 + 5;
		GameClient.screenRenderer.drawDialog(shop, false, false);

		assertEquals(1, sent.size());
		assertEquals("S:1&4300", sent.elementAt(0));
		assertEquals(shop, host.getActive());
	}

	@Test
	public void introSceneSixTypesItsLastLineAndAsksToContinueOnce() {
		final Vector sent = new Vector();
		final Vector drawn = new Vector();
		GameClient.screenWidth = 800;
		GameClient.screenHeight = 480;
		GameClient.gfx = new Canvas2(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)), 800, 480) {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.addElement(s);
			}
		};
		GameClient.netConnection = new GameConnection("", 0) {
			public void handleRequest(NetworkClient client, String request) {
				sent.addElement(request);
			}
		};
		FlashScene scene = new FlashScene();
		scene.startScene(6, 5);
		for (int frame = 0; frame < 600; ++frame)
			scene.render();

		// The last line, 四周渐渐黑了下来……, is typed too, not shown whole at once.
		assertTrue(drawn.contains("四周"));
		assertEquals(1, sent.size());
		assertEquals("S:12126&0", sent.elementAt(0));
	}

	@Test
	public void highlightAndGuideFlagsEachKeepTheirOwnBits() {
		GameFlags flags = new GameFlags();
		flags.setHighlighted(5, true);
		flags.setGuidePending(20, true);
		assertTrue(flags.isHighlighted(5));
		assertFalse(flags.isGuidePending(5));
		assertTrue(flags.isGuidePending(20));
		assertFalse(flags.isHighlighted(20));
	}

	@Test
	public void tabScreenFollowsItsPanels() throws Exception {
		startClient();
		// the page markers, as MainMenuScreen.loadImage keeps them once loaded
		Field images = MainMenuScreen.class.getDeclaredField("imageCache");
		images.setAccessible(true);
		((Hashtable) images.get(null)).put("h16", Image.create(8, 8));
		((Hashtable) images.get(null)).put("h17", Image.create(8, 8));
		TabScreen tabs = new TabScreen();
		tabs.panels.addElement(new ItemListPanel("一"));
		tabs.panels.addElement(new ItemListPanel("二"));
		tabs.panels.addElement(new ItemListPanel("三"));
		// the small screen's tab strip; the third tab spans x 396 to 556
		GameClient.smallScreen = true;
		tabs.draw();
		// new data with no panels, then a tap where the third tab was
		tabs.loadData(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0 })));
		GameClient.dragX = 450;
		GameClient.dragY = 2;
		tabs.draw();

		// a press at the left edge that has not moved is no swipe (with no panels each draw threw)
		GameClient.smallScreen = false;
		GameClient.pressX = 50;
		GameClient.dragX = 50;
		GameClient.dragY = 200;
		tabs.draw();
	}

	@Test
	public void mailDataSelectsTheMailTab() {
		startClient();
		TabbedMenuScreen menu = TabbedMenuScreen.getInstance();
		ItemListPanel mail = (ItemListPanel) menu.panels.elementAt(1);
		mail.getItems().addElement(new Item());
		menu.loadData(null);
		assertEquals(mail, menu.currentPanel);
		assertEquals(1, menu.currentIndex);
	}

	@Test
	public void shortTextAfterALongOneNeedsNoScrollBar() {
		startClient();
		TextPanel panel = new TextPanel();
		panel.setBounds(0, 0, 300, 120);
		// ten lines in a box of about six
		panel.setText("一/n二/n三/n四/n五/n六/n七/n八/n九/n十");
		panel.setText("一");
		assertFalse(panel.scrollable);
	}

	@Test
	public void greyedAddButtonConfirmsNothing() {
		startClient();
		final Vector confirmed = new Vector();
		UiHelper.setCallback(new Callback() {
			public void onConfirm() {
				confirmed.addElement(GameClient.selectedItem);
			}
		});
		GameClient.selectedItem = null;
		GameClient.instance.pendingItems.removeAllElements();
		// the add button of the grid at the screen's right: x 620 to 680, y 277
		GameClient.dragX = 650;
		GameClient.dragY = 282;
		UiHelper.drawEquipGrid();
		assertEquals(0, confirmed.size());
	}
}
