/*
 * Runs the local player's character as a tick-driven state machine and holds the shared target
 * selection. Input from keyPressed, walk, handleTouch and autoAttack chooses a state through
 * setState. update() then runs the step for that state each tick: 0 idle, 1 walk, 2 attack, 3
 * cast, 6 interact. endTurn unwinds path following, attacking, cast progress and queued steps. The
 * selection lives in static fields: considerTarget picks a candidate by kind and distance,
 * updateMarker and drawMarker follow it, and resetAll clears it, while engagedTargets and
 * ignoredTargets keep per-instance "type,id" keys that widen or block candidates. Stat formulas
 * keyed on attributes[0] feed getAttribute, and the read methods apply server packets for
 * identity, vitals, skills and a cross-map route that resumeAutoPath, checkTransport and
 * stopAutoPath follow.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Relies on Actor for position, facing, animation, flags (hasFlag), path fields and endTurn.
 * paint, readInit, readAutoPath and tileChanged address GameClient.player directly rather than
 * this, so those calls assume this instance is GameClient.player.
 */
public class Actions extends Actor implements JobData
{
    /**
     * When true, paint never mirrors the sprite, even while facing direction 1. walkToTile sets it
     * back to false each time a grid path starts.
     */
    public static boolean suppressFlip;
    /**
     * Kind of the current selection: 0 none, 1 other player, 2 monster, 4 NPC, 5 map resource. It
     * is static, so every instance sees the same selection; resetAll puts it back to 0.
     */
    public static byte targetType;
    /**
     * How this is used depends on targetType. Kind 1 looks it up in GameClient.itemMap as a
     * decimal string, kind 2 indexes Monster.monsters, kind 4 indexes GameClient.npcList, and kind
     * 5 is passed to GameClient.findResource.
     */
    public static int targetId;
    /**
     * Pixel distance to the current selection, recorded when considerTarget picked it. A value of
     * 0 lets the next in-reach candidate through the replacement check in considerTarget.
     */
    static int targetDistance;
    /**
     * World-pixel position of the selection marker. updateMarker moves it every frame, and
     * drawMarker subtracts the camera offset before drawing.
     */
    static int markerX;
    static int markerY;
    /**
     * Ticks left in the ignore window. cycleTarget starts it at ignoreDuration, tick counts it
     * down and empties ignoredTargets when it reaches 0, and key 2048 ends it at once.
     */
    public static byte ignoreTimer;
    public static byte spareFlag;
    /**
     * Set while walking toward an interaction target or when a grid path starts. updateCast,
     * updateAttack and stopAutoPath clear it.
     */
    public static boolean waitingMove;
    public static final byte[] ranges = {5, 10, 20};
    // detection range multiplier per target type
    static int[] reachTiles = {1, 3, 5, 0, 4, 4};
    /**
     * Set whenever the selection changes, so the next updateMarker moves only halfway toward the
     * new target before clearing it.
     */
    private static boolean markerMoved = false;
    /**
     * Length of the ignore window in ticks, copied into ignoreTimer by cycleTarget.
     */
    public static byte ignoreDuration = 60;
    public String guildName;
    public byte defense;
    public byte extraState;
    public byte mountType;
    public byte auraCode;
    public int spareInt;
    public int extraInt;
    public int otherInt;
    /**
     * Idle ticks left before the next swing in updateAttack. It is a byte, so the delay converted
     * from seconds must fit in 127 ticks.
     */
    private byte attackDelay;
    /**
     * Arms updateAttack. setState(2) sets it only when entering state 2 from another state, and
     * endTurn clears it; while it is false, state 2 does nothing.
     */
    private boolean attacking;
    /**
     * Counts up toward castTime in updateCast. walk and endTurn jump it to castTime, which both
     * ends the wait and hides the cast bar.
     */
    private byte castProgress;
    /**
     * Steps of one cast. At 0 the skill has not been sent yet, at 1 applySkill has run, and at 2
     * the self and target effects have been queued.
     */
    private byte skillPhase;
    private Image side;
    private Image front;
    private Image back;
    /**
     * Id of the skill being cast, used as a decimal-string key into skills. reset sets it to -1.
     */
    private short currentSkillId;
    /**
     * Ticks left on a detour before updateWalk turns walkDirection back to direction.
     */
    private byte detourSteps;
    /**
     * Direction actually stepped in. It can differ from direction while updateWalk is walking
     * around an obstacle.
     */
    private byte walkDirection;
    /**
     * Which way updateWalk turns to look for a free direction. It flips after a detour that needed
     * the third candidate.
     */
    private boolean detourClockwise;
    public int mana;
    public int mpMax;
    /**
     * Ticks a cast waits before acting, copied from the skill by useSkill.
     */
    byte castTime;
    /**
     * Read at the end of readAutoPath. stopAutoPath uses it on the destination tile to decide what
     * to select and whether to engage or open screen 512.
     */
    byte arrivalMode;
    /**
     * Tile column last seen by tileChanged, stored as a byte.
     */
    public byte tileX;
    public byte tileY;
    public int arenaPoints;
    public int statPoints;
    public String title;
    public int chatIndex;
    /**
     * Rows of (map id, tile index) from readAutoPath. findPathIndex reads the row for the current
     * map, and checkTransport marks a row with -1 once its gate is used.
     */
    protected int[][] autoPath;
    /**
     * Skill objects keyed by the decimal string of their id; readSkills fills it and reset empties
     * it.
     */
    public Hashtable skills;
    /**
     * Keys of the form "type,id" with empty-string values. A key here doubles a candidate's reach
     * in considerTarget and skips the facing check.
     */
    public Hashtable engagedTargets;
    /**
     * 4 by 4 table of ints filled row by row by readAttributes.
     */
    public int[][] attrTable;
    public int[] attrValues;
    /**
     * Keys of the form "type,id" that considerTarget skips. ignoreTarget adds to it during the
     * ignore window, and tick empties it when the window ends.
     */
    private Hashtable ignoredTargets;
    private GameClient game;
    public int vipLevel;
    public byte faction;
    public int hpMax;
    /**
     * Timestamp read as a long by read().
     */
    public long lastSync;
    /** Reach in px for talking to an NPC or gathering a resource. */
    static final int interactRange = GameView.tileSize * 2;
    /** Set by Actor.followPath when a path turns diagonally. */
    public static boolean turnFlag;
    /** Other players drawn this frame; the game loop clears it each frame. */
    public static int playersDrawn;
    public static int actionMode;
    /** Character data the server sends with the player's state. */
    public int natureIndex = -1;
    public int energy;
    public int maxEnergy;
    public int currentExp;
    public int maxExp;
    public int honor;
    public int power;
    public int rankLevel;
    public int areaId;
    public int[] slotData = new int[8];
    public int[] baseStats = new int[8];

    /**
     * Passes 0 to Actor and captures GameClient.instance. That instance must therefore exist
     * before the player is constructed, or every later use of game fails.
     */
    Actions()
    {
        super((byte)0);
        title = "";
        chatIndex = 0;
        autoPath = null;
        skills = new Hashtable();
        engagedTargets = new Hashtable();
        attrTable = new int[4][4];
        attrValues = new int[4];
        ignoredTargets = new Hashtable();
        game = GameClient.instance;
        // width and height set the on-screen margins for the marker and the height of the name
        // above the actor.
        width = 40;
        height = 45;
    }

    /**
     * Clears the shared selection. The zero targetDistance lets considerTarget accept the next
     * candidate in reach, and markerMoved makes the marker glide rather than jump.
     */
    public static void resetAll()
    {
        targetDistance = 0;
        targetType = 0;
        targetId = 0;
        markerMoved = true;
    }

    /**
     * Reports whether the selection can still be acted on. Kind 1 goes through canTarget with tips
     * shown, and kind 2 returns true directly for a living monster within the array. Any other
     * kind, or a failed check, ends the turn and drops the engagement key.
     */
    private boolean checkTarget()
    {
        boolean valid = false;
        switch (targetType)
        {
            case 1:
                // A player missing from itemMap yields null, which canTarget rejects through
                // canAttack.
                valid = canTarget((OtherPlayer)GameClient.itemMap.get("" + targetId), true);
                break;
            case 2:
                if (Monster.monsters != null && targetId < Monster.monsters.length &&
                    Monster.monsters[targetId] != null && Monster.monsters[targetId].health > 0)
                    return true;
                break;
            default:
                break;
        }
        if (!valid)
        {
            endTurn();
            engagedTargets.remove(targetType + "," + targetId);
        }
        return valid;
    }

    /**
     * Flag 18 blocks skills and also ends the turn. Target kinds 0, 3, 4 and 5 need no selection
     * and stop path following; every other kind depends on checkTarget. An id missing from skills
     * returns false without ending the turn.
     */
    private boolean canUseSkill()
    {
        if (hasFlag(18))
        {
            endTurn();
            return false;
        }
        Skill skill;
        if ( (skill = (Skill) skills.get("" + currentSkillId)) == null)
            return false;
        if (skill.targetKind == 0 || skill.targetKind == 3 || skill.targetKind == 4 || skill.targetKind == 5)
        {
            if (followingPath)
            {
                followingPath = false;
            }
            return true;
        }
        return checkTarget();
    }

