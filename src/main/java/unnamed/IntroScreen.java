/*
 * Shows a cover image that blinks at random intervals, then slides a login panel up from the
 * bottom edge. Once the panel settles, it draws sparkles, the name and a masked password, a
 * remember-me box and their tap areas. While dismissed is true, a separate about image replaces
 * all of this. Images are loaded by getInstance and again by drawScreen after reset clears them,
 * and the Sparkle objects read frameImages from this instance.
 */
package unnamed;

public class IntroScreen implements Screen {

	private static IntroScreen	instance;
	/**
	 * Cover x position, lowered by 85 each frame and held at 0.
	 */
	private int	scrollX;
	/**
	 * Panel top. It is set to screenHeight once, while introStarted is false, and then raised 30
	 * pixels per frame until it reaches the rest position.
	 */
	private int bottomY;
	private boolean dismissed;
	private int	shakeOffset;
	/**
	 * Frames between blinks. drawScreen picks a new value from 70 to 120 after each blink.
	 */
	private int blinkInterval = 70;
	private Sparkle[] sparkles = {new Sparkle(this),new Sparkle(this),new Sparkle(this),new Sparkle(this)};

	private Image bgImage;
	private Image aboutImage;
	private Image coverImage;
	private Image coverAlt;
	Image[] frameImages;

	public static IntroScreen getInstance() {
		if (instance == null) {
			instance = new IntroScreen();
			instance.loadImages();
		}
		return instance;
	}

	@Override
	public void reset() {
		aboutImage = null;
		bgImage = null;
		coverImage = null;
		coverAlt = null;
		frameImages = null;
	}

	@Override
	public void onKeyPress(int commandId) {
		switch (commandId) {
		case 1 << 19:
			reset();
			break;
		}
	}

