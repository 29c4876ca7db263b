/*
 * Handles the commands of a chat-room text-entry screen. On OK it copies the field's text, and its
 * length cast to byte, into the room entry and tells the chat screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class InputSubmitListener implements CommandListener {
    private final Command okCommand;
    private final ChatRoom entry;
    private final TextField inputField;
    private final ChatScreen screen;

    InputSubmitListener(ChatScreen chatScreen, Command cmd, ChatRoom roomEntry, TextField field) {
        screen = chatScreen;
        okCommand = cmd;
        entry = roomEntry;
        inputField = field;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand) {
            entry.text = inputField.getString();
            entry.textLength = (byte)entry.text.length();
            screen.onRoomInputChanged();
        }
        // Runs after any command, so a cancel also clears the busy flag and returns to the chat
        // display.
        ChatScreen.setBusy(screen, false);
        ChatScreen.getMidlet(screen).displayChat();
    }
}
