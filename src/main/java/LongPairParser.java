/**
 * Parses two comma-separated fields after the first colon: a string and a trimmed long.
 */
final class LongPairParser implements Parser
{
	public final Object parse(final String s) {
		final String payload = s.substring(s.indexOf(":") + 1);
		final String[] parts = StringSplitter.split(payload, ',');
		return new ServerResponse(parts[0], Long.parseLong(parts[1].trim()));
	}
}
