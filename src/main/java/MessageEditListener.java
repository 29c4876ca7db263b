/*
 * Handles the command on a room message-edit screen. On OK it copies the field's text into the
 * room, along with its length narrowed to a byte, then tells the owner that the room input
 * changed. Any command then clears the owner's busy flag and returns to the chat display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MessageEditListener implements CommandListener 
{
  private final ChatScreen owner;

  private final Command okCommand;

  private final ChatRoom room;

  private final TextField input;

  MessageEditListener(ChatScreen owner, Command okCommand, ChatRoom room, TextField input) 
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.room = room;
    this.input = input;
  }

  public final void commandAction(Command command, Displayable displayable) 
  {
    // 充实输入缓冲区。
    if(command == this.okCommand) 
    {
      this.room.text = this.input.getString(); 
      this.room.textLength = (byte)room.text.length();
      // Called after both text and textLength are set, so the owner sees them together.
      this.owner.onRoomInputChanged();
    }
    // Busy is cleared on cancel as well as on OK.
    ChatScreen.setBusy(owner, false);
    ChatScreen.getMidlet(this.owner).displayChat();
  }
}
