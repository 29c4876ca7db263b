final class ProfileParser implements Parser {

	public final Object parse(String data) {

		String source;
		String[] wordsSelected;
		String favFont;
		String sign;

		// trim the command
		data = data.substring(data.indexOf(":") + 1);

		String[] three = StringSplitter.split(data, ",".charAt(0));

		source = "";
		wordsSelected = null;
		favFont = "";
		sign = "";
		try {
			source = three[0];
			if (three[1] != null && !three[1].equals("")) {
				wordsSelected = StringSplitter.split(three[1], '$');
				if (wordsSelected == null) {
					wordsSelected = new String[1];
					wordsSelected[0] = three[1];
				}
			}
			favFont = three[2].trim();
			sign = three[3].trim();
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return new InviteNoticeCommand(source, wordsSelected, favFont, sign);
	}
}
