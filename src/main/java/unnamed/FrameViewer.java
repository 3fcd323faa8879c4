package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Full-screen viewer for a numbered set of JPEG frames, with one dot per frame along the bottom
 * edge. It remembers the screen that was open before it, so key 1 << 19 can return there.
 */
public class FrameViewer implements Screen {

	private static FrameViewer	instance;
	public boolean	active	= false;
	private int	offsetX	= 0;
	private int	offsetY	= 0;
	private Image[] frames;
	private int	frameIndex	= 0;
	private int	lastState;

	public static FrameViewer getInstance() {
		if (instance == null) {
			instance = new FrameViewer();
			instance.init();
		}
		return instance;
	}

	@Override
	public void reset() {
		frames = null;
	}

	@Override
	public void onKeyPress(int commandId) {
		switch (commandId) {
		case 1 << 19:
			reset();
			GameClient.instance.openScreen(lastState);
			break;
		}
	}

	@Override
	public void onTouch(int x, int y) {
	}

	/**
	 * Reads npc id, frame-set id and progress index, in that stream order. Progress is always
	 * applied. A frame-set id of zero or less loads nothing and never opens the viewer.
	 */
	public void load(DataInputStream dis) throws IOException {
		int npcId = dis.readInt();
		int framesId = dis.readInt();
		int index = dis.readInt();
		MainMenuScreen.getInstance().getUiState().setGuideFlags(index);
		if (framesId > 0) {
			loadFrames(framesId, npcId);
			start();
		}

	}

	@Override
	public void onDrag(int x, int y) {
	}

	@Override
	public void onRelease(int x, int y) {
	}

	@Override
	public int getId() {
		return 0;
	}

	public void init() {
	}

	/**
	 * The frame count is read from index.txt as decimal text, and the images are named 1.jpg to
	 * N.jpg. The image path drops the last character of helpDir, so helpDir must end in a
	 * separator. Any failure is printed and leaves no frames, so start does not open the viewer,
	 * and the 12145 message is then not sent.
	 */
	public void loadFrames(int framesId, int npcId) {
		try {
			MainMenuScreen.getInstance().getUiState().setGuidePending(npcId, false);
			StringBuffer stringBuffer = new StringBuffer(GameView.helpDir).append(framesId).append("/").append("index.txt");
			
			byte[] indexData = ImageTools.readResource(stringBuffer.toString());
			int frameCount = Integer.parseInt(new String(indexData).trim());
			frames = new Image[frameCount];
			for (int index = 0; index < frames.length; index++) {
				frames[index] = Image.loadFromPath(new StringBuffer(GameView.helpDir.substring(0, GameView.helpDir.length() - 1))
						.append(GameClient.smallScreen ? "_mdpi/" : "/").append(framesId).append("/").append(index + 1).append(".jpg").toString());
			}

			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12145&" + npcId + "&" + framesId + "&" + 0);
			GameClient.awaitingReply = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			frames = null;
		}
	}

	/**
	 * A positive tapX minus pressX steps back a frame and a negative one steps forward. The
	 * gesture is consumed only when the new index lies strictly inside the range. At either end
	 * the index is clamped and tapX is left set.
	 */
	public void handleScroll() {
		int deltaX = GameClient.tapX - GameClient.pressX;
		if (GameClient.tapX != 0 && !GameClient.instance.isDragging) {
			if (frames == null) {
				return;
			}
			if (deltaX > 0) {
				frameIndex--;
				if (frameIndex <= 0) {
					frameIndex = 0;
				} else {
					GameClient.tapX = 0;
					GameClient.instance.isDragging = true;
				}
			} else if (deltaX < 0) {
				frameIndex++;
				if (frameIndex >= frames.length) {
					frameIndex = frames.length - 1;
				} else {
					GameClient.tapX = 0;
					GameClient.instance.isDragging = true;
				}
			}
		}
	}

	public void updateFrames() {
		if (active) {
			drawFrames();
			// On the last frame the close icon that leaves the viewer is drawn. This runs on every
			// update while the last frame is shown, not once.
			if (frameIndex == frames.length - 1) {
				GameClient.screenRenderer.handleCloseTap();
			}
		}
	}

	public void drawFrames() {
		if (frames != null) {
			if (frames[Math.abs(frameIndex)] == null) {
				return;
			}
			GameClient.gfx.setAlpha(0);
			GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
			GameClient.gfx.drawImage(frames[Math.abs(frameIndex)], offsetX, offsetY, 0);

			for (int i = 0; i < frames.length; i++) {
				Image activeDot = MainMenuScreen.loadImage("h16");
				Image inactiveDot = MainMenuScreen.loadImage("h17");
				Image dot = i == frameIndex ? activeDot : inactiveDot;
				int centerX = GameClient.screenWidth / 2;
				// Worked example with 4 frames and 10-wide dots: width 45, diff 5, so the dots sit
				// at centre-2 plus 0, 15, 30 and 45.
				int width = (frames.length - 1) * 15;
				int diff = width - inactiveDot.getWidth() * frames.length;
				GameClient.gfx.drawImage(dot, centerX - diff / 2 + 15 * i, GameClient.screenHeight - 15, 0);
			}

			handleScroll();

		}
	}

	public void start() {
		if (frames == null) {
			return;
		}
		// Saved before openScreen(345) changes gameState.
		lastState = GameClient.gameState;
		GameClient.instance.openScreen(345);
		active = true;
		GameClient.isDialogOpen = false;
		GameClient.isSelecting = false;
		frameIndex = 0;
	}

}
