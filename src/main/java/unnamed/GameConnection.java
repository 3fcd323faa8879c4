package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import fantastic.dpol.uc.MyActivity;

/**
 * The game's server connection: process() splits each reply into its messages and hands each one to
 * its reader. A reply payload is uh count, then count x (uh length, uh id, payload[length]). The ids
 * below are the one table that this client and the stand-in server share.
 */
public class GameConnection extends NetworkClient {
   /** uh command, z ok, utf message, utf param, z refresh */
   public static final int RESULT = 1;
   /** utf userName, b sessionId: the login answer */
   public static final int SESSION = 2;
   /** utf text, b kind */
   public static final int NOTICE = 3;
   public static final int ATTRIBUTES = 2107;
   public static final int FLASH_SCENE = 2126;
   public static final int FRAME_VIEWER = 2145;
   public static final int PANEL = 2165;
   public static final int PLAYER_INFO = 2215;
   public static final int CHAT = 2601;
   public static final int ENHANCE = 4210;
   public static final int APPRAISE = 4211;
   public static final int GEM_INLAY = 4212;
   public static final int REFINE = 4213;
   public static final int STAR_UPGRADE = 4214;
   public static final int UPGRADE = 4215;
   public static final int GEM_MINING = 4216;
   public static final int MAP_SELECT = 4220;
   public static final int STAGE_RESULT = 4221;
   /** b sub (0 load, 1 message, 2 result, 3 reward, 4 bonus), then that reader's record */
   public static final int GUESS = 4230;
   public static final int BEAST_GROWTH = 4402;
   /** b level, b progress, b success %, i cost, i tier 0 cost, b unlocked tiers, u remark, 9 x i attributes (4 now, 4 pending, max), 2 x item (quality and soothing fruit) */
   public static final int BEAST_STATE = 4404;
   public static final int COIN_MERCHANT = 5005;
   public static final int PURCHASE = 5007;
   public static final int STAGES = 5304;
   public static final int SPIRIT_SKILL = 8121;
   /** b n vessels, n x (i id, u name, u attribute ("" = no soul), b race, z merged, 5 x (z skill, skill record)) */
   public static final int SPIRIT_VESSELS = 8122;
   /** Actions.readInit; the player is live, the map is loaded and the world state entered */
   public static final int PLAYER_INIT = 7001;
   public static final int VITALS = 7002;
   public static final int SYNC = 7003;
   /** l the player's status flags (bit 11 auto-battle) */
   public static final int PLAYER_FLAGS = 7004;
   public static final int SKILLS = 7005;
   public static final int AUTO_PATH = 7006;
   /** b n, n x (i quest id, utf entry: a four-character label, then the text): the HUD quest tracker */
   public static final int TASKS = 7007;
   /** b n, n x (b slot 0-15, b type (4 skill), h id): the shortcut bar */
   public static final int SHORTCUTS = 7008;
   public static final int SPAWNS = 7010;
   /** h spawn cell, z safe zone, b n, n x (h gate cell, b lock) */
   public static final int MAP_INFO = 7009;
   /** b n, n x Npc (an NPC's kind is its index) */
   public static final int NPCS = 7011;
   public static final int NPC_NOTIFY = 7012;
   /** b n, n x MapResource (one with a known id replaces it) */
   public static final int RESOURCES = 7013;
   public static final int DROP_TABLE = 7014;
   /** b types, types x (h id, utf name, h level, h width, h height, h sprite, h attackFrames, h walkFrames, h moveSpeed, h attackRange), b n, n x (b variant, h x, h y, b health, i hp) */
   public static final int MONSTERS = 7015;
   /** b index, b health, z enabled, i hp */
   public static final int MONSTER_STATUS = 7016;
   /** i id, OtherPlayer.readFrom */
   public static final int PLAYER_ADD = 7020;
   /** i id */
   public static final int PLAYER_REMOVE = 7021;
   /** b kind (0 self, 1 other player, 2 monster), i id or index, Actor.read */
   public static final int ACTOR_COMMAND = 7022;
   /** b mode, b revive cost; opens the revive screen */
   public static final int REVIVE = 7030;
   /** b type, utf title, utf message, utf code, b n, n x (utf label, utf action) buttons, b m, m x (utf label, utf action) entries */
   public static final int DIALOG = 7050;
   /** uh screen id (30, 130, 338, 339, 343, 347, 349, 350), that screen's loadData */
   public static final int TAB_SCREEN = 7040;
   public static final int MAIN_PANEL = 7041;
   public static final int HUD_UPDATE = 7042;
   public static final int HUD_MESSAGE = 7043;
   /** b alert (0 none, 1 invite, 2 notice), b invite type, i invite source: the blinking HUD icon */
   public static final int HUD_ALERT = 7049;
   /** b HUD button id: a feature unlocked; its button flies to its place (5, 8 and 26 then show their guide) */
   public static final int FEATURE_UNLOCK = 7059;
   public static final int SLOT_MACHINE = 7044;
   public static final int STAMINA = 7045;
   public static final int TABBED_MENU = 7046;
   /** b list index, UiHelper.readListAt */
   public static final int ITEM_LIST = 7047;
   /** u statusTitle (the attribute page's title line), u statusTable (the status table, "label:value" rows joined by /n) */
   public static final int STATUS_TEXT = 7048;
   /** utf customInfo: the answer to the recharge command (S:14300, S:1&4300), handed to the platform's payment */
   public static final int RECHARGE = 4300;

