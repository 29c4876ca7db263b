import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MessageEditListener implements CommandListener 
{
  private final ChatScreen owner;

  private final Command okCommand;

  private final ChatRoom session;

  private final TextField input;

  MessageEditListener(ChatScreen owner, Command okCommand, ChatRoom session, TextField input) 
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
      this.session.text = this.input.getString(); 
      this.session.textLength = (byte)session.text.length();
      this.owner.onRoomInputChanged();
    }
    ChatScreen.setBusy(owner, false);
    ChatScreen.getMidlet(this.owner).displayChat();
  }
}
