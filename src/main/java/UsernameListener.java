/*
 * Handles the command on a rename screen. On OK it stores the field's text as the owner's input
 * text, with its length narrowed to a byte, and leaves the mask alone. Any command then returns to
 * the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 用户名换名命令侦听程序。
final class UsernameListener implements CommandListener 
{
  private final ChatScreen owner;
  
  private final Command okCommand;
  
  private final TextField input;
  
  UsernameListener(ChatScreen owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }
  
  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    {
      ChatScreen.setInputText(this.owner, this.input.getString());
      // Length comes from the stored text, so the two agree.
      ChatScreen.setInputLength(this.owner, (byte)ChatScreen.getInputText(this.owner).length());
    }
    // Cancel leaves the earlier input text in place.
    ChatScreen.getMidlet(this.owner).displayChat();
  }
}
