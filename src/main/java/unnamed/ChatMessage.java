/*
 * Holds one chat history entry: its type, sender id, sender name with a private-message phrase
 * removed, and full formatted text wrapped into lines. Links found while wrapping become menu
 * options for ChatManager's link list, followed by a closing exit entry.
 */
package unnamed;

import java.util.Vector;

public class ChatMessage {
    final ChatManager owner;
    public byte type;
    int senderId;
    String text;
    public String[] lines;
    public String[] options;
    public String[] optionCodes;

    ChatMessage(final ChatManager owner, final byte type, final int senderId, String text, final String fullText) {
        this.owner = owner;
        this.type = type;
        this.senderId = senderId;
        text = this.stripPrefix(text);
        this.text = text;
        // A private message from another player sets the owner's flood timer to 10 seconds of
        // frames.
        if (this.type == 1 && GameClient.player.typeCode != this.senderId) {
            owner.floodTimer = GameClient.secondsToFrames(10);
        }
        final Vector links = new Vector();
        GameClient.setPlainText(false);
        this.lines = TextLayout.wrapTextWithTags(fullText, GameClient.screenRenderer.chatTextWidth, GameClient.iconSize, links);
        GameClient.setPlainText(true);
        // options and optionCodes stay null when the text has no links; otherwise each has an
        // extra last entry, "退出" with code "0".
        if (links.size() > 0) {
            this.options = new String[links.size() + 1];
            this.optionCodes = new String[links.size() + 1];
            for (int i = 0; i < links.size(); ++i) {
                final String[] link = (String[]) links.elementAt(i);
                this.options[i] = link[0];
                this.optionCodes[i] = link[1];
            }
            this.options[links.size()] = MenuScreen.formatCode(0) + "退出";
            this.optionCodes[links.size()] = "0";
        }
    }

    /**
     * If the text contains "你对", keeps what follows it minus the final character; otherwise keeps
     * what comes before "对你说", if that is present.
     */
    private String stripPrefix(String text) {
        int res = text.indexOf("你对");
        if (res != -1) {
            text = text.substring(res + 2, text.length() - 1);
        }
        else {
            res = text.indexOf("对你说");
            if (res != -1) {
                text = text.substring(0, res);
            }
        }
        return text;
    }
}
