/*
 * Responds to commands on the send screen. On the bound command it stores the field's text and
 * that text's length in the ChatScreen. Whatever the command, it then returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SendTextListener implements CommandListener {
	private final Command command;
	private final TextField inputField;
	private final ChatScreen chatScreen;

	SendTextListener(ChatScreen chat, Command cmd, TextField field) {
		this.chatScreen = chat;
		this.command = cmd;
		this.inputField = field;
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == this.command) {
			ChatScreen.setMessageText(this.chatScreen, this.inputField.getString());
			// Casting to byte wraps lengths above 127, for example 130 becomes −126.
			ChatScreen.setMessageLength(this.chatScreen, (byte) ChatScreen.getMessageText(this.chatScreen).length());
		}

		ChatScreen.getMidlet(this.chatScreen).displayChat();
	}
}
