/**
 * Holds a user and a text. The constructor's second argument is accepted but not stored.
 */
class PrivateMessage {
    private String user;
    private String text;

    public PrivateMessage(String user, String second, String text) {
        this.user = user;
        this.text = text;
    }

    public final String getUser() {
        return user;
    }

    public final String getText() {
        return text;
    }
}
