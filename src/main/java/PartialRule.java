class PartialRule
{
    private int code;
    private String reading;
    private String group;

    public PartialRule(int code, String reading, String extra, String group)
    {
        this.code = code;
        this.reading = reading;
        this.group = group;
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
}