    /**
     * Per-tick body of state 3. It first waits out castTime. Targeted kinds then walk into
     * skill.range before acting, while kinds 0, 3, 4 and 5 go straight to their self effect.
     * skillPhase makes the skill packet go out once (0 to 1) and the effects queue once (1 to 2).
     * The effects queue on the tick after the packet, because the phase moves to 1 only at the end
     * of the first active tick.
     */
    private void updateCast()
    {
        Actions.waitingMove = false;
        if (hasFlag(18))
        {
            endTurn();
            return;
        }
        // Counts ticks only. With castTime 10 and castProgress reset to 0 by useSkill, calls 1 to
        // 10 raise it to 10, and the 11th call acts.
        if (castProgress < castTime)
        {
            ++castProgress;
            return;
        }
        Skill skill;
        if ( (skill = (Skill) skills.get("" + currentSkillId)) == null)
        {
            endTurn();
            return;
        }
        if (skill.targetKind != 0 && skill.targetKind != 3 && skill.targetKind != 4 && skill.targetKind != 5)
        {
            OtherPlayer otherPlayer;
            Monster monster;
            switch (targetType)
            {
                case 0:
                    endTurn();
                    return;
                case 1:
                    if ( (otherPlayer = (OtherPlayer) GameClient.itemMap.get("" + targetId)) != null)
                    {
                        // A dead player only loses its engagement key here; the cast continues
                        // toward it this tick.
                        if (otherPlayer.isDead())
                        {
                            engagedTargets.remove(targetType + "," + targetId);
                        }
                        if (!inRange(otherPlayer.pixelX, otherPlayer.pixelY, skill.range))
                        {
                            // The cast is abandoned only when neither this actor's tile nor the
                            // target's tile is free for isSpecial(). Otherwise the actor keeps
                            // closing the distance.
                            if (!GameClient.isTileFree(pixelX, pixelY, isSpecial()) &&
                                !GameClient.isTileFree(otherPlayer.pixelX, otherPlayer.pixelY, isSpecial()))
                            {
                                endTurn();
                                return;
                            }
                            moveToward(otherPlayer.pixelX, otherPlayer.pixelY, getSpeed());
                            return;
                        }
                        // The hit animation 2201 on the target plays only on ticks where atGoal()
                        // holds.
                        if (atGoal())
                        {
                            otherPlayer.addProjectile(2201);
                        }
                        // Reached on the tick after applySkill set the phase to 1, so each effect
                        // queues once per cast.
                        if (skillPhase == 1)
                        {
                            skillPhase = 2;
                            if (skill.selfEffect > 0)
                            {
                                queueProjectile(skill.selfEffect, skill.selfEffectParam);
                            }
                            if (skill.targetEffect > 0)
                            {
                                otherPlayer.queueProjectile(skill.targetEffect, skill.targetEffectParam);
                            }
                        }
                        faceToward(otherPlayer.pixelX, otherPlayer.pixelY);
                    }
                    break;
                case 2:
                    if (Monster.monsters == null || targetId >= Monster.monsters.length || Monster.monsters[targetId] == null)
                        break;
                    monster = Monster.monsters[targetId];
                    if (!inRange(monster.pixelX, monster.pixelY, skill.range))
                    {
                        moveToward(monster.pixelX, monster.pixelY, getSpeed());
                        return;
                    }
                    if (this.atGoal())
                    {
                        monster.addProjectile(2201);
                        monster.engage(this);
                        // A roll of 2 or 3 puts the monster into state 4. Any other roll can set a
                        // 2-tick screen flash and, on a separate roll, a 4-tick camera shake that
                        // updateCamera plays out.
                        switch (MathUtil.random(0,9))
                        {
                            case 2:
                            case 3:
                                monster.setState(4);
                                break;
                            default:
                                if (MathUtil.random(0,19) == 1)
                                    game.flashTimer = 2;
                                if (MathUtil.random(0,9) == 1)
                                    game.shakeTimer = 4;
                                break;
                        }
                    }
                    if (skillPhase == 1)
                    {
                        skillPhase = 2;
                        if (skill.selfEffect > 0)
                        {
                            queueProjectile(skill.selfEffect, skill.selfEffectParam);
                        }
                        if (skill.targetEffect > 0)
                        {
                            monster.queueProjectile(skill.targetEffect, skill.targetEffectParam);
                        }
                    }
                    faceToward(monster.pixelX, monster.pixelY);
                    break;
                default:
                    break;
            }
        }
        else if (skillPhase == 1)
        {
            skillPhase = 2;
            if (skill.selfEffect > 0)
            {
                queueProjectile(skill.selfEffect, skill.selfEffectParam);
            }
        }
        // The first tick past the cast time sends the skill with the current selection. It then
        // calls nextAction, which plays a queued step or returns to attacking if the target still
        // passes checkTarget.
        if (skillPhase == 0)
        {
            skillPhase = 1;
            applySkill(skill);
            nextAction();
        }
        // A finished animation advances too, so queued steps play one after another.
        if (TextRenderer.isFinished(getSprite(), frameState))
        {
            nextAction();
        }
    }

    /**
     * Plays queued steps in order, one per call, removing each from pendingSteps. With the queue
     * empty, it ends the turn and switches to attacking if checkTarget passes. A failed
     * checkTarget calls endTurn a second time and removes the engagement key.
     */
    private void nextAction()
    {
        if (pendingSteps.size() > 0)
        {
            setAnimation( ( (Integer) pendingSteps.elementAt(0)).intValue());
            pendingSteps.removeElementAt(0);
        }
        else
        {
            endTurn();
            if (checkTarget())
            {
                setState((byte) 2);
            }
        }
    }

    /**
     * Attack loop for state 2. Between swings, attackDelay counts idle ticks. Range and delay come
     * from tables indexed by typeGroup(attributes[0]).
     */
    private void updateAttack()
    {
        Actions.waitingMove = false;
        // Nothing runs while attacking is false, even though the state is still 2. endTurn clears
        // the flag, and only setState(2) from another state sets it again.
        if (attacking)
        {
            // Flag 17 cancels the attack loop.
            if (hasFlag(17))
            {
                endTurn();
                return;
            }
            // While waiting, only the idle animation plays and no range check runs, so the target
            // may move away before the next swing.
            if (attackDelay > 0)
            {
                attackDelay--;
                setAnimation(0);
            }
            else
            {
                OtherPlayer otherPlayer;
                Monster monster;
                switch (targetType)
                {
                    case 1:
                        if ( (otherPlayer = (OtherPlayer) GameClient.itemMap.get("" + targetId)) == null)
                            break;
                        // Reach and, further down, the delay between swings come from tables
                        // indexed by the weapon group that typeGroup returns for attributes[0].
                        if (!inRange(otherPlayer.pixelX, otherPlayer.pixelY, attackReach[typeGroup(attributes[0])]))
                        {
                            // As in updateCast, the actor gives up only when both its own tile and
                            // the target's tile are not free.
                            if (GameClient.isTileFree(pixelX, pixelY, isSpecial()) ||
                                GameClient.isTileFree(otherPlayer.pixelX, otherPlayer.pixelY, isSpecial()))
                            {
                                moveToward(otherPlayer.pixelX, otherPlayer.pixelY, getSpeed());
                            }
                            else
                            {
                                endTurn();
                            }
                            return;
                        }
                        // The attack is sent to the server only on ticks where atGoal()
                        // holds, so a swing is reported once and not on every frame.
                        if (this.atGoal())
                        {
                            GameClient.netConnection.sendAttackAction(1, otherPlayer.typeCode, getBaseAnimation());
                            otherPlayer.addProjectile(2201);
                        }
                        break;
                    case 2:
                        if (Monster.monsters == null || targetId >= Monster.monsters.length || Monster.monsters[targetId] == null)
                        {
                            break;
                        }
                        monster = Monster.monsters[targetId];
                        // Monsters are chased without the tile-free check used for players.
                        if (!inRange(monster.pixelX, monster.pixelY, attackReach[typeGroup(attributes[0])]))
                        {
                            moveToward(monster.pixelX, monster.pixelY, getSpeed());
                            return;
                        }
                        if (this.atGoal())
                        {
                            monster.engage(this);
                            monster.addProjectile(2201);
                            if (typeGroup(attributes[0]) == 2) {}
                            switch (MathUtil.random(0,9))
                            {
                                case 2:
                                case 3:
                                    monster.setState(4);
                                    break;
                                default:
                                    break;
                            }
                            // Monsters are reported by their array index with type 2, while
                            // players are reported by typeCode with type 1.
                            GameClient.netConnection.sendAttackAction(2, targetId, getBaseAnimation());
                        }
                        break;
                    default:
                        break;
                }
                // After the swing animation: queued steps go first. Then, while getBaseAnimation() < 9,
                // step 9 follows if the target is still valid. Otherwise a 1-in-4 roll plays step
                // 12, or the wait before the next swing starts.
                if (TextRenderer.isFinished(getSprite(), frameState))
                {
                    if (pendingSteps.size() > 0)
                    {
                        setAnimation( ( (Integer) pendingSteps.elementAt(0)).intValue());
                        pendingSteps.removeElementAt(0);
                    }
                    else if (getBaseAnimation() < 9)
                    {
                        if (checkTarget())
                        {
                            setAnimation(9);
                        }
                        else
                        {
                            endTurn();
                        }
                    }
                    else if (checkTarget() && MathUtil.random(0,3) == 1)
                    {
                        setAnimation(12);
                    }
                    else
                    {
                        // attackDelay is a byte, so the tick count from secondsToFrames must stay at or
                        // below 127.
                        attackDelay = (byte)GameClient.secondsToFrames(attackDelays[typeGroup(attributes[0])]);
                    }
                }
            }
        }
    }

    /**
     * Moves one step per tick in walkDirection when active, detouring around blocked steps, and
     * returns whether a step was taken. active comes from walk, and update clears it while a path
     * is being followed, so this state then only shows the walk animation.
     */
    private boolean updateWalk()
    {
        boolean moved = false;

        setAnimation(6);
        if (active)
        {
            int tries = 0;
            int dir = walkDirection;
            // try the other directions when the way ahead is blocked
            while (tries < 4)
            {
                if (!canStep(dir, getSpeed(), isSpecial()))
                {
                    // Clockwise adds 1 + tries and counter-clockwise subtracts 1 + tries, modulo
                    // 4. From dir 0, clockwise tries directions 0, 1, 3, 2 and counter-clockwise
                    // tries 0, 3, 1, 2. If all four are blocked, walkDirection is left unchanged.
                    dir = detourClockwise ?
                        (dir + 1 + tries) % 4 :
                        (dir + 3 - tries) % 4;
                    tries++;
                    continue;
                }
                // A detour lasts 3 ticks. The decrement below brings it to 2 on this tick, and on
                // the third tick walkDirection returns to direction before the step.
                if (tries > 0)
                {
                    detourSteps = 3;
                }
                // Finding a way only at the third candidate swaps the turning side for the next
                // blockage.
                if (tries == 2)
                {
                    detourClockwise = !detourClockwise;
                }
                walkDirection = (byte)dir;
                break;
            }
            if (detourSteps > 0 && --detourSteps == 0)
            {
                walkDirection = direction;
            }
            // Checked again because a fully blocked search, or the return to direction, can leave
            // a direction that has not been tested this tick.
            if (canStep(walkDirection, getSpeed(), isSpecial()))
            {
                pixelX += stepX[walkDirection] * getSpeed();
                pixelY += stepY[walkDirection] * getSpeed();
                moved = true;
            }
            return moved;
        }
        return moved;
    }

