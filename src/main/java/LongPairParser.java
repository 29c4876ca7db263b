final class LongPairParser implements Parser
{
	public final Object parse(final String s) {
		final String substring = s.substring(s.indexOf(":") + 1);
		final String[] split = StringSplitter.split(substring, ",".charAt(0));
		return new ServerResponse(split[0], Long.parseLong(split[1].trim()));
	}
}
