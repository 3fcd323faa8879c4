package unnamed;

import java.util.Vector;

public class TextLayout
{
    /**
     * Font used for char widths when Game.isDebug is off. It starts as JobData.normalSize and
     * setFont replaces it.
     */
    private static Range font;
    
    /**
     * Returns the pixel width of msg with markup taken out; null gives 0. A valid markup code
     * consumes its digits without adding width, and an invalid one counts its marker as one char.
     */
    public static final int measureWidth( String msg )
    {
        if( msg == null )
        {
            return 0;
        }
        int tw = 0;
        char[] cArray = msg.toCharArray();
        for( int i = 0; i < cArray.length; ++i )
        {
            int cw;
            // In debug mode widths come from GameClient.glyphWidth, which setFont measures, rather than from
            // the font.
            if( !GameClient.isDebug )
            {
                cw = TextLayout.font.charWidth( cArray[ i ] );
            }
            else if( BitmapFont.isHalfWidth( (short)cArray[ i ] ) )
            {
                cw = GameClient.glyphWidth / 2;
            }
            else
            {
                cw = GameClient.glyphWidth;
            }
            switch( cArray[ i ] )
            {
                case '{':
                {
                    // "{text^data}" tag: only the text before '^' is measured
                    int headerEnd = msg.indexOf( 94, i );
                    int tagEnd = msg.indexOf( 125, headerEnd );
                    // For "{ab^x}" the two head chars are counted and i jumps to the '}', so "^x}"
                    // adds nothing. Without both a '^' and a later '}', the '{' counts as a plain
                    // char.
                    if( headerEnd == -1 || tagEnd == -1 )
                    {
                        tw += cw;
                        break;
                    }
                    for( int j = i + 1; j < headerEnd; ++j )
                    {
                        tw += cw;
                    }
                    i = tagEnd;
                    break;
                }
                case '|':
                {
                    // '|' followed by a two-digit palette index
                    try
                    {
                        // When fewer than two chars follow or they are not digits, the parse
                        // throws and the '|' counts as one char. For "|05" with 5 below the
                        // palette size, both digits are skipped and add no width.
                        int idx = Integer.parseInt( msg.substring( i + 1, i + 3 ) );
                        if( idx < MenuScreen.paletteColors.length )
                        {
                            i += 2;
                            break;
                        }
                    }
                    catch( Exception ex )
                    {
                        tw += cw;
                        break;
                    }
                    // An index at or past the palette size also counts only the '|', and its
                    // digits are measured on the next passes as plain chars.
                    tw += cw;
                    break;
                }
                case '\u03ba':
                {
                    // '\u03ba' followed by a three-digit inline sprite code
                    try
                    {
                        // Code 312 gives bank 3, frame 12. If that sprite loads, the whole
                        // four-char code counts as GameClient.iconSize; otherwise the marker counts as a
                        // char.
                        int spriteCode = Integer.parseInt( msg.substring( i + 1, i + 4 ) );
                        byte bank = (byte)(spriteCode / 100);
                        byte frameIndex = (byte)(spriteCode % 100);
                        if( GameClient.loadSprite( bank, frameIndex ) == null )
                        {
                            tw += cw;
                            break;
                        }
                        cw = GameClient.iconSize;
                        tw += cw;
                        i += 3;
                        break;
                    }
                    catch( Exception ex2 )
                    {
                        tw += cw;
                        break;
                    }
                }
                default:
                {
                    tw += cw;
                    break;
                }
            }
        }
        return tw;
    }
    
    /**
     * Scans left to right and replaces matches that do not overlap; replaceText("aaa", "aa", "b")
     * gives "ba" because the scan resumes after each match.
     */
    public static String replaceText( String text, String search, String replacement )
    {
        int findLength = search.length();
        int textLength = text.length();
        int index = 0;
        int segment = 0;
        String result = "";
        while( index < textLength )
        {
            if( text.substring( index ).startsWith( search ) )
            {
                result += text.substring( segment, index ) + replacement;
                index += findLength;
                segment = index;
            }
            else
            {
                ++index;
            }
        }
        return result + text.substring( segment );
    }
    
    /**
     * Goes back to JobData.normalSize, which also refreshes glyphWidth and fontHeight through
     * setFont.
     */
    public static void resetFont()
    {
        setFont( JobData.normalSize );
    }
    
    /**
     * Also sets GameClient.glyphWidth, the width of one reference glyph, and GameClient.fontHeight, the line height,
     * both cast to byte. The debug-mode width code and the minimum wrap width depend on these.
     */
    public static void setFont( Range r )
    {
        TextLayout.font = r;
        GameClient.glyphWidth = (byte)TextLayout.font.charWidth( '\u7e41' );
        GameClient.fontHeight = (byte)TextLayout.font.getHeight();
        GameClient.gfx.setFont( r );
    }
    
