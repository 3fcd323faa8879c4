/*
 * Queues outgoing game messages as byte arrays and, on a background thread, batches them into one
 * framed request per cycle, sending it as an HTTP POST in mode 0 or over a socket in modes 1 to 3.
 * Each send method builds a packet with newPacket, appends big-endian fields with the write
 * helpers and hands it to flushPacket, which adds it to outQueue under the object's lock. The run
 * loop calls buildPacket, which first lets flushPending add periodic packets, then drainQueue
 * empties the queue into a complemented body that buildFrame wraps. A reply read by readResponse
 * goes to inQueue for the subclass's process method, and the loop then waits out the rest of the
 * mode's interval. Static GameClient flags such as isLoading and awaitingReply are read and
 * changed here and drive the connection-check flow.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Subclasses supply process, which consumes inQueue on the network thread after every send cycle.
 */
public abstract class NetworkClient implements JobData, Runnable {
   /**
    * Four-byte marker written at the start of every frame; a reply is only read further when its
    * first four bytes equal it, as checked by hasDataTag.
    */
   private static final byte[] dataTag = new byte[]{88, 68, 65, 84};
   /**
    * Four-byte marker that buildPacket writes after its three header bytes in every mode except 0.
    */
   private static final byte[] frameTag = new byte[]{88, 79, 67, 75};
   /**
    * Public static; the run loop resets it to 0 after each completed cycle.
    */
   public static byte pendingFlag = 0;
   /**
    * Set to true by sendDeviceInfo.
    */
   public static boolean active = false;
   /**
    * When true the run loop sleeps one second per cycle instead of sending; start clears it and
    * stop sets it.
    */
   boolean stopped;
   SocketLink connection;
   /**
    * Target cycle length of the run loop in milliseconds, set by setMode: 1000 for mode 0 and 100
    * for modes 1 to 3.
    */
   protected int interval;
   /**
    * Sent as a single byte by sendLogin and sendProfile.
    */
   protected int sessionId;
   /**
    * Text before the tilde of the last parsed address; it is the socket target, and in HTTP mode
    * either the URL host or the X-Online-Host value.
    */
   protected String host;
   /**
    * Time in milliseconds at which buildPacket last produced a request; flushPending compares it
    * with a 30-second limit.
    */
   protected long lastSendTime;
   /**
    * Allows postPacket exactly one repeat after an empty reply; the repeat resets it to false.
    */
   boolean retried;
   private DataInputStream input;
   private DataOutputStream output;
   private Thread thread;
   /**
    * Parsed by parseHost from the text after the tilde.
    */
   protected int port = 1;
   /**
    * Transport selector: 0 posts over HTTP, 1 to 3 use the socket, and any other value makes the
    * run loop send nothing.
    */
   protected byte mode = 2;
   /**
    * Encoded packets waiting to be sent, each starting with its 16-bit id; flushPacket and
    * drainQueue both hold this object's lock when touching it.
    */
   protected Vector outQueue = new Vector();
   /**
    * Reply bodies added by the run loop for process to consume.
    */
   protected Vector inQueue = new Vector();
   /**
    * While empty, flushPending queues nothing; buildFrame writes it into every frame with
    * writeUTF.
    */
   protected String userName = "";
   /**
    * Set once a request has been written; buildPacket, a received reply and the run loop's finally
    * block clear it.
    */
   boolean sending = false;
   protected GameClient game;
   // The carrier gateway "host:port" that mode 0 posts through, from the game-data settings.
   public static String gateway;

   /**
    * parseHost may start the network thread before game is assigned and before setMode runs, so
    * flushPending's null check on game covers that window; an address without a tilde starts no
    * thread here.
    */
   public NetworkClient(String address, int connectionMode, int reserved) {
      this.parseHost(address);
      this.setMode(connectionMode);
      this.game = GameClient.instance;
   }

   /**
    * Opens the socket only when none is open and a host is known, sets its options and keeps both
    * streams for sendSocket. It also returns true when a connection already existed; only an
    * exception gives false.
    */
   private boolean openConnection() {
      boolean connected = false;

      try {
         if(this.connection == null && this.host != null) {
            this.connection = (SocketLink)ConnectionFactory.open("socket://" + this.host, ConnectionFactory.READ_WRITE, true);
            if(this.connection != null) {
               // Options are set once per new connection; the receive and send buffers are 4064
               // bytes each.
               this.connection.setOption(SocketLink.KEEPALIVE, 0);
               this.connection.setOption(SocketLink.DELAY, 10);
               this.connection.setOption(SocketLink.LINGER, 5);
               this.connection.setOption(SocketLink.RCVBUF, 4064);
               this.connection.setOption(SocketLink.SNDBUF, 4064);
               this.output = this.connection.openOutputStream();
               this.input = this.connection.openInputStream();
            }
         }

         connected = true;
      } catch (Exception e) {
         ;
      }

      return connected;
   }

