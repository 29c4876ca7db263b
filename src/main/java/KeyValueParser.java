/**
 * Drops everything through the first colon, splits the rest at commas, and wraps field one with
 * trimmed field two in a MemberLeftMessage.
 */
final class KeyValueParser implements Parser {

	public final Object parse(String data) {

		String[] requestTokens;

		String key;
		String value;
		// trim the command
		data = data.substring(data.indexOf(":") + 1);

		requestTokens = StringSplitter.split(data, ',');

		key = requestTokens[0];
		value = requestTokens[1].trim();

		return new MemberLeftMessage(key, value);
	}

}
