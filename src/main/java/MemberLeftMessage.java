/**
 * Holds a user id and a room key. Both are set once in the constructor, which takes the user id
 * first, and are read through getters.
 */
class MemberLeftMessage
{
	private String roomKey;
	private String userId;

	public MemberLeftMessage(final String userId, final String roomKey) {
		this.userId = userId;
		this.roomKey = roomKey;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final String getRoomKey() {
		return this.roomKey;
	}
}
