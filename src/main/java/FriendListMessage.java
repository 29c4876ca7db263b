/**
 * Keeps only the constructor's third argument as its text and discards the first two.
 */
final class FriendListMessage {
    private String text;

    public FriendListMessage(String first, String second, String third) {
        this.text = third;
    }

    public final String getText() {
        return text;
    }
}
