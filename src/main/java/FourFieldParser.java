final class FourFieldParser implements MessageParser {

    public final Object parse(String message) {
        String payload = message.substring(message.indexOf(":") + 1);
        String[] parts = StringSplitter.split(payload, ",".charAt(0));
        int code = 0;
        String first = "";
        String second = "";
        String third = "";
        try {
            code = Integer.parseInt(parts[0]);
            first = parts[1];
            second = parts[2].trim();
            third = parts[3].trim();
        } catch (ArrayIndexOutOfBoundsException ignored) {
        } catch (Exception ignored) {
        }
        ItemRecord rec = new ItemRecord(code, first, second, third);
        return rec;
    }
}
