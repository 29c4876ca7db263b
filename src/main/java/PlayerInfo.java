/**
 * Public mutable record of a name and a code, stamped with its construction time in milliseconds.
 */
final class PlayerInfo {
	public String name;
	public String code;
	public long created;

	public PlayerInfo(String name, String code) {
		this.name = name;
		this.code = code;
		created = System.currentTimeMillis();
	}
}
