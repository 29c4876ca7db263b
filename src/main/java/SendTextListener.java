import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SendTextListener implements CommandListener {
	private final Command command;
	private final TextField inputField;
	private final ChatCanvas chatScreen;

	SendTextListener(ChatCanvas chat, Command cmd, TextField field) {
		this.chatScreen = chat;
		this.command = cmd;
		this.inputField = field;
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == this.command) {
			ChatCanvas.setPendingTitle(this.chatScreen, this.inputField.getString());
			ChatCanvas.setMaxValue(this.chatScreen, (byte) ChatCanvas.getPendingTitle(this.chatScreen).length());
		}

		ChatCanvas.getMidlet(this.chatScreen).displayChat();
	}
}
