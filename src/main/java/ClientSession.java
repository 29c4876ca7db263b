/*
 * Thin front for one chat-server session that forwards every request to a single ServerConnection
 * it builds itself. Callers use the send methods to reach the server, and the session keeps only
 * the logon code it is handed. That code is echoed back when the session closes. onLogon should
 * run before close, or logout carries the default code 0. After close the connection reference is
 * null, so any later send call, or a second close, throws NullPointerException.
 */
import java.util.Vector;

public final class ClientSession
{
	private int port;
	private ServerConnection connection;
	private String host;
	/**
	 * Code sent with the logout request; stays 0 until onLogon stores a value.
	 */
	private long logonCode;

	public ClientSession(final String host, final int port, final Vector inbox, final ChatScreen screen) {
		this.host = host;
		this.port = port;
		// The connection gets this session, the inbox and the screen, so it holds a reference back
		// to the object that owns it.
		this.connection = new ServerConnection(this.host, this.port, this, inbox, screen);
	}

	public final void sendLogin(final String userId, final String password, final boolean visibility, final String perfStatus) {
		this.connection.sendLogin(userId, password, visibility, perfStatus);
	}

	public final void sendText(final String recipient, final String text) {
		this.connection.sendText(recipient, text);
	}

	public final void sendBuzz(final String recipient) {
		this.connection.sendBuzz(recipient);
	}

	public final void sendSetting(final String settingValue, final boolean enabled) {
		this.connection.sendSetting(settingValue, enabled);
	}

	/**
	 * Logout uses the code stored by onLogon, and only then is the connection dropped; the order
	 * matters because sendLogout needs the live connection.
	 */
	public final void close() {
		this.connection.sendLogout(this.logonCode);
		this.connection = null;
	}

	/**
	 * Only place logonCode is written; close reads it.
	 */
	public final void onLogon(final long code) {
		this.logonCode = code;
	}

	public final void sendSettingValue(final int settingType) {
		this.connection.sendSettingValue(settingType);
	}

	public final void sendFriendAdd(final String friendName, final String greeting) {
		this.connection.sendFriendAdd(friendName, greeting);
	}

	public final void sendFriendDelete(final String friendName, final String ownName) {
		this.connection.sendFriendDelete(friendName, ownName);
	}

	public final void sendRejectFriend(final String ownName, final String requester, final String param2) {
		this.connection.sendRejectFriend(ownName, requester, param2);
	}

	public final void sendAcceptFriend(final String requester) {
		this.connection.sendAcceptFriend(requester);
	}

	public final void sendJoinRoom(final String ownName, final String roomKey) {
		this.connection.sendJoinRoom(ownName, roomKey);
	}

	public final void sendDeclineInvite(final String ownName, final String roomKey, final String payload) {
		this.connection.sendDeclineInvite(ownName, roomKey, payload);
	}

	public final void sendLeaveRoom(final String ownName, final String roomKey) {
		this.connection.sendLeaveRoom(ownName, roomKey);
	}

	public final void sendGroupInvite(final String ownName, final String roomKey, final String[] members, final String content, final boolean newGroup) {
		this.connection.sendGroupInvite(ownName, roomKey, members, content, newGroup);
	}

	public final void sendRoomMessage(final String sender, final String roomKey, final String text) {
		this.connection.sendRoomMessage(sender, roomKey, text);
	}

	public final void sendGetVas(final String roomId) {
		this.connection.sendGetVas(roomId);
	}

	public final void sendInviteYou() {
		this.connection.sendInviteYou();
	}

	public final void sendChatStyle(final String targetId) {
		this.connection.sendChatStyle(targetId);
	}

	public final void sendGetImage(final String senderId, final String senderName, final String content) {
		this.connection.sendGetImage(senderId, senderName, content);
	}

	public final void sendGetInventory() {
		this.connection.sendGetInventory();
	}

	public final void sendGroupMessage(final String voteText, final String identifier) {
		this.connection.sendGroupMessage(voteText, identifier);
	}

	public final void sendLoginFeedback() {
		this.connection.sendLoginFeedback();
	}

	public final void sendOutFeedback() {
		this.connection.sendOutFeedback();
	}

	public final void sendGetUvt() {
		this.connection.sendGetUvt();
	}

	public final void sendGetFileList(final boolean active) {
		this.connection.sendGetFileList(active);
	}

	public final void sendGetGame() {
		this.connection.sendGetGame();
	}
}
