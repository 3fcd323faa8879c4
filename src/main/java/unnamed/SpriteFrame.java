/*
 * Draws one animation frame as a list of image parts, each placed at an offset from the given
 * point with its own transform and anchor 3. Each method resolves images through the owning
 * SpriteAnimation. They differ in how a style, a flip or per-actor state changes transform,
 * position and image.
 */
package unnamed;

import java.util.Vector;

public class SpriteFrame {
    /**
     * Each row holds {image number, x offset, y offset, transform code}.
     */
    short[][] entries;

    public void drawFrames(Canvas2 canvas, int x, int y, int style, SpriteAnimation animation) {
        for (int i = 0; i < this.entries.length; ++i) {
            Image image = animation.getImageAt(this.entries[i][0]);
            if (image != null) {
                short xOffset = this.entries[i][1];
                // Both offsets go through ImageUtil.offsetX/offsetY with the style, and the
                // transform comes from rotationTable.
                ImageUtil.drawTransformed(canvas, image, SpriteAnimation.rotationTable[this.entries[i][3]][style],
                        x + ImageUtil.offsetX(style, xOffset, this.entries[i][2]), y + ImageUtil.offsetY(style, xOffset, this.entries[i][2]), 3);
            }
        }
    }

    public void drawFlipped(Canvas2 canvas, int x, int y, boolean flip, SpriteAnimation animation) {
        for (int i = 0; i < this.entries.length; ++i) {
            Image image = animation.getImageAt(this.entries[i][0]);
            if (image != null) {
                // Flipped parts mirror their x offset; an odd image width moves them one more
                // pixel left.
                ImageUtil.drawTransformed(canvas, image, flip ? SpriteAnimation.flipTable[this.entries[i][3]] : this.entries[i][3],
                        flip ? x -(this.entries[i][1] + image.getWidth() % 2) : x + this.entries[i][1], y + this.entries[i][2], 3);
            }
        }
    }

    public void drawStates(Canvas2 canvas, Vector names, int x, int y, boolean flip, byte[] extraParams, SpriteAnimation animation) {
        for (int i = 0; i < this.entries.length; ++i) {
            String imageName = (String) names.elementAt(this.entries[i][0]);
            int id;
            // Group 1 sends names starting 1002 to the part branch, and other groups send names
            // starting 1001 there; everything else is drawn here.
            if ((Actor.typeGroup(extraParams[0]) == 1 || !imageName.startsWith("1001")) && (Actor.typeGroup(extraParams[0]) != 1 || !imageName.startsWith("1002"))) {
                if (!imageName.startsWith("1000") || extraParams[5] <= 0) {
                    Image image = animation.getImage(imageName, extraParams);
                    if (image != null) {
                        ImageUtil.drawTransformed(canvas, image, flip ? SpriteAnimation.flipTable[this.entries[i][3]] : this.entries[i][3],
                                flip ? x - (this.entries[i][1] + image.getWidth() % 2) : x + this.entries[i][1], y + this.entries[i][2], 3);
                    }
                } else {
                    // Uses the last decimal digit: extraParams[5] = 23 draws image 2703. Digit 9
                    // draws nothing, and demo mode forces 6.
                    id = extraParams[5] % 10;
                    if (id != 9) {
                        if (GameClient.isDemoMode()) {
                            id = 6;
                        }

                        TextRenderer.drawImage(GameClient.getImage(2700 + id), x + (flip ? -this.entries[i][1] : this.entries[i][1]), y + this.entries[i][2], 0, flip ? SpriteAnimation.flipTable[this.entries[i][3]] : this.entries[i][3]);
                    }
                }
            } else {
                // A zero, too large (over 24 in extended mode, 18 otherwise) or demo-mode part
                // number is reset to group*6+1, so group 2 gives 13 and part 2613.
                if (extraParams[2] == 0 || extraParams[2] > (Platform.features.isExtendedMode() ? 24 : 18) || GameClient.isDemoMode()) {
                    extraParams[2] = (byte) (Actor.typeGroup(extraParams[0]) * 6 + 1);
                }

                id = extraParams[2] + 2600;
                // A negative stored number is not reset above, and this check skips it.
                if (id > 2600) {
                    TextRenderer.drawPart(id, (flip ? -this.entries[i][1] : this.entries[i][1]) + x, this.entries[i][2] + y, extraParams[4], Actor.typeGroup(extraParams[0]), flip ? SpriteAnimation.flipTable[this.entries[i][3]] : this.entries[i][3]);
                }
            }
        }
    }
}
