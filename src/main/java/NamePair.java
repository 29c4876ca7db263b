class NamePair
{
	private String value;
	private String key;

	public NamePair(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getValue() {
		return this.value;
	}
}
