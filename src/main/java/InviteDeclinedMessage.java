/**
 * Adds nothing to JoinMessage and only gives the same user id and room key a distinct type.
 */
final class InviteDeclinedMessage extends JoinMessage {

    public InviteDeclinedMessage(String userId, String roomKey) {
        super(userId, roomKey);
    }
}
