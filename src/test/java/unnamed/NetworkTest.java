/*
 * Checks the game's socket protocol against a plain ServerSocket on loopback and against payloads
 * placed straight in the client's input queue. The helpers build the server's side of the wire:
 * message wraps a payload with its length and id, payload prefixes a message count, reply adds the
 * XDAT tag, a flag byte and a length, and zlib deflates. readFrame unwraps what the client sends.
 * Each test creates its own GameConnection in the client field, and tearDown stops and closes it
 * and the listening socket.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
   private ServerSocket server;
   private GameConnection client;

   @After
   public void tearDown() throws IOException {
      // The null checks let a test that fails before creating the client or the socket still tear
      // down; one test never opens a socket at all.
      if(this.client != null) {
         this.client.stop();
         this.client.closeConnection();
      }
      if(this.server != null) {
         this.server.close();
      }
   }

   private void listen() throws IOException {
      // Port 0 takes any free port. The five-second accept timeout makes a client that never
      // connects fail the test instead of hanging it.
      this.server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
      this.server.setSoTimeout(5000);
   }

   private void connect() {
      this.client.parseHost("127.0.0.1:" + this.server.getLocalPort() + "~1");
   }

   /** Reads one socket frame and returns its user name and the body with the complement undone. */
   private static Object[] readFrame(DataInputStream in) throws IOException {
      // The frame is read in this order: three skipped bytes, the XOCK tag and an int frame
      // length. Inside the frame come the XDAT tag, the user name as modified UTF-8 and an
      // unsigned-short body length. The body arrives complemented, so complement is applied to get
      // it back.
      in.readFully(new byte[3]);
      byte[] tag = new byte[4];
      in.readFully(tag);
      assertEquals("XOCK", new String(tag, "ISO-8859-1"));
      DataInputStream frame = new DataInputStream(new ByteArrayInputStream(readBytes(in, in.readInt())));
      frame.readFully(tag);
      assertEquals("XDAT", new String(tag, "ISO-8859-1"));
      String user = frame.readUTF();
      byte[] body = NetworkClient.complement(readBytes(frame, frame.readUnsignedShort()));
      return new Object[]{user, body};
   }

   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      byte[] data = new byte[length];
      in.readFully(data);
      return data;
   }

   /**
    * Each message is the payload length as a short, then the id, then the payload. An empty 4824,
    * for example, becomes 0, 0, 0x12, 0xd8.
    */
   private static byte[] message(int id, byte[] payload) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeShort(payload.length);
      out.writeShort(id);
      out.write(payload);
      return buffer.toByteArray();
   }

   private static byte[] session(String name, int sessionId) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeUTF(name);
      out.writeByte(sessionId);
      return message(GameConnection.SESSION, buffer.toByteArray());
   }

   private static byte[] payload(byte[]... messages) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeShort(messages.length);
      for(byte[] message : messages) {
         out.write(message);
      }
      return buffer.toByteArray();
   }

   /**
    * The client reads its answers in this layout: XDAT, a flag saying whether the payload is
    * deflated (0) or raw (1), an int length, then the payload.
    */
   private static void reply(OutputStream socket, int flag, byte[] payload) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.write("XDAT".getBytes("ISO-8859-1"));
      out.writeByte(flag);
      out.writeInt(payload.length);
      out.write(payload);
      socket.write(buffer.toByteArray());
      socket.flush();
   }

   private static byte[] zlib(byte[] data) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DeflaterOutputStream out = new DeflaterOutputStream(buffer);
      out.write(data);
      out.close();
      return buffer.toByteArray();
   }

   @Test
   public void framesCarrySeveralMessagesComplementedAndRepliesByTheirFlag() throws Exception {
      this.listen();
      this.client = new GameConnection("", 1);
      // Both packets are flushed before connecting, so both must arrive together in the first
      // frame.
      this.client.flushPacket(this.client.newPacket(4824));
      ByteArrayOutputStream packet = this.client.newPacket(2605);
      this.client.writeInt(packet, 0x01020304);
      this.client.flushPacket(packet);
      this.connect();

      Socket socket = this.server.accept();
      DataInputStream in = new DataInputStream(socket.getInputStream());
      Object[] frame = readFrame(in);
      assertEquals("", frame[0]);
      // The body reads as a message count of 2; then length 0 and id 0x12d8, which is 4824; then
      // length 4, id 0x0a2d (2605) and the int 0x01020304. The user name is empty before login.
      assertArrayEquals(new byte[]{0, 2, 0, 0, 0x12, (byte)0xd8, 0, 4, 0x0a, 0x2d, 1, 2, 3, 4}, (byte[])frame[1]);

      // flag 0: the payload is decoded first; the login answer then names every frame
      reply(socket.getOutputStream(), 0, zlib(payload(session("amy", 7))));
      // The answer is handled off the test thread, so the test polls for up to three seconds.
      for(long end = System.currentTimeMillis() + 3000; !"amy".equals(this.client.getUserName()) && System.currentTimeMillis() < end; ) {
         Thread.sleep(20);
      }
      assertEquals("amy", this.client.getUserName());
      assertEquals(7, this.client.sessionId);

      // After login, the next frame carries the new user name.
      this.client.flushPacket(this.client.newPacket(4824));
      assertEquals("amy", readFrame(in)[0]);
      // flag 1: the payload is used raw
      reply(socket.getOutputStream(), 1, payload(session("ann", 8)));
      for(long end = System.currentTimeMillis() + 3000; !"ann".equals(this.client.getUserName()) && System.currentTimeMillis() < end; ) {
         Thread.sleep(20);
      }
      assertEquals("ann", this.client.getUserName());
      socket.close();
   }

   @Test
   public void unknownIdAndShortMessageDoNotLoseTheNext() throws Exception {
      this.client = new GameConnection("", 1);
      // The UTF length claims nine bytes, but only one byte follows inside this three-byte
      // message, so reading the session has to fail within this message alone.
      byte[] shortSession = message(GameConnection.SESSION, new byte[]{0, 9, 'x'});
      this.client.inQueue.addElement(payload(message(9999, new byte[]{1, 2, 3}), shortSession, session("bob", 3)));

      // An unknown id is reported as unhandled rather than thrown.
      assertFalse(this.client.dispatch(9999, new DataInputStream(new ByteArrayInputStream(new byte[0]))));
      // Neither the unknown message nor the short one may stop the last session from being
      // applied, and the queue must end empty.
      this.client.process();
      assertEquals("bob", this.client.getUserName());
      assertEquals(3, this.client.sessionId);
      assertEquals(0, this.client.inQueue.size());
   }

   @Test
   public void reconnectsAfterADroppedConnection() throws Exception {
      this.listen();
      this.client = new GameConnection("", 1);
      this.client.flushPacket(this.client.newPacket(4824));
      this.connect();
      Socket first = this.server.accept();
      assertNotNull(readFrame(new DataInputStream(first.getInputStream())));
      first.close();

      // Each request now goes to the dropped connection until a failed exchange reconnects.
      final boolean[] done = new boolean[1];
      // A request goes out every 100 ms from another thread. The second accept waits up to the
      // five-second timeout for the client to reconnect.
      Thread requests = new Thread() {
         public void run() {
            while(!done[0]) {
               NetworkTest.this.client.flushPacket(NetworkTest.this.client.newPacket(4824));
               NetworkTest.this.client.sleep(100L);
            }
         }
      };
      requests.start();
      try {
         Socket second = this.server.accept();
         byte[] body = (byte[])readFrame(new DataInputStream(second.getInputStream()))[1];
         // Bytes 4 and 5 of the body are the first message's id, 4824, which shows the new
         // connection carries the looped requests.
         assertEquals(0x12, body[4]);
         assertEquals((byte)0xd8, body[5]);
         second.close();
      } finally {
         // Stopping and joining the sender in finally keeps it from running on into tearDown's
         // close, even when the accept times out.
         done[0] = true;
         requests.join();
      }
   }
}
