package unnamed;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game: its loop, the screen it shows, the input it routes, and the state the screens share.
 */
public class GameClient implements Runnable, ScreenState {
	public static GameClient instance;
	public static GameView midlet;
	public static Thread gameThread;

	// Screen ids of the states the client switches between
	public static final int STATE_LOGIN = 1;
	public static final int STATE_WORLD = 4;
	public static final int STATE_AFTER_OPENING = 8;
	public static final int STATE_OPENING = 332;
	public static final int STATE_BEAST_GROWTH = 334;
	public static final int STATE_MAIL = 340;
	public static final int STATE_SETTINGS = 354;

	// Screen geometry and text metrics
	public static int screenWidth;
	public static int screenHeight;
	public static boolean smallScreen;
	public static byte fontHeight = 16;
	public static byte glyphWidth = 16;
	public static int iconSize = 36;

	// Drawing, frame timing
	public static Canvas2 gfx;
	public static Window screenRenderer;
	public static boolean awaitingReply;
	public static int frameCounter;
	public static int frameDelay = 80;
	public static int secondCounter;
	public static boolean showBlockedCells;
	public static byte refreshDelay;

	// Pointer state: press (down), drag (held), tap (current while held), touch (the release of this frame)
	public static int dragDeltaY;
	public static int listScrollY;
	public static int taskListScrollY;
	public static int state39ScrollY;
	public static int pickerScrollY;
	public static int tapX;
	public static int tapY;
	public static int touchX;
	public static int touchY;
	public static int pressX;
	public static int pressY;
	public static int dragX;
	public static int dragY;
	public static int lastTouchX;
	public static int lastTouchY;

	// A key that a touch emulates; handled once at the end of the frame
	public static int queuedKey;
	public static int resendFlag;

	// Modal and screen state
	public static int gameState;
	public static int currentScreenId;
	public static boolean isDialogOpen;
	public static boolean isLoading;
	public static boolean isPaused;
	public static boolean isPopupOpen;
	public static boolean isSelectOpen;
	public static boolean isGroupOpen;
	public static boolean isCoinMerchantOpen;
	public static boolean isPurchaseDialogOpen;
	/** Set while the screen under a modal dialog draws: its hit tests see no pointer, even one that arrives meanwhile. */
	private static volatile boolean screenCovered;
	public static boolean isLinkListOpen;
	public static boolean isTradeOpen;
	public static boolean resumeLogin;
	public static boolean isSelecting;
	public static boolean messageOpen;
	public static boolean loadingShown;
	public static boolean isNetworkBusy;
	public static boolean isFormOpen;
	public static boolean isDialogPending;
	public static boolean isInputOpen;
	public static boolean isTransitioning;
	public static boolean isAskOpen;
	public static boolean menuRequested;
	public static Object menuContext;
	public static Vector screenStack = new Vector();
	public static int panelX;
	public static int panelY;
	public static int panelWidth;
	public static int panelHeight;

	// World
	public static Actions player;
	public static Item selectedItem;
	public static TileMap mapData;
	public static Npc[] npcList = new Npc[0];
	public static Hashtable itemMap = new Hashtable();
	public static int currentMapId;
	public static ResourceLoader resourceLoader;
	public static Vector allResources = new Vector();
	public static String selectedName = "";

	// Start-up data (ImageTools.loadGameData) and network bookkeeping
	public static GameConnection netConnection;
	public static byte[] packedImage = new byte[0];
	public static String[] stringTable = new String[0];
	public static Vector pendingStrings = new Vector();
	public static String versionString = "1.0";
	public static String serverAddress = "";
	public static int startPort;
	public static int sendTotal;
	public static int sendProgress;
	public static String startUrl = "";
	public static String startParam = "";
	public static String startParamText = "";
	public static boolean isKeyLocked;
	public static byte bootTimeout = 30;
	public static byte defaultPort = 1;
	public static int connectState;
	public static String commandInfo = "";
	public static boolean debugEnabled;
	public static int lastPacketId;
	public static int packetCount;
	public static boolean isDebug;
	public static int[] spriteSizes = {1 << 3, 1 << 5, 1 << 7, 1 << 9};
	public static boolean isOffline;
	public static boolean demoMode;
	public static boolean accountLocked;

