/**
 * A private message that passes its three fields straight to PrivateMessage and adds nothing of
 * its own.
 */
final class BuzzMessage extends PrivateMessage {

    public BuzzMessage(String user, String second, String text) {
        super(user, second, text);
    }
}
