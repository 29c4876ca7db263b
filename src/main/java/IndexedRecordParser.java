/**
 * Splits the text after the first colon on commas into an integer index, two strings and the rest
 * of the line, and returns them in a FriendRequestMessage.
 */
final class IndexedRecordParser implements Parser {
	public final Object parse(String line) {
		String data = line.substring(line.indexOf(":") + 1);
		String parts[] = StringSplitter.split(data, ',');
		String first = "";
		int index = 0;
		String second = "";
		String rest = "";

		try {
			try {
				// A first field that is not an integer gives index 0.
				index = Integer.parseInt(parts[0]);
			} catch (Exception e) {
				index = 0;
			}
			// Too few fields throw ArrayIndexOutOfBoundsException, which is swallowed, so the
			// missing fields keep their empty defaults.
			first = parts[1];
			second = parts[2];
			rest = line.substring(parts[0].length() + parts[1].length()
					+ parts[2].length() + 9, line.length());
		} catch (ArrayIndexOutOfBoundsException e) {

		}

		return new FriendRequestMessage(index, first, second, rest);
	}
}