	// Instance state read by the screens
	public boolean isCheckedBox;
	public boolean isReady;
	public boolean introStarted;
	public int panelMode;
	public LoginForm textPanel = new LoginForm();
	public ChatManager chatPanel;
	public Dialog uiDialog = new Dialog();
	public String[] tradeMessages = {"", ""};
	public int dialogIndex;
	public String pendingDialogText;
	public int unreadWhispers;
	public int newMessageCount;
	public String inputText = "";
	public String emptyText = "";
	public int coinsA;
	public int coinsB;
	public int coinsC;
	public Vector[] inventoryLists = {new Vector(), new Vector(), new Vector(), new Vector()};
	public TradeTarget tradeTarget;
	public byte dialogPage;
	public int[] drawBuffer = new int[8];
	public Vector tradeSlots = new Vector();
	public byte tradeStep;
	public int[] equipCounts = new int[2];
	public int[] exploreCosts;
	public int equipIndex;
	public int shopCount;
	public Vector pendingItems = new Vector();
	public int[] tradeSlotsInt = new int[3];
	public int[] baseAttrs = new int[16];
	public int[] bonusAttrs = new int[4];
	public byte[] attrCopy = new byte[8];
	public int[] attrLevels;
	public int[] statValues = new int[4];
	public int[] attrValues = new int[8];
	public byte[] attributeFlags = new byte[8];
	public String statusTitle = "";
	public String statusTable = "";
	public short[] itemCooldowns = new short[16];
	public int[][] skillTargets;
	public short[] scoreValues = new short[16];
	public byte[] itemTypes = new byte[16];
	public byte[] slotTypes = new byte[8];
	public int[] slotCooldowns = new int[8];
	public int[] slotIds = new int[8];
	public int[] slotCooldownTotals = new int[8];
	public int globalCooldown;
	public int globalCooldownTotal;
	public short[] itemDelays = new short[16];
	public byte[] cooldownGroups = new byte[16];
	public byte[] slotRanges = new byte[16];
	public byte[] slotTargetTypes = new byte[16];
	public int buffCount;
	public int[] slotOccupied = new int[8];
	public int[] slotCounts = new int[8];
	public int[] buffStacks = new int[8];
	public int[] buffValues = new int[8];
	public int[] buffLevels = new int[8];
	public String[] buffNames = new String[8];
	public String[] taskEntries;
	public int noticeCode;
	public int selectedTaskIndex;
	public int[] taskIds = new int[0];
	public boolean showTaskList;
	public boolean inviteFlash;
	public int inviteType;
	public int inviteSource;
	public boolean noticeFlash;
	public Object noticeArgs;
	public String pendingCommand = "";
	public boolean requestPending;
	public byte[] stepValues;
	public int shakeTimer;
	public int stateCode;
	public int rawInt;
	public short[] mapTiles;
	public int sendMode;
	public int flashTimer;
	public int roomCounter;
	public String[] timerNames = new String[0];
	public Image backBuffer;
	public Image mapCache;
	public boolean isDragging;
	public int dragEndY;
	public String[] listRows;
	public String[] messageLines;
	public String[] wrappedLines = new String[0];
	public int[] attributeData = new int[9];
	public Item[][] skillTable = new Item[0][];
	public int[] exchangeValues = new int[0];
	public String[] exchangeNames = new String[0];
	public String[] exchangeLabels = new String[0];
	public String bannerSubtitle = "";
	public int fieldB;
	public String beastRemark = "";
	public int firstTierCost;
	public int beastSuccessRate;
	public int beastCost;
	public int beastProgress;
	public int beastLevel;
	public int unlockedTiers;
	public int[] exchangeTypes = new int[0];
	public boolean[] exchangeFlags = new boolean[0];

	// Navigation and the message box
	private final Vector history = new Vector();
	/** In the game: set when the world first shows, cleared when the connection is lost. */
	static boolean entered;
	private int lastInjectedKey;
	private int pendingTapX;
	private int pendingTapY;
	private boolean tapPending;
	private int heldFrames;
	private String messageText;
	private int messageTimer;
	private boolean messageNew;
	private String[] options;
	private int optionIndex;
	private String tooltipText;
	private int tooltipX;
	private int tooltipY;

	private static final Hashtable animations = new Hashtable();
	private static final Hashtable sprites = new Hashtable();
	private static final Hashtable images = new Hashtable();

	public GameClient(GameView view) {
		instance = this;
		entered = false;
		midlet = view;
		gameThread = new Thread(this);
		screenWidth = GameView.getScreenWidth();
		screenHeight = GameView.getScreenHeight();
		resourceLoader = new ResourceLoader();
		chatPanel = new ChatManager(this);
		mapData = new TileMap(this);
		player = new Actions();
		netConnection = new GameConnection();
		screenRenderer = new Window();
	}

