import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * The chat main canvas. It owns the connection, the inbox that the connection fills and
 * MessageProcessor empties, and every page and dialog of the program. The other classes reach
 * its state through the static accessors below, which take the canvas as their first argument.
 */
public class ChatScreen extends Canvas implements Runnable
{
    // Pages shown once logged in (stage 2, 13 or 14).
    static final int PAGE_FRIENDS = 0;
    static final int PAGE_ROOM = 1;
    static final int PAGE_SERVICES = 2;
    static final int PAGE_QUIZ = 3;
    static final int PAGE_GRID = 4;
    static final int PAGE_TEXT = 5;
    static final int PAGE_SOCCER = 6;

    // The entry forms, each shown with its own listener.
    static final int FORM_NAME = 1;
    static final int FORM_PASSWORD = 2;
    static final int FORM_STATUS = 3;
    static final int FORM_NICK = 4;
    static final int FORM_ROOM = 5;
    static final int FORM_ADD = 6;
    static final int FORM_DICT = 7;
    static final int FORM_GROUP = 8;
    static final int FORM_INVITE = 9;

    // Key codes as DevicePlatform.mapKeyCode gives them.
    static final int KEY_SOFT_LEFT = -201;
    static final int KEY_SOFT_RIGHT = -202;
    static final int KEY_CLEAR = -204;
    static final int KEY_UP = 221;
    static final int KEY_DOWN = 222;
    static final int KEY_LEFT = 223;
    static final int KEY_RIGHT = 224;
    static final int KEY_FIRE = 225;

    // The services page, in ImageDownloader's order.
    static final String SERVICE_NAMES[] = { "altp", "thayphan", "soccer", "horo", "story", "dict", "store", "acc", "tools" };
    static final String SERVICE_LABELS[] = { "Ai là triệu phú", "Thầy phán", "Bóng đá", "Tử vi", "Truyện", "Từ điển", "Cửa hàng", "Tài khoản", "Tiện ích" };

    private final SChatMIDlet midlet;
    private final Vector inbox = new Vector();
    private final MessageProcessor processor;
    private SocketClient client;
    private SmsSender smsSender;
    private ImageDownloader downloader;
    private boolean running = true;

    /** Runs the writers that SocketWriter hands over. */
    public BackgroundTaskQueue taskQueue = new BackgroundTaskQueue();
    /** The soccer list while its page is open. */
    public PagedListView pagedList;
    /** 1 or 2, from FAVAI and LINFB. */
    public int mode;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Player soundPlayer;
    private MidiPlayer audioPlayer = new MidiPlayer();
    private ScrollableTextBox textBox;
    private int level = 1;

    // The texts of the program, indexed by level - 1.
    private String wrongPasswordTexts[] = { "Sai mật khẩu." };
    private String unknownUserTexts[] = { "Tên đăng nhập không tồn tại." };
    private String connectFailedTexts[] = { "Không kết nối được máy chủ." };
    private String loggedInElsewhereTexts[] = { "Tài khoản đang đăng nhập ở nơi khác." };
    private String connectionLostTexts[] = { "Mất kết nối với máy chủ." };
    private String sessionEndedTexts[] = { "Phiên làm việc đã kết thúc." };
    private String maintenanceTexts[] = { "Máy chủ đang bảo trì." };
    private String welcomeTexts[] = { "Chào mừng bạn đến với SChat!" };
    private String notActivatedTexts[] = { "Tài khoản chưa được kích hoạt." };
    private String friendOnlineTexts[] = { "bạn bè của bạn vừa vào mạng." };
    private String loadingFriendsTexts[] = { "Đang tải danh sách bạn bè..." };
    private String friendRequestTexts[] = { " muốn kết bạn với bạn." };
    private String groupInviteTexts[] = { " mời bạn vào phòng chat nhóm." };
    private String leftRoomTexts[] = { " đã rời phòng." };
    private String declinedTexts[] = { " đã từ chối lời mời." };
    private String joinedRoomTexts[] = { " đã vào phòng." };

    // Connection and login.
    private int totalBytes;
    private String sizeText = "0KB";
    private boolean busy;
    private boolean connected;
    private boolean waiting;
    private boolean loggingIn;
    private boolean confirmed;
    private byte stage;
    // Login attempts since the last logon: each reconnect round adds one, a logon clears it.
    private int loginAttempts;
    private String statusNote = "";
    private String localKey = "";
    private String password = "";
    private String nickName = "";
    private boolean activated;
    private boolean secureMode;
    private boolean alternate;
    private String statusMsg = "";
    private long sessionId;
    private String gatewayHost;
    private int gatewayHostLength;

    // Dialog and popup.
    private byte dialogKind;
    private boolean dialogShown;
    private boolean needsRefresh;
    private String displayText = "";
    private String questionText = "";
    private String friendRequester = "";
    private String invitationRoomId = "";
    private String activationAddress = "";
    private String activationText = "";
    private int displayTimer;
    private boolean showMessage;
    private long messageSince;
    private String lastMessage = "";
    private byte messageType;
    private int lineMode;
    private boolean showNotice;
    private boolean soundOn = true;
    private boolean soundEnabled = true;
    private boolean vibrateOn = true;

    // Friends, rooms and tabs.
    private Vector friendList = new Vector();
    private int topRow;
    private byte paintState;
    private byte selection = -1;
    private Hashtable rooms = new Hashtable();
    private Hashtable tabs = new Hashtable();
    private int currentTab = 1;
    private Hashtable roomIdMap = new Hashtable();
    private int roomSeq = 1;
    private int colorIndex;
    private int connectionType;
    private boolean refreshing;
    private Hashtable requestedImages = new Hashtable();

    // Pictures.
    private String imageBuffer = "";
    private Hashtable imageCache = new Hashtable();
    private Sprite ownPicture;

    // The quiz.
    private String roomName = "";
    private int timerValue;
    private boolean answered;
    private boolean canSend;
    private boolean sendingRoom;
    private int retryCount;
    private QuizQuestion incomingQuestion;
    private String questionLabel = "";
    private Hashtable questions = new Hashtable();
    private int questionNumber;
    private QuizQuestion currentQuestion;
    private int selectedIndex = -1;
    private boolean enabled;
    private int focus;
    private int audiencePercents[] = { -1, -1, -1, -1 };
    private String optionA = "";
    private String optionB = "";
    private String optionC = "";
    private String optionD = "";
    private String shownChoices = "ABCD";
    private String quizTitle = "";
    private int maxChars = 21;
    private int startIndex;
    private String scoreA = "";
    private String scoreB = "";
    private String inventoryA = "";
    private String inventoryB = "";
    private String gameA = "";
    private String gameB = "";
    private String luckyA = "";
    private String luckyB = "";
    private int pointArray[] = new int[10];
    private int playerIndex;
    private byte uvtFlag;

    // Text pages: fortune, dictionary and the other services.
    private int category;
    private String texts[] = { "", "", "", "", "", "" };
    private int gridNumbers[] = new int[64];
    private int rowIndex;
    private int colIndex;

    // The services page and its pictures.
    private Vector listEntries = new Vector();
    private Sprite serviceSprites[] = new Sprite[9];
    private Image altPlgImage;
    private Image bannerImage;
    private Image signImage;
    private byte signIndex = 1;
    private int imageCount;
    private int queueIndex;
    private byte stateFlag;

    // The entry forms' values.
    private String inputText = "";
    private int inputLength;
    private String maskText = "";
    private String nameText = "";
    private int nameLength;
    private String messageText = "";
    private int messageLength;
    private int pendingForm;
    private boolean submitted;

    // Page state of this canvas.
    private int page = PAGE_FRIENDS;
    private int serviceIndex;
    private int loginRow;
    private String menuLabels[];
    private int menuRow;

    public ChatScreen(SChatMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        gatewayHost = midlet.getAppProperty("Gateway-Host");
        if(gatewayHost == null)
            gatewayHost = "127.0.0.1";
        gatewayHostLength = gatewayHost.length();
        processor = new MessageProcessor(this, inbox);
        smsSender = new SmsSender(this);
        for(int i = 0; i < 64; i++)
            gridNumbers[i] = i + 1;
        for(int i = 0; i < 9; i++)
            listEntries.addElement(new MessageData(null, i, -1, -1, (byte)0, SERVICE_LABELS[i], "", SERVICE_NAMES[i], (byte)1));
        tabs.put("1", new PlayerInfo("", "1"));
        try
        {
            soundPlayer = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
            soundPlayer.realize();
            ((ToneControl)soundPlayer.getControl("ToneControl")).setSequence(new byte[] { ToneControl.VERSION, 1, 76, 8, 72, 8 });
        }
        catch(Exception e)
        {
            soundPlayer = null;
        }
    }

