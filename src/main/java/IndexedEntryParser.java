final class IndexedEntryParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ",".charAt(0));
        int code = Integer.parseInt(parts[0]);
        String name1 = parts[1];
        String name2 = parts[2].trim();
        int index = Integer.parseInt(name2);
        ServerAddress entry = new ServerAddress(code, name1, index);
        return entry;
    }
}
