/*
 * One sparkle over the intro cover. reset may respawn it once it has finished, and draw then plays
 * owner.frameImages forwards or backwards, one frame per call, until it is done.
 */
package unnamed;

class Sparkle {

	int	x;
	int	y;
	int	frame;
	int	type;
	boolean	backward;
	boolean	done;

	final IntroScreen owner;

	Sparkle(IntroScreen owner) {
		this.owner = owner;
	}

	/**
	 * Forward runs draw indexes 0 up to the last. Backward runs draw from the last index down to
	 * 1, because reaching 0 ends the run.
	 */
	void draw() {
		if (!done) {
			ImageUtil.drawRegion(GameClient.gfx, owner.frameImages[frame], 0, 0, owner.frameImages[frame].getWidth(), owner.frameImages[frame].getHeight(), type, x, y, 0);
			if (backward) {
				frame--;
				if (frame <= 0) {
					frame = 0;
					done = true;
				}
			} else {
				frame++;
				if (frame >= owner.frameImages.length) {
					frame = 0;
					done = true;
				}
			}
		}
	}

	// A finished sparkle respawns at a random place with a 1 in 20 chance per call
	void reset() {
		boolean spawn = true;
		if (done) {
			int roll = MathUtil.random(1, 20);
			if (roll == 3) {
				x = MathUtil.random(50, GameClient.screenWidth - 50);
				y = MathUtil.random(50, 150);
				backward = MathUtil.random(0, 1) == 1 ? spawn : false;
				type = MathUtil.random(0, 7);
				done = false;
				frame = backward ? owner.frameImages.length - 1 : 0;
			}
		}
	}
}
