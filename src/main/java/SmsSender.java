/*
 * Sends a text message with the wireless messaging API on its own thread. Each send call builds a
 * new SmsSender holding the address and text and starts a thread on it, so the instance the caller
 * holds keeps only the chat screen. Jobs from sendWithResult report success or failure to the
 * screen along with their id.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private MessageConnection connection = null;
    private TextMessage message = null;
    private String address = "";
    private String text = "";
    private ChatScreen screen = null;
    private boolean notifyOnResult = false;
    private int resultId = 0;

    public SmsSender(ChatScreen screen_) {
        screen = screen_;
    }

    public final void send(String address_, String text_) {
        SmsSender job = new SmsSender(screen); // a sender per message: the next send must not change this one's fields
        job.address = address_;
        job.text = text_;
        job.notifyOnResult = false;
        job.resultId = -1;
        new Thread(job).start();
    }

    public final void sendWithResult(String address_, String text_, int id_) {
        SmsSender job = new SmsSender(screen);
        job.address = address_;
        job.text = text_;
        job.notifyOnResult = true;
        job.resultId = id_;
        new Thread(job).start();
    }

    public final void run() {
        try {
            // Any error in opening, building or sending reaches the catch below.
            connection = (MessageConnection)Connector.open("sms://" + address);
            message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(text);
            connection.send(message);
            if (notifyOnResult && screen != null) {
                screen.onSmsSent(resultId);
            }
            // The return skips the failure report, and finally still closes the connection.
            return;
        } catch (Exception e) {
            if (notifyOnResult && screen != null) {
                screen.onSmsFailed(resultId);
            }
        } finally {
            try {
                // If opening failed, connection is still null, and the error from closing it is
                // ignored.
                connection.close();
            } catch (Exception ex) {
            }
        }
    }
}
