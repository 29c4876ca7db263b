final class QuadParser implements Parser
{
	public final Object parse(final String s) {
		final String substring = s.substring(s.indexOf(":") + 1);
		final String[] split = StringSplitter.split(substring, ",".charAt(0));
		int int1 = 0;
		String s2 = "";
		String s3 = "";
		String trim = "";
		try {
			int1 = Integer.parseInt(split[0]);
			s2 = split[1];
			s3 = split[2].trim();
			trim = split[3].trim();
		}
		catch (ArrayIndexOutOfBoundsException ex) {}
		catch (Exception ex2) {}
		return new ItemRecord(int1, s2, s3, trim);
	}
}
