/**
 * Reads id, name, level and status from comma-separated text after the first colon into an
 * ItemRecord. If a field is missing or the id is not numeric, parsing stops, and the unread fields
 * stay at 0 or empty.
 */
final class QuadParser implements Parser
{
	public final Object parse(final String s) {
		final String payload = s.substring(s.indexOf(":") + 1);
		final String[] parts = StringSplitter.split(payload, ',');
		int id = 0;
		String name = "";
		String level = "";
		String status = "";
		try {
			id = Integer.parseInt(parts[0]);
			name = parts[1];
			level = parts[2].trim();
			status = parts[3].trim();
		}
		catch (ArrayIndexOutOfBoundsException ex) {}
		catch (Exception ex2) {}
		return new ItemRecord(id, name, level, status);
	}
}
