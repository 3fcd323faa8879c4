/*
 * Actor is a map actor whose update call does one of these things each frame: count down a pause,
 * run the head of a command queue, or step toward targetX/targetY. Commands arrive through
 * read/readCommand as MapObjectEntry objects. processQueue turns the head entry into step codes in
 * pendingSteps. startCommand finds the target and walks into range, and executeCommand plays one
 * step per finished animation. finishCommand then pops the entry, and endTurn resets the walking
 * flags and prepares the next entry. Movement uses moveToward with a tile path from findPath for
 * far points, followPath to advance waypoints, and chooseDirection/canStep for cardinal steps.
 * Drawing helpers read bits of statusFlags and the shared frameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Actor placed on the map. Walks toward a target (directly or along a found
 * path), runs a queue of scripted commands against other actors, and draws
 * its status icons, particles, projectiles and floating effects.
 *
 * The constructor takes the actor {@code type}; types 2 and 3 use a simpler
 * facing and animation scheme than the others.
 */
public class Actor extends MapObject implements ImageIds, JobData {

    /**
     * Converts pixel positions to tile indexes in moveToward and followPath, and chooses the speed
     * cap in getSpeed.
     */
    public static final byte tileSize = GameView.tileSize;
    public static final byte[] attackReach = new byte[] { 40, 40, 60 };
    public static final byte[] attackDelays = new byte[] { 1, 1, 1 };
    /**
     * stepX/stepY are unit vectors indexed by direction: 0 is up (y-1), 1 right, 2 down, 3 left;
     * direction 3 gives (-1, 0).
     */
    public static final byte[] stepX = new byte[]{0,1,0,-1};
    public static final byte[] stepY = new byte[]{-1, 0,1, 0};
    byte phase = 0;
    /**
     * Rows of {tileX, tileY} from findPath. followPath zeroes each waypoint it clears, so {0, 0}
     * reads as an already cleared entry.
     */
    protected byte[][] path = null;
    public byte level = 0;
    public byte health = 1;
    public byte baseSpeed = 5;
    public byte variant;
    /** Per-type byte attributes; [0] category code, [1] static-frame index,
     *  [5] level-like value, [6] shadow sprite index. */
    public byte[] attributes = new byte[8];
    /**
     * Counts down by one per update, stopping at zero, for type 2 actors and for type 1 actors of
     * rank 0.
     */
    byte cooldown;

    boolean awaitingInput;
    /**
     * True while moveToward steers along path. endTurn clears it, and so does moveToward once the
     * path's last node no longer lies near the destination.
     */
    protected boolean followingPath;
    /**
     * Set when a labelled entry is prepared. The first executeCommand step that sees it queues the
     * entry's projectiles once, then clears it.
     */
    public boolean waiting;
    public boolean active;
    /**
     * True once processQueue has prepared the head command. update only runs startCommand while it
     * is set, and setTargetIfIdle and engage ignore the actor while it is set.
     */
    public boolean processing;
    /**
     * Set by startCommand when an entry of type 0 resolves to the local player.
     */
    boolean targetsPlayer;
    /**
     * isActive requires this together with a living actor.
     */
    public boolean enabled = false;
    byte idleTicks;
    byte idleCount;
    /**
     * setState(4) loads 5. update decrements it once per call and calls endTurn when it reaches 0,
     * so nothing else runs for those five updates.
     */
    public byte pauseTimer;
    /**
     * Index into stepX/stepY; starts at 2 (down), and resetState restores 2.
     */
    public byte direction = 2;

    /**
     * Drawn by drawLabel above the actor when not empty.
     */
    public String label2;

    public short offsetX;

    public short rank;
    public short width, height;
    public short targetX;
    public short targetY;

    /**
     * Bit set read by hasFlag (bit n) and hasStatus (bit n + 21). Bit 0 forces death, 5 frozen, 6
     * stunned, 10 special, 12 halo and half speed, 16 blocks all movement, and bits 21 to 54 are
     * status icons.
     */
    public long statusFlags;

    /**
     * Broken into coin sprites by drawScore.
     */
    public int score;
    /**
     * update sets 5 for a dead actor, 1 after a walking step and 0 when flag 16 holds.
     * startCommand sets 2 for unlabelled and 3 for labelled entries, engage sets 4, and endTurn
     * sets 0.
     */
    public int state;
    public int speed = 100;
    /** Kinds in the same hundred as sector draw their own animation; others use the shared frame table. */
    public int sector;

    /**
     * EffectEntry list; addEffect keeps at most 10, and updateEffects draws and drains them.
     */
    public Vector effects = new Vector();

    /**
     * Queue of MapObjectEntry; index 0 is the command being run, and finishCommand removes it.
     */
    protected Vector commands = new Vector();
    /**
     * Projectile list; addProjectileAt keeps only the newest 3.
     */
    public Vector projectiles = new Vector();
    /**
     * Integer animation codes for the current command; executeCommand plays and removes one per
     * call.
     */
    Vector pendingSteps = new Vector();

    /**
     * Frame state passed to TextRenderer. [0] is the base frame that setAnimation, atGoal and
     * getBaseAnimation read; atGoal also compares [1] and [2].
     */
    public short[] frameState = new short[3];
    /**
     * spawnParticle adds to it only while fewer than 5 sprites are active.
     */
    SpriteCache particles = new SpriteCache();
    /**
     * Both sprites are created on the first drawShadows call that needs them, and are updated from
     * the next call on.
     */
    MovingSprite shadowSprite = null;
    MovingSprite haloSprite = null;
    /** Per-position frame state for the score coins drawn by {@link #drawScore}. */
    public short[][] slots = new short[5][5];
    public byte[][] positions = new byte[][]{{3, 3}, {15, 13}, {3, 23}, {15, 23},
        {30, 30}};

    public byte type;

    public Actor(byte type) {
        this.type = type;
    }