	/**
	 * Loads the start-up data, shows the opening, then steps and draws one frame every frameDelay
	 * milliseconds.
	 */
	public void run() {
		if (frameCounter == 0 && gameState == 0) {
			ImageTools.loadGameData();
			openScreen(STATE_OPENING);
			midlet.setMusic((byte) 1);
		}
		while (gameThread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			try {
				midlet.drawFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
			++frameCounter;
			++secondCounter;
			long spent = System.currentTimeMillis() - start;
			try {
				Thread.sleep(Math.max(1, frameDelay - spent));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Called by GameView.drawFrame with the off-screen canvas: takes this frame's tap, draws the
	 * current screen and then handles the key a touch emulated.
	 */
	public void render(Canvas2 g) {
		gfx = g;
		synchronized (this) {
			// A release shows as this frame's tap once its press has been seen held for a frame.
			if (tapPending && heldFrames > 0) {
				touchX = pendingTapX;
				touchY = pendingTapY;
				tapPending = false;
				dragX = 0;
				dragY = 0;
				tapX = 0;
				tapY = 0;
				pressX = 0;
				pressY = 0;
				isDragging = false;
			}
		}
		TextLayout.resetFont();
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (ResourceLoader.loading && !screenStack.isEmpty() && screenStack.lastElement() instanceof FrameLoadScreen) {
			((FrameLoadScreen) screenStack.lastElement()).draw();
		} else {
			if (!screenStack.isEmpty()) {
				screenStack.removeAllElements();
			}
			// The coin merchant and purchase dialogs are modal: the screen under them does not get their tap.
			int tapX0 = touchX, tapY0 = touchY, holdX0 = dragX, holdY0 = dragY;
			screenCovered = isCoinMerchantOpen || isPurchaseDialogOpen;
			if (screenCovered) {
				touchX = 0;
				touchY = 0;
				dragX = 0;
				dragY = 0;
			}
			drawScreen(gameState);
			if (screenCovered) {
				screenCovered = false;
				touchX = tapX0;
				touchY = tapY0;
				dragX = holdX0;
				dragY = holdY0;
			}
			if (isDialogOpen) {
				UiHelper.drawEquipGrid();
			}
			CoinMerchantPanel.getInstance().drawIfVisible();
			PurchaseDialog.getInstance().update();
		}
		chatPanel.flushNotice();
		drawTooltip();
		drawOptions();
		drawMessage();
		touchX = 0;
		touchY = 0;
		if (dragX > 0 || dragY > 0) {
			++heldFrames;
		}
		if (menuRequested) {
			menuRequested = false;
			isPopupOpen = true;
			openScreen(STATE_SETTINGS);
		}
		int key = queuedKey;
		queuedKey = 0;
		if (key != 0) {
			handleKey(key);
		} else if (lastInjectedKey != 0 && gameState == STATE_WORLD && player != null) {
			player.keyReleased(lastInjectedKey);
		}
		lastInjectedKey = key;
	}

	/**
	 * Draws the screen whose id is given; the world is drawn under the HUD in state 4.
	 */
	private void drawScreen(int id) {
		switch (id) {
		case STATE_LOGIN:
			IntroScreen.getInstance().drawScreen();
			break;
		case STATE_WORLD:
			drawWorld();
			break;
		case 7:
			ServerListScreen.getInstance().draw();
			break;
		case 23:
			OverlayMenu.getInstance().update();
			break;
		case 30:
			InfoTabs.getInstance().draw();
			break;
		case 44:
			TabbedMenuScreen.getInstance().draw();
			break;
		case 80:
			SpiritSkillScreen.getInstance().drawPanel();
			break;
		case 130:
			RankTabs.getInstance().draw();
			break;
		case 324:
			EnhancePanel.getInstance().draw();
			break;
		case 325:
			RefineScreen.getInstance().render();
			break;
		case 326:
			UpgradePanel.getInstance().draw();
			break;
		case 329:
			AppraisePanel.getInstance().draw();
			break;
		case STATE_BEAST_GROWTH:
			BeastGrowthScreen.getInstance().drawPanel();
			break;
		case STATE_MAIL:
			drawWorld();
			if (Dialog.current != null) {
				MailDetailView.getInstance().drawMailDetail(Dialog.current, Dialog.current.type);
			}
			break;
		case 344:
			MainMenuPanel.getInstance().render();
			break;
		case STATE_SETTINGS:
			if (isPopupOpen) {
				drawWorld();
			}
			SettingsPanel.getInstance().show();
			break;
		case 327:
			StarUpgradeScreen.getInstance().paint();
			break;
		case 328:
			GemInlay.getInstance().paint();
			break;
		case 330:
			MapSelectScreen.getInstance().draw();
			break;
		case 331:
			GemMiningScreen.getInstance().paint();
			break;
		case STATE_OPENING:
			FlashScene.getInstance().render();
			break;
		case 333:
			StageSelectScreen.getInstance().draw();
			break;
		case 335:
			drawWorld();
			PlayerInfoScreen.getInstance().drawStats();
			break;
		case 336:
			SlotMachinePanel.getInstance().render();
			break;
		case 337:
			drawWorld();
			ReviveScene.getInstance().update();
			break;
		case 338:
			ActivityCenter.getInstance().draw();
			break;
		case 339:
			ActivityHub.getInstance().draw();
			break;
		case 0x155:
			PlayerListPanel.getInstance().draw();
			break;
		case 342:
			AssistantPanel.getInstance().draw();
			break;
		case 343:
			RewardTabs.getInstance().draw();
			break;
		case 345:
			FrameViewer.getInstance().drawFrames();
			break;
		case 346:
			SkillShopScreen.getInstance().draw();
			break;
		case 347:
			SocialTabs.getInstance().draw();
			break;
		case 348:
			GuessGame.getInstance().drawMain();
			break;
		case 349:
			TaskTabs.getInstance().draw();
			break;
		case 350:
			GuildTabs.getInstance().draw();
			break;
		case 351:
			GuildJoinScreen.getInstance().draw();
			break;
		case 352:
			ConfigScreen.getInstance().draw();
			break;
		case 353:
			ShopScene.getInstance().draw();
			break;
		default:
			if (entered) {
				drawWorld();
			}
			break;
		}
	}

	/**
	 * The screen object behind a screen id whose input does not go through PanelRegistry.
	 */
	private Screen screenOf(int id) {
		switch (id) {
		case STATE_LOGIN:
			return IntroScreen.getInstance();
		case STATE_WORLD:
			return MainMenuScreen.getInstance();
		case 23:
			return OverlayMenu.getInstance();
		case 80:
			return SpiritSkillScreen.getInstance();
		case 324:
			return EnhancePanel.getInstance();
		case 325:
			return RefineScreen.getInstance();
		case 326:
			return UpgradePanel.getInstance();
		case 329:
			return AppraisePanel.getInstance();
		case STATE_BEAST_GROWTH:
			return BeastGrowthScreen.getInstance();
		case STATE_MAIL:
			return MailDetailView.getInstance();
		case 344:
			return MainMenuPanel.getInstance();
		case STATE_SETTINGS:
			return SettingsPanel.getInstance();
		case 327:
			return StarUpgradeScreen.getInstance();
		case 328:
			return GemInlay.getInstance();
		case 330:
			return MapSelectScreen.getInstance();
		case 331:
			return GemMiningScreen.getInstance();
		case STATE_OPENING:
			return FlashScene.getInstance();
		case 333:
			return StageSelectScreen.getInstance();
		case 335:
			return PlayerInfoScreen.getInstance();
		case 336:
			return SlotMachinePanel.getInstance();
		case 337:
			return ReviveScene.getInstance();
		case 345:
			return FrameViewer.getInstance();
		case 352:
			return ConfigScreen.getInstance();
		case 348:
			return GuessGame.getInstance();
		default:
			return null;
		}
	}

	/**
	 * Draws the world (map, NPCs, monsters, other players, the player) and the HUD over it.
	 */
	public void drawWorld() {
		if (player == null) {
			return;
		}
		Actions.playersDrawn = 0;
		player.update();
		// A path walk steps to each waypoint in turn; at the last one the walk, or the route, ends.
		if (player.followingPath && player.state <= 1 && player.stepTowards(player.getSpeed(), player.targetX, player.targetY)) {
			player.setPosition(player.targetX, player.targetY);
			if (player.followPath(player.getSpeed())) {
				player.endTurn();
				if (player.autoPath != null) {
					player.stopAutoPath();
				}
			}
		}
		player.checkTransport();
		if (player.tileChanged()) {
			netConnection.sendPosition();
		}
		player.tick();
		for (int i = 0; i < itemCooldowns.length; ++i) {
			if (itemCooldowns[i] > 0) {
				--itemCooldowns[i];
			}
		}
		player.updateCamera();
		mapData.update();
		mapData.render();
		if (npcList != null) {
			for (int i = 0; i < npcList.length; ++i) {
				if (npcList[i] != null) {
					npcList[i].render();
				}
			}
		}
		if (Monster.monsters != null) {
			for (int i = 0; i < Monster.monsters.length; ++i) {
				if (Monster.monsters[i] != null) {
					Monster.monsters[i].update();
					Monster.monsters[i].render();
				}
			}
		}
		Enumeration others = itemMap.elements();
		while (others.hasMoreElements()) {
			OtherPlayer other = (OtherPlayer) others.nextElement();
			other.update();
			other.tick();
		}
		for (int i = 0; i < allResources.size(); ++i) {
			((MapResource) allResources.elementAt(i)).interact();
		}
		player.paint();
		TextRenderer.advance(player.getSprite(), player.frameState);
		player.updateMarker();
		player.drawMarker();
		mapData.drawOverlayObjects();
		if (npcList != null) {
			for (int i = 0; i < npcList.length; ++i) {
				if (npcList[i] != null) {
					npcList[i].renderOverlays();
				}
			}
		}
		if (Monster.monsters != null) {
			for (int i = 0; i < Monster.monsters.length; ++i) {
				if (Monster.monsters[i] != null) {
					Monster.monsters[i].drawOverlay();
				}
			}
		}
		others = itemMap.elements();
		while (others.hasMoreElements()) {
			((OtherPlayer) others.nextElement()).drawOverlay();
		}
		player.drawOverlay();
		player.drawCastBar();
		chatPanel.tick();
		chatPanel.drawBubbles(screenHeight - stateCode - 60);
		if (gameState == STATE_WORLD) {
			if (player.hasFlag(11)) {
				player.autoAttack();
			}
		}
		// The HUD takes a tap first: its request makes input pending, so the player does not walk there too.
		MainMenuScreen.getInstance().update();
		if (gameState == STATE_WORLD) {
			player.handleTouch();
		}
		chatPanel.updateScroll();
	}

	// ---- input ----

	/**
	 * Maps an Android key code to the key bit the screens use.
	 */
	public static int toGameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 0x2000;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 0x4000;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 0x8000;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 0x10000;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE:
			return 0x20000;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return 0x40000;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case KeyEvent.KEYCODE_ESCAPE:
			return 0x80000;
		case KeyEvent.KEYCODE_STAR:
			return 1 << 10;
		case KeyEvent.KEYCODE_POUND:
			return 1 << 11;
		default:
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				return 1 << (keyCode - KeyEvent.KEYCODE_0);
			}
			return 0;
		}
	}

	public void keyDown(int keyCode) {
		int key = toGameKey(keyCode);
		if (key != 0) {
			postEvent(key);
		}
	}

	public void keyUp(int keyCode) {
		int key = toGameKey(keyCode);
		if (key != 0 && gameState == STATE_WORLD && player != null) {
			player.keyReleased(key);
		}
	}

	/**
	 * Injects a key; it is handled at the end of the next frame, on the game thread.
	 */
	public void postEvent(int key) {
		queuedKey = key;
	}

	/**
	 * Routes a key: the message box, option menu and dialogs take it first, then the current
	 * screen; in the world the player and the shortcut slots get it too.
	 */
	private void handleKey(int key) {
		if (messageText != null) {
			if (key == 0x20000 || key == 0x40000 || key == 0x80000) {
				closeMessage();
			}
			// A message menu's confirm goes on to the chat, which runs the pending action.
			if (!isDialogPending || key == 0x80000) {
				return;
			}
		}
		if (options != null) {
			if (key == 0x2000) {
				optionIndex = Math.max(0, optionIndex - 1);
			} else if (key == 0x4000) {
				optionIndex = Math.min(options.length - 1, optionIndex + 1);
			} else if (key == 0x20000 || key == 0x40000) {
				chooseOption(optionIndex);
			} else if (key == 0x80000) {
				options = null;
				isSelectOpen = false;
				isLinkListOpen = false;
			}
			return;
		}
		if (isCoinMerchantOpen) {
			CoinMerchantPanel.getInstance().onKeyPress(key);
			return;
		}
		if (isPurchaseDialogOpen) {
			PurchaseDialog.getInstance().onKeyPress(key);
			return;
		}
		if (gameState == 23) {
			chatPanel.handleKey(key);
		}
		Screen screen = screenOf(gameState);
		if (screen != null) {
			screen.onKeyPress(key);
		} else {
			PanelRegistry.dispatchCommand(key);
		}
		if (gameState == STATE_WORLD && player != null) {
			int offset = RandomUtil.get(13) == 0 ? 0 : 8;
			for (int slot = 0; slot < spriteSizes.length; ++slot) {
				if (spriteSizes[slot] == key) {
					useShortcut(offset + slot);
					return;
				}
			}
			player.keyPressed(key);
		}
	}

	public void onPointerPress(int x, int y) {
		synchronized (this) {
			heldFrames = 0;
			// Only a tap pressed after a message opened closes it.
			messageNew = false;
		}
		pressX = x;
		pressY = y;
		dragX = x;
		dragY = y;
		tapX = x;
		tapY = y;
		dragEndY = y;
		isDragging = false;
		// The list panels take the press in onDrag (it marks the drag start) and each move in onTouch.
		PanelRegistry.dispatchTouchMove(x, y);
		Screen screen = screenOf(gameState);
		if (screen != null) {
			screen.onTouch(x, y);
		}
	}

	public void onPointerDrag(int x, int y) {
		dragX = x;
		dragY = y;
		tapX = x;
		tapY = y;
		DragScroller.updateScroll(x, y);
		lastTouchX = x;
		lastTouchY = y;
		dragEndY = y;
		PanelRegistry.dispatchTouchDown(x, y);
		Screen screen = screenOf(gameState);
		if (screen != null) {
			screen.onDrag(x, y);
		}
	}

	public void onPointerRelease(int x, int y) {
		synchronized (this) {
			pendingTapX = x;
			pendingTapY = y;
			tapPending = true;
			dragX = x;
			dragY = y;
		}
		PanelRegistry.dispatchTouchUp(x, y);
		Screen screen = screenOf(gameState);
		if (screen != null) {
			screen.onRelease(x, y);
		}
	}

	/**
	 * True when this frame's tap lies in the rectangle.
	 */
	public static boolean hitTestArea(int x, int y, int w, int h) {
		return !screenCovered && (touchX != 0 || touchY != 0) && touchX >= x && touchX <= x + w && touchY >= y && touchY <= y + h;
	}

	/**
	 * True while the pointer is held in the rectangle; with released set, the tap of this frame
	 * counts too.
	 */
	public static boolean hitTestBox(int x, int y, int w, int h, boolean released) {
		if (released && hitTestArea(x, y, w, h)) {
			return true;
		}
		return isHeldIn(x, y, w, h);
	}

	public static boolean isHeldIn(int x, int y, int w, int h) {
		return !screenCovered && (dragX > 0 || dragY > 0) && dragX >= x && dragX <= x + w && dragY >= y && dragY <= y + h;
	}

	public static void clearTouch() {
		touchX = 0;
		touchY = 0;
	}

	public static void resetPointer() {
		clearTouch();
		tapX = 0;
		tapY = 0;
		pressX = 0;
		pressY = 0;
	}

	/**
	 * Input is ignored while a request waits for its answer or a modal box is up.
	 */
	public static boolean hasPendingInput() {
		return awaitingReply || isLoading || ResourceLoader.loading || (instance != null && instance.messageText != null);
	}

	// ---- navigation ----

	/**
	 * The one routine every screen switch lands on.
	 */
	public void openScreen(int id) {
		if (id == STATE_AFTER_OPENING) {
			id = entered ? STATE_WORLD : STATE_LOGIN;
		}
		if (id != gameState) {
			if (gameState != 0 && gameState != STATE_OPENING && gameState != STATE_LOGIN) {
				int back = history.indexOf(new Integer(id));
				if (back >= 0) {
					// returning to a screen of the history drops what was opened after it
					history.setSize(back);
				} else {
					// a page kept by savePage is not kept twice
					history.removeElement(new Integer(gameState));
					history.addElement(new Integer(gameState));
				}
			}
			if (id == STATE_WORLD || id == STATE_LOGIN) {
				history.removeAllElements();
			}
		}
		if (id == STATE_WORLD) {
			entered = true;
		}
		gameState = id;
		currentScreenId = id;
		// The answer that opens a screen ends the wait for it.
		awaitingReply = false;
		resetPointer();
		DragScroller.resetScroll();
		isDragging = false;
		logMessage("screen " + id);
	}

	/**
	 * Local commands: 0 logs in with the account in the form, other codes open that screen.
	 */
	public void sendCommand(int code) {
		if (code == 0) {
			login();
		} else {
			openScreen(code);
		}
	}

	/**
	 * Returns to the screen before the current one, or to the world when there is none.
	 */
	public void goBack() {
		int previous = STATE_WORLD;
		if (!history.isEmpty()) {
			previous = ((Integer) history.lastElement()).intValue();
			history.removeElementAt(history.size() - 1);
		} else if (!entered) {
			previous = STATE_LOGIN;
		}
		gameState = previous;
		currentScreenId = previous;
		resetPointer();
		DragScroller.resetScroll();
		isPopupOpen = false;
		// The item picker belongs to the screen that is left.
		isDialogOpen = false;
		awaitingReply = false;
	}

	public void closePopup() {
		isPopupOpen = false;
	}

	public void closeDialog() {
		isDialogOpen = false;
		isPaused = false;
	}

	public void closeDialogs() {
		closeDialog();
		isPopupOpen = false;
		isSelectOpen = false;
		isLinkListOpen = false;
		isDialogPending = false;
		options = null;
		messageText = null;
		messageOpen = false;
	}

	public static void savePage() {
		if (instance != null && gameState != 0) {
			instance.history.removeElement(new Integer(gameState));
			instance.history.addElement(new Integer(gameState));
		}
	}

	public void openMode(byte mode) {
		isGroupOpen = mode == 1;
		isTradeOpen = mode == 2;
		if (mode == 2) {
			openInput((byte) 9);
		}
	}

	/**
	 * Shows the text input of the given kind: 4 chat, 9 trade message, others keep the text in
	 * inputText.
	 */
	public void openInput(final byte kind) {
		String initial = kind == 4 ? chatPanel.inputBuffer : kind == 9 ? tradeMessages[1] : inputText;
		String title = kind == 4 && chatPanel.chatChannel >= 0 && chatPanel.chatChannel < ChannelNames.names.length
				? ChannelNames.names[chatPanel.chatChannel] : "";
		final InputForm.Field field = new InputForm.Field(title, false);
		field.setText(initial);
		isInputOpen = true;
		new InputForm(title, new InputForm.Field[] {field}, new InputForm.Listener() {
			public void onClose(InputForm form, boolean accepted) {
				isInputOpen = false;
				if (!accepted) {
					return;
				}
				String text = field.getText();
				switch (kind) {
				case 4:
					chatPanel.inputBuffer = text;
					if (text.trim().length() > 0) {
						chatPanel.sendMessage();
					}
					break;
				case 9:
					tradeMessages[1] = text;
					break;
				default:
					inputText = text;
					break;
				}
			}
		}).show();
	}

	/**
	 * Logs in with the stored account: connects to the configured server and sends the handshake.
	 */
	private void login() {
		if (RandomUtil.nameInput == null || RandomUtil.nameInput.length() == 0) {
			textPanel.show();
			return;
		}
		textPanel.accountField.setText(RandomUtil.nameInput);
		textPanel.passwordField.setText(RandomUtil.passwordInput);
		if (RandomUtil.rememberMe) {
			RandomUtil.saveCredentials();
		}
		ResourceLoader.start(false);
		netConnection.parseHost(serverAddress);
		netConnection.sendHandshake();
		netConnection.sendAccountInfo();
	}

	public void onConnectionLost() {
		connectState = 0;
		entered = false;
		awaitingReply = false;
		showMessage("网络连接已断开", false);
		openScreen(STATE_LOGIN);
	}

	public void sendStatusUpdate() {
		netConnection.sendStatusUpdate();
	}

	public void runCommand(String cmd, String arg) {
		if (cmd.startsWith("L:")) {
			int code = Integer.parseInt(cmd.substring(2));
			switch (code) {
			case 27:
				chatPanel.setDraft((byte) 1, arg, true);
				break;
			case 114:
				chatPanel.setDraft(Byte.parseByte(arg), "", true);
				break;
			default:
				openScreen(code);
				break;
			}
		} else {
			netConnection.handleRequest(netConnection, cmd.endsWith("&") ? cmd + arg : cmd + "&" + arg);
		}
	}

	// ---- messages, menus, tooltips ----

	public void showMessage(String text) {
		showMessage(text, false);
	}

	/**
	 * A message box; a timed one closes by itself after three seconds.
	 */
	public void showMessage(String text, boolean timed) {
		messageText = text;
		messageOpen = true;
		messageTimer = timed ? secondsToFrames(3) : -1;
		messageNew = true;
		awaitingReply = false;
		logMessage(text);
	}

	/** A timed message about an actor (Actions: the player that can't be attacked, by id). */
	public void showMessage(String text, int actorId) {
		showMessage(text, true);
	}

	/**
	 * A tip does not stop play (a locked gate repeats its tip each frame the player stands on it):
	 * it shows as a notice, once while it is up.
	 */
	public void showTip(String text, boolean timed) {
		if (!chatPanel.notices.contains(text)) {
			showNotice(text, (byte) 0);
		}
	}

	/** Kind 1 is a broadcast: it scrolls across the top (ChatManager.updateScroll); others are notices. */
	public void showNotice(String text, byte kind) {
		logMessage(text);
		if (kind == 1) {
			chatPanel.scrollQueue.addElement(text);
			return;
		}
		chatPanel.notices.addElement(text);
		chatPanel.noticeTimes.addElement(new Integer(16));
	}

	private void closeMessage() {
		messageText = null;
		messageOpen = false;
	}

	private void drawMessage() {
		if (messageText == null) {
			return;
		}
		int w = Math.min(screenWidth - 40, 400);
		String[] lines = TextLayout.wrapText(messageText, w - 20);
		int h = lines.length * (fontHeight + 2) + 20;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - h) / 2;
		MenuScreen.drawPanel(x, y, w, h);
		MenuScreen.drawTextLines(lines, x + 10, y + 10, fontHeight + 2, 0xFFFFFF);
		if (messageTimer > 0 && --messageTimer == 0 || hitTestArea(0, 0, screenWidth, screenHeight) && !messageNew) {
			closeMessage();
			clearTouch();
		}
	}

