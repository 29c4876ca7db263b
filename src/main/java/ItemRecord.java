/**
 * Holds one record made of an integer id plus name, level and status strings. All four are set
 * once in the constructor and read through getters, and level and status are kept as text rather
 * than numbers.
 */
class ItemRecord
{
    private int id;
    private String name;
    private String level;
    private String status;

    public ItemRecord(int id, String name, String level, String status)
    {
        this.id = id;
        this.name = name;
        this.level = level;
        this.status = status;
    }

    public final int getId()
    {
        return this.id;
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getLevel()
    {
        return this.level;
    }

    public final String getStatus()
    {
        return this.status;
    }
}
