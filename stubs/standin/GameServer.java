/*
 * Each accepted socket gets its own thread, but answer is synchronized, so monster health, player
 * health and pending pushes form one world shared by all connections. A socket frame is three
 * unchecked bytes, XOCK and a length-prefixed XDAT frame; a POST carries the same frame in its
 * body and is answered once before the socket closes. Inside a frame the body is bit-inverted,
 * each message goes through request, and the push messages queued for that user by enter are
 * appended after that frame's other answers. A request whose id is not in SILENT ends with RESULT
 * ok unless decoding it fails.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GameConnection;

/**
 * A stand-in for the game server, not the server itself: it speaks the client's wire format on 127.0.0.1
 * (socket frames, and the HTTP POST of mode 0 on the same port), logs every request it decodes and
 * answers from a plain text world file (see world.txt). Usage: GameServer 127.0.0.1:PORT world.txt
 */
public class GameServer {
   /** Requests of the login family, answered by the world's "login" lines. */
   static final int[] LOGIN = {2000, 2001, 2002, 2004};
   /** Requests that enter the world with a character, answered by the "enter" lines. */
   static final int[] ENTER = {2101, 2104, 2152};
   /** Requests that need no answer (polls, position reports, resource requests); every other one ends with RESULT ok. */
   static final int[] SILENT = {1000, 2204, 2205, 2224, 4824, 5000, 9104, 9204};

   final String address;
   /** trigger -> messages, each message an id and its typed fields */
   final Map<String, List<List<String>>> triggers = new HashMap<String, List<List<String>>>();
   final List<int[]> monsters = new ArrayList<int[]>();
   final List<List<String>> monsterTypes = new ArrayList<List<String>>();
   final Map<String, List<byte[]>> pushes = new HashMap<String, List<byte[]>>();
   int damage = 20;
   /** The player's health (0..25), from the VITALS line of the entry; monsters with a hit lower it. */
   int playerHealth = 25;