   /** Connects to the address of the settings (GameClient.serverAddress, "host:port~n"). */
   public GameConnection() {
      this(GameClient.serverAddress, MyActivity.mode);
   }

   public GameConnection(String address, int connectionMode) {
      super(address, connectionMode, 0);
   }

   public void process() throws IOException {
      while(!this.inQueue.isEmpty()) {
         byte[] reply = (byte[])this.inQueue.elementAt(0);
         this.inQueue.removeElementAt(0);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
         int count = in.readUnsignedShort();

         for(int index = 0; index < count; ++index) {
            int length = in.readUnsignedShort();
            int id = in.readUnsignedShort();
            byte[] body = new byte[length];
            in.readFully(body);

            try {
               this.dispatch(id, new DataInputStream(new ByteArrayInputStream(body)));
            } catch (Exception e) {
               GameClient.logMessage("message " + id + ": " + e);
            }
         }
      }
   }

   /** Hands one message to its reader; returns false for an id this table does not know. */
   public boolean dispatch(int id, DataInputStream in) throws Exception {
      switch(id) {
      case RESULT:
         int command = in.readUnsignedShort();
         boolean ok = in.readBoolean();
         String message = in.readUTF();
         String param = in.readUTF();
         boolean refresh = in.readBoolean();
         if(ok) {
            ResourceLoader.finish();
            GameClient.awaitingReply = false;
            if(message.length() > 0) {
               this.game.showNotice(message, (byte)0);
            }
         } else {
            this.handleCommandError(command, message, param, refresh);
         }
         break;
      case SESSION:
         this.userName = in.readUTF();
         this.sessionId = in.readByte();
         // The server list (list type 31) follows the login answer; its panel registers when made.
         ServerListScreen.getInstance();
         break;
      case NOTICE:
         this.game.showNotice(in.readUTF(), in.readByte());
         break;
      case ATTRIBUTES:
         boolean self = in.readBoolean();
         GameClient.player.readAttributes(in, self);
         // The own attributes answer the portrait (S:12107&0): they open the attribute tab.
         if(self && GameClient.gameState != 30) {
            InfoTabs.getInstance().selectPanel(0, 0);
            this.game.openScreen(30);
         }
         break;
      case FLASH_SCENE:
         FlashScene.getInstance().load(in);
         break;
      case FRAME_VIEWER:
         FrameViewer.getInstance().load(in);
         break;
      case PANEL:
         // list type 0 is the server-described panel (screen 352), made before its first record
         ConfigScreen.getInstance();
         PanelRegistry.readPanelState(in);
         break;
      case PLAYER_INFO:
         PlayerInfoScreen.getInstance().loadPlayer(in);
         break;
      case CHAT:
         this.game.chatPanel.readChatPacket(in);
         break;
      case ENHANCE:
         EnhancePanel.getInstance().readMessage(in);
         break;
      case APPRAISE:
         AppraisePanel.getInstance().readMessage(in);
         break;
      case GEM_INLAY:
         GemInlay.getInstance().readState(in);
         break;
      case REFINE:
         RefineScreen.getInstance().loadState(in);
         break;
      case STAR_UPGRADE:
         StarUpgradeScreen.getInstance().readState(in);
         break;
      case UPGRADE:
         UpgradePanel.getInstance().readMessage(in);
         break;
      case GEM_MINING:
         GemMiningScreen.getInstance().readState(in);
         break;
      case MAP_SELECT:
         MapSelectScreen.getInstance().loadData(in);
         break;
      case STAGE_RESULT:
         StageSelectScreen.getInstance().loadResult(in);
         break;
      case GUESS:
         this.readGuess(in.readByte(), in);
         break;
      case BEAST_GROWTH:
         BeastGrowthScreen.getInstance().loadData(in);
         // The tabs answer the beast growth request: they open its screen.
         if(GameClient.gameState != GameClient.STATE_BEAST_GROWTH) {
            this.game.openScreen(GameClient.STATE_BEAST_GROWTH);
         }
         break;
      case BEAST_STATE:
         this.readBeast(in);
         break;
      case COIN_MERCHANT:
         CoinMerchantPanel.getInstance().loadData(in);
         break;
      case PURCHASE:
         PurchaseDialog.getInstance().load(in);
         break;
      case STAGES:
         StageSelectScreen.getInstance().loadStages(in);
         break;
      case SPIRIT_SKILL:
         SpiritSkillScreen.getInstance().loadData(in);
         break;
      case SPIRIT_VESSELS:
         this.readVessels(in);
         break;
      case PLAYER_INIT:
         GameClient.player.readInit(in);
         GameClient.player.enabled = true;
         GameClient.mapData.loadMapFile(this, GameClient.currentMapId, GameView.mapPrefix, GameView.tpxPrefix);
         GameClient.itemMap.clear();
         GameClient.npcList = new Npc[0];
         GameClient.allResources.removeAllElements();
         Monster.monsters = null;
         this.game.openScreen(GameClient.STATE_WORLD);
         // A quest route that led through a gate goes on on the new map.
         if(GameClient.player.autoPath != null) {
            GameClient.player.resumeAutoPath();
         }
         break;
      case VITALS:
         GameClient.player.readVitals(in);
         break;
      case SYNC:
         GameClient.player.read(in);
         break;
      case SKILLS:
         GameClient.player.readSkills(in);
         break;
      case PLAYER_FLAGS:
         GameClient.player.statusFlags = in.readLong();
         break;
      case TASKS:
         int tasks = in.readByte();
         this.game.taskIds = new int[tasks];
         this.game.taskEntries = new String[tasks];
         for(int index = 0; index < tasks; ++index) {
            this.game.taskIds[index] = in.readInt();
            this.game.taskEntries[index] = in.readUTF();
         }
         this.game.showTaskList = tasks > 0;
         break;
      case SHORTCUTS:
         int shortcuts = in.readByte();
         for(int index = 0; index < shortcuts; ++index) {
            int slot = in.readByte();
            this.game.itemTypes[slot] = in.readByte();
            this.game.itemDelays[slot] = in.readShort();
            if(slot < this.game.slotTypes.length) {
               this.game.slotOccupied[slot] = 1;
               this.game.slotTypes[slot] = this.game.itemTypes[slot];
               this.game.slotIds[slot] = this.game.itemDelays[slot];
            }
         }
         break;
      case AUTO_PATH:
         GameClient.player.readAutoPath(in);
         break;
      case MAP_INFO:
         TileMap map = GameClient.mapData;
         map.spawnTile = in.readShort();
         map.safeZone = in.readBoolean();
         map.transportCount = in.readByte();
         map.transportTiles = new short[map.transportCount];
         map.transportLocks = new byte[map.transportCount];
         for(int index = 0; index < map.transportCount; ++index) {
            map.transportTiles[index] = in.readShort();
            map.transportLocks[index] = in.readByte();
         }
         break;
      case SPAWNS:
         GameClient.mapData.readSpawns(in);
         break;
      case NPCS:
         Npc[] npcs = new Npc[in.readByte()];
         for(int index = 0; index < npcs.length; ++index) {
            npcs[index] = new Npc(in, (byte)index);
         }
         GameClient.npcList = npcs;
         break;
      case NPC_NOTIFY:
         MainMenuScreen.getInstance().readNotify(in);
         break;
      case RESOURCES:
         int resources = in.readByte();
         for(int index = 0; index < resources; ++index) {
            MapResource resource = new MapResource();
            resource.readFrom(in);
            GameClient.allResources.removeElement(GameClient.findResource(resource.id, false));
            GameClient.allResources.addElement(resource);
         }
         break;
      case DROP_TABLE:
         Monster.loadElementTable(in);
         break;
      case MONSTERS:
         this.readMonsters(in);
         break;
      case MONSTER_STATUS:
         Monster monster = Monster.monsters[in.readByte()];
         monster.setStatus(in.readByte(), in.readBoolean(), false, in.readInt());
         break;
      case PLAYER_ADD:
         int playerId = in.readInt();
         OtherPlayer player = new OtherPlayer();
         player.typeCode = playerId;
         if(player.readFrom(in)) {
            GameClient.itemMap.put("" + playerId, player);
         }
         break;
      case PLAYER_REMOVE:
         GameClient.itemMap.remove("" + in.readInt());
         break;
      case ACTOR_COMMAND:
         byte actorKind = in.readByte();
         int actorId = in.readInt();
         Actor actor = actorKind == 0?(Actor)GameClient.player:(actorKind == 1?(Actor)GameClient.itemMap.get("" + actorId):Monster.monsters[actorId]);
         actor.read(in);
         break;
      case REVIVE:
         ReviveScene.getInstance().load(in);
         this.game.openScreen(337);
         break;
      case DIALOG:
         Dialog dialog = new Dialog(in.readByte(), in.readUTF(), in.readUTF(), in.readUTF());
         for(int index = in.readByte(); index > 0; --index) {
            dialog.addButton(dialog, in.readUTF(), in.readUTF());
         }
         for(int index = in.readByte(); index > 0; --index) {
            dialog.entries.addElement(new DialogItem(in.readUTF(), in.readUTF()));
         }
         dialog.bindDialog(this.game.uiDialog);
         this.game.openScreen(GameClient.STATE_MAIL);
         break;
      case TAB_SCREEN:
         this.tabScreen(in.readUnsignedShort()).loadData(in);
         break;
      case MAIN_PANEL:
         MainMenuPanel.getInstance().loadData(in);
         break;
      case HUD_UPDATE:
         MainMenuScreen.getInstance().readUpdate(in);
         break;
      case HUD_MESSAGE:
         MainMenuScreen.getInstance().readMessage(in);
         break;
      case FEATURE_UNLOCK:
         MainMenuScreen.getInstance().getUiState().selectItem(in.readByte());
         break;
      case HUD_ALERT:
         byte alert = in.readByte();
         this.game.inviteFlash = alert == 1;
         this.game.noticeFlash = alert == 2;
         this.game.inviteType = in.readByte();
         this.game.inviteSource = in.readInt();
         break;
      case SLOT_MACHINE:
         SlotMachinePanel.getInstance().loadData(in);
         break;
      case STAMINA:
         ScoreRatio.getInstance().load(in);
         break;
      case TABBED_MENU:
         // Opening asks for the lists again (S:12210&0); while open, that answer only refreshes them.
         if(GameClient.gameState != 44) {
            TabbedMenuScreen.getInstance().loadData(in);
         }
         break;
      case STATUS_TEXT:
         this.game.statusTitle = in.readUTF();
         this.game.statusTable = in.readUTF();
         break;
      case ITEM_LIST:
         UiHelper.readListAt(in, in.readByte());
         break;
      case RECHARGE:
         final String customInfo = in.readUTF();
         GameClient.midlet.activity.runOnUiThread(new Runnable() {
            public void run() {
               ((Platform)VersionFlags.adapter).pay(customInfo);
            }
         });
         break;
      default:
         GameClient.logMessage("unknown message " + id);
         return false;
      }

      return true;
   }