	@Override
	public void onTouch(int mouseX, int mouseY) {
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void onDrag(int x, int y) {
	}

	@Override
	public void onRelease(int x, int y) {
	}

	public void loadImages() {
		// smallScreen is set here from the screen size. It is true only when the width is at most
		// 533 and the height at most 320, and then the "_m" cover and about images are loaded.
		GameClient.smallScreen = GameClient.screenWidth <= 533 && GameClient.screenHeight <= 320;
		bgImage = MenuScreen.getSmallIcon(241);
		aboutImage = ImageUtil.loadImage(new StringBuffer(GameView.pngDir).append("about").append(GameClient.smallScreen ? "_m" : "").append(".jpg")
				.toString());
		frameImages = new Image[3];
		for (int index = 0; index < frameImages.length; index++) {
			frameImages[index] = MenuScreen.getSmallIcon(index + 250);
		}
		coverImage = ImageUtil.loadImage(new StringBuffer(GameView.pngDir).append("cover").append(GameClient.smallScreen ? "_m" : "").append(".jpg")
				.toString());
		coverAlt = ImageEffects.makeAltImage(coverImage);
	}

	public void drawScreen() {
		// reset() clears aboutImage, so the next draw reloads every image.
		if (aboutImage == null) {
			loadImages();
		}
		// The about image covers the screen until a tap in the top-right 80 by 80 square clears
		// dismissed.
		if (dismissed) {
			GameClient.gfx.drawImage(aboutImage, 0, 0, 0);
			if (GameClient.hitTestArea(GameClient.screenWidth - 80, 0, 80, 80)) {
				dismissed = false;
			}
		} else {
			boolean blink;
			if (!GameClient.instance.introStarted) {
				bottomY = GameClient.screenHeight;
				GameClient.instance.introStarted = true;
			}
			// The alternate cover is drawn only on frames where frameCounter is a multiple of
			// blinkInterval.
			blink = GameClient.frameCounter % blinkInterval == 0;
			Image image = blink ? coverAlt : coverImage;
			if (blink) {
				blinkInterval = MathUtil.random(70, 120);
			}
			int posX = scrollX;
			ImageUtil.drawImage(GameClient.gfx, image, scrollX, 0, 0);
			scrollX -= 85;
			if (scrollX <= 0) {
				scrollX = 0;
			}
			// Rest position for the panel: icon 222's height plus 20 pixels above the bottom edge.
			int offsetY = GameClient.screenHeight - MenuScreen.getSmallIcon(222).getHeight() - 20;
			// Sparkles, login fields and their taps are live only once the cover is at 0 and the
			// panel has settled. Since this also means scrollX <= 0, posX and image below hold the
			// panel values (icon 222).
			boolean settled = scrollX <= 0 && bottomY <= offsetY;
			Image image3 = MenuScreen.getSmallIcon(226);
			if (settled) {
				for (int index = 0; index < sparkles.length; index++) {
					sparkles[index].reset();
					sparkles[index].draw();
				}
				// shakeOffset climbs 5 per settled frame and wraps from icon 226's width back to
				// minus that width. Before the panel settles it is held at minus the width.
				if (shakeOffset >= image3.getWidth()) {
					shakeOffset = 0 - image3.getWidth();
				}
				shakeOffset += 5;
				image = MenuScreen.getSmallIcon(30);
				ImageUtil.drawImage(GameClient.gfx, image, GameClient.screenWidth / 2, 0, 17);
			} else {
				shakeOffset = 0 - image3.getWidth();
			}
			if (scrollX <= 0) {
				image = MenuScreen.getSmallIcon(222);
				posX = GameClient.screenWidth / 2 - image.getWidth() / 2;
				ImageUtil.drawImage(GameClient.gfx, image, posX, bottomY, 0);
				bottomY -= 30;
				if (bottomY <= offsetY) {
					bottomY = offsetY;
				}
			}
			if (settled) {
				int fieldY = bottomY + 15;
				// Both buttons act only when the adapter state is 0. In any other state the tap
				// resets the adapter instead, so a second tap is needed.
				if (GameClient.hitTestArea(posX + 20, fieldY + 55, 80, 30)) {
					switch (VersionFlags.adapter.getState()) {
						case 0:
							GameClient.instance.textPanel.show();
							break;
						default:
							VersionFlags.adapter.reset();
							break;
					}
				}
				if (GameClient.hitTestArea(posX + 156, fieldY + 55, 80, 30)) {
					switch (VersionFlags.adapter.getState()) {
						case 0:
							GameClient.instance.sendCommand((byte) 0);
							break;
						default:
							VersionFlags.adapter.reset();
							break;
					}
				}
				MenuScreen.drawEmbeddedOrText(RandomUtil.nameInput, posX + 100, fieldY, 17, MenuScreen
						.getPaletteColor(11));
				StringBuffer buffer = new StringBuffer();
				// One star per character, capped at 7 so a long password does not widen the field.
				int stars = RandomUtil.passwordInput.length();
				if (stars >= 7) {
					stars = 7;
				}
				for (int index = 0; index < stars; index++) {
					buffer.append("*");
				}
				MenuScreen.drawEmbeddedOrText(buffer.toString(), posX + 100, fieldY + 30, 17, MenuScreen
						.getPaletteColor(11));
				if (GameClient.hitTestArea(posX + 18, fieldY - 10, 180, 60)) {
					VersionFlags.adapter.reset();
				}
				// The checkbox sits 39 pixels in from the panel's right edge. Each tap flips
				// rememberMe and saves the credentials at once.
				int boxX = image.getWidth() + posX - 39;
				int boxY = fieldY + 24;
				if (GameClient.hitTestArea(boxX, boxY, 24, 24)) {
					RandomUtil.rememberMe = !RandomUtil.rememberMe;
					RandomUtil.saveCredentials();
				}
				if (RandomUtil.rememberMe) {
					ImageUtil.drawImage(GameClient.gfx, MenuScreen.getSmallIcon(33), boxX - 3, boxY + 5, 0);
				}
				// The about button shows only when isVersion11Or12 is false. A tap in the
				// bottom-right 60 by 60 square sets dismissed.
				if (!VersionFlags.isVersion11Or12) {
					GameClient.gfx.drawImage(bgImage, GameClient.screenWidth, GameClient.screenHeight, 40);
					if (GameClient.hitTestArea(GameClient.screenWidth - 60, GameClient.screenHeight - 60, 60, 60)) {
						dismissed = true;
					}
				}
			}
		}
	}
}
