import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Handles the buffer of messages that are waiting to be sent.
 */
public final class MessageWriter implements Runnable
{
	/**
	 * Indicates whether the message writer may still send messages.
	 */
	private boolean running = true;

	/**
	 * The queue of messages waiting to be sent.
	 */
	private Vector queue;

	/**
	 * The stream to send messages on.
	 */
	private PrintStream output;

	/**
	 * Index of the byte being copied.
	 */
	private int byteIndex;

	/**
	 * The message to send.
	 */
	private String currentMessage;

	/**
	 * Create a new message buffer connected to the specified stream.
	 *
	 * @param stream
	 *            The stream to send messages on.
	 */
    MessageWriter(PrintStream stream)
    {
        output = stream;
        queue = new Vector();
    }

	/**
	 * Sends all queued messages once, if the writer was not stopped.
	 */
    public final void run()
    {
        // One call sends what is queued at that moment and returns. run never waits, so messages
        // queued later need another run or a direct flushQueue.
        if(running)
            flushQueue();
    }

	/**
	 * Writes all messages in the queue to the stream, front first.
	 */
    public final synchronized void flushQueue()
    {
        // Synchronized: the writer's own thread and close() may both flush. It takes from the
        // front, so messages go out in the order they were queued.
        while(queue.size() > 0)
        {
            currentMessage = null;
            currentMessage = (String)queue.elementAt(0);
            queue.removeElementAt(0);
            byte wrBuffer[] = null;
            try
            {
            	// one byte more than the encoded message, for the terminator
            	byteIndex = 0;
            	// The buffer is sized by the UTF-8 bytes, not the characters. "é" is 1 character
            	// but 2 bytes, so "café" needs 5 + 1 = 6 bytes.
            	wrBuffer = new byte[currentMessage.getBytes("UTF-8").length + 1];
            	while (byteIndex < currentMessage.getBytes("UTF-8").length)
            	{
            		wrBuffer[byteIndex] = currentMessage.getBytes("UTF-8")[byteIndex];
            		byteIndex++;
				}
				
				// terminate the message with ETX (end of text)
            	wrBuffer[wrBuffer.length - 1] = 3;
            }
            catch (UnsupportedEncodingException e) {
            }
            
            // write to stream

            if (wrBuffer != null)
            {
            	// If the encoding fails, wrBuffer stays null and that message is dropped. A failed
            	// write is dropped in the same way, and the loop moves on to the next message.
            	try {
            		output.write(wrBuffer);
            		output.flush();
				}
            	catch (IOException e) {
           		}
            }
        }
    }

	/**
	 * Enqueues the message at the back of the queue.
	 *
	 * @param message
	 *            The message to send.
	 */
    public final synchronized void enqueue(String message)
    {
        queue.addElement(message);
        notify();
    }

    /**
     * Stops the message writer.
     */
	public final void stop()
    {
        // Only later calls to run see this flag. A flush already under way still empties the
        // queue.
        running = false;
    }
}
