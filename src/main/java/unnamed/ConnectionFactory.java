package unnamed;

import java.io.IOException;

/**
 * Opens a link from a J2ME-style URL: "socket://host:port" gives a SocketLink, "http://..." an HttpLink.
 */
public class ConnectionFactory {
   public static final int READ_WRITE = 3;

   public static Object open(String url, int mode, boolean timeouts) throws IOException {
      if(url.startsWith("socket://")) {
         String address = url.substring(9);
         int colon = address.lastIndexOf(':');
         if(colon < 0) {
            throw new IOException("no port in " + url);
         }

         // A port that is not a number throws NumberFormatException rather than IOException.
         return new SocketLink(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), timeouts);
      } else if(url.startsWith("http://")) {
         return new HttpLink(url, timeouts);
      } else {
         throw new IOException("unsupported url " + url);
      }
   }
}