   private void readGuess(int sub, DataInputStream in) throws IOException {
      GuessGame guess = GuessGame.getInstance();
      switch(sub) {
      case 0:
         guess.load(in);
         break;
      case 1:
         guess.loadMessage(in);
         break;
      case 2:
         guess.loadResult(in);
         break;
      case 3:
         guess.loadReward(in);
         break;
      default:
         guess.loadBonus(in);
         break;
      }
   }

   /** The beast BeastGrowthScreen shows: its level, odds and costs, attributes and the two fruits. */
   private void readBeast(DataInputStream in) throws IOException {
      GameClient game = GameClient.instance;
      game.beastLevel = in.readByte();
      game.beastProgress = in.readByte();
      game.beastSuccessRate = in.readByte();
      game.beastCost = in.readInt();
      game.firstTierCost = in.readInt();
      game.unlockedTiers = in.readByte();
      game.beastRemark = in.readUTF();
      for(int index = 0; index < game.attributeData.length; ++index) {
         game.attributeData[index] = in.readInt();
      }
      game.tradeSlots.removeAllElements();
      for(int index = 0; index < 2; ++index) {
         Item fruit = new Item();
         fruit.readItem(in);
         game.tradeSlots.addElement(fruit);
      }
   }

   /** The soul vessels SpiritSkillScreen shows, one entry per vessel in GameClient's exchange tables. */
   private void readVessels(DataInputStream in) throws IOException {
      GameClient game = GameClient.instance;
      int count = in.readByte();
      game.exchangeValues = new int[count];
      game.exchangeNames = new String[count];
      game.exchangeLabels = new String[count];
      game.exchangeTypes = new int[count];
      game.exchangeFlags = new boolean[count];
      game.skillTable = new Item[count][5];
      for(int index = 0; index < count; ++index) {
         game.exchangeValues[index] = in.readInt();
         game.exchangeNames[index] = in.readUTF();
         String label = in.readUTF();
         game.exchangeLabels[index] = label.length() > 0 ? label : null;
         game.exchangeTypes[index] = in.readByte();
         game.exchangeFlags[index] = in.readBoolean();
         for(int slot = 0; slot < 5; ++slot) {
            if(in.readBoolean()) {
               game.skillTable[index][slot] = new Item();
               game.skillTable[index][slot].readSkill(in);
            }
         }
      }
   }

