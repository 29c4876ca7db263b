import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 名字输入侦听程序。
final class InputListenerOne implements CommandListener 
{
  private final ChatCanvas charPanel;

  private final Command okCommand;

  private final TextField input;

  InputListenerOne(ChatCanvas owner, Command okCommand, TextField input) 
  {
    this.charPanel = owner;
    this.okCommand = okCommand;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    // 处理确定命令。
    if(command == this.okCommand) 
    { 
      // 记住名字。
      ChatCanvas.setUserName(this.charPanel, this.input.getString());
      ChatCanvas.setLastEvent(this.charPanel, (byte)ChatCanvas.getUserName(this.charPanel).length());
    }
    ChatCanvas.getMidlet(this.charPanel).displayChat();
  }
}
