import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 短信发送工具，可以向一个指定号码发送一条指定内容的短信。
public final class MessageSender implements Runnable 
{
  private MessageConnection connection = null;

  private TextMessage message = null;

  private String phoneNumber = "";
  
  private String text = "";

  public final void send(String phoneNumber, String text) 
  {
    // a sender per message: the next send must not change this one's number or text
    MessageSender job = new MessageSender();
    job.phoneNumber = phoneNumber;
    job.text = text;
    // send returns at once and reports nothing, since run swallows any failure.
    new Thread(job).start();
  }

  public final void run() 
  {
    try
    {
      connection = (MessageConnection)Connector.open("sms://" + phoneNumber);
      message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setPayloadText(text);
      connection.send(message);
    }
    catch(Exception ex)
    {
    }
    finally
    {
      try
      {
        // If open failed, connection is still null here; the inner catch absorbs the resulting
        // exception.
        connection.close();
      }
      catch(Exception ex)
      {
      }
    }
  }
}
