package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.zip.CRC32;

/** Distances, inclusive random numbers, CRC-32, string bytes and the joystick direction key. */
public class MathUtil {
    private static final Random rnd = new Random();

    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt(distanceSquared(x1, y1, x2, y2));
    }

    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    public static int axisDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Uniform in [lo, hi], both ends included. */
    public static int random(int lo, int hi) {
        if (hi < lo) {
            return lo;
        }
        return lo + rnd.nextInt(hi - lo + 1);
    }

    /** CRC-32 as PNG chunks use it. */
    public static int checksum(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return (int) crc.getValue();
    }

    public static byte[] toBytes(String s) {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /**
     * Key code of the direction from the joystick centre to (px, py): up 8192, down 16384,
     * left 32768, right 65536; 0 outside the radius or with no touch.
     */
    public static int joystickKey(int px, int py, int cx, int cy, int radius) {
        if (px <= 0 || py <= 0) {
            return 0;
        }
        int dx = px - cx;
        int dy = py - cy;
        if (dx * dx + dy * dy > radius * radius) {
            return 0;
        }
        if (dx == 0 && dy == 0) {
            return 0;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 32768 : 65536;
        }
        return dy < 0 ? 8192 : 16384;
    }
}