    /**
     * Handles the server lines one at a time and repaints, until shutdown.
     */
    public void run()
    {
        while(running)
        {
            processor.run();
            displayTimer++;
            if(showMessage && System.currentTimeMillis() - messageSince > 3000L)
                showMessage = false;
            if(stage >= 2)
                requestPictures();
            if(page == PAGE_QUIZ && currentQuestion == null && questions.get("" + (questionNumber + 1)) != null)
                showQuestion(questionNumber + 1);
            repaint();
        }
    }

    // Starts the service icons' download once, and asks for the friends' pictures not yet asked for.
    private void requestPictures()
    {
        if(downloader == null)
        {
            Vector queue = new Vector();
            for(int i = 0; i < 9; i++)
                queue.addElement("b" + SERVICE_NAMES[i]);
            queue.addElement("baltplg");
            queue.addElement("bsign" + signIndex);
            queue.addElement("bsunnet");
            downloader = new ImageDownloader(this, queue, 0);
            downloader.start();
        }
        for(int i = 0; i < friendList.size(); i++)
        {
            Vector profiles = ((ChatChannel)friendList.elementAt(i)).profiles;
            for(int j = 0; j < profiles.size(); j++)
            {
                String name = ((ProfileData)profiles.elementAt(j)).name;
                if(name != null && requestedImages.get(name) == null && client != null)
                {
                    requestedImages.put(name, name);
                    client.sendRequest("0", "ab", name);
                }
            }
        }
    }

    /**
     * Stops the worker loop, the music and the downloads, and logs out.
     */
    void shutdown()
    {
        running = false;
        taskQueue.stop();
        audioPlayer.stop();
        if(downloader != null)
            downloader.stop();
        logout();
    }

    // ---------------------------------------------------------------- connection

    // Connects to the gateway and the session server, then sends LOGIN. Runs off the UI thread.
    private void connectAndLogin()
    {
        client = new SocketClient(gatewayHost, 9009, this, inbox);
        if(client.connect())
        {
            client.openSession();
            sessionId = System.currentTimeMillis();
            client.sendLogin(localKey, password, true, "");
        } else
        {
            synchronized(inbox)
            {
                inbox.addElement(loginAttempts > 0 ? "off:5" : "off:3");
                inbox.notifyAll();
            }
        }
    }

    private void login()
    {
        String key = nameText.trim().toLowerCase();
        if(!key.equals(localKey))
        {
            // Another user: the last one's picture, nickname and status note are not this one's.
            ownPicture = null;
            nickName = "";
            statusNote = "";
        }
        localKey = key;
        if(localKey.length() == 0 || password.length() == 0)
            return;
        loginAttempts = 0;
        connected = true;
        loggingIn = true;
        new Thread()
        {
            public void run()
            {
                connectAndLogin();
            }
        }.start();
    }

    private void logout()
    {
        connected = false;
        if(client != null && stage >= 2)
        {
            try
            {
                client.disconnect();
            }
            catch(Exception e) { }
        }
        client = null;
        stage = 1;
        dialogShown = false;
        clearSession();
    }

    // Forgets what the last session showed: rooms, tabs, friends and the quiz.
    private void clearSession()
    {
        friendList.removeAllElements();
        rooms.clear();
        tabs.clear();
        tabs.put("1", new PlayerInfo("", "1"));
        roomIdMap.clear();
        requestedImages.clear();
        currentTab = 1;
        page = PAGE_FRIENDS;
        selection = -1;
        topRow = 0;
    }

    /**
     * Logs in again after the connection was lost. AsyncRunner calls it on its own thread.
     */
    static void reconnect(ChatScreen c)
    {
        try
        {
            Thread.sleep(1000L);
        }
        catch(InterruptedException e) { }
        if(!c.connected)
            return;
        c.friendList.removeAllElements();
        c.requestedImages.clear();
        c.connectAndLogin();
    }

    /** The text sent in LOGIN's status field: the user's status note. */
    String getStatusText()
    {
        return statusNote;
    }

    void addBytes(int count)
    {
        totalBytes += count;
    }

    void onSmsSent(int id)
    {
        showDialog((byte)9, "Đã gửi tin nhắn thanh toán.");
    }

    void onSmsFailed(int id)
    {
        showDialog((byte)9, "Chưa thanh toán: không gửi được tin nhắn.");
    }

    // ---------------------------------------------------------------- friends and rooms

    /** The friend with this name in the friend list, or null. */
    ProfileData findProfile(String name)
    {
        for(int i = 0; i < friendList.size(); i++)
        {
            Vector profiles = ((ChatChannel)friendList.elementAt(i)).profiles;
            for(int j = 0; j < profiles.size(); j++)
            {
                ProfileData profile = (ProfileData)profiles.elementAt(j);
                if(profile.name != null && profile.name.equalsIgnoreCase(name))
                    return profile;
            }
        }
        return null;
    }

    /** The friend group with this name, or null. */
    ChatChannel findChannel(String name)
    {
        for(int i = 0; i < friendList.size(); i++)
        {
            ChatChannel channel = (ChatChannel)friendList.elementAt(i);
            if(channel.name.equals(name))
                return channel;
        }
        return null;
    }

    /** Adds a tab for a room that was just opened. */
    void refreshChannel(String roomKey)
    {
        tabs.put("" + (tabs.size() + 1), new PlayerInfo(roomKey, "" + (tabs.size() + 1)));
    }

    /** Sends the line typed in the room in view. */
    void onRoomInputChanged()
    {
        ChatRoom room = currentRoom();
        if(room == null || room.text.length() == 0 || client == null)
            return;
        if(room.isGroup)
            client.sendRoomMessage(localKey, room.roomKey, room.text);
        else
            client.sendText(room.owner.name, room.text);
        addOwnLine(room, localKey + ": " + room.text);
        room.text = "";
    }

    private ChatRoom currentRoom()
    {
        PlayerInfo player = (PlayerInfo)tabs.get("" + currentTab);
        return player == null ? null : (ChatRoom)rooms.get(player.name);
    }

    // Own lines are kept like MessageProcessor keeps the others, wrapped, but marked "-2".
    private void addOwnLine(ChatRoom room, String line)
    {
        String lines[] = wrap(line, getWidth() - 8);
        for(int i = 0; i < lines.length; i++)
            room.messages.addElement("-2" + lines[i]);
        while(room.messages.size() > 50)
            room.messages.removeElementAt(0);
        scrollToEnd(room);
    }

    private void scrollToEnd(ChatRoom room)
    {
        int visible = getMaxLines(this) - 4 + (currentTab == 1 ? 2 : 0);
        room.scrollOffset = (byte)Math.max(0, room.messages.size() - visible);
    }

    // Opens the one-to-one room with a friend and shows it.
    private void openRoom(String name)
    {
        String key = name.toLowerCase();
        if(rooms.get(key) == null)
        {
            ProfileData profile = findProfile(key);
            if(profile == null)
            {
                profile = new ProfileData();
                profile.name = key;
            }
            rooms.put(key, new ChatRoom(profile));
            refreshChannel(key);
        }
        showTab(key);
    }

    private void showTab(String roomKey)
    {
        for(int i = 2; i <= tabs.size(); i++)
            if(((PlayerInfo)tabs.get("" + i)).name.equals(roomKey))
                currentTab = i;
        page = PAGE_ROOM;
        stage = 13;
        showNotice = false;
    }

    private void closeRoom()
    {
        PlayerInfo player = (PlayerInfo)tabs.get("" + currentTab);
        if(player == null || currentTab < 2)
            return;
        rooms.remove(player.name);
        for(int i = currentTab; i < tabs.size(); i++)
            tabs.put("" + i, tabs.get("" + (i + 1)));
        tabs.remove("" + tabs.size());
        currentTab = 1;
        page = PAGE_FRIENDS;
        stage = 2;
    }

    // The names of an invitation list, lower-cased, without this user.
    private String[] invitees(String list)
    {
        Vector names = new Vector();
        String parts[] = StringSplitter.split(list.replace(',', ' ').trim() + " ", ' ');
        for(int i = 0; parts != null && i < parts.length; i++)
            if(parts[i].trim().length() > 0 && !parts[i].trim().equalsIgnoreCase(localKey))
                names.addElement(parts[i].trim().toLowerCase());
        String members[] = new String[names.size()];
        names.copyInto(members);
        return members;
    }