	/**
	 * Opens a chat message's list of links; the chosen one is looked up (ChatManager.handleKey).
	 */
	public void showOptions(String[] items, int selected) {
		if (items == null || items.length == 0) {
			return;
		}
		options = items;
		optionIndex = selected;
		isLinkListOpen = true;
		// the tap that opened the list does not also close it
		clearTouch();
	}

	/**
	 * Opens a list of actions; the chosen one is run as a chat menu command.
	 */
	public void openMenu(String[] items, int selected) {
		showOptions(items, selected);
		isLinkListOpen = false;
		isSelectOpen = true;
	}

	public void showMessageMenu(String defaultAction, String message) {
		showMessage(message, false);
		pendingDialogText = defaultAction;
		isDialogPending = true;
	}

	public String selectedOption() {
		if (options == null || optionIndex < 0 || optionIndex >= options.length) {
			return null;
		}
		return options[optionIndex];
	}

	private void chooseOption(int index) {
		optionIndex = index;
		dialogIndex = index;
		String choice = selectedOption();
		options = null;
		isSelectOpen = false;
		if (isLinkListOpen) {
			// a message's link list: the chat asks for the chosen link's details
			chatPanel.handleKey(131072);
		} else if (choice != null) {
			chatPanel.handleMenuCommand(choice);
		}
	}

