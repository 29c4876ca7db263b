/*
 * Handles the commands of a name entry screen. On OK it stores the typed text, and its length cast
 * to byte, on the chat screen. Any command, whether OK or not, then returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class NameInputListener implements CommandListener {
    private final Command okCommand;
    private final TextField inputField;
    private final ChatScreen screen;

    NameInputListener(ChatScreen chatScreen, Command cmd, TextField field) {
        screen = chatScreen;
        okCommand = cmd;
        inputField = field;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand) {
            ChatScreen.setNameText(screen, inputField.getString());
            ChatScreen.setNameLength(screen, (byte)ChatScreen.getNameText(screen).length());
        }
        ChatScreen.getMidlet(screen).displayChat();
    }
}
