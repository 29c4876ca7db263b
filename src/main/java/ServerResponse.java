/**
 * Keeps only a reply's numeric code; the name argument is not stored.
 */
class ServerResponse {

	private long code;

	public ServerResponse(String name, long code) {
		this.code = code;
	}

	public final long getCode() {
		return code;
	}
}