	private void drawOptions() {
		if (options == null) {
			return;
		}
		int rowH = fontHeight + 10;
		int w = 200;
		int h = options.length * rowH + 10;
		int x = (screenWidth - w) / 2;
		int y = Math.max(0, (screenHeight - h) / 2);
		MenuScreen.drawPanel(x, y, w, h);
		for (int i = 0; i < options.length; ++i) {
			int rowY = y + 5 + i * rowH;
			if (i == optionIndex) {
				gfx.setColor(0x805020);
				gfx.fillRect(x + 4, rowY, w - 8, rowH);
			}
			MenuScreen.drawTextAligned(options[i], x + w / 2, rowY + 5);
			if (hitTestArea(x, rowY, w, rowH)) {
				clearTouch();
				chooseOption(i);
				return;
			}
		}
		if (hitTestArea(0, 0, screenWidth, screenHeight)) {
			clearTouch();
			options = null;
			isSelectOpen = false;
			isLinkListOpen = false;
		}
	}

	public void showTooltip(String text, int x, int y) {
		tooltipText = text;
		tooltipX = x;
		tooltipY = y;
	}

	private void drawTooltip() {
		if (tooltipText == null) {
			return;
		}
		MenuScreen.drawLabelBox(tooltipX, tooltipY, tooltipText, 17);
		tooltipText = null;
	}

