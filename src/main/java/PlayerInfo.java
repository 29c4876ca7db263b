final class PlayerInfo {
	public String name;
	public String code;
	public long created;

	public PlayerInfo(String key, String code) {
		this.name = key;
		this.code = code;
		created = System.currentTimeMillis();
	}
}
