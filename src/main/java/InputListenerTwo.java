/*
 * Handles the command on an id-entry screen. On OK it stores the typed id as the owner's input
 * text, with its length narrowed to a byte, and rebuilds the mask as one asterisk per character.
 * Any command then returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// Id输入侦听程序。
final class InputListenerTwo implements CommandListener 
{
  private final ChatScreen owner;

  private final Command okCommand;

  private final TextField input;

  InputListenerTwo(ChatScreen owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    { 
      // 记住Id。
      ChatScreen.setInputText(this.owner, this.input.getString());
      ChatScreen.setInputLength(this.owner, (byte)ChatScreen.getInputText(owner).length());
      // The mask is emptied before refilling, so a shorter id drops the old asterisks; e.g. "42"
      // gives "**".
      ChatScreen.setMaskText(this.owner, "");
      for(int index = 0; index < ChatScreen.getInputText(this.owner).length(); index++)
      {
        ChatScreen.appendMask(this.owner, "*");
      }
    }
    // Cancel also comes here, keeping the previous id and mask.
    ChatScreen.getMidlet(this.owner).displayChat();
  }
}
