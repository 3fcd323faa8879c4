/*
 * Loads a map (a tileset list, a flag word per cell and packed object placements) and its tileset
 * files, then draws the ground through a wrapping off-screen buffer a few tiles larger than the
 * screen. update creates that buffer on first use; scrollView then redraws only the tile strips
 * that came into view and copies the buffer to the screen in up to four pieces where it wraps.
 * Ground cells come from tileFlags through drawCell. Objects from tileEntries are baked into the
 * buffer by drawRegion, multi-frame ones get their frame 0 drawn directly by drawOverlayObjects,
 * and animated ids are drawn each frame by drawAnimatedTiles. Tileset images and headers sit in
 * two hashtables keyed by the decimal tileset id, and the static camera position is shared with
 * Npc.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class TileMap implements JobData {
    /**
     * Top-left of the view in map pixels. Being static, Npc also reads it to turn map positions
     * into screen positions.
     */
    static int cameraX;
    static int cameraY;
    /**
     * When isAccountLocked is true, these ids are skipped by drawRegion and drawOverlayObjects,
     * their images are not cached by loadTileset, and drawAnimatedTiles draws animation id + 3000
     * in their place.
     */
    public static final short[] animatedTileIds = {82, 97, 118, 132, 138, 155, 162, 211, 213, 225, 228, 375, 383, 420};
    /**
     * Size of the wrapping buffer in pixels, a whole number of tiles, set by initBuffers.
     */
    int bufferWidth;
    int bufferHeight;
    /**
     * Parallel arrays of spawnCount entries each, filled by readSpawns.
     */
    public short[] spawnIndices;
    String[] spawnNames;
    short[] spawnTypes;
    byte[] spawnKinds;
    byte[] spawnFlags;
    public byte spawnCount;
    /**
     * Each row holds a combined frame*10000 + sprite value, a cell and a flag, which drawEffects
     * unpacks.
     */
    short[][] triggers;
    /**
     * One word per cell, indexed [row][column]. Bit 31 marks the cell unwalkable, bits 21-27 hold
     * a tileset id, bits 13-20 a frame and bits 28-30 a transform. A value of -1 is drawn as a
     * black cell, and because its sign bit is set it is also unwalkable.
     */
    int[][] tileFlags;
    long[] tileEntries;
    /**
     * Read as signed bytes, so a map has at most 127 columns and 127 rows.
     */
    int mapColumns;
    int mapRows;
    /**
     * Derived from the tile counts; indexAtPixel uses them as its bounds.
     */
    short pixelWidth;
    short pixelHeight;
    /** Cell the player returns to when off the map. */
    public short spawnTile;
    /** No player may attack another on this map. */
    public boolean safeZone;
    /** Gates: their cells, and a non-zero lock where the player may not pass. */
    public byte transportCount;
    public short[] transportTiles = new short[0];
    public byte[] transportLocks = new byte[0];
    Image overlayImage;
    short mapOffsetX;
    short mapOffsetY;
    byte defaultLayer;
    Canvas2 bufferGraphics;
    Image bufferImage;
    /**
     * Tile range the buffer held after the last scrollView, compared with the new range to find
     * the strips that must be redrawn.
     */
    int lastStartX;
    int lastEndX;
    int lastStartY;
    int lastEndY;
    /**
     * False until the buffer has been drawn in full for the current camera. initBuffers sets it
     * back to false, which forces a full redraw.
     */
    boolean bufferValid = false;
    /**
     * Both tables use the decimal id string as key. tileInfoCache stores a MapObject used as a
     * header: typeCode is the tileset's type word, and pixelX and pixelY are its width and height.
     */
    Hashtable tilesetCache = new Hashtable();
    Hashtable tileInfoCache = new Hashtable();
    /**
     * Ids listed by the current map. loadMapData sets an entry to -1 once its file is found
     * locally.
     */
    short[] tilesetIds = null;
    boolean debugFlag = false;
    public String welcomeMessage = Platform.features.isEnabled() ? "欢迎来到游戏世界!" : "欢迎来到《永恒》世界!";
    Vector pendingObjects = new Vector();
    GameClient game;

    public TileMap(GameClient game) {
        this.game = game;
    }

    private void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
        ImageUtil.drawRegion(GameClient.gfx, bufferImage, srcX, srcY, width, height, 0, destX, destY, 20);
    }

    /**
     * Both caches must hold the id; if either lacks it, a black tile-sized square is drawn in its
     * place.
     */
    private void drawTileSprite(Canvas2 canvas, int tilesetId, int x, int y, int frameIndex, int transform) {
        String key = tilesetId + "";
        MapObject info = (MapObject) tileInfoCache.get(key);
        Tileset tileset = (Tileset) tilesetCache.get(key);
        if (info != null && tileset != null) {
            Image frame = tileset.getFrame(frameIndex);
            if (frame != null) {
                ImageUtil.drawTransformed(canvas, frame, transform, x, y, 20);
            }
        } else {
            canvas.setColor(0);
            canvas.fillRect(x, y, GameView.tileSize, GameView.tileSize);
        }

    }

    /**
     * Takes inclusive tile ranges. Cells outside the map, where indexOf gives -1, are skipped and
     * keep whatever the buffer held. Each cell is drawn at its map position modulo the buffer
     * size.
     */
    private void redrawRegion(int startX, int startY, int endX, int endY) {
        for (int row = startY; row <= endY; ++row) {
            for (int col = startX; col <= endX; ++col) {
                short cellIndex = (short) this.indexOf(col, row);
                if (cellIndex != -1) {
                    this.drawCell(GameView.tileSize * col % this.bufferWidth, GameView.tileSize * row % this.bufferHeight, cellIndex, this.tileFlags[row][col]);
                }
            }
        }

        int left = GameView.tileSize * startX;
        int top = GameView.tileSize * startY;
        int right = (endX + 1) * GameView.tileSize;
        int bottom = (endY + 1) * GameView.tileSize;
        // The first multiple of the buffer width after left: the map x where this region wraps
        // back to buffer x 0. With a width of 272 and left 240, splitX is 272; if left is already
        // a multiple, splitX is left + 272.
        int splitX = (left / this.bufferWidth + 1) * this.bufferWidth;
        int splitY = (top / this.bufferHeight + 1) * this.bufferHeight;
        // the ring buffer wraps, so the region is split at the buffer edges
        if (!this.bufferValid) {
            // A full redraw is never wider or taller than the buffer, so it crosses each seam at
            // most once and gives up to four pieces. When left or top lies exactly on a seam, that
            // axis fits in one piece.
            if (left % this.bufferWidth != 0 && top % this.bufferHeight != 0) {
                this.drawRegion(left, top, splitX - left, splitY - top);
                this.drawRegion(splitX, top, right - splitX, splitY - top);
                this.drawRegion(left, splitY, splitX - left, bottom - splitY);
                this.drawRegion(splitX, splitY, right - splitX, bottom - splitY);
            } else if (left % this.bufferWidth == 0 && top % this.bufferHeight != 0) {
                this.drawRegion(left, top, right - left, splitY - top);
                this.drawRegion(left, splitY, right - left, bottom - splitY);
            } else if (left % this.bufferWidth != 0 && top % this.bufferHeight == 0) {
                this.drawRegion(left, top, splitX - left, bottom - top);
                this.drawRegion(splitX, top, right - splitX, bottom - top);
            } else {
                this.drawRegion(left, top, right - left, bottom - top);
            }
        } else if (startX == endX && top % this.bufferHeight > 0) {
            this.drawRegion(left, top, right - left, splitY - top);
            this.drawRegion(left, splitY, right - left, bottom - splitY);
        } else if (startY == endY && left % this.bufferWidth > 0) {
            this.drawRegion(left, top, splitX - left, bottom - top);
            this.drawRegion(splitX, top, right - splitX, bottom - top);
        } else {
            this.drawRegion(left, top, right - left, bottom - top);
        }

    }

    /**
     * Takes a region in map pixels that the callers have kept from crossing a buffer seam. Each
     * non-animated object whose bounds pass the rectangle test against the region is drawn into
     * the buffer, and the clip is reset to the whole buffer at the end.
     */
    private void drawRegion(int x, int y, int width, int height) {
        if (tileEntries != null && tileInfoCache != null && this.tilesetCache != null) {
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            this.bufferGraphics.setClip(x % this.bufferWidth, y % this.bufferHeight, width, height);

            for (int i = 0; i < this.tileEntries.length; ++i) {
                // entry bits: 0-11 tileset id, 12-14 transform, 15-27 cell index
                long entry = this.tileEntries[i];
                int tilesetId = (int) (entry & 4095L);
                int transform = (int) (entry >> 12 & 7L);
                int cell = (int) (entry >> 15 & 8191L);
                String key = tilesetId + "";
                if (!this.isAnimatedTile(tilesetId) && this.tileInfoCache.containsKey(key) && this.tilesetCache.containsKey(key)) {
                    MapObject info = (MapObject) this.tileInfoCache.get(key);
                    Tileset tileset = (Tileset) this.tilesetCache.get(key);
                    if (info != null && tileset != null) {
                        // Sizes are stored as shorts but read as unsigned bytes, so a stored -56
                        // becomes 200 and sizes run up to 255.
                        int tileWidth = info.pixelX;
                        int tileHeight = info.pixelY;
                        if (tileWidth < 0) {
                            tileWidth += 256;
                        }

                        if (tileHeight < 0) {
                            tileHeight += 256;
                        }

                        int drawX = this.columnOf(cell) * GameView.tileSize;
                        // Objects are bottom-aligned to their cell. With a tile size of 16, an
                        // object 40 px high in row 4 starts at y 80 - 40 = 40.
                        int drawY = (this.rowOf(cell) + 1) * GameView.tileSize - tileHeight;
                        // For transforms that ImageUtil.isFlipped reports, width and height swap
                        // in the bounds test.
                        int boundsWidth = ImageUtil.isFlipped(transform) ? tileHeight : tileWidth;
                        int boundsHeight = ImageUtil.isFlipped(transform) ? tileWidth : tileHeight;
                        if (ImageTools.isInsideRectExcluding(drawX, drawY, boundsWidth, boundsHeight, x, y, width, height)) {
                            // Subtracting the region's wrap base moves the object into buffer
                            // space. For a region at x 300 and a buffer width of 272, the base is
                            // 272, so map x 310 lands at buffer x 38.
                            drawX -= x / this.bufferWidth * this.bufferWidth;
                            drawY -= y / this.bufferHeight * this.bufferHeight;
                            int typeCode = info.typeCode;
                            int kind = this.getTileKind(typeCode);
                            // Multi-frame tilesets put frame 1 in the buffer, shifted down by
                            // pixelY minus the kind bits. Frame 0 is drawn directly to the screen
                            // by drawOverlayObjects.
                            Image frame = tileset.frameCount() > 1 ? tileset.getFrame(1) : tileset.getFrame(0);
                            int offsetY = tileset.frameCount() > 1 ? tileHeight - kind : 0;
                            ImageUtil.drawTransformed(this.bufferGraphics, frame, transform, drawX, drawY + offsetY, 20);
                        }
                    }
                }
            }
        }

        this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
    }

    /**
     * Pixel centre of a tile along one axis: tile 3 with a tile size of 16 gives 56.
     */
    public static short tileToCenter(int tile) {
        return (short) (GameView.tileSize * tile + GameView.tileSize / 2);
    }

    /**
     * A combined value of 20512 gives frame 2, lowered to 1, and sprite 512. A value below 10000
     * keeps frame 0. Each effect is drawn at its cell's centre.
     */
    private void drawEffects() {
        if (triggers != null && GameClient.isAccountLocked()) {
            for (int i = 0; i < this.triggers.length; ++i) {
                int x = this.spawnPixelX(this.triggers[i][1]) - cameraX;
                int y = this.spawnPixelY(this.triggers[i][1]) - cameraY;
                int frame = this.triggers[i][0] / 10000;
                int spriteId = this.triggers[i][0] % 10000;
                if (frame > 0) {
                    --frame;
                }

                TextRenderer.drawSpriteFlag(GameClient.getAnimation(spriteId), x, y, frame, this.triggers[i][2]);
            }
        }

    }

    private void unusedHook() {
    }

    private void scrollView() {
        // The range includes one extra tile past the screen on each axis, to cover tiles that are
        // only partly visible.
        int startCol = cameraX / GameView.tileSize;
        int endCol = GameClient.screenWidth / GameView.tileSize + startCol + 1;
        int startRow = cameraY / GameView.tileSize;
        int endRow = GameClient.screenHeight / GameView.tileSize + startRow + 1;
        if (!this.bufferValid) {
            this.redrawRegion(startCol, startRow, endCol, endRow);
            this.lastStartX = startCol;
            this.lastStartY = startRow;
            this.lastEndX = endCol;
            this.lastEndY = endRow;
            this.bufferValid = true;
        }

        int from;
        int to;
        // Only the newly exposed strip is redrawn. With lastStartX 10 and lastEndX 26, moving to
        // startCol 11 and endCol 27 redraws column 27 alone. Moving left redraws from startCol to
        // lastStartX - 1.
        if (this.lastStartX != startCol) {
            if (this.lastStartX < startCol) {
                from = this.lastEndX + 1;
                to = endCol;
            } else {
                from = startCol;
                to = this.lastStartX - 1;
            }

            this.redrawRegion(from, startRow, to, endRow);
            this.lastStartX = startCol;
            this.lastEndX = endCol;
        }

        // Rows are handled the same way, using the column range just stored, so a diagonal move
        // produces one column strip and one row strip.
        if (this.lastStartY != startRow) {
            if (this.lastStartY < startRow) {
                from = this.lastEndY + 1;
                to = endRow;
            } else {
                from = startRow;
                to = this.lastStartY - 1;
            }

            this.redrawRegion(startCol, from, endCol, to);
            this.lastStartY = startRow;
            this.lastEndY = endRow;
        }

        // srcX and srcY are where the camera falls in the buffer, and wrapX and wrapY are where
        // the screen's far edges fall. With a buffer width of 272, cameraX 500 and screenWidth
        // 240: srcX is 228 and wrapX is 196, so a 44 px piece from x 228 is copied first and a 196
        // px piece from x 0 is drawn at screen x 44.
        int srcX = cameraX % this.bufferWidth;
        int srcY = cameraY % this.bufferHeight;
        int wrapX = (cameraX + GameClient.screenWidth) % this.bufferWidth;
        int wrapY = (cameraY + GameClient.screenHeight) % this.bufferHeight;
        this.game.logTiming("移画布前...");
        if (wrapX > srcX) {
            if (wrapY > srcY) {
                this.drawBufferRegion(srcX, srcY, GameClient.screenWidth, GameClient.screenHeight, 0, 0);
            } else {
                this.drawBufferRegion(srcX, srcY, GameClient.screenWidth, GameClient.screenHeight - wrapY, 0, 0);
                this.drawBufferRegion(srcX, 0, GameClient.screenWidth, wrapY, 0, GameClient.screenHeight - wrapY);
            }
        } else if (wrapY > srcY) {
            this.drawBufferRegion(srcX, srcY, GameClient.screenWidth - wrapX, GameClient.screenHeight, 0, 0);
            this.drawBufferRegion(0, srcY, wrapX, GameClient.screenHeight, GameClient.screenWidth - wrapX, 0);
        } else {
            this.drawBufferRegion(srcX, srcY, GameClient.screenWidth - wrapX, GameClient.screenHeight - wrapY, 0, 0);
            this.drawBufferRegion(srcX, 0, GameClient.screenWidth - wrapX, wrapY, 0, GameClient.screenHeight - wrapY);
            this.drawBufferRegion(0, srcY, wrapX, GameClient.screenHeight - wrapY, GameClient.screenWidth - wrapX, 0);
            this.drawBufferRegion(0, 0, wrapX, wrapY, GameClient.screenWidth - wrapX, GameClient.screenHeight - wrapY);
        }

    }

    /**
     * Runs only when isAccountLocked is true. Animated ids need only a header in tileInfoCache,
     * because loadTileset does not cache their images. For example, id 82 draws animation 3082
     * centred on the object's box, using the entry's transform.
     */
    private void drawAnimatedTiles() {
        if (GameClient.isAccountLocked() && tileEntries != null && tileInfoCache != null && tilesetCache != null) {
            for (int i = 0; i < this.tileEntries.length; ++i) {
                long entry = this.tileEntries[i];
                int tilesetId = (int) (entry & 4095L);
                String key = tilesetId + "";
                int transform = (int) (entry >> 12 & 7L);
                int cell = (int) (entry >> 15 & 8191L);
                int column = this.columnOf(cell);
                int tileX = GameView.tileSize * column;
                int tileBottom = (this.rowOf(cell) + 1) * GameView.tileSize;
                if (tileInfoCache != null && this.tileInfoCache.containsKey(key)) {
                    MapObject info = (MapObject) this.tileInfoCache.get(key);
                    if (info != null) {
                        int tileWidth = info.pixelX;
                        int tileHeight = info.pixelY;
                        if (tileWidth < 0) {
                            tileWidth += 256;
                        }

                        if (tileHeight < 0) {
                            tileHeight += 256;
                        }

                        for (int j = 0; j < animatedTileIds.length; ++j) {
                            if (animatedTileIds[j] == tilesetId) {
                                TextRenderer.draw(GameClient.getAnimation(animatedTileIds[j] + 3000), tileX - cameraX + tileWidth / 2, tileBottom - cameraY - tileHeight / 2, transform);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns false whenever isAccountLocked is false, so animated ids are then handled like
     * ordinary tiles.
     */
    private boolean isAnimatedTile(int tilesetId) {
        boolean result = false;
        if (GameClient.isAccountLocked()) {
            for (int i = 0; i < animatedTileIds.length; ++i) {
                if (animatedTileIds[i] == tilesetId) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Clamps the result to the range 0 to mapColumns-1. It requires mapColumns > 0, since % by
     * zero throws ArithmeticException.
     */
    public int columnOf(int cell) {
        int column = cell % this.mapColumns;
        if (column <= 0) {
            column = 0;
        }

        if (column >= this.mapColumns - 1) {
            column = this.mapColumns - 1;
        }

        return column;
    }

    /**
     * Row-major and -1 outside the map: with 20 columns, (5, 2) gives 45.
     */
    public int indexOf(int x, int y) {
        return x >= 0 && x < this.mapColumns && y >= 0 && y < this.mapRows ? this.mapColumns * y + x : -1;
    }

    /**
     * Reads a header (type word, width, height, then palettes, each a byte length followed by
     * ints) and a body chosen by getTileType. Types 1 and other values read no image data. On any
     * exception it returns null, and nothing is cached if the failure comes before the puts.
     */
    public Tileset loadTileset(String key, byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        MapObject info = new MapObject();
        Tileset tileset = new Tileset();

        try {
            info.typeCode = dataInputStream.readInt();
            short width = dataInputStream.readShort();
            info.pixelX = width;
            short height = dataInputStream.readShort();
            info.pixelY = height;
            int[][] palettes = new int[dataInputStream.readByte()][];

            for (int i = 0; i < palettes.length; ++i) {
                palettes[i] = new int[dataInputStream.readByte()];

                for (int j = 0; j < palettes[i].length; ++j) {
                    palettes[i][j] = dataInputStream.readInt();
                }
            }

            // Type 0 loads the image data and then adds frame 0 again at tile size; type 2 only
            // loads the data.
            switch (this.getTileType(info.typeCode)) {
                case 0:
                    tileset.loadData(dataInputStream);
                    tileset.addFrame(tileset.getFrame(0), GameView.tileSize);
                    break;
                case 1:
                default:
                    break;
                case 2:
                    tileset.loadData(dataInputStream);
                    break;
                case 3: {
                    // recolours the first frame of another tileset through a palette
                    short baseTilesetId = dataInputStream.readShort();
                    // The read byte is raised by one here and again when used as an index, so a
                    // read value of 0 selects palettes[2].
                    byte paletteIndex = (byte) (dataInputStream.readByte() + 1);
                    // The base tileset must already be in tilesetCache, so it has to come earlier
                    // in the map's list. Otherwise a NullPointerException is caught and null is
                    // returned.
                    Image baseImage = ((Tileset) tilesetCache.get(baseTilesetId + "")).getFrame(0);
                    int[] pixels = new int[width * height];
                    baseImage.getRGB(pixels, 0, width, 0, 0, width, height);

                    for (int i = 0; i < pixels.length; ++i) {
                        // Each pixel is looked up in palettes[0], and the position found picks the
                        // same slot in the target palette.
                        int colorIndex = ImageTools.indexOfValue(pixels[i], palettes[0]);
                        pixels[i] = palettes[paletteIndex + 1][colorIndex];
                    }

                    tileset.setFrames(new Image[]{Image.createRGBImage(pixels, width, height, true)});
                    break;
                }
            }

            // Animated tilesets still get a header stored below, which drawAnimatedTiles needs for
            // sizing.
            if (!isAnimatedTileset(key)) {
                tilesetCache.put(key, tileset);
            }

            tileInfoCache.put(key, info);
            GameClient.logMessage("加载图素, setId=" + this.getTilesetId(info.typeCode) + ", 数据长度=" + data.length);
        } catch (Exception e) {
            GameClient.logMessage("error tilesetid=" + key);
            return null;
        } finally {
            try {
                dataInputStream.close();
                inputStream.close();
            } catch (Exception e) {
            }

        }

        return tileset;
    }

    /**
     * Does nothing until a map has been loaded. The buffer is created once and then scrolled on
     * every call.
     */
    public void update() {
        if (tileFlags != null) {
            if (bufferImage == null) {
                initBuffers();
            }

            scrollView();
        }
    }

    protected void drawCell(int x, int y, int tileIndex, int tileFlags) {
        if (tileFlags == -1) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(x, y, GameView.tileSize, GameView.tileSize);
        } else {
            // Unpacks the tileset id, frame and transform fields of the cell's flag word.
            drawTileSprite(bufferGraphics, tileFlags >> 21 & 127, x, y, tileFlags >> 13 & 255, tileFlags >> 28 & 7);
        }

    }

    /**
     * Record order: cell short, type short, kind byte, UTF name, flag byte. All five arrays are
     * replaced on every call.
     */
    public void readSpawns(DataInputStream dataInputStream) throws IOException {
        this.spawnCount = dataInputStream.readByte();
        this.spawnIndices = new short[this.spawnCount];
        this.spawnTypes = new short[this.spawnCount];
        this.spawnKinds = new byte[this.spawnCount];
        this.spawnFlags = new byte[this.spawnCount];
        this.spawnNames = new String[this.spawnCount];

        for (int i = 0; i < this.spawnCount; ++i) {
            this.spawnIndices[i] = dataInputStream.readShort();
            this.spawnTypes[i] = dataInputStream.readShort();
            this.spawnKinds[i] = dataInputStream.readByte();
            this.spawnNames[i] = dataInputStream.readUTF();
            this.spawnFlags[i] = dataInputStream.readByte();
        }

    }

    public void drawSpawns(boolean showNames) {
        if (this.mapColumns > 0) {
            for (int i = 0; i < this.spawnCount; ++i) {
                // x is the cell's horizontal centre and y its bottom edge, in screen space; the
                // view test uses a tile-sized box starting at the cell's left edge and half a tile
                // down.
                int x = this.spawnIndices[i] % this.getWidthTiles() * GameView.tileSize - cameraX + GameView.tileSize / 2;
                int y = this.spawnIndices[i] / this.getWidthTiles() * GameView.tileSize - cameraY + GameView.tileSize;
                if (GameClient.isInView(x - GameView.tileSize / 2 + cameraX, y - GameView.tileSize / 2 + cameraY, GameView.tileSize, GameView.tileSize)) {
                    // Without names each spawn gets a marker sprite, chosen by demo mode. With
                    // names, a label box is drawn 20 px above the tile above the spawn.
                    if (!showNames) {
                        if (GameClient.isDemoMode()) {
                            TextRenderer.drawSpriteFlag(GameClient.getAnimation(2300), x, y, 1, 0);
                        } else {
                            TextRenderer.drawSpriteFlag(GameClient.getAnimation(2202), x, y, 2, 0);
                        }
                    } else if (this.spawnNames != null) {
                        MenuScreen.drawLabelBox(x, y - GameView.tileSize - 20, this.spawnNames[i], 17);
                    }
                }
            }
        }

    }

    public void loadMap(byte[] mapData, String tileDir) {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // Null or empty data or an empty tile directory is ignored. Exceptions from parsing end
        // the load without any report.
        if (mapData != null && mapData.length != 0 && tileDir != null && !tileDir.equals("")) {
            try {
                byteArrayInputStream = new ByteArrayInputStream(mapData);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                loadMapData(dataInputStream, tileDir);
            } catch (Exception e) {
                return;
            } finally {
                try {
                    dataInputStream.close();
                    byteArrayInputStream.close();
                } catch (Exception e) {
                }

            }

        }

    }

    /**
     * Reads mapDir/mapId.map. If the resource is absent, it asks the network client for the map by
     * id and returns false without changing the current map.
     */
    public boolean loadMapFile(NetworkClient client, int mapId, String mapDir, String tileDir) {
        String mapPath = mapDir + "/" + mapId + ".map";
        byte[] mapData = ImageTools.readResource(mapPath);
        boolean loaded;
        if (mapData != null) {
            this.loadMap(mapData, tileDir);
            loaded = true;
        } else {
            client.requestResource(2, mapId);
            loaded = false;
        }

        return loaded;
    }

    /**
     * At least 1, so the spawn position maths does not divide by zero before a map is loaded.
     */
    public int getWidthTiles() {
        return Math.max(this.mapColumns, 1);
    }

    /**
     * Clamps the result to the range 0 to mapRows-1, with the same non-zero column requirement as
     * columnOf.
     */
    public int rowOf(int cell) {
        int row = cell / this.mapColumns;
        if (row <= 0) {
            row = 0;
        }

        if (row >= this.mapRows - 1) {
            row = this.mapRows - 1;
        }

        return row;
    }

    /**
     * Outside the map this returns 0 rather than -1. With a tile size of 16 and 20 columns, (40,
     * 35) is row 2, column 2, so cell 42.
     */
    public int indexAtPixel(int x, int y) {
        return x < 0 || x >= this.pixelWidth || y < 0 || y >= this.pixelHeight ? 0 : y / GameView.tileSize * this.mapColumns + x / GameView.tileSize;
    }

    /**
     * Bits 3-10 of the type word.
     */
    public final int getTileKind(int typeCode) {
        return typeCode >> 3 & 255;
    }

    public void render() {
        // In demo mode the buffer is scrolled here; otherwise update is not run by this method.
        if (GameClient.isDemoMode()) {
            this.update();
        }

        this.drawAnimatedTiles();
        GameClient.instance.logTiming("画完地表");
        this.drawSpawns(false);
        this.unusedHook();
        if (GameClient.showBlockedCells) {
            int startCol = cameraX / GameView.tileSize;
            int startRow = cameraY / GameView.tileSize;
            int width = GameClient.screenWidth;
            int height = GameClient.screenHeight;

            // outlines blocked cells in red
            for (int row = startRow; row < 0 + height / GameView.tileSize + 2 + startRow; ++row) {
                for (int col = startCol; col < 0 + width / GameView.tileSize + 2 + startCol; ++col) {
                    if (col >= 0 && row >= 0 && row < this.mapRows && col < this.mapColumns && !this.isWalkable(col, row)) {
                        GameClient.gfx.setColor(16711680);
                        GameClient.gfx.fillRect(GameView.tileSize * col - cameraX + 1, GameView.tileSize * row - cameraY + 1, GameView.tileSize - 2, GameView.tileSize - 2);
                    }
                }
            }
        }

    }

    /**
     * Takes x as the column and y as the row, matching the [row][column] layout of tileFlags.
     */
    public boolean isWalkable(int x, int y) {
        return (this.tileFlags[y][x] >> 31 & 1) != 1;
    }

    /**
     * Bits 11-19 of the type word.
     */
    public final int getTilesetId(int typeCode) {
        return typeCode >> 11 & 511;
    }

    public void initBuffers() {
        if (bufferImage == null || bufferGraphics == null) {
            System.gc();
            // With a screen width of 240 and a tile size of 16: (240 + 31) / 16 = 16 tiles, which
            // is 256 px, plus one tile gives 272. The buffer is therefore always at least one tile
            // wider than the view range scrollView redraws.
            bufferWidth = (GameClient.screenWidth + GameView.tileSize * 2 - 1) / GameView.tileSize * GameView.tileSize + GameView.tileSize;
            bufferHeight = (GameClient.screenHeight + GameView.tileSize * 2 - 1) / GameView.tileSize * GameView.tileSize + GameView.tileSize;
            bufferImage = Image.create(this.bufferWidth, this.bufferHeight);
            bufferGraphics = bufferImage.getGraphics();
        }

        // Marks the buffer invalid even when it already exists, so the next scrollView redraws the
        // whole view.
        bufferValid = false;
    }

    /**
     * Cell centre x, using getWidthTiles so that a column count of 0 does not cause a division by
     * zero.
     */
    public short spawnPixelX(int cell) {
        return (short) (cell % this.getWidthTiles() * GameView.tileSize + GameView.tileSize / 2);
    }

    public void drawOverlayObjects() {
        if (tileEntries != null && tileInfoCache != null && this.tilesetCache != null) {
            for (int i = 0; i < this.tileEntries.length; ++i) {
                long entry = this.tileEntries[i];
                int tilesetId = (int) (entry & 4095L);
                String key = tilesetId + "";
                byte transform = (byte) (entry >> 12 & 7L);
                int cell = (int) (entry >> 15 & 8191L);
                if (!this.isAnimatedTile(tilesetId)) {
                    MapObject info = (MapObject) this.tileInfoCache.get(key);
                    Tileset tileset = (Tileset) this.tilesetCache.get(key);
                    // Only multi-frame objects with a non-zero kind are drawn here. Their frame 0
                    // goes straight onto the screen, with the same bottom alignment and unsigned
                    // height as drawRegion.
                    if (info != null && tileset != null && tileset.frameCount() != 1 && this.getTileKind(info.typeCode) > 0) {
                        int x = this.columnOf(cell) * GameView.tileSize - cameraX;
                        int y = (this.rowOf(cell) + 1) * GameView.tileSize - cameraY - (info.pixelY < 0 ? info.pixelY + 256 : info.pixelY);
                        Image frame = tileset.getFrame(0);
                        ImageUtil.drawTransformed(GameClient.gfx, frame, transform, x, y, 20);
                    }
                }
            }
        }

        this.drawEffects();
    }

    /**
     * Empties both tileset tables and the pending objects, drops the game's map cache, and
     * blackens a screen-sized area at the buffer's top-left.
     */
    public void clear() {
        tileInfoCache.clear();
        pendingObjects.removeAllElements();
        tilesetCache.clear();
        this.game.mapCache = null;
        if (bufferGraphics != null) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, GameClient.screenWidth, GameClient.screenHeight);
        }

    }

    /**
     * Cell centre y, unlike drawSpawns, which anchors to the cell's bottom edge.
     */
    public short spawnPixelY(int cell) {
        return (short) (cell / this.getWidthTiles() * GameView.tileSize + GameView.tileSize / 2);
    }

    /**
     * Bit 0 clear gives 0; otherwise bit 1 gives 1, bit 2 gives 3, and neither gives 2. A type
     * word of 5 therefore gives 3.
     */
    public final int getTileType(int typeCode) {
        return this.isBlocking(typeCode) ? 0 : (this.hasFlagBit1(typeCode) ? 1 : (this.isPassable(typeCode) ? 3 : 2));
    }

    public final boolean hasFlagBit1(int typeCode) {
        return (typeCode >> 1 & 1) == 1;
    }

    public final boolean isBlocking(int typeCode) {
        return (typeCode & 1) != 1;
    }

    public final boolean isPassable(int typeCode) {
        return (typeCode >> 2 & 1) == 1;
    }

    /**
     * Same test as isAnimatedTile, but on the string key, and also only when isAccountLocked is
     * true.
     */
    private boolean isAnimatedTileset(String key) {
        boolean result = false;
        if (GameClient.isAccountLocked()) {
            for (int i = 0; i < animatedTileIds.length; ++i) {
                if (ImageTools.equalsSafe(animatedTileIds[i] + "", key)) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Map layout: tileset ids, frame lists each tagged with an owner byte, the column and row
     * counts, a flag word per cell, then the object entries. Fields read before an exception are
     * kept.
     */
    private void loadMapData(DataInputStream stream, String tileDir) {
        byte[][] frameLists = null;
        byte[] frameOwners = null;

        try {
            this.tilesetIds = new short[stream.readByte()];
            for (int i = 0; i < this.tilesetIds.length; ++i) {
                this.tilesetIds[i] = stream.readShort();
            }

            frameLists = new byte[stream.readByte()][];
            frameOwners = new byte[frameLists.length];

            for (int i = 0; i < frameLists.length; ++i) {
                frameOwners[i] = stream.readByte();
                frameLists[i] = new byte[stream.readByte()];

                for (int j = 0; j < frameLists[i].length; ++j) {
                    frameLists[i][j] = stream.readByte();
                }
            }

            this.mapColumns = stream.readByte();
            this.mapRows = stream.readByte();
            this.pixelWidth = (short) (this.mapColumns * GameView.tileSize);
            this.pixelHeight = (short) (this.mapRows * GameView.tileSize);
            this.tileFlags = new int[this.mapRows][this.mapColumns];

            for (byte row = 0; row < this.mapRows; ++row) {
                for (int col = 0; col < this.mapColumns; ++col) {
                    this.tileFlags[row][col] = stream.readInt();
                }
            }

            // The entry count is a signed short.
            this.tileEntries = new long[stream.readShort()];

            for (int i = 0; i < this.tileEntries.length; ++i) {
                this.tileEntries[i] = stream.readLong();
            }
        } catch (Exception e) {
            // a truncated map still loads the tilesets listed so far
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }

        }

        // Only the image cache is emptied here; tileInfoCache keeps headers until clear is called.
        this.tilesetCache.clear();

        for (int i = 0; i < this.tilesetIds.length; ++i) {
            short tilesetId = this.tilesetIds[i];
            String tilesetPath = tileDir + "/" + tilesetId + ".tpx";
            byte[] tilesetData = ImageTools.readResource(tilesetPath);
            // Files of one byte or less are treated as absent and requested over the network.
            if (tilesetData != null && (tilesetData == null || tilesetData.length > 1)) {
                String key = "" + this.tilesetIds[i];

                try {
                    GameClient.logMessage(key);
                    Tileset tileset = this.loadTileset(key, tilesetData);

                    for (int j = 0; j < frameOwners.length; ++j) {
                        // Owners are bytes, so only tileset ids from -128 to 127 can match a frame
                        // list.
                        if (this.tilesetIds[i] == frameOwners[j] && tileset != null) {
                            for (int k = 0; k < frameLists[j].length; ++k) {
                                byte[] frameData = null;
                                tileset.loadFrame(frameLists[j][k], frameData);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Set even when loadTileset returned null, because the file itself was found; ids
                // that were requested over the network stay in the list.
                this.tilesetIds[i] = -1;
            } else {
                GameClient.netConnection.requestResource(1, tilesetId);
                GameClient.logMessage(GameClient.currentMapId + "本地缺少图素--->" + this.tilesetIds[i]);
            }
        }

    }
}
