final class ContactParser implements Parser {

	public final Object parse(String data) {

		String nickName;
		String nickColor;
		String autoReply;

		// trim the command
		data = data.substring(data.indexOf(":") + 1);

		// get the nickname
		nickName = data.substring(0, data.indexOf(","));

		// get the nick colour
		data = data.substring(data.indexOf(",") + 1);
		nickColor = data.substring(0, data.indexOf(","));

		// the rest is the auto reply
		data = data.substring(data.indexOf(",") + 1);
		autoReply = data;

		return new ValueHolder(nickName, nickColor, autoReply);
	}

}
