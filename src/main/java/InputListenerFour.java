import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 密码输入侦听程序。
final class InputListenerFour implements CommandListener 
{
  private final ChatCanvas charPanel;

  private final Command okCommand;

  private final TextField input;

  InputListenerFour(ChatCanvas owner, Command okCommand, TextField input) 
  {
    this.charPanel = owner;
    this.okCommand = okCommand;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    { 
      // 记住密码，显示时用星号代替。
      ChatCanvas.setUserId(this.charPanel, this.input.getString());
      ChatCanvas.setLastAction(this.charPanel, (byte)ChatCanvas.getUserId(this.charPanel).length());
      ChatCanvas.setLogBuffer(this.charPanel, "");
      for(int index = 0; index < ChatCanvas.getUserId(this.charPanel).length(); index++)
      {
        ChatCanvas.appendLog(this.charPanel, "*");
      }
    }
    ChatCanvas.getMidlet(this.charPanel).displayChat();
  }
}
