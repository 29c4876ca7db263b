/**
 * Holds one chat line: its sender, the room key it belongs to and its text. All three are fixed at
 * construction and exposed only through getters.
 */
final class GroupChatMessage {
    private String sender;
    private String roomKey;
    private String text;

    public GroupChatMessage(String sender, String roomKey, String text) {
        this.sender = sender;
        this.roomKey = roomKey;
        this.text = text;
    }

    public final String getSender() {
        return sender;
    }

    public final String getRoomKey() {
        return roomKey;
    }

    public final String getText() {
        return text;
    }
}
