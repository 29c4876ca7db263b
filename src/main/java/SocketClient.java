/*
 * Bootstraps a chat connection: connect opens a short-lived socket to the given host and port,
 * sends a status request, waits for one reply naming a session server and closes that socket
 * again. openSession then builds a ClientSession for the stored server address and sets the ready
 * flag. Every send method forwards to that session; only sendLogin, sendText, sendBuzz, setStatus
 * and setMode (and sendUser through setStatus) check the flag. The rest need a session already
 * open. disconnect drops the session, and close releases the bootstrap socket.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Socket Client
 *
 */
public final class SocketClient {
	/**
	 * Shared by all instances; the static initializer fills it with the parser for ServerAddress
	 * replies.
	 */
	private static ParserRegistry registry;
	private ClientSession session;
	private ChatScreen handler;
	private Vector items;
	/**
	 * Session server address; the constructor default is replaced only when connect receives a
	 * reply starting with getStatusRightCode.
	 */
	private ServerAddress server;
	private DataInputStream input;
	private PrintStream output;
	private SocketConnection connection;
	private String host = "";
	private int port = 0;
	/**
	 * Set by openSession; until then the guarded send methods return without doing anything.
	 */
	private boolean ready = false;

	/**
	 * Constructor
	 * 
	 * @param host
	 * @param port
	 * @param handler
	 * @param items
	 */
	public SocketClient(String host, int port, ChatScreen handler, Vector items) {
		this.host = host;
		this.port = port;
		this.handler = handler;
		this.items = items;
		// Default session server, kept when connect never parses a reply.
		this.server = new ServerAddress(1, "203.0.113.10", 9000);
	}

	/**
	 * Connects to the host and reads the session server address
	 * 
	 * @return true unless the connection or the reply failed
	 */
	public final boolean connect() {
		try {
			// Plain socket to host:port; the streams stay in fields so close can release them.
			this.connection = ((SocketConnection) Connector.open("socket://"
					+ this.host + ":" + this.port));
			this.input = new DataInputStream(this.connection
					.openInputStream());
			this.output = new PrintStream(this.connection
					.openOutputStream());

			// The request is getStatusLeftCode followed by a colon and "s".
			String s = new StringBuffer().append(
					CommandCodes.getStatusLeftCode).append(":").append(
					"s").toString();
			byte[] b = null;
			try {
				// The UTF-8 bytes are copied into a buffer two bytes longer, whose last two bytes
				// get 13 and 10, a CR LF line end.
				b = new byte[s.getBytes("UTF-8").length + 2];
				for (int i = 0; i < s.getBytes("UTF-8").length; i++) {
					b[i] = s.getBytes("UTF-8")[i];
				}
				b[(b.length - 2)] = 13;
				b[(b.length - 1)] = 10;
			} catch (UnsupportedEncodingException ex) {
				close();
			}
			if (b != null) {
				try {
					this.output.write(b);
					this.output.flush();
				} catch (IOException ex) {
					close();
				}
			}

			// Polls every 10 ms for at most 12000 rounds, about 120 seconds of sleeping, until any
			// bytes arrive.
			int waitRounds = 0;
			byte[] buff;
			boolean next = true;
			StringBuffer response = null;
			while (next) {
				Thread.sleep(10L);
				while (this.input.available() > 0) {
					buff = new byte[this.input.available()];
					this.input.read(buff, 0, buff.length);

					response = new StringBuffer();
					for (int i = 0; i < buff.length; i++) {
						// Bytes 0 and 3 are skipped; each remaining byte becomes one char
						// directly, with no charset decoding.
						if ((buff[i] != 0) && (buff[i] != 3)) {
							response.append((char) buff[i]);
						}
					}
					next = false;
				}
				// stop waiting for a reply after this many rounds
				if (++waitRounds > 12000) {
					next = false;
				}
			}

			String reply = "";
			if (response != null) {
				reply = response.toString();
				response.delete(0, response.capacity());
			}
			// No reply within the wait, or a blank one, closes the socket and reports failure.
			if ((reply == null) || (reply.trim().length() == 0)) {
				close();
				return false;
			}
			// Only a reply starting with getStatusRightCode is parsed into the server address and
			// acknowledged with hasGotStatusCode; any other non-blank reply keeps the current
			// address and still returns true.
			if (reply.startsWith(CommandCodes.getStatusRightCode)) {
				this.server = ((ServerAddress) registry.lookup(ServerAddress.class)
						.parse(reply));
				this.output.println(CommandCodes.hasGotStatusCode);
			}
			// The bootstrap socket is closed and its fields cleared once the reply has been
			// handled.
			close();
			this.input = null;
			this.output = null;
			this.connection = null;
		} catch (Exception e) {
			// Any exception, from the wait, the read or the parser, closes the socket and returns
			// false.
			close();
			return false;
		}

		return true;
	}

	/**
	 * Uses whatever address connect last stored, or the constructor default, so connect should run
	 * first for the server's answer to be used.
	 */
	public final void openSession() {
		String host = this.server.getHost();
		int port = this.server.getPort();

		this.session = new ClientSession(host, port, this.items, this.handler);
		Runtime.getRuntime().gc();
		this.ready = true;
	}

	/**
	 * Log In
	 * 
	 * @param userName
	 * @param userPassword
	 * @param autoAuth
	 * @param encode
	 */
	public final void sendLogin(String userName, String userPassword,
			boolean autoAuth, String encode) {
		// Before openSession the call is dropped silently.
		if (!this.ready) {
			return;
		}
		this.session.sendLogin(userName, userPassword, autoAuth, encode);
	}

