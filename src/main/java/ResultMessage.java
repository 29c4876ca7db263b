class ResultMessage
{
    private int code;
    private String message;
    private String value;

    public ResultMessage(int code, String message, String extra, String value)
    {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String getMessage()
    {
        return this.message;
    }

    public final String getValue()
    {
        return this.value;
    }
}
