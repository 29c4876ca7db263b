final class TimedPair {
	public String key;
	public String code;
	public long created;

	public TimedPair(String key, String code) {
		this.key = key;
		this.code = code;
		created = System.currentTimeMillis();
	}
}
