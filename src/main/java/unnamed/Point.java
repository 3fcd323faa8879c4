/*
 * Mutable integer 2D point that compares by value on x and y.
 */
package unnamed;

class Point {

    public int x;
    public int y;

    public Point() {
        x = y = 0;
    }

    public Point(int px, int py) {
        x = px;
        y = py;
    }

    public void set( int px, int py )
    {
        x = px;
        y = py;
    }

    @Override
    public Object clone() {
        Point p = new Point( x, y );
        return p;
    }

    @Override
    public boolean equals( Object obj )
    {
        boolean result = false;
        if( obj instanceof Point )
        {
            Point p = (Point)obj;
            if( p.x == x && p.y == y )
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // (1, 2) hashes to 258. Equal points always share a hash, but different points can
        // collide, such as (0, 256) and (1, 0).
        return (x << 8) + y;
    }
}
