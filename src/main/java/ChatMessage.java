final class ChatMessage extends TextMessage2 {

    public ChatMessage(String user, String second, String text) {
        super(user, second, text);
    }
}