   /**
    * Produces one request per run loop cycle, or null when the queue is still empty after
    * flushPending. Outside mode 0 three header bytes and frameTag precede the length; in mode 0
    * the HTTP body is just the length and the frame. Any exception returns null.
    */
   private byte[] buildPacket() {
      DataOutputStream out = null;
      ByteArrayOutputStream buffer = null;

      try {
         // Cleared first so a new cycle starts with no request marked in flight.
         this.sending = false;
         // Runs before the empty check so periodic packets it adds can make an otherwise empty
         // cycle send.
         this.flushPending();
         if(this.outQueue.isEmpty()) {
            return null;
         }

         buffer = new ByteArrayOutputStream();
         out = new DataOutputStream(buffer);
         int portByte = this.mode == 0?this.port:-1;
         switch(this.mode) {
         case 0:
            break;
         default:
            out.writeByte(GameClient.bootTimeout);
            out.writeByte(GameClient.defaultPort);
            out.writeByte(portByte);
            out.write(frameTag);
            break;
         }

         byte[] frame = this.buildFrame();
         // The 4-byte length tells the reader where the frame ends; a 20-byte frame gets 00 00 00
         // 14.
         out.writeInt(frame.length);
         out.write(frame);
         out.flush();
         buffer.flush();
         byte[] packet = buffer.toByteArray();
         // Recorded only when a request is actually built, so idle time in flushPending counts
         // from the last real send.
         this.lastSendTime = System.currentTimeMillis();
         return packet;
      } catch (Exception e) {
         return null;
      } finally {
         try {
            if(out != null) {
               out.close();
            }

            if(buffer != null) {
               buffer.close();
            }
         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * Wraps the drained body as dataTag, the user name in modified UTF-8 with its own 2-byte
    * length, a 16-bit body length and the body. For user name "ab" and a 10-byte body the frame is
    * 4 + 4 + 2 + 10 = 20 bytes. On an exception it returns null, which makes buildPacket return
    * null.
    */
   private byte[] buildFrame() {
      byte[] frame = null;
      DataOutputStream out = null;
      ByteArrayOutputStream buffer = null;

      try {
         buffer = new ByteArrayOutputStream();
         out = new DataOutputStream(buffer);
         byte[] body = this.drainQueue();
         out.write(dataTag);
         out.writeUTF(this.userName);
         out.writeShort(body.length);
         out.write(body);
         out.flush();
         buffer.flush();
         frame = buffer.toByteArray();
      } catch (Exception e) {
         ;
      } finally {
         try {
            if(out != null) {
               out.close();
            }

            if(buffer != null) {
               buffer.close();
            }
         } catch (Exception e) {
            ;
         }
      }

      return frame;
   }

   /**
    * Body layout: a 16-bit message count, then for each message a 16-bit length and the message
    * bytes. The whole body is then inverted with complement. For one 6-byte message (2-byte id
    * plus an int) the body is 00 01 00 04 plus the 6 bytes, 10 bytes in total, before inversion.
    * It holds the lock that flushPacket takes, so no packet is queued between the count and the
    * clear.
    */
   private synchronized byte[] drainQueue() {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] body = null;

      try {
         this.writeShort(buffer, this.outQueue.size());

         for(int index = 0; index < this.outQueue.size(); ++index) {
            byte[] message = (byte[])this.outQueue.elementAt(index);
            this.writeShort(buffer, message.length - 2);
            buffer.write(message);
         }

         body = buffer.toByteArray();
         buffer.flush();
      } catch (Exception e) {
         ;
      } finally {
         if(buffer != null) {
            try {
               buffer.close();
            } catch (Exception e) {
               ;
            }
         }
      }

      this.outQueue.removeAllElements();
      // complement flips every bit, so 00 01 becomes FF FE; applying it twice gives back the
      // input.
      return complement(body);
   }

   /**
    * Reads a 4-byte tag and, only if it equals dataTag, a flag byte, a 4-byte length and that many
    * payload bytes. Outside loading a failed tag read clears awaitingReply, reports a lost
    * connection when connected to the server's host, and returns null; during loading the
    * exception goes to the caller. Any other tag gives null.
    */
   private byte[] readResponse(DataInputStream in) throws IOException {
      int decode = 1;
      byte[] result = null;
      byte[] tag = new byte[4];
      if(GameClient.isLoading) {
         in.read(tag);
      } else {
         try {
            in.read(tag);
         } catch (Exception e) {
            if(GameClient.connectState == 1 && GameClient.serverAddress.startsWith(GameClient.netConnection.host)) {
               GameClient.instance.onConnectionLost();
            }

            GameClient.awaitingReply = false;
            return result;
         }
      }

      if(this.hasDataTag(tag)) {
         if(this.hasDataTag(tag)) {
            // a zero flag byte means the payload goes through PayloadCodec
            if(in.read() != 0) {
               decode = 0;
            }

            int length = in.readInt();
            // Caps a reply at 1048576 bytes; a larger length reconnects and returns null instead
            // of allocating.
            if(length > 1048576) {
               this.reconnect();
            } else {
               byte[] payload = new byte[length];
               // readFully blocks until every payload byte has arrived or throws at end of stream.
               in.readFully(payload);
               result = decode != 0?PayloadCodec.decode(payload):payload;
            }
         } else {
            result = null;
         }
      }

      return result;
   }

   /**
    * Returns a new array with every byte bit-inverted, leaving the input unchanged; data must not
    * be null, as its length is read first.
    */
   public static byte[] complement(byte[] data) {
      byte[] result = new byte[data.length];

      for(int index = 0; index < data.length; ++index) {
         result[index] = (byte)(~data[index]);
      }

      return result;
   }

   /**
    * Compares the first four bytes of tag with dataTag; a null tag gives false, and a non-null tag
    * must hold at least four bytes.
    */
   private boolean hasDataTag(byte[] tag) {
      boolean matches = false;
      if(tag != null) {
         for(int index = 0; index < dataTag.length; ++index) {
            if(dataTag[index] != tag[index]) {
               return matches;
            }
         }

         matches = true;
      }

      return matches;
   }

   /**
    * Sends the trimmed account and password text, a fixed device string, the version string and an
    * empty string, each length-prefixed.
    */
   public void sendAccountInfo() {
      ByteArrayOutputStream packet = this.newPacket(2000);
      this.writeString(packet, this.game.textPanel.accountField.getText().trim());
      this.writeString(packet, this.game.textPanel.passwordField.getText().trim());
      this.writeString(packet, "Nokia/N73");
      this.writeString(packet, GameClient.versionString);
      this.writeString(packet, "");
      this.flushPacket(packet);
   }

   public void sendDeviceInfo() {
      // Marks the client active before the device packet is queued.
      active = true;
      ByteArrayOutputStream packet = this.newPacket(2005);
      this.writeString(packet, "Nokia/N73");
      this.writeString(packet, GameClient.versionString);
      this.flushPacket(packet);
   }

   /**
    * Closes any open socket so the next cycle reconnects, then starts the network thread; a new
    * Thread is made only when thread is null, which stop ensures.
    */
   public void start() {
      try {
         this.closeConnection();
         this.stopped = false;
         if(this.thread == null) {
            this.thread = new Thread(this);
         }

         if(!this.thread.isAlive()) {
            this.thread.start();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Clearing thread ends the run loop at its next check, because run loops only while the current
    * thread equals this field.
    */
   public void stop() {
      if(this.thread != null) {
         Thread.yield();
         this.stopped = true;
         this.thread = null;
      }

   }

   /**
    * Every packet starts with its id as a big-endian 16-bit value. The last id is also kept in
    * lastPacketId, and packetCount counts the packets created.
    */
   public ByteArrayOutputStream newPacket(int packetId) {
      ByteArrayOutputStream packet = new ByteArrayOutputStream();
      this.writeShort(packet, packetId);
      GameClient.lastPacketId = packetId;
      ++GameClient.packetCount;
      return packet;
   }

   /**
    * Switches to socket mode 1, queues the check packet and sets isLoading; the next sendSocket
    * then reports the chosen mode and reconnects, or on failure falls back to mode 0.
    */
   public void sendReset() {
      this.setMode(1);
      this.flushPacket(this.newPacket(4824));
      GameClient.isLoading = true;
   }

   /**
    * Sends the index byte followed by the current map id as four bytes.
    */
   public void sendSelect(byte index) {
      ByteArrayOutputStream packet = this.newPacket(2201);
      this.writeByte(packet, index);
      this.writeInt(packet, GameClient.currentMapId);
      this.flushPacket(packet);
   }

   /**
    * Sends nothing unless the slot has a delay. Every item with the same cooldownGroups and
    * itemTypes as the slot gets its cooldown raised to at least the slot's scoreValues entry.
    */
   void sendSkill(byte slot, int action, int targetId) {
      if(this.game.itemDelays[slot] > 0) {
         for(int index = 0; index < this.game.itemCooldowns.length; ++index) {
            if(this.game.cooldownGroups[index] == this.game.cooldownGroups[slot] && this.game.itemTypes[index] == this.game.itemTypes[slot] && this.game.itemCooldowns[index] < this.game.scoreValues[slot]) {
               this.game.itemCooldowns[index] = this.game.scoreValues[slot];
            }
         }

         GameClient.logMessage("第" + slot + "个:冷却时间: " + this.game.itemCooldowns[slot] + ",范围: " + this.game.slotRanges[slot] + ",目标类型: " + this.game.slotTargetTypes[slot]);
         ByteArrayOutputStream packet = this.newPacket(3453);
         this.writeByte(packet, slot);
         this.writeByte(packet, (byte)action);
         this.writeInt(packet, targetId);
         this.flushPacket(packet);
      }

   }

   /**
    * Sends the selected grid cell packed into one byte, then the action byte and the 4-byte target
    * id.
    */
   void sendMove(int action, int targetId) {
      ResourceLoader.start(false);
      // Packs two values into one byte. For example, row 2 and column 3 give 2*8+3 = 19.
      byte direction = (byte)(MenuScreen.selectedCellRow * 8 + MenuScreen.selectedCellColumn);
      ByteArrayOutputStream packet = this.newPacket(3452);
      this.writeByte(packet, direction);
      this.writeByte(packet, action);
      this.writeInt(packet, targetId);
      this.flushPacket(packet);
   }

   /**
    * Field order is type byte, 4-byte target id, then skill byte.
    */
   public void sendAttackAction(int type, int targetId, int skill) {
      ByteArrayOutputStream packet = this.newPacket(2501);
      this.writeByte(packet, type);
      this.writeInt(packet, targetId);
      this.writeByte(packet, skill);
      this.flushPacket(packet);
      GameClient.logMessage("攻击动作: ----------------------  " + type + ", " + targetId + "," + skill);
   }

   /**
    * Stores the command, message and param in commandInfo, resends the status when refresh is
    * true, calls ResourceLoader.finish, shows the message and keeps param as the pending command.
    */
   protected void handleCommandError(int command, String message, String param, boolean refresh) {
      GameClient.commandInfo = command + ",msg:" + message + ",iParam:" + param;
      if(refresh) {
         this.game.sendStatusUpdate();
      }

      ResourceLoader.finish();
      this.game.showNotice(message, (byte)0);
      this.game.pendingCommand = param;
      GameClient.logMessage("指令:" + command + "fasle: " + message);
   }

   /**
    * The long goes out as eight big-endian bytes after the id.
    */
   public void sendValue(long value) {
      GameClient.logMessage("发送: " + value);
      ByteArrayOutputStream packet = this.newPacket(3801);
      this.writeLong(packet, value);
      this.flushPacket(packet);
   }

   /**
    * Ignores null requests and those shorter than seven characters. Some prefixes get extra
    * handling, then the whole request text is queued as a string packet through client, which may
    * be another connection. Only the 12134 prefix with no monsters present returns before
    * queueing.
    */
   public void handleRequest(NetworkClient client, String request) {
      if(request != null && request.length() >= 7) {
         GameClient.logMessage("通用request = " + request);
         GameClient.menuContext = null;
         // Exact text match only; any other request at this guide step does not advance it.
         if(Guide.instance.getStep() == 20 && request.equals("S:12703&1032009&1065")) {
            Guide.instance.advance();
         }

         // With player flag 11 set, these three commands queue a heartbeat ahead of the request
         // itself.
         if(GameClient.player.hasFlag(11) && (request.startsWith("S:13004") || request.startsWith("S:13007") || request.startsWith("S:13016"))) {
            this.sendHeartbeat();
         } else if(request.startsWith("S:12134")) {
            if(Monster.monsters == null || Monster.monsters.length <= 0) {
               this.game.showMessage("亲,找不到可攻击的活物(不包括人)!", true);
               return;
            }
         } else if(request.startsWith("S:13211")) {
            this.game.requestPending = false;
         } else if(request.startsWith("S:12100")) {
            // the server moves the client to another address
            String[] parts = TextUtil.split(request.substring(3, request.length()), "&");

            try {
               if(this.connection != null) {
                  this.connection.close();
               }

               // Nulling the connection and emptying both queues drops everything still pending
               // for the old host.
               this.connection = null;
               this.stop();
               if(this.inQueue != null) {
                  this.inQueue.removeAllElements();
               }

               if(this.outQueue != null) {
                  this.outQueue.removeAllElements();
               }
            } catch (Exception e) {
               ;
            }

            // parseHost starts the thread again when the new address has a tilde; with client as
            // this, the request is queued after the clear and so goes to the new host.
            this.parseHost(parts[1]);
         }

         ResourceLoader.start(false);
         ByteArrayOutputStream packet = client.newPacket(2206);
         client.writeString(packet, request);
         client.flushPacket(packet);
      }
   }

   /**
    * Sends the current map id, the NPC type code and its state index.
    */
   public void sendEntry(Npc npc) {
      ResourceLoader.start(false);
      ByteArrayOutputStream packet = this.newPacket(2208);
      this.writeInt(packet, GameClient.currentMapId);
      this.writeShort(packet, npc.typeCode);
      this.writeByte(packet, npc.stateIndex);
      this.flushPacket(packet);
      // The bubble is hidden only when the platform feature allows it.
      if(Platform.features.supportsNpcHiding()) {
         npc.showBubble = false;
      }

   }

   /**
    * Appends the packet's bytes to outQueue under the same lock drainQueue holds; a null packet is
    * ignored, and the stream is closed afterwards so it must not be reused.
    */
   public synchronized void flushPacket(ByteArrayOutputStream packet) {
      if(packet != null) {
         try {
            packet.flush();
            byte[] data = packet.toByteArray();
            if(data != null) {
               this.outQueue.addElement(data);
            }

            packet.close();
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Only the low eight bits are kept, so -1 is sent as FF and 300 as 2C.
    */
   public void writeByte(ByteArrayOutputStream packet, int value) {
      int octet = value & 255;

      try {
         packet.write(octet);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Writes eight bytes, most significant first; 1 becomes 00 00 00 00 00 00 00 01.
    */
   public void writeLong(ByteArrayOutputStream packet, long value) {
      for(int shift = 7; shift >= 0; --shift) {
         int octet = (int)(value >> shift * 8) & 255;

         try {
            packet.write(octet);
         } catch (Exception e) {
            break;
         }
      }

   }

   /**
    * Writes a 16-bit byte count and then the bytes from MathUtil.toBytes; a 3-byte encoding gets
    * the prefix 00 03, and nothing at all is written when toBytes returns null.
    */
   public void writeString(ByteArrayOutputStream packet, String value) {
      try {
         byte[] data = MathUtil.toBytes(value);
         if(data != null) {
            this.writeShort(packet, data.length);
            packet.write(data);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Queues the text, then calls the game's sendStatusUpdate.
    */
   public void sendChat(String text) {
      ByteArrayOutputStream packet = this.newPacket(3480);
      this.writeString(packet, text);
      this.flushPacket(packet);
      this.game.sendStatusUpdate();
   }

   /**
    * The second argument is written first.
    */
   public void sendPair(String first, String second) {
      ByteArrayOutputStream packet = this.newPacket(4221);
      this.writeString(packet, second);
      this.writeString(packet, first);
      this.flushPacket(packet);
   }

   public void sendShort(short value) {
      ByteArrayOutputStream packet = this.newPacket(3512);
      this.writeShort(packet, value);
      this.flushPacket(packet);
   }

   /**
    * Id 2152 is used for a new account and 2104 otherwise; the name is also stored in
    * RandomUtil.lastUserName, which sendHandshake sends on a resume login.
    */
   void sendLogin(boolean newAccount, String name, boolean flag) {
      ByteArrayOutputStream packet = this.newPacket(newAccount?2152:2104);
      this.writeString(packet, this.getUserName());
      this.writeString(packet, name);
      RandomUtil.lastUserName = name;
      this.writeByte(packet, this.sessionId);
      this.writeByte(packet, flag?1:0);
      GameClient.logMessage("++++++++++>>>>" + this.getUserName() + ",  " + name + ", " + this.sessionId);
      this.flushPacket(packet);
   }

   /**
    * Closes output, input and then the socket, nulling each stream after it closes; connection is
    * nulled even when a close throws, so openConnection opens a new one.
    */
   public void closeConnection() {
      if(this.connection != null) {
         try {
            if(this.output != null) {
               this.output.close();
               this.output = null;
            }

            if(this.input != null) {
               this.input.close();
               this.input = null;
            }

            this.connection.close();
         } catch (IOException e) {
            ;
         }
      }

      this.connection = null;
   }

   /**
    * ResourceLoader.started works as a one-shot gate: it must be true to send and is cleared here,
    * so a repeat call before it is set again only logs.
    */
   public void sendMapSwitch(byte mapId) {
      if(!ResourceLoader.started) {
         GameClient.logMessage("请求切换地图重复了...");
      } else {
         ResourceLoader.started = false;
         ByteArrayOutputStream packet = this.newPacket(2200);
         this.writeInt(packet, GameClient.currentMapId);
         this.writeByte(packet, mapId);
         this.flushPacket(packet);
         Actions.resetAll();
         GameClient.player.endTurn();
         GameClient.logMessage("请求切换地图:   " + mapId + "," + GameClient.currentMapId + ", ");
      }
   }

   /**
    * Goes through handleRequest, so the request text is queued as a 2206 packet.
    */
   public void sendRevive(int value) {
      this.handleRequest(this, "S:12113&0&" + value);
      ResourceLoader.start(true);
   }

   /**
    * The kind goes out as one byte and the id as four bytes.
    */
   void requestResource(int kind, int id) {
      // The request is locked before queueing, so a second call for the same kind and id sends nothing.
      if(!TileLocks.isLocked(kind, id)) {
         TileLocks.lock(kind, id);
         ByteArrayOutputStream packet = this.newPacket(5000);
         this.writeString(packet, "S");
         this.writeByte(packet, kind);
         this.writeInt(packet, id);
         this.flushPacket(packet);
      }

   }

   /**
    * Interruptions are swallowed, so the sleep may end early without notice.
    */
   public void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Writes four bytes, most significant first; 258 becomes 00 00 01 02.
    */
   public void writeInt(ByteArrayOutputStream packet, int value) {
      for(int shift = 3; shift >= 0; --shift) {
         int octet = value >> shift * 8 & 255;

         try {
            packet.write(octet);
         } catch (Exception e) {
            break;
         }
      }

   }

   /**
    * Queues the text, then calls the game's sendStatusUpdate.
    */
   public void sendText(String text) {
      ByteArrayOutputStream packet = this.newPacket(3490);
      this.writeString(packet, text);
      this.flushPacket(packet);
      this.game.sendStatusUpdate();
   }

   /**
    * Sends one request as an HTTP POST and returns the parsed reply, or null when host is null or
    * on failure. An exception disconnects and, during loading, clears isLoading and shows a
    * notice. A successful post during loading clears isLoading, shows the chosen mode, resets
    * RandomUtil and reconnects.
    */
   public byte[] postPacket(byte[] data) {
      HttpLink link = null;
      byte[] response = null;
      boolean failed = false;
      if(this.host == null) {
         return null;
      }

      try {
         // mode 0 goes through the carrier's WAP gateway
         boolean viaProxy = this.mode == 0;
         link = (HttpLink)ConnectionFactory.open(viaProxy?"http://" + gateway:"http://" + this.host, ConnectionFactory.READ_WRITE, true);
         link.setRequestMethod("POST");
         // User-Agent is the value of the platform system property.
         link.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
         link.setRequestProperty("Connection", "close");
         link.setRequestProperty("Content-Type", "application/octet-stream");
         if(viaProxy) {
            link.setRequestProperty("X-Online-Host", this.host);
         }

         OutputStream out = link.openOutputStream();
         out.write(data);
         out.flush();
         if(out != null) {
            out.close();
         }

         link.finishRequest();
         // The request counts as sent before the reply is read.
         this.sending = true;
         response = this.readResponse(link.openInputStream());
         if(response == null) {
            Thread.sleep(1000L);
            // The nested call sees retried as true and resets it rather than retrying again, so at
            // most two posts are made.
            if(!this.retried) {
               this.retried = true;
               response = this.postPacket(data);
            } else {
               this.retried = false;
            }
         }
      } catch (Exception e) {
         failed = true;
         int checkResult = GameClient.isLoading?1:-1;
         if(link != null) {
            try {
               link.disconnect();
            } catch (Exception closeError) {
               ;
            }
         }

         if(GameClient.isLoading) {
            GameClient.isLoading = false;
            if(checkResult == -1) {
               this.game.showNotice("您的最佳联网方式已设定为[" + ChannelNames.names[this.getMode()] + "].", (byte)0);
               RandomUtil.reset();
               this.reconnect();
            } else {
               this.game.showNotice("检测失败.请检查您的网络设置,或稍后再试.", (byte)0);
            }
         }

         return null;
      } finally {
         if(!failed) {
            if(link != null) {
               try {
                  link.disconnect();
               } catch (Exception closeError) {
                  ;
               }
            }

            if(GameClient.isLoading) {
               GameClient.isLoading = false;
               this.game.showNotice("您的最佳联网方式已设定为[" + ChannelNames.names[this.getMode()] + "].", (byte)0);
               RandomUtil.reset();
               this.reconnect();
            }
         }
      }

      return response;
   }

   public byte getMode() {
      return this.mode;
   }

   /**
    * Setting awaitingReply stops sendPosition from queueing until it is cleared.
    */
   void sendFlag(byte flag) {
      GameClient.awaitingReply = true;
      ByteArrayOutputStream packet = this.newPacket(3103);
      this.writeByte(packet, flag);
      this.flushPacket(packet);
   }

   /**
    * Only the low byte of value is written.
    */
   public void sendInt(int value) {
      ByteArrayOutputStream packet = this.newPacket(2605);
      this.writeByte(packet, value);
      this.flushPacket(packet);
   }

   /**
    * first is written as four bytes, second as one byte.
    */
   public void sendIntPair(int first, int second) {
      ByteArrayOutputStream packet = this.newPacket(8120);
      this.writeInt(packet, first);
      this.writeByte(packet, second);
      this.flushPacket(packet);
   }

   /**
    * Writes the low 16 bits, high byte first; 2000 becomes 07 D0.
    */
   public void writeShort(ByteArrayOutputStream packet, int value) {
      for(int shift = 1; shift >= 0; --shift) {
         int octet = value >> shift * 8 & 255;

         try {
            packet.write(octet);
         } catch (Exception e) {
            break;
         }
      }

   }

   /**
    * Forwarded through handleRequest as a request string.
    */
   public void sendCommandS(String value) {
      this.handleRequest(this, "S:13005&0&" + value);
   }

   /**
    * Opens the socket if needed, writes the request and blocks reading one reply. An Exception
    * reconnects and returns null, and during loading in mode 1 it also switches to mode 0 and
    * queues the check packet again so the next cycle tries HTTP. A reply during loading shows the
    * chosen mode and reconnects.
    */
   public byte[] sendSocket(byte[] data) {
      byte[] response = null;
      boolean failed = false;

      try {
         try {
            this.openConnection();
            if(data != null && this.output != null) {
               this.output.write(data);
               this.sending = true;
               this.output.flush();
            }

            response = this.readResponse(this.input);
         } catch (Exception e) {
            this.reconnect();
            failed = true;
         }
      } catch (Throwable error) {
         if(GameClient.isLoading) {
            this.game.showNotice("联网配置成功，您现在使用的是(" + ChannelNames.names[this.getMode()] + ")，如需更改联网设置，请访问“联网设定”进行修改。", (byte)0);
            GameClient.isLoading = false;
            this.reconnect();
         }

         throw error;
      }

      if(failed) {
         // the socket check failed, so fall back to HTTP
         if(GameClient.isLoading && this.getMode() == 1) {
            this.setMode(0);
            this.flushPacket(this.newPacket(4824));
         }

         return null;
      }

      if(GameClient.isLoading) {
         this.game.showNotice("联网配置成功，您现在使用的是(" + ChannelNames.names[this.getMode()] + ")，如需更改联网设置，请访问“联网设定”进行修改。", (byte)0);
         GameClient.isLoading = false;
         this.reconnect();
      }

      return response;
   }

   public String getUserName() {
      return this.userName;
   }

   /**
    * A value of zero or less is replaced by the packedImage byte at packedIndex when that index is
    * in range, otherwise 0; value -1 with packedImage {5, 9} and packedIndex 1 sends 9.
    */
   public void sendMapInfo(int value) {
      ByteArrayOutputStream packet = this.newPacket(2001);
      this.writeString(packet, RandomUtil.clientId);
      this.writeString(packet, RandomUtil.clientKey);
      this.writeByte(packet, value <= 0?(GameClient.packedImage != null && RandomUtil.packedIndex < GameClient.packedImage.length?(int)GameClient.packedImage[RandomUtil.packedIndex]:0):value);
      this.flushPacket(packet);
      ResourceLoader.start(true);
   }

   public void sendCommand16(String value) {
      this.handleRequest(this, "S:13016&3&" + value);
   }

   /**
    * Called by run after every cycle whether or not a reply arrived; exceptions it throws are
    * ignored there.
    */
   public abstract void process() throws IOException;

   /**
    * Values outside 0 to 3 still change mode but leave interval unchanged.
    */
   public void setMode(int modeValue) {
      this.mode = (byte)modeValue;
      switch(this.mode) {
      case 0:
         this.interval = 1000;
         break;
      case 1:
      case 2:
      case 3:
         this.interval = 100;
         break;
      default:
         break;
      }
   }

   /**
    * The platform feature picks the command number; value "x" gives "S:13015&x" or "S:14220&x".
    */
   public void sendStatus(String value) {
      this.handleRequest(this, "S:1" + (Platform.features.usesExtendedProtocol()?4220:3015) + "&" + value);
   }

   /**
    * Closes, stops and starts again; start makes a new thread because stop cleared the field.
    * Called on the network thread, the current loop exits at its next check and the new thread
    * takes over.
    */
   public void reconnect() {
      try {
         this.closeConnection();
         this.stop();
         GameClient.awaitingReply = false;
      } catch (Exception e) {
         ;
      }

      this.start();
   }

   /**
    * Accepts "host~port": "abc~8080" sets host to "abc" and port to 8080, then starts the thread.
    * Without a tilde nothing changes and false is returned; a non-numeric port throws
    * NumberFormatException. With debugEnabled only the port is taken.
    */
   public boolean parseHost(String address) {
      boolean parsed = false;
      int separator = address.indexOf("~");
      if(separator != -1) {
         if(!GameClient.debugEnabled) {
            this.host = address.substring(0, separator);
         }

         this.port = Integer.parseInt(address.substring(separator + 1, address.length()));
         this.start();
         parsed = true;
      }

      return parsed;
   }

   /**
    * Without auto sync, a 9204 packet is added only when nothing else is queued.
    */
   public void flushPending() {
      // Runs only once a user name is set and the game is entered.
      if(this.game != null && this.userName != null && !this.userName.equals("") && GameClient.entered) {
         if(Platform.features.usesAutoSync()) {
            this.sendPosition();
            this.sendResume();
            ByteArrayOutputStream packet = GameClient.netConnection.newPacket(9104);
            GameClient.netConnection.writeByte(packet, 0);
            GameClient.netConnection.flushPacket(packet);
            if(this.outQueue.isEmpty() && this.lastSendTime > 0L && this.userName != null && !this.userName.equals("") && System.currentTimeMillis() - this.lastSendTime >= 30000L) {
               this.flushPacket(this.newPacket(9204));
            }
         } else if(this.outQueue.isEmpty()) {
            this.flushPacket(this.newPacket(9204));
         }
      }

   }

   /**
    * The packet is created through GameClient.netConnection but queued on this object.
    */
   public void sendHeartbeat() {
      ResourceLoader.start(false);
      this.flushPacket(GameClient.netConnection.newPacket(2131));
   }

   /**
    * Needs at least one monster on the map; with player flag 11 it sends a heartbeat instead of
    * the 2135 packet.
    */
   public void sendAutoHang() {
      if(Monster.monsters != null && Monster.monsters.length > 0) {
         if(GameClient.player.hasFlag(11)) {
            this.sendHeartbeat();
         } else {
            ResourceLoader.start(false);
            this.flushPacket(GameClient.netConnection.newPacket(2135));
         }
      } else {
         this.game.showMessage("该场景不支持挂机!", true);
      }

   }

   /**
    * Same checks as sendAutoHang, but the final packet is 2134.
    */
   public void sendAutoHangAlt() {
      if(Monster.monsters != null && Monster.monsters.length > 0) {
         if(GameClient.player.hasFlag(11)) {
            this.sendHeartbeat();
         } else {
            ResourceLoader.start(false);
            this.flushPacket(GameClient.netConnection.newPacket(2134));
         }
      } else {
         this.game.showMessage("该场景不支持挂机!", true);
      }

   }

   /**
    * The first step value is an index plus one into mapTiles, sent as a short, or 0 when not
    * positive; the rest are single bytes. stepValues {3, 1, 2} sends mapTiles[2] as a short, then
    * 01 and 02. The arrays are nulled afterwards, so they must be set again before another call.
    */
   public void sendMapData() {
      Actions.resetAll();
      ResourceLoader.start(false);
      ByteArrayOutputStream packet = GameClient.netConnection.newPacket(2130);

      for(int index = 0; index < this.game.stepValues.length; ++index) {
         if(index == 0) {
            this.writeShort(packet, this.game.stepValues[0] > 0?(int)this.game.mapTiles[this.game.stepValues[0] - 1]:0);
         } else {
            this.writeByte(packet, this.game.stepValues[index]);
         }
      }

      this.flushPacket(packet);
      this.game.mapTiles = null;
      this.game.noticeArgs = null;
      this.game.stepValues = null;
   }

   /**
    * Numbers are turned into strings by concatenation, so 5 is sent as "5"; four more strings
    * follow only when tradeTarget is set.
    */
   void sendStatusUpdate() {
      short noCount = 0;
      ResourceLoader.start(false);
      ByteArrayOutputStream packet = this.newPacket(3200);
      this.writeString(packet, "0");
      this.writeString(packet, "");
      this.writeString(packet, this.game.tradeMessages[0]);
      this.writeString(packet, this.game.tradeMessages[1]);
      this.writeString(packet, "" + this.game.tradeSlotsInt[2]);
      this.writeString(packet, "" + (this.game.tradeTarget == null?0:this.game.tradeTarget.targetId));
      this.writeString(packet, "" + (this.game.tradeTarget == null?0:(int)this.game.tradeTarget.targetLevel));
      if(this.game.tradeTarget != null) {
         this.writeString(packet, "0");
         this.writeString(packet, "0");
         this.writeString(packet, "0");
         this.writeString(packet, "" + (this.game.tradeTarget != null?(int)this.game.tradeTarget.targetCount:(int)noCount));
      }

      this.flushPacket(packet);
   }

   /**
    * Writes the first four attrValues as ints, 16 bytes after the id, so attrValues needs at least
    * four entries.
    */
   public void sendMainMenuStatus() {
      GameClient.awaitingReply = true;
      ByteArrayOutputStream packet = GameClient.netConnection.newPacket(2114);

      for(int index = 0; index < 4; ++index) {
         GameClient.netConnection.writeInt(packet, this.game.attrValues[index]);
      }

      GameClient.netConnection.flushPacket(packet);
   }

   /**
    * Column is written before row, the reverse of the packing order in sendMove.
    */
   void sendProfile() {
      ResourceLoader.start(false);
      ByteArrayOutputStream packet = this.newPacket(2101);
      this.writeString(packet, this.userName);
      this.writeString(packet, this.game.bannerSubtitle);
      this.writeByte(packet, MenuScreen.selectedCellColumn);
      this.writeByte(packet, MenuScreen.selectedCellRow);
      this.writeByte(packet, 0);
      RandomUtil.lastUserName = this.game.bannerSubtitle;
      this.writeByte(packet, this.sessionId);
      this.flushPacket(packet);
   }

   /**
    * Screen width and height go out as two shorts.
    */
   public void sendSessionKeys() {
      ByteArrayOutputStream packet = this.newPacket(2105);
      this.writeString(packet, "S");
      this.writeShort(packet, GameClient.screenWidth);
      this.writeShort(packet, GameClient.screenHeight);
      this.flushPacket(packet);
   }

   /**
    * Writes, in order, two selections around the account text, the password as an int, three more
    * selections and three text fields.
    */
   public void sendSettings() {
      ByteArrayOutputStream packet = this.newPacket(2110);
      this.writeString(packet, this.game.textPanel.protocolSelect.getSelected());
      this.writeString(packet, this.game.textPanel.accountField.getText().trim());
      this.writeString(packet, this.game.textPanel.modeSelect.getSelected());
      // A password that is not digits throws here, before the packet is queued.
      this.writeInt(packet, Integer.parseInt(this.game.textPanel.passwordField.getText().trim()));
      this.writeString(packet, this.game.textPanel.flagSelectA.getSelected());
      this.writeString(packet, this.game.textPanel.flagSelectB.getSelected());
      this.writeString(packet, this.game.textPanel.flagSelectC.getSelected());
      this.writeString(packet, this.game.textPanel.fieldT.getText().trim());
      this.writeString(packet, this.game.textPanel.fieldS.getText().trim());
      this.writeString(packet, this.game.textPanel.fieldR.getText().trim());
      this.flushPacket(packet);
   }

   public void sendUserName() {
      ByteArrayOutputStream packet = this.newPacket(2115);
      this.writeString(packet, this.userName);
      this.flushPacket(packet);
   }

   public void sendMainMenu() {
      ByteArrayOutputStream packet = this.newPacket(2209);
      this.writeByte(packet, 0);
      this.flushPacket(packet);
      GameClient.logMessage("请求主菜单");
   }

   /**
    * Each cycle builds a request, sends it by mode, queues any reply, calls process and then waits
    * under the lock for the rest of interval. With interval 100, a 30 ms cycle waits 70 ms and a
    * 150 ms cycle only yields. Any exception reconnects.
    */
   @Override
   public void run() {
      // The loop ends once stop or reconnect replaces thread.
      while(Thread.currentThread() == this.thread) {
         try {
            if(Platform.features.usesFastPath()) {
               AnimatedSprite.loadAll();
            }

            byte[] request = this.buildPacket();
            byte[] response = null;
            long startTime = System.currentTimeMillis();
            if(this.stopped) {
               this.sleep(1000L);
               continue;
            }

            switch(this.mode) {
            case 0:
               if(request != null) {
                  response = this.postPacket(request);
               }
               break;
            case 1:
            case 2:
            case 3:
               if(request != null) {
                  response = this.sendSocket(request);
               }
               break;
            default:
               break;
            }

            // Only non-null replies are queued; process still runs every cycle.
            if(response != null) {
               this.sending = false;
               this.inQueue.addElement(response);
            }

            try {
               this.process();
            } catch (Exception e) {
               ;
            }

            synchronized(this) {
               long waitTime = (long)this.interval - (System.currentTimeMillis() - startTime);

               try {
                  if(waitTime > 0L) {
                     this.wait(waitTime);
                  } else {
                     Thread.yield();
                  }
               } catch (Exception e) {
                  ;
               }
            }

            pendingFlag = 0;
         } catch (Exception e) {
            this.reconnect();
         } finally {
            this.sending = false;
         }
      }

   }

   public void sendRates() {
      ResourceLoader.start(false);
      this.flushPacket(this.newPacket(2213));
   }

   public void sendResume() {
      if(this.userName != "") {
         this.flushPacket(this.newPacket(2205));
      }

   }

   /**
    * Sends the tile position only while nothing is loading, no reply is awaited, the game is
    * entered, isAskOpen is false and the player is active.
    */
   public void sendPosition() {
      if(!ResourceLoader.loading && !GameClient.awaitingReply && GameClient.entered && !GameClient.isAskOpen && GameClient.player.isActive()) {
         ByteArrayOutputStream packet = this.newPacket(2204);
         this.writeByte(packet, GameClient.player.tileX);
         this.writeByte(packet, GameClient.player.tileY);
         this.flushPacket(packet);
      }

   }

   /**
    * Pixel positions are divided by tileSize; pixelX 100 with tile size 16 gives column 6.
    */
   void sendRespawnTile() {
      ByteArrayOutputStream packet = this.newPacket(2224);
      this.writeByte(packet, GameClient.player.pixelX / GameView.tileSize);
      this.writeByte(packet, GameClient.player.pixelY / GameView.tileSize);
      this.flushPacket(packet);
   }

   /**
    * Carries the user name, a fixed version text, startPort, an empty string, the current mode and
    * the resume flag.
    */
   public void sendHandshake() {
      ByteArrayOutputStream packet = this.newPacket(1000);
      this.writeString(packet, this.userName);
      this.writeString(packet, "2.00");
      this.writeInt(packet, GameClient.startPort);
      this.writeString(packet, "");
      this.writeByte(packet, this.mode);
      this.writeByte(packet, GameClient.resumeLogin?1:0);
      // The resume fields are sent only when resumeLogin is set. It is cleared below, so they go
      // out once.
      if(GameClient.resumeLogin) {
         this.writeString(packet, RandomUtil.resumeName);
         this.writeInt(packet, RandomUtil.resumeCode);
         this.writeString(packet, RandomUtil.lastUserName);
      }

      this.flushPacket(packet);
      GameClient.resumeLogin = false;
      // reloadList runs after queueing, and only with the extended protocol.
      if(Platform.features.usesExtendedProtocol()) {
         ServerListScreen.getInstance().reloadList();
      }

   }

   /**
    * Item details follow only when tradeStep ends in 1, such as 1, 11 or 21; each of two slots
    * sends grid x, item id and level, or -1, 0, 0 for an empty slot.
    */
   void sendCharacterInfo() {
      ResourceLoader.start(false);
      ByteArrayOutputStream packet = this.newPacket(3102);
      this.writeByte(packet, this.game.tradeStep);
      if(this.game.tradeStep % 10 == 1) {
         this.writeInt(packet, this.game.equipCounts[0]);
         this.writeInt(packet, this.game.equipCounts[1]);

         for(int slot = 0; slot < 2; ++slot) {
            Item item = Item.itemAt(this.game.tradeSlots, slot);
            if(item != null) {
               this.writeByte(packet, item.gridX);
               this.writeInt(packet, item.itemId);
               this.writeByte(packet, item.level);
            } else {
               this.writeByte(packet, -1);
               this.writeInt(packet, 0);
               this.writeByte(packet, 0);
            }
         }
      }

      this.flushPacket(packet);
   }

   /**
    * Sends the current user name as its only field.
    */
   public void sendAccountQuery() {
      ByteArrayOutputStream packet = this.newPacket(2002);
      this.writeString(packet, this.getUserName());
      this.flushPacket(packet);
   }

   /**
    * Sends the account, password and one further text field, each trimmed.
    */
   public void sendCredentials() {
      ByteArrayOutputStream packet = this.newPacket(2004);
      this.writeString(packet, this.game.textPanel.accountField.getText().trim());
      this.writeString(packet, this.game.textPanel.passwordField.getText().trim());
      this.writeString(packet, this.game.textPanel.fieldR.getText().trim());
      this.flushPacket(packet);
   }

}
