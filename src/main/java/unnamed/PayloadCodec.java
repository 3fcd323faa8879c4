/*
 * Inflates a zlib stream held in memory and returns the uncompressed bytes, copying 1 KB chunks
 * until the stream reports no more data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Decodes a reply payload sent with flag 0: zlib-compressed bytes.
 */
public class PayloadCodec {
   public static byte[] decode(byte[] data) throws IOException {
      InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
      // Twice the compressed size is only a starting capacity; the output buffer grows as needed.
      ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
      byte[] buffer = new byte[1024];

      try {
         for(int count = in.read(buffer); count > 0; count = in.read(buffer)) {
            out.write(buffer, 0, count);
         }
      } finally {
         in.close();
      }

      return out.toByteArray();
   }
}
