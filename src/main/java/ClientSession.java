import java.util.Vector;

public final class ClientSession
{
	private int port;
	private ServerConnection connection;
	private String host;
	private long logonCode;

	public ClientSession(final String host, final int port, final Vector inbox, final ChatScreen screen) {
		this.host = host;
		this.port = port;
		this.connection = new ServerConnection(this.host, this.port, this, inbox, screen);
	}

	public final void sendJoin(final String userId, final String password, final boolean visibility, final String perfStatus) {
		this.connection.sendLogin(userId, password, visibility, perfStatus);
	}

	public final void sendName(final String recipient, final String text) {
		this.connection.sendPair(recipient, text);
	}

	public final void sendLeave(final String recipient) {
		this.connection.sendCommand(recipient);
	}

	public final void sendSetting(final String settingValue, final boolean enabled) {
		this.connection.sendSetting(settingValue, enabled);
	}

	public final void close() {
		this.connection.sendUserId(this.logonCode);
		this.connection = null;
	}

	public final void onLogon(final long code) {
		this.logonCode = code;
	}

	public final void sendCount(final int settingType) {
		this.connection.sendSettingValue(settingType);
	}

	public final void sendInvite(final String friendName, final String greeting) {
		this.connection.sendPost(friendName, greeting);
	}

	public final void sendKick(final String friendName, final String ownName) {
		this.connection.sendQuery(friendName, ownName);
	}

	public final void sendBan(final String ownName, final String requester, final String param2) {
		this.connection.sendTriple(ownName, requester, param2);
	}

	public final void sendAway(final String requester) {
		this.connection.sendTag(requester);
	}

	public final void sendTag(final String ownName, final String roomKey) {
		this.connection.sendChange(ownName, roomKey);
	}

	public final void sendEmote(final String ownName, final String roomKey, final String payload) {
		this.connection.sendAction(ownName, roomKey, payload);
	}

	public final void sendAction(final String ownName, final String roomKey) {
		this.connection.sendBind(ownName, roomKey);
	}

	public final void sendList(final String ownName, final String roomKey, final String[] members, final String content, final boolean newGroup) {
		this.connection.sendListUpdate(ownName, roomKey, members, content, newGroup);
	}

	public final void sendVote(final String sender, final String roomKey, final String text) {
		this.connection.sendDelete(sender, roomKey, text);
	}

	public final void sendIgnore(final String roomId) {
		this.connection.sendEnter(roomId);
	}

	public final void sendPing() {
		this.connection.sendRefresh();
	}

	public final void sendRemove(final String targetId) {
		this.connection.sendWho(targetId);
	}

	public final void sendPoint(final String senderId, final String senderName, final String content) {
		this.connection.sendGroupMessage(senderId, senderName, content);
	}

	public final void sendReset() {
		this.connection.sendLeave();
	}

	public final void sendReport(final String voteText, final String identifier) {
		this.connection.sendVote(voteText, identifier);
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

	public final void sendToggle(final boolean active) {
		this.connection.sendFlag(active);
	}

	public final void sendQuit() {
		this.connection.sendNext();
	}
}