    /**
     * Per-tick body of state 6 for NPCs (kind 4) and map resources (kind 5); any other kind ends
     * the turn. The actor walks until MathUtil.axisDistance is within interactRange, then faces
     * the target and acts once. An NPC gets an entry packet and loses its engagement key; a
     * resource whose state is 0 is gathered. A missing resource, or one whose state is not 0, does
     * nothing on this tick.
     */
    private void updateTarget()
    {
        switch (targetType)
        {
            case 4:
                Npc npc = GameClient.npcList[targetId];
                if (MathUtil.axisDistance(pixelX, pixelY, npc.pixelX, npc.pixelY) > interactRange)
                {
                    Actions.waitingMove = true;
                    moveToward(npc.pixelX, npc.pixelY, getSpeed());
                    return;
                }
                faceToward(npc.pixelX, npc.pixelY);
                // Contacting the NPC and ending the turn in the same tick sends the entry packet
                // only once.
                GameClient.netConnection.sendEntry(npc);
                endTurn();
                engagedTargets.remove(targetType + "," + targetId);
                return;
            case 5:
                MapResource mapResource;
                if ( (mapResource = GameClient.findResource(targetId, false)) != null && mapResource.state == 0)
                {
                    if (MathUtil.axisDistance(pixelX, pixelY, mapResource.screenX(), mapResource.screenY()) > interactRange)
                    {
                        Actions.waitingMove = true;
                        moveToward(mapResource.screenX(), mapResource.screenY(), getSpeed());
                        return;
                    }
                    faceToward(mapResource.screenX(), mapResource.screenY());
                    game.gather(mapResource);
                    endTurn();
                    return;
                }
                break;
            default:
                endTurn();
                return;
        }
    }

    /**
     * Returns the tile index from the first autoPath row whose map id equals
     * GameClient.currentMapId and whose tile is not 0. It returns -1 when there is no route or no
     * such row.
     */
    private int findPathIndex()
    {
        if (this.autoPath != null)
        {
            for (int i = 0; i < autoPath.length; ++i)
            {
                if (GameClient.currentMapId == this.autoPath[i][0] && this.autoPath[i][1] != 0)
                {
                    return this.autoPath[i][1];
                }
            }
        }
        return -1;
    }

    /**
     * Maps a stat kind to its formula, with attr1 to attr4 as the four attribute values supplied
     * by getAttribute or getAttributeBonus. Kinds 2, 3 and 4, and any unlisted kind, give 0. Each
     * formula reads only some of the four values; for example kind 0 uses attr4 and kind 5 uses
     * attr2 and attr1.
     */
    private int computeValue(int kind, int attr1, int attr2, int attr3, int attr4)
    {
        int value = 0;

        switch (kind)
        {
            case 0:
                value = this.calcHp(attr4);
                break;
            case 1:
                value = this.calcMp(attr3);
                break;
            case 5:
                value = this.calcAttack(attr2, attr1);
                break;
            case 6:
                value = this.calcDefense(attr3, attr2);
                break;
            case 7:
                value = this.calcHit(attr2);
                break;
            case 8:
                value = this.calcDodge(attr2, attr1);
                break;
            case 9:
                value = this.calcRegen(attr4);
                break;
            case 10:
                value = this.calcSpeedBonus(attr3);
                break;
            case 11:
                value = this.calcCritical(attr2);
                break;
            case 12:
                value = this.calcMpRegen(attr4);
                break;
            case 13:
                value = this.calcMagicAttack(attr2, attr1);
                break;
            case 14:
                value = this.calcMagicDefense(attr3);
                break;
            default:
                value = 0;
                break;
        }

        return value;
    }

    /**
     * True only when both the kind and the id match the shared selection.
     */
    public static boolean isSelected(byte type, int id)
    {
        return Actions.targetType == type && Actions.targetId == id;
    }

    /**
     * Only attr1 affects the result. The factor is 10, or 25, 40 and 20 for attributes[0] values
     * 4, 7 and 8; attributes[0] 7 with attr1 12 gives 40 * 12 = 480.
     */
    private int calcDodge(int attr2, int attr1)
    {
        int factor = 10;

        switch (attributes[0])
        {
            case 4:
                factor = 25;
                break;
            case 7:
                factor = 40;
                break;
            case 8:
                factor = 20;
                break;
        }
        return factor * attr1;
    }

    /**
     * Groups 1, 7 and 8 weight attr2 by 5 and attr1 by 2, and every other group swaps the weights.
     * Group 1 with attr2 10 and attr1 4 gives 50 + 8 = 58.
     */
    private int calcMagicAttack(int attr2, int attr1)
    {
        int result = 0;

        switch (attributes[0])
        {
            case 1:
            case 7:
            case 8:
                result = attr2 * 5 + attr1 * 2;
                break;
            default:
                result = attr1 * 5 + attr2 * 2;
                break;
        }
        return result;
    }

    /**
     * Calculates level-based attribute bonus.
     * Formula: (level - 2) / 10 + 2, plus milestone bonuses.
     * Bonuses: 82+: +2, 92+: +4, 102+: +8, 112+: +12.
     */
    public static int levelBonus(int level)
    {
        // Division truncates toward zero, so levels 0 to 11 all give 2. Level 85 gives 83 / 10 + 2
        // = 10, plus 2 for the 82 milestone, so 12.
        int bonus = (level - 2) / 10 + 2;
        if (level >= 112)
            bonus += 12;
        else if (level >= 102)
            bonus += 8;
        else if (level >= 92)
            bonus += 4;
        else if (level >= 82)
            bonus += 2;
        return bonus;
    }

    private int calcDefense(int attr3, int attr2)
    {
        // With attr3 10 and attr2 5: (250 + 100 + 25) / 25 = 15, using integer division.
        int result = (attr3 * 25 + attr3 * attr3 + attr2 * attr2) / 25;
        return result;
    }

    /**
     * Same grouping as calcMagicAttack, with weights 3 and 2. Group 7 with attr2 10 and attr1 4
     * gives 30 + 8 = 38.
     */
    private int calcAttack(int attr2, int attr1)
    {
        int result = 0;

        switch (attributes[0])
        {
            case 1:
            case 7:
            case 8:
                result = attr2 * 3 + attr1 * 2;
                break;
            default:
                result = attr1 * 3 + attr2 * 2;
                break;
        }
        return result;
    }

    /**
     * The factor is 9 for groups 0, 1, 2 and 5, has its own value for groups 3, 4, 6, 7 and 8, and
     * is 10 for any other group. The result is (factor * level * 100 + (level * factor + 200) *
     * param) / 10. Group 3 at level 10 with param 5 gives (16000 + 360 * 5) / 10 = 1780.
     */
    private int calcHp(int param)
    {
        int skillFactor = 9;

        switch (attributes[0])
        {
            case 3:
                skillFactor = 16;
                break;
            case 6:
                skillFactor = 12;
                break;
            case 7:
                skillFactor = 11;
                break;
            case 8:
                skillFactor = 12;
                break;
            case 4:
                skillFactor = 13;
                break;
            case 0:
            case 1:
            case 2:
            case 5:
                break;
            default:
                skillFactor = 10;
                break;
        }

        int mainPart = (this.level * skillFactor + 200) * param; // main part
        return (skillFactor * (this.level * 100) + // add part
            mainPart) / 10;
    }

    /**
     * Same shape as calcHp with 75 in place of 100 and a factor of 10, 14 for group 6 or 15 for
     * group 5. Factor 10 at level 10 with param 4 gives (7500 + 300 * 4) / 10 = 870.
     */
    private int calcMp(int param1)
    {
        int skillFactor = 10;

        switch (attributes[0])
        {
            case 6:
                skillFactor = 14;
                break;
            case 5:
                skillFactor = 15;
                break;
        }

        int mainPart = (this.level * skillFactor + 200) * param1; // main part
        return (skillFactor * (this.level * 75) + // add part
            mainPart) / 10;
    }

    private int calcRegen(int param1)
    {
        // Level 30 with param 7 gives 50 * 7 / 10 = 35.
        return (level * 1 + 20) * param1 / 10;
    }

    private int calcSpeedBonus(int param)
    {
        return 1 * param;
    }

    /**
     * The factor is 10, raised to 15 for groups 4 and 7 and to 30 for group 8.
     */
    private int calcHit(int param)
    {
        int skillFactor = 10;

        switch (attributes[0])
        {
            case 4:
                skillFactor = 15;
                break;
            case 7:
                skillFactor = 15;
                break;
            case 8:
                skillFactor = 30;
                break;
        }

        return skillFactor * param;
    }

    /**
     * The factor is 10, raised to 15, 20 and 30 for groups 4, 7 and 8.
     */
    private int calcCritical(int param)
    {
        int skillFactor = 10;

        switch (attributes[0])
        {
            case 4:
                skillFactor = 15;
                break;
            case 7:
                skillFactor = 20;
                break;
            case 8:
                skillFactor = 30;
                break;
        }

        return skillFactor * param;
    }

    private int calcMpRegen(int param)
    {
        // Group 3 doubles the per-point value from 20 to 40.
        return (attributes[0] == 3 ? 40 : 20) * param;
    }

