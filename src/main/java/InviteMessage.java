class InviteMessage
{
	private String value;
	private String key;

	public InviteMessage(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	public final String getUserId() {
		return this.key;
	}

	public final String getRoomKey() {
		return this.value;
	}
}
