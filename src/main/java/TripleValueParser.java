/**
 * Parse a string holding three mesage parameters.
 */
final class TripleValueParser implements MessageParser
{
	/**
	 * Parse a string that represent three message parameters seperated with a
	 * comma.
	 *
	 * @param userMsg
	 *            The unparsed string to parse.
	 * @return ValueHolder object with the three parsed message parameter
	 *         values.
	 */
	public final Object parse(String userMsg)
	{
        String s;
        String s1;
        String s2;
        String s3;

        s = userMsg.substring(userMsg.indexOf(":") + 1);

        // index in <code>s</code> where to split.
        int i;
        // At least two commas are needed after the colon. A missing comma makes indexOf return -1,
        // and substring throws.
        i = s.indexOf(",");
        s1 = s.substring(0, i);

        // cut the prefix
        s = s.substring(i + 1);

        // find the second value
        i = s.indexOf(",");
        s2 = s.substring(0, i);

        // remaining is the third value
        s3 = s.substring(i + 1);

        return new ValueHolder(s1, s2, s3);
	}
}
