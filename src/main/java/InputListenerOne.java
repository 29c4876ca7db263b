/*
 * Handles the command on a name-entry screen. On OK it stores the field's text as the owner's name
 * and that name's length, narrowed to a byte. Any command, OK or not, then returns to the chat
 * display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 名字输入侦听程序。
final class InputListenerOne implements CommandListener 
{
  private final ChatScreen owner;

  private final Command okCommand;

  private final TextField input;

  InputListenerOne(ChatScreen owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    // 处理确定命令。
    if(command == this.okCommand) 
    { 
      // 记住名字。
      ChatScreen.setNameText(this.owner, this.input.getString());
      // The length comes from the stored name, so text and length match.
      ChatScreen.setNameLength(this.owner, (byte)ChatScreen.getNameText(this.owner).length());
    }
    // Cancel skips the update and keeps the earlier name.
    ChatScreen.getMidlet(this.owner).displayChat();
  }
}