    /**
     * In debug mode with a bitmap font loaded, it draws in g's current color and passes 1 as the
     * outline argument, the same value drawTextShadow reads as no outline. Otherwise it draws
     * straight onto g.
     */
    public static void drawTextPlain( Canvas2 g, String text, int x, int y, int anchor )
    {
        if( GameClient.isDebug && GameClient.resourceLoader.bitmapFont != null )
        {
            GameClient.resourceLoader.bitmapFont.drawString( g, text, x, y, g.getColor(), 1, anchor );
        }
        else
        {
            g.drawString( text, x, y, anchor );
        }
    }
    
    public static final void drawTextWithOutline( Canvas2 g, String text, int x, int y, int color, int outlineColor, int alignment )
    {
        // Null text draws nothing. The fallback path outlines the text through drawTextShadow,
        // which also sets g's font.
        if( text == null )
        {
            return;
        }
        if( GameClient.isDebug && GameClient.resourceLoader.bitmapFont != null )
        {
            GameClient.resourceLoader.bitmapFont.drawString( g, text, x, y, color, outlineColor, alignment );
        }
        else
        {
            drawTextShadow( g, text, x, y, color, outlineColor, alignment );
        }
    }
    
    /**
     * Same routing as drawTextPlain, but it always draws on GameClient.gfx in its current color.
     */
    public static void drawTextOnScreen( String text, int x, int y, int alignment )
    {
        if( GameClient.isDebug && GameClient.resourceLoader.bitmapFont != null )
        {
            GameClient.resourceLoader.bitmapFont.drawString( GameClient.gfx, text, x, y, GameClient.gfx.getColor(), 1, alignment );
        }
        else
        {
            GameClient.gfx.drawString( text, x, y, alignment );
        }
    }
    
    public static void drawTextWithStyle( String text, int x, int y, int anchor, int color )
    {
        if( GameClient.isDebug && GameClient.resourceLoader.bitmapFont != null )
        {
            GameClient.resourceLoader.bitmapFont.drawString( GameClient.gfx, text, x, y, color, 1, anchor );
        }
        else
        {
            // Leaves GameClient.gfx set to color after drawing, while the bitmap path passes color
            // without changing gfx.
            GameClient.gfx.setColor( color );
            GameClient.gfx.drawString( text, x, y, anchor );
        }
    }
    
    public static final String[] wrapText( String str, int maxWidth )
    {
        // Trims leading and trailing whitespace first and passes no tag list, so no tags are
        // collected.
        return wrapTextWithTags( str.trim(), maxWidth, GameClient.iconSize, null );
    }
    
