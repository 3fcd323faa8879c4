/*
 * Sprite that moves toward a target point and draws itself with its animation each time update is
 * called. parts holds the animation frame state that TextRenderer reads and advances.
 */
package unnamed;

public class MovingSprite {
    public short x;
    public short y;
    public short[] parts;
    short kind;
    
    public MovingSprite(int k) {
        kind = (short)k;
    }
    
    /**
     * With above true it draws only when y >= destY, and with above false only when y < destY, so
     * for the same destination only one of the two calls draws.
     */
    public void update( int destX, int destY, int spd, boolean above )
    {
        if( above && y < destY )
        {
            return;
        }
        if( !above && y >= destY )
        {
            return;
        }
        if( parts == null )
        {
            parts = new short[ 3 ];
        }
        SpriteAnimation animation = GameClient.getAnimation( kind );
        int dist = MathUtil.distance( x, y, destX, destY );
        // A sprite outside the view jumps straight to the target instead of walking there.
        if( !GameClient.isInView( x, y, 5, 5 ) )
        {
            x = (short)destX;
            y = (short)destY;
        }
        else if( dist > 30 )
        {
            TextRenderer.setFrameState( animation, parts, 1 );
            // Each axis moves only while its gap is over 20, by 2/3 of spd toward the target; spd
            // 9 gives a 6-pixel step.
            if( Math.abs( destX - x ) > 20 )
            {
                x += (destX - x) / Math.abs( destX - x ) * spd * 2 / 3;
            }
            if( Math.abs( destY - y ) > 20 )
            {
                y += (destY - y) / Math.abs( destY - y ) * spd * 2 / 3;
            }
        }
        else
        {
            TextRenderer.setFrameState( animation, parts, 0 );
        }
        GameClient.screenRenderer.drawShadow( x - TileMap.cameraX, y - TileMap.cameraY );
        TextRenderer.drawAt( animation, x - TileMap.cameraX, y - TileMap.cameraY, parts, (byte)((destX >= x) ? 2 : 0) );
        TextRenderer.advance( animation, parts );
    }
}
