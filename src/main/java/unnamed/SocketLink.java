/*
 * Wraps a TCP socket behind J2ME SocketConnection-style calls. The constructor connects with a
 * 10-second timeout and can add a 30-second read timeout. setOption maps five option codes onto
 * socket settings. The stream methods return buffered data streams, so output must be flushed
 * before data leaves.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP link over java.net.Socket, with the J2ME SocketConnection option codes.
 */
public class SocketLink {
   public static final byte DELAY = 0;
   public static final byte LINGER = 1;
   public static final byte KEEPALIVE = 2;
   public static final byte RCVBUF = 3;
   public static final byte SNDBUF = 4;
   private final Socket socket = new Socket();

   public SocketLink(String host, int port, boolean timeouts) throws IOException {
      this.socket.connect(new InetSocketAddress(host, port), 10000);
      if(timeouts) {
         this.socket.setSoTimeout(30000);
      }
   }

   public void setOption(byte option, int value) throws IOException {
      switch(option) {
      case DELAY:
         // A value of 0 turns TCP_NODELAY on; any other value leaves Nagle batching on.
         this.socket.setTcpNoDelay(value == 0);
         break;
      case LINGER:
         // A positive value lingers that many seconds on close; zero or negative turns lingering
         // off.
         this.socket.setSoLinger(value > 0, value);
         break;
      case KEEPALIVE:
         this.socket.setKeepAlive(value != 0);
         break;
      case RCVBUF:
         this.socket.setReceiveBufferSize(value);
         break;
      case SNDBUF:
         this.socket.setSendBufferSize(value);
         break;
      default:
         throw new IllegalArgumentException("option " + option);
      }
   }

   public DataOutputStream openOutputStream() throws IOException {
      return new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
   }

   public DataInputStream openInputStream() throws IOException {
      return new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
   }

   public void close() throws IOException {
      this.socket.close();
   }
}
