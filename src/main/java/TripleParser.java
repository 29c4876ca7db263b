final class TripleParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ',');
        String first = parts[0];
        String second = parts[1];
        // the third field is the remainder and may itself contain commas
        String third = payload.substring(first.length() + second.length() + 2, payload.length());
        return new PrivateMessage(first, second, third);
    }
}
