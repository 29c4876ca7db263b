/**
 * Parses the text after the first colon into a PresenceMessage made of a user, a numeric level and
 * the remaining note.
 */
final class PresenceMessageParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ',');
        String user = parts[0];
        String level = parts[1];
        // the note is the remainder and may itself contain commas
        String note = payload.substring(user.length() + level.length() + 2, payload.length()).trim();
        // Byte.parseByte throws NumberFormatException for a non-numeric level or one outside -128
        // to 127, and nothing here catches it.
        return new PresenceMessage(user, Byte.parseByte(level.trim()), note);
    }
}