   private TabScreen tabScreen(int screenId) throws IOException {
      switch(screenId) {
      case 30:
         return InfoTabs.getInstance();
      case 130:
         return RankTabs.getInstance();
      case 338:
         return ActivityCenter.getInstance();
      case 339:
         return ActivityHub.getInstance();
      case 343:
         return RewardTabs.getInstance();
      case 347:
         return SocialTabs.getInstance();
      case 349:
         return TaskTabs.getInstance();
      case 350:
         return GuildTabs.getInstance();
      default:
         throw new IOException("no tab screen " + screenId);
      }
   }

   /** Fills Monster's per-type tables and places the map's monsters, positions in 16-px units. */
   private void readMonsters(DataInputStream in) throws IOException {
      int types = in.readByte();
      Monster.monsterIds = new short[types];
      Monster.monsterNames = new String[types];
      Monster.levels = new short[types];
      Monster.widths = new short[types];
      Monster.heights = new short[types];
      Monster.spriteIds = new short[types];
      Monster.attackFrames = new short[types];
      Monster.walkFrames = new short[types];
      Monster.moveSpeeds = new short[types];
      Monster.attackRanges = new short[types];

      for(int index = 0; index < types; ++index) {
         Monster.monsterIds[index] = in.readShort();
         Monster.monsterNames[index] = in.readUTF();
         Monster.levels[index] = in.readShort();
         Monster.widths[index] = in.readShort();
         Monster.heights[index] = in.readShort();
         Monster.spriteIds[index] = in.readShort();
         Monster.attackFrames[index] = in.readShort();
         Monster.walkFrames[index] = in.readShort();
         Monster.moveSpeeds[index] = in.readShort();
         Monster.attackRanges[index] = in.readShort();
      }

      Monster[] monsters = new Monster[in.readByte()];
      for(int index = 0; index < monsters.length; ++index) {
         byte variant = in.readByte();
         short x = (short)(in.readShort() * GameView.tileSize / 16);
         short y = (short)(in.readShort() * GameView.tileSize / 16);
         monsters[index] = new Monster();
         monsters[index].init((byte)index, variant, x, y);
         monsters[index].setStatus(in.readByte(), true, true, in.readInt());
      }

      Monster.monsters = monsters;
   }
}
