package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** The frame images of one map tileset (.tpx); its payload is byte n, then n times int length and PNG bytes. */
public class Tileset {
    private Image[] frames = new Image[0];

    public Tileset() {
    }

    public void loadData(DataInputStream in) throws IOException {
        int count = in.readByte();
        Image[] loaded = new Image[count];
        for (int i = 0; i < count; ++i) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            loaded[i] = Image.createImage(data, 0, data.length);
        }
        this.frames = loaded;
    }

    public Image getFrame(int index) {
        if (index < 0 || index >= this.frames.length) {
            return null;
        }
        return this.frames[index];
    }

    public int frameCount() {
        return this.frames.length;
    }

    /** Cuts the sheet into cellSize squares, row by row; they become the frames. */
    public void addFrame(Image sheet, int cellSize) {
        if (sheet == null || cellSize <= 0) {
            return;
        }
        int columns = sheet.getWidth() / cellSize;
        int rows = sheet.getHeight() / cellSize;
        if (columns * rows <= 1) {
            return;
        }
        Image[] cells = new Image[columns * rows];
        int[] argb = new int[cellSize * cellSize];
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                sheet.getRGB(argb, 0, cellSize, col * cellSize, row * cellSize, cellSize, cellSize);
                cells[row * columns + col] = Image.createRGBImage(argb, cellSize, cellSize, true);
            }
        }
        this.frames = cells;
    }

    public void setFrames(Image[] frames) {
        this.frames = frames == null ? new Image[0] : frames;
    }

    /** Replaces one frame with the image in data; without data the frame stays as it is. */
    public void loadFrame(byte frameIndex, byte[] data) {
        if (data == null || frameIndex < 0 || frameIndex >= this.frames.length) {
            return;
        }
        this.frames[frameIndex] = Image.createImage(data, 0, data.length);
    }
}
