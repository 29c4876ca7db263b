class RuleEntry
{
    private int code;
    private String reading;
    private String group;
    private String tail;

    public RuleEntry(int code, String reading, String group, String tail)
    {
        this.code = code;
        this.reading = reading;
        this.group = group;
        this.tail = tail;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String getReading()
    {
        return this.reading;
    }

    public final String getGroup()
    {
        return this.group;
    }

    public final String getTail()
    {
        return this.tail;
    }
}