    private int calcMagicDefense(int param)
    {
        // Param 9 gives (81 + 81) / 9 = 18, using integer division.
        return (param * 9 + param * param) / 9;
    }

    /**
     * Draws only during a cast wait. A castTime of 0 never shows the bar, and endTurn or walk hide
     * it by setting castProgress to castTime.
     */
    public void drawCastBar()
    {
        if (castTime > 0 && castProgress < castTime)
        {
            GameClient.screenRenderer.drawCastBar(castProgress, castTime);
        }
    }

    /**
     * Acts only for a selected monster that is active, and not while dead or casting. It stores
     * the id, sends the pair (id, 0), shows panel 7, clears awaitingReply and starts a 20-second
     * cooldown, converted to frames, in slots 7 and 15 of both itemCooldowns and scoreValues.
     */
    public void openTargetMenu()
    {
        if (isDead())
        {
            return;
        }
        if (isCasting())
        {
            return;
        }
        if (targetType == 2 && Monster.monsters != null && targetId < Monster.monsters.length &&
            Monster.monsters[targetId] != null && Monster.monsters[targetId].isActive(true))
        {
            game.rawInt = targetId;
            GameClient.netConnection.sendIntPair(targetId, 0);
            game.showPanel(false, 7, (byte)3);
            GameClient.awaitingReply = false;
            short cooldown = GameClient.secondsToFrames(20);
            game.itemCooldowns[7] = cooldown;
            game.scoreValues[7] = cooldown;
            game.itemCooldowns[15] = cooldown;
            game.scoreValues[15] = cooldown;
        }
    }

    /**
     * Acts only in sendMode 3 while sendProgress is still below sendTotal. It is called when the
     * player walks, and when setState enters attacking or casting.
     */
    public void cancelSend()
    {
        if (game.sendMode == 3 && GameClient.sendProgress < GameClient.sendTotal)
        {
            game.rawInt = 0;
            GameClient.sendTotal = 0;
        }
    }

    public boolean isCasting()
    {
        return state == 3;
    }

    /**
     * Player targets are faced, even when they cannot be attacked; in that case a message is
     * shown and the name is selected. Types 4 and 5 enter state 6 without checks.
     */
    public void engageTarget()
    {
        OtherPlayer otherPlayer;
        if (isCasting())
        {
            return;
        }
        switch (targetType)
        {
            case 1:
                if ( (otherPlayer = (OtherPlayer) GameClient.itemMap.get("" + targetId)) != null)
                {
                    faceToward(otherPlayer.pixelX, otherPlayer.pixelY);
                    if (! (canTarget(otherPlayer, false)))
                    {
                        game.showMessage(Platform.features.isAltLanguage() ? ResourceMessages.cannotAttack : ResourceMessages.cannotAttackAlt,
                            otherPlayer.typeCode);
                        GameClient.selectedName = otherPlayer.label;
                    }
                    else
                    {
                        // The engagement key goes in before the state change, so considerTarget
                        // immediately treats this player with doubled reach.
                        engagedTargets.put(targetType + "," + targetId, "");
                        setState((byte) 2);
                    }
                }
                return;

            case 2:

                // Unlike type 1, a monster is engaged without any attack check; the monster's
                // position is read from Monster.monsters after setState.
                if (GameClient.getMonster(targetId) != null)
                {
                    engagedTargets.put(targetType + "," + targetId, "");
                    setState((byte) 2);
                    faceToward(Monster.monsters[targetId].pixelX, Monster.monsters[targetId].pixelY);
                }
                return;

            // NPCs and resources are handed to updateTarget in state 6, which walks to them and
            // performs the interaction.
            case 4:
            case 5:
                engagedTargets.put(targetType + "," + targetId, "");
                setState((byte) 6);
                return;
        }
        return;
    }

    /**
     * Draw pass for the player. It also starts the first queued command and engages each frame
     * while commands remain and the player is alive, and it forces state 5 and closes input when
     * the player is dead. The sprite is mirrored only when facing direction 1 with suppressFlip
     * off. Shadows are drawn before and after the body, with false and then true.
     */
    public void paint()
    {
        if (!commands.isEmpty() && !isDead())
        {
            startCommand( (MapObjectEntry) commands.elementAt(0));
            GameClient.player.engageTarget();
        }
        if (isDead())
        {
            GameClient.isInputOpen = false;
            setState((byte) 5);
        }
        int screenX = pixelX - TileMap.cameraX;
        // The 4-pixel offset moves the shadow and body down. isSpecial actors are drawn 8 pixels
        // higher, but their shadow and mount stay at the lower point.
        int screenY = pixelY - TileMap.cameraY + 4;
        GameClient.screenRenderer.drawShadow(screenX, screenY);
        if (isDead())
        {
            TextRenderer.drawSpriteFlag(GameClient.getAnimation(2202), screenX, screenY, 0, 0);
        }
        else
        {
            if (Platform.features.supportsMounts())
            {
                // The mount effect sits 47 pixels below the body point when mounts are supported;
                // otherwise the hit effect is drawn at the body point.
                spawnEffect(mountType, screenX, screenY + 53 - 6);
            }
            else
            {
                showHitEffect(screenX, screenY);
            }
            phase = direction != 1 || suppressFlip ?
                (byte) 0 : (byte) 2;
            if (isSpecial())
            {
                screenY -= 8;
            }
            if (Platform.features.supportsMounts() && auraCode > 0)
            {
                // Aura sprites use ids offset by 1300 from auraCode and sit 20 pixels below the
                // body point.
                AnimatedSprite aura = SpriteCache.getSprite(auraCode + 1300);
                aura.setPosition(screenX, screenY + 20);
                aura.drawFrame();
            }
            drawShadows(false);
            TextRenderer.drawSprite(getSprite(), screenX, screenY,
                frameState, phase == 2, attributes);
            drawShadows(true);
        }
        if (Platform.features.supportsStatus() && particles.activeCount() > 0)
        {
            particles.updateSprites();
        }
    }

    /**
     * The name is drawn with plain text turned off, and plain text is turned back on before the
     * labels and effects.
     */
    public void drawOverlay()
    {
        GameClient.setPlainText(false);
        drawName();
        GameClient.setPlainText(true);
        updateAll();
        drawLabel();
        updateEffects();
    }

    /**
     * Converts spawnTile to pixels: column = tile % mapColumns and row = tile / mapColumns, with x
     * at the tile's centre and y at its bottom edge. With 16-pixel tiles and 20 columns, tile 45
     * gives column 5 and row 2, so (88, 48). A map with 0 columns is skipped, which also avoids
     * dividing by zero.
     */
    public void respawnAtSpawn()
    {
        if (GameClient.mapData.mapColumns > 0)
        {
            pixelX = (short)( (GameClient.mapData.spawnTile % GameClient.mapData.mapColumns *
                             GameView.tileSize) + GameView.tileSize / 2);
            pixelY = (short)( (GameClient.mapData.spawnTile / GameClient.mapData.mapColumns *
                             GameView.tileSize) + GameView.tileSize);
            GameClient.mapData.bufferValid = false;
            GameClient.netConnection.sendRespawnTile();
            game.refreshMinimap();
            engagedTargets.clear();
        }
    }

    /**
     * Clears identity, cached images, engagements and skills before readInit fills in a new
     * character. currentSkillId becomes -1, which matches no skill key.
     */
    public void reset()
    {
        phase = 5;
        label = "";
        typeCode = 0;
        pixelX = 0;
        pixelY = 0;
        guildName = "";
        title = "";
        chatIndex = 0;
        vipLevel = 0;
        side = null;
        front = null;
        back = null;
        engagedTargets.clear();
        skills.clear();
        currentSkillId = -1;
        path = null;
    }

    /**
     * Turns a tap into a walk to the tapped tile. It returns early when the renderer is not ready,
     * on a PvP server that blocks interaction, when not playing, with a queued key, when dead,
     * with no touch, with pending input, or for a touch outside the screen or in its bottom 30
     * pixels. A touch at exactly (0, 0) counts as no touch.
     */
    public void handleTouch()
    {
        if (!GameClient.screenRenderer.isReady())
        {
            return;
        }
        if (Platform.features.isPvpServer() && !MainMenuScreen.getInstance().canInteract())
        {
            return;
        }
        if (!GameClient.isPlaying())
        {
            return;
        }
        if (GameClient.queuedKey != 0)
        {
            return;
        }
        if (isDead())
        {
            return;
        }
        if (GameClient.touchX == 0 && GameClient.touchY == 0)
        {
            return;
        }
        if (GameClient.hasPendingInput())
        {
            return;
        }
        if (GameClient.touchX < 0 || GameClient.touchX > GameClient.screenWidth)
        {
            return;
        }
        if (GameClient.touchY < 0 ||
            GameClient.touchY > GameClient.screenHeight - 30)
        {
            return;
        }

        int tile = GameClient.screenRenderer.computeGridIndex();
        // Grid indices below 1 are ignored, so tile 0 cannot be reached by tapping.
        if (tile < 1)
        {
            return;
        }
        walkToTile(tile, false);
        if (hasFlag(11))
        {
            GameClient.netConnection.sendHeartbeat();
        }
        // A manual tap drops any cross-map route so it cannot resume later.
        if (this.autoPath != null)
        {
            this.autoPath = null;
        }
        GameClient.clearTouch();
    }

    /**
     * Exceptions from the route lookup or the walk return false without calling stopAutoPath.
     * Every path out clears awaitingReply.
     */
    public boolean resumeAutoPath()
    {
        int tile = 0;
        ResourceLoader.start(false);
        try
        {
            // A positive tile index resumes walking toward it. Anything else means no usable row
            // for this map, and the route is finished through stopAutoPath.
            if ( (tile = findPathIndex()) > 0)
            {
                walkToTile(tile, true);
                GameClient.awaitingReply = false;
                return true;
            }
        }
        catch (Exception e)
        {
            GameClient.awaitingReply = false;
            return false;
        }
        stopAutoPath();
        GameClient.awaitingReply = false;
        return false;
    }