	/**
	 * Send Text
	 * 
	 * @param recipient
	 * @param text
	 */
	public final void sendText(String recipient, String text) {
		if (!this.ready) {
			return;
		}
		this.session.sendText(recipient, text);
	}

	/**
	 * Send Buzz
	 * 
	 * @param recipient
	 */
	public final void sendBuzz(String recipient) {
		if (!this.ready) {
			return;
		}
		this.session.sendBuzz(recipient);
	}

	/**
	 * Set Status
	 * 
	 * @param value
	 * @param append
	 */
	public final void setStatus(String value, boolean append) {
		if (!this.ready) {
			return;
		}
		this.session.sendSetting(value, append);
	}

	/**
	 * @param cnt
	 */
	public final void setMode(int cnt) {
		if (!this.ready) {
			return;
		}
		this.session.sendSettingValue(cnt);
	}

	/**
	 * Close Session
	 */
	public final void disconnect() {
		// Requires an open session; before openSession or after an earlier disconnect the field is
		// null and this throws NullPointerException.
		this.session.close();
		this.session = null;
	}

	/**
	 * Close Connection
	 */
	public final void close() {
		// Streams are closed only after the connection, and only while the connection is non-null,
		// so a second call only requests garbage collection.
		if (this.connection != null) {
			try {
				this.connection.close();
				this.connection = null;
				if (this.output != null) {
					this.output.close();
				}
				if (this.input != null) {
					this.input.close();
				}
			} catch (IOException e) {
			}
		}
		Runtime.getRuntime().gc();
	}

	/**
	 * @param cnt
	 * @param cmd
	 */
	public final void sendFriendAdd(String cnt, String cmd) {
		// This and the unguarded send methods below skip the ready check and throw
		// NullPointerException without an open session.
		this.session.sendFriendAdd(cnt, cmd);
	}

	/**
	 * @param cnt
	 * @param cmd
	 */
	public final void sendFriendDelete(String cnt, String cmd) {
		this.session.sendFriendDelete(cnt, cmd);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendRejectFriend(String val1, String val2, String val3) {
		this.session.sendRejectFriend(val1, val2, val3);
	}

	/**
	 * Accept Friend
	 * 
	 * @param msg
	 */
	public final void sendAcceptFriend(String msg) {
		this.session.sendAcceptFriend(msg);
	}

	/**
	 * Join Room
	 * 
	 * @param msg
	 * @param append
	 */
	public final void sendJoinRoom(String msg, String append) {
		this.session.sendJoinRoom(msg, append);
	}

	/**
	 * @param msg
	 * @param val
	 * @param var
	 */
	public final void sendDeclineInvite(String msg, String val, String var) {
		this.session.sendDeclineInvite(msg, val, var);
	}

	/**
	 * @param action
	 * @param data
	 */
	public final void sendLeaveRoom(String action, String data) {
		this.session.sendLeaveRoom(action, data);
	}

	/**
	 * @param type
	 * @param mode
	 * @param list
	 * @param info
	 * @param isContinued
	 */
	public final void sendGroupInvite(String type, String mode, String[] list,
			String info, boolean isContinued) {
		this.session.sendGroupInvite(type, mode, list, info, isContinued);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendRoomMessage(String val1, String val2, String val3) {
		this.session.sendRoomMessage(val1, val2, val3);
	}

	/**
	 * @param msg
	 */
	public final void sendGetVas(String msg) {
		this.session.sendGetVas(msg);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendGetImage(String val1, String val2, String val3) {
		this.session.sendGetImage(val1, val2, val3);
	}

	/**
	 * Send INVYO
	 */
	public final void sendInviteYou() {
		this.session.sendInviteYou();
	}

	/**
	 * @param action
	 */
	public final void sendChatStyle(String action) {
		this.session.sendChatStyle(action);
	}

	public final void sendGetInventory() {
		this.session.sendGetInventory();
	}

	/**
	 * @param val1
	 * @param val2
	 */
	public final void sendGroupMessage(String val1, String val2) {
		this.session.sendGroupMessage(val1, val2);
	}

	public final void sendLoginFeedback() {
		this.session.sendLoginFeedback();
	}

	public final void sendOutFeedback() {
		this.session.sendOutFeedback();
	}

	public final void sendGetUvt() {
		this.session.sendGetUvt();
	}

	/**
	 * @param action
	 */
	public final void sendGetFileList(boolean action) {
		this.session.sendGetFileList(action);
	}

	public final void sendGetGame() {
		this.session.sendGetGame();
	}

	/**
	 * Aliases that forward to the methods above; sendUser keeps setStatus's ready check.
	 */
	public final void sendUser(String value, boolean append) { setStatus(value, append); }
	public final void syncStatus() { sendGetInventory(); }
	public final void syncContacts() { sendGetGame(); }
	public final void syncMessages() { sendGetUvt(); }
	public final void sendRequest(String val1, String val2, String val3) { sendGetImage(val1, val2, val3); }
	public final void openConversation(String msg) { sendChatStyle(msg); }
	public final void sendUnreadCount(String msg) { sendGetVas(msg); }

	static {
		// Registers DefaultParser for ServerAddress, the parser connect uses on the status reply.
		registry = new ParserRegistry();
		registry.register(ServerAddress.class, new DefaultParser());
	}
}
