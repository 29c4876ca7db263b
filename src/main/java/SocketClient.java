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
	private static ParserRegistry registry;
	private ClientSession session;
	private ChatScreen handler;
	private Vector items;
	private ServerAddress server;
	private DataInputStream input;
	private PrintStream output;
	private SocketConnection connection;
	private String host = "";
	private int port = 0;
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
		this.server = new ServerAddress(1, "203.0.113.10", 9000);
	}

	/**
	 * Connects to the host and reads the session server address
	 * 
	 * @return true unless the connection or the reply failed
	 */
	public final boolean connect() {
		try {
			this.connection = ((SocketConnection) Connector.open("socket://"
					+ this.host + ":" + this.port));
			this.input = new DataInputStream(this.connection
					.openInputStream());
			this.output = new PrintStream(this.connection
					.openOutputStream());

			String s = new StringBuffer().append(
					CommandCodes.getStatusLeftCode).append(":").append(
					"s").toString();
			byte[] b = null;
			try {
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
			if ((reply == null) || (reply.trim().length() == 0)) {
				close();
				return false;
			}
			if (reply.startsWith(CommandCodes.getStatusRightCode)) {
				this.server = ((ServerAddress) registry.lookup(ServerAddress.class)
						.parse(reply));
				this.output.println(CommandCodes.hasGotStatusCode);
			}
			close();
			this.input = null;
			this.output = null;
			this.connection = null;
		} catch (Exception e) {
			close();
			return false;
		}

		return true;
	}

	public final void openSession() {
		String host = this.server.getHost();
		int port = this.server.getPort();

		this.session = new ClientSession(host, port, this.items, this.handler);
		Runtime.getRuntime().gc();
		this.ready = true;
	}

	/**
	 * Send Message
	 * 
	 * @param userName
	 * @param userPassword
	 * @param autoAuth
	 * @param encode
	 */
	public final void sendMessage(String userName, String userPassword,
			boolean autoAuth, String encode) {
		if (!this.ready) {
			return;
		}
		this.session.sendJoin(userName, userPassword, autoAuth, encode);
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
		this.session.sendName(recipient, text);
	}

	/**
	 * Send Text
	 * 
	 * @param recipient
	 */
	public final void sendText(String recipient) {
		if (!this.ready) {
			return;
		}
		this.session.sendLeave(recipient);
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
		this.session.sendCount(cnt);
	}

	/**
	 * Close Session
	 */
	public final void disconnect() {
		this.session.close();
		this.session = null;
	}

	/**
	 * Close Connection
	 */
	public final void close() {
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
	public final void sendCommand(String cnt, String cmd) {
		this.session.sendInvite(cnt, cmd);
	}

	/**
	 * @param cnt
	 * @param cmd
	 */
	public final void sendPrivate(String cnt, String cmd) {
		this.session.sendKick(cnt, cmd);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendTo(String val1, String val2, String val3) {
		this.session.sendBan(val1, val2, val3);
	}

	/**
	 * Send Request
	 * 
	 * @param msg
	 */
	public final void requestList(String msg) {
		this.session.sendAway(msg);
	}

	/**
	 * Send Tag
	 * 
	 * @param msg
	 * @param append
	 */
	public final void sendTag(String msg, String append) {
		this.session.sendTag(msg, append);
	}

	/**
	 * @param msg
	 * @param val
	 * @param var
	 */
	public final void sendNotice(String msg, String val, String var) {
		this.session.sendEmote(msg, val, var);
	}

	/**
	 * @param action
	 * @param data
	 */
	public final void sendEdit(String action, String data) {
		this.session.sendAction(action, data);
	}

	/**
	 * @param type
	 * @param mode
	 * @param list
	 * @param info
	 * @param isContinued
	 */
	public final void sendBatch(String type, String mode, String[] list,
			String info, boolean isContinued) {
		this.session.sendList(type, mode, list, info, isContinued);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendRelay(String val1, String val2, String val3) {
		this.session.sendVote(val1, val2, val3);
	}

	/**
	 * @param msg
	 */
	public final void requestInfo(String msg) {
		this.session.sendIgnore(msg);
	}

	/**
	 * @param val1
	 * @param val2
	 * @param val3
	 */
	public final void sendPoint(String val1, String val2, String val3) {
		this.session.sendPoint(val1, val2, val3);
	}

	/**
	 * Refresh
	 */
	public final void refresh() {
		this.session.sendPing();
	}

	/**
	 * @param action
	 */
	public final void sendDelete(String action) {
		this.session.sendRemove(action);
	}

	public final void leave() {
		this.session.sendReset();
	}

	/**
	 * @param val1
	 * @param val2
	 */
	public final void sendReport(String val1, String val2) {
		this.session.sendReport(val1, val2);
	}

	public final void pause() {
		this.session.sendRequest();
	}

	public final void resume() {
		this.session.sendStart();
	}

	public final void reset() {
		this.session.sendStop();
	}

	/**
	 * @param action
	 */
	public final void setActive(boolean action) {
		this.session.sendToggle(action);
	}

	public final void flush() {
		this.session.sendQuit();
	}

	public final void sendUser(String value, boolean append) { setStatus(value, append); }
	public final void syncStatus() { leave(); }
	public final void syncContacts() { flush(); }
	public final void syncMessages() { reset(); }
	public final void sendRequest(String val1, String val2, String val3) { sendPoint(val1, val2, val3); }
	public final void openConversation(String msg) { sendDelete(msg); }
	public final void sendUnreadCount(String msg) { requestInfo(msg); }

	static {
		registry = new ParserRegistry();
		registry.register(ServerAddress.class, new DefaultParser());
	}
}
