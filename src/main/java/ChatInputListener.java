/*
 * Handles commands on a chat input screen. When the bound command fires, it copies the text
 * field's contents and their length into the ChatScreen. It then shows the chat for every command,
 * not only the bound one.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class ChatInputListener implements CommandListener {
	private final Command command;
	private final TextField inputField;
	private final ChatScreen chatScreen;

	ChatInputListener(ChatScreen chatScreen, Command command, TextField inputField) {
		this.chatScreen = chatScreen;
		this.command = command;
		this.inputField = inputField;
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == this.command) {
			ChatScreen.setMessageText(this.chatScreen, this.inputField.getString());
			// The length is cast to byte, so a 200-character message is stored as −56.
			ChatScreen.setMessageLength(this.chatScreen, (byte) ChatScreen.getMessageText(this.chatScreen).length());
		}

		ChatScreen.getMidlet(this.chatScreen).displayChat();
	}
}