    /**
     * Centres the camera on the actor, using the screen height minus game.stateCode for the
     * vertical centre. With a 240-pixel-wide screen and the actor at x 100, cameraX becomes -20
     * before it is clamped to 0. An actor off the map is sent to the spawn tile instead, unless
     * resources are still loading.
     */
    public void updateCamera()
    {
        TileMap.cameraX = pixelX - (GameClient.screenWidth >> 1);
        TileMap.cameraY = pixelY -
            (GameClient.screenHeight - game.stateCode) / 2;

        // The left test uses half the actor's width, and the bottom test allows 10 pixels past
        // pixelHeight. This check returns before any clamping, so an off-map frame leaves the
        // unclamped camera.
        if (pixelX + width / 2 <= 0 || pixelY <= 0 || pixelX >= GameClient.mapData.pixelWidth ||
            pixelY >= GameClient.mapData.pixelHeight + 10)
        {
            if (!ResourceLoader.loading)
            {
                respawnAtSpawn();
            }
            return;
        }

        if (TileMap.cameraX < 0)
        {
            TileMap.cameraX = 0;
        }
        if (TileMap.cameraY < 0)
        {
            TileMap.cameraY = 0;
        }
        // The upper clamp runs after the zero clamp, so a map narrower than the screen ends with a
        // negative camera offset.
        if (TileMap.cameraX > GameClient.mapData.pixelWidth - GameClient.screenWidth)
        {
            TileMap.cameraX = GameClient.mapData.pixelWidth - GameClient.screenWidth;
        }
        if (TileMap.cameraY > GameClient.mapData.pixelHeight - (GameClient.screenHeight - game.stateCode))
        {
            TileMap.cameraY = GameClient.mapData.pixelHeight - (GameClient.screenHeight - game.stateCode);
        }
        // screen shake
        if (game.shakeTimer > 0)
        {
            game.shakeTimer--;
            // shakeTimer is decremented before the test, so with a start of 4 the remaining counts
            // 3, 2, 1, 0 shift the camera by -2, +2, -2, +2. Even counts add 4 and then subtract
            // 2, and odd counts only subtract 2. The shift is applied after clamping.
            switch (game.shakeTimer % 2)
            {
                case 0:
                    TileMap.cameraX += 4;
                    TileMap.cameraY += 4;
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            TileMap.cameraX -= 2;
            TileMap.cameraY -= 2;
        }
    }

    /**
     * Per-tick countdowns: the ignore window, whose end empties ignoredTargets, and each skill's
     * cooldown, which stops at 0.
     */
    public void tick()
    {
        if (ignoreTimer > 0)
        {
            ignoreTimer--;
            if (ignoreTimer == 0)
            {
                this.ignoredTargets.clear();
            }
        }
        if (this.skills != null)
        {
            Enumeration elements = this.skills.elements();
            while (elements.hasMoreElements())
            {
                Skill skill;
                if ( (skill = (Skill) elements.nextElement()) != null && skill.cooldown > 0)
                {
                    skill.cooldown--;
                }
            }
        }
    }

    /**
     * Starts a new ignore window and drops the selection, so considerTarget will accept the next
     * candidate in reach. ignoredTargets is emptied here only when nothing was selected.
     */
    public void cycleTarget()
    {
        if (targetType == 0)
        {
            this.ignoredTargets.clear();
        }
        ignoreTimer = ignoreDuration;
        resetAll();
    }

    /**
     * Adds the current selection to the skip set, but only while the ignore window is running.
     */
    public void ignoreTarget()
    {
        if (ignoreTimer > 0)
        {
            this.ignoredTargets.put(targetType + "," + targetId, "");
        }
    }

    /**
     * Moves the shared marker to the selected target each frame. A marker outside the view with a
     * 50-pixel margin first clears the selection. A target that has gone, is inactive, is hidden
     * or has a resource state other than 0 also clears it, and the marker then heads for the
     * player's own position.
     */
    public void updateMarker()
    {
        short ownX = pixelX;
        short ownY = pixelY;
        int newY;
        int newX;

        if (!GameClient.isInView(Actions.markerX, Actions.markerY, 50, 50))
        {
            resetAll();
        }
        switch (targetType)
        {
            case 1:
            {
                OtherPlayer otherPlayer = (OtherPlayer) GameClient.itemMap.get("" + targetId);
                if (otherPlayer != null)
                {
                    newX = otherPlayer.pixelX;
                    newY = otherPlayer.pixelY;
                    break;
                }
                resetAll();
                newY = ownY;
                newX = ownX;
                break;
            }
            case 2:
                if (Monster.monsters != null && targetId < Monster.monsters.length && Monster.monsters[targetId] != null &&
                    Monster.monsters[targetId].isActive(true))
                {
                    newX = Monster.monsters[targetId].pixelX;
                    newY = Monster.monsters[targetId].pixelY;
                    break;
                }
                resetAll();
                newY = ownY;
                newX = ownX;
                break;
            case 4:
                // An NPC whose visibilityState is 1 counts as gone.
                if (GameClient.npcList != null && targetId < GameClient.npcList.length &&
                    GameClient.npcList[targetId] != null && GameClient.npcList[targetId].visibilityState != 1)
                {
                    newX = GameClient.npcList[targetId].pixelX;
                    newY = GameClient.npcList[targetId].pixelY;
                    break;
                }
                resetAll();
                newY = ownY;
                newX = ownX;
                break;
            case 5:
            {
                MapResource mapResource = GameClient.findResource(targetId, false);
                if (mapResource != null && mapResource.state == 0)
                {
                    // The marker for a resource sits at half of iconSize across and three quarters
                    // of it down from the resource position.
                    newX = mapResource.screenX() + GameClient.iconSize / 2;
                    newY = mapResource.screenY() + GameClient.iconSize * 3 / 4;
                    break;
                }
                newY = ownY;
                newX = ownX;
                resetAll();
                break;
            }
            default:
                newY = ownY;
                newX = ownX;
                break;
        }
        // glide toward a newly chosen target
        if (markerMoved)
        {
            // Moves to the midpoint only on the first frame after a change. A marker at (0, 0) and
            // a target at (100, 60) give (50, 30), and the next frame jumps to (100, 60).
            Actions.markerX = (newX + Actions.markerX) / 2;
            Actions.markerY = (newY + Actions.markerY) / 2;
            markerMoved = false;
        }
        else
        {
            Actions.markerX = newX;
            Actions.markerY = newY;
        }
    }

    /**
     * A marker outside the width/height margins clears the selection.
     */
    public void drawMarker()
    {
        SpriteAnimation marker = GameClient.getAnimation(2204);
        // Uses the actor's width and height as the view margins, so a smaller actor drops a
        // selection closer to the screen edge.
        if (GameClient.isInView(Actions.markerX, Actions.markerY, width, height))
        {
            TextRenderer.draw(marker, Actions.markerX - TileMap.cameraX,
                Actions.markerY - TileMap.cameraY + 6);
        }
        else
        {
            resetAll();
        }
    }

    /**
     * Applies side effects for the new state. Entering 2 or 3 cancels a pending send, and entering
     * 2 from another state also zeroes attackDelay and arms attacking, so the first swing is
     * immediate. Entering 5 clears engagements and closes dialogs. Setting state 2 again when
     * already in state 2 leaves attackDelay and attacking as they were.
     */
    public void setState(byte newState)
    {
        switch (newState)
        {
            case 2:
                cancelSend();
                if (state != newState)
                {
                    attackDelay = (byte) 0;
                    attacking = true;
                }
                break;
            case 3:
                cancelSend();
                break;
            case 5:
                this.engagedTargets.clear();
                game.closeDialogs();
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Offers one candidate for the shared static selection. Kinds: 1 other player, 2 monster, 4
     * NPC, 5 map resource. Kind 0, and any kind past the end of reachTiles, is ignored.
     */
    public void considerTarget(final byte kind, final int targetIdx, final int x, final int y)
    {
        if (kind == 0)
            return;
        if (kind >= reachTiles.length)
            return;
        // Other players are not offered while a path is being followed.
        if (kind == 1 && followingPath)
        {
            return;
        }
        // Candidates outside the view with a 100-pixel margin are dropped, and while flag 11 is
        // set only monsters are offered.
        if (! (GameClient.isInView(x, y, 100, 100)) || (hasFlag(11) &&
            kind != 2))
        {
            return;
        }

        // Base reach is reachTiles[kind] tiles. Example with 16 px tiles and a monster (reach 5): 80
        // px. An engaged target gets twice that (160 px) and skips the facing check. A target on
        // the side opposite to facing gets half (40 px).
        int coef = reachTiles[kind];
        int maxTargetDist = GameView.tileSize * coef;
        int pointDist = MathUtil.distance(x, y, pixelX, pixelY);
        if (engagedTargets.containsKey(kind + "," + targetIdx))
        {
            maxTargetDist = reachTiles[kind] * GameView.tileSize * 2;
        }
        else if ( (direction == 0 && y > pixelY) || (direction == 2 && y < pixelY) ||
                 (direction == 3 && x > pixelX) || (direction == 1 && x < pixelX))
        {
            maxTargetDist /= 2;
        }
        // An attackable player gets two extra tiles on top of whichever reach applied. An engaged
        // player with 16-pixel tiles reaches 1 * 16 * 2 + 32 = 64 pixels.
        if (kind == 1 && canTarget((OtherPlayer) GameClient.itemMap.get("" + targetIdx), false))
        {
            maxTargetDist = GameView.tileSize * 2 + maxTargetDist;
        }
        // A candidate out of reach is dropped, and if it was the selection, the selection is
        // cleared too.
        if (pointDist > maxTargetDist)
        {
            if (Actions.isSelected(kind, targetIdx))
            {
                Actions.resetAll();
            }
            return;
        }
        // Once something is selected, a new candidate replaces it only during the ignore window
        // and only when it is strictly closer than targetDistance.
        if (targetDistance != 0 && Actions.targetType != 0 &&
            !(ignoreTimer > 0 && pointDist < targetDistance))
        {
            return;
        }
        if (ignoredTargets.containsKey(kind + "," + targetIdx))
        {
            return;
        }
        if (ResourceMessages.flags[RandomUtil.get(6)] == 0 &&
                                                   kind == 1)
        {
            return;
        }
        // Record the winner; markerMoved makes the marker glide toward it.
        targetDistance = pointDist;
        Actions.targetType = kind;
        Actions.targetId = targetIdx;
        markerMoved = true;
    }

    /**
     * Starts movement to a grid index unless the actor is already on that tile. isSpecial actors
     * head straight for the tile centre through targetX and targetY. Other actors get a grid path
     * from game.findPath, whose first waypoint becomes the immediate target. When no path is
     * found, key 131072 is queued, which keyPressed handles as engage, awaitingReply is cleared
     * and the turn ends. force is not read.
     */
    public void walkToTile(int index, boolean force)
    {
        if (GameClient.mapData.indexAtPixel(pixelX, pixelY) !=
            index)
        {
            GameClient.logMessage(GameClient.mapData.indexAtPixel(pixelX, pixelY) +
                "--------寻路:  " + index);
            if (isSpecial())
            {
                // With 16-pixel tiles and 20 columns, index 45 gives (88, 40). Here y is the tile
                // centre, unlike the bottom edge used by respawnAtSpawn.
                targetX = (short)( (index % GameClient.mapData.mapColumns *
                                    GameView.tileSize) +
                                  GameView.tileSize / 2);
                targetY = (short)( (index / GameClient.mapData.mapColumns * GameView.tileSize) +
                                  GameView.tileSize / 2);
                followingPath = true;
            }
            else if ( (path = game.findPath(pixelX / GameView.tileSize, pixelY / GameView.tileSize, index,
                                      isSpecial())) != null && path.length >= 1)
            {
                suppressFlip = false;
                waitingMove = true;
                followingPath = true;
                // The first waypoint is handed to setTarget and then zeroed in place.
                setTarget((byte) 0, (short)(path[0][0] * GameView.tileSize +
                               GameView.tileSize / 2),
                    (short)(path[0][1] * GameView.tileSize +
                            GameView.tileSize / 2));

                path[0][0] = 0;
                path[0][1] = 0;

            }
            else
            {
                GameClient.queuedKey = 131072;
                GameClient.awaitingReply = false;
                endTurn();
            }
        }
    }

    /**
     * Starts the cooldown on each shortcut slot of type 4 whose itemDelays entry holds this skill
     * id. It then sends packet 3525 with the skill id as an int, the target type as a byte and the
     * target id as an int. A null skill or an id of 0 or less sends nothing. itemTypes and
     * itemDelays are indexed up to itemCooldowns.length, so they must be at least that long.
     */
    public void applySkill(Skill item)
    {
        if (item == null || item.id <= 0)
        {
            return;
        }
        for (int i = 0; i < game.itemCooldowns.length;
            ++i)
        {
            if (game.itemTypes[i] == 4 && game.itemDelays[
                i] == item.id)
            {
                game.itemCooldowns[i] = item.cooldownMax;
            }
        }
        GameClient.logMessage("发送技能: " + item.id + ", " + targetId);
        ByteArrayOutputStream out = (GameClient.netConnection.newPacket(3525));

        GameClient.netConnection.writeInt(out, item.id);
        GameClient.netConnection.writeByte(out, targetType);
        GameClient.netConnection.writeInt(out, targetId);
        GameClient.netConnection.flushPacket(out);
    }

    /**
     * Sync packet: a health byte, a mana byte and a long timestamp, in that order. The switch to
     * state 5 on death, and back to 0 on revival, happens only when the state is not already the
     * one needed. On death it also ends the turn.
     */
    @Override
    public void read( DataInputStream stream) throws IOException
    {
        health = stream.readByte();
        mana = stream.readByte();

        lastSync = stream.readLong();
        if (isDead())
        {
            if (state != 5)
            {
                GameClient.logMessage("GameRole::sync[STATE_LIEDOWN]");
                setState((byte) 5);
                endTurn();
            }
        }
        else if (state == 5)
        {
            GameClient.logMessage("GameRole::sync[STATE_STAND]");
            setState((byte) 0);
        }
        GameClient.logMessage("同步" + health + "," + mana +
            ", " + lastSync);
    }

    /**
     * Clears awaitingReply before reading, so it is cleared even if the stream throws. selfOnly
     * packets start with coins, arena points, baseAttrs[0] as ints and the stat points as a short.
     * Then 16 ints fill attrTable row by row, and each row's first value is copied into
     * attrValues.
     */
    public void readAttributes( DataInputStream stream,
                  boolean selfOnly) throws IOException
    {
        GameClient.awaitingReply = false;
        if (selfOnly)
        {
            GameClient.instance.isCheckedBox = true;
            GameClient.instance.coinsA = stream.readInt();
            arenaPoints = stream.readInt();
            GameClient.instance.baseAttrs[0] = stream.readInt();
            statPoints = stream.readShort();
        }
        for (int row = 0; row < attrTable.length;
             ++row)
        {
            for (int col = 0; col < attrTable[row].length;
                 ++col)
            {
                attrTable[row][col] = stream.readInt();
            }
            attrValues[row] = attrTable[row][0];
        }
    }

    public void updateName(String input, int color)
    {
        label = input;
    }

    /**
     * A dead player returns true at once, before canAttack, which would reject it. Otherwise the
     * target must pass canAttack, and neither player may stand inside a zone from
     * game.skillTargets. Each zone's centre is the spawn pixel of its tile, and its radius scales
     * by tileSize / 16: a radius of 48 with 32-pixel tiles gives 96 pixels.
     */
    public boolean canTarget(OtherPlayer other, boolean showTip)
    {
        short zoneX = 0;
        short zoneY = 0;
        int zoneRadius = 0;

        if (other != null && other.isDead())
        {
            return true;
        }
        if (canAttack(other, showTip))
        {
            if (game.skillTargets != null)
            {
                for (int i = 0; i < game.skillTargets.length;
                     ++i)
                {
                    zoneX = GameClient.mapData.spawnPixelX(game.skillTargets[i][0]);
                    zoneY = GameClient.mapData.spawnPixelY(game.skillTargets[i][0]);
                    zoneRadius = game.skillTargets[i][1] * GameView.tileSize / 16;
                    if (MathUtil.distance(pixelX,
                                  pixelY, zoneX, zoneY) < zoneRadius ||
                        MathUtil.distance(other.pixelX, other.pixelY, zoneX, zoneY) <
                        zoneRadius)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The checks run in order: not casting, skill known, cooldown finished, enough mana, then
     * canUseSkill. On success it engages the selection, resets cast progress, starts the cooldown
     * at cooldownMax and enters state 3. updateCast sends the skill once the cast time has passed,
     * so the cooldown runs from the key press, not from the send.
     */
    public boolean useSkill(short skillId)
    {
        if (isCasting())
        {
            return false;
        }
        Skill skill = (Skill)skills.get("" + skillId);
        if (skill == null)
        {
            return false;
        }
        skillPhase = (byte) 0;
        this.currentSkillId = skillId;
        if (this.currentSkillId == -1)
        {
            String message = "客户端找不到相应的技能....";
            GameClient.logMessage(message);
            return false;
        }
        if (skill.cooldown > 0)
        {
            String message = "该技能尚未冷却！";
            GameClient.logMessage(message);
            return false;
        }
        else if (skill.manaCost > mpMax * mana / 25)
        {
            return false;
        }
        else if (canUseSkill())
        {
            engagedTargets.put(targetType + "," + targetId, "");
            hasFlag(skill.flag);
            castProgress = 0;
            castTime = skill.castTime;
            skill.cooldown = skill.cooldownMax;
            setState((byte) 3);
            return true;
        }
        return false;
    }

    /**
     * Handles directional input; flag 16 ignores it. It cuts any cast short by setting
     * castProgress to castTime, cancels a send, sets active and facing, stops a route that is
     * being followed and enters state 1. keyPressed maps keys 8192, 16384, 32768 and 65536 to
     * directions 0, 2, 3 and 1.
     */
    public void walk(byte dir)
    {
        if (hasFlag(16))
        {
            return;
        }
        walkDirection = dir;
        if (castProgress < castTime)
        {
            castProgress = castTime;
        }
        cancelSend();
        active = true;
        direction = dir;
        if (hasFlag(11))
        {
            GameClient.netConnection.sendHeartbeat();
        }
        if (followingPath)
        {
            stopAutoPath();
            autoPath = null;
        }
        setState((byte) 1);
    }

    public void setGuildName(String input)
    {
        guildName = input;
    }

    /**
     * Null, dead and safe-zone cases all return false. Outside PvP servers both players need level
     * 16 or more, and the failing side gets a tip when showTip is set. On PvP servers an isStunned
     * attacker may hit only an isFrozen target, and an isFrozen attacker may hit anyone. isStunned
     * targets are refused, and so are players with the same non-empty guildName when
     * RandomUtil.get(0) is 3. With flag 1, a player whose label ends with one of the first
     * roomCounter timerNames is refused too.
     */
    public boolean canAttack(OtherPlayer other, boolean showTip)
    {
        if (other == null)
        {
            return false;
        }
        if (other.isDead())
        {
            return false;
        }
        if (GameClient.mapData.safeZone)
        {
            return false;
        }
        if (! (Platform.features.isPvpServer()))
        {
            if (level < 16)
            {
                if (showTip)
                {
                    GameClient.instance.showTip("您必须达到16级才能攻击目标！", false);
                }
                return false;
            }
            else if (other.level < 16)
            {
                if (showTip)
                {
                    GameClient.instance.showTip("不要欺负新人哟!", false);
                }
                return false;
            }
        }
        else
        {
            if (isStunned())
            {
                return other.isFrozen();
            }
            if (isFrozen())
            {
                return true;
            }
            if (other.isStunned() || RandomUtil.get(0) ==
                3 && guildName != null && !guildName.equals("") &&
                guildName.equals(other.guildName))
            {
                return false;
            }
            if (hasFlag(1))
            {
                for (int i = 0; i < GameClient.instance.roomCounter;
                     ++i)
                {
                    if (other.label.endsWith(GameClient.instance.timerNames[i]))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Initial player packet read in this order: id, name, faction, map id, position, title and one
     * byte per attribute. Positions arrive in 16-pixel units, so 10 with 32-pixel tiles becomes 20
     * pixels. The camera is updated and the map buffer cleared right after the position. An
     * IOException is printed, and the fields not yet read keep the values reset left.
     */
    public void readInit( DataInputStream stream)
    {
        try
        {
            reset();
            typeCode = stream.readInt();
            label = stream.readUTF();
            faction = stream.readByte();
            GameClient.currentMapId = stream.readInt();
            setPosition((short)(stream.readShort() * GameView.tileSize / 16),
                (short)(stream.readShort() * GameView.tileSize / 16));

            GameClient.player.updateCamera();
            GameClient.mapData.bufferValid = false;
            GameClient.mapData.clear();
            setTitle(stream.readUTF());
            for (int i = 0; i < attributes.length;
                ++i)
            {
                attributes[i] = stream.readByte();
            }
            direction = (byte) 2;
            setState((byte) 0);
            GameClient.logMessage("玩家初始： " + state + "country=" + faction + ",sex=" + attributes[1] + ",job=" +
                         attributes[0] + "坐标:  " + pixelX + ", " + pixelY);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void setTitle(String input)
    {
        title = input;
    }

    /**
     * Reads level, health, hpMax, mana, mpMax and defense, in that order. Any exception is
     * swallowed, leaving the later fields unchanged.
     */
    public void readVitals( DataInputStream stream)
    {
        try
        {
            level = (byte) stream.readUnsignedByte();
            health = stream.readByte();
            hpMax = stream.readInt();
            mana = stream.readByte();
            mpMax = stream.readInt();
            defense = stream.readByte();
            GameClient.logMessage("血蓝: " + health + ", " + hpMax + ", " + mana +
                             ", " +
                             mpMax + ", " + defense);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Entries are (map id, tile) pairs, followed by the arrivalMode byte that stopAutoPath uses at
     * the destination. A negative count makes the array allocation throw.
     */
    public void readAutoPath( DataInputStream stream) throws IOException
    {
        byte count = stream.readByte();
        autoPath = new int[count][2];
        for (int i = 0; i < count; ++i)
        {
            this.autoPath[i][0] = stream.readInt();
            this.autoPath[i][1] = stream.readInt();
            GameClient.logMessage("自动寻路" + count + ": " +
                             i + " :  " + this.autoPath[i][0] + ", " +
                             this.autoPath[i][1]);
        }
        arrivalMode = stream.readByte();
        // The route starts at once, and a heartbeat follows when a grid path now exists and flag
        // 11 is set.
        resumeAutoPath();
        game.refreshMinimap();
        if (path != null && path.length > 0 &&
            GameClient.player.hasFlag(11))
        {
            GameClient.netConnection.sendHeartbeat();
        }
    }

    /**
     * A signed count byte precedes the skills, so at most 127 are read and a negative count reads
     * none. Each skill replaces any earlier entry with the same id. When preloading, only the
     * target effect's animation is fetched if there is one, otherwise the self effect's.
     */
    public void readSkills( DataInputStream stream) throws IOException
    {
        Skill skill = null;

        byte count = stream.readByte();
        for (int i = 0; i < count; ++i)
        {
            skill = new Skill(stream);
            if (GameClient.shouldPreload())
            {
                if (skill.targetEffect > 0)
                {
                    GameClient.getAnimation(skill.targetEffect);
                }
                else if (skill.selfEffect > 0)
                {
                    GameClient.getAnimation(skill.selfEffect);
                }
            }
            skills.put("" + skill.id, skill);
        }
    }

    /**
     * Inclusive, so a target at exactly range pixels counts as in range.
     */
    public boolean inRange(int x, int y, int range)
    {
        return MathUtil.distance(x, y, pixelX, pixelY) <= range;
    }

    /**
     * Key 2048 ends the ignore window without returning, and key 2 cycles the target. The four
     * direction keys walk, and 131072 engages unless flag 17 ends the turn instead. Any other key
     * does nothing, and on a PvP server that blocks interaction every key is ignored.
     */
    public void keyPressed(int key)
    {
        if (Platform.features.isPvpServer() && !MainMenuScreen.getInstance().canInteract())
        {
            return;
        }
        if (key == 2048)
        {
            ignoreTimer = 0;
        }
        if (key == 2)
        {
            cycleTarget();
            return;
        }
        if (key == 8192)
        {
            walk( (byte) 0);
            return;
        }
        if (key == 16384)
        {
            walk( (byte) 2);
            return;
        }
        if (key == 32768)
        {
            walk( (byte) 3);
            return;
        }
        if (key == 65536)
        {
            walk( (byte) 1);
            return;
        }
        if (key == 131072)
        {
            if (hasFlag(17))
            {
                endTurn();
                return;
            }
            engageTarget();
            return;
        }
    }

    /**
     * Any key release ends the turn while active, whatever the key.
     */
    public void keyReleased(int key)
    {
        if (active)
        {
            endTurn();
        }
    }

    /**
     * Total for a stat kind: the formula fed with base plus bonus for attributes 1 to 4, plus the
     * flat baseAttrs[param] for kinds above 4, so baseAttrs must reach index 14. Kinds 13 and 14
     * take the larger of their own value and that of kinds 5 and 6. Those kinds do not recurse, so
     * the recursion stops after one level.
     */
    public int getAttribute(int param)
    {
        int value = computeValue(param,
            game.baseAttrs[1] +
            game.bonusAttrs[0], game.baseAttrs[2] +
            game.bonusAttrs[1], game.baseAttrs[3] + game.bonusAttrs[2],
            game.baseAttrs[4] + game.bonusAttrs[3]);
        if (param > 4)
        {
            value += game.baseAttrs[param];
        }
        if (param == 13 || param == 14)
        {
            value = Math.max(getAttribute(param -
                8), value);
        }
        return value;
    }

    /**
     * Part of getAttribute(type) that comes from bonusAttrs: the same computation with base
     * attributes only, subtracted from the full value. For kind 10 the flat parts cancel and the
     * result is exactly bonusAttrs[2].
     */
    public int getAttributeBonus(int type)
    {
        int base = computeValue(type,
            game.baseAttrs[1], game.baseAttrs[2], game.baseAttrs[3],
            game.baseAttrs[4]);
        if (type == 13 || type == 14)
        {
            // Kind type - 8 without its bonus, less the flat part that is added below.
            base = Math.max(getAttribute(type - 8) - getAttributeBonus(type - 8) - game.baseAttrs[type], base);
        }
        if (type > 4)
        {
            base += game.baseAttrs[type];
        }
        return getAttribute(type) - base;
    }

    /**
     * Stops path following and attacking, marks any cast as complete, empties the queued steps and
     * then lets Actor finish. nextAction can call it twice in one tick, so it must stay harmless
     * when repeated.
     */
    @Override
    public void endTurn()
    {
        followingPath = false;
        attacking = false;
        castProgress = castTime;
        pendingSteps.removeAllElements();
        super.endTurn();
    }

    /**
     * Looks for a transport gate within one tile of the actor. While a path is followed, a gate
     * counts only if the actor is also within one tile of the path's last waypoint, or of targetX
     * and targetY without a grid path. A locked gate shows a tip and stops the check. When
     * ResourceLoader.started is set, loading starts and a map-switch request with the gate index
     * is sent.
     */
    public void checkTransport()
    {
        short gateX = 0;
        short gateY = 0;
        boolean atGate = false;
        boolean noTransport = true;

        for (byte index = 0; index < GameClient.mapData.transportCount;
             index = (byte)(index + 1))
        {
            gateX = GameClient.mapData.spawnPixelX(GameClient.mapData.transportTiles[index]);
            gateY = GameClient.mapData.spawnPixelY(GameClient.mapData.transportTiles[index]);
            atGate = inRange(gateX, gateY, GameView.tileSize);
            if (atGate && followingPath)
            {
                atGate = inRange(path != null ?
                    (path[path.length - 1][0] * GameView.tileSize +
                     GameView.tileSize / 2) : targetX,
                    path != null ?
                    (path[path.length - 1][1] * GameView.tileSize +
                     GameView.tileSize / 2) : targetY, GameView.tileSize);
            }
            if (atGate)
            {
                if (GameClient.mapData.transportLocks[index] != 0)
                {
                    game.showTip("你不满足通过条件", true);
                    return;
                }
                if (autoPath != null)
                {
                    // The route row for this map whose tile lies within 60 pixels of the gate is
                    // marked -1, so findPathIndex cannot return to it. A one-row route also ends
                    // following here.
                    for (int i = 0; i < autoPath.length; ++i)
                    {
                        if (GameClient.currentMapId == this.autoPath[i][0] &&
                            MathUtil.distance(gateX, gateY, GameClient.mapData.spawnPixelX(this.autoPath[i][1]),
                                         GameClient.mapData.spawnPixelY(this.autoPath[i][1])) <
                            60)
                        {
                            this.autoPath[i][0] = -1;
                            this.autoPath[i][1] = -1;
                            if (this.autoPath.length == 1)
                            {
                                followingPath = false;
                                endTurn();
                            }
                            break;
                        }
                    }
                }
                if (ResourceLoader.started)
                {
                    ResourceLoader.start(true);
                    GameClient.netConnection.sendMapSwitch( (byte) index);
                    if (this.autoPath == null)
                    {
                        followingPath = false;
                    }
                    return;
                }
                // Standing on a gate while ResourceLoader.started is false does not send anything. The flag
                // is set again only on a call where no gate is in range, so the actor must step
                // off every gate before another transfer.
                noTransport = false;
            }
        }
        if (noTransport)
        {
            ResourceLoader.started = true;
        }
    }

    /**
     * Ends route following: clears the path, the selection and pending actions, then ends the
     * turn. resetAll has just made targetType 0, so the NPC scan runs whenever npcList exists and
     * sends an entry to the first visible NPC within 50 pixels.
     */
    public void stopAutoPath()
    {
        followingPath = false;
        waitingMove = false;
        path = null;
        resetAll();
        game.clearPending();
        endTurn();
        if (GameClient.npcList != null && targetType == 0)
        {
            for (int i = 0; i < GameClient.npcList.length;
                 ++i)
            {
                Npc npc;
                if ( (npc = GameClient.getNpc(i)) != null &&
                    npc.isVisible() &&
                    MathUtil.distance(pixelX, pixelY, npc.pixelX, npc.pixelY) <= 50)
                {
                    GameClient.netConnection.sendEntry(npc);
                    break;
                }
            }
        }
        // On the destination tile, arrivalMode picks what to select. 0 and 3 pick monsters, 1 NPCs,
        // 2 resources. Mode 3 then runs command 512 and the others engage. The route is then
        // dropped.
        if (GameClient.mapData.indexAtPixel(pixelX, pixelY) ==
            findPathIndex())
        {
            switch (arrivalMode)
            {
                case 0:
                case 3:
                    if (targetType != 2)
                    {
                        resetAll();
                        if (Monster.monsters != null)
                        {
                            for (int i = 0; i < Monster.monsters.length;
                                 ++i)
                            {
                                Monster monster = GameClient.getMonster(i);
                                if (monster != null && !monster.isDead())
                                {
                                    considerTarget(monster.type, monster.typeCode,
                                      monster.pixelX, monster.pixelY);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (targetType != 4)
                    {
                        resetAll();
                        if (GameClient.npcList != null)
                        {
                            for (int i = 0; i < GameClient.npcList.length;
                                 ++i)
                            {
                                Npc npc = null;
                                if ( (npc = GameClient.getNpc(i)) !=
                                    null && npc.isVisible())
                                {
                                    considerTarget( (byte) 4, i, npc.pixelX, npc.pixelY);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (targetType != 5)
                    {
                        resetAll();
                        MapResource mapResource;
                        for (Enumeration elements = GameClient.allResources.elements();
                             elements.hasMoreElements(); )
                        {
                            if ( (mapResource =
                                  (MapResource) elements.nextElement()).state == 0)
                            {
                                considerTarget( (byte) 5, mapResource.id,
                                  mapResource.screenX(),
                                  mapResource.screenY());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // When no candidate was in reach, targetType stays 0 and engageTarget does nothing.
            if (arrivalMode == 3)
            {
                game.openScreen(512);
            }
            else
            {
                engageTarget();
            }
            autoPath = null;
        }
    }

    /**
     * Compares the cached tile with GameClient.player's tile, not this actor's. The cache is a byte, so
     * tile coordinates must stay below 128.
     */
    public boolean tileChanged()
    {
        // With 16-pixel tiles, pixelX 100 gives tile 6.
        boolean changed = this.tileX != GameClient.player.pixelX / GameView.tileSize;
        changed = this.tileY != GameClient.player.pixelY / GameView.tileSize ? true : changed;
        tileX = (byte) (GameClient.player.pixelX / GameView.tileSize);
        tileY = (byte) (GameClient.player.pixelY / GameView.tileSize);
        return changed;
    }

    /**
     * Runs on every 12th frame when the player is not dead or casting, and only with a monster
     * selected. When game.noticeCode is non-zero, the monster's monsterIds entry for its variant
     * must equal it. Up to eight shortcut slots are tried, and the loop stops as soon as one
     * starts a cast. If no cast started and the player is not already attacking, it falls back to
     * engageTarget.
     */
    void autoAttack()
    {
        if (isDead() || state == 3)
        {
            return;
        }
        if (GameClient.frameCounter % 12 != 0)
        {
            return;
        }
        if (Actions.targetType == 2 && Monster.monsters != null && Actions.targetId < Monster.monsters.length && Monster.monsters[Actions.targetId] != null)
        {
            if (game.noticeCode != 0) {
                if (Monster.monsterIds[Monster.monsters[Actions.targetId].variant] != game.noticeCode) {
                    return;
                }
            }
        }
        else
        {
            return;
        }
        followingPath = false;
        for (int i = 0; i < 8; ++i)
        {
            // Slot i comes from the first bank (0 to 7) when RandomUtil.get(13) is 0, otherwise
            // from the second (8 to 15). In auto-battle a random slot from 0 to 7 is used and the
            // loop stops after the first type-4 use.
            byte slot = (byte)(RandomUtil.get(13) == 0 ? i : i + 8);
            if (Platform.features.isAutoBattle())
            {
                slot = (byte) MathUtil.random(0,7);
            }
            if (game.itemTypes[slot] == 4)
            {
                game.useShortcut(slot);
                GameClient.resendFlag = 0;
                if (Platform.features.isAutoBattle())
                {
                    break;
                }
            }
            if (isCasting())
            {
                break;
            }
        }
        if (! (isCasting()) && state != 2)
        {
            engageTarget();
        }
    }

    /**
     * followingPath forces active off. State 5 and unknown states do nothing here.
     */
    public void update()
    {
        if (followingPath)
        {
            active = false;
        }
        switch (state)
        {
            case 0:
                setAnimation(0);
                return;

            case 1:
                updateWalk();
                return;

            case 2:
                updateAttack();
                return;

            case 3:
                updateCast();
                return;

            case 6:
                updateTarget();
                return;
        }
    }

    /**
     * Draws the stack above the head: the name, then a score or the guild name, then the title.
     * Each line raises textY, by fontHeight - 3 for the name and guild and by fontHeight for the
     * title. Nothing is drawn when RandomUtil.get(3) is 1. The name's baseline starts height + 10
     * pixels above pixelY, which is 55 with the constructor's height of 45.
     */
    public void drawName()
    {
        if (RandomUtil.get(3) == 1)
        {
            return;
        }
        int nameOffset = height + 5;
        int textY = pixelY - nameOffset - TileMap.cameraY - 5;
        if (isSpecial())
        {
            textY -= 8;
        }
        byte lineHeight = GameClient.fontHeight;
        if (label != null)
        {
            String name = label;
            int offset = 0;
            // With flag 1, an icon chosen by flag 2 sits 5 pixels right of the name's right edge
            // and 14 pixels above it.
            if (hasFlag(1))
            {
                Image icon = hasFlag(2) ?
                    GameClient.loadSprite(offset, 11) :
                    GameClient.loadSprite(offset, 12);
                int anchor = 20;
                ImageUtil.drawRegion(GameClient.gfx, icon, 0, 0,
                               icon.getWidth(), icon.getHeight(), 0,
                               pixelX - TileMap.cameraX + offset +
                               TextLayout.measureWidth(name) /
                               2 + 5, textY - 14, anchor);
            }

            int nameX = pixelX - TileMap.cameraX + offset;
            if (Platform.features.isPvpServer())
            {
                if (this.vipLevel > 0)
                {
                    nameX += 10;
                    // On PvP servers the rank icon sits 27 pixels left of the name's left edge,
                    // and the name moves 10 pixels right.
                    MainMenuScreen.getInstance().drawRankIcon(this.vipLevel,
                        pixelX - TileMap.cameraX + offset -
                        (TextLayout.measureWidth(name) >> 1) - 25 - 2,
                        textY - 14);
                }
            }
            else
            {
                if (this.vipLevel > 0)
                {
                    Image titleIcon = null;
                    int lift;
                    if (this.vipLevel == 1)
                    {
                        titleIcon = GameClient.loadSprite(offset, 17);
                        lift = 5;
                    }
                    else
                    {
                        titleIcon = GameClient.loadSprite(offset, 18);
                        lift = 3;
                    }
                    int anchor = 20;
                    ImageUtil.drawImage(GameClient.gfx, titleIcon,
                                   pixelX -
                                   TileMap.cameraX + offset -
                                   (TextLayout.measureWidth(name) >> 1) -
                                   titleIcon.getWidth() - 2,
                                   textY - titleIcon.getHeight() - lift,
                                   anchor);
                }
            }
            // The colour depends on isFrozen, and isStunned or a level below 16 overrides it. A
            // frozen name is drawn without the last flag that drawOutlinedText receives.
            int color = isFrozen() ? 16711680 : 16773120;
            if (isStunned() || level < 16)
            {
                color = 1877247;
            }
            updateName(name, color);
            MenuScreen.drawOutlinedText(name, nameX, textY, color, 0, 33, !isFrozen());
            textY = textY - (GameClient.fontHeight - 3);
        }
        if (Platform.features.isAutoBattle())
        {
            if (MainMenuScreen.getInstance().getUiState().isVisible(4))
            {
                drawScore(pixelX - TileMap.cameraX - 45 + 9, textY - 9);
                textY -= 16;
            }
            else if (guildName != null && guildName.length() > 0)
            {
                setGuildName(guildName);
                MenuScreen.drawOutlinedText(guildName, pixelX - TileMap.cameraX, textY,
                             16101403, 0, 33, true);
                textY = textY - (GameClient.fontHeight - 3);
            }
        }
        else if (guildName != null && guildName.length() > 0)
        {
            setGuildName(guildName);
            MenuScreen.drawOutlinedText(guildName, pixelX - TileMap.cameraX, textY,
                         16101403, 0, 33, true);
            textY = textY - (GameClient.fontHeight - 3);
        }
        // Skipped when the title is null, empty or equal to the literal checked here. textMode is
        // 0 only while the title is drawn and is set to 1 afterwards.
        if (title != null && !title.equals("") && !title.equals("无"))
        {
            setTitle(title);
            MenuScreen.textMode = 0;
            MenuScreen.drawEmbeddedOrText(title, pixelX - TileMap.cameraX, textY,
                33, MenuScreen.getPaletteColor(11));
            textY = textY -
                GameClient.fontHeight;
            MenuScreen.textMode = 1;
        }
    }

}
