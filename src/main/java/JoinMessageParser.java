/**
 * Turns a text line into a JoinMessage. Everything after the first colon, or the whole line if
 * there is no colon, is split on commas. The first piece becomes the user id and the trimmed
 * second piece becomes the room key.
 */
final class JoinMessageParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ',');
        String first = "";
        String second = "";
        // If the split yields fewer than two pieces, the index exception is swallowed and each
        // missing value stays an empty string.
        try {
            first = parts[0];
            second = parts[1].trim();
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return new JoinMessage(first, second);
    }
}
