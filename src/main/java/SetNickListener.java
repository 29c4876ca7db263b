import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Listens to the commands of a text entry form.
 */
final class SetNickListener implements CommandListener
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
	SetNickListener(ChatScreen parent, Command submit, TextField field)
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
		// Only submit stores the nickname, in the same input text and length that
		// SetStatusListener writes.
		if(command == submitCommand)
		{

            String s = inputField.getString();
            ChatScreen.setInputText(chatScreen, s);
            // Narrowing to byte keeps the length only up to 127. A 150 character entry gives -106.
            ChatScreen.setInputLength(chatScreen, (byte)ChatScreen.getInputText(chatScreen).length());
		}

		// Every command ends here, so the chat is shown again whether or not text was stored.
		// display the chat
		ChatScreen.getMidlet(chatScreen).displayChat();
	}
}
