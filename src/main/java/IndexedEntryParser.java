/**
 * Reads the text after the first colon as id, host and port into a ServerAddress; malformed input
 * throws to the caller.
 */
final class IndexedEntryParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ',');
        int id = Integer.parseInt(parts[0]);
        String host = parts[1];
        int port = Integer.parseInt(parts[2].trim());
        return new ServerAddress(id, host, port);
    }
}
