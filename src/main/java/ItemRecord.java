class ItemRecord
{
    private int code;
    private String reading;
    private String group;
    private String tail;

    public ItemRecord(int code, String reading, String group, String tail)
    {
        this.code = code;
        this.reading = reading;
        this.group = group;
        this.tail = tail;
    }

    public final int getId()
    {
        return this.code;
    }

    public final String getName()
    {
        return this.reading;
    }

    public final String getLevel()
    {
        return this.group;
    }

    public final String getStatus()
    {
        return this.tail;
    }
}
