/*
 * Static helpers for the game client: bounds-checked array reads, rectangle and point tests, asset
 * loading, parsing of startup data, and recoloring of paletted PNG images. buildPalettedImage
 * drives the PNG path. findPaletteChunk finds the PLTE chunk and fills a shared three-int info
 * array, replacePaletteColor edits palette entries through that array, and writePaletteChecksum
 * runs last so the chunk checksum covers the final bytes. loadGameData reads the asset named by
 * Config.gameDataPath through readResource and fills static fields of GameClient and NetworkClient
 * from it in a fixed read order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTools implements JobData {
    static int markerIndex = 0;
    static int scratchIndex = 0;
    public static byte clampByte( byte value, int max )
    {
        if( value < 0 )
        {
            value = (byte)max;
        }
        else if( value > max )
        {
            value = 0;
        }
        return 0 <= value ? value : 0;
    }
    
    public static int clampInt( int value, int max )
    {
        if( value >= 0 )
        {
            if( value <= max )
            {
                max = value;
            }
            else
            {
                max = 0;
            }
        }
        return max >= 0 ? max : 0;
    }
    
    /**
     * True when the two rectangles share at least one pixel.
     */
    public static boolean rectsIntersect( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 )
    {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
    
    /**
     * Linear scan returning the first index holding target, or -1 when it is absent; an empty
     * array gives -1.
     */
    public static final int indexOfValue( int target, int[] data )
    {
        int len = data.length;
        for( int i = 0; i < len; ++i )
        {
            if( target == data[ i ] )
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Reads four bytes at pos as a big-endian signed int, the byte order PNG uses for chunk
     * lengths; bytes 00 00 00 0D give 13. The & 0xff on each byte stops its sign from spreading
     * into the higher bits.
     */
    private static final int readBigEndianInt( byte[] data, int pos )
    {
        return (data[ pos ] & 0xff) << 24 |
               (data[ pos + 1 ] & 0xff) << 16 |
               (data[ pos + 2 ] & 0xff) << 8 |
               (data[ pos + 3 ] & 0xff);
    }
    
    /**
     * Returns 0 for a null array or an out-of-range index, so a caller cannot tell a missing
     * element from a stored 0.
     */
    public static int getIntAt( int[] arr, int index )
    {
        if( index < 0 || arr == null || index >= arr.length )
        {
            return 0;
        }
        return arr[ index ];
    }
    
    /**
     * Works on a copy, so src is never altered. fromColors[i] is swapped for toColors[i], both
     * packed as 0xRRGGBB, so toColors needs at least as many entries as fromColors. Returns null
     * after logging when Image.createImage throws on the edited bytes.
     */
    public static final Image buildPalettedImage( byte[] src, int[] fromColors, int[] toColors )
    {
        byte[] copy = new byte[ src.length ];
        System.arraycopy( src, 0, copy, 0, src.length );
        int[] chunkInfo = new int[] { 0, 0, 0 };
        // Must run before any replacement, because the replace and checksum steps take their
        // offsets from chunkInfo.
        findPaletteChunk( copy, chunkInfo );
        for( int i = 0; i < fromColors.length; ++i )
        {
            replacePaletteColor( copy, chunkInfo, fromColors[ i ], toColors[ i ] );
        }
        // Runs after all edits, since the checksum has to cover the final palette bytes.
        writePaletteChecksum( copy, chunkInfo );
        Image img = null;
        try
        {
            img = Image.createImage( copy, 0, src.length );
        }
        catch( Exception ex )
        {
            GameClient.logMessage( "getPalettedImage  &&  " + ex.toString() );
        }
        return img;
    }
    
    /**
     * Same bounds rule as getIntAt: a null array or an out-of-range index gives 0.
     */
    public static short getShortAt( short[] arr, int index )
    {
        if( index < 0 || arr == null || index >= arr.length )
        {
            return (short)0;
        }
        return arr[ index ];
    }
    
    /**
     * Fields are read strictly in file order: a byte count, then that many (byte, UTF string)
     * pairs, then the server and start settings. A read error is swallowed, so fields read before
     * it stay set and the rest keep their old values. A missing resource leaves all of them
     * unchanged.
     */
    public static void loadGameData()
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            byte[] data = ImageTools.readResource( Config.gameDataPath );
            if( data != null )
            {
                bais = new ByteArrayInputStream( data );
                dis = new DataInputStream( bais );
                byte cnt = dis.readByte();
                GameClient.packedImage = new byte[ cnt ];
                GameClient.stringTable = new String[ cnt ];
                for( int i = 0; i < cnt; ++i )
                {
                    GameClient.packedImage[ i ] = dis.readByte();
                    GameClient.stringTable[ i ] = dis.readUTF();
                }
                GameClient.serverAddress = dis.readUTF();
                // Two ints joined with a dot; 1 and 4 give "1.4".
                GameClient.versionString = dis.readInt() + "." + dis.readInt();
                GameClient.startPort = dis.readInt();
                // This string is read only to move the stream forward; its value is discarded.
                dis.readUTF();
                GameClient.startUrl = dis.readUTF();
                GameClient.startParam = dis.readUTF();
                GameClient.isKeyLocked = dis.readBoolean();
                GameClient.startParamText = dis.readUTF();
                NetworkClient.gateway = dis.readUTF();
            }
        }
        catch( Exception ex ) {
        }
        finally {
            try {
                dis.close();
                bais.close();
            }
            catch( Exception ex2 ) {
            }
        }
    }
    
    // Walks the PNG chunks until the PLTE chunk; info = { palette start, CRC position, color count }
    private static final void findPaletteChunk( byte[] data, int[] info )
    {
        // Skips the 8-byte PNG signature so that index points at the first chunk.
        int index = 8;
        while( data[ index + 4 ] != 80 || data[ index + 5 ] != 76 ||
                data[ index + 6 ] != 84 || data[ index + 7 ] != 69 )
        {
            // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte checksum, hence
            // the jump of length + 12.
            index += readBigEndianInt( data, index ) + 8 + 4;
        }
        // Example: a PLTE chunk at index 33 with length 48 gives 16 colors, palette data from 41
        // and its checksum at 89.
        int paletteSize = readBigEndianInt( data, index );
        info[ 2 ] = paletteSize / 3;
        info[ 0 ] = index + 8;
        index += 8;
        info[ 1 ] = index + paletteSize;
    }
    
    /**
     * Compares each 3-byte entry with oldColor's RGB and rewrites only the first match, so a color
     * absent from the palette changes nothing. For 0xFF0000 the target bytes are -1, 0, 0,
     * matching how Java holds 0xFF as a signed byte.
     */
    private static final void replacePaletteColor( byte[] data, int[] info, int oldColor, int newColor )
    {
        byte targetR = (byte)(oldColor >> 16 & 255);
        byte targetG = (byte)(oldColor >> 8 & 255);
        byte targetB = (byte)(oldColor & 255);
        int offset = info[ 0 ];
        for( int i = 0; i < info[ 2 ]; ++i )
        {
            if( targetR == data[ offset ] && targetG == data[ offset + 1 ] && targetB == data[ offset + 2 ] )
            {
                data[ offset ] = (byte)(newColor >> 16 & 255);
                data[ offset + 1 ] = (byte)(newColor >> 8 & 255);
                data[ offset + 2 ] = (byte)(newColor & 255);
                break;
            }
            offset += 3;
        }
    }
    
    /**
     * Edges are inclusive: with rx = 10 and rw = 5, every px from 10 to 15 passes.
     */
    public static final boolean isInsideRect( int px, int py, int rx, int ry, int rw, int rh )
    {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }
    
    public static final boolean isInsideRectExcluding( int px, int py, int rx, int ry, int ex, int ey, int ew, int eh )
    {
        return px > ex - rx && px < ex + ew && py > ey - ry && py < ey + eh;
    }
    
    /**
     * A null a gives false, and a.equals(null) is false as well, so two nulls do not count as
     * equal.
     */
    public static boolean equalsSafe( String a, String b )
    {
        return a != null && a.equals( b );
    }
    
    /**
     * Copies the asset into memory with 128-byte reads until read returns -1. Returns null when
     * opening or reading throws, after printing the stack trace.
     */
    public static byte[] readResource( String resourceName )
    {
        byte[] result = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try
        {
            byte[] tmp = new byte[ 128 ];
            is = GameClient.midlet.openAsset( resourceName );
            baos = new ByteArrayOutputStream();
            int readBytes;
            while( true )
            {
                readBytes = is.read( tmp );
                if( readBytes == -1 )
                {
                    break;
                }
                baos.write( tmp, 0, readBytes );
            }
            baos.flush();
            result = baos.toByteArray();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                baos.close();
                is.close();
            }
            catch( Exception ex2 )
            {
                ex2.printStackTrace();
            }
        }
        return result;
    }
    
    // Recomputes the CRC of the PLTE chunk after the palette was edited
    private static final void writePaletteChecksum( byte[] data, int[] info )
    {
        // Covers the 4 type bytes before the palette plus the palette data, then stores the result
        // big-endian at the checksum position found by findPaletteChunk.
        int checksum = MathUtil.checksum( data, info[ 0 ] - 4, info[ 2 ] * 3 + 4 );
        data[ info[ 1 ] ] = (byte)(checksum >> 24 & 255);
        data[ info[ 1 ] + 1 ] = (byte)(checksum >> 16 & 255);
        data[ info[ 1 ] + 2 ] = (byte)(checksum >> 8 & 255);
        data[ info[ 1 ] + 3 ] = (byte)(checksum & 255);
    }
}
