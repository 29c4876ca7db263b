class ResultMessage
{
    private int code;
    private String reading;
    private String group;

    public ResultMessage(int code, String reading, String extra, String group)
    {
        this.code = code;
        this.reading = reading;
        this.group = group;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String getMessage()
    {
        return this.reading;
    }

    public final String getValue()
    {
        return this.group;
    }
}
