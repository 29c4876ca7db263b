/**
 * Holds a user, a level and a free-text note, all fixed at construction. Because the level is a
 * byte, it can only range from -128 to 127.
 */
final class PresenceMessage {
    private String user;
    private byte level;
    private String note;

    public PresenceMessage(String user, byte level, String note) {
        this.user = user;
        this.level = level;
        this.note = note;
    }

    public final String getUser() {
        return user;
    }

    public final byte getLevel() {
        return level;
    }

    public final String getNote() {
        return note;
    }
}
