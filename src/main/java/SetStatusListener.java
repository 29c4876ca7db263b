import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Listens to the commands of a text entry form.
 */
final class SetStatusListener implements CommandListener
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
    SetStatusListener(ChatScreen parent, Command submit, TextField field)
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
        // Only the submit command copies the field into the chat screen's input text, the same
        // field that SetNickListener fills.
        if(command == submitCommand)
        {
			// update the entered text.
            ChatScreen.setInputText(chatScreen, inputField.getString());
            // The cast to byte wraps lengths over 127. A 130 character entry is stored as -126.
            ChatScreen.setInputLength(chatScreen, (byte)ChatScreen.getInputText(chatScreen).length());
        }

		// Reached for every command, so a cancel also shows the chat and keeps the earlier input
		// text.
		// display the chat
 		ChatScreen.getMidlet(chatScreen).displayChat();
	}
}
