import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// Id输入侦听程序。
final class InputListenerTwo implements CommandListener 
{
  private final ChatScreen charPanel;

  private final Command okCommand;

  private final TextField input;

  InputListenerTwo(ChatScreen owner, Command okCommand, TextField input) 
  {
    this.charPanel = owner;
    this.okCommand = okCommand;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    { 
      // 记住Id。
      ChatScreen.setInputText(this.charPanel, this.input.getString());
      ChatScreen.setInputLength(this.charPanel, (byte)ChatScreen.getInputText(charPanel).length());
      ChatScreen.setMaskText(this.charPanel, "");
      for(int index = 0; index < ChatScreen.getInputText(this.charPanel).length(); index++)
      {
        ChatScreen.appendMask(this.charPanel, "*");
      }
    }
    ChatScreen.getMidlet(this.charPanel).displayChat();
  }
}