    // Invites the names given to the group room in view (CFAIV).
    private void inviteMore(String list)
    {
        ChatRoom room = currentRoom();
        String members[] = invitees(list);
        if(room == null || !room.isGroup || members.length == 0)
            return;
        client.sendGroupInvite(localKey, room.roomKey, members, "Mời vào phòng chat nhóm", false);
        addOwnLine(room, "Đã mời " + list);
    }

    // Creates the group room whose creator is this user, and invites the names given.
    private void startGroup(String list)
    {
        String members[] = invitees(list);
        if(members.length == 0)
            return;
        String roomKey = localKey + "-" + roomSeq;
        String key = "[" + localKey + "-" + roomSeq + "]";
        roomSeq++;
        ProfileData owner = new ProfileData();
        owner.name = key;
        ChatRoom room = new ChatRoom(owner);
        room.isGroup = true;
        room.roomKey = roomKey;
        room.members = new Vector();
        room.members.addElement(localKey);
        rooms.put(key, room);
        roomIdMap.put(roomKey, key);
        refreshChannel(key);
        client.sendGroupInvite(localKey, roomKey, members, "Mời vào phòng chat nhóm", true);
        addOwnLine(room, "Đã mời " + list);
        showTab(key);
    }

    // Rows of the friends page: a group's name, then its friends.
    private Vector friendRows()
    {
        Vector rows = new Vector();
        for(int i = 0; i < friendList.size(); i++)
        {
            ChatChannel channel = (ChatChannel)friendList.elementAt(i);
            rows.addElement(channel);
            for(int j = 0; j < channel.profiles.size(); j++)
                rows.addElement(channel.profiles.elementAt(j));
        }
        return rows;
    }

    private ProfileData selectedFriend()
    {
        Vector rows = friendRows();
        if(selection >= 0 && selection < rows.size() && rows.elementAt(selection) instanceof ProfileData)
            return (ProfileData)rows.elementAt(selection);
        return null;
    }

    // ---------------------------------------------------------------- dialogs, forms and menus

    private void showDialog(byte kind, String text)
    {
        dialogKind = kind;
        displayText = text;
        questionText = "";
        dialogShown = true;
        needsRefresh = true;
        repaint();
    }

    /** Closes the dialog already showing, so that a new one takes its place. */
    void resetScreen()
    {
        dialogShown = false;
    }

    private void showForm(int kind, String title, String text, int constraints)
    {
        Form form = new Form(title);
        TextField field = new TextField(title, text, 160, constraints);
        Command ok = new Command("OK", Command.OK, 1);
        form.append(field);
        form.addCommand(ok);
        form.addCommand(new Command("Hủy", Command.CANCEL, 2));
        CommandListener listener;
        switch(kind)
        {
        case FORM_NAME:
            listener = new NameInputListener(this, ok, field);
            break;
        case FORM_PASSWORD:
            listener = new MaskedInputListener(this, ok, field);
            break;
        case FORM_STATUS:
            listener = new SetStatusListener(this, ok, field);
            break;
        case FORM_NICK:
            listener = new SetNickListener(this, ok, field);
            break;
        case FORM_ROOM:
            listener = new InputSubmitListener(this, ok, currentRoom(), field);
            break;
        default:
            listener = new SendMessageListener(this, ok, field);
            break;
        }
        form.setCommandListener(listener);
        pendingForm = kind;
        submitted = false;
        Display.getDisplay(midlet).setCurrent(form);
    }

    /** Acts on the entry form that just closed, when its OK stored a text. */
    protected void showNotify()
    {
        int kind = pendingForm;
        pendingForm = 0;
        if(!submitted)
            return;
        submitted = false;
        if(kind == FORM_PASSWORD)
            password = inputText;
        if(client == null)
            return;
        switch(kind)
        {
        case FORM_STATUS:
            statusNote = inputText;
            client.sendUser(statusNote, false);
            break;
        case FORM_NICK:
            nickName = inputText;
            client.setStatus(nickName, true);
            break;
        case FORM_ADD:
            if(messageText.trim().length() > 0)
                client.sendFriendAdd(messageText.trim().toLowerCase(), "Kết bạn với " + localKey + " nhé");
            break;
        case FORM_DICT:
            if(messageText.trim().length() > 0)
            {
                openTextPage();
                client.sendText("dict", messageText.trim());
            }
            break;
        case FORM_GROUP:
            startGroup(messageText);
            break;
        case FORM_INVITE:
            inviteMore(messageText);
            break;
        }
    }

    private void openMenu(String labels[])
    {
        menuLabels = labels;
        menuRow = 0;
    }

    private void menuChosen(String label)
    {
        menuLabels = null;
        ProfileData friend = selectedFriend();
        ChatRoom room = currentRoom();
        if(label.equals("Chat") && friend != null)
            openRoom(friend.name);
        else if(label.equals("Buzz") && room != null && !room.isGroup)
            client.sendBuzz(room.owner.name);
        else if(label.equals("Buzz") && friend != null)
            client.sendBuzz(friend.name);
        else if(label.equals("Thêm bạn"))
            showForm(FORM_ADD, "Tên bạn", "", TextField.ANY);
        else if(label.equals("Xóa bạn") && friend != null)
        {
            client.sendFriendDelete(friend.name, localKey);
            for(int i = 0; i < friendList.size(); i++)
                ((ChatChannel)friendList.elementAt(i)).profiles.removeElement(friend);
            selection = -1;
        } else if(label.equals("Chat nhóm"))
            showForm(FORM_GROUP, "Mời (tên cách nhau)", friend == null ? "" : friend.name, TextField.ANY);
        else if(label.equals("Mời thêm") && room != null && room.isGroup)
            showForm(FORM_INVITE, "Mời (tên cách nhau)", "", TextField.ANY);
        else if(label.equals("Báo khi online") && friend != null)
            friend.online = !friend.online;
        else if(label.equals("Trạng thái"))
            showForm(FORM_STATUS, "Trạng thái", statusNote, TextField.ANY);
        else if(label.equals("Biệt danh"))
            showForm(FORM_NICK, "Biệt danh", nickName, TextField.ANY);
        else if(label.equals("Dịch vụ"))
            page = PAGE_SERVICES;
        else if(label.equals("Gửi tin"))
            showForm(FORM_ROOM, "Tin nhắn", "", TextField.ANY);
        else if(label.equals("Rời phòng") && room != null)
        {
            if(room.isGroup)
                client.sendLeaveRoom(localKey, room.roomKey);
            closeRoom();
        } else if(label.equals("Đăng xuất"))
            logout();
        else if(label.equals("Thoát"))
            midlet.destroyApp(true);
    }

    // ---------------------------------------------------------------- services

    private void openService(int index)
    {
        serviceIndex = index;
        String name = SERVICE_NAMES[index];
        if(name.equals("altp"))
        {
            page = PAGE_QUIZ;
            stage = 14;
            questions.clear();
            questionNumber = 0;
            currentQuestion = null;
            incomingQuestion = null;
            if(soundOn)
                audioPlayer.play("/sound/6.mid", true);
            client.sendText("altp", "START");
        } else if(name.equals("thayphan"))
            page = PAGE_GRID;
        else if(name.equals("soccer"))
        {
            pagedList = new PagedListView(1, contentTop(), getWidth() - 2, getHeight() - contentTop() - font.getHeight() - 6, getWidth(), getHeight());
            page = PAGE_SOCCER;
            client.sendText("altp", "BD");
        } else if(name.equals("dict"))
            showForm(FORM_DICT, "Từ cần tra", "", TextField.ANY);
        else
        {
            openTextPage();
            client.sendText("altp", "TXT:" + name);
            if(name.equals("acc"))
            {
                client.sendLoginFeedback();
                client.sendGetFileList(true);
            }
        }
    }

    private void openTextPage()
    {
        int top = contentTop() + (SERVICE_NAMES[serviceIndex].equals("acc") ? 6 * (font.getHeight() + 1) : 0);
        textBox = new ScrollableTextBox(5, top, getWidth() - 10, getHeight() - top - 20, getWidth(), getHeight());
        textBox.setText("Đang tải...", true);
        category = 0;
        page = PAGE_TEXT;
    }

