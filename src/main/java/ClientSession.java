import java.util.Vector;

public final class ClientSession
{
	private int port;
	private ServerConnection connection;
	private String host;
	private long timestamp;

	public ClientSession(final String s, final int n, final Vector vector, final ChatCanvas chatCanvas) {
		super();
		this.host = s;
		this.port = n;
		this.connection = new ServerConnection(this.host, this.port, this, vector, chatCanvas);
	}

	public final void sendJoin(final String s, final String s2, final boolean b, final String s3) {
		this.connection.sendJoin(s, s2, b, s3);
	}

	public final void sendName(final String s, final String s2) {
		this.connection.sendName(s, s2);
	}

	public final void sendLeave(final String s) {
		this.connection.sendTopic(s);
	}

	public final void sendSetting(final String s, final boolean b) {
		this.connection.sendSetting(s, b);
	}

	public final void close() {
		this.connection.sendTimestamp(this.timestamp);
		this.connection = null;
	}

	public final void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public final void sendCount(final int n) {
		this.connection.sendCount(n);
	}

	public final void sendInvite(final String s, final String s2) {
		this.connection.sendInvite(s, s2);
	}

	public final void sendKick(final String s, final String s2) {
		this.connection.sendKick(s, s2);
	}

	public final void sendBan(final String s, final String s2, final String s3) {
		this.connection.sendBan(s, s2, s3);
	}

	public final void sendAway(final String s) {
		this.connection.sendAway(s);
	}

	public final void sendTag(final String s, final String s2) {
		this.connection.sendTag(s, s2);
	}

	public final void sendEmote(final String s, final String s2, final String s3) {
		this.connection.sendEmote(s, s2, s3);
	}

	public final void sendAction(final String s, final String s2) {
		this.connection.sendAction(s, s2);
	}

	public final void sendList(final String s, final String s2, final String[] array, final String s3, final boolean b) {
		this.connection.sendList(s, s2, array, s3, b);
	}

	public final void sendVote(final String s, final String s2, final String s3) {
		this.connection.sendVote(s, s2, s3);
	}

	public final void sendIgnore(final String s) {
		this.connection.sendIgnore(s);
	}

	public final void sendPing() {
		this.connection.sendPing();
	}

	public final void sendRemove(final String s) {
		this.connection.sendRemove(s);
	}

	public final void sendPoint(final String s, final String s2, final String s3) {
		this.connection.sendPoint(s, s2, s3);
	}

	public final void sendReset() {
		this.connection.sendReset();
	}

	public final void sendReport(final String s, final String s2) {
		this.connection.sendReport(s, s2);
	}

	public final void sendRequest() {
		this.connection.sendRequest();
	}

	public final void sendStart() {
		this.connection.sendStart();
	}

	public final void sendStop() {
		this.connection.sendStop();
	}

	public final void sendToggle(final boolean b) {
		this.connection.sendToggle(b);
	}

	public final void sendQuit() {
		this.connection.sendQuit();
	}
}
