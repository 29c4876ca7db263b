/**
 * Mutable record of a mode byte and command, user and message strings, defaulting to zero and
 * empty.
 */
final class Packet {
	public byte mode = 0;
	public String command = "";
	public String user = "";
	public String message = "";

	public Packet() {
	}
}