	public void setCursor(int x, int y, boolean visible) {
		if (visible && frameCounter % 10 < 5) {
			gfx.setColor(0xFFFF00);
			gfx.drawRect(x - 2, y - 2, iconSize + 4, iconSize + 4);
		}
	}

	/**
	 * Draws the stat panel from drawBuffer at x, y.
	 */
	public void showPanel(int x, int y, boolean compact) {
		int rowH = fontHeight + (compact ? 2 : 6);
		for (int i = 0; i < drawBuffer.length; ++i) {
			String name = i < ChannelNames.statNames.length ? ChannelNames.statNames[i] : "";
			MenuScreen.drawTextMeasured(name + " " + drawBuffer[i], x, y + i * rowH, 0xFFFFFF);
		}
	}

	/**
	 * A request whose answer opens a panel went out; with waitForAnswer input waits for it.
	 */
	public void showPanel(boolean waitForAnswer, int seconds, byte kind) {
		if (waitForAnswer) {
			ResourceLoader.start(false);
		}
	}

	/**
	 * Opens the item picker (UiHelper.drawEquipGrid) on the given items.
	 */
	public void showItemList(String title, Vector items) {
		pendingItems = items;
		dialogPage = 0;
		// The grid picks its highlighted item again; an empty one leaves nothing picked.
		selectedItem = null;
		isDialogOpen = true;
	}

