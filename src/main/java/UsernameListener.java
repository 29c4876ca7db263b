import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 用户名换名命令侦听程序。
final class UsernameListener implements CommandListener 
{
  private final ChatCanvas owner;
  
  private final Command okCommand;
  
  private final TextField input;
  
  UsernameListener(ChatCanvas owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }
  
  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    {
      ChatCanvas.setDraftText(this.owner, this.input.getString());
      ChatCanvas.setFrameIndex(this.owner, (byte)ChatCanvas.getDraftText(this.owner).length());
    }
    ChatCanvas.getMidlet(this.owner).displayChat();
  }
}
