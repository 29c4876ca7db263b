/*
 * Keeps one socket connection to the chat server and turns client actions into command lines sent
 * through a SocketWriter. Each outgoing line is a command code, then a colon and comma-separated
 * fields where there are any. Lines passed to receive are put on the shared inbox vector, except
 * the login reply, which is parsed here; markDisconnected adds a disconnect notice. Every addition
 * to the inbox calls notifyAll so that a thread waiting on it wakes. The constructor tries to
 * connect up to twice and sendLogin tries again, so a failed connect shows only as send methods
 * doing nothing.
 */
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ServerConnection {
    private String host;
    private int port;
    /**
     * True from a successful connect until logout or markDisconnected; every send method checks
     * it.
     */
    private boolean connected = false;
    private SocketWriter writer;
    private ClientSession listener;
    /**
     * Shared by all connections; the static block registers the login reply parser under
     * ServerResponse.
     */
    private static ParserRegistry parsers = new ParserRegistry();
    private final Vector inbox;
    /**
     * Running total of received characters, counted before any parsing.
     */
    private int byteCount = 0;
    private ChatScreen screen;
    private SocketConnection socket;

    static {
        parsers.register(ServerResponse.class, new LongPairParser());
    }

    /**
     * Tries to connect at most twice. If both tries fail, the object is still built, with
     * connected false.
     */
    public ServerConnection(String host_, int port_, ClientSession listener_, Vector inbox_, ChatScreen screen_) {
        host = host_;
        port = port_;
        listener = listener_;
        inbox = inbox_;
        screen = screen_;
        connect();
        if (!connected) {
            connect();
        }
    }

    /**
     * Returns false without reopening when already connected, and also on any failure, which
     * leaves connected false.
     */
    private boolean connect() {
        try {
            if (connected) {
                return false;
            }
            socket = (SocketConnection)Connector.open("socket://" + host + ":" + port);
            socket.setSocketOption(SocketConnection.RCVBUF, 16384);
            writer = new SocketWriter(socket, screen);
            writer.setListener(this);
            connected = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A login reply goes through the registered parser. A negative code queues off: with the code
     * negated, so -3 becomes off:3. Otherwise the code goes to the session's onLogon before logon
     * is queued. Any other line is queued unchanged, and a parse failure drops the line.
     */
    public final void receive(String data) {
        byteCount += data.length();
        try {
            if (data.startsWith(ProtocolCodes.loginResponseCmd)) {
                Parser parser = parsers.lookup(ServerResponse.class);
                ServerResponse response = (ServerResponse) parser.parse(data);
                if (response.getCode() < 0L) {
                    synchronized (inbox) {
                        inbox.addElement("off:" + -response.getCode());
                        inbox.notifyAll();
                        return;
                    }
                }
                listener.onLogon(response.getCode());
                synchronized (inbox) {
                    inbox.addElement("logon");
                    inbox.notifyAll();
                    return;
                }
            } else {
                synchronized (inbox) {
                    inbox.addElement(data);
                    inbox.notifyAll();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void markDisconnected() {
        if (!connected) {
            return; // closed on purpose (LGOUT): no connection was lost
        }
        // Cleared before queuing, so one lost connection adds off:5 only once.
        connected = false;
        synchronized (inbox) {
            inbox.addElement("off:5");
            inbox.notifyAll();
        }
    }

    /**
     * Connects first if needed, and sends nothing if that fails. The line joins the id, password,
     * visibility, the fixed client name yoyo, the screen's status text, and the device description
     * followed by the status in brackets.
     */
    public final void sendLogin(String userId, String password, boolean visibility, String perfStatus) {
        connect();
        if (connected) {
            String statusText = screen.getStatusText();
            String loginMsg = ProtocolCodes.loginCmd + ":" + userId + "," + password + "," + visibility + "," + "yoyo" + "," + statusText + "," + DevicePlatform.getInstance().describe() + "[" + perfStatus + "]";
            writer.send(loginMsg);
        }
    }

    public final void sendLogout(long userId) {
        try {
            if (!connected) {
                return;
            }
            String logoutMsg = ProtocolCodes.logoutCmd + ":" + userId;
            writer.send(logoutMsg);
            // Clearing the flag before the writer closes is what lets markDisconnected tell this
            // closing apart from a lost connection.
            connected = false;
            writer.close(false);
        } catch (Exception e) {
        }
    }

    public final void sendText(String recipient, String text) {
        if (!connected) {
            return;
        }
        // Fields are joined as given, with no escaping of commas or colons.
        String cmd = ProtocolCodes.sendTextCmd + ":" + recipient + "," + text;
        writer.send(cmd);
    }

    public final void sendBuzz(String recipient) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.sendBuzzCmd + ":" + recipient;
        writer.send(cmd);
    }

    public final void sendSetting(String settingValue, boolean enabled) {
        if (!connected) {
            return;
        }
        // Sends setting type 10, then the value and the flag as true or false.
        String cmd = ProtocolCodes.changeStatusCmd + ":" + String.valueOf(10) + "," + settingValue + "," + enabled;
        writer.send(cmd);
    }

    public final void sendSettingValue(int settingType) {
        if (!connected) {
            return;
        }
        // Sends only the setting type number, with no more fields.
        String cmd = ProtocolCodes.changeStatusCmd + ":" + String.valueOf(settingType);
        writer.send(cmd);
    }

    public final void sendFriendAdd(String friendName, String greeting) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.friendAddCmd + ":" + friendName + "," + greeting;
        writer.send(cmd);
    }

    public final void sendFriendDelete(String friendName, String ownName) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.friendDelCmd + ":" + friendName + "," + ownName;
        writer.send(cmd);
    }

    public final void sendRejectFriend(String ownName, String requester, String param2) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.rejectFriendCmd + ":" + ownName + "," + requester + "," + param2;
        writer.send(cmd);
    }

    public final void sendAcceptFriend(String requester) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.acceptFriendCmd + ":" + requester;
        writer.send(cmd);
    }

    public final void sendJoinRoom(String ownName, String roomKey) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.confirmLoginCmd + ":" + ownName + "," + roomKey;
        writer.send(cmd);
    }

    public final void sendDeclineInvite(String ownName, String roomKey, String payload) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.confirmDeclineCmd + ":" + ownName + "," + roomKey + "," + payload;
        writer.send(cmd);
    }

    public final void sendLeaveRoom(String ownName, String roomKey) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.confirmLogoffCmd + ":" + ownName + "," + roomKey;
        writer.send(cmd);
    }

    /**
     * newGroup picks the invite code over the accept-invite code. Members are joined with colons
     * inside one comma field: members a, b, c with content hi give own,room,a:b:c,hi. An empty
     * array leaves that field empty.
     */
    public final void sendGroupInvite(String ownName, String roomKey, String[] members, String content, boolean newGroup) {
        if (!connected) {
            return;
        }
        String cmd;
        if (newGroup) {
            cmd = ProtocolCodes.confirmInviteCmd + ":";
        } else {
            cmd = ProtocolCodes.confirmAcceptInviteCmd + ":";
        }
        cmd = cmd + ownName + "," + roomKey + ",";
        int memberCount = members.length;
        int idx = 0;
        while (idx < memberCount) {
            if (idx < members.length - 1) {
                cmd = cmd + members[idx] + ":";
            } else {
                cmd += members[idx];
            }
            idx++;
        }
        cmd = cmd + "," + content;
        writer.send(cmd);
    }

    public final void sendRoomMessage(String sender, String roomKey, String text) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.confirmMsgCmd + ":" + sender + "," + roomKey + "," + text;
        writer.send(cmd);
    }

    public final void sendGetVas(String roomId) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.getVasCmd + ":" + roomId;
        writer.send(cmd);
    }

    public final void sendInviteYou() {
        if (!connected) {
            return;
        }
        // The bare code is sent with no colon and no fields.
        String cmd = ProtocolCodes.inviteYouCmd;
        writer.send(cmd);
    }

    public final void sendChatStyle(String targetId) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.chatStyleCmd + ":" + targetId;
        writer.send(cmd);
    }

    public final void sendGetImage(String senderId, String senderName, String content) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.getImageCmd + ":" + senderId + "," + senderName;
        // The content becomes a third field only when it is not null.
        if (content != null) {
            cmd = cmd + "," + content;
        }
        writer.send(cmd);
    }

    public final void sendGetInventory() {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.getInventoryCmd;
        writer.send(cmd);
    }

    public final void sendGroupMessage(String voteText, String identifier) {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.sendGroupMsgCmd + ":" + voteText + "," + identifier;
        writer.send(cmd);
    }

    public final void sendLoginFeedback() {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.loginFeedbackCmd;
        writer.send(cmd);
    }

    public final void sendOutFeedback() {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.outFeedbackCmd;
        writer.send(cmd);
    }

    public final void sendGetUvt() {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.getUvtCmd;
        writer.send(cmd);
    }

    public final void sendGetFileList(boolean active) {
        if (!connected) {
            return;
        }
        // The flag is sent as 1 or 0.
        String cmd = ProtocolCodes.getFileListCmd + ":" + (active ? "1" : "0");
        writer.send(cmd);
    }

    public final void sendGetGame() {
        if (!connected) {
            return;
        }
        String cmd = ProtocolCodes.getGameCmd;
        writer.send(cmd);
    }

    public final void sendVpay(String data1, String data2, String data3) {
        if (!connected) {
            return;
        }
        // The third argument is sent before the second: data1,data3,data2.
        String cmd = ProtocolCodes.vpayCmd + ":" + data1 + "," + data3 + "," + data2;
        writer.send(cmd);
    }
}
