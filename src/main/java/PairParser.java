/**
 * Parse a string holding two mesage parameters.
 */
final class PairParser implements MessageParser
{
	/**
	 * Parse a string that represent two message parameters seperated with a
	 * comma.
	 *
	 * @param userMsg
	 *            The unparsed string to parse.
	 * @return KeyValue object with the two parsed message parameter values.
	 */
	public final Object parse(String userMsg)
	{
        String body;
        String parts[];
        String key;
        String value;

        // text after the prefix
        body = userMsg.substring(userMsg.indexOf(":") + 1);
        // At least two fields are needed, or reading parts[1] fails. Fields after the second are
        // ignored, and only the value is trimmed.
        parts = StringSplitter.split(body, ',');
        key = parts[0];
        value = parts[1].trim();

        return new KeyValue(key, value);
	}
}
