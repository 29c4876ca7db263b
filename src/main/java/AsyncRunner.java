/**
 * Starts a new thread at construction that runs ChatScreen.reconnect for the given owner screen.
 */
final class AsyncRunner implements Runnable
{
    private final ChatScreen owner;

    public AsyncRunner(ChatScreen owner)
    {
        this.owner = owner;
        new Thread(this).start();
    }

    public final void run()
    {
        ChatScreen.reconnect(this.owner);
    }
}
