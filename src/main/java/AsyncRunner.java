final class AsyncRunner implements Runnable
{
    private final ChatCanvas owner;

    public AsyncRunner(ChatCanvas owner)
    {
        this.owner = owner;
        Thread thread;
        (thread = new Thread(this)).start();
    }

    public final void run()
    {
        ChatCanvas.resetSessionState(this.owner);
    }
}