    /**
     * Plays one step of the current command. An entry with hasExtra spawns particles on self and
     * target and finishes at once. Otherwise each call plays the next pending step as an animation
     * and removes it. The first call after processQueue set waiting also queues projectiles. With
     * no steps left the command finishes. Example: steps 5,9 with waiting set: the first call
     * queues projectiles and plays 5, the second plays 9, and the third finishes.
     */
    private void executeCommand(MapObjectEntry entry, Actor target) {
        if(entry.hasExtra) {
            if(entry.selfEffect > 0) {
                this.spawnParticle(entry.selfEffect, entry.effectX, entry.effectY);
            }

            if(entry.targetEffect > 0 && target != null) {
                target.spawnParticle(entry.targetEffect, entry.effectX, entry.effectY);
            }

            this.waiting = false;
            this.finishCommand();
        } else if(this.pendingSteps.size() > 0) {
            if(this.waiting) {
                this.waiting = false;
                if(entry.selfEffect > 0) {
                    this.queueProjectile(entry.selfEffect, entry.selfEffectParam);
                }

                if(entry.targetEffect > 0 && target != null) {
                    target.queueProjectile(entry.targetEffect, entry.targetEffectParam);
                }
            }

            this.setAnimation(((Integer)this.pendingSteps.elementAt(0)).intValue());
            this.pendingSteps.removeElementAt(0);
        } else {
            this.finishCommand();
        }
    }

    /** Animation group (0..2) for a category code from {@code attributes[0]}. */
    public static int typeGroup(int code) {
        // Example: code 7 gives 1, code 5 gives 2, code 3 gives 0. setAnimation adds group * 6 to
        // codes of 9 and above.
        int group = 0;
        switch(code) {
            case 1:
            case 7:
            case 8:
                group = 1;
                break;
            case 2:
            case 5:
            case 6:
                group = 2;
                break;
            default:
                break;
        }
        return group;
    }

    /**
     * Prepares the head command once: nothing happens while processing is set, and a dead actor
     * drops the whole queue. An unlabelled entry gives type 2 actors the single step 3 and makes
     * other types parse entry.label. A labelled entry also sets waiting so that its first step
     * emits projectiles.
     */
    private void processQueue() {
        if(this.commands.size() > 0) {
            MapObjectEntry entry = (MapObjectEntry)this.commands.elementAt(0);
            if(!this.processing) {
                if(this.isDead()) {
                    this.processing = false;
                    this.commands.removeAllElements();
                } else {
                    if(entry.hasLabel == 0) {
                        if(this.type == 2) {
                            this.pendingSteps.addElement(new Integer(3));
                        } else {
                            this.parseSteps(entry.label);
                        }
                    } else {
                        this.waiting = true;
                        this.parseSteps(entry.label);
                    }
                    this.processing = true;
                }
            }
        }
    }

    /**
     * Requires a non-empty queue, because Vector.removeElementAt(0) on an empty vector throws
     * ArrayIndexOutOfBoundsException. endTurn then resets the actor and, for non-type-0 actors,
     * prepares the next entry.
     */
    private void finishCommand() {
        this.commands.removeElementAt(0);
        this.pendingSteps.removeAllElements();
        this.endTurn();
    }

    /**
     * Priority per call: dead actors only get state 5; then the pause timer; then a running
     * command; then a direct step for special actors; then a cardinal walk toward the target;
     * otherwise the turn ends. Target offering and the touch test run afterwards for every living
     * actor.
     */
    public void update()
    {
        // Computed once per call from getSpeed, so it is already halved by slowing states and
        // capped.
        int step = this.getSpeed();
        // && binds tighter than ||, so this reads (type 2, or type 1 with rank 0) and cooldown >
        // 0.
        if((this.type == 2 || this.type == 1 && this.rank == 0) && this.cooldown > 0)
        {
            --this.cooldown;
        }

        if(this.isDead())
        {
            this.setState(5);
        }
        else
        {
            if(this.pauseTimer > 0)
            {
                --this.pauseTimer;
                if(this.pauseTimer == 0)
                {
                    this.endTurn();
                }
            }
            else if(!(this instanceof Actions) && this.processing && this.commands != null && this.commands.size() > 0)
            {
                this.startCommand((MapObjectEntry)this.commands.elementAt(0));
            }
            else if(this.isSpecial())
            {
                if(this.stepTowards(step, this.targetX, this.targetY))
                {
                    this.endTurn();
                }
            }
            else if(this.chooseDirection(this.targetX, this.targetY, step, true))
            {
                if(this.hasFlag(16))
                {
                    this.setState(0);
                }
                else
                {
                    // Off-axis target: close part of the cross gap while stepping at reduced speed.
                    if(Math.abs(this.targetX - this.pixelX) >= step && Math.abs(this.targetY - this.pixelY) >= step)
                    {
                        // A zero stepX means the facing is vertical, so X is the cross axis nudged
                        // toward the target. Example with step 6: the cross axis moves 6*2/3 = 4,
                        // and the facing axis also moves 4. With step 5, -1*5*2/3 truncates to -3.
                        if(stepX[this.direction] == 0)
                        {
                            int newX = this.pixelX;
                            short sign = (short)(this.pixelX < this.targetX ? 1 : -1);
                            newX += sign * step * 2 / 3;
                            this.pixelX = (short)newX;
                        }
                        else
                        {
                            int newY = this.pixelY;
                            short sign = (short)(this.pixelY < this.targetY ? 1 : -1);
                            newY += sign * step * 2 / 3;
                            this.pixelY = (short)newY;
                        }

                        this.pixelX += stepX[this.direction] * step * 2 / 3;
                        this.pixelY += step * stepY[this.direction] * 2 / 3;
                    }
                    else
                    {
                        // Target aligned on one axis within a step: a full step along the facing.
                        this.pixelX += stepX[this.direction] * step;
                        this.pixelY += step * stepY[this.direction];
                    }

                    this.setState(1);
                }
            }
            else
            {
                // Reached when both gaps are under a step or every direction is blocked.
                this.endTurn();
            }

            // Without player flag 11, every active actor is offered as a target. With it, only
            // type 2 actors are offered: any of them while noticeCode is 0, otherwise only those
            // whose monster id equals noticeCode.
            if(!GameClient.player.hasFlag(11))
            {
                if(this.isActive())
                {
                    GameClient.player.considerTarget(this.type, this.typeCode, this.pixelX, this.pixelY);
                }
            }
            else if(this.type == 2 && (GameClient.instance.noticeCode == 0 || Monster.monsterIds[this.variant] == GameClient.instance.noticeCode) && this.isActive())
            {
                GameClient.player.considerTarget(this.type, this.typeCode, this.pixelX, this.pixelY);
            }

            // The hit box is width wide, centred on pixelX, and extends height pixels above
            // pixelY, in screen coordinates. A hit only counts for the actor that Actions
            // currently targets.
            if(GameClient.hitTestArea(this.pixelX - this.width / 2 - TileMap.cameraX, this.pixelY - this.height - TileMap.cameraY, this.width, this.height) && this.isActiveOwner())
            {
                GameClient.queuedKey = 131072;
            }

        }
    }