    private void leaveService()
    {
        if(page == PAGE_QUIZ)
        {
            audioPlayer.stop();
            stage = 2;
        }
        textBox = null;
        pagedList = null;
        page = PAGE_SERVICES;
    }

    // Shows question n of the quiz, as MessageProcessor shows the first one.
    private void showQuestion(int n)
    {
        QuizQuestion item = (QuizQuestion)questions.get("" + n);
        if(item == null)
            return;
        questionNumber = n;
        currentQuestion = item;
        selectedIndex = -1;
        audiencePercents[0] = audiencePercents[1] = audiencePercents[2] = audiencePercents[3] = -1;
        optionA = item.optionA;
        optionB = item.optionB;
        optionC = item.optionC;
        optionD = item.optionD;
        shownChoices = "ABCD";
        quizTitle = item.question;
        startIndex = 0;
        answered = false;
    }

    // Sends the chosen answer of the question on screen.
    private void answer()
    {
        if(currentQuestion == null || answered || selectedIndex < 0)
            return;
        answered = true;
        client.sendText("altp", "ANS:" + questionNumber + "," + "ABCD".charAt(selectedIndex));
    }

    private void moveAnswer(int step)
    {
        for(int i = 0; i < 4; i++)
        {
            selectedIndex = (selectedIndex + step + 4) % 4;
            if(shownChoices.indexOf("ABCD".charAt(selectedIndex)) >= 0)
                return;
        }
    }

    // Acts on the chosen row of the soccer list.
    private void activateSoccerRow()
    {
        String action = pagedList.activateItem();
        if(action.startsWith("bit:"))
            client.sendText("altp", "BIT:" + action.substring(4));
        else if(action.startsWith("down:"))
            client.sendText("altp", "DOWN:" + action.substring(5));
        else if(action.startsWith("psms:") || action.startsWith("pcard:"))
            smsSender.sendWithResult(luckyA, luckyB + " " + action.substring(action.indexOf(':') + 1), pagedList.hashCode());
        else if(action.length() > 0)
            client.sendText("altp", "BD:" + action);
    }

    // ---------------------------------------------------------------- keys

    protected void keyPressed(int keyCode)
    {
        int key = DevicePlatform.getInstance().mapKeyCode(keyCode);
        try
        {
            if(dialogShown)
                dialogKey(key);
            else if(menuLabels != null)
                menuKey(key);
            else if(stage < 2)
                loginKey(key);
            else
                pageKey(key);
        }
        catch(Exception e) { }
        repaint();
    }

    private void dialogKey(int key)
    {
        boolean left = key == KEY_SOFT_LEFT || key == KEY_FIRE;
        if(!left && key != KEY_SOFT_RIGHT && key != KEY_CLEAR)
            return;
        dialogShown = false;
        switch(dialogKind)
        {
        case 7:
            if(left)
                client.sendAcceptFriend(friendRequester);
            else
                client.sendRejectFriend(localKey, friendRequester, "null");
            break;
        case 8:
            String invitedRoom = (String)roomIdMap.get(invitationRoomId);
            if(left)
            {
                client.sendJoinRoom(localKey, invitationRoomId);
                if(invitedRoom != null)
                    showTab(invitedRoom);
            } else
            {
                client.sendDeclineInvite(localKey, invitationRoomId, "null");
                if(invitedRoom != null)
                {
                    showTab(invitedRoom);
                    closeRoom();
                }
            }
            break;
        case 11:
            if(left)
                smsSender.send(activationAddress, activationText);
            break;
        case 9:
            if(page == PAGE_QUIZ)
            {
                currentQuestion = null; // run() shows the next question, which the bot sent before this dialog
                if(questions.get("" + (questionNumber + 1)) == null)
                    leaveService(); // none: the game is won and over
            }
            break;
        case 13:
            if(page == PAGE_QUIZ)
                leaveService();
            break;
        case 15:
            if(!left)
                leaveService();
            else if(soundOn)
                audioPlayer.play("/sound/6.mid", true);
            break;
        }
    }

    private void menuKey(int key)
    {
        if(key == KEY_UP)
            menuRow = (menuRow + menuLabels.length - 1) % menuLabels.length;
        else if(key == KEY_DOWN)
            menuRow = (menuRow + 1) % menuLabels.length;
        else if(key == KEY_FIRE || key == KEY_SOFT_LEFT)
            menuChosen(menuLabels[menuRow]);
        else if(key == KEY_SOFT_RIGHT || key == KEY_CLEAR)
            menuLabels = null;
    }

    private void loginKey(int key)
    {
        if(key == KEY_UP)
            loginRow = (loginRow + 2) % 3;
        else if(key == KEY_DOWN)
            loginRow = (loginRow + 1) % 3;
        else if(key == KEY_SOFT_LEFT || (key == KEY_FIRE && loginRow == 2))
            login();
        else if(key == KEY_FIRE && loginRow == 0)
            showForm(FORM_NAME, "Tên đăng nhập", nameText, TextField.ANY);
        else if(key == KEY_FIRE && loginRow == 1)
            showForm(FORM_PASSWORD, "Mật khẩu", "", TextField.PASSWORD);
        else if(key == KEY_SOFT_RIGHT)
            midlet.destroyApp(true);
    }

    private void pageKey(int key)
    {
        if(page == PAGE_FRIENDS || page == PAGE_ROOM)
        {
            if(key == KEY_LEFT || key == KEY_RIGHT)
            {
                currentTab = (currentTab + (key == KEY_LEFT ? tabs.size() - 2 : 0)) % tabs.size() + 1;
                if(currentTab == 1)
                {
                    page = PAGE_FRIENDS;
                    stage = 2;
                } else
                    showTab(((PlayerInfo)tabs.get("" + currentTab)).name);
                return;
            }
        }
        switch(page)
        {
        case PAGE_FRIENDS:
            int rows = friendRows().size();
            if(key == KEY_UP && rows > 0)
                selection = (byte)((selection + rows - 1) % rows);
            else if(key == KEY_DOWN && rows > 0)
                selection = (byte)((selection + 1) % rows);
            else if(key == KEY_FIRE && selectedFriend() != null)
                openRoom(selectedFriend().name);
            else if(key == KEY_SOFT_LEFT)
                openMenu(new String[] { "Chat", "Buzz", "Thêm bạn", "Xóa bạn", "Chat nhóm", "Báo khi online", "Trạng thái", "Biệt danh", "Dịch vụ", "Đăng xuất", "Thoát" });
            else if(key == KEY_SOFT_RIGHT)
                page = PAGE_SERVICES;
            if(selection >= 0 && selection < topRow)
                topRow = selection;
            if(selection >= topRow + listRows())
                topRow = selection - listRows() + 1;
            break;
        case PAGE_ROOM:
            ChatRoom room = currentRoom();
            if(room == null)
                page = PAGE_FRIENDS;
            else if(key == KEY_UP && room.scrollOffset > 0)
                room.scrollOffset--;
            else if(key == KEY_DOWN && !isAtBottom(this))
                room.scrollOffset++;
            else if(key == KEY_FIRE)
                showForm(FORM_ROOM, "Tin nhắn", "", TextField.ANY);
            else if(key == KEY_SOFT_LEFT)
                openMenu(room.isGroup ? new String[] { "Gửi tin", "Mời thêm", "Rời phòng" } : new String[] { "Gửi tin", "Buzz", "Rời phòng" });
            else if(key == KEY_SOFT_RIGHT)
            {
                currentTab = 1;
                page = PAGE_FRIENDS;
                stage = 2;
            }
            if(isAtBottom(this))
                showNotice = false;
            break;
        case PAGE_SERVICES:
            if(key == KEY_UP)
                serviceIndex = (serviceIndex + 8) % 9;
            else if(key == KEY_DOWN)
                serviceIndex = (serviceIndex + 1) % 9;
            else if(key == KEY_FIRE || key == KEY_SOFT_LEFT)
                openService(serviceIndex);
            else if(key == KEY_SOFT_RIGHT)
                page = PAGE_FRIENDS;
            break;
        case PAGE_QUIZ:
            if(key == KEY_UP)
                moveAnswer(-1);
            else if(key == KEY_DOWN)
                moveAnswer(1);
            else if(key == KEY_FIRE || key == KEY_SOFT_LEFT)
                answer();
            else if(key == 201 && currentQuestion != null)
                client.sendText("altp", "5050");
            else if(key == 202 && currentQuestion != null)
                client.sendText("altp", "AUD");
            else if(key == KEY_SOFT_RIGHT)
                client.sendText("altp", "STOP");
            break;
        case PAGE_GRID:
            if(key == KEY_UP)
                rowIndex = (rowIndex + 7) % 8;
            else if(key == KEY_DOWN)
                rowIndex = (rowIndex + 1) % 8;
            else if(key == KEY_LEFT)
                colIndex = (colIndex + 7) % 8;
            else if(key == KEY_RIGHT)
                colIndex = (colIndex + 1) % 8;
            else if(key == KEY_FIRE || key == KEY_SOFT_LEFT)
            {
                openTextPage();
                texts = new String[] { "", "", "", "", "", "" };
                client.sendText("altp", "TP");
            } else if(key == KEY_SOFT_RIGHT)
                leaveService();
            break;
        case PAGE_TEXT:
            if(key == KEY_UP)
                textBox.scrollUp();
            else if(key == KEY_DOWN)
                textBox.scrollDown();
            else if((key == KEY_LEFT || key == KEY_RIGHT) && category >= 6)
            {
                category = (category - 6 + (key == KEY_LEFT ? 5 : 1)) % 6 + 6;
                if(texts[category - 6].length() > 0)
                    textBox.setText(texts[category - 6], true);
            } else if(key == KEY_SOFT_RIGHT)
                leaveService();
            break;
        case PAGE_SOCCER:
            if(key == KEY_UP)
                pagedList.moveUp();
            else if(key == KEY_DOWN)
                pagedList.moveDown();
            else if(key == KEY_FIRE || key == KEY_SOFT_LEFT)
                activateSoccerRow();
            else if(key == KEY_SOFT_RIGHT && !pagedList.goBack())
                leaveService();
            break;
        }
    }

