/**
 * Parses the text after the first colon as comma-separated id, name, level and status into an
 * ItemRecord; a field that is missing or fails to parse, and every field after it, stays 0 or
 * empty.
 */
final class FourFieldParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ',');
        int id = 0;
        String name = "";
        String level = "";
        String status = "";
        try {
            id = Integer.parseInt(parts[0]);
            name = parts[1];
            level = parts[2].trim();
            status = parts[3].trim();
        } catch (ArrayIndexOutOfBoundsException ignored) {
        } catch (Exception ignored) {
        }
        return new ItemRecord(id, name, level, status);
    }
}
