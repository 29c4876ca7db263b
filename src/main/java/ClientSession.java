import java.util.Vector;

public final class ClientSession
{
	private int port;
	private ServerConnection connection;
	private String host;
	private long timestamp;

	public ClientSession(final String s, final int n, final Vector vector, final ChatScreen chatCanvas) {
		super();
		this.host = s;
		this.port = n;
		this.connection = new ServerConnection(this.host, this.port, this, vector, chatCanvas);
	}

	public final void sendJoin(final String s, final String s2, final boolean b, final String s3) {
		this.connection.sendLogin(s, s2, b, s3);
	}

	public final void sendName(final String s, final String s2) {
		this.connection.sendPair(s, s2);
	}

	public final void sendLeave(final String s) {
		this.connection.sendCommand(s);
	}

	public final void sendSetting(final String s, final boolean b) {
		this.connection.sendSetting(s, b);
	}

	public final void close() {
		this.connection.sendUserId(this.timestamp);
		this.connection = null;
	}

	public final void onLogon(final long timestamp) {
		this.timestamp = timestamp;
	}

	public final void sendCount(final int n) {
		this.connection.sendSettingValue(n);
	}

	public final void sendInvite(final String s, final String s2) {
		this.connection.sendPost(s, s2);
	}

	public final void sendKick(final String s, final String s2) {
		this.connection.sendQuery(s, s2);
	}

	public final void sendBan(final String s, final String s2, final String s3) {
		this.connection.sendTriple(s, s2, s3);
	}

	public final void sendAway(final String s) {
		this.connection.sendTag(s);
	}

	public final void sendTag(final String s, final String s2) {
		this.connection.sendChange(s, s2);
	}

	public final void sendEmote(final String s, final String s2, final String s3) {
		this.connection.sendAction(s, s2, s3);
	}

	public final void sendAction(final String s, final String s2) {
		this.connection.sendBind(s, s2);
	}

	public final void sendList(final String s, final String s2, final String[] array, final String s3, final boolean b) {
		this.connection.sendListUpdate(s, s2, array, s3, b);
	}

	public final void sendVote(final String s, final String s2, final String s3) {
		this.connection.sendDelete(s, s2, s3);
	}

	public final void sendIgnore(final String s) {
		this.connection.sendEnter(s);
	}

	public final void sendPing() {
		this.connection.sendRefresh();
	}

	public final void sendRemove(final String s) {
		this.connection.sendWho(s);
	}

	public final void sendPoint(final String s, final String s2, final String s3) {
		this.connection.sendGroupMessage(s, s2, s3);
	}

	public final void sendReset() {
		this.connection.sendLeave();
	}

	public final void sendReport(final String s, final String s2) {
		this.connection.sendVote(s, s2);
	}

	public final void sendRequest() {
		this.connection.sendSync();
	}

	public final void sendStart() {
		this.connection.sendStop();
	}

	public final void sendStop() {
		this.connection.sendWake();
	}

	public final void sendToggle(final boolean b) {
		this.connection.sendFlag(b);
	}

	public final void sendQuit() {
		this.connection.sendNext();
	}
}
