/**
 * Splits the text after the first colon on commas into up to three fields, trimming the third, and
 * wraps them in a FriendListMessage; missing fields stay empty, and any exception returns null.
 */
final class SafeTripleParser implements Parser {
	public final Object parse(String raw) {
		String first = "";
		String second = "";
		String third = "";
		FriendListMessage packet = null;

		try {
			String data = raw.substring(raw.indexOf(":") + 1);
			String parts[] = StringSplitter.split(data, ',');

			if (parts.length >= 1) {
				first = parts[0];
				parts[0] = null;
			}

			if (parts.length >= 2) {
				second = parts[1];
				parts[1] = null;
			}

			if (parts.length >= 3) {
				third = parts[2].trim();
				parts[2] = null;
			}

			packet = new FriendListMessage(first, second, third);
		} catch (Exception e) {
		}

		return packet;
	}
}
