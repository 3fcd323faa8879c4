/*
 * Holds the client's chat state: per-channel message history, a paged ticker of recent lines,
 * short-lived bubbles, centred notices, a scrolling marquee, the draft being typed and the
 * emoticon picker. readChatPacket parses each incoming chat packet and routes it by type to the
 * notices, the bubbles, or the history queues and ticker; tick, flushNotice, drawBubbles and
 * updateScroll are called every frame to age and draw these. Queue i of messageQueues holds
 * messages of chat type chatTypes[i], newest first and capped at chatLimits[i], and queue 0 also
 * receives every message. sendMessage builds the outgoing packet from chatChannel, draft and
 * inputBuffer, and is throttled through sendCounter, which tick counts up.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ChatManager implements JobData {
    /**
     * Chat type shown by each history queue, by index; MenuScreen.selectedIndex indexes this array
     * and messageQueues together.
     */
    public static final byte[] chatTypes;
    /**
     * Maximum number of messages kept in each queue, by the same index; once a queue is at its
     * limit, the oldest (last) element is dropped before the new one goes to the front.
     */
    public static final byte[] chatLimits;
    ScrollBar scrollBar;
    /**
     * ChatMessage sets this to secondsToFrames(10) when a private message arrives from someone
     * else; tick counts it down to 0.
     */
    short floodTimer;
    /**
     * Row and column of the emoticon picker cursor; moveSelection keeps row * columns + col below
     * 21.
     */
    public int selRow;
    public int selCol;
    String scrollText;
    int scrollX;
    String pendingTarget;
    String pendingText;
    int unreadCount;
    int unreadTotal;
    public ChatMessage selectedMsg;
    /**
     * Frames since the last send, capped at 60 by tick; sendMessage refuses to send below 60
     * except on channel 7.
     */
    public short sendCounter;
    /**
     * Set to null whenever pagedLines changes, so any cached rendering of the ticker has to be
     * rebuilt.
     */
    public Image cachedImage;
    /**
     * Reset to screenHeight whenever a new page is shown, and decremented on every tick.
     */
    public int displayTimer;
    /**
     * Frames left before tick advances pagedLines.
     */
    public int rotateTimer;
    /**
     * Number of columns in the emoticon grid; it must be non-zero before moveSelection divides by
     * it.
     */
    public byte columns;
    public Vector[] messageQueues;
    public Vector notices;
    public Vector noticeTimes;
    public Vector bubbles;
    /**
     * Each element is a String[] of wrapped lines for one ticker page.
     */
    public Vector pagedLines;
    /**
     * Texts waiting for updateScroll, each shown once in arrival order.
     */
    Vector scrollQueue;
    /**
     * Target of the draft; for private chat (channel 1) it holds the recipient's id as text.
     */
    public String draft;
    public byte chatChannel;
    /**
     * Text being typed; setDraft and trimInput keep it to at most 100 characters.
     */
    String inputBuffer;
    GameClient client;

    /**
     * Starts on channel 3 with an empty draft and input, and with an empty Vector for each of the
     * six queues.
     */
    public ChatManager(final GameClient owner) {
        this.messageQueues = new Vector[6];
        this.notices = new Vector();
        this.noticeTimes = new Vector();
        this.bubbles = new Vector();
        this.pagedLines = new Vector();
        this.scrollQueue = new Vector();
        this.draft = "";
        this.chatChannel = 3;
        this.inputBuffer = "";
        this.client = owner;
        for (int i = 0; i < this.messageQueues.length; ++i) {
            this.messageQueues[i] = new Vector();
        }
    }

    /**
     * Colour code for a chat type's channel tag and body; types that have no case, such as 0 and
     * 3, get 11.
     */
    public static final byte channelColor(final int type) {
        int color = 11;
        switch (type) {
            case 1: {
                color = 12;
                break;
            }
            case 2: {
                color = 6;
                break;
            }
            case 5: {
                color = 2;
                break;
            }
            case 6: {
                color = 4;
                break;
            }
            case 7: {
                color = 5;
                break;
            }
        }
        return (byte) color;
    }

    /**
     * Colour code for the sender name; types 1 and 3 get 3 and unlisted types get 11, whereas
     * channelColor sends type 3 to its default.
     */
    public static final byte senderColor(final int type) {
        int color = 3;
        switch (type) {
            case 1: {
                color = 3;
                break;
            }
            case 2: {
                color = 1;
                break;
            }
            case 5: {
                color = 4;
                break;
            }
            case 6: {
                color = 2;
                break;
            }
            case 7: {
                color = 5;
                break;
            }
            case 3: {
                color = 3;
                break;
            }
            default: {
                color = 11;
                break;
            }
        }
        return (byte) color;
    }

    /**
     * Called once per frame to advance the send throttle, the flood timer, the ticker pages and
     * the bubble lifetimes.
     */
    public void tick() {
        // The cap at 60 stops the short from growing toward overflow while the player is idle, and
        // 60 is exactly the value sendMessage requires.
        if (++this.sendCounter > 60) {
            this.sendCounter = 60;
        }
        if (this.floodTimer > 0) {
            --this.floodTimer;
        }
        --this.displayTimer;
        // When the rotation timer runs out, a lone page is removed; when there are several, pages
        // are removed from the front.
        if (this.pagedLines.size() > 0 && --this.rotateTimer <= 0) {
            if (this.pagedLines.size() == 1) {
                this.pagedLines.removeElementAt(0);
            }
            else {
                for (int i = 0; i < this.pagedLines.size() - 1; ++i) {
                    this.pagedLines.removeElementAt(0);
                }
            }
            // A single remaining page stays for secondsToFrames(5); otherwise pages rotate after
            // secondsToFrames(1).
            this.rotateTimer = GameClient.secondsToFrames((this.pagedLines.size() == 1) ? 5 : 1);
            // A fresh page restarts the display timer and forces the ticker image to be rebuilt.
            this.displayTimer = GameClient.screenHeight;
            this.cachedImage = null;
        }
        for (int j = 0; j < this.bubbles.size(); ++j) {
            // Each bubble loses one frame. Expired bubbles are removed, and j is stepped back so
            // the element that shifts into slot j is not skipped.
            if (--((TimedNotice) this.bubbles.elementAt(j)).lifetime <= 0) {
                this.bubbles.removeElementAt(j--);
            }
        }
    }

    /**
     * Opens chat input mode 4 on the given channel, with text as the draft target. Channels 0 and
     * 2 are sent as channel 3. newMsg clears the typed text; otherwise the typed text is cut to
     * its first 100 characters.
     */
    public void setDraft(byte channel, final String text, final boolean newMsg) {
        if (channel == 0 || channel == 2) {
            channel = 3;
        }
        // a private message needs a target
        if (channel == 1 && text.equals("")) {
            return;
        }
        this.chatChannel = channel;
        this.draft = text;
        if (newMsg) {
            this.inputBuffer = "";
        }
        else if (this.inputBuffer.length() >= 100) {
            this.inputBuffer = this.inputBuffer.substring(0, 100);
        }
        this.client.openInput((byte) 4);
    }

    /**
     * Reads a type byte, the sender name, the sender id and the message text, in that order, and
     * logs them.
     */
    public void readChatPacket(final DataInputStream dis) throws IOException {
        byte type = dis.readByte();
        final String name = dis.readUTF();
        final int senderId = dis.readInt();
        final String text = dis.readUTF();
        GameClient.logMessage("收到聊天信息:  " + type + ", " + name + ": " + senderId + "/" + GameClient.player.typeCode + "," + text);
        // Only private messages from other players count as unread whispers; the player's own echo
        // does not.
        if (type == 1 && senderId != GameClient.player.typeCode) {
            ++GameClient.instance.unreadWhispers;
        }
        // Type 20 is a centred notice that flushNotice draws from a count of 16.
        if (type == 20) {
            this.notices.addElement(text);
            this.noticeTimes.addElement(new Integer(16));
            // An arriving notice clears awaitingReply unless the game is in STATE_WORLD.
            if (GameClient.awaitingReply && GameClient.gameState != GameClient.STATE_WORLD) {
                GameClient.awaitingReply = false;
            }
        }
        else if (type == 11) {
            // At most six bubbles are kept: when six are present, the oldest is dropped before the
            // new one is added.
            if (this.bubbles.size() > 5) {
                this.bubbles.removeElementAt(0);
            }
            final TimedNotice notice = new TimedNotice(this, text);
            this.bubbles.addElement(notice);
        }
        else {
            // Types 10 and 12 are filed and coloured as type 2, and any type with no entry in
            // ChannelNames.names is dropped here.
            if (type == 10 || type == 12) {
                type = 2;
            }
            if (type < 0 || type >= ChannelNames.names.length) {
                return;
            }
            // Line format: a coloured "[channel]" tag, then the sender name in its own colour
            // followed by a switch back to the channel colour, a full-width colon, and the text.
            // Type 2 lines carry no sender name.
            final String result = MenuScreen.formatCode(channelColor(type)) + "[" + ChannelNames.names[type] + "]" + ((type == 2) ? "" : (MenuScreen.formatCode(senderColor(type)) + name + MenuScreen.formatCode(channelColor(type)))) + "：" + text;
            // The message goes to the ticker only when limit is positive; the ticker then shows at
            // most limit wrapped lines, and the last of them ends in "...".
            int limit = 3 - RandomUtil.get(10);
            if (limit > 0) {
                // Wrapping runs with plain text turned off and turns it back on afterwards, the
                // same way ChatMessage wraps its lines.
                GameClient.setPlainText(false);
                // Lines are wrapped to 20 pixels less than the renderer width.
                String[] sub = TextLayout.wrapText(result, GameClient.screenRenderer.width - 20);
                String[] newStrings = null;
                GameClient.setPlainText(true);
                if (sub.length > limit) {
                    newStrings = new String[limit];
                    for (int n = 0; n < limit; ++n) {
                        if (n == limit - 1) {
                            sub[n] = sub[n].substring(0, sub[n].length() + 0) + "...";
                        }
                        newStrings[n] = sub[n];
                        GameClient.logMessage("聊天:  " + newStrings[n] + ", " + text);
                    }
                }
                else {
                    newStrings = sub;
                }
                // A lone page that has run down to secondsToFrames(4) or less is replaced at once.
                // With several pages queued, the next rotation is sped up.
                if (this.pagedLines.size() == 1 && this.rotateTimer <= GameClient.secondsToFrames(4)) {
                    this.pagedLines.removeAllElements();
                    this.cachedImage = null;
                    this.rotateTimer = GameClient.secondsToFrames(5);
                }
                else if (this.pagedLines.size() > 1) {
                    for (int k = 1; k < this.pagedLines.size(); ++k) {
                        this.pagedLines.removeElementAt(k);
                    }
                    this.rotateTimer = GameClient.secondsToFrames(1);
                }
                else {
                    this.rotateTimer = GameClient.secondsToFrames(5);
                }
                this.pagedLines.addElement(newStrings);
                this.displayTimer = GameClient.screenHeight;
            }
            int pos = -1;
            // Every message that reaches this point is stored in the history, whether or not it
            // was paged.
            final ChatMessage message = new ChatMessage(this, type, senderId, name, result);
            // pos is the queue for this chat type, or -1 when only queue 0 should hold the
            // message.
            for (int i = 0; i < ChatManager.chatTypes.length; ++i) {
                if (type == ChatManager.chatTypes[i]) {
                    pos = i;
                    break;
                }
            }
            // queue 0 collects every channel
            if (this.messageQueues[0].size() >= ChatManager.chatLimits[0]) {
                this.messageQueues[0].removeElementAt(this.messageQueues[0].size() - 1);
            }
            this.messageQueues[0].insertElementAt(message, 0);
            // When the chat screen (gameState 23) is showing this queue, the selected row moves
            // down one so it stays on the same message after the insert at index 0, clamped to the
            // last row.
            if (GameClient.gameState == 23 && MenuScreen.selectedIndex == 0) {
                ++MenuScreen.selectedRow;
                if (MenuScreen.selectedRow >= this.messageQueues[MenuScreen.selectedIndex].size()) {
                    MenuScreen.selectedRow = this.messageQueues[MenuScreen.selectedIndex].size() - 1;
                }
            }
            // The same cap, front insert and selection shift apply to the channel's own queue.
            if (pos != -1) {
                if (this.messageQueues[pos].size() >= ChatManager.chatLimits[pos]) {
                    this.messageQueues[pos].removeElementAt(this.messageQueues[pos].size() - 1);
                }
                this.messageQueues[pos].insertElementAt(message, 0);
                if (GameClient.gameState == 23 && MenuScreen.selectedIndex == pos) {
                    ++MenuScreen.selectedRow;
                    if (MenuScreen.selectedRow >= this.messageQueues[MenuScreen.selectedIndex].size()) {
                        MenuScreen.selectedRow = this.messageQueues[MenuScreen.selectedIndex].size() - 1;
                    }
                }
            }
        }
    }

    /**
     * Maps a menu label to an action. "频道发言" needs no selected message; every other label acts on
     * the selected message's sender. A label with no match, or a null action, does nothing.
     */
    public void handleMenuCommand(final String action) {
        if (ImageTools.equalsSafe(action, "频道发言")) {
            // The current queue's chat type is passed as the command's argument.
            this.client.runCommand("L:114", "" + ChatManager.chatTypes[MenuScreen.selectedIndex]);
        }
        else if (this.selectedMsg != null && action != null) {
            if (ImageTools.equalsSafe(action, "私聊")) {
                this.client.runCommand("L:27", "" + this.selectedMsg.senderId);
            }
            else if (ImageTools.equalsSafe(action, "邀请组队")) {
                this.client.runCommand("S:12903&0&", "" + this.selectedMsg.senderId);
            }
            else if (ImageTools.equalsSafe(action, "查看此人")) {
                this.client.runCommand("S:12215&12&", "" + this.selectedMsg.senderId);
            }
            else if (ImageTools.equalsSafe(action, "加为好友")) {
                this.client.runCommand("S:12207&0&0", "" + this.selectedMsg.senderId);
            }
            else if (ImageTools.equalsSafe(action, "加黑名单")) {
                this.client.runCommand("S:12207&1&0", "" + this.selectedMsg.senderId);
            }
            else if (ImageTools.equalsSafe(action, "查看资料") && this.selectedMsg.options != null) {
                GameClient.menuContext = null;
                this.client.showOptions(this.selectedMsg.options, 0);
            }
        }
    }

    /**
     * Draws the oldest notice centred on screen and counts down its remaining draws. Starting from
     * 16, it is drawn 17 times (at counts 16 down to 0) and removed when the count reaches -1, so
     * later notices wait until it is gone.
     */
    public void flushNotice() {
        if (!this.notices.isEmpty()) {
            final int x = GameClient.screenWidth >> 1;
            final int y = GameClient.screenHeight >> 1;
            final String s = (String) this.notices.elementAt(0);
            int c = (Integer) this.noticeTimes.elementAt(0);
            MenuScreen.drawLabelBox(x, y, s, 17);
            this.noticeTimes.setElementAt(new Integer(--c), 0);
            if (c < 0) {
                this.notices.removeElementAt(0);
                this.noticeTimes.removeElementAt(0);
            }
        }
    }

    /**
     * Cuts the typed text to 100 characters and reopens chat input mode 4 without changing the
     * channel or draft.
     */
    public void trimInput() {
        if (this.inputBuffer.length() >= 100) {
            this.inputBuffer = this.inputBuffer.substring(0, 100);
        }
        this.client.openInput((byte) 4);
    }

    public void drawBubbles(final int baseY) {
        for (int i = 0; i < this.bubbles.size(); ++i) {
            final TimedNotice notice = (TimedNotice) this.bubbles.elementAt(i);
            if (GameClient.gameState != 21) {
                // Bubbles stack upward from baseY. The newest sits one row of fontHeight + 2 pixels
                // above it, and each older one sits a row higher. Nothing is drawn in gameState
                // 21.
                GameClient.screenRenderer.drawBubble(notice, baseY - (GameClient.fontHeight + 2) * (this.bubbles.size() - i));
            }
        }
    }

    public void resetSelection() {
        this.selRow = 0;
        this.selCol = 0;
    }

    /**
     * Moves the cursor in the emoticon grid or selects the cell under it. direction is a key code:
     * 65536 and 32768 step the column forward and back, 16384 and 8192 step the row forward and
     * back, 524288 goes back, and 262144 or 131072 selects.
     */
    public void moveSelection(final int direction) {
        // the emoticon grid has 21 cells
        final int totalCells = 21;
        // rows rounds up: with 5 columns, 21 / 5 gives 4 full rows plus 1 cell, so there are 5
        // rows.
        final int rows = totalCells / this.columns + ((totalCells % this.columns > 0) ? 1 : 0);
        switch (direction) {
            case 524288: {
                GameClient.midlet.perform(Action.back);
                break;
            }
            case 65536: {
                // Stepping past the last column wraps to column 0; a step onto a cell past 20 on
                // the short last row also goes to column 0.
                if (++this.selCol > this.columns - 1) {
                    this.selCol = 0;
                }
                if (this.selRow * this.columns + this.selCol >= totalCells) {
                    this.selCol = 0;
                    break;
                }
                break;
            }
            case 32768: {
                // Wrapping back from column 0 goes to the last column, then is pulled back to the
                // last real cell when the row is short: with 5 columns on row 4 that is 21 - 20 -
                // 1 = 0.
                if (--this.selCol < 0) {
                    this.selCol = (byte) (this.columns - 1);
                }
                if (this.selRow * this.columns + this.selCol >= totalCells) {
                    this.selCol = (byte) (totalCells - this.selRow * this.columns - 1);
                    break;
                }
                break;
            }
            case 16384: {
                // Stepping past the last row wraps to row 0; landing on a missing cell of the
                // short last row resets the column to 0.
                if (++this.selRow > rows - 1) {
                    this.selRow = 0;
                }
                if (this.selRow * this.columns + this.selCol >= totalCells) {
                    this.selCol = 0;
                    break;
                }
                break;
            }
            case 8192: {
                // Stepping back from row 0 wraps to the last row, then moves one row higher if
                // that cell does not exist.
                if (--this.selRow < 0) {
                    this.selRow = (byte) (rows - 1);
                }
                if (this.selRow * this.columns + this.selCol >= totalCells) {
                    --this.selRow;
                    break;
                }
                break;
            }
            case 262144:
            case 131072: {
                // With isGroupOpen set, the chosen cell's marker is added to the typed text (only
                // while it is at most 97 characters) and chat input reopens; otherwise the marker
                // is appended to the second trade message and input mode 9 opens.
                if (GameClient.isGroupOpen) {
                    if (this.inputBuffer.length() <= 97) {
                        this.inputBuffer += MenuScreen.buildRichMarker(3, this.selRow * this.columns + this.selCol);
                    }
                    this.setDraft(this.chatChannel, this.draft, false);
                }
                else {
                    final String[] tradeMessages = this.client.tradeMessages;
                    tradeMessages[1] += MenuScreen.buildRichMarker(3, this.selRow * this.columns + this.selCol);
                    this.client.openInput((byte) 9);
                }
                this.selCol = 2;
                break;
            }
        }
    }

    /**
     * Adds the selected item as a "{marker name^id}" token to pendingStrings and a "/-1" marker to
     * the typed text, then reopens input.
     */
    public void shareItem() {
        String str = "{" + MenuScreen.buildRichMarker(GameClient.selectedItem.typeA, GameClient.selectedItem.typeB);
        str = str + GameClient.selectedItem.getShortName() + "^" + GameClient.selectedItem.itemId + "}";
        // Each pending token counts as 10 characters toward the 100 limit: with 50 typed
        // characters and 2 pending tokens, the new token must be shorter than 30. A token that
        // does not fit is dropped without notice.
        if (this.inputBuffer.length() + GameClient.pendingStrings.size() * 10 + str.length() < 100) {
            GameClient.pendingStrings.addElement(str);
            this.inputBuffer += "/-1";
        }
        this.trimInput();
    }

    /**
     * Handles a key on the chat history screen, where MenuScreen.selectedIndex picks the queue and
     * selectedRow picks the message; the key is ignored when the queue index is out of range.
     */
    public void handleKey(final int key) {
        if (MenuScreen.selectedIndex < 0 || MenuScreen.selectedIndex >= this.messageQueues.length) {
            return;
        }
        // Any key except the row-step keys makes the message under the cursor the selected one; if
        // the row is past the end, the previous selection stays.
        if (MenuScreen.selectedRow < this.messageQueues[MenuScreen.selectedIndex].size() && key != 8192 && key != 16384) {
            this.selectedMsg = (ChatMessage) this.messageQueues[MenuScreen.selectedIndex].elementAt(MenuScreen.selectedRow);
        }
        switch (key) {
            // Checks, in order: a pending dialog, an open select list, no selected message, and
            // otherwise opens the menu for the message's channel.
            case 262144: {
                if (GameClient.isDialogPending) {
                    GameClient.isDialogPending = false;
                    this.handleMenuCommand(this.client.pendingDialogText);
                    break;
                }
                if (GameClient.isSelectOpen) {
                    GameClient.isSelectOpen = false;
                    this.handleMenuCommand(this.client.selectedOption());
                    break;
                }
                if (this.selectedMsg == null) {
                    this.handleMenuCommand("频道发言");
                    break;
                }
                // In the all-channel queue the menu comes from the queue whose chat type matches
                // the message, not from queue 0.
                if (MenuScreen.selectedIndex == 0) {
                    for (int i = 0; i < ChatManager.chatTypes.length; ++i) {
                        if (this.selectedMsg.type == ChatManager.chatTypes[i]) {
                            this.client.openMenu(ChannelNames.menus[i], MenuScreen.selectedRow);
                            break;
                        }
                    }
                    break;
                }
                this.client.openMenu(ChannelNames.menus[MenuScreen.selectedIndex], MenuScreen.selectedRow);
                break;
            }
            case 131072: {
                if (this.selectedMsg == null) {
                    break;
                }
                // While the link list is open, any choice except the last entry sends a request
                // with the chosen link code; the last entry is the exit entry that ChatMessage
                // appends.
                if (GameClient.isLinkListOpen) {
                    if (this.selectedMsg.optionCodes != null && this.client.dialogIndex < this.selectedMsg.optionCodes.length - 1) {
                        // Options that start with "κ032", the prefix shareLink puts on dialog
                        // links, send 14 in the request; all others send 0.
                        final int bt = this.selectedMsg.options[this.client.dialogIndex].startsWith("κ032") ? 14 : 0;
                        GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12215&" + bt + "&2&" + this.selectedMsg.optionCodes[this.client.dialogIndex]);
                    }
                    GameClient.isLinkListOpen = false;
                    break;
                }
                if (GameClient.isSelectOpen) {
                    GameClient.isSelectOpen = false;
                    this.handleMenuCommand(this.client.selectedOption());
                    break;
                }
                // Otherwise the message's wrapped lines are joined and shown in a menu whose
                // default action is "查看资料" for messages with links, "私聊" for private messages, and
                // "频道发言" for the rest.
                String msg = "";
                for (int j = 0; j < this.selectedMsg.lines.length; ++j) {
                    msg += this.selectedMsg.lines[j];
                }
                String def = "频道发言";
                if (this.selectedMsg.optionCodes != null && this.selectedMsg.optionCodes.length > 0) {
                    def = "查看资料";
                }
                else if (this.selectedMsg.type == 1) {
                    def = "私聊";
                }
                this.client.showMessageMenu(def, msg);
                break;
            }
            case 2: {
                // Key 2 starts a new draft. In queue 0 the selected message's own type is used, a
                // private message targets its sender, and with no selected message the draft falls
                // back to channel 3.
                byte type = ChatManager.chatTypes[MenuScreen.selectedIndex];
                String target = "";
                if (this.selectedMsg != null) {
                    if (MenuScreen.selectedIndex == 0) {
                        type = this.selectedMsg.type;
                    }
                    if (type == 1) {
                        target = "" + this.selectedMsg.senderId;
                    }
                }
                else {
                    type = 3;
                }
                this.client.chatPanel.setDraft(type, target, true);
                break;
            }
            case 16384: {
                // Stepping down stops at the last row, or at row 0 when the queue is empty.
                ++MenuScreen.selectedRow;
                if (MenuScreen.selectedRow > this.messageQueues[MenuScreen.selectedIndex].size() - 1) {
                    MenuScreen.selectedRow = Math.max(0, this.messageQueues[MenuScreen.selectedIndex].size() - 1);
                    break;
                }
                break;
            }
            case 8192: {
                --MenuScreen.selectedRow;
                if (MenuScreen.selectedRow < 0) {
                    MenuScreen.selectedRow = 0;
                    break;
                }
                break;
            }
            // Back always closes the link list, then either closes an open select list or leaves
            // the screen.
            case 524288: {
                GameClient.isLinkListOpen = false;
                if (GameClient.isSelectOpen) {
                    GameClient.isSelectOpen = false;
                    break;
                }
                this.client.goBack();
                break;
            }
        }
    }

    /**
     * Shares the current dialog as a "{κ032code^title}" token, where code is the part of
     * Dialog.current.code before its first '&'. The code must contain '&', because substring(0,
     * -1) throws. The length budget is the same as in shareItem.
     */
    public void shareLink() {
        String str = "{" + "κ032";
        String s = str + Dialog.current.code.substring(0, Dialog.current.code.indexOf("&"));
        s = s + "^" + Dialog.current.title + "}";
        if (this.inputBuffer.length() + GameClient.pendingStrings.size() * 10 + s.length() < 100) {
            GameClient.pendingStrings.addElement(s);
            this.inputBuffer += "/-1";
        }
        this.trimInput();
    }

    /**
     * Called every frame. It either draws and advances the current marquee text or, when none is
     * active, takes the next text from scrollQueue, which is first drawn on the following call.
     */
    public void updateScroll() {
        if (this.scrollText != null) {
            final int quarter = GameClient.screenWidth / 4;
            final int half = GameClient.screenWidth / 2;
            final byte lineHeight = GameClient.fontHeight;
            if (this.scrollBar == null) {
                this.scrollBar = new ScrollBar(half, lineHeight);
            }
            this.scrollBar.draw(GameClient.gfx, quarter, 50);
            // The text is clipped to the scroll bar's area so it only shows there while it moves,
            // and the full-screen clip is restored afterwards.
            GameClient.gfx.setClip(quarter, 50, half - 2, lineHeight);
            MenuScreen.drawRichIconText(GameClient.gfx, this.scrollText, this.scrollX, 50, MenuScreen.defaultColor);
            GameClient.gfx.setClip(0, 0, GameClient.screenWidth, GameClient.screenHeight);
            this.scrollX -= 5;
            // The text moves 5 pixels left per call and ends once its estimated right edge,
            // scrollX plus length * glyphWidth / 3, is left of one fifth of the screen width.
            if (this.scrollX + this.scrollText.length() * GameClient.glyphWidth / 3 < GameClient.screenWidth / 5) {
                this.scrollText = null;
            }
        }
        else if (this.scrollQueue.size() > 0) {
            this.scrollText = (String) this.scrollQueue.elementAt(0);
            // A new text starts three quarters of the way across the screen, at 180 on a 240-pixel
            // screen.
            this.scrollX = GameClient.screenWidth * 3 / 4;
            this.scrollQueue.removeElementAt(0);
        }
    }

    /**
     * Empties all queues, the ticker, the notices and the bubbles, and resets the pending texts
     * and unread counts; the draft, the typed text and the scroll queue are kept.
     */
    public void clearAll() {
        for (int i = 0; i < this.messageQueues.length; ++i) {
            this.messageQueues[i].removeAllElements();
        }
        this.pagedLines.removeAllElements();
        this.notices.removeAllElements();
        this.noticeTimes.removeAllElements();
        this.bubbles.removeAllElements();
        this.cachedImage = null;
        this.pendingTarget = "";
        this.pendingText = "";
        this.unreadCount = 0;
        this.unreadTotal = 0;
    }

    /**
     * Sends packet 2601 with the channel byte, the draft target and the typed text, in that order.
     * Except on channel 7, a send less than 60 ticks after the last one shows a warning and sends
     * nothing.
     */
    public void sendMessage() {
        if (this.chatChannel != 7 && this.sendCounter < 60) {
            this.client.showMessage("你发送聊天信息的频率太快了,请稍候再发!", true);
            return;
        }
        // The counter resets only when a send goes out, so a refused attempt does not restart the
        // wait.
        this.sendCounter = 0;
        this.inputBuffer = GameClient.expandPlaceholders(this.inputBuffer);
        final ByteArrayOutputStream baos = GameClient.netConnection.newPacket(2601);
        GameClient.netConnection.writeByte(baos, this.chatChannel);
        GameClient.netConnection.writeString(baos, this.draft);
        GameClient.netConnection.writeString(baos, this.inputBuffer);
        GameClient.logMessage("发送聊天:" + this.chatChannel + " ,  " + this.draft + ", " + this.inputBuffer);
        GameClient.netConnection.flushPacket(baos);
    }

    static {
        chatTypes = new byte[]{0, 2, 3, 1, 6, 5};
        chatLimits = new byte[]{20, 15, 20, 20, 20, 15};
    }
}
