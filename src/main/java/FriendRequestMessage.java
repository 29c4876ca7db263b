/**
 * Holds a numeric code, a requester and a value, all set once in the constructor and read through
 * getters.
 */
class FriendRequestMessage
{
    private int code;
    private String requester;
    private String value;

    /**
     * The third argument, extra, is accepted but never stored or returned.
     */
    public FriendRequestMessage(int code, String requester, String extra, String value)
    {
        this.code = code;
        this.requester = requester;
        this.value = value;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String getRequester()
    {
        return this.requester;
    }

    public final String getValue()
    {
        return this.value;
    }
}
