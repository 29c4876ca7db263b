import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SendListener implements CommandListener
{
	private final ChatCanvas chatScreen;
	private final Command sendCommand;
	private final TextField inputField;

	SendListener(final ChatCanvas chatScreen, final Command sendCommand, final TextField inputField) {
		super();
		this.chatScreen = chatScreen;
		this.sendCommand = sendCommand;
		this.inputField = inputField;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.sendCommand) {
			ChatCanvas.setOwnerName(this.chatScreen, this.inputField.getString());
			ChatCanvas.setTabIndex(this.chatScreen, (byte)ChatCanvas.getOwnerName(this.chatScreen).length());
		}
		ChatCanvas.getMidlet(this.chatScreen).displayChat();
	}
}
