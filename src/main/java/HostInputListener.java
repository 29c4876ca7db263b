/*
 * Handles the command on a host-entry screen. On OK it stores the field's text as the owner's
 * gateway host, along with that host's length narrowed to a byte. On any command it then shows the
 * chat display and sets the owner busy.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// 取服务主机的侦听程序。
final class HostInputListener implements CommandListener 
{
  private final ChatScreen owner;
  
  private final Command okCommand;
  
  private final TextField input;
  
  HostInputListener(ChatScreen owner, Command okCommand, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.input = input;
  }
  
  public final void commandAction(Command command, Displayable displayable) 
  {
    if(command == this.okCommand) 
    {
      ChatScreen.setGatewayHost(this.owner, this.input.getString());
      // The length is read back from the stored host, not from the field.
      ChatScreen.setGatewayHostLength(this.owner, (byte)ChatScreen.getGatewayHost(this.owner).length());
    }
    ChatScreen.getMidlet(this.owner).displayChat();
    // Runs for every command, after the chat display is shown.
    ChatScreen.setBusy(owner, true);
  }
}
