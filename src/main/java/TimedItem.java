class TimedItem {

	private long timestamp;

	public TimedItem(String name, long timestamp) {
		this.timestamp = timestamp;
	}

	public final long getTimestamp() {
		return timestamp;
	}
}
