/*
 * Handles commands on the chat input form. The send command copies the field text and its length
 * into the chat screen. Every command, send or not, then returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SendListener implements CommandListener
{
	private final ChatScreen chatScreen;
	private final Command sendCommand;
	private final TextField inputField;

	SendListener(final ChatScreen chatScreen, final Command sendCommand, final TextField inputField) {
		super();
		this.chatScreen = chatScreen;
		this.sendCommand = sendCommand;
		this.inputField = inputField;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.sendCommand) {
			ChatScreen.setInputText(this.chatScreen, this.inputField.getString());
			// The length is cast to byte, so texts longer than 127 characters wrap; 200 characters
			// gives -56.
			ChatScreen.setInputLength(this.chatScreen, (byte)ChatScreen.getInputText(this.chatScreen).length());
		}
		ChatScreen.getMidlet(this.chatScreen).displayChat();
	}
}
