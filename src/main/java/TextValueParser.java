/**
 * Parse a string holding a message parameter with a name.
 */
final class TextValueParser implements MessageParser
{
	/**
	 * Parse a string that represent a message parameter that has a name.
	 *
	 * @param userMsg
	 *            The unparsed string to parse.
	 * @return NamedText object with the parsed message parameter value.
	 */
	public final Object parse(String userMsg)
	{
		String value;

		// Everything after the first colon is the value. Without a colon, indexOf gives -1 and the
		// whole string is kept.
		value = userMsg.substring(userMsg.indexOf(":") + 1);

		return new NamedText(value);
	}
}
