final class LeaveMessage extends JoinMessage {

    public LeaveMessage(String userId, String roomKey) {
        super(userId, roomKey);
    }
}
