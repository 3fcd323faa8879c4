/*
 * Plays sprite animations: a resource supplies image names, frames of image parts, and sequences
 * of timed steps that point at frames. load or loadWithImages fills the names, then readFrames
 * builds frames and sequences. The draw methods pick a step and hand its frame to SpriteFrame,
 * which calls back here for images from the shared TextRenderer cache. Callers own a short[] state
 * of sequence, step and tick, which setSequence, advance and the clamping draw methods update in
 * place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SpriteAnimation {
    /**
     * Gives, for each of the eight transform codes, the code used when a part is drawn flipped.
     */
    public static final byte[] flipTable = {2, 3, 0, 1, 5, 4, 7, 6};
    /**
     * Indexed [part transform][style] to combine a part's own transform with a drawing style.
     */
    public static final byte[][] rotationTable = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3},
            {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1},
            {7, 5, 6, 4, 3, 1, 2, 0}
    };

    SpriteFrame[] frames; // 全部帧
    /**
     * sequences[seq][step] holds {frame index, duration in ticks}; it is null after a failed read.
     */
    private byte[][][] sequences; // 动画序列
    /**
     * Names from load or loadWithImages, used instead of TextRenderer.imageNames once
     * loadedFromLocal is set.
     */
    private Vector loadedNames = new Vector();
    private boolean loadedFromLocal = false;

    /**
     * Keys the cache by replacing the name's first four characters with the kind's base id minus
     * one plus the variant, so variant 1 uses the base id itself. On a miss it tries a local load;
     * if that fails it requests resource type 6 over the network and returns null so the caller
     * falls back.
     */
    private Image getVariantImage(String imageName, int variant, int kind) {
        int imageIndex = TextRenderer.imageBaseIds[kind] - 1 + variant;
        String key = imageIndex + imageName.substring(4);
        Image image = (Image) TextRenderer.imageCache.get(key);
        if (image == null) {
            if (TextRenderer.loadImage(imageIndex, kind)) {
                return (Image) TextRenderer.imageCache.get(key);
            }
            GameClient.netConnection.requestResource(6, imageIndex);
            return null;
        }
        return image;
    }

    /**
     * Resets an out-of-range sequence to 0, then a step past that sequence's end to 0, in place;
     * sequences must hold at least one sequence.
     */
    private void clampIndex(short[] state) {
        if (state[0] >= sequences.length || state[0] < 0) {
            state[0] = 0;
        }

        if (state[1] >= sequences[state[0]].length) {
            state[1] = 0;
        }
    }

    /**
     * Maps a part's image number to a name from the local or shared list, then looks that name up
     * in the cache; null if the image is not loaded.
     */
    public Image getImageAt(int index) {
        String key = loadedFromLocal ? (String) loadedNames.elementAt(index) : (String) TextRenderer.imageNames.elementAt(index);
        return (Image) TextRenderer.imageCache.get(key);
    }

    /**
     * Computes a variant once and caches it in state[3] or state[7], zero meaning not yet
     * computed. Example, first kind: state[0] = 5 in group g gives g*4+1+1 = g*4+2, and state[0] =
     * 4 gives g*4+3; the second kind also adds state[1]*20. If both prefixes match the second
     * wins; with no variant image the plain name is used.
     */
    public Image getImage(String imageName, byte[] state) {
        Image image = null;

        if (state != null) {
            if (imageName.startsWith("" + TextRenderer.imageBaseIds[0])) {
                if (state[3] == 0) {
                    state[3] = (byte) (Actor.typeGroup(state[0]) * 4 + 1);
                    if (state[0] > 3) {
                        state[3] += (state[0] - 3) % 2 + 1;
                    }
                }

                image = getVariantImage(imageName, state[3], 0);
            }

            if (imageName.startsWith("" + TextRenderer.imageBaseIds[1])) {
                if (state[7] == 0) {
                    state[7] = (byte) (Actor.typeGroup(state[0]) * 4 + state[1] * 20 + 1);
                    if (state[0] > 3) {
                        state[7] += (state[0] - 3) % 2 + 1;
                    }
                }

                image = getVariantImage(imageName, state[7], 1);
            }

            if (image != null) {
                return image;
            }
        }

        return (Image) TextRenderer.imageCache.get(imageName);
    }

    public void removeLoaded() {
        for (int i = 0; i < loadedNames.size(); i++) {
            String key = (String) loadedNames.elementAt(i);
            TextRenderer.imageCache.remove(key);
        }
    }

    /**
     * Draws sequence 0 with style 0, timed by the global frame counter.
     */
    public void draw(int x, int y) {
        if (this.frames != null && this.sequences != null) {
            drawFrame(x, y, 0, 0, false);
        }
    }

    /**
     * An index past the end draws the last sequence, and a single sequence is always used. With
     * firstStep set, the first step is drawn.
     */
    public void drawFrame(int x, int y, int index, int style, boolean firstStep) {
        if (this.frames != null && this.sequences != null && this.sequences.length > 0) {
            if (index >= this.sequences.length) {
                index = this.sequences.length - 1;
            }

            if (this.sequences.length == 1) {
                index = 0;
            }

            try {
                int totalDuration = 0;

                int i;
                for (i = 0; i < this.sequences[index].length; ++i) {
                    // The total is summed as a negative; Java's remainder keeps the dividend's
                    // sign, so a positive counter still gives a tick from 0 to total-1.
                    totalDuration -= this.sequences[index][i][1];
                }

                // pick the frame whose accumulated duration covers the current tick
                i = firstStep ? 0 : GameClient.frameCounter % totalDuration;

                int j;
                for (j = 0; j < this.sequences[index].length; ++j) {
                    // Example, durations 3 and 2: counter 8 gives 8 % -5 = 3, which passes step 0
                    // (3-3 = 0) and stops at step 1.
                    i -= this.sequences[index][j][1];
                    if (i < 0) {
                        break;
                    }
                }

                if (j >= this.sequences[index].length) {
                    j = i;
                }

                if (j >= this.sequences[index].length) {
                    j = 0;
                }

                // Frame indices are stored as signed bytes; adding 256 to negatives reads them as
                // 0 to 255.
                int imageIndex = this.sequences[index][j][0] < 0 ? this.sequences[index][j][0] + 256 : this.sequences[index][j][0];
                this.frames[imageIndex].drawFrames(GameClient.gfx, x, y, style, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void drawAt(int x, int y, short[] state, byte style) {
        if (this.frames != null && this.sequences != null) {
            clampIndex(state);

            int frameIndex = this.sequences[state[0]][state[1]][0] < 0 ? this.sequences[state[0]][state[1]][0] + 256 : this.sequences[state[0]][state[1]][0];
            this.frames[frameIndex].drawFrames(GameClient.gfx, x, y, style, this);
        }
    }

    public void drawAtFlag(int x, int y, short[] state, boolean flip) {
        if (this.frames != null && this.sequences != null) {
            clampIndex(state);

            int frameIndex = this.sequences[state[0]][state[1]][0] < 0 ? this.sequences[state[0]][state[1]][0] + 256 : this.sequences[state[0]][state[1]][0];
            this.frames[frameIndex].drawFlipped(GameClient.gfx, x, y, flip, this);
        }
    }

    public void drawWithState(Canvas2 canvas, int x, int y, short[] state, boolean flip, byte[] extraParams) {
        if (this.frames != null && this.sequences != null) {
            clampIndex(state);

            int frameIndex = this.sequences[state[0]][state[1]][0] < 0 ? this.sequences[state[0]][state[1]][0] + 256 : this.sequences[state[0]][state[1]][0];
            this.frames[frameIndex].drawStates(canvas, loadedFromLocal ? loadedNames : TextRenderer.imageNames, x, y, flip, extraParams, this);
        }
    }

    /**
     * Format: a short frame count; per frame an unsigned byte part count and parts of three shorts
     * (image number, x, y) plus a byte transform. Then a byte sequence count; per sequence a byte
     * step count and steps of a short frame index, kept to its low 8 bits, plus a byte duration.
     */
    public void readFrames(DataInputStream in) {
        try {
            short frameCount = in.readShort();
            GameClient.logMessage("一共有几帧:  " + frameCount);
            this.frames = new SpriteFrame[frameCount];

            int i;
            int j;
            for (i = 0; i < frameCount; ++i) {
                int elementCount = in.readUnsignedByte();
                this.frames[i] = new SpriteFrame();
                this.frames[i].entries = new short[elementCount][4];

                for (j = 0; j < elementCount; ++j) {
                    this.frames[i].entries[j][0] = in.readShort();
                    this.frames[i].entries[j][1] = in.readShort();
                    this.frames[i].entries[j][2] = in.readShort();
                    this.frames[i].entries[j][3] = in.readByte();
                }
            }

            frameCount = in.readByte();
            this.sequences = new byte[frameCount][][];

            for (i = 0; i < frameCount; ++i) {
                short elementCount = (short) in.readByte();
                this.sequences[i] = new byte[elementCount][2];

                for (j = 0; j < elementCount; ++j) {
                    this.sequences[i][j][0] = (byte) in.readShort();
                    this.sequences[i][j][1] = in.readByte();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A cut-short resource leaves no sequences, and the load reports failure.
            this.sequences = null;
        }

    }

    /**
     * Restarts step and tick only for a valid index different from the current one, so selecting
     * the sequence already playing does not restart it.
     */
    public void setSequence(short[] states, short sequence) {
        if (sequence < this.sequences.length && sequence >= 0 && states[0] != sequence) {
            states[0] = sequence;
            states[1] = 0;
            states[2] = 0;
        }

    }

    /**
     * Reads image names, one logged byte and then the frames; loadedFromLocal is set first so
     * lookups use loadedNames. Any exception returns false, and the streams are closed either way.
     */
    public boolean load(String alsName) {
        boolean success = true;
        // Drops the last character and appends sp, so a.b becomes a.sp.
        String spName = alsName.substring(0, alsName.length() - 1) + "sp";
        DataInputStream in = null;
        ByteArrayInputStream inputStream = null;

        try {
            this.loadedFromLocal = true;
            byte[] data = ImageTools.readResource(spName);
            inputStream = new ByteArrayInputStream(data);
            in = new DataInputStream(inputStream);
            TextRenderer.readImageNames(in, this.loadedNames);
            GameClient.logMessage(spName + ":  " + in.readByte());
            readFrames(in);
            success = this.sequences != null;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }

        }

        return success;
    }

    /**
     * Works like load, but the names come from TextRenderer.readImages, and the caller's stream is
     * left open.
     */
    public boolean loadWithImages(Image[] images, short[] states, DataInputStream in) {
        boolean success = true;

        try {
            this.loadedFromLocal = true;
            TextRenderer.readImages(images, states, in, this.loadedNames);
            GameClient.logMessage(":  " + in.readByte());
            readFrames(in);
            success = this.sequences != null;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Counts a tick, moves to the next step when the tick reaches that step's duration, and after
     * the last step wraps to 0 and returns true. Example, durations {2, 1} from step 0: false,
     * false (now step 1), true. The state is not clamped first.
     */
    public boolean advance(short[] state) {
        ++state[2];
        if (state[2] >= this.sequences[state[0]][state[1]][1]) {
            state[2] = 0;
            ++state[1];
            if (state[1] >= this.sequences[state[0]].length) {
                state[1] = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * True on the last step when the next advance will wrap and return true.
     */
    public boolean isFinished(short[] state) {
        return state[1] + 1 >= this.sequences[state[0]].length && state[2] + 1 >= this.sequences[state[0]][state[1]][1];
    }
}
