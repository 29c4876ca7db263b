import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MessageEditListener implements CommandListener 
{
  private final ChatCanvas owner;

  private final Command okCommand;

  private final Browser session;

  private final TextField input;

  MessageEditListener(ChatCanvas owner, Command okCommand, Browser session, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.session = session;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    // 充实输入缓冲区。
    if(command == this.okCommand) 
    {
      this.session.input = this.input.getString(); 
      this.session.inputLength = (byte)session.input.length();
      this.owner.updateState();
    }
    ChatCanvas.clearSendPending(owner, false);
    ChatCanvas.getMidlet(this.owner).displayChat();
  }
}