    /**
     * Splits str into lines no wider than maxWidth, breaking mid-word where needed. Null gives
     * null. When tags is given, each '{head^body}' tag is added to it as {head, body}, in order.
     */
    public static final String[] wrapTextWithTags( String str, int maxWidth, int imgWidth, Vector tags )
    {
        if( str == null )
        {
            return null;
        }
        String text = "" + str;
        // Raising maxWidth to one glyph width lets at least one full-width char fit on a line in
        // debug mode.
        if( maxWidth < GameClient.glyphWidth )
        {
            maxWidth = GameClient.glyphWidth;
        }
        int pos = 0;
        int len = 0;
        // dest collects finished lines. text shrinks to the part not yet placed after each break,
        // so pos always counts from the start of the current line.
        Vector dest = new Vector();
        while( text.length() > pos )
        {
            char ch = text.charAt( pos );
            int cw;
            if( !GameClient.isDebug )
            {
                cw = TextLayout.font.charWidth( ch );
            }
            else if( BitmapFont.isHalfWidth( (short)ch ) )
            {
                cw = GameClient.glyphWidth / 2;
            }
            else
            {
                cw = GameClient.glyphWidth;
            }
            // This check runs before markup is handled. When the next char would overflow, the
            // text before pos becomes a line and the char starts the next one. With maxWidth 20
            // and 6-pixel chars, three chars fit (18) and the fourth (24) breaks.
            if( len + cw > maxWidth )
            {
                dest.addElement( text.substring( 0, pos ) );
                text = text.substring( pos );
                len = 0;
                pos = 0;
            }
            switch( ch )
            {
                // A '/' at the end of the text is an ordinary char. "/n" ends the line, and both
                // of its chars are dropped from the output.
                case '/':
                {
                    // "/n" forces a line break
                    if( text.length() <= pos + 1 )
                    {
                        ++pos;
                        len += cw;
                        break;
                    }
                    if( text.charAt( pos + 1 ) == 'n' )
                    {
                        dest.addElement( text.substring( 0, pos ) );
                        text = text.substring( pos + 2 );
                        pos = 0;
                        len = 0;
                        break;
                    }
                    ++pos;
                    len += cw;
                    break;
                }
                case '@':
                {
                    if( text.length() > pos + 1 && text.charAt( pos + 1 ) == '@' )
                    {
                        // Skips ahead to the next "/n", or to the end, without adding width.
                        int lineEnd = text.indexOf( "/n", pos );
                        // The skipped text stays in the line but is not measured; a "/n" found
                        // here then breaks the line on the next pass.
                        pos = lineEnd != -1 ? lineEnd : text.length();
                    }
                    else
                    {
                        ++pos;
                        len += cw;
                    }
                    break;
                }
                case '{':
                {
                    int headerEnd = text.indexOf( 94, pos );
                    int tagEnd = text.indexOf( 125, headerEnd );
                    // A tag is rewritten in text only when both a '^' and a later '}' exist;
                    // otherwise the '{' is passed over and adds no width.
                    if( headerEnd != -1 && tagEnd != -1 )
                    {
                        StringBuffer sb = new StringBuffer( text );
                        if( tags != null )
                        {
                            String head = text.substring( pos + 1, headerEnd );
                            String body = text.substring( headerEnd + 1, tagEnd );
                            tags.addElement( new String[] { head, body } );
                            GameClient.logMessage( head + "  ==> " + body );
                        }
                        sb.delete( pos, pos + 1 );
                        sb.delete( headerEnd - 1, tagEnd );
                        sb.insert( headerEnd - 1, str.substring( 0, 3 ) );
                        text = sb.toString();
                        GameClient.logMessage( text );
                    }
                    ++pos;
                    break;
                }
                case '|':
                {
                    try
                    {
                        // A valid two-digit palette code is skipped whole and adds no width. An
                        // out-of-range index or a parse failure counts the '|' as one char.
                        int idx = Integer.parseInt( text.substring( pos + 1, pos + 3 ) );
                        if( idx >= MenuScreen.paletteColors.length )
                        {
                            len += cw;
                            ++pos;
                        }
                        else
                        {
                            pos += 3;
                        }
                    }
                    catch( Exception ex )
                    {
                        ++pos;
                        len += cw;
                    }
                    break;
                }
                case '\u03ba':
                {
                    try
                    {
                        int spriteCode = Integer.parseInt( text.substring( pos + 1, pos + 4 ) );
                        byte bank = (byte)(spriteCode / 100);
                        byte frameIndex = (byte)(spriteCode % 100);
                        if( GameClient.loadSprite( bank, frameIndex ) != null )
                        {
                            // Unlike measureWidth, which counts a loaded icon as iconSize alone,
                            // this also adds the width of the marker char.
                            int iconWidth = cw + GameClient.iconSize;
                            len += iconWidth;
                        }
                        // Any parseable code advances three chars, adding the icon's width only
                        // when the sprite loads.
                        pos += 3;
                    }
                    catch( Exception ex2 )
                    {
                        ++pos;
                        len += cw;
                    }
                    break;
                }
                default:
                {
                    ++pos;
                    len += cw;
                    break;
                }
            }
        }
        // The remainder is always added, so non-null input gives at least one line, and "" gives
        // one empty string.
        dest.addElement( text );
        String[] ret = new String[ dest.size() ];
        dest.copyInto( ret );
        return ret;
    }
    
    /**
     * Null source gives null. Empty pieces between delimiters are kept, but an empty remainder is
     * dropped: "a,,b" gives {"a", "", "b"}, and "a," gives {"a"}.
     */
    public static final String[] splitText( String source, String delimiter )
    {
        if( source == null )
        {
            return null;
        }
        Vector parts = new Vector();
        while( true )
        {
            int index = source.indexOf( delimiter );
            if( index == -1 )
            {
                break;
            }
            int dLen = delimiter.length();
            parts.addElement( source.substring( 0, index ) );
            source = source.substring( index + dLen, source.length() );
        }
        if( source != null && !source.equals( "" ) )
        {
            parts.addElement( source );
        }
        String[] result = new String[ parts.size() ];
        parts.copyInto( result );
        return result;
    }
    
    public static void reloadFontIfNeeded()
    {
        // Only offline mode switches to JobData.boldSize; online, the current font stays as it is.
        if( GameClient.isOffline )
        {
            setFont( JobData.boldSize );
        }
    }
    
    /**
     * Draws text in outlineColor shifted one pixel left, right, up and down, then in color on top.
     * outlineColor == 1 skips the outline. Always uses JobData.normalSize on g.
     */
    public static void drawTextShadow( Canvas2 g, String text, int x, int y, int color, int outlineColor, int alignment )
    {
        g.setFont( JobData.normalSize );
        if( outlineColor != 1 )
        {
            g.setColor( outlineColor );
            g.drawString( text, x + 1, y, alignment );
            g.drawString( text, x, y + 1, alignment );
            g.setColor( outlineColor );
            g.drawString( text, x - 1, y, alignment );
            g.drawString( text, x, y - 1, alignment );
        }
        g.setColor( color );
        g.drawString( text, x, y, alignment );
    }
    
    static {
        // GameClient.glyphWidth and GameClient.fontHeight stay unset until setFont runs.
        font = JobData.normalSize;
    }
}
