/**
 * Pairs a user id with a room key. Both are set at construction and never changed afterwards.
 */
class JoinMessage {
    private String userId;
    private String roomKey;

    public JoinMessage(String userId, String roomKey) {
        this.userId = userId;
        this.roomKey = roomKey;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getRoomKey() {
        return roomKey;
    }
}
