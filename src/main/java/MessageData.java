import javax.microedition.lcdui.game.Sprite;

/**
 * The data fields describing one user entry.
 */
final class MessageData
{
	/**
	 * Sets all the data members to the specified values.
	 *
	 * @param pagedlistview
	 *      Not used.
	 * @param userId
	 *      The user id.
	 * @param groupId
	 *      The group id.
	 * @param statusCode
	 *      The status code.
	 * @param flags
	 *      The status flags.
	 * @param name
	 *      The user's name.
	 * @param status
	 *      The status.
	 * @param alias
	 *      The users nick name.
	 * @param level
	 *      The level.
	 */
    public MessageData(PagedListView pagedlistview, int userId, int groupId, int statusCode, byte flags, String name, String status, String alias, byte level)
    {
        // The list view argument is not stored. Only the eight values are kept, in public fields
        // that any caller may change later.
        this.userId = userId;
        this.groupId = groupId;
        this.statusCode = statusCode;
        this.flags = flags;
        this.name = name;
        this.status = status;
        this.alias = alias;
        this.level = level;
    }

	/**
	 * The user id.
	 */
    public int userId;

    /**
	 * The group id.
	 */
    public int groupId;

    /**
	 * The status code.
	 */
    public int statusCode;

    /**
	 * The status flags.
	 */
    public byte flags;

    /**
	 * The user's name.
	 */
    public String name;

    /**
	 * The status.
	 */
    public String status;

    /**
	 * The users nick name.
	 */
    public String alias;

    /**
	 * The level.
	 */
    public byte level;

    /**
	 * The icon.
	 */
    public Sprite icon;
}
