import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 端口号输入侦听程序。
final class PortInputListener implements CommandListener 
{
  private final ChatCanvas owner;
  
  private final Command okCommand;
  
  private final TextField input;
  
  PortInputListener(ChatCanvas owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }
  
  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    {
      ChatCanvas.setHintText(this.owner, this.input.getString());
      ChatCanvas.setAnchorX(this.owner, (byte)ChatCanvas.getHintText(this.owner).length());
    }
    ChatCanvas.getMidlet(this.owner).displayChat();
    ChatCanvas.markLoginDone(owner, true);
  }
}