	/**
	 * Opens the item picker on inventory list listIndex.
	 */
	public void openPicker(int listIndex) {
		showItemList("", inventoryLists[listIndex]);
	}

	public void logTiming(String label) {
		if (isDebug) {
			logMessage(label + " " + System.currentTimeMillis());
		}
	}

	// ---- world helpers ----

	/** In the world, with the screen the game's own: not while a form (the text input) has it. */
	public static boolean isPlaying() {
		return gameState == STATE_WORLD && player != null && !isFormOpen;
	}

	public static boolean isTileFree(int px, int py, boolean ignoreBlocking) {
		int col = px / GameView.tileSize;
		int row = py / GameView.tileSize;
		if (px < 0 || py < 0 || col >= mapData.mapColumns || row >= mapData.mapRows) {
			return false;
		}
		return ignoreBlocking || mapData.isWalkable(col, row);
	}

	/**
	 * True when the world rectangle around (x, y) overlaps the camera view.
	 */
	public static boolean isInView(int x, int y, int w, int h) {
		return x + w >= TileMap.cameraX && x - w <= TileMap.cameraX + screenWidth && y + h >= TileMap.cameraY
				&& y - h <= TileMap.cameraY + screenHeight;
	}

	public static MapResource findResource(int id, boolean any) {
		for (int i = 0; i < allResources.size(); ++i) {
			MapResource resource = (MapResource) allResources.elementAt(i);
			if (resource != null && resource.id == id) {
				return resource;
			}
		}
		return null;
	}

	public static Monster getMonster(int index) {
		if (Monster.monsters == null || index < 0 || index >= Monster.monsters.length) {
			return null;
		}
		return Monster.monsters[index];
	}

	public static Npc getNpc(int index) {
		if (npcList == null || index < 0 || index >= npcList.length) {
			return null;
		}
		return npcList[index];
	}