    /**
     * Kind 6 is ignored. When an 11th entry arrives, the oldest is dropped.
     */
    public void addEffect(byte kind, int spriteId)
    {
        if(kind != 6)
        {
            EffectEntry effect = new EffectEntry(spriteId, kind, (byte)0);
            this.effects.addElement(effect);
            if(this.effects.size() > 10)
            {
                this.effects.removeElementAt(0);
            }

        }
    }

    /**
     * Only stores the destination; update then walks toward it, and mode is not stored.
     */
    public void setTarget(byte mode, short x, short y)
    {
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Types 2 and 3 only turn left or right. Example for other types: at (100,100) facing
     * (130,90), dx 30 beats dy 10, giving 1 (right). Equal gaps pick the vertical facing.
     */
    public void faceToward(int x, int y) {
        if(this.type == 2 || this.type == 3) {
            this.direction = (byte)(this.pixelX <= x ? 1 : 3);
            return;
        }

        // Pick the cardinal facing along the axis with the larger distance.
        short facing = Math.abs(this.pixelX - x) > Math.abs(this.pixelY -
            y) ? (byte)(this.pixelX <= x ? 1 : 3) : (byte)(this.pixelY > y ? 0 : 2);
        this.direction = (byte)facing;
    }

    /**
     * Maps effect codes 1 to 4 to fixed sprites and draws one frame at once at (x, y) as given,
     * with no camera offset. Other codes draw nothing.
     */
    public void spawnEffect(int effect, int x, int y) {
        if(effect > 0) {
            AnimatedSprite sprite = null;
            switch(effect) {
                case 1:
                    sprite = SpriteCache.getSprite(1103);
                    break;

                case 2:
                    sprite = SpriteCache.getSprite(1104);
                    break;

                case 3:
                    sprite = SpriteCache.getSprite(1101);
                    break;

                case 4:
                    sprite = SpriteCache.getSprite(1102);
                    break;

                default:
                    break;
            }

            if(sprite != null) {
                sprite.setPosition(x, y);
                sprite.drawFrame();
            }

        }
    }

    /**
     * Runs on every update while processing. The target comes from entry.type: 0 is the local
     * player, 1 an OtherPlayer found in itemMap under the decimal objectId, and 2 an index into
     * Monster.monsters. An unresolved target finishes the command.
     */
    protected void startCommand(MapObjectEntry entry) {
        if(entry != null) {
            this.state = entry.hasLabel == 0 ? 2 : 3;
            // A labelled entry with a selfEffect plays its steps without any target.
            if(entry.hasLabel == 1 && entry.selfEffect > 0) {
                this.executeCommand(entry, null);
            } else {
                Actor target = null;
                switch(entry.type) {
                    case 0:
                        target = GameClient.player;
                        this.targetsPlayer = true;
                        break;

                    case 1:
                        target = (OtherPlayer)GameClient.itemMap.get("" + entry.objectId);
                        break;

                    case 2:
                        if(Monster.monsters != null && entry.objectId < Monster.monsters.length) {
                            target = Monster.monsters[entry.objectId];
                        }
                        break;

                    default:
                        break;
                }

                if(target == null) {
                    this.finishCommand();
                } else {
                    // Actors off screen only keep commands aimed at the player; others finish at
                    // once.
                    boolean onScreen = GameClient.isInView(this.pixelX, this.pixelY, this.width, this.height);
                    if(onScreen || entry.type == 0) {
                        // The approach branch runs when the target is out of range, unless it is a
                        // dead monster; a dead monster counts as reached.
                        if(!this.isWithin(target.pixelX, target.pixelY, entry.range) && (entry.type != 2 || !target.isDead())) {
                            // Movement waits for the current animation: type 1 needs base frame
                            // below 9, type 2 a base frame other than 3, and any type passes once
                            // the sequence is finished. Off-screen actors always pass.
                            if(this.type == 1 && this.frameState[0] < 9 || this.type == 2 && this.frameState[0] != 3 || TextRenderer.isFinished(this.getSprite(), this.frameState) || !onScreen) {
                                // Off screen, the actor jumps onto the target and returns, so the
                                // next update finds it within range.
                                if(!onScreen) {
                                    this.setPosition(target.pixelX, target.pixelY);
                                    return;
                                }

                                // Type 2 actors approach at double speed.
                                int factor = this.type != 2 ? 1 : 2;
                                this.moveToward(target.pixelX, target.pixelY, factor * this.getSpeed());
                                return;
                            }
                        } else {
                            // When the animation reaches atGoal's end frame, the target gets
                            // projectile 2201 and engage. With no steps left, entry.state and
                            // entry.size become the target's new destination, unless the target is
                            // processing.
                            if(this.atGoal()) {
                                target.addProjectile(2201);
                                target.engage(this);
                                if(this.pendingSteps.size() == 0) {
                                    target.setTargetIfIdle(entry.state, (short) entry.size);
                                }
                            }

                            this.faceToward(target.pixelX, target.pixelY);
                            // Pinning the target to the current spot keeps update's walking branch
                            // from moving the actor away while the command plays.
                            this.targetX = this.pixelX;
                            this.targetY = this.pixelY;
                        }

                        // The same animation check gates each step, so pendingSteps advance one
                        // per finished animation, never several in one update.
                        if(this.type == 1 && this.frameState[0] < 9 || this.type == 2 && this.frameState[0] != 3 || TextRenderer.isFinished(this.getSprite(), this.frameState)) {
                            this.executeCommand(entry, target);
                        }
                    } else {
                        this.finishCommand();
                    }

                }
            }
        }
    }

    public void read(DataInputStream stream) throws IOException {
        this.readCommand(stream);
    }

    /** Parses comma-separated step codes into pendingSteps. */
    public void parseSteps(String text) {
        int comma = text.indexOf(',');

        int start;
        for(start = 0; comma != -1; comma = text.indexOf(',', start)) {
            int value = (int)Double.parseDouble(text.substring(start, comma));
            this.pendingSteps.addElement(new Integer(value));
            start = comma + 1;
        }

        if(start < text.length()) {
            int value = (int)Double.parseDouble(text.substring(start));
            this.pendingSteps.addElement(new Integer(value));
        }

    }

    /**
     * Ignored while a command is being processed, so a running command keeps its position.
     */
    public void setTargetIfIdle(short x, short y) {
        if(!this.processing) {
            this.setTarget((byte)0, x, y);
        }

    }

    /**
     * The shadow kind is recomputed as attributes[6] + 2720 on each call, so a changed attribute
     * takes effect without a new sprite. The halo follows 30 pixels to the right while flag 12 is
     * set.
     */
    public void drawShadows(boolean above) {
        if(this.attributes[6] > 0) {
            if(this.shadowSprite == null) {
                int kind = this.attributes[6] + 2720;
                this.shadowSprite = new MovingSprite(kind);
            } else {
                this.shadowSprite.kind = (short)(this.attributes[6] + 2720);
                this.shadowSprite.update(this.pixelX, this.pixelY, this.getSpeed(), above);
            }
        }

        if(this.hasFlag(12)) {
            if(this.haloSprite == null) {
                this.haloSprite = new MovingSprite(2521);
            } else {
                this.haloSprite.update(this.pixelX + 30, this.pixelY, this.getSpeed(), above);
            }
        }

    }

    public boolean hasFlag(int bit) {
        return (this.statusFlags & 1L << bit) > 0L;
    }

    /**
     * Directions are tried in order left, right, up, down; the first axis with a gap of at least
     * one step and a passable next tile wins. Example: at (100,100), target (80,100), step 5: 100
     * >= 85, so left if free. When it returns false, direction is left unchanged.
     */
    public boolean chooseDirection(int x, int y, int step, boolean ignoreBlocking)
    {
        boolean moved;
        if(this.hasFlag(16))
        {
            moved = false;
        }
        else
        {
            if(this.pixelX >= x + step && this.canStep(3, step, ignoreBlocking))
            {
                this.direction = 3;
            }
            else if(this.pixelX <= x - step && this.canStep(1, step, ignoreBlocking))
            {
                this.direction = 1;
            }
            else if(this.pixelY >= y + step && this.canStep(0, step, ignoreBlocking))
            {
                this.direction = 0;
            }
            else if(this.pixelY <= y - step && this.canStep(2, step, ignoreBlocking))
            {
                this.direction = 2;
            }
            else
            {
                moved = false;
                return moved;
            }

            moved = true;
        }

        return moved;
    }

    /**
     * Tests the tile one step ahead. Special actors, or callers passing ignoreBlocking, hand true
     * to isTileFree as its third argument.
     */
    public boolean canStep(int dir, int step, boolean ignoreBlocking)
    {
        boolean free = this.isSpecial();
        if(!free)
        {
            free = ignoreBlocking;
        }

        return GameClient.isTileFree(this.pixelX + stepX[dir] * step, this.pixelY + stepY[dir] * step, free);
    }

    /**
     * Only idle, living type 2 actors react: they face the attacker and enter state 4, which
     * starts the five-update pause.
     */
    public boolean engage(Actor attacker) {
        boolean engaged = false;
        if(!this.processing && this.health > 0 && this.type == 2) {
            this.faceToward(attacker.pixelX, attacker.pixelY);
            this.setState(4);
            engaged = true;
        }

        return engaged;
    }

    public void clearQueues() {
        this.commands.removeAllElements();
        this.pendingSteps.removeAllElements();
        this.projectiles.removeAllElements();
        this.processing = false;
    }

    /**
     * Entries of entry.type 0 are kept only when objectId equals the local player's typeCode;
     * every other entry is queued. processQueue prepares it only when nothing is already
     * processing.
     */
    public void readCommand(DataInputStream stream) throws IOException {
        MapObjectEntry entry = new MapObjectEntry(stream, this.type, this.typeCode, typeGroup(this.attributes[0]));
        if(entry.type != 0 || entry.objectId == GameClient.player.typeCode) {
            this.commands.addElement(entry);
            this.processQueue();
        }

    }

    /**
     * Shift precedence makes this 1L << (bit + 21), so status 0 is bit 21, which is also the first
     * icon bit in drawStatusIcons.
     */
    public boolean hasStatus(int bit) {
        return (this.statusFlags & 1L << bit + 21) > 0L;
    }

    /**
     * The tens digit of attributes[5], minus one, picks the frame. Example: 25 gives 2, which
     * draws frame 1. Values below 10 draw nothing.
     */
    public void showHitEffect(int x, int y) {
        int frame = this.attributes[5] / 10;
        if(GameClient.isAccountLocked() && frame > 0) {
            SpriteAnimation animation = GameClient.getAnimation(2211);
            --frame;
            TextRenderer.drawSpriteFlag(animation, x, y, frame, 0);
        }
    }

    /**
     * Only on extended platforms. The sprite plays once and is placed in screen coordinates plus
     * the offset; it is dropped if it has no frames or 5 particles are already active.
     */
    public synchronized void spawnParticle(int spriteId, int offsetX, int offsetY) {
        if(Platform.features.isExtended())
        {
            AnimatedSprite sprite = SpriteCache.loadSprite(spriteId);
            if(sprite != null)
            {
                sprite.setRepeat(false);
                if(sprite.getFrameCount() > 0 && this.particles.activeCount() < 5)
                {
                    int x = this.pixelX - TileMap.cameraX + offsetX;
                    int y = this.pixelY - TileMap.cameraY + offsetY;
                    sprite.setPosition(x, y);
                    this.particles.addSprite(sprite);
                }
            }
        }
    }

    /**
     * Actors drawn from the shared frame table are at the goal with base frame 9 or above and
     * frame state (2, 0). Type 2 actors and those with their own animation need (3, 3, 0).
     */
    public boolean atGoal() {
        boolean reached;
        if(this.type != 2 && this.kind / 100 != this.sector / 100) {
            reached = this.frameState[0] >= 9 && this.frameState[1] == 2 && this.frameState[2] == 0;
        } else {
            reached = this.frameState[0] == 3 && this.frameState[1] == 3 && this.frameState[2] == 0;
        }

        return reached;
    }

    /**
     * Id 0 is ignored here; addProjectileAt also ignores negatives.
     */
    public void addProjectile(int spriteId) {
        if(spriteId != 0) {
            this.addProjectileAt(spriteId, 0, 0);
        }

    }

    /** Draws the active status icons in a row starting at (x, y). */
    public void drawStatusIcons(int x, int y) {
        // A frozen actor first gets icon 21 in slot 0. Bits 21 to 54 then map to icons 0 to 33.
        // Drawing stops once count passes 5, so at most six icons appear and count/8 always stays
        // in row 0. Each icon sits on a box of color 0, one pixel larger than a cell.
        int bit = 21;
        if(!this.isDead()) {
            byte count;
            if(this.isFrozen()) {
                int iconX = MenuScreen.cellSpacing * 0 + x;
                int iconY = MenuScreen.cellSpacing * 0 + y;
                MenuScreen.fillBoxColor(iconX - 1, iconY - 1, MenuScreen.cellSize + 1, MenuScreen.cellSize + 1, 0);
                MenuScreen.drawIcon(iconX, iconY, 5, 21, 20);
                count = 1;
            } else {
                count = 0;
            }

            for(; bit < 55; ++bit) {
                if(this.hasFlag(bit)) {
                    int icon = bit - 21;
                    if(count > 5) {
                        return;
                    }

                    int iconX = MenuScreen.cellSpacing * (count % 8) + x;
                    int iconY = count / 8 * MenuScreen.cellSpacing + y;
                    MenuScreen.fillBoxColor(iconX - 1, iconY - 1, MenuScreen.cellSize + 1, MenuScreen.cellSize + 1, 0);
                    MenuScreen.drawIcon(iconX, iconY, 5, icon, 20);
                    ++count;
                }
            }
        }

    }

    /**
     * Offsets are cast to byte, so values outside -128..127 wrap. When a fourth projectile is
     * added, the oldest is dropped.
     */
    public void addProjectileAt(int spriteId, int offsetX, int offsetY) {
        if(spriteId > 0) {
            Projectile projectile = new Projectile(spriteId, (byte)offsetX, (byte)offsetY);
            this.projectiles.addElement(projectile);
            if(this.projectiles.size() > 3) {
                this.projectiles.removeElementAt(0);
            }
        }

    }

    public boolean isActive() {
        return !this.isDead() && this.enabled;
    }

    /**
     * Only state 4 has a side effect: the five-update pause that update counts down.
     */
    public void setState(int newState)
    {
        this.state = newState;
        switch(this.state) {
        case 4:
            this.pauseTimer = 5;
            break;
        default:
            break;
        }

    }

    // Score display: one coin sprite per denomination, at most five coins.
    public void drawScore(int x, int y) {
        // Greedy split into 50000, 10000, 5000 and 1000 coins; any remainder below 1000 is not
        // shown. Example: 67000 gives 1, 1, 1 and 2, which is five coins and no shift. 12000 gives
        // one 10000 and two 1000 coins, so x shifts by 16. Coins sit 18 pixels apart.
        int rest = this.score;
        int fifties;
        if(rest < 50000) {
            fifties = 0;
        } else {
            fifties = rest / 50000;
        }

        rest -= fifties * 50000;
        int tens;
        if(rest < 10000) {
            tens = 0;
        } else {
            tens = rest / 10000;
        }

        rest -= tens * 10000;
        int fives;
        if(rest < 5000) {
            fives = 0;
        } else {
            fives = rest / 5000;
        }

        rest -= fives * 5000;
        int ones = rest / 1000;
        // Fewer coins shift the row right so it stays centred: 36, 26, 16 or 6 pixels for one to
        // four coins. Zero coins or five coins add no shift.
        switch(fifties + tens + fives + ones) {
            case 1:
                x += 36;
                break;

            case 2:
                x += 26;
                break;

            case 3:
                x += 16;
                break;

            case 4:
                x += 6;
                break;

            default:
                break;
        }

        // drawn carries across all four loops and stops at 5, so slots[drawn] never leaves its
        // five rows.
        int drawn = 0;

        for(int n = 0; n < fifties; ++n) {
            SpriteAnimation coin = GameClient.getAnimation(51001);
            if(coin != null) {
                coin.drawAtFlag(drawn * 18 + x, y, this.slots[drawn], false);
                // Advances this slot's own frame state, so each coin position animates
                // independently.
                TextRenderer.advance(coin, this.slots[drawn]);
            }

            ++drawn;
            if(drawn >= 5) {
                return;
            }
        }

        for(int n = 0; n < tens; ++n) {
            SpriteAnimation coin = GameClient.getAnimation(51002);
            if(coin != null) {
                coin.drawAtFlag(drawn * 18 + x, y, this.slots[drawn], false);
                TextRenderer.advance(coin, this.slots[drawn]);
            }

            ++drawn;
            if(drawn >= 5) {
                return;
            }
        }

        for(int n = 0; n < fives; ++n) {
            SpriteAnimation coin = GameClient.getAnimation(51003);
            if(coin != null) {
                coin.drawAtFlag(drawn * 18 + x, y, this.slots[drawn], false);
                TextRenderer.advance(coin, this.slots[drawn]);
            }

            ++drawn;
            if(drawn >= 5) {
                return;
            }
        }

        for(int n = 0; n < ones; ++n) {
            SpriteAnimation coin = GameClient.getAnimation(51004);
            if(coin != null) {
                coin.drawAtFlag(drawn * 18 + x, y, this.slots[drawn], false);
                TextRenderer.advance(coin, this.slots[drawn]);
            }

            ++drawn;
            if(drawn >= 5) {
                return;
            }
        }

    }

    /**
     * The range is inclusive: a point exactly range pixels away counts as within.
     */
    public boolean isWithin(int x, int y, int range) {
        boolean within;
        if(MathUtil.distance(this.pixelX, this.pixelY, x, y) <= range) {
            within = true;
        } else {
            within = false;
        }

        return within;
    }

    /** Draws the active status icons in a row growing leftward from (x, y). */
    public void drawStatusIconsMirrored(int x, int y) {
        // Same limits as drawStatusIcons: at most six icons, all in one row, stepping left by
        // cellSpacing.
        int bit = 21;
        if(!this.isDead()) {
            byte count;
            if(this.isFrozen()) {
                int iconX = x - MenuScreen.cellSpacing * 0;
                int iconY = MenuScreen.cellSpacing * 0 + y;
                MenuScreen.fillBoxColor(iconX - 1, iconY - 1, MenuScreen.cellSize + 1, MenuScreen.cellSize + 1, 0);
                MenuScreen.drawIcon(iconX, iconY, 5, 21, 20);
                count = 1;
            } else {
                count = 0;
            }

            for(; bit < 55; ++bit) {
                if(this.hasFlag(bit)) {
                    int icon = bit - 21;
                    if(count > 5) {
                        return;
                    }

                    int iconX = x - MenuScreen.cellSpacing * (count % 8);
                    int iconY = count / 8 * MenuScreen.cellSpacing + y;
                    MenuScreen.fillBoxColor(iconX - 1, iconY - 1, MenuScreen.cellSize + 1, MenuScreen.cellSize + 1, 0);
                    MenuScreen.drawIcon(iconX, iconY, 5, icon, 20);
                    ++count;
                }
            }
        }

    }

    // Long distances use a tile path; short ones walk straight toward the point.
    public void moveToward(int x, int y, int step) {
        // Always false, so a type 0 actor that is not special needs a tile isTileFree reports free
        // for its final step.
        boolean forceFree = false;
        if(this.isSpecial()) {
            this.stepTowards(step, x, y);
        } else if(!this.hasFlag(16)) {
            // Compared against squared distances. If tileSize were 16, anything farther than about
            // 5.7 pixels would count as far.
            int nearRange = tileSize * 2;
            if(MathUtil.distanceSquared(this.pixelX, this.pixelY, x, y) > nearRange && GameClient.isTileFree(x, y, this.type == 2 || this.isSpecial())) {
                if(this.followingPath) {
                    // A path is reused only while its last node's tile corner lies near the
                    // destination; otherwise it is dropped and found again below.
                    if(this.path != null && MathUtil.distanceSquared(this.path[this.path.length - 1][0] * tileSize, this.path[this.path.length - 1][1] * tileSize, x, y) <= nearRange)
                    {
                        this.followPath(step);
                    }
                    else
                    {
                        this.followingPath = false;
                    }
                }

                if(!this.followingPath) {
                    GameClient client = this.screen;
                    int fromX = this.pixelX / tileSize;
                    int fromY = this.pixelY / tileSize;
                    int toX = x / tileSize;
                    // The destination goes to findPath as one linear tile index, row * mapColumns
                    // + column. Example: x 50, y 70, tileSize 16, mapColumns 20 gives column 3,
                    // row 4, index 83.
                    this.path = client.findPath(fromX, fromY, y / tileSize * GameClient.mapData.mapColumns + toX, this.type == 2 || this.isSpecial());
                    if(this.path != null && this.path.length >= 1) {
                        this.followingPath = true;
                        // Setting the target to the current spot lets followPath's nearness test
                        // pass at once, so it picks the first waypoint. When no path is found, the
                        // actor jumps to the destination.
                        this.targetX = this.pixelX;
                        this.targetY = this.pixelY;
                        this.followPath(step);
                    } else {
                        this.setPosition((short)x, (short)y);
                    }
                }
            } else {
                // Near or blocked destinations are walked to straight, and any path is discarded.
                this.targetX = (short)x;
                this.targetY = (short)y;
                this.followingPath = false;
                this.path = null;
            }

            // One cardinal step toward the current target, which is either a waypoint or the point
            // itself. The walk animation is 2 for types 2 and 3, and 6 otherwise.
            if(this.chooseDirection(this.targetX, this.targetY, step, this.type != 0 || this.isSpecial()) && this.canStep(this.direction, step, this.type != 0 || this.isSpecial() ? true : forceFree)) {
                this.pixelX += stepX[this.direction] * step;
                this.pixelY += stepY[this.direction] * step;
                this.setAnimation(this.type == 2 || this.type == 3 ? 2 : 6);
            }
        }

    }

    public boolean isActiveOwner() {
        return Actions.targetType == this.type && Actions.targetId == this.typeCode;
    }

    /** Advances along the path; cleared waypoints are zeroed. Returns true when the path is used up. */
    public boolean followPath(int step)
    {
        // Acts only once the actor is within one step of its current target (squared distance
        // below step squared). It then scans for the first waypoint not yet cleared. A waypoint
        // really at tile (0, 0) is treated as cleared.
        boolean finished = false;
        if(this.path == null)
        {
            finished = true;
        }
        else if(MathUtil.distanceSquared(this.pixelX, this.pixelY, this.targetX, this.targetY) < step * step)
        {
            for(int index = 0; index < this.path.length; ++index)
            {
                if(this.path[index][0] == 0 && this.path[index][1] == 0)
                {
                    if(index == this.path.length - 1)
                    {
                        return true;
                    }
                }
                else
                {
                    // Waypoints are aimed at tile centres: tile * tileSize + tileSize / 2.
                    int nodeX = this.path[index][0] * tileSize + tileSize / 2;
                    int nodeY = this.path[index][1] * tileSize + tileSize / 2;
                    // The squared distance is compared against step itself, not step squared.
                    // Nodes that meet it become the new target; nodes closer than that are cleared
                    // and skipped.
                    if(MathUtil.distanceSquared(this.targetX, this.targetY, nodeX, nodeY) >= step)
                    {
                        this.path[index][0] = 0;
                        this.path[index][1] = 0;
                        // For type 0 actors facing up or down, when the next node differs from the
                        // actor's tile in both column and row, the target jumps straight to that
                        // next node, which is cleared as well, and Actions.turnFlag is set.
                        if(this.type == 0)
                        {
                            Actions.turnFlag = false;
                            if(index + 1 < this.path.length)
                            {
                                int tileX = this.pixelX / tileSize;
                                if(tileX != this.path[index + 1][0])
                                {
                                    int tileY = this.pixelY / tileSize;
                                    if(tileY != this.path[index + 1][1])
                                    {
                                        int facing = this.direction;
                                        if(facing % 2 == 0)
                                        {
                                            // Skip ahead to the next waypoint when the path turns diagonally.
                                            Actions.turnFlag = true;
                                            int nextX = this.path[index + 1][0] * tileSize + tileSize / 2;
                                            int nextY = this.path[index + 1][1] * tileSize + tileSize / 2;
                                            this.targetX = (short)nextX;
                                            this.targetY = (short)nextY;
                                            this.path[index + 1][0] = 0;
                                            this.path[index + 1][1] = 0;
                                            return finished;
                                        }
                                    }
                                }
                            }
                        }

                        this.targetX = (short)nodeX;
                        this.targetY = (short)nodeY;
                        return finished;
                    }

                    // Reaching the last node while it coincides with the target ends the path.
                    if(index == this.path.length - 1)
                    {
                        this.path[index][0] = 0;
                        this.path[index][1] = 0;
                        return true;
                    }

                    this.path[index][0] = 0;
                    this.path[index][1] = 0;
                }
            }
        }

        return finished;
    }

    public void updateProjectiles() {
        int x;
        if(this.projectiles.size() > 0) {
            x = this.pixelX - TileMap.cameraX;
            int y = this.pixelY - TileMap.cameraY;
            // Special actors draw projectiles 8 pixels higher, matching showStatusEffects.
            if(this.isSpecial()) {
                y -= 8;
            }

            for(int index = 0; index < this.projectiles.size(); ++index) {
                Projectile projectile = (Projectile)this.projectiles.elementAt(index);
                // Projectile.update returning true retires it. Only one is removed per call, and
                // the loop stops there, so later projectiles skip that frame.
                if(projectile == null || projectile.update(x, y)) {
                    this.projectiles.removeElementAt(index);
                    break;
                }
            }
        }

    }

    public void setAnimation(int anim)
    {
        int frame = 1;
        int dirFrame = 3;
        // For other types, when kind and sector share the same hundreds, the animation collapses
        // to frame 0 to 3. Anims 0 to 5 keep the current frame state 1 or 0 unless blocked.
        // Otherwise a random draw usually resets them to 0.
        if(this.type != 2 && this.type != 3) {
            // Example for the other branch: type 0 actor with attributes[0] 7 (group 1), facing
            // right, anim 9: 9 + 6 = 15, plus 1 for the facing gives 16.
            if(this.kind / 100 == this.sector / 100) {
                if(anim >= 9) {
                    frame = 3;
                } else if(anim >= 6) {
                    frame = 2;
                } else if(anim >= 0) {
                    if(this.frameState[0] != 1 && this.frameState[0] != 0 || TextRenderer.isFinished(this.getSprite(), this.frameState)) {
                        if(MathUtil.random(0, 4) != 4) {
                            frame = 0;
                        }
                    } else {
                        frame = this.frameState[0];
                    }
                } else {
                    frame = anim;
                }

                TextRenderer.setFrameState(this.getSprite(), this.frameState, (short)frame);
            } else {
                if(anim >= 9) {
                    dirFrame = anim + typeGroup(this.attributes[0]) * 6;
                } else if(this.attributes[5] <= 0 || !Platform.features.isEnhanced() && this.level < 3) {
                    dirFrame = anim;
                }

                // Facing offset on top of the base frame: +2 when facing up (0), +1 when facing
                // sideways (1 or 3), none when facing down. getBaseAnimation relies on these exact
                // offsets to undo them.
                switch(this.direction) {
                    case 0:
                        dirFrame += 2;
                        break;
                    case 1:
                    case 3:
                        dirFrame++;
                        break;
                    default:
                        break;
                }

                TextRenderer.setFrameState(this.getSprite(), this.frameState, (short)dirFrame);
            }
        } else {
            TextRenderer.setFrameState(this.getSprite(), this.frameState, (short)anim);
        }

    }

    public void queueProjectile(int spriteId, int offsetX) {
        this.addProjectileAt(spriteId, offsetX, 0);
    }

    /**
     * Moves 1/steps of each gap at once, which gives diagonal motion. Example: from (0,0) to
     * (30,10) with step 5: steps is 40/5 = 8, so x moves 3 and y moves 1, facing right. Flag 16
     * blocks the move but still returns false.
     */
    public boolean stepTowards(int step, int x, int y) {
        boolean arrived = false;
        int distX = Math.abs(x - this.pixelX);
        int distY = Math.abs(y - this.pixelY);
        if(distX < step && distY < step) {
            arrived = true;
        } else {
            // max(1, ...) keeps the divisor from being 0 when the summed gap is below one step on
            // a single axis.
            int steps = Math.max(1, (distX + distY) / step);
            if(!this.hasFlag(16)) {
                byte facing;
                if(distX > distY) {
                    facing = (byte)(this.pixelX < x ? 1 : 3);
                } else {
                    facing = (byte)(this.pixelY < y ? 2 : 0);
                }

                this.direction = facing;
                int newX = this.pixelX;
                newX += (this.pixelX < x ? 1 : -1) * distX / steps;
                this.pixelX = (short)newX;
                int newY = this.pixelY;
                byte signY;
                if(this.pixelY < y) {
                    signY = 1;
                } else {
                    signY = -1;
                }

                newY += signY * distY / steps;
                this.pixelY = (short)newY;
                this.setAnimation(6);
            }
        }

        return arrived;
    }

    /**
     * Dead actors skip both projectile and status drawing.
     */
    public void updateAll() {
        if(!this.isDead()) {
            this.updateProjectiles();
            this.showStatusEffects();
        }
    }

    /**
     * Resetting the target too makes update's walking branch find no gap, so the next update ends
     * the turn instead of walking back.
     */
    public void setPosition(int x, int y)
    {
        this.pixelX = (short)x;
        this.pixelY = (short)y;
        this.targetX = (short)x;
        this.targetY = (short)y;
    }

    // Shows the first active status of the ten shown above the actor.
    public void showStatusEffects() {
        // In demo mode no status is drawn.
        if(GameClient.isDemoMode()) {
            return;
        }

        for(int status = 0; status < 10; ++status) {
            // Statuses 0 to 9 are bits 21 to 30, and the status number is used directly as the
            // frame index.
            if(this.hasStatus(status)) {
                SpriteAnimation animation = GameClient.getAnimation(2206);
                int x = this.pixelX - TileMap.cameraX;
                int y = this.pixelY - TileMap.cameraY;
                TextRenderer.drawSpriteFlag(animation, x, this.isSpecial() ? y - 8 : y, status, 0);
                return;
            }
        }

    }

    /**
     * Delay is counted down first. Then frame grows by 3 per call, and the entry is removed on the
     * first call where it has reached 21. Effects are drawn 20 pixels behind a sideways facing.
     * Removing inside the loop skips the following entry for that call.
     */
    public void updateEffects() {
        if(this.effects.size() > 0) {
            for(int index = 0; index < this.effects.size(); ++index) {
                EffectEntry effect = (EffectEntry)this.effects.elementAt(index);
                if(effect.delay > 0) {
                    --effect.delay;
                } else if(effect.frame < 21) {
                    GameClient.screenRenderer.drawEffectFrame(this.pixelX - TileMap.cameraX - stepX[this.direction] * 20, this.pixelY - TileMap.cameraY, effect.spriteId, effect.frame, effect.kind, this.type == 0);
                    effect.frame += 3;
                } else {
                    this.effects.removeElementAt(index);
                }
            }
        }

    }

    /**
     * Example: baseSpeed 5, tileSize at most 16, enhanced, attributes[5] > 0 gives 6, under the
     * cap 7. When tileSize exceeds 16, the step becomes baseSpeed * 2 - 1 = 9 with cap 14, and any
     * +1 bonus is replaced. Status 0 or flag 12 halves it, so 9 becomes 4. Results below 0 or
     * above the cap return the cap.
     */
    public byte getSpeed() {
        int step = this.baseSpeed;
        if(Platform.features.isEnhanced()) {
            if(this.attributes[5] > 0) {
                step = (byte)(step + 1);
            }
        }
        else if (this.level >= 1 && this.attributes[5] > 0) {
            step = (byte)(step + 1);
        }
        int max;
        if(tileSize > 16) {
            step = (byte)(this.baseSpeed * 2 - 1);
            max = 14;
        }
        else {
            max = 7;
        }

        if(this.hasStatus(0) || this.hasFlag(12))
        {
            step = (byte)(step / 2);
        }

        return step <= max && step >= 0 ? (byte)step : (byte)max;
    }

    public void randomizeIdle() {
        this.idleTicks = (byte)MathUtil.random(1, 5);
        this.idleCount = 0;
    }

    public boolean isFrozen() {
        return this.hasFlag(5);
    }

    /** Checks flag 10 together with the {@code attributes[5]} gate. */
    public boolean isSpecial() {
        boolean special = true;
        if(Platform.features.isEnhanced()) {
            // On non-enhanced platforms, level 3 and a positive ones digit of attributes[5] are
            // also required. Example: 21 qualifies, 20 does not, and a negative value never does.
            if(!this.hasFlag(10) || this.attributes[5] <= 0) {
                special = false;
            }
        }
        else if(!this.hasFlag(10) || this.level < 3 || this.attributes[5] % 10 <= 0) {
            special = false;
        }

        return special;
    }

    public boolean isDead()
    {
        boolean dead = false;
        // Flag 0 also zeroes health, so the actor stays dead even after the flag is cleared.
        if(this.hasFlag(0))
        {
            this.health = 0;
        }

        if(this.health <= 0)
        {
            dead = true;
        }

        return dead;
    }

    public boolean isStunned() {
        return this.hasFlag(6);
    }

    /**
     * Also drops the path and faces down again, and clearQueues empties commands, steps and
     * projectiles.
     */
    public void resetState() {
        this.processing = false;
        this.path = null;
        this.direction = 2;
        this.clearQueues();
    }

    public void drawLabel() {
        if(!this.isDead() && this.label2 != null && this.label2.length() > 0) {
            int length = this.label2.trim().length();
            // Centres the label by half its trimmed length in glyphWidth units, three units plus the
            // height above the feet.
            int x = this.pixelX - TileMap.cameraX - length / 2 * GameClient.glyphWidth;
            // Example: trimmed length 6, glyphWidth 6: x moves 18 left. The background is one
            // glyph wider than that length, and the text is indented half a glyph.
            int y = this.pixelY - TileMap.cameraY - GameClient.glyphWidth * 3 - this.height;
            byte color = GameClient.fontHeight;
            GameClient.screenRenderer.drawNameBackground(x, y, (length + 1) * GameClient.glyphWidth, color);
            MenuScreen.drawTextWidth(this.label2, x + GameClient.glyphWidth / 2, y, 20, 0);
        }

    }

    public void endTurn()
    {
        // Clearing these flags drops any walk or command step in progress, even when the actor is
        // dead.
        this.active = false;
        this.waiting = false;
        this.followingPath = false;
        if(!this.isDead())
        {
            this.setState(0);
            // Type 0 actors keep processing unchanged and do not prepare their next command here.
            if(this.type != 0)
            {
                this.processing = false;
                this.processQueue();
            }

            // On enhanced platforms, every living actor's turn end sends a position and a resume
            // message over netConnection.
            if(Platform.features.isEnhanced())
            {
                GameClient.netConnection.sendPosition();
                GameClient.netConnection.sendResume();
            }

        }
    }

    public SpriteAnimation getSprite()
    {
        SpriteAnimation sprite;
        // Same selection rule as atGoal and setAnimation, so all three agree on which frame
        // numbering applies.
        if(this.type != 2 && this.type != 3 && this.kind / 100 != this.sector / 100)
        {
            sprite = TextRenderer.frameTable[this.attributes[1]];
        }
        else
        {
            sprite = GameClient.getAnimation(this.kind);
        }

        return sprite;
    }

    public int getBaseAnimation()
    {
        // Base frame state with the facing offset removed again.
        int value = this.frameState[0];
        // Example: frame 16 facing right (1) gives 16 - 1 = 15, then 15 - 6 for group 1 gives 9,
        // the anim that setAnimation was given.
        if(this.type == 0 || this.type == 1)
        {
            switch(this.direction)
            {
                case 0:
                    value -= 2;
                    break;
                case 1:
                case 3:
                    value--;
                    break;
                default:
                    break;
            }
            if(value >= 9)
            {
                value -= typeGroup(this.attributes[0]) * 6;
            }
        }

        return value;
    }
}
