/*
 * Draws text with a bitmap font whose 1-bit glyphs are loaded from a byte buffer into a table
 * keyed by character code, and falls back to the canvas font for characters with no glyph.
 * drawChars adds up each character's advance to align the whole run by anchor, then calls drawChar
 * for each character and moves right by the advance it returns. drawChar maps full-width
 * punctuation to ASCII, expands the glyph bits into an ARGB buffer with an optional one-pixel
 * outline, and either draws that buffer directly or caches it as an Image keyed by character and
 * colours. glyphSize and charSpacing are static, so loading glyphs changes them for every
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public class BitmapFont implements JobData {
    /**
     * Edge length in pixels of a square glyph; loadGlyphs replaces it with the first byte it
     * reads.
     */
    private static byte glyphSize = 12;
    /**
     * Advance for a full-width character; half-width characters advance half of it. loadGlyphs
     * sets it to glyphSize + 1.
     */
    public static byte charSpacing = BitmapFont.glyphSize;
    private static final char[][] punctuationMap;
    private int[] pixels;
    /**
     * Images built from glyphs, keyed by the character followed by colour and outline as one
     * string; only clearCache empties it.
     */
    private Hashtable imageCache;
    private Hashtable glyphTable;
    /**
     * Both constructors set this to the opposite of GameClient.isDemoMode(), and drawString passes
     * it as the cache flag.
     */
    public static boolean useGlyphCache;

    public BitmapFont() {
        this.imageCache = new Hashtable();
        this.glyphTable = new Hashtable();
        BitmapFont.useGlyphCache = !GameClient.isDemoMode();
    }

    public BitmapFont(final byte[] buffer) {
        this.imageCache = new Hashtable();
        this.loadGlyphs(buffer);
        BitmapFont.useGlyphCache = !GameClient.isDemoMode();
    }

    private boolean isWideBracket(final char c) {
        boolean result = false;
        switch (c) {
            case '\u300a':
            case '\uff09': {
                result = true;
            }
        }
        return result;
    }

    /**
     * Half-width characters advance half of charSpacing. The test runs on the code cast to short,
     * so 'A' (65) and codes 12280 to 12300 count as half-width.
     */
    public static boolean isHalfWidth(final short charCode) {
        return (-255 <= charCode && charCode <= 255) || (12280 <= charCode && charCode <= 12300);
    }

    private char toAsciiPunct(char c) {
        for (int i = 0; i < BitmapFont.punctuationMap.length; ++i) {
            if (BitmapFont.punctuationMap[i][0] == c) {
                c = BitmapFont.punctuationMap[i][1];
                break;
            }
        }
        return c;
    }

    public int drawChar(final Canvas2 gfx, final char c, int x, final int y, final int color, final int outline, final boolean useCache) {
        char newc = c;
        int offset = 0;
        newc = this.toAsciiPunct(newc);
        final Short key = new Short((short) newc);
        final byte[] glyph = (byte[]) this.glyphTable.get(key);
        // For the two characters isWideBracket accepts, the character is drawn half of charSpacing
        // further left.
        if (this.isWideBracket(newc)) {
            x -= BitmapFont.charSpacing / 2;
        }
        // With no glyph, the canvas font draws the character, and the advance is half or all of
        // the width of one wide character.
        if (glyph == null || glyph.length == 0) {
            gfx.setColor(color);
            gfx.drawChar(newc, x, y + GameClient.fontHeight, 36);
            if (isHalfWidth((short) newc)) {
                offset += TextLayout.measureWidth("国") / 2;
            }
            else {
                offset += TextLayout.measureWidth("国");
            }
        }
        else {
            boolean cache = useCache;
            // Images are cached only while gameState is STATE_WORLD or 24; in any other state the
            // glyph is drawn from the pixel buffer every time.
            if (cache && GameClient.gameState != GameClient.STATE_WORLD && GameClient.gameState != 24) {
                cache = false;
            }
            String cacheKey = newc + "" + color + outline;
            if (cache) {
                final Image img = (Image) this.imageCache.get(cacheKey);
                if (img != null) {
                    offset = 0;
                    // A cache hit returns the same advance as a freshly drawn glyph.
                    ImageUtil.drawImage(gfx, img, x, y, 20);
                    if (isHalfWidth((short) newc)) {
                        offset += BitmapFont.charSpacing / 2;
                    }
                    else {
                        offset += BitmapFont.charSpacing;
                    }
                    return offset;
                }
            }
            final int fg = color | 0xFF000000;
            final int size = BitmapFont.glyphSize + 2;
            // Each call allocates a new zeroed buffer; the zero tests below rely on pixels that
            // have not yet been written being 0.
            this.pixels = new int[size * size];
            // one bit per glyph pixel; the buffer has a one pixel border for the outline
            for (int i = 0; i < BitmapFont.glyphSize * BitmapFont.glyphSize; ++i) {
                // Bit i of the glyph is bit i % 8 of byte i / 8, in row-major order. Example with
                // glyphSize 12 and size 14: i = 13 is row 1, column 1, and maps to 1 * 14 + 1 + 1
                // + 14 = 30, which is row 2, column 2 of the bordered buffer.
                if ((glyph[i / 8] >> i % 8 & 0x1) == 0x1) {
                    final int index = i / BitmapFont.glyphSize * size + i % BitmapFont.glyphSize + 1 + size;
                    // An outline value of 1 means no outline. Otherwise each neighbour that is
                    // still empty gets the outline colour; a glyph pixel drawn later overwrites
                    // it, and an existing glyph pixel is never overwritten because only zero cells
                    // are painted.
                    if (outline != 1) {
                        final int oCol = outline | 0xFF000000;
                        if (this.pixels[index - 1] == 0) {
                            this.pixels[index - 1] = oCol;
                        }
                        if (this.pixels[index + 1] == 0) {
                            this.pixels[index + 1] = oCol;
                        }
                        if (this.pixels[index - size] == 0) {
                            this.pixels[index - size] = oCol;
                        }
                        if (this.pixels[index + size] == 0) {
                            this.pixels[index + size] = oCol;
                        }
                    }
                    this.pixels[index] = fg;
                }
            }
            // Half-width characters return half of charSpacing here; all other characters fall
            // through to a full charSpacing.
            if (cache) {
                final Image img = Image.createRGBImage(this.pixels, size, size, true);
                this.imageCache.put(cacheKey, img);
                ImageUtil.drawImage(gfx, img, x, y, 20);
                if (isHalfWidth((short) newc)) {
                    return BitmapFont.charSpacing / 2;
                }
            }
            else {
                try {
                    // Exceptions from drawRGB are ignored, so the advance is still returned.
                    gfx.drawRGB(this.pixels, 0, size, x, y, size, size, true);
                }
                catch (Exception e) {
                }
                if (isHalfWidth((short) newc)) {
                    return BitmapFont.charSpacing / 2;
                }
            }
            offset = BitmapFont.charSpacing;
        }
        return offset;
    }

    public void clearCache() {
        this.imageCache.clear();
    }

    public void drawString(final Canvas2 g, final String text, final int x, final int y, final int color, final int outline, final int anchor) {
        final char[] chars = text.toCharArray();
        this.drawChars(g, chars, x, y, color, outline, anchor, BitmapFont.useGlyphCache);
    }

    public void drawChars(final Canvas2 gfx, final char[] chars, final int x, final int y, final int color, final int outline, final int anchor, final boolean useCache) {
        int len = 0;
        for (int i = 0; i < chars.length; ++i) {
            // This width is used only for alignment, and follows the same half-width rule drawChar
            // applies to glyphs.
            len += (isHalfWidth((short) chars[i]) ? (BitmapFont.charSpacing / 2) : BitmapFont.charSpacing);
        }
        int currX = ImageUtil.alignX(x, len, anchor);
        final int currY = ImageUtil.alignY(y, BitmapFont.glyphSize, anchor);
        for (int j = 0; j < chars.length; ++j) {
            currX += this.drawChar(gfx, chars[j], currX, currY, color, outline, useCache);
        }
    }

    /**
     * Reads one byte for the glyph edge, a short for the glyph count, then for each glyph a short
     * character code and glyphSize * glyphSize / 8 bitmap bytes; with glyphSize 12 that is 144 / 8
     * = 18 bytes, and charSpacing becomes 13. Nothing is read when glyphTable already exists. On a
     * read error it returns false and keeps the glyphs read so far.
     */
    public boolean loadGlyphs(final byte[] dataBuffer) {
        boolean success = true;
        if (this.glyphTable == null) {
            this.glyphTable = new Hashtable();
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(dataBuffer);
            final DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                BitmapFont.glyphSize = dataInputStream.readByte();
                BitmapFont.charSpacing = (byte)(BitmapFont.glyphSize + 1);
                final int bitmapLen = BitmapFont.glyphSize * BitmapFont.glyphSize / 8;
                final short n = dataInputStream.readShort();
                for (int i = 0; i < n; ++i) {
                    final Short key = new Short(dataInputStream.readShort());
                    final byte[] bitmap = new byte[bitmapLen];
                    dataInputStream.read(bitmap);
                    this.glyphTable.put(key, bitmap);
                }
            }
            catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    static {
        // Pairs of full-width punctuation and their ASCII form, which toAsciiPunct searches in
        // order.
        punctuationMap = new char[][]{{'\uff08', '('}, {'\uff09', ')'}, {'\u3008', '<'}, {'\u3009', '>'}, {'\uff1f', '?'}, {'\uff01', '!'}, {'\uff0c', ','}, {'\uff1a', ':'}, {'\uff1b', ';'},};
    }
}
