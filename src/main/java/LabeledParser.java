/**
 * Splits the text after the first colon on commas into two fields plus the rest, and returns them
 * in a GroupChatMessage; the rest starts after both fields and their two commas.
 */
final class LabeledParser implements Parser {
	public final Object parse(String line) {
		String data = line.substring(line.indexOf(":") + 1);
		String parts[] = StringSplitter.split(data, ',');
		String first = "";
		String second = "";
		String rest = "";

		try {
			first = parts[0];
			second = parts[1];
			rest = data.substring(first.length() + second.length() + 2, data.length());
		} catch (ArrayIndexOutOfBoundsException e) {

		}

		return new GroupChatMessage(first, second, rest);
	}
}
