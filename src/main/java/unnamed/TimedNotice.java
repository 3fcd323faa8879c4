/*
 * Parses bubble text: when it contains ']', the part before it becomes an integer index and the
 * rest is read as seconds; otherwise the whole text is the message. Each bubble lasts two seconds
 * of frames.
 */
package unnamed;

public class TimedNotice {
    final ChatManager owner;
    int index;
    int seconds;
    int lifetime;
    String message;

    TimedNotice(final ChatManager owner, final String message) {
        this.owner = owner;
        final int c = message.indexOf(93);
        this.index = ((c >= 0) ? Integer.parseInt(message.substring(0, c)) : -1);
        if (this.index != -1) {
            this.seconds = (int) Double.parseDouble(message.substring(c + 1));
        }
        else {
            this.message = message.substring(c + 1);
        }
        this.lifetime = GameClient.secondsToFrames(2);
    }
}