	/**
	 * Breadth-first path over the map's cells from (fromX, fromY) to the cell index; the result is
	 * the cells after the start, each {column, row}, or null when none leads there.
	 */
	public byte[][] findPath(int fromX, int fromY, int toTile, boolean ignoreBlocking) {
		int cols = mapData.mapColumns;
		int rows = mapData.mapRows;
		if (cols <= 0 || rows <= 0) {
			return null;
		}
		int toX = toTile % cols;
		int toY = toTile / cols;
		if (fromX < 0 || fromY < 0 || fromX >= cols || fromY >= rows || toX < 0 || toY < 0 || toY >= rows) {
			return null;
		}
		if (!ignoreBlocking && !mapData.isWalkable(toX, toY)) {
			return null;
		}
		int start = fromY * cols + fromX;
		int[] previous = new int[cols * rows];
		for (int i = 0; i < previous.length; ++i) {
			previous[i] = -1;
		}
		int[] queue = new int[cols * rows];
		int head = 0;
		int tail = 0;
		queue[tail++] = start;
		previous[start] = start;
		int[] dx = {0, 1, 0, -1};
		int[] dy = {-1, 0, 1, 0};
		while (head < tail && previous[toTile] == -1) {
			int cell = queue[head++];
			int cx = cell % cols;
			int cy = cell / cols;
			for (int d = 0; d < 4; ++d) {
				int nx = cx + dx[d];
				int ny = cy + dy[d];
				if (nx < 0 || ny < 0 || nx >= cols || ny >= rows) {
					continue;
				}
				int next = ny * cols + nx;
				if (previous[next] != -1 || !ignoreBlocking && !mapData.isWalkable(nx, ny)) {
					continue;
				}
				previous[next] = cell;
				queue[tail++] = next;
			}
		}
		if (previous[toTile] == -1 || toTile == start) {
			return null;
		}
		int length = 0;
		for (int cell = toTile; cell != start; cell = previous[cell]) {
			++length;
		}
		byte[][] path = new byte[length][2];
		int index = length - 1;
		for (int cell = toTile; cell != start; cell = previous[cell]) {
			path[index][0] = (byte) (cell % cols);
			path[index][1] = (byte) (cell / cols);
			--index;
		}
		return path;
	}

	public void refreshMinimap() {
		showBlockedCells = false;
		mapData.update();
	}

	public void gather(MapResource resource) {
		netConnection.handleRequest(netConnection, "S:13016&2&" + resource.id);
	}

	/**
	 * Uses a shortcut slot (0-15): a skill slot (type 4) casts the skill whose id it holds, any
	 * other slot goes to the server; nothing happens while the slot cools down.
	 */
	public void useShortcut(int slot) {
		if (slot < 0 || slot >= itemTypes.length || itemCooldowns[slot] > 0) {
			return;
		}
		if (itemTypes[slot] == 4) {
			player.useSkill(itemDelays[slot]);
		} else {
			netConnection.sendSkill((byte) slot, itemTypes[slot], Actions.targetId);
		}
	}

	public void clearPending() {
		queuedKey = 0;
		stepValues = null;
		mapTiles = null;
		noticeArgs = null;
		requestPending = false;
	}

	// ---- resources ----

	/**
	 * The animation with the given id, loaded once from a/<id>.alsp; an unknown id gives a
	 * one-frame empty animation, so callers always get one.
	 */
	public static SpriteAnimation getAnimation(int id) {
		Integer key = new Integer(id);
		SpriteAnimation animation = (SpriteAnimation) animations.get(key);
		if (animation == null) {
			animation = new SpriteAnimation();
			if (!animation.load(GameView.assetDir + id + ".als")) {
				animation = new SpriteAnimation();
				animation.readFrames(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1, 0, 1, 1, 0, 0, 1})));
			}
			animations.put(key, animation);
		}
		return animation;
	}

	/**
	 * Icon index of group bank, loaded once from a/i<bank>_<index>.png.
	 */
	public static Image loadSprite(int bank, int index) {
		String key = bank + "_" + index;
		Image image = (Image) sprites.get(key);
		if (image == null) {
			image = ImageUtil.loadImage(GameView.assetDir + "i" + key + ".png");
			if (image != null) {
				sprites.put(key, image);
			}
		}
		return image;
	}

	public static Image loadScaledSprite(int bank, int index, int w, int h) {
		String key = bank + "_" + index + "_" + w + "x" + h;
		Image image = (Image) sprites.get(key);
		if (image == null) {
			Image source = loadSprite(bank, index);
			if (source == null) {
				return null;
			}
			image = ImageEffects.resize(source, w, h);
			sprites.put(key, image);
		}
		return image;
	}

	/**
	 * Image by global id, loaded once from a/<id>.png.
	 */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			image = ImageUtil.loadImage(GameView.assetDir + id + ".png");
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	// ---- misc ----

	public static void logMessage(String text) {
		System.out.println(text);
	}

	/**
	 * Text mode bracket: false switches MenuScreen's text to the outlined mode (names over the
	 * map), true restores plain text.
	 */
	public static void setPlainText(boolean plain) {
		if (plain) {
			MenuScreen.resetTextMode();
		} else {
			MenuScreen.setTextMode(0);
		}
	}

	public static boolean isDemoMode() {
		return demoMode;
	}

	public static boolean isAccountLocked() {
		return accountLocked;
	}

	public static boolean shouldPreload() {
		return !isDemoMode();
	}

	/**
	 * Seconds to frames of the game loop.
	 */
	public static short secondsToFrames(int seconds) {
		return (short) (seconds * 1000 / frameDelay);
	}

	public static int getCooldownTotal(int kind) {
		return Math.max(1, kind == 1 ? instance.globalCooldownTotal : 0);
	}

	/**
	 * Puts the queued links back in place of their "/-1" markers, in order.
	 */
	public static String expandPlaceholders(String text) {
		StringBuffer out = new StringBuffer();
		int from = 0;
		int index;
		int next = 0;
		while ((index = text.indexOf("/-1", from)) >= 0) {
			out.append(text.substring(from, index));
			out.append(next < pendingStrings.size() ? (String) pendingStrings.elementAt(next++) : "");
			from = index + 3;
		}
		out.append(text.substring(from));
		pendingStrings.removeAllElements();
		return out.toString();
	}

	public static void clearCounters() {
		frameCounter = 0;
		secondCounter = 0;
	}
}
