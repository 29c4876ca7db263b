import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SChatMIDlet extends MIDlet
{
	/**
	 * The chat main canvas.
	 */
	private ChatScreen chatScreen;

	/**
	 * The thread running the canvas.
	 */
	private Thread workerThread;

	/**
	 * The mobile devices display.
	 */
	public Display d;

	/**
	 * Called by Application Management Software (base class MIDlet) when the MIDlet is to be started.
	 *
	 * <p>Creates the chat canvas and its thread on the first call and shows the canvas.</p>
	 */
	protected void startApp()
	{
		// startApp runs again after a pause, so the null check keeps one canvas and one worker
		// thread for the MIDlet's whole life.
		if (chatScreen == null)
		{
			// create the client canvas.
			chatScreen = new ChatScreen(this);
			workerThread = new Thread(chatScreen);
			workerThread.start();
		}

		d = Display.getDisplay(this);
		d.setCurrent(chatScreen);
	}

	protected void pauseApp()
	{
	}

	/**
	 * Called by Application Management Software (base class MIDlet).
	 * Releases the chat canvas and ends the MIDlet.
	 *
	 * @param unconditional not used.
	 */
	public void destroyApp(boolean unconditional)
	{
		// This method uses the display fetched in startApp, so startApp must have run first.
		d.setCurrent(null);
		if (d.getCurrent() != null)
		{
		    if (chatScreen != null)
		    {
		    	// first shut down the canvas.
		        chatScreen.shutdown();
		        // The references are dropped before the gc call below so the canvas and its thread
		        // can be reclaimed.
		        chatScreen = null;
		        workerThread = null;
		    }

		    // then end the MIDlet
		    notifyDestroyed();
		    Runtime.getRuntime().gc();
		}
	}

	/**
	 * Show the chat canvas on the device display.
	 */
	public void displayChat()
	{
	    d.setCurrent(chatScreen);
	}
}
