import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Listens to the commands of the message entry form. Only the submit command stores text; every
 * command returns to the chat.
 */
final class SendMessageListener implements CommandListener
{
	/**
	 * The submit command.
	 */
	private final Command submitCommand;

	/**
	 * The text field with the entered text.
	 */
	private final TextField inputField;

	/**
	 * The parent.
	 */
	private final ChatScreen chatScreen;

	/**
	 * Create a listener that passes the text in <code>inputField</code> to the
	 * chat screen.
	 *
	 * @param parent
	 *            The parent.
	 * @param submit
	 *            The submit command.
	 * @param field
	 *            The text field with the entered text.
	 */
	SendMessageListener(ChatScreen parent, Command submit, TextField field)
	{
		chatScreen = parent;
		submitCommand = submit;
		inputField = field;
	}

	/**
	 * Called when command is clicked. On submit stores the entered text in the
	 * chat screen, then shows the chat again.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == submitCommand)
		{
			String s = inputField.getString();
			ChatScreen.setMessageText(chatScreen, s);
			// The length passes through byte, which keeps the low eight bits: 100 stays 100, but
			// 200 is stored as -56.
			ChatScreen.setMessageLength(chatScreen, (byte) ChatScreen.getMessageText(chatScreen).length());
		}

		// This runs for every command, so cancelling also returns to the chat without storing
		// anything.
		// display the chat
		ChatScreen.getMidlet(chatScreen).displayChat();
	}
}
