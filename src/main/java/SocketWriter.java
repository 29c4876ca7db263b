/*
 * Owns one socket connection: the constructor opens its output and input streams, hands the input
 * to a VietnameseInputReader and the output to a MessageWriter, which it submits to the owner's
 * task queue. setListener gives the reader its ServerConnection and starts the reader, so incoming
 * lines flow only after that call. send counts the message on the owner and queues it on the
 * writer. close stops the reader and writer, closes the streams and socket, and with true tells
 * the listener, so close(true) needs setListener to have run first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.io.SocketConnection;

// 管理一个物理连接。
public final class SocketWriter 
{
  // 当前连接对应的输出流。
  private PrintStream out;
  
  // 当前连接对应的输入流。
  private DataInputStream input;
  
  // 当前连接对应的socket连接。
  private SocketConnection socket;
  
  // 当前连接的服务程序。
  private ServerConnection listener;
  
  // 当前连接的接收器。
  private VietnameseInputReader reader;
  
  // 当前连接的发送器。
  private MessageWriter writer;
  
  /**
   * Screen whose task queue runs the writer and whose byte counter each send adds to.
   */
  private ChatScreen owner;
  
  // 使用已经存在的socket连接构造SocketWriter对象。
  public SocketWriter(SocketConnection socket, ChatScreen owner) throws IOException
  {
    this.socket = socket;
    this.owner = owner;
    this.out = new PrintStream(socket.openOutputStream());
    this.input = new DataInputStream(socket.openInputStream());
    this.reader = new VietnameseInputReader(this.input, this);
    this.writer = new MessageWriter(this.out);
    // The writer goes onto the owner's queue here, before setListener starts the reader thread.
    this.owner.taskQueue.submit(this.writer);
  }

  // 启动本连接的接收线程。
  public final void setListener(ServerConnection listener) 
  {
    this.listener = listener;
    this.reader.setListener(listener);
    this.reader.start();
  }

  // 发送一条消息。
  public final void send(String message) 
  {
    // Adds message.length(), a count of chars, before the text is queued.
    this.owner.addBytes(message.length());
    this.writer.enqueue(message);
  }

  // 关闭本连接。
  public final void close(boolean notifyListener) 
  {
    // Reader and writer are stopped before their streams are closed underneath them.
    this.reader.halt();
    this.writer.stop();
    this.writer.flushQueue();
    // An IOException from closing is ignored, so the listener below is still told.
    try 
    {
      this.out.close();
      this.input.close();
      this.socket.close();
    }
    catch(IOException ex) 
    {
    }
    // 参数为真时通知逻辑上的连接。
    if(notifyListener) 
    {
      // Uses the listener from setListener; without that call it is null here.
      this.listener.markDisconnected();
    }
  }
}
