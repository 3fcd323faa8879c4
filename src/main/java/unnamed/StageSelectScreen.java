/*
 * Runs the stage map. loadStages reads each stage's record id, map id and sweep flag, picks the
 * stage with the highest record, loads the backdrop, opens screen 333 and requests that stage
 * through sendPair. loadResult then fills either the detail block (action 1) or the reward block
 * (action 2). draw paints the map, score header and side panel each frame and tests taps within
 * the drawing code. Images come from a static cache keyed by id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StageSelectScreen implements Screen {
	private static StageSelectScreen instance;
	private String message;
	/**
	 * Stage indices from loadStages that get the cleared badge in draw; only the first
	 * clearedCount entries are used.
	 */
	private int[] clearedIndices;
	private int clearedCount;
	private int rewardHoverIndex;
	private int hoverIndex;
	private int markerX;
	private int markerY;
	private int backgroundId;
	private int selectedStage;
	private int highestStage;
	private Image backdrop;
	private Image headerImage;
	private Vector rewardItems = new Vector();
	private Vector menuItems = new Vector();
	private int selectedReward = 0;
	private int selectedItem = 0;
	public Image background = null;
	public int bestScore = 0;
	/**
	 * Position of the previous stage tap; a tap landing where the marker already is counts as a
	 * second tap.
	 */
	private int lastMarkerX = 0;
	private int lastMarkerY = 0;
	private String text = "ngednfien/nsnifeifess/n";
	public boolean hasDetail = false;
	/**
	 * recordIds and mapIds are parallel per-stage arrays replaced on each loadStages, so their
	 * length is the number of stages sent.
	 */
	private int[] recordIds = new int[0xa];
	private int[] mapIds = new int[0xa];
	private static Hashtable imageCache = new Hashtable();
	/**
	 * Per-stage flag, a byte equal to 1, copied into canSweep when a stage is chosen. The array
	 * only grows, so it may be longer than the stage count.
	 */
	private boolean[] unlockFlags = new boolean[0xa];
	/**
	 * Top-left map positions of up to ten stages, indexed like recordIds; on small screens each x
	 * is drawn 50 pixels further left.
	 */
	private int[][] stagePositions = new int[][] {{
		0xee, 0x39
	}, {
		0x132, 0x7f
	}, {
		0x103, 0xcf
	}, {
		0x145, 0x108
	}, {
		0x192, 0xda
	}, {
		0x1a5, 0x7d
	}, {
		0x1e2, 0x38
	}, {
		0x229, 0x6c
	}, {
		0x1f6, 0xbb
	}, {
		0x221, 0x103
	}};
	private boolean panelVisible = true;
	private boolean canSweep = false;

	public static void drawText(String str, int x, int y, int anchor) {
		MenuScreen.drawEmbeddedOrText(str, x, y, anchor, MenuScreen.getPaletteColor(8));
	}

	/**
	 * Stores in highestStage the 1-based index of the first largest value; the strict comparison
	 * keeps the earliest tie, so {3, 7, 7, 2} gives 2. At least one entry is needed, which
	 * loadStages ensures by rejecting counts of zero or less.
	 */
	private void selectHighestStage(int[] recIds) {
		int stage = recIds[0x0];
		int bestIndex = 0x0;
		for (int index = 0; index < recIds.length; index++) {
			if (recIds[index] > stage) {
				stage = recIds[index];
				bestIndex = index;
			}
		}
		this.highestStage = bestIndex + 1;
	}

	/**
	 * Results are cached under the decimal string of the id, so each file is read once. A failed
	 * jpg load returns null without caching, so the next call tries again.
	 */
	public static Image loadImage(int id) {
		Image image = (Image) imageCache.get("" + id);
		if (image == null) {
			// ids up to 9, 36 and 110 are stored as separate jpg files
			if ((id > 0x9) && (id != 0x24) && (id != 110)) {
				image = ImageUtil.loadImage(GameView.instanceDir + "i" + id);
			} else {
				image = null;
				try {
					image = Image.loadFromPath(GameView.instanceDir + "i" + id
							+ ".jpg");
				} catch (IOException e) {
					return image;
				}
			}
			imageCache.put("" + id, image);
		}
		return image;
	}

	public static StageSelectScreen getInstance() {
		if (StageSelectScreen.instance == null) {
			StageSelectScreen.instance = new StageSelectScreen();
			StageSelectScreen.instance.init();
		}
		return StageSelectScreen.instance;
	}

	/**
	 * Draws the lock image over each map position past the last stage sent, then tests a 34-pixel
	 * square at every position.
	 */
	private void drawMap(int mapId) {
		Image image = null;
		try {
			image = this.backdrop;
			GameClient.gfx.drawImage(image, GameClient.screenWidth / 2,
					GameClient.screenHeight / 2, 0x3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameClient.gfx.drawImage(this.headerImage,
				GameClient.smallScreen ? -0x32 : 0x0, 0x0, 0x0);
		drawStageHeader(GameClient.smallScreen ? 0x0 : 0x1e,
				GameClient.smallScreen ? 0x0 : 0x19);
		for (int index = 0x0; index < this.stagePositions.length; index++) {
			boolean unlocked = index < this.mapIds.length;
			if (!unlocked) {
				GameClient.gfx.drawImage(
					StageSelectScreen.loadImage(0xa),
						this.stagePositions[index][0x0]
								+ (GameClient.smallScreen ? -0x32 : 0x0),
						this.stagePositions[index][0x1], 0x0);
			}
			if (GameClient.hitTestArea(
				this.stagePositions[index][0x0]
						+ (GameClient.smallScreen ? -0x32 : 0x0),
				this.stagePositions[index][0x1], 0x22, 0x22)) {
				// A tap counts only for a stage that was sent and has a nonzero map or record id;
				// otherwise only a message is shown. A first tap calls sendPair with the stage's
				// ids, moves the marker and enables the sweep buttons from its flag.
				if ((unlocked) && ((this.mapIds[index] != 0x0)
						|| (this.recordIds[index] != 0x0))) {
					GameClient.netConnection.sendPair(this.recordIds[index]
							+ "", this.mapIds[index] + "");
					this.panelVisible = true;
					this.canSweep = this.unlockFlags[index];
					this.markerX = this.stagePositions[index][0x0]
							+ (GameClient.smallScreen ? -0x32 : 0x0);
					this.markerY = this.stagePositions[index][0x1];
					this.selectedStage = index;
					// a second tap on the same stage enters it
					if ((this.lastMarkerX == this.markerX)
							&& (this.lastMarkerY == this.markerY)) {
						GameClient.netConnection.handleRequest(GameClient.netConnection,
							"S:15304&"
									+ this.mapIds[this.selectedStage]);
					} else {
						this.lastMarkerX = this.markerX;
						this.lastMarkerY = this.markerY;
					}
				} else {
					GameClient.instance.showMessage("此关卡还未解锁.");
				}
			}
		}
		// The panel buttons are tested once a frame, after the stages.
			if (this.panelVisible) {
				// The challenge button, 80 by 40 at (left + 5, top + 275), sends the same enter
				// request as a second stage tap, for selectedStage.
				boolean sweepStart = (GameClient.hitTestArea(
					(GameClient.smallScreen ? 0x0 : 0x1e) + 0x5,
						(GameClient.smallScreen ? 0x0 : 0x19) + 0x113, 0x50,
						0x28));
				if (sweepStart) {
					GameClient.netConnection.handleRequest(GameClient.netConnection,
						"S:15304&"
								+ this.mapIds[this.selectedStage]);
				}
				sweepStart = ((this.panelVisible) && (this.canSweep));
				if (sweepStart) {
					// The two sweep buttons sit at left + 100 and left + 195 and differ only in
					// the last field, 1 or 2, after the map and record ids.
					boolean sweepTapped = GameClient.hitTestArea(
						0x64 + (GameClient.smallScreen ? 0x0 : 0x1e),
							0x113 + (GameClient.smallScreen ? 0x0 : 0x19), 0x50,
							0x28);
					if (sweepTapped) {
						GameClient.netConnection.handleRequest(GameClient.netConnection,
							"S:14222&"
									+ this.mapIds[this.selectedStage] + "&"
									+ this.recordIds[this.selectedStage] + "&1");
					}
				}
				sweepStart = ((this.panelVisible) && (this.canSweep));
				if (sweepStart) {
					boolean sweepTapped = (GameClient.hitTestArea(0x64 + 0x5f
							+ (GameClient.smallScreen ? 0x0 : 0x1e),
						0x113 + (GameClient.smallScreen ? 0x0 : 0x19), 0x50,
							0x28));
					if (sweepTapped) {
						GameClient.netConnection.handleRequest(GameClient.netConnection,
							"S:14222&"
									+ this.mapIds[this.selectedStage] + "&"
									+ this.recordIds[this.selectedStage] + "&2");
					}
				}
			}
		GameClient.gfx.drawImage(StageSelectScreen.loadImage(0xb),
			this.markerX + (GameClient.smallScreen ? -0xa : -0xa),
				this.markerY - 0xa, 0x0);
	}

	/**
	 * Nothing is drawn until a reward message has arrived. The text wraps at 200 pixels, with
	 * 20-pixel lines starting 13 below y. On a 480-pixel-wide screen the left edge is x + 80 (30 +
	 * 10 + 40).
	 */
	private void drawNotice(int x, int y) {
		if (this.message != null) {
			GameClient.gfx.drawImage(this.background, x, y, 0x0);
			String[] lines = TextLayout.wrapText(this.message, 0xc8);
			for (int lineIndex = 0; lineIndex < lines.length; lineIndex += 0x1) {
				StageSelectScreen.drawText(lines[lineIndex],
						(GameClient.screenWidth >> 0x4) + 0xa + x + 0x28,
						y + 0xd + (lineIndex * 0x14), 0x14);
			}
		}
	}

	/**
	 * Clears only the detail block and both selections; the reward items, message and stage data
	 * are kept.
	 */
	@Override
	public void reset() {
		this.text = "";
		this.selectedItem = 0;
		this.selectedReward = 0x0;
		this.hasDetail = false;
		this.menuItems.removeAllElements();
	}

	@Override
	public void onKeyPress(int key) {
	}

	@Override
	public void onTouch(int x, int y) {
	}

	@Override
	public int getId() {
		return 0x0;
	}

	@Override
	public void onRelease(int x, int y) {
	}

	@Override
	public void onDrag(int x, int y) {
	}

	public void init() {
		this.headerImage = StageSelectScreen.loadImage(0xd);
		this.background = StageSelectScreen.loadImage(0x69);
		this.selectedReward = (this.selectedItem = 0x0);
	}

	public void drawStageHeader(int x, int y) {
		GameClient.gfx.drawImage(StageSelectScreen.loadImage(0x6c), x, y, 0);
		// The bar counts as 169 pixels for max. With max 200 the ratio is about 1.18, so current
		// 100 fills about 84 pixels; a current not above the ratio fills 1 pixel.
		float ratio = ScoreRatio.getInstance().max / 169.0F;
		float fillWidth = ScoreRatio.getInstance().current > ratio ? ScoreRatio
				.getInstance().current / ratio : 1;
		ImageUtil.drawRegion(GameClient.gfx, StageSelectScreen.loadImage(0x6d),
				StageSelectScreen.loadImage(0x6d).getWidth() - ((int) fillWidth),
				0, StageSelectScreen.loadImage(0x6d).getWidth(),
				StageSelectScreen.loadImage(0x6d).getHeight(), 0x0,
				x + 0xa, y + 0x5, 0x0);
		GameClient.screenRenderer.drawChar('/', x + 0xa
				+ StageSelectScreen.loadImage(0x6d).getWidth() / 2, y + 5, 0);
		// Each digit cell is a tenth of the digit image's width; max is drawn 8 pixels right of
		// the slash and current at the slash with a different anchor.
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("36"),
			ScoreRatio.getInstance().max, (x + 0xa
					+ StageSelectScreen.loadImage(0x6d).getWidth() / 2 + 0x8),
				(y + 5 + 0x2), MainMenuScreen.loadImage("36").getWidth() / 0xa, 0);
		ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("36"),
			ScoreRatio.getInstance().current,
				x + 0xa + StageSelectScreen.loadImage(0x6d).getWidth() / 2,
				y + 5 + 0x2, MainMenuScreen.loadImage("36").getWidth() / 0xa, 0x18);
	}

	/**
	 * Each frame draws the background and the map, whose drawing has already tested the stage and
	 * button taps. While panelVisible it then draws the notice, the reward row and the detail text
	 * split on the literal "/n" marker. The detail items, the best score and finally the buttons
	 * follow.
	 */
	public void draw() {
		Image background = MenuScreen.getSmallIcon(9);
		ImageUtil.drawImage(GameClient.gfx, background, GameClient.screenWidth / 2,
				GameClient.screenHeight / 2, 0x3);
		this.drawMap(this.backgroundId);
		if (this.panelVisible) {
			this.drawNotice(GameClient.smallScreen ? 0x0 : 0x1e,
					GameClient.smallScreen ? 0xf : 0x28);
			this.drawRewardList(GameClient.smallScreen ? -0x1e : 0x0,
					GameClient.smallScreen ? 0x14 : 0x2d, this.rewardItems);
			int left = GameClient.smallScreen ? 0x0 : 0x1e;
			int top = GameClient.smallScreen ? 0x0 : 0x19;
			if (this.hasDetail) {
				String[] lines = TextLayout.splitText(this.text, "/n");
				for (int lineIndex = 0x0; lineIndex < lines.length; lineIndex += 0x1) {
					StageSelectScreen.drawText(
						lines[lineIndex],
							0x16 + left,
							0x2d + top
									+ (StageSelectScreen.loadImage(0xc).getHeight() - StageSelectScreen
											.loadImage(0x63).getHeight())
									+ lineIndex * GameClient.fontHeight, 0x0);
				}
				this.drawItemList(left - 30, 38 + top + 0x73,
					this.menuItems);
				if (this.hasDetail) {
					ImageUtil.drawNumber(GameClient.gfx, MainMenuScreen.loadImage("42"),
						this.bestScore, 0x35 + left, 0x2d + top + 0x7d,
							MainMenuScreen.loadImage("42").getWidth() / 0xa, 0x0);
				}
			}
			UiHelper.drawButton("\u6311\u6218\u526f\u672c",
							0x5 + left, 0x118 + top + 0x5, 0x50,
							GameClient.hasPendingInput());
			if (this.canSweep) {
				UiHelper.drawButton("\u626b\u8361",
						0x64 + left, 0x118 + top + 0x5, 0x50,
						GameClient.hasPendingInput());
				UiHelper.drawButton(
					"\u626b\u83615\u6b21",
						0x64 + left + 0x5f, 0x118 + top + 0x5, 0x50,
							GameClient.hasPendingInput());
			}
		}
		boolean closeTapped = GameClient.screenRenderer.hitTest(
				GameClient.smallScreen ? GameClient.screenWidth - 0x12
						: GameClient.screenWidth - 0x1c,
					(GameClient.smallScreen ? 0x18 : 0x22));
		if (closeTapped) {
			this.reset();
			GameClient.instance
					.openScreen(330);
		}
		if (this.clearedCount <= 0x0) {
			return;
		}
		int clearedIndex = 0x0;
		// Each cleared stage's badge goes 20 right and 20 up of its map position, 75 further left
		// on small screens. An index outside stagePositions throws and is caught, so the other
		// badges still draw.
		while (clearedIndex < this.clearedCount) {
			try {
				GameClient.gfx.drawImage(StageSelectScreen.loadImage(0x5d),
					((GameClient.smallScreen ? this.stagePositions[this.clearedIndices[clearedIndex]][0x0]
							- 0x4b
							: this.stagePositions[this.clearedIndices[clearedIndex]][0x0])
							+ 0x14),
						(this.stagePositions[this.clearedIndices[clearedIndex]][0x1] - 0x14),
						0x0);
			} catch (Exception error) {
				error.printStackTrace();
			}
			clearedIndex += 0x1;
		}
	}

	public void openScreen() {
		GameClient.instance
				.openScreen(333);
	}

	/**
	 * Items sit 50 pixels apart from x/3 + x + 60 and 80 pixels below y, so x -30 puts the first
	 * box at 20. A first tap selects an item, and a second tap on the same one sends a request
	 * with its itemId.
	 */
	public void drawItemList(int x, int y, Vector items) {
		for (int itemIndex = 0x0; itemIndex < items.size(); itemIndex += 0x1) {
			Item item = (Item) items.elementAt(itemIndex);
			int boxX = itemIndex * 0x32 + (x / 0x3 + x + 0x3c);
			int boxY = -0x19 + y + 0xf + 0x14 + 0x46;
			if (GameClient.screenRenderer.drawSlot(boxX, boxY)) {
				this.hoverIndex = itemIndex;
				GameClient.selectedItem = item;
				if (this.selectedItem != itemIndex) {
					this.selectedItem = itemIndex;
				} else {
					GameClient.netConnection.handleRequest(GameClient.netConnection,
							"S:12215&0&2&"
									+ GameClient.selectedItem.itemId);
				}
			}
			if (itemIndex == this.hoverIndex) {
				UiHelper.drawSelectionMarker(boxX, boxY);
			}
			GameClient.screenRenderer.drawItemSlot(
				boxX,
					boxY,
					item.category,
					item.typeB,
					MenuScreen.getMappedColor(item.kind),
					true,
					item.extraB, item.level);
		}
	}

	/**
	 * Reads a signed byte count; counts of zero or less throw. Each stage then gives a record id
	 * int, a map id int and a flag byte. After the stages come a background id byte, a
	 * selectedStage byte, a cleared count int and that many indices.
	 */
	public void loadStages(DataInputStream input) throws IOException {
		int count = input.readByte();
		if (count <= 0x0) {
			throw new IOException("stage count " + count);
		}
		this.recordIds = new int[count];
		this.mapIds = new int[count];
		if (count > this.unlockFlags.length) {
			this.unlockFlags = new boolean[count];
		}
		int index = 0x0;
		while (index < count) {
			this.recordIds[index] = input.readInt();
			this.mapIds[index] = input.readInt();
			System.out.println("recID[i]==" + this.recordIds[index]);
			System.out.println("mapID==" + this.mapIds[index]);
			this.unlockFlags[index] = ((input.readByte()) == 1);
			index += 1;
		}
		this.selectHighestStage(this.recordIds);
		this.backgroundId = input.readByte();
		this.selectedStage = input.readByte();
		this.clearedCount = input.readInt();
		if (this.clearedCount > 0x0) {
			this.clearedIndices = new int[this.clearedCount];
			index = 0x0;
			while (index < this.clearedCount) {
				this.clearedIndices[index] = input.readInt();
				index += 1;
			}
		}
		// The selectedStage byte is replaced by the highest-record stage, while the marker goes to
		// the last of at most ten positions: count 4 puts it at (325, 264). Copying the marker
		// into lastMarker makes one tap on that position count as the second tap.
		this.selectedStage = this.highestStage - 1;
		int markerIndex = Math.min(count, this.stagePositions.length) - 1;
		this.markerX = this.stagePositions[markerIndex][0x0]
				+ (GameClient.smallScreen ? -0x32 : 0x0);
		this.markerY = this.stagePositions[markerIndex][0x1];
		this.canSweep = this.unlockFlags[this.selectedStage];
		this.backdrop = StageSelectScreen.loadImage(this.backgroundId);
		this.lastMarkerX = this.markerX;
		this.lastMarkerY = this.markerY;
		this.openScreen();
		GameClient.netConnection.sendPair(this.recordIds[this.selectedStage] + "",
			this.mapIds[this.selectedStage] + "");
	}

	/**
	 * Same layout and two-tap rule as drawItemList, tracked by rewardHoverIndex and
	 * selectedReward.
	 */
	public void drawRewardList(int x, int y, Vector items) {
		for (int itemIndex = 0x0; itemIndex < items.size(); itemIndex += 0x1) {
			Item item = (Item) items.elementAt(itemIndex);
			int boxX = itemIndex * 0x32 + (x / 0x3 + x + 0x3c);
			int boxY = -0x19 + y + 0xf + 0x14 + 0x46;
			if (GameClient.screenRenderer.drawSlot(boxX, boxY)) {
				this.rewardHoverIndex = itemIndex;
				GameClient.selectedItem = item;
				if (this.selectedReward != itemIndex) {
					this.selectedReward = itemIndex;
				} else {
					GameClient.netConnection.handleRequest(GameClient.netConnection,
							"S:12215&0&2&"
									+ GameClient.selectedItem.itemId);
				}
			}
			if (itemIndex == this.rewardHoverIndex) {
				UiHelper.drawSelectionMarker(boxX, boxY);
			}
			GameClient.screenRenderer.drawItemSlot(
				boxX,
					boxY,
					item.category,
					item.typeB,
					MenuScreen.getMappedColor(item.kind),
					true,
					item.extraB, item.level);
		}
	}

	/**
	 * Action 1 fills the detail block (best score, text, items) and reopens screen 333. Action 2
	 * fills the reward message and items, using background 0x6b if a detail block is showing and
	 * 0x6a otherwise. Any other action reads nothing more.
	 */
	public void loadResult(DataInputStream input) throws IOException {
		int action = input.readInt();
		switch (action) {
			case 0x1 : {
				this.menuItems.removeAllElements();
				this.bestScore = input.readInt();
				this.text = input.readUTF();
				this.hoverIndex = 0x0;
				int count = input.readInt();
				for (int itemIndex = 0x0; itemIndex < count; itemIndex += 0x1) {
					Item item = new Item();
					item.readItem(input);
					this.menuItems.addElement(item);
				}
				this.hasDetail = true;
				this.background = StageSelectScreen.loadImage(0x6b);
				this.openScreen();
			}
				break;
			case 0x2 : {
				this.background = StageSelectScreen.loadImage(!this.hasDetail ? 0x6a : 0x6b);
				this.rewardItems.removeAllElements();
				this.message = input.readUTF();
				this.rewardHoverIndex = 0x0;
				int rewardCount = input.readInt();
				for (int rewardIndex = 0x0; rewardIndex < rewardCount; rewardIndex += 0x1) {
					Item item = new Item();
					item.readItem(input);
					this.rewardItems.addElement(item);
				}
			}
				break;
		}
	}
}
