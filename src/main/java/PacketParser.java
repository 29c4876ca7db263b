/**
 * Parse a string holding a messages data: a sender, a list of recipients
 * separated by "$" and two further values.
 */
final class PacketParser implements MessageParser
{
	/**
	 * Parse a string that represent a message with comma separated fields.
	 *
	 * @param userMsg
	 *            The unparsed string to parse.
	 * @return GroupInvitation object with the parsed message values.
	 */
	public final Object parse(String userMsg)
	{
		String recipients[] = null;

		// text after the prefix
		String s;
		s = userMsg.substring(userMsg.indexOf(":") + 1);

		// The fields are split on commas, in the order sender, recipients, third value, fourth
		// value.
		String fields[] = StringSplitter.split(s, ',');
		String sender = "";
		String thirdValue = "";
		String fourthValue = "";

		// Missing trailing fields end parsing early. Values not yet read keep their "" defaults,
		// and recipients stays null.
		try
		{
			sender = fields[0];

			// If we have a recipients field and it's not empty
			if( ( fields[1]!=null ) && !fields[1].equals("") )
			{
				// See if we have a "$" in the recipients field
				recipients = StringSplitter.split(fields[1], '$');

				// If splitting gave nothing, use the whole field
				if (recipients == null)
				{
					// Put the one recipient in the list
					recipients = new String[1];

					recipients[0] = fields[1];
				}
			}

			// Only the third and fourth values are trimmed. The sender and the recipients keep
			// their spaces.
			thirdValue = fields[2].trim();
			fourthValue = fields[3].trim();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}

		return new GroupInvitation(sender, recipients, thirdValue, fourthValue);
	}
}
