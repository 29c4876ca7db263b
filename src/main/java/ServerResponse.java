class ServerResponse {

	private long timestamp;

	public ServerResponse(String name, long timestamp) {
		this.timestamp = timestamp;
	}

	public final long getCode() {
		return timestamp;
	}
}