   GameServer(String address, String worldFile) throws IOException {
      this.address = address;
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(worldFile), "UTF-8"));
      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
         List<String> tokens = tokens(line);
         if(tokens.isEmpty()) {
            continue;
         }
         String key = tokens.remove(0);
         if(key.equals("damage")) {
            this.damage = Integer.parseInt(tokens.get(0));
         } else if(key.equals("mtype")) {
            this.monsterTypes.add(tokens);
         } else if(key.equals("monster")) {
            int[] monster = new int[5];
            for(int i = 0; i < tokens.size() && i < 5; ++i) {
               monster[i] = Integer.parseInt(tokens.get(i));
            }
            this.monsters.add(monster);
         } else {
            if(!this.triggers.containsKey(key)) {
               this.triggers.put(key, new ArrayList<List<String>>());
            }
            this.triggers.get(key).add(tokens);
         }
      }
      reader.close();
   }

   /** Splits at blanks; "double quotes" keep blanks inside one token; # starts a comment. */
   static List<String> tokens(String line) {
      List<String> tokens = new ArrayList<String>();
      StringBuilder token = null;
      boolean quoted = false;
      for(int i = 0; i < line.length(); ++i) {
         char c = line.charAt(i);
         if(c == '"') {
            quoted = !quoted;
            if(token == null) {
               token = new StringBuilder();
            }
         } else if(!quoted && c == '#' && token == null) {
            break;
         } else if(!quoted && Character.isWhitespace(c)) {
            if(token != null) {
               tokens.add(token.toString());
            }
            token = null;
         } else {
            if(token == null) {
               token = new StringBuilder();
            }
            token.append(c);
         }
      }
      if(token != null) {
         tokens.add(token.toString());
      }
      return tokens;
   }

   public static void main(String[] args) throws IOException {
      String[] hostPort = args[0].split(":");
      GameServer server = new GameServer(args[0] + "~1", args[1]);
      ServerSocket listener = new ServerSocket(Integer.parseInt(hostPort[1]), 50, InetAddress.getByName(hostPort[0]));
      log("stand-in game server on " + args[0] + ", world " + args[1]);
      server.serve(listener);
   }

   void serve(ServerSocket listener) throws IOException {
      while(!listener.isClosed()) {
         final Socket socket = listener.accept();
         new Thread(new Runnable() {
            public void run() {
               try {
                  GameServer.this.connection(socket);
               } catch (IOException e) {
                  log("connection closed: " + e);
               }
            }
         }).start();
      }
   }

   void connection(Socket socket) throws IOException {
      try {
         DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
         OutputStream out = socket.getOutputStream();
         while(true) {
            byte[] head = new byte[4];
            in.readFully(head);
            if(new String(head, "ISO-8859-1").equals("POST")) {
               int length = 0;
               for(String header = readLine(in); header.length() > 0; header = readLine(in)) {
                  if(header.toLowerCase().startsWith("content-length:")) {
                     length = Integer.parseInt(header.substring(15).trim());
                  }
               }
               byte[] body = new byte[length];
               in.readFully(body);
               DataInputStream post = new DataInputStream(new ByteArrayInputStream(body));
               byte[] frame = new byte[post.readInt()];
               post.readFully(frame);
               byte[] reply = this.answer(frame);
               out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes("ISO-8859-1"));
               out.write(reply);
               out.flush();
               return;
            }
            byte[] tag = new byte[4];
            tag[0] = head[3];
            in.readFully(tag, 1, 3);
            if(!new String(tag, "ISO-8859-1").equals("XOCK")) {
               throw new IOException("bad header");
            }
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            out.write(this.answer(frame));
            out.flush();
         }
      } finally {
         socket.close();
      }
   }

   static String readLine(DataInputStream in) throws IOException {
      StringBuilder line = new StringBuilder();
      for(int c = in.read(); c != '\n' && c >= 0; c = in.read()) {
         if(c != '\r') {
            line.append((char)c);
         }
      }
      return line.toString();
   }

   /** Decodes one XDAT frame, logs its messages and returns the whole reply. */
   synchronized byte[] answer(byte[] frame) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
      byte[] tag = new byte[4];
      in.readFully(tag);
      String user = in.readUTF();
      byte[] body = new byte[in.readUnsignedShort()];
      in.readFully(body);
      for(int i = 0; i < body.length; ++i) {
         body[i] = (byte)~body[i];
      }
      DataInputStream messages = new DataInputStream(new ByteArrayInputStream(body));
      List<byte[]> replies = new ArrayList<byte[]>();
      int count = messages.readUnsignedShort();
      for(int k = 0; k < count; ++k) {
         byte[] payload = new byte[messages.readUnsignedShort()];
         int id = messages.readUnsignedShort();
         messages.readFully(payload);
         try {
            this.request(user, id, new DataInputStream(new ByteArrayInputStream(payload)), replies);
         } catch (Exception e) {
            log("request " + id + " not answered: " + e);
         }
      }
      List<byte[]> pending = this.pushes.remove(user);
      if(pending != null) {
         replies.addAll(pending);
      }
      ByteArrayOutputStream payload = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(payload);
      out.writeShort(replies.size());
      for(byte[] reply : replies) {
         out.write(reply);
      }
      ByteArrayOutputStream whole = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(whole);
      data.write("XDAT".getBytes("ISO-8859-1"));
      data.writeByte(1);
      data.writeInt(payload.size());
      data.write(payload.toByteArray());
      return whole.toByteArray();
   }

   void request(String user, int id, DataInputStream in, List<byte[]> replies) throws IOException {
      Map<String, String> vars = new HashMap<String, String>();
      vars.put("ADDR", this.address);
      vars.put("USER", user);
      byte[] bytes = new byte[in.available()];
      in.readFully(bytes);
      in = new DataInputStream(new ByteArrayInputStream(bytes));
      String command = "" + id;
      if(id == 2206) {
         String script = readString(in);
         log("request " + id + " from '" + user + "': " + script);
         String[] parts = script.split("&", -1);
         for(int i = 1; i < parts.length; ++i) {
            vars.put("ARG" + i, parts[i]);
         }
         command = parts[0].matches("S:1\\d{4}") ? parts[0].substring(3) : "0";
         // The longest trigger "cmd:1NNNN&a&b" that starts the request wins.
         String best = null;
         for(String key : this.triggers.keySet()) {
            String prefix = key.startsWith("cmd:") ? "S:" + key.substring(4) : null;
            if(prefix != null && (script.equals(prefix) || script.startsWith(prefix + "&")) && (best == null || key.length() > best.length())) {
               best = key;
            }
         }
         if(command.equals("2100")) {
            this.enter(user, "enter", vars, replies);
         } else if(command.equals("2113") && this.triggers.containsKey("revive")) {
            this.enter(user, "revive", vars, replies);
         } else if(command.equals("5304") && this.triggers.containsKey("stage")) {
            this.enter(user, "stage", vars, replies);
         } else if(best != null) {
            this.add(best, vars, replies);
         } else if(command.equals("2165") && parts.length > 1) {
            // a list panel asks until it gets its record: an empty one, text only
            replies.add(message(GameConnection.PANEL, list("b:" + parts[1], "b:1", "u:(empty)"), vars));
         }
      } else {
         if(id != 9204) {
            // 9204 is the client's poll, sent every cycle in the world
            log("request " + id + " from '" + user + "': " + hex(bytes));
         }
         if(contains(SILENT, id)) {
            return;
         } else if(contains(LOGIN, id)) {
            String account = id == 2001 ? "" : readString(in);
            vars.put("ACCOUNT", account.length() > 0 ? account : "player");
            this.add("login", vars, replies);
         } else if(contains(ENTER, id)) {
            this.enter(user, "enter", vars, replies);
         } else if(id == 2200) {
            vars.put("MAP", "" + in.readInt());
            vars.put("GATE", "" + in.readByte());
            this.enter(user, "gate", vars, replies);
         } else if(id == 2501) {
            int type = in.readByte();
            int target = in.readInt();
            if(type == 2 && target >= 0 && target < this.monsters.size()) {
               int[] monster = this.monsters.get(target);
               monster[3] = Math.max(0, monster[3] - this.damage);
               log("monster " + target + " health " + monster[3]);
               replies.add(message(GameConnection.MONSTER_STATUS, list("b:" + target, "b:" + monster[3], "z:1", "i:0"), vars));
               if(monster[4] > 0 && this.playerHealth > 0) {
                  // the monster strikes back: the player's vitals with the health it leaves
                  this.playerHealth = Math.max(0, this.playerHealth - monster[4]);
                  log("player health " + this.playerHealth);
                  List<String> vitals = new ArrayList<String>(this.vitals());
                  vitals.set(1, "b:" + this.playerHealth);
                  replies.add(message(GameConnection.VITALS, vitals, vars));
                  if(this.playerHealth == 0 && this.triggers.containsKey("dead")) {
                     this.add("dead", vars, replies);
                  }
               }
            } else if(this.triggers.containsKey("bin:" + id)) {
               this.add("bin:" + id, vars, replies);
            }
         } else if(id == 2601) {
            int channel = in.readByte();
            readString(in);
            String text = readString(in);
            replies.add(message(GameConnection.CHAT, list("b:" + channel, "u:" + user, "i:0", "u:" + text), vars));
         } else if(this.triggers.containsKey("bin:" + id)) {
            this.add("bin:" + id, vars, replies);
         }
      }
      // RESULT ok ends the client's wait for an answer (the request set GameClient.awaitingReply or started loading).
      replies.add(message(GameConnection.RESULT, list("h:" + command, "z:1", "u:", "u:", "z:0"), vars));
   }

   /** Answers a world entry: the trigger's messages, the monsters, then (on "enter") the "push" lines. */
   void enter(String user, String trigger, Map<String, String> vars, List<byte[]> replies) throws IOException {
      this.add(trigger, vars, replies);
      if(!trigger.equals("gate")) {
         this.playerHealth = Integer.parseInt(this.vitals().get(1).substring(2));
      }
      List<String> fields = list("b:" + this.monsterTypes.size());
      for(List<String> type : this.monsterTypes) {
         String[] kinds = {"h:", "u:", "h:", "h:", "h:", "h:", "h:", "h:", "h:", "h:"};
         for(int i = 0; i < kinds.length; ++i) {
            fields.add(kinds[i] + type.get(i));
         }
      }
      fields.add("b:" + this.monsters.size());
      for(int[] monster : this.monsters) {
         fields.addAll(list("b:" + monster[0], "h:" + monster[1], "h:" + monster[2], "b:" + monster[3], "i:0"));
      }
      replies.add(message(GameConnection.MONSTERS, fields, vars));
      List<byte[]> later = new ArrayList<byte[]>();
      if(trigger.equals("enter") && this.triggers.containsKey("push")) {
         for(List<String> line : this.triggers.get("push")) {
            later.add(message(Integer.parseInt(line.get(0)), line.subList(1, line.size()), vars));
         }
      }
      this.pushes.put(user, later);
   }

   /** The fields of the entry's VITALS line (level, health, ...). */
   List<String> vitals() {
      for(List<String> line : this.triggers.get("enter")) {
         if(line.get(0).equals("" + GameConnection.VITALS)) {
            return line.subList(1, line.size());
         }
      }
      return list("b:1", "b:25");
   }

   void add(String trigger, Map<String, String> vars, List<byte[]> replies) throws IOException {
      for(List<String> line : this.triggers.get(trigger)) {
         replies.add(message(Integer.parseInt(line.get(0)), line.subList(1, line.size()), vars));
      }
   }

   /** One reply message: uh length, uh id, then the typed fields (b h i l z u: byte, short, int, long, boolean, text). */
   static byte[] message(int id, List<String> fields, Map<String, String> vars) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      for(String field : fields) {
         String value = field.substring(2);
         for(Map.Entry<String, String> var : vars.entrySet()) {
            value = value.replace("$" + var.getKey(), var.getValue());
         }
         switch(field.charAt(0)) {
         case 'b': out.writeByte(Integer.parseInt(value)); break;
         case 'h': out.writeShort(Integer.parseInt(value)); break;
         case 'i': out.writeInt(Integer.parseInt(value)); break;
         case 'l': out.writeLong(Long.parseLong(value)); break;
         case 'z': out.writeBoolean(!value.equals("0")); break;
         case 'u': out.writeUTF(value); break;
         default: throw new IOException("field " + field);
         }
      }
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      DataOutputStream head = new DataOutputStream(message);
      head.writeShort(buffer.size());
      head.writeShort(id);
      head.write(buffer.toByteArray());
      return message.toByteArray();
   }

   static String readString(DataInputStream in) throws IOException {
      byte[] data = new byte[in.readUnsignedShort()];
      in.readFully(data);
      return new String(data, "UTF-8");
   }

   static String hex(byte[] bytes) {
      StringBuilder text = new StringBuilder();
      for(byte b : bytes) {
         text.append(String.format("%02x ", b));
      }
      return text.toString().trim();
   }

   static boolean contains(int[] ids, int id) {
      for(int known : ids) {
         if(known == id) {
            return true;
         }
      }
      return false;
   }

   static List<String> list(String... fields) {
      List<String> list = new ArrayList<String>();
      for(String field : fields) {
         list.add(field);
      }
      return list;
   }

   static void log(String text) {
      System.out.println("[stand-in] " + text);
   }
}
