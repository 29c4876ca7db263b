/*
 * Handles the commands of a hidden-text entry screen. On OK it stores the typed text and its
 * byte-cast length on the chat screen and builds a mask of one asterisk per character. Any command
 * then returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MaskedInputListener implements CommandListener {
    private final Command okCommand;
    private final TextField inputField;
    private final ChatScreen screen;

    MaskedInputListener(ChatScreen chatScreen, Command cmd, TextField field) {
        screen = chatScreen;
        okCommand = cmd;
        inputField = field;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand) {
            ChatScreen.setInputText(screen, inputField.getString());
            ChatScreen.setInputLength(screen, (byte)ChatScreen.getInputText(screen).length());
            // Cleared first so the mask matches the new text and does not grow from an earlier
            // one.
            ChatScreen.setMaskText(screen, "");
            for (int i = 0; i < ChatScreen.getInputText(screen).length(); i++) {
                ChatScreen.appendMask(screen, "*");
            }
        }
        ChatScreen.getMidlet(screen).displayChat();
    }
}