    private int contentTop()
    {
        return 2 * font.getHeight() + 10;
    }

    private int listRows()
    {
        return Math.max(1, (getHeight() - 56) / (font.getHeight() + 4));
    }

    // ---------------------------------------------------------------- paint

    protected void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        int fh = font.getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        // Title bar: own picture, name, traffic.
        g.setColor(0x1F4E8C);
        g.fillRect(0, 0, w, fh + 4);
        g.setColor(0xFFFFFF);
        int x = 2;
        if(ownPicture != null && stage >= 2)
        {
            g.setClip(0, 0, fh + 4, fh + 4);
            ownPicture.setPosition(0, 0);
            ownPicture.paint(g);
            g.setClip(0, 0, w, h);
            x = fh + 6;
        }
        g.drawString(stage < 2 ? "SChat" : localKey + (nickName.length() > 0 ? " (" + nickName + ")" : ""), x, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(sizeText, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        String left = "";
        String right = "";
        if(stage < 2)
        {
            paintLogin(g, fh + 10);
            left = "Đăng nhập";
            right = "Thoát";
        } else
        {
            paintTabs(g, fh + 4);
            int top = contentTop();
            switch(page)
            {
            case PAGE_FRIENDS:
                paintFriends(g, top);
                left = "Menu";
                right = "Dịch vụ";
                break;
            case PAGE_ROOM:
                paintRoom(g, top);
                left = "Menu";
                right = "Trở về";
                break;
            case PAGE_SERVICES:
                paintServices(g, top);
                left = "Chọn";
                right = "Trở về";
                break;
            case PAGE_QUIZ:
                paintQuiz(g, top);
                left = "Trả lời";
                right = "Dừng";
                break;
            case PAGE_GRID:
                paintGrid(g, top);
                left = "Xem quẻ";
                right = "Trở về";
                break;
            case PAGE_TEXT:
                if(SERVICE_NAMES[serviceIndex].equals("acc"))
                    paintAccount(g, top);
                if(SERVICE_NAMES[serviceIndex].equals("horo") && signImage != null)
                    g.drawImage(signImage, w - 2, top - fh - 4, Graphics.TOP | Graphics.RIGHT);
                if(textBox != null)
                    textBox.paint(g);
                right = "Trở về";
                break;
            case PAGE_SOCCER:
                if(pagedList != null)
                    pagedList.paint(g);
                left = "Chọn";
                right = "Trở về";
                break;
            }
        }
        g.setClip(0, 0, w, h);
        g.setFont(font);
        if(menuLabels != null)
        {
            paintMenu(g);
            left = "Chọn";
            right = "Đóng";
        }
        if(dialogShown)
        {
            paintDialog(g);
            left = "OK";
            right = "";
            if(dialogKind == 7 || dialogKind == 8)
            {
                left = dialogKind == 7 ? "Đồng ý" : "Tham gia";
                right = "Từ chối";
            } else if(dialogKind == 11)
            {
                left = "Kích hoạt";
                right = "Đóng";
            } else if(dialogKind == 15)
            {
                left = "Tiếp tục";
                right = "Thoát";
            }
        }
        if(showMessage)
            paintPopup(g);
        // Soft key bar.
        g.setColor(0x1F4E8C);
        g.fillRect(0, h - fh - 4, w, fh + 4);
        g.setColor(0xFFFFFF);
        g.drawString(left, 2, h - fh - 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, w - 2, h - fh - 2, Graphics.TOP | Graphics.RIGHT);
    }

    private void paintLogin(Graphics g, int y)
    {
        int fh = font.getHeight();
        String rows[] = { "Tên: " + nameText, "Mật khẩu: " + maskText, "[ Đăng nhập ]" };
        if(bannerImage != null)
        {
            g.drawImage(bannerImage, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += bannerImage.getHeight() + 4;
        }
        for(int i = 0; i < 3; i++)
        {
            g.setColor(i == loginRow ? 0xCCE0FF : 0xF0F0F0);
            g.fillRect(4, y, getWidth() - 8, fh + 6);
            g.setColor(0);
            g.drawString(rows[i], 8, y + 3, Graphics.TOP | Graphics.LEFT);
            y += fh + 10;
        }
        g.drawString("Máy chủ: " + gatewayHost, 8, y, Graphics.TOP | Graphics.LEFT);
    }

    private void paintTabs(Graphics g, int y)
    {
        int fh = font.getHeight();
        int x = 2;
        g.setColor(0xDDE6F0);
        g.fillRect(0, y, getWidth(), fh + 4);
        if(page != PAGE_FRIENDS && page != PAGE_ROOM)
        {
            g.setColor(0x1F4E8C);
            g.setFont(boldFont);
            g.drawString(SERVICE_LABELS[serviceIndex] + (page == PAGE_TEXT && category >= 6 ? " (" + (category - 5) + "/6)" : ""), x, y + 2, Graphics.TOP | Graphics.LEFT);
            g.setFont(font);
            return;
        }
        ChatRoom room = currentRoom();
        Image picture = room == null ? null : (Image)imageCache.get(room.owner.name);
        if(picture != null && page == PAGE_ROOM)
        {
            g.setClip(0, y, getWidth(), fh + 4);
            g.drawImage(picture, getWidth() - 2, y, Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, 0, getWidth(), getHeight());
        }
        for(int i = 1; i <= tabs.size(); i++)
        {
            String label = i == 1 ? "Bạn bè" : ((PlayerInfo)tabs.get("" + i)).name;
            boolean current = (i == currentTab && (page == PAGE_FRIENDS || page == PAGE_ROOM));
            g.setColor(current ? 0x1F4E8C : 0x555555);
            g.setFont(current ? boldFont : font);
            g.drawString(label, x, y + 2, Graphics.TOP | Graphics.LEFT);
            x += g.getFont().stringWidth(label) + 8;
        }
        g.setFont(font);
    }

    private void paintFriends(Graphics g, int y)
    {
        int fh = font.getHeight();
        int row = fh + 4;
        if(statusMsg.length() > 0 && friendList.isEmpty())
        {
            g.setColor(0x555555);
            g.drawString(statusMsg, 4, y, Graphics.TOP | Graphics.LEFT);
        }
        Vector rows = friendRows();
        for(int i = topRow; i < rows.size() && i < topRow + listRows(); i++)
        {
            int ry = y + (i - topRow) * row;
            if(i == selection)
            {
                g.setColor(0xCCE0FF);
                g.fillRect(0, ry, getWidth(), row);
            }
            Object o = rows.elementAt(i);
            if(o instanceof ChatChannel)
            {
                g.setColor(0x1F4E8C);
                g.setFont(boldFont);
                g.drawString("[" + ((ChatChannel)o).name + "]", 2, ry + 2, Graphics.TOP | Graphics.LEFT);
                g.setFont(font);
                continue;
            }
            ProfileData p = (ProfileData)o;
            g.setColor(p.level == 1 ? 0x22AA22 : p.level == 12 ? 0xAAAAAA : 0xE0A000);
            g.fillArc(6, ry + fh / 2 - 2, 7, 7, 0, 360);
            int x = 18;
            Image picture = (Image)imageCache.get(p.name);
            if(picture != null)
            {
                g.setClip(x, ry, row, row);
                g.drawImage(picture, x, ry, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                x += row + 2;
            }
            g.setColor(0);
            String note = p.note != null && p.note.length() > 0 ? " - " + p.note : (p.title != null && p.title.length() > 0 ? " - " + p.title : "");
            g.drawString(p.name + (p.online ? " *" : "") + note, x, ry + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintRoom(Graphics g, int y)
    {
        ChatRoom room = currentRoom();
        if(room == null)
            return;
        int fh = font.getHeight();
        if(room.playerInfo.name.length() > 0)
        {
            g.setColor(0x555555);
            g.drawString(room.playerInfo.name + " " + room.playerInfo.level + " " + room.playerInfo.status, 2, y, Graphics.TOP | Graphics.LEFT);
            y += fh + 2;
        }
        if(room.isGroup && room.members != null)
        {
            StringBuffer members = new StringBuffer();
            for(int i = 0; i < room.members.size(); i++)
                members.append(i == 0 ? "" : ", ").append(room.members.elementAt(i));
            g.setColor(0x555555);
            g.drawString(members.toString(), 2, y, Graphics.TOP | Graphics.LEFT);
            y += fh + 2;
        }
        for(int i = room.scrollOffset; i < room.messages.size() && y < getHeight() - 2 * fh - 8; i++)
        {
            String line = (String)room.messages.elementAt(i);
            g.setColor(line.startsWith("-2") ? 0x1F4E8C : 0);
            g.drawString(line.substring(2), 4, y, Graphics.TOP | Graphics.LEFT);
            y += fh + 1;
        }
        if(showNotice && !isAtBottom(this))
        {
            g.setColor(0xCC0000);
            g.drawString("▼ tin mới", getWidth() - 2, getHeight() - 2 * fh - 8, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private void paintServices(Graphics g, int y)
    {
        MessageData first = (MessageData)listEntries.elementAt(0);
        int row = Math.max(font.getHeight() + 4, first.icon == null ? 0 : first.icon.getHeight() + 2);
        for(int i = 0; i < 9; i++)
        {
            int ry = y + i * row;
            if(i == serviceIndex)
            {
                g.setColor(0xCCE0FF);
                g.fillRect(0, ry, getWidth(), row);
            }
            MessageData entry = (MessageData)listEntries.elementAt(i);
            if(entry.icon != null)
            {
                g.setClip(2, ry, row, row);
                entry.icon.setPosition(2, ry);
                entry.icon.paint(g);
                g.setClip(0, 0, getWidth(), getHeight());
            }
            g.setColor(0);
            g.drawString(entry.name, row + 6, ry + 2, Graphics.TOP | Graphics.LEFT);
        }
        if(altPlgImage != null && y + 9 * row + altPlgImage.getHeight() < getHeight() - 20)
            g.drawImage(altPlgImage, getWidth() / 2, y + 9 * row + 2, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintQuiz(Graphics g, int y)
    {
        int fh = font.getHeight();
        g.setColor(0x555555);
        g.drawString(roomName, 2, y, Graphics.TOP | Graphics.LEFT);
        y += fh + 4;
        if(currentQuestion == null)
        {
            g.drawString("Đang chờ câu hỏi...", 2, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0);
        String lines[] = wrap(quizTitle, maxChars * font.charWidth('m'));
        for(int i = startIndex; i < lines.length; i++, y += fh + 1)
            g.drawString(lines[i], 2, y, Graphics.TOP | Graphics.LEFT);
        String options[] = { optionA, optionB, optionC, optionD };
        for(int i = 0; i < 4; i++)
        {
            y += 4;
            if(shownChoices.indexOf("ABCD".charAt(i)) < 0)
                continue;
            g.setColor(i == selectedIndex ? 0xCCE0FF : 0xF0F0F0);
            g.fillRect(2, y, getWidth() - 4, fh + 4);
            g.setColor(0);
            g.drawString(options[i] + (audiencePercents[i] >= 0 ? "  (" + audiencePercents[i] + "%)" : ""), 4, y + 2, Graphics.TOP | Graphics.LEFT);
            y += fh + 4;
        }
        g.setColor(0x555555);
        g.drawString("Điểm: " + scoreA + scoreB + "   1: 50/50   2: Hỏi khán giả", 2, y + 4, Graphics.TOP | Graphics.LEFT);
    }

    private void paintGrid(Graphics g, int y)
    {
        int cell = Math.min(getWidth() / 8, (getHeight() - y - 20) / 8);
        g.setColor(0);
        g.drawString("Chọn một quẻ:", 2, y, Graphics.TOP | Graphics.LEFT);
        y += font.getHeight() + 2;
        for(int r = 0; r < 8; r++)
            for(int c = 0; c < 8; c++)
            {
                g.setColor(r == rowIndex && c == colIndex ? 0x1F4E8C : 0xF0F0F0);
                g.fillRect(c * cell + 1, y + r * cell, cell - 2, cell - 2);
                g.setColor(r == rowIndex && c == colIndex ? 0xFFFFFF : 0);
                g.drawString("" + gridNumbers[(r << 3) + c], c * cell + cell / 2, y + r * cell, Graphics.TOP | Graphics.HCENTER);
            }
    }

    private void paintAccount(Graphics g, int y)
    {
        int lineHeight = font.getHeight() + 1;
        StringBuffer points = new StringBuffer();
        for(int i = 0; i < pointArray.length; i++)
            if(pointArray[i] != 0)
                points.append(i + 1).append(":").append(pointArray[i]).append(" ");
        String lines[] = {
            "Mã mời: " + inventoryA + " " + inventoryB,
            "Mã game: " + gameA + " " + gameB,
            "Điểm: " + scoreA + scoreB + "  Thưởng: " + points,
            "May mắn: " + luckyA + " " + luckyB,
            "Vị trí: " + playerIndex + "  UVT: " + uvtFlag + "  Chế độ: " + mode,
            "Kích hoạt: " + (activated ? "có" : "chưa") + " " + activationAddress + " " + activationText };
        g.setColor(0x1F4E8C);
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 4, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    private void paintMenu(Graphics g)
    {
        int lineHeight = font.getHeight() + 4;
        int top = getHeight() - lineHeight * menuLabels.length - lineHeight - 4;
        g.setColor(0xF8F8F8);
        g.fillRect(0, top, getWidth() * 2 / 3, lineHeight * menuLabels.length);
        g.setColor(0x1F4E8C);
        g.drawRect(0, top, getWidth() * 2 / 3, lineHeight * menuLabels.length);
        for(int i = 0; i < menuLabels.length; i++)
        {
            if(i == menuRow)
            {
                g.setColor(0xCCE0FF);
                g.fillRect(1, top + i * lineHeight + 1, getWidth() * 2 / 3 - 1, lineHeight - 1);
            }
            g.setColor(0);
            g.drawString(menuLabels[i], 4, top + i * lineHeight + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintDialog(Graphics g)
    {
        int lineHeight = font.getHeight() + 1;
        String lines[] = wrap(displayText + (questionText.length() > 0 ? "\n" + questionText : ""), getWidth() - 24);
        int height = lines.length * lineHeight + 12;
        int top = (getHeight() - height) / 2;
        g.setColor(0xFFFDE8);
        g.fillRect(8, top, getWidth() - 16, height);
        g.setColor(0x1F4E8C);
        g.drawRect(8, top, getWidth() - 16, height);
        g.setColor(0);
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 12, top + 6 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    private void paintPopup(Graphics g)
    {
        String prefix[] = { "Tin nhắn mới: ", "Trực tuyến: ", "Ngoại tuyến: ", "" };
        String text = (messageType >= 0 && messageType < 4 ? prefix[messageType] : "") + lastMessage;
        int fh = font.getHeight();
        g.setColor(0x333333);
        g.fillRect(10, 2 * fh + 12, getWidth() - 20, fh + 6);
        g.setColor(0xFFFFFF);
        g.drawString(text, 14, 2 * fh + 15, Graphics.TOP | Graphics.LEFT);
    }

    // Breaks a text into lines no wider than width, at spaces and at line breaks.
    private String[] wrap(String text, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        String words[] = StringSplitter.split(text.replace('\n', '\u0001') + " ", ' ');
        for(int i = 0; words != null && i < words.length; i++)
        {
            String word = words[i];
            while(true)
            {
                int brk = word.indexOf('\u0001');
                String part = brk < 0 ? word : word.substring(0, brk);
                if(line.length() > 0 && font.stringWidth(line.toString() + " " + part) > width)
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 && part.length() > 0 ? " " : "").append(part);
                if(brk < 0)
                    break;
                lines.addElement(line.toString());
                line.setLength(0);
                word = word.substring(brk + 1);
            }
        }
        if(line.length() > 0)
            lines.addElement(line.toString());
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- accessors

    static SChatMIDlet getMidlet(ChatScreen c) { return c.midlet; }
    static SocketClient getClient(ChatScreen c) { return c.client; }
    static Font getFont(ChatScreen c) { return c.font; }
    static Player getSoundPlayer(ChatScreen c) { return c.soundPlayer; }
    static MidiPlayer getAudioPlayer(ChatScreen c) { return c.audioPlayer; }
    static ScrollableTextBox getTextBox(ChatScreen c) { return c.textBox; }
    static int getLevel(ChatScreen c) { return c.level; }
    static String[] getWrongPasswordTexts(ChatScreen c) { return c.wrongPasswordTexts; }
    static String[] getUnknownUserTexts(ChatScreen c) { return c.unknownUserTexts; }
    static String[] getConnectFailedTexts(ChatScreen c) { return c.connectFailedTexts; }
    static String[] getLoggedInElsewhereTexts(ChatScreen c) { return c.loggedInElsewhereTexts; }
    static String[] getConnectionLostTexts(ChatScreen c) { return c.connectionLostTexts; }
    static String[] getSessionEndedTexts(ChatScreen c) { return c.sessionEndedTexts; }
    static String[] getMaintenanceTexts(ChatScreen c) { return c.maintenanceTexts; }
    static String[] getWelcomeTexts(ChatScreen c) { return c.welcomeTexts; }
    static String[] getNotActivatedTexts(ChatScreen c) { return c.notActivatedTexts; }
    static String[] getFriendOnlineTexts(ChatScreen c) { return c.friendOnlineTexts; }
    static String[] getLoadingFriendsTexts(ChatScreen c) { return c.loadingFriendsTexts; }
    static String[] getFriendRequestTexts(ChatScreen c) { return c.friendRequestTexts; }
    static String[] getGroupInviteTexts(ChatScreen c) { return c.groupInviteTexts; }
    static String[] getLeftRoomTexts(ChatScreen c) { return c.leftRoomTexts; }
    static String[] getDeclinedTexts(ChatScreen c) { return c.declinedTexts; }
    static String[] getJoinedRoomTexts(ChatScreen c) { return c.joinedRoomTexts; }

    /** Adds the length of a received line to the traffic count. */
    static void setDataSize(ChatScreen c, int size) { c.totalBytes += size; }
    static int getTotalBytes(ChatScreen c) { return c.totalBytes; }
    static void setSizeText(ChatScreen c, String text) { c.sizeText = text; }
    static void setBusy(ChatScreen c, boolean value) { c.busy = value; }
    static void setConnecting(ChatScreen c, boolean value) { c.connected = value; }
    static boolean isLoggedIn(ChatScreen c) { return c.connected; }
    static void setWaiting(ChatScreen c, boolean value) { c.waiting = value; }
    static void setLoggingIn(ChatScreen c, boolean value) { c.loggingIn = value; }
    /** Counts one more reconnect round. */
    static void countRound(ChatScreen c) { c.loginAttempts++; }
    static void setActive(ChatScreen c, boolean value) { c.confirmed = value; }
    static void setLoginPhase(ChatScreen c, byte value) { c.stage = value; }
    static int getStage(ChatScreen c) { return c.stage; }
    static int getLoginAttempts(ChatScreen c) { return c.loginAttempts; }
    static void setLoginAttempts(ChatScreen c, int value) { c.loginAttempts = value; }
    static String getStatusNote(ChatScreen c) { return c.statusNote; }
    static String getLocalKey(ChatScreen c) { return c.localKey; }
    static void setActivated(ChatScreen c, boolean value) { c.activated = value; }
    static boolean isActivated(ChatScreen c) { return c.activated; }
    static boolean useSecureMode(ChatScreen c) { return c.secureMode; }
    static boolean isAlternate(ChatScreen c) { return c.alternate; }
    static void setStatusMsg(ChatScreen c, String text) { c.statusMsg = text; }
    static long getSessionId(ChatScreen c) { return c.sessionId; }

    /** Shows the off text set last, and leaves the connection. */
    static void nextRound(ChatScreen c)
    {
        c.dialogShown = true;
        c.needsRefresh = true;
        c.page = PAGE_FRIENDS;
        c.clearSession();
    }

    static void setDialogKind(ChatScreen c, byte value) { c.dialogKind = value; }
    static int getDialogKind(ChatScreen c) { return c.dialogKind; }
    static void setDialogShown(ChatScreen c, boolean value) { c.dialogShown = value; }
    static boolean isDialogShown(ChatScreen c) { return c.dialogShown; }
    static void setNeedsRefresh(ChatScreen c, boolean value) { c.needsRefresh = value; }
    static void setDisplayText(ChatScreen c, String text) { c.displayText = text; c.questionText = ""; }
    static void setQuestionText(ChatScreen c, String text) { c.questionText = text; }
    static void setLastValue(ChatScreen c, String text) { c.friendRequester = text; }
    static void setSenderName(ChatScreen c, String text) { c.invitationRoomId = text; }
    static void setNameA(ChatScreen c, String text) { c.activationAddress = text; }
    static void setNameB(ChatScreen c, String text) { c.activationText = text; }
    static void setDisplayTimer(ChatScreen c, int value) { c.displayTimer = value; }
    static void setShowMessage(ChatScreen c, boolean value) { c.showMessage = value; c.messageSince = System.currentTimeMillis(); }
    static boolean isMessageShown(ChatScreen c) { return c.showMessage; }
    static void setLastMessage(ChatScreen c, String text) { c.lastMessage = text; }
    static void setMessageType(ChatScreen c, byte value) { c.messageType = value; }
    static void setLineMode(ChatScreen c, int value) { c.lineMode = value; }
    static void setShowNotice(ChatScreen c, boolean value) { c.showNotice = value; }
    static boolean isHistoryVisible(ChatScreen c) { return c.showNotice; }

    /** True when the room in view shows its last line. */
    static boolean isAtBottom(ChatScreen c)
    {
        ChatRoom room = c.currentRoom();
        return room == null || room.scrollOffset >= room.messages.size() - (getMaxLines(c) - 4 + (c.currentTab == 1 ? 2 : 0));
    }

    static boolean isSoundOn(ChatScreen c) { return c.soundOn; }
    static boolean isSoundEnabled(ChatScreen c) { return c.soundEnabled; }
    static boolean isVibrateOn(ChatScreen c) { return c.vibrateOn; }
    static Vector getFriendList(ChatScreen c) { return c.friendList; }
    static void setFriendList(ChatScreen c, Vector list) { c.friendList = list; }
    static void setPaintIndex(ChatScreen c, int value) { c.topRow = value; }
    static void setPaintState(ChatScreen c, byte value) { c.paintState = value; }
    static void setSelection(ChatScreen c, byte value) { c.selection = value; }
    static Hashtable getRooms(ChatScreen c) { return c.rooms; }
    static Hashtable getPlayers(ChatScreen c) { return c.tabs; }
    static int getViewMode(ChatScreen c) { return c.currentTab; }
    static Hashtable getRoomIdMap(ChatScreen c) { return c.roomIdMap; }
    static int getRoomSeq(ChatScreen c) { return c.roomSeq; }
    static void setRoomSeqNext(ChatScreen c) { c.roomSeq++; }

    /** The number of chat lines a room page shows. */
    static int getMaxLines(ChatScreen c) { return (c.getHeight() - 2 * c.font.getHeight() - 14) / (c.font.getHeight() + 1); }

    static int getColorIndex(ChatScreen c) { return c.colorIndex; }
    static int getConnectionType(ChatScreen c) { return c.connectionType; }
    /** The number of open tabs, which is the tab index of the room opened last. */
    static int getUnreadCount(ChatScreen c) { return c.tabs.size(); }
    static void setRefreshing(ChatScreen c, boolean value) { c.refreshing = value; }
    static void setImageBuffer(ChatScreen c, String text) { c.imageBuffer = text; }
    static String getImageBuffer(ChatScreen c) { return c.imageBuffer; }
    /** Appends one chunk of a picture's hex data. */
    static void appendImageData(ChatScreen c, String text) { c.imageBuffer = c.imageBuffer + text; }
    static Hashtable getImageCache(ChatScreen c) { return c.imageCache; }
    static void setOwnPicture(ChatScreen c, Sprite value) { c.ownPicture = value; }
    static Sprite getOwnPicture(ChatScreen c) { return c.ownPicture; }

    static void setRoomName(ChatScreen c, String text) { c.roomName = text; }
    static void setTimerValue(ChatScreen c, int value) { c.timerValue = value; }
    static void setAnswered(ChatScreen c, boolean value) { c.answered = value; }
    static void setCanSend(ChatScreen c, boolean value) { c.canSend = value; }
    static void setSendingRoom(ChatScreen c, boolean value) { c.sendingRoom = value; }
    static int getRetryCount(ChatScreen c) { return c.retryCount; }
    static void setIncomingQuestion(ChatScreen c, QuizQuestion item) { c.incomingQuestion = item; }
    static QuizQuestion getIncomingQuestion(ChatScreen c) { return c.incomingQuestion; }
    static void setIncomingQuestionKey(ChatScreen c, String text) { c.questionLabel = text; }
    static String getIncomingQuestionKey(ChatScreen c) { return c.questionLabel; }
    static Hashtable getQuestions(ChatScreen c) { return c.questions; }
    static int getQuestionNumber(ChatScreen c) { return c.questionNumber; }
    static void setQuestionNumber(ChatScreen c, int value) { c.questionNumber = value; }
    static void setCurrentQuestion(ChatScreen c, QuizQuestion item) { c.currentQuestion = item; }
    static QuizQuestion getCurrentQuestion(ChatScreen c) { return c.currentQuestion; }
    static void setSelectedIndex(ChatScreen c, int value) { c.selectedIndex = value; }
    static void setEnabled(ChatScreen c, boolean value) { c.enabled = value; }
    static void setFocus(ChatScreen c, int value) { c.focus = value; }
    static int[] getAnswers(ChatScreen c) { return c.audiencePercents; }
    static void setOptionA(ChatScreen c, String text) { c.optionA = text; }
    static void setOptionB(ChatScreen c, String text) { c.optionB = text; }
    static void setOptionC(ChatScreen c, String text) { c.optionC = text; }
    static void setOptionD(ChatScreen c, String text) { c.optionD = text; }
    static void setChoiceOrder(ChatScreen c, String text) { c.shownChoices = text; }
    static String getChoiceMask(ChatScreen c) { return c.shownChoices; }
    static void setQuizTitle(ChatScreen c, String text) { c.quizTitle = text; }
    static void setMaxChars(ChatScreen c, int value) { c.maxChars = value; }
    static void setStartIndex(ChatScreen c, int value) { c.startIndex = value; }
    static void setScoreA(ChatScreen c, String text) { c.scoreA = text; }
    static void setScoreB(ChatScreen c, String text) { c.scoreB = text; }
    static String getScoreA(ChatScreen c) { return c.scoreA; }
    static String getScoreB(ChatScreen c) { return c.scoreB; }
    static void setInventoryA(ChatScreen c, String text) { c.inventoryA = text; }
    static void setInventoryB(ChatScreen c, String text) { c.inventoryB = text; }
    static void setGameA(ChatScreen c, String text) { c.gameA = text; }
    static void setGameB(ChatScreen c, String text) { c.gameB = text; }
    static void setLuckyA(ChatScreen c, String text) { c.luckyA = text; }
    static void setLuckyB(ChatScreen c, String text) { c.luckyB = text; }
    static int[] getPointArray(ChatScreen c) { return c.pointArray; }
    static void setPlayerIndex(ChatScreen c, int value) { c.playerIndex = value; }
    static void setUvtFlag(ChatScreen c, byte value) { c.uvtFlag = value; }
    /** The quiz bot's text as it is shown. */
    static String resolveAltp(ChatScreen c, String text) { return text; }

    static void setCategory(ChatScreen c, int value) { c.category = value; }
    static int getCategory(ChatScreen c) { return c.category; }
    static String[] getTexts(ChatScreen c) { return c.texts; }
    static int[] getQuizChoices(ChatScreen c) { return c.gridNumbers; }
    static int getRowIndex(ChatScreen c) { return c.rowIndex; }
    static int getColIndex(ChatScreen c) { return c.colIndex; }

    static Vector getListEntries(ChatScreen c) { return c.listEntries; }
    static void setAltSprite(ChatScreen c, Sprite s) { c.serviceSprites[0] = s; }
    static void setThayphanSprite(ChatScreen c, Sprite s) { c.serviceSprites[1] = s; }
    static void setSoccerSprite(ChatScreen c, Sprite s) { c.serviceSprites[2] = s; }
    static void setHoroSprite(ChatScreen c, Sprite s) { c.serviceSprites[3] = s; }
    static void setStorySprite(ChatScreen c, Sprite s) { c.serviceSprites[4] = s; }
    static void setDictSprite(ChatScreen c, Sprite s) { c.serviceSprites[5] = s; }
    static void setStoreSprite(ChatScreen c, Sprite s) { c.serviceSprites[6] = s; }
    static void setAccSprite(ChatScreen c, Sprite s) { c.serviceSprites[7] = s; }
    static void setToolsSprite(ChatScreen c, Sprite s) { c.serviceSprites[8] = s; }
    static Sprite getAltSprite(ChatScreen c) { return c.serviceSprites[0]; }
    static Sprite getThayphanSprite(ChatScreen c) { return c.serviceSprites[1]; }
    static Sprite getSoccerSprite(ChatScreen c) { return c.serviceSprites[2]; }
    static Sprite getHoroSprite(ChatScreen c) { return c.serviceSprites[3]; }
    static Sprite getStorySprite(ChatScreen c) { return c.serviceSprites[4]; }
    static Sprite getDictSprite(ChatScreen c) { return c.serviceSprites[5]; }
    static Sprite getStoreSprite(ChatScreen c) { return c.serviceSprites[6]; }
    static Sprite getAccSprite(ChatScreen c) { return c.serviceSprites[7]; }
    static Sprite getToolsSprite(ChatScreen c) { return c.serviceSprites[8]; }
    static void setAltPlgImage(ChatScreen c, Image image) { c.altPlgImage = image; }
    static void setBannerImage(ChatScreen c, Image image) { c.bannerImage = image; }
    static void setSignImage(ChatScreen c, Image image) { c.signImage = image; }
    static byte getSignIndex(ChatScreen c) { return c.signIndex; }
    static void setImageCount(ChatScreen c, int value) { c.imageCount = value; }
    static int getQueueSize(ChatScreen c) { return c.imageCount; }
    static int getQueueIndex(ChatScreen c) { return c.queueIndex; }
    static void advanceQueue(ChatScreen c) { c.queueIndex++; }
    static void setStateFlag(ChatScreen c, byte value) { c.stateFlag = value; }

    static void setInputText(ChatScreen c, String text) { c.inputText = text; }
    static String getInputText(ChatScreen c) { return c.inputText; }
    static void setInputLength(ChatScreen c, int value) { c.inputLength = value; c.submitted = true; }
    static void setMaskText(ChatScreen c, String text) { c.maskText = text; }
    static void appendMask(ChatScreen c, Object text) { c.maskText = c.maskText + text; }
    static void setNameText(ChatScreen c, String text) { c.nameText = text; }
    static String getNameText(ChatScreen c) { return c.nameText; }
    static void setNameLength(ChatScreen c, int value) { c.nameLength = value; c.submitted = true; }
    static void setMessageText(ChatScreen c, String text) { c.messageText = text; }
    static String getMessageText(ChatScreen c) { return c.messageText; }
    static void setMessageLength(ChatScreen c, int value) { c.messageLength = value; c.submitted = true; }
    /** The gateway host, from the MIDlet's Gateway-Host attribute. */
    static void setGatewayHost(ChatScreen c, String text) { c.gatewayHost = text; }
    static String getGatewayHost(ChatScreen c) { return c.gatewayHost; }
    static void setGatewayHostLength(ChatScreen c, int value) { c.gatewayHostLength = value; }
}
