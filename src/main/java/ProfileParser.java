/**
 * Drops everything through the first colon, splits the rest at commas, and builds an
 * InviteNoticeCommand from up to four fields, splitting the second at '$' into recipients. Fields
 * past the end keep their empty or null defaults because the index exception is caught.
 */
final class ProfileParser implements Parser {

	public final Object parse(String data) {

		String sender;
		String[] recipients;
		String value;
		String extra;

		// trim the command
		data = data.substring(data.indexOf(":") + 1);

		String[] fields = StringSplitter.split(data, ',');

		sender = "";
		recipients = null;
		value = "";
		extra = "";
		try {
			sender = fields[0];
			if (fields[1] != null && !fields[1].equals("")) {
				recipients = StringSplitter.split(fields[1], '$');
				if (recipients == null) {
					recipients = new String[1];
					recipients[0] = fields[1];
				}
			}
			value = fields[2].trim();
			extra = fields[3].trim();
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return new InviteNoticeCommand(sender, recipients, value, extra);
	}
}
