/*
 * Turns protocol lines that other code puts into a shared Vector into state changes on a
 * ChatScreen. Each call of run takes at most the head of the queue, so run must be invoked again
 * and again to drain it. The whole pass runs while holding the queue's monitor, and every helper
 * here is reached from inside that pass. Lines are routed by prefix to a parser that the
 * constructor registers per message class. Parsed fields are pushed into ChatScreen through its
 * static accessors, and chat text reaches ChatRoom message lists through appendChatLine, which
 * creates rooms on demand and wraps text to the screen width.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable, but run handles a single queued line per call and then returns, so whoever
 * calls it decides how fast lines are drained.
 */
final class MessageProcessor implements Runnable
{
    /**
     * Shared with the code that enqueues lines. It is both the work list and the monitor that run,
     * the three-second wait in handleServerCommand and the error path of parseChannelList
     * synchronize on.
     */
    private final Vector queue;
    /**
     * The line handled in the current pass; it is set back to null when a pass ends inside the
     * lock.
     */
    private String currentCommand;
    /**
     * Parser fetched from the registry for the current line; most branches reset it to null after
     * use.
     */
    private Parser currentParser;
    /**
     * Maps each message class to the parser that builds it; run casts each parse result back to
     * the class it looked up.
     */
    private ParserRegistry registry;
    /**
     * Lowercased sender and text of the latest direct, buzz or offline message, reused as scratch
     * between branches of run.
     */
    private String userKey;
    private String messageText;
    /**
     * Holders for the last parsed message of each kind; matching lines overwrite them, and several
     * branches set them back to null after use.
     */
    private PrivateMessage textMessage;
    private BuzzMessage buzzMessage;
    private PresenceMessage presenceMessage;
    private KeyValue offlineMessage;
    private FriendListMessage friendListMessage;
    private ValueHolder statusMessage;
    private NamedText nameMessage;
    /**
     * Channels created by parseChannelList. Only new channels are appended, and this same Vector
     * object is passed to setFriendList after each accepted friend-list line.
     */
    private Vector pendingChannels;
    /**
     * Screen whose state every branch reads and writes, mostly through ChatScreen's static
     * accessors that take this instance.
     */
    private final ChatScreen context;

    /**
     * Registers fourteen parsers, one per message class that run looks up, so a new prefix branch
     * that parses a new class needs a matching register call here.
     */
    public MessageProcessor(ChatScreen context, Vector queue)
    {
        this.context = context;
        currentCommand = null;
        pendingChannels = new Vector();
        this.queue = queue;
        registry = new ParserRegistry();
        registry.register(PrivateMessage.class, new TripleParser());
        registry.register(BuzzMessage.class, new SetupHandler());
        registry.register(PresenceMessage.class, new PresenceMessageParser());
        registry.register(KeyValue.class, new PairParser());
        registry.register(NamedText.class, new TextValueParser());
        registry.register(FriendListMessage.class, new SafeTripleParser());
        registry.register(ValueHolder.class, new TripleValueParser());
        registry.register(FriendRequestMessage.class, new IndexedRecordParser());
        registry.register(GroupInvitation.class, new PacketParser());
        registry.register(MemberLeftMessage.class, new KeyValueParser());
        registry.register(InviteDeclinedMessage.class, new JoinHandler());
        registry.register(JoinMessage.class, new JoinMessageParser());
        registry.register(GroupChatMessage.class, new LabeledParser());
        registry.register(ItemRecord.class, new FourFieldParser());
    }

    // Decodes a hex string into signed bytes.
    private byte[] hexToBytes(String hex)
    {
        char[] chars;
        int count;
        // Two hex digits make one byte, so count is half the character count and an odd trailing
        // digit is ignored.
        byte bytes[] = new byte[count = (chars = hex.toCharArray()).length / 2];
        for(int i = 0; i < count; i++)
        {
            int value;
            // The first digit of a pair is shifted four bits up and ORed with the second. Example:
            // "7f80" gives 0x7f = 127, which stays 127, and 0x80 = 128, which exceeds 127 and
            // becomes 128 - 256 = -128.
            if((value = Character.digit(chars[i << 1], 16) << 4 | Character.digit(chars[(i << 1) + 1], 16)) > 127)
                value -= 256;
            bytes[i] = (byte)value;
        }

        return bytes;
    }

    // Collects hex-encoded image chunks; on "END" decodes them into a cached avatar or the own sprite.
    private void handleImageChunk(String line)
    {
        String parts[];
        // Lines need at least five comma-separated fields: field 1 picks the target, field 2 is
        // the cache key, field 3 starting with '0' marks a first chunk, and field 4 is hex data or
        // the END marker. Null or shorter lines are ignored.
        if(line != null && (parts = StringSplitter.split(line, ',')).length >= 5)
        {
            // A first chunk empties the shared buffer, so data left from an earlier unfinished
            // image is dropped before this chunk's data is added.
            if(parts[3].startsWith("0"))
                ChatScreen.setImageBuffer(context, "");
            // A target starting with 'a' feeds the avatar cache under the key in field 2; any
            // other target feeds the user's own picture.
            if(parts[1].startsWith("a"))
            {
                if(parts[4].startsWith("END"))
                {
                    // Once the cache holds ten or more images, entries whose key names no room in
                    // getRooms are evicted before the new image goes in. Entries that still have a
                    // room stay, so the cache can grow past ten.
                    if(ChatScreen.getImageCache(context).size() > 9)
                    {
                        Enumeration enumeration = ChatScreen.getImageCache(context).keys();
                        while(enumeration.hasMoreElements())
                        {
                            String key = (String)enumeration.nextElement();
                            ChatRoom room = (ChatRoom)ChatScreen.getRooms(context).get(key);
                            if(null == room)
                                ChatScreen.getImageCache(context).remove(key);
                        }
                    }
                    // All collected chunks are decoded at once. A failed image creation is
                    // swallowed, which leaves no avatar for that key, and the buffer is cleared
                    // either way.
                    byte bytes[] = hexToBytes(ChatScreen.getImageBuffer(context));
                    try
                    {
                        ChatScreen.getImageCache(context).put(parts[2], Image.createImage(bytes, 0, bytes.length));
                    } catch(IllegalStateException ex) { }
                    catch(Exception ex) { }
                    ChatScreen.setImageBuffer(context, "");
                } else
                {
                    // A chunk that is not the last one only accumulates; nothing is decoded until
                    // the END marker arrives.
                    ChatScreen.appendImageData(context, parts[4]);
                }
            } else
            if(parts[4].startsWith("END"))
            {
                byte bytes[] = hexToBytes(ChatScreen.getImageBuffer(context));
                try
                {
                    // The own picture becomes a Sprite and its bytes are kept. The record store is
                    // created if absent and receives three records in this order: the day of the
                    // month (Calendar field 5), the session id as text, then the raw image bytes.
                    ChatScreen.setOwnPicture(context, new Sprite(Image.createImage(bytes, 0, bytes.length)));
                    RecordStore store = null;
                    store = RecordStore.openRecordStore("yoYo1", true);

                    Date d = new Date();
                    Calendar c;
                    (c = Calendar.getInstance()).setTime(d);
                    // On the 7th of a month, for example, this stores the bytes of "7".
                    String n = c.get(5) + "";
                    store.addRecord(n.getBytes(), 0, n.getBytes().length);
                    n = ChatScreen.getSessionId(context) + "";
                    store.addRecord(n.getBytes(), 0, n.getBytes().length);
                    store.addRecord(bytes, 0, bytes.length);
                    store.closeRecordStore();
                }
                catch(IllegalStateException ex) { }
                catch(Exception ex) { }
                // The buffer is emptied even when storing failed, so the next image starts from
                // nothing.
                ChatScreen.setImageBuffer(context, "");
            } else
            {
                ChatScreen.appendImageData(context, parts[4]);
            }
        }
    }

    public final void run()
    {
        try
        {
            // Each pass sleeps 10 ms before taking the lock; an interrupt during the sleep reaches
            // the InterruptedException handler, and the pass returns without touching the queue.
            Thread.sleep(10L);
            // Everything below runs under the queue's monitor, including all helpers called from
            // here, so producers block until the pass finishes or waits.
            synchronized(queue)
            {
                if(queue.size() > 0)
                {
                    currentCommand = null;
                    // Only the head element is taken; later lines wait for later calls of run.
                    currentCommand = (String)queue.elementAt(0);
                    ChatScreen.setBusy(context, true);
                    ChatScreen.setDataSize(context, currentCommand.length());
                    // Shows the running byte total in whole kilobytes, rounded down: 5000 bytes
                    // gives 5000 / 1024 = 4 and the text "4KB".
                    int kbytes = ChatScreen.getTotalBytes(context) / 1024;
                    ChatScreen.setSizeText(context, (new StringBuffer()).append("").append(kbytes).append("KB").toString());
                    // The line is removed before any handling, so a line that throws later is
                    // dropped rather than retried; notifyAll wakes every thread waiting on the
                    // queue.
                    queue.removeElementAt(0);
                    queue.notifyAll();
                    // When not logged in, the dequeued line is discarded unprocessed.
                    // currentCommand keeps its value, because this return skips the reset at the
                    // end of the block.
                    if(!ChatScreen.isLoggedIn(context))
                        return;
                    if(currentCommand != null)
                    {
                        // The blocks for "off", "logon", the no-action prefix and the acted prefix
                        // are separate ifs, and two else-if chains follow them, so one line can
                        // reach a branch in each group.
                        if(currentCommand.startsWith("off"))
                        {
                            ChatScreen.setConnecting(context, false);
                            ChatScreen.setWaiting(context, false);
                            ChatScreen.setDialogKind(context, (byte)6);
                            ChatScreen.setLoggingIn(context, true);
                            // Skips the first four characters, the prefix and its separator, so
                            // "off:5" yields the payload "5". A line shorter than four characters
                            // throws here, outside the inner try, and run's catch swallows it.
                            String payload = currentCommand.substring(4, currentCommand.length());
                            try
                            {
                                // Codes 1 to 7 pick a message from a text array indexed by level -
                                // 1, so level 1 selects the first entry. Codes 1, 2, 3, 4 and 7
                                // then advance the round directly, and codes without a case show
                                // no new text.
                                switch(Integer.parseInt(payload.trim()))
                                {
                                case 1: // '\001'
                                    ChatScreen.setDisplayText(context, ChatScreen.getWrongPasswordTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    ChatScreen.nextRound(context);
                                    break;

                                case 2: // '\002'
                                    ChatScreen.setDisplayText(context, ChatScreen.getUnknownUserTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    ChatScreen.nextRound(context);
                                    break;

                                case 3: // '\003'
                                    ChatScreen.setDisplayText(context, ChatScreen.getConnectFailedTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    ChatScreen.nextRound(context);
                                    break;

                                case 4: // '\004'
                                    ChatScreen.setDisplayText(context, ChatScreen.getLoggedInElsewhereTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    ChatScreen.nextRound(context);
                                    break;

                                case 5: // '\005'
                                    ChatScreen.setDisplayText(context, ChatScreen.getConnectionLostTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    // Fewer than three rounds starts a new AsyncRunner, which resets the session.
                                    // From the third round on, it only advances.
                                    if(ChatScreen.getLoginAttempts(context) < 3)
                                    {
                                        ChatScreen.setConnecting(context, true);
                                        ChatScreen.setLoggingIn(context, false);
                                        ChatScreen.countRound(context);
                                        ChatScreen.setActive(context, true);
                                        new AsyncRunner(context);
                                    } else
                                    {
                                        ChatScreen.nextRound(context);
                                    }
                                    break;

                                case 6: // '\006'
                                    // Code 6 stops the audio. In stage 2 or 14 it shows a closing
                                    // text and advances the round; in any other stage it only sets
                                    // the connecting flag again and clears the logging-in flag.
                                    ChatScreen.getAudioPlayer(context).stop();
                                    if(ChatScreen.getStage(context) == 2 || ChatScreen.getStage(context) == 14)
                                    {
                                        if(!ChatScreen.isAlternate(context))
                                            ChatScreen.setDisplayText(context, ChatScreen.getSessionEndedTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                        else
                                            ChatScreen.setDisplayText(context, ChatScreen.getConnectionLostTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                        ChatScreen.nextRound(context);
                                    } else
                                    {
                                        ChatScreen.setConnecting(context, true);
                                        ChatScreen.setLoggingIn(context, false);
                                    }
                                    break;

                                case 7: // '\007'
                                    ChatScreen.setDisplayText(context, ChatScreen.getMaintenanceTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                    ChatScreen.nextRound(context);
                                    break;
                                }
                                // The payload is parsed a second time to set the login phase. Any
                                // code of 10 or more sets phase 2, as for the "off:10" line that
                                // parseChannelList enqueues on a parse error. Smaller codes set
                                // phase 1 only when isLoggedIn is false.
                                if(Integer.parseInt(payload.trim()) >= 10)
                                    ChatScreen.setLoginPhase(context, (byte)2);
                                else
                                if(!ChatScreen.isLoggedIn(context))
                                    ChatScreen.setLoginPhase(context, (byte)1);
                            }
                            catch(Exception e)
                            {
                                // A non-numeric payload fails at the first parse and ends up here,
                                // showing the connection-lost text instead.
                                ChatScreen.setDisplayText(context, ChatScreen.getConnectionLostTexts(context)[-1 + ChatScreen.getLevel(context)]);
                            }
                        }
                        // Login success: outside stages 2 and 14 it runs the post-login sequence,
                        // the same one the friend-list branch runs, and in every stage it resets
                        // the attempt counter.
                        if(currentCommand.equalsIgnoreCase("logon"))
                        {
                            if(ChatScreen.getStage(context) != 2 && ChatScreen.getStage(context) != 14)
                            {
                                ChatScreen.setLoginPhase(context, (byte)2);
                                // The saved status note is sent only while the attempt counter is
                                // zero and the note is non-empty.
                                if(ChatScreen.getLoginAttempts(context) == 0 && ChatScreen.getStatusNote(context).length() > 0)
                                    ChatScreen.getClient(context).sendUser(ChatScreen.getStatusNote(context), false);
                                // An account that is not activated gets the welcome dialog;
                                // resetScreen first clears any dialog already showing, so the new
                                // one replaces it.
                                if(!ChatScreen.isActivated(context))
                                {
                                    if(ChatScreen.isDialogShown(context))
                                        context.resetScreen();
                                    ChatScreen.setDialogShown(context, true);
                                    ChatScreen.setNeedsRefresh(context, true);
                                    ChatScreen.setDialogKind(context, (byte)10);
                                    ChatScreen.setDisplayText(context, ChatScreen.getWelcomeTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                }
                                ChatScreen.setRoomName(context, "0");
                                // After the room name is set to "0", status, contacts and messages
                                // are synced in this order, then "UPD" is sent with "altp" as the
                                // first argument.
                                ChatScreen.getClient(context).syncStatus();
                                ChatScreen.getClient(context).syncContacts();
                                ChatScreen.getClient(context).syncMessages();
                                ChatScreen.getClient(context).sendText("altp", "UPD");
                            }
                            ChatScreen.setLoginAttempts(context, 0);
                        }
                        // Marks the account as not activated and shows a dialog. A line with at
                        // least three ':' fields carries "a,b" in field 1 and the dialog text in
                        // field 2: "X:foo,bar:Hi" sets nameA "foo" and nameB "bar" and shows "Hi".
                        // Shorter lines show the level's not-activated text instead.
                        if(currentCommand.startsWith(ProtocolCodes.noActionCmd))
                        {
                            if(ChatScreen.isDialogShown(context))
                                context.resetScreen();
                            ChatScreen.setDialogShown(context, true);
                            ChatScreen.setNeedsRefresh(context, true);
                            ChatScreen.setDialogKind(context, (byte)11);
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 3)
                            {
                                // Field 1 must contain a comma and is cut at the first one, so
                                // "a,b,c" gives "a" and "b,c".
                                ChatScreen.setNameA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setNameB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                                ChatScreen.setDisplayText(context, parts[2]);
                            } else
                            {
                                ChatScreen.setDisplayText(context, ChatScreen.getNotActivatedTexts(context)[-1 + ChatScreen.getLevel(context)]);
                            }
                            ChatScreen.setActivated(context, false);
                            // The own picture is requested only while none is loaded, with "bs" in
                            // secure mode and "bb" otherwise, each followed by the local key.
                            if(ChatScreen.getOwnPicture(context) == null)
                            {
                                if(ChatScreen.useSecureMode(context))
                                    ChatScreen.getClient(context).sendRequest("0", "bs", ChatScreen.getLocalKey(context));
                                else
                                    ChatScreen.getClient(context).sendRequest("0", "bb", ChatScreen.getLocalKey(context));
                            }
                        }
                        // Activated: closes the dialog only when its kind is 10, the welcome kind
                        // set above, and reads optional "a,b" names from field 1 with the same
                        // comma split.
                        if(currentCommand.startsWith(ProtocolCodes.actedCmd))
                        {
                            ChatScreen.setActivated(context, true);
                            if(ChatScreen.getDialogKind(context) == 10)
                                ChatScreen.setDialogShown(context, false);
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                            {
                                ChatScreen.setNameA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setNameB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                            }
                            if(ChatScreen.getOwnPicture(context) == null)
                            {
                                if(ChatScreen.useSecureMode(context))
                                    ChatScreen.getClient(context).sendRequest("0", "bs", ChatScreen.getLocalKey(context));
                                else
                                    ChatScreen.getClient(context).sendRequest("0", "bb", ChatScreen.getLocalKey(context));
                            }
                        }
                        // First else-if chain. A direct message is routed by its lowercased
                        // sender.
                        if(currentCommand.startsWith(ProtocolCodes.friendResponseCmd))
                        {
                            currentParser = registry.lookup(PrivateMessage.class);
                            textMessage = (PrivateMessage)currentParser.parse(currentCommand);
                            if(textMessage != null)
                            {
                                userKey = textMessage.getUser().toLowerCase();
                                messageText = textMessage.getText();
                                ChatScreen.setRefreshing(context, false);
                                // Text from "altp" is passed through resolveAltp and run as an
                                // "index#payload" command by handleServerCommand. Text from "dict"
                                // goes to the text box. Any other sender's text becomes a chat
                                // line in the room keyed by that name.
                                if(userKey.equalsIgnoreCase("altp"))
                                {
                                    messageText = ChatScreen.resolveAltp(context, messageText);
                                    handleServerCommand(messageText);
                                } else
                                if(userKey.equalsIgnoreCase("dict"))
                                {
                                    if(ChatScreen.getTextBox(context) != null)
                                    {
                                        // The text after the first '|' is shown. Without a '|',
                                        // indexOf gives -1, so +1 is 0 and the whole text is
                                        // kept. Both '&' and '%' become line breaks.
                                        messageText = messageText.substring(messageText.indexOf("|") + 1);
                                        messageText = messageText.replace('&', '\n');
                                        messageText = messageText.replace('%', '\n');
                                        ChatScreen.getTextBox(context).setText(messageText, true);
                                    }
                                } else
                                {
                                    appendChatLine(userKey, messageText);
                                }
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.sendBuzzCmd))
                        {
                            // A buzz is posted as the fixed text "Buzz!!!", which appendChatLine
                            // checks to add one more vibration when vibration is on.
                            currentParser = registry.lookup(BuzzMessage.class);
                            buzzMessage = (BuzzMessage)currentParser.parse(currentCommand);
                            if(buzzMessage != null)
                            {
                                userKey = buzzMessage.getUser().toLowerCase();
                                messageText = buzzMessage.getText();
                                ChatScreen.setRefreshing(context, false);
                                appendChatLine(userKey, "Buzz!!!");
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.inviteVibeCmd))
                        {
                            // Presence update for a profile found by lowercased name: level 12 and
                            // other levels take different paths, and the parsed message is dropped
                            // at the end of the branch.
                            currentParser = registry.lookup(PresenceMessage.class);
                            presenceMessage = (PresenceMessage)currentParser.parse(currentCommand);
                            userKey = presenceMessage.getUser().toLowerCase();
                            ProfileData profile;
                            if((profile = context.findProfile(userKey)) != null)
                            {
                                profile.level = presenceMessage.getLevel();
                                // Level 12 clears the note. If the profile's online flag is set,
                                // the flag is cleared and the user is alerted with sound, an 800
                                // ms vibration and a dialog reading the name, ":Online, " and the
                                // level's friend-online text.
                                if(profile.level == 12)
                                {
                                    if(!ChatScreen.isMessageShown(context))
                                    {
                                        ChatScreen.setLastMessage(context, profile.name);
                                        ChatScreen.setMessageType(context, (byte)2);
                                        ChatScreen.setLineMode(context, 1);
                                        ChatScreen.setShowMessage(context, true);
                                    }
                                    profile.note = "";
                                    if(profile.online)
                                    {
                                        profile.online = false;
                                        try
                                        {
                                            if(ChatScreen.getSoundPlayer(context) != null)
                                                ChatScreen.getSoundPlayer(context).start();
                                        }
                                        catch(MediaException ex) { }
                                        Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
                                        if(ChatScreen.isDialogShown(context))
                                            context.resetScreen();
                                        ChatScreen.setDialogShown(context, true);
                                        ChatScreen.setNeedsRefresh(context, true);
                                        ChatScreen.setDialogKind(context, (byte)12);
                                        ChatScreen.setDisplayText(context, (new StringBuffer()).append(profile.name).append(":Online, ").append(ChatScreen.getFriendOnlineTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                                    }
                                } else
                                {
                                    // Other levels: a note other than the literal "null" replaces
                                    // the stored one. A "null" note clears it only for levels 1, 2
                                    // and 9, so other levels keep the old note.
                                    if(!presenceMessage.getNote().equals("null"))
                                        profile.note = presenceMessage.getNote();
                                    else
                                    if(profile.level == 1 || profile.level == 9 || profile.level == 2)
                                        profile.note = "";
                                    if(!ChatScreen.isMessageShown(context))
                                    {
                                        ChatScreen.setLastMessage(context, profile.name);
                                        ChatScreen.setMessageType(context, (byte)1);
                                        ChatScreen.setLineMode(context, 1);
                                        ChatScreen.setShowMessage(context, true);
                                    }
                                    // After each such presence change, the paint index and paint
                                    // state return to 0 and the selection to -1, as in the status
                                    // branch below.
                                    ChatScreen.setPaintIndex(context, 0);
                                    ChatScreen.setPaintState(context, (byte)0);
                                    ChatScreen.setSelection(context, (byte)-1);
                                }
                            }
                            currentParser = null;
                            presenceMessage = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.offlineCmd))
                        {
                            // Offline messages are posted like direct messages, keyed by the
                            // lowercased sender.
                            currentParser = registry.lookup(KeyValue.class);
                            offlineMessage = (KeyValue)currentParser.parse(currentCommand);
                            if(offlineMessage != null)
                            {
                                userKey = offlineMessage.getKey().toLowerCase();
                                messageText = offlineMessage.getValue();
                                appendChatLine(userKey, messageText);
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.newUserMatchCmd))
                        {
                            currentParser = registry.lookup(NamedText.class);
                            nameMessage = (NamedText)currentParser.parse(currentCommand);
                            // A name of "0" is shown as "1"; any other text is shown as it is,
                            // with message type 0.
                            if(nameMessage.getText().equalsIgnoreCase("0"))
                                ChatScreen.setLastMessage(context, "1");
                            else
                                ChatScreen.setLastMessage(context, nameMessage.getText());
                            ChatScreen.setLineMode(context, 1);
                            ChatScreen.setMessageType(context, (byte)0);
                            ChatScreen.setShowMessage(context, true);
                            nameMessage = null;
                        }
                        // Second chain, checked for every line regardless of what the first chain
                        // did.
                        if(currentCommand.startsWith(ProtocolCodes.friendListCmd))
                        {
                            ChatScreen.setStatusMsg(context, ChatScreen.getLoadingFriendsTexts(context)[-1 + ChatScreen.getLevel(context)]);
                            currentParser = registry.lookup(FriendListMessage.class);
                            friendListMessage = (FriendListMessage)currentParser.parse(currentCommand);
                            if(friendListMessage != null)
                            {
                                // In alternate mode the list is filled only while it is still
                                // empty, so later friend-list lines add no channels there.
                                // Otherwise every line is parsed into pendingChannels and handed
                                // over.
                                if(!ChatScreen.isAlternate(context) || ChatScreen.getFriendList(context).isEmpty())
                                {
                                    parseChannelList(friendListMessage.getText());
                                    ChatScreen.setFriendList(context, pendingChannels);
                                    ChatScreen.setActive(context, false);
                                }
                                friendListMessage = null;
                            }
                            // Repeats the logon sequence, so a friend-list line also completes the
                            // login steps.
                            if(ChatScreen.getStage(context) != 2 && ChatScreen.getStage(context) != 14)
                            {
                                ChatScreen.setLoginPhase(context, (byte)2);
                                if(ChatScreen.getLoginAttempts(context) == 0 && ChatScreen.getStatusNote(context).length() > 0)
                                    ChatScreen.getClient(context).sendUser(ChatScreen.getStatusNote(context), false);
                                if(!ChatScreen.isActivated(context))
                                {
                                    if(ChatScreen.isDialogShown(context))
                                        context.resetScreen();
                                    ChatScreen.setDialogShown(context, true);
                                    ChatScreen.setNeedsRefresh(context, true);
                                    ChatScreen.setDialogKind(context, (byte)10);
                                    ChatScreen.setDisplayText(context, ChatScreen.getWelcomeTexts(context)[-1 + ChatScreen.getLevel(context)]);
                                }
                                ChatScreen.setRoomName(context, "0");
                                ChatScreen.getClient(context).syncStatus();
                                ChatScreen.getClient(context).syncContacts();
                                ChatScreen.getClient(context).syncMessages();
                                ChatScreen.getClient(context).sendText("altp", "UPD");
                            }
                            ChatScreen.setLoginAttempts(context, 0);
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.loadStatusCmd))
                        {
                            ChatScreen.setStatusMsg(context, ChatScreen.getLoadingFriendsTexts(context)[-1 + ChatScreen.getLevel(context)]);
                            currentParser = registry.lookup(ValueHolder.class);
                            if((statusMessage = (ValueHolder)currentParser.parse(currentCommand)) != null)
                            {
                                if(!ChatScreen.isMessageShown(context))
                                {
                                    // The popup shows the status value up to its first '&':
                                    // "bob&busy%ann&away" shows "bob". A value without '&' throws
                                    // here and is swallowed by run's catch.
                                    ChatScreen.setLastMessage(context, statusMessage.getValue().substring(0, statusMessage.getValue().indexOf("&")));
                                    ChatScreen.setLineMode(context, 1);
                                    ChatScreen.setMessageType(context, (byte)1);
                                    ChatScreen.setShowMessage(context, true);
                                }
                                // applyPlayerStatus then walks every "name&value" pair of the same
                                // value.
                                applyPlayerStatus(statusMessage.getValue());
                                statusMessage = null;
                                ChatScreen.setPaintIndex(context, 0);
                                ChatScreen.setPaintState(context, (byte)0);
                                ChatScreen.setSelection(context, (byte)-1);
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.authorizeCmd))
                        {
                            currentParser = registry.lookup(FriendRequestMessage.class);
                            FriendRequestMessage request;
                            if((request = (FriendRequestMessage)currentParser.parse(currentCommand)) != null)
                            {
                                // Only request code 3 is handled, by a dialog of kind 7; other
                                // codes are parsed and then ignored.
                                switch(request.getCode())
                                {
                                case 3: // '\003'
                                    if(ChatScreen.isDialogShown(context))
                                        context.resetScreen();
                                    ChatScreen.setDisplayText(context, (new StringBuffer()).append(request.getRequester()).append(ChatScreen.getFriendRequestTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                                    // The request note is shown in double quotes unless it is the
                                    // literal "null", and lastValue keeps the requester's name.
                                    if(!request.getValue().equalsIgnoreCase("null"))
                                        ChatScreen.setQuestionText(context, (new StringBuffer()).append("\"").append(request.getValue()).append("\"").toString());
                                    else
                                        ChatScreen.setQuestionText(context, "");
                                    ChatScreen.setDialogKind(context, (byte)7);
                                    ChatScreen.setDialogShown(context, true);
                                    ChatScreen.setNeedsRefresh(context, true);
                                    ChatScreen.setLastValue(context, request.getRequester());
                                    break;
                                }
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.confirmInviteCmd))
                        {
                            currentParser = registry.lookup(GroupInvitation.class);
                            GroupInvitation message;
                            if((message = (GroupInvitation)currentParser.parse(currentCommand)) != null)
                            {
                                message.getAllRecipients();
                                // Invitations whose sender equals the local key are ignored.
                                // Others show a dialog of kind 8 and open the group room at once.
                                if(!message.getSender().equals(ChatScreen.getLocalKey(context)))
                                {
                                    if(ChatScreen.isDialogShown(context))
                                        context.resetScreen();
                                    ChatScreen.setDisplayText(context, (new StringBuffer()).append(message.getSender()).append(ChatScreen.getGroupInviteTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                                    ChatScreen.setQuestionText(context, (new StringBuffer()).append("\"").append(message.getBody()).append("\"").toString());
                                    ChatScreen.setDialogKind(context, (byte)8);
                                    ChatScreen.setSenderName(context, message.getSubject());
                                    ChatScreen.setDialogShown(context, true);
                                    ChatScreen.setNeedsRefresh(context, true);
                                    openGroupRoom(message.getSubject(), message.getAllRecipients(), "");
                                }
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.confirmLogoffCmd))
                        {
                            // Server room keys are translated through getRoomIdMap, which
                            // openGroupRoom fills; lines for unmapped rooms are ignored.
                            currentParser = registry.lookup(MemberLeftMessage.class);
                            MemberLeftMessage logoff;
                            if((logoff = (MemberLeftMessage)currentParser.parse(currentCommand)) != null)
                            {
                                String key;
                                if((key = (String)ChatScreen.getRoomIdMap(context).get(logoff.getRoomKey())) != null)
                                {
                                    appendChatLine(key, (new StringBuffer()).append(logoff.getUserId()).append(ChatScreen.getLeftRoomTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                                    ChatRoom room;
                                    if((room = (ChatRoom)ChatScreen.getRooms(context).get(key)) != null)
                                        room.members.removeElement(logoff.getUserId());
                                    int i = 0;
                                    do
                                    {
                                        if(i >= room.members.size())
                                            break;
                                        i++;
                                    } while(true);
                                }
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.confirmDeclineCmd))
                        {
                            currentParser = registry.lookup(InviteDeclinedMessage.class);
                            InviteDeclinedMessage decline;
                            if((decline = (InviteDeclinedMessage)currentParser.parse(currentCommand)) != null)
                            {
                                String key;
                                if((key = (String)ChatScreen.getRoomIdMap(context).get(decline.getRoomKey())) != null)
                                    appendChatLine(key, (new StringBuffer()).append(decline.getUserId()).append(ChatScreen.getDeclinedTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.confirmLoginCmd))
                        {
                            currentParser = registry.lookup(JoinMessage.class);
                            JoinMessage join;
                            if((join = (JoinMessage)currentParser.parse(currentCommand)) != null)
                            {
                                String key;
                                if((key = (String)ChatScreen.getRoomIdMap(context).get(join.getRoomKey())) != null)
                                {
                                    appendChatLine(key, (new StringBuffer()).append(join.getUserId()).append(ChatScreen.getJoinedRoomTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                                    ChatRoom room;
                                    // The joining user is added only when not already a member, so
                                    // repeated join lines add no duplicate entries.
                                    if((room = (ChatRoom)ChatScreen.getRooms(context).get(key)) != null && !room.members.contains(join.getUserId()))
                                        room.members.addElement(join.getUserId());
                                    int i = 0;
                                    do
                                    {
                                        if(i >= room.members.size())
                                            break;
                                        i++;
                                    } while(true);
                                }
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.confirmMsgCmd))
                        {
                            currentParser = registry.lookup(GroupChatMessage.class);
                            GroupChatMessage notice;
                            if((notice = (GroupChatMessage)currentParser.parse(currentCommand)) != null)
                            {
                                String key;
                                if((key = (String)ChatScreen.getRoomIdMap(context).get(notice.getRoomKey())) != null)
                                    appendChatLine(key, (new StringBuffer()).append(notice.getSender()).append(": ").append(notice.getText()).toString());
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.vasResultCmd))
                        {
                            currentParser = registry.lookup(ItemRecord.class);
                            ItemRecord item;
                            if((item = (ItemRecord)currentParser.parse(currentCommand)) != null)
                            {
                                // Players are stored under their id as a decimal string, and the
                                // room is found by that player's name; only an existing room's
                                // playerInfo gets the new name, level and status.
                                PlayerInfo player = (PlayerInfo)ChatScreen.getPlayers(context).get((new StringBuffer()).append("").append(item.getId()).toString());
                                ChatRoom room;
                                if((room = (ChatRoom)ChatScreen.getRooms(context).get(player.name)) != null)
                                {
                                    room.playerInfo.name = item.getName();
                                    room.playerInfo.level = item.getLevel();
                                    room.playerInfo.status = item.getStatus();
                                }
                            }
                            currentParser = null;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.favoriteAvailCmd))
                        {
                            context.mode = 1;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.loginFeedbackAltCmd))
                        {
                            // Any '0' anywhere in the line, prefix included, selects mode 1;
                            // otherwise mode is 2.
                            if(currentCommand.indexOf("0") >= 0)
                                context.mode = 1;
                            else
                                context.mode = 2;
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.inventoryCodeCmd))
                        {
                            String parts[];
                            // The same "a,b" split at the first comma as in the other code lines,
                            // so field 1 needs a comma. The game, score and lucky branches below
                            // work the same way.
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                            {
                                ChatScreen.setInventoryA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setInventoryB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.gameCodeCmd))
                        {
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                            {
                                ChatScreen.setGameA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setGameB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.scoreCodeCmd))
                        {
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                            {
                                ChatScreen.setScoreA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setScoreB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.luckyCodeCmd))
                        {
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                            {
                                ChatScreen.setLuckyA(context, parts[1].substring(0, parts[1].indexOf(",")));
                                ChatScreen.setLuckyB(context, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.pointsCmd))
                        {
                            // Every field after the first is "slot,value" with a 1-based slot:
                            // "P:1,50:3,20" stores 50 at index 0 and 20 at index 2. A field that
                            // fails is skipped by the inner catch, and the remaining fields still
                            // apply.
                            String parts[] = StringSplitter.split(currentCommand, ':');
                            int value = 0;
                            int slot = 0;
                            int count;
                            if((count = parts.length) >= 2)
                            {
                                for(int m = 1; m < count; m++)
                                    try
                                    {
                                        slot = Integer.parseInt(parts[m].substring(0, parts[m].indexOf(",")));
                                        value = Integer.parseInt(parts[m].substring(parts[m].indexOf(",") + 1, parts[m].length()));
                                        if(slot - 1 <= ChatScreen.getPointArray(context).length)
                                            ChatScreen.getPointArray(context)[slot - 1] = value;
                                    } catch(Exception ex) { }

                            }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.impersonateCmd))
                        {
                            try
                            {
                                // Takes everything after the first ':' and parses it as the player
                                // index. A line without ':' gives indexOf -1, so the whole line is
                                // parsed. Bad input is ignored.
                                String payload = currentCommand.substring(currentCommand.indexOf(":") + 1).trim();
                                ChatScreen.setPlayerIndex(context, Integer.parseInt(payload));
                            }
                            catch(Exception ex) { }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.updateUvtCmd))
                        {
                            String parts[];
                            if((parts = StringSplitter.split(currentCommand, ':')).length >= 2)
                                try
                                {
                                    // Field 1 must parse as a byte, from -128 to 127; anything
                                    // else leaves the flag unchanged.
                                    ChatScreen.setUvtFlag(context, Byte.parseByte(parts[1].trim()));
                                }
                                catch(Exception ex) { }
                        } else
                        if(currentCommand.startsWith(ProtocolCodes.imageCmd))
                            handleImageChunk(currentCommand);
                    }
                } else
                {
                    // Empty queue: waits up to 100 ms, which releases the lock so producers can
                    // add lines, and then the pass ends.
                    queue.wait(100L);
                }
                // Cleared after every pass that finishes inside the lock, including passes that
                // found nothing.
                currentCommand = null;
            }
        }
        catch(InterruptedException ex)
        {
            // Interrupts and null pointers end the pass quietly, and other exceptions are
            // swallowed. In each case the line has already been dequeued, so it is not seen again.
            return;
        }
        catch(NullPointerException ex)
        {
            return;
        }
        catch(Exception ex) { }
    }

    /**
     * Runs an "index#payload" command and uses only fields 0 and 1: "3#Hello" shows a dialog of
     * kind 9 with the text "Hello". An unknown index does nothing, and an exception leaves the
     * state as far as the command got.
     */
    private void handleServerCommand(String body)
    {
        String parts[] = StringSplitter.split(body, '#');
        int index = 0;
        if(parts != null && parts.length >= 2)
            try
            {
                index = Integer.parseInt(parts[0]);
                // Indices 1, 2 and 4 or 5 build one quiz question across several lines: 1 creates
                // it with key and text, 2 fills its four options, and 4 or 5 add the detail and
                // file it under its key.
                switch(index)
                {
                case 0: // '\0'
                    // Starts a new round for the given room: the timer, answered, can-send and
                    // sending-room flags are reset before the wait.
                    ChatScreen.setRoomName(context, parts[1]);
                    ChatScreen.setTimerValue(context, 0);
                    ChatScreen.setAnswered(context, false);
                    ChatScreen.setCanSend(context, false);
                    ChatScreen.setSendingRoom(context, false);
                    // Blocks this thread for three seconds, so no other queued line is handled
                    // during that time. Waiting on the queue lets producers add lines meanwhile, and
                    // a wake-up by a new line waits out the rest of the three seconds.
                    long wakeAt = System.currentTimeMillis() + 3000L;
                    for(long left = 3000L; left > 0; left = wakeAt - System.currentTimeMillis())
                        queue.wait(left);
                    // After the wait, stage 14 with sound on restarts a looping tune, and a retry
                    // count above 1 sends "GET:" plus that count, for example "GET:3".
                    if(ChatScreen.isSoundOn(context) && ChatScreen.getStage(context) == 14)
                    {
                        ChatScreen.getAudioPlayer(context).stop();
                        ChatScreen.getAudioPlayer(context).play("/sound/6.mid", true);
                    }
                    if(ChatScreen.getRetryCount(context) > 1)
                        ChatScreen.getClient(context).sendText("altp", (new StringBuffer()).append("GET:").append(ChatScreen.getRetryCount(context)).toString());
                    break;

                case 1: // '\001'
                    ChatScreen.setIncomingQuestion(context, null);
                    String fields[];
                    // With "key|text" the key is stored and the title becomes a fixed prefix, the
                    // key, ": " and the text. Without a '|' the whole payload is the title and the
                    // previous key stays, so index 4 files the question under that older key.
                    if((fields = StringSplitter.split(parts[1], '|')) != null && fields.length > 1)
                    {
                        ChatScreen.setIncomingQuestionKey(context, fields[0]);
                        ChatScreen.setIncomingQuestion(context, new QuizQuestion((new StringBuffer()).append("C\u00e2u ").append(fields[0]).append(": ").append(fields[1]).toString(), "", "", "", "", ""));
                    } else
                    {
                        ChatScreen.setIncomingQuestion(context, new QuizQuestion(parts[1], "", "", "", "", ""));
                    }
                    break;

                case 2: // '\002'
                    String fields0[];
                    // Needs at least four '|' fields, which become options labelled "A. " to "D.
                    // ". It relies on the question built by index 1.
                    if((fields0 = StringSplitter.split(parts[1], '|')) != null && fields0.length >= 4)
                    {
                        ChatScreen.getIncomingQuestion(context).optionA = (new StringBuffer()).append("A. ").append(fields0[0]).toString();
                        ChatScreen.getIncomingQuestion(context).optionB = (new StringBuffer()).append("B. ").append(fields0[1]).toString();
                        ChatScreen.getIncomingQuestion(context).optionC = (new StringBuffer()).append("C. ").append(fields0[2]).toString();
                        ChatScreen.getIncomingQuestion(context).optionD = (new StringBuffer()).append("D. ").append(fields0[3]).toString();
                    }
                    break;

                case 3: // '\003'
                    if(ChatScreen.isDialogShown(context))
                        context.resetScreen();
                    ChatScreen.setDialogKind(context, (byte)9);
                    ChatScreen.setDisplayText(context, parts[1]);
                    ChatScreen.setDialogShown(context, true);
                    ChatScreen.setNeedsRefresh(context, true);
                    ChatScreen.setDisplayTimer(context, 0);
                    break;

                case 5: // '\005'
                    // Index 5 differs from index 4 only in stopping the audio first when sound is
                    // on.
                    if(ChatScreen.isSoundOn(context))
                        ChatScreen.getAudioPlayer(context).stop();
                    // falls through

                case 4: // '\004'
                    ChatScreen.getIncomingQuestion(context).detail = parts[1];
                    ChatScreen.getQuestions(context).put(ChatScreen.getIncomingQuestionKey(context), ChatScreen.getIncomingQuestion(context));
                    // Only while no question is showing is the question stored under "1" (question
                    // number 0 plus 1) loaded. Answers reset to -1, options and title are copied,
                    // the choice order becomes "ABCD", the question number 1 and the character
                    // limit 21.
                    if(ChatScreen.getQuestionNumber(context) == 0)
                    {
                        ChatScreen.setCurrentQuestion(context, (QuizQuestion)ChatScreen.getQuestions(context).get((new StringBuffer()).append("").append(1 + ChatScreen.getQuestionNumber(context)).toString()));
                        ChatScreen.setSelectedIndex(context, -1);
                        ChatScreen.setEnabled(context, false);
                        ChatScreen.setFocus(context, 0);
                        ChatScreen.getAnswers(context)[0] = -1;
                        ChatScreen.getAnswers(context)[1] = -1;
                        ChatScreen.getAnswers(context)[2] = -1;
                        ChatScreen.getAnswers(context)[3] = -1;
                        ChatScreen.setOptionA(context, ChatScreen.getCurrentQuestion(context).optionA);
                        ChatScreen.setOptionB(context, ChatScreen.getCurrentQuestion(context).optionB);
                        ChatScreen.setOptionC(context, ChatScreen.getCurrentQuestion(context).optionC);
                        ChatScreen.setOptionD(context, ChatScreen.getCurrentQuestion(context).optionD);
                        ChatScreen.setChoiceOrder(context, "ABCD");
                        ChatScreen.setQuizTitle(context, ChatScreen.getCurrentQuestion(context).question);
                        ChatScreen.setDisplayTimer(context, 0);
                        ChatScreen.setQuestionNumber(context, 1);
                        ChatScreen.setMaxChars(context, 21);
                        ChatScreen.setStartIndex(context, 0);
                    }
                    break;

                case 6: // '\006'
                    if(ChatScreen.isDialogShown(context))
                        context.resetScreen();
                    ChatScreen.setDialogKind(context, (byte)13);
                    ChatScreen.setDisplayText(context, parts[1]);
                    ChatScreen.setDialogShown(context, true);
                    ChatScreen.setNeedsRefresh(context, true);
                    ChatScreen.setDisplayTimer(context, 0);
                    break;

                case 7: // '\007'
                    if(ChatScreen.isDialogShown(context))
                        context.resetScreen();
                    ChatScreen.setDialogKind(context, (byte)15);
                    // The dialog text wraps two fixed strings around getScoreA(context) +
                    // getScoreB(context); the audio stops afterwards when sound is on.
                    ChatScreen.setDisplayText(context, (new StringBuffer()).append("B\u1ea1n \u0111\u00e3 d\u1eebng cu\u1ed9c ch\u01a1i v\u1edbi ").append(ChatScreen.getScoreA(context) + ChatScreen.getScoreB(context)).append(" \u0111i\u1ec3m, b\u1ea1n c\u00f3 mu\u1ed1n ch\u01a1i ti\u1ebfp kh\u00f4ng?").toString());
                    ChatScreen.setDialogShown(context, true);
                    ChatScreen.setNeedsRefresh(context, true);
                    ChatScreen.setDisplayTimer(context, 0);
                    if(ChatScreen.isSoundOn(context))
                        ChatScreen.getAudioPlayer(context).stop();
                    break;

                case 8: // '\b'
                    // The payload is stored as the choice order without any check.
                    ChatScreen.setChoiceOrder(context, parts[1]);
                    ChatScreen.setDisplayTimer(context, 0);
                    break;

                case 9: // '\t'
                    String fields1[] = StringSplitter.split(parts[1], '|');
                    int cursor = 0;
                    // Exactly three fields are spread over the letters present in the choice mask,
                    // in A-to-D order, and absent letters get -1: mask "ABD" with "10|20|30" gives
                    // 10, 20, -1, 30. Exactly five fields fill answers 0 to 3 from the first four,
                    // using 0 where a field is not a number. Other counts change no answer.
                    if(fields1 != null && fields1.length >= 3)
                    {
                        int count;
                        if((count = fields1.length) == 3)
                        {
                            if(ChatScreen.getChoiceMask(context).indexOf("A") >= 0)
                            {
                                // cursor is the next unused field and advances only for letters
                                // present in the mask, so with mask "BCD" letter B takes field 0.
                                ChatScreen.getAnswers(context)[0] = Integer.parseInt(fields1[0].trim());
                                cursor = 1;
                            } else
                            {
                                ChatScreen.getAnswers(context)[0] = -1;
                            }
                            if(ChatScreen.getChoiceMask(context).indexOf("B") >= 0)
                            {
                                ChatScreen.getAnswers(context)[1] = Integer.parseInt(fields1[cursor].trim());
                                cursor++;
                            } else
                            {
                                ChatScreen.getAnswers(context)[1] = -1;
                            }
                            if(ChatScreen.getChoiceMask(context).indexOf("C") >= 0)
                            {
                                ChatScreen.getAnswers(context)[2] = Integer.parseInt(fields1[cursor].trim());
                                cursor++;
                            } else
                            {
                                ChatScreen.getAnswers(context)[2] = -1;
                            }
                            if(ChatScreen.getChoiceMask(context).indexOf("D") >= 0)
                                ChatScreen.getAnswers(context)[3] = Integer.parseInt(fields1[cursor].trim());
                            else
                                ChatScreen.getAnswers(context)[3] = -1;
                        } else
                        if(count == 5)
                        {
                            for(int j = 0; j < count - 1; j++)
                                try
                                {
                                    ChatScreen.getAnswers(context)[j] = Integer.parseInt(fields1[j].trim());
                                }
                                catch(Exception e)
                                {
                                    ChatScreen.getAnswers(context)[j] = 0;
                                }

                        }
                    }
                    ChatScreen.setDisplayTimer(context, 0);
                    break;

                case 11: // '\013'
                    // Index 11 only renames the room, without the reset and the wait of index 0.
                    ChatScreen.setRoomName(context, parts[1]);
                    break;

                case 12: // '\f'
                    if(ChatScreen.getTextBox(context) != null)
                    {
                        // Applies only when a text box exists; the category is set to 2 together
                        // with the text.
                        ChatScreen.getTextBox(context).setText(parts[1], true);
                        ChatScreen.setCategory(context, 2);
                    }
                    break;

                case 13: // '\r'
                    String fields2[];
                    // Payload "code|text". Codes 5 to 11 fill slots 0 to 5 of getTexts, with code
                    // 6 appending to slot 0. Slots 1 to 5 are shown at once only when the current
                    // category equals the code, so text for another category waits in its slot.
                    if((fields2 = StringSplitter.split(parts[1], '|')) != null && fields2.length >= 2 && ChatScreen.getTextBox(context) != null)
                        switch(Integer.parseInt(fields2[0]))
                        {
                        case 5: // '\005'
                            ChatScreen.getTexts(context)[0] = fields2[1];
                            ChatScreen.getTextBox(context).setText(fields2[1], true);
                            ChatScreen.setCategory(context, 6);
                            // Code 5 also sends the chosen item, indexed as row * 8 + column
                            // because of the shift by 3: row 2, column 3 gives index 19, sent
                            // inside "QUE,<choice>,1".
                            ChatScreen.getClient(context).sendText("altp", (new StringBuffer()).append("QUE,").append(ChatScreen.getQuizChoices(context)[(ChatScreen.getRowIndex(context) << 3) + ChatScreen.getColIndex(context)]).append(",1").toString());
                            break;

                        case 6: // '\006'
                            StringBuffer buffer = new StringBuffer();
                            String texts[] = ChatScreen.getTexts(context);
                            texts[0] = buffer.append(texts[0]).append("\n\nL\u1eddi ph\u00e1n - ").append(fields2[1]).append("\n\n\u00c8 h\u00e8m...C\u00f3 'Xem th\u00eam' v\u1ec1 qu\u1ebb n\u00e0y \u0111\u1ec3 Th\u1ea7y ph\u00e1n lu\u00f4n th\u1ec3?").toString();
                            // Appends to slot 0 and redraws only while the category is 6, the one
                            // code 5 sets.
                            if(ChatScreen.getCategory(context) == 6)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[0], true);
                            break;

                        case 7: // '\007'
                            ChatScreen.getTexts(context)[1] = (new StringBuffer()).append("T\u00e0i ch\u00ednh - ").append(fields2[1]).toString();
                            if(ChatScreen.getCategory(context) == 7)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[1], true);
                            break;

                        case 8: // '\b'
                            ChatScreen.getTexts(context)[2] = (new StringBuffer()).append("C\u00f4ng danh s\u1ef1 nghi\u1ec7p - ").append(fields2[1]).toString();
                            if(ChatScreen.getCategory(context) == 8)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[2], true);
                            break;

                        case 9: // '\t'
                            ChatScreen.getTexts(context)[3] = (new StringBuffer()).append("T\u00ecnh duy\u00ean - ").append(fields2[1]).toString();
                            if(ChatScreen.getCategory(context) == 9)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[3], true);
                            break;

                        case 10: // '\n'
                            ChatScreen.getTexts(context)[4] = (new StringBuffer()).append("S\u1ee9c kh\u1ecfe - ").append(fields2[1]).toString();
                            if(ChatScreen.getCategory(context) == 10)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[4], true);
                            break;

                        case 11: // '\013'
                            ChatScreen.getTexts(context)[5] = (new StringBuffer()).append("Du h\u00e0nh - ").append(fields2[1]).toString();
                            if(ChatScreen.getCategory(context) == 11)
                                ChatScreen.getTextBox(context).setText(ChatScreen.getTexts(context)[5], true);
                            break;
                        }
                    break;

                case 14: // '\016'
                    if(ChatScreen.getTextBox(context) != null)
                        ChatScreen.getTextBox(context).setText(parts[1], true);
                    break;

                case 15: // '\017'
                    String fields3[] = StringSplitter.split(parts[1], '|');
                    // Six or more fields add an item made of two ints, a byte and three strings,
                    // and the break skips the tag forms. Otherwise field 0 is a tag: "lky" shows a
                    // dialog, "no" renames the first entry of the cached page whose id is field 1,
                    // and "bit" stores a subtitle under that id. Both "no" and "bit" read the
                    // value from field 2.
                    if(context.pagedList != null && fields3.length >= 6)
                    {
                        context.pagedList.addItem(Integer.parseInt(fields3[0]), Integer.parseInt(fields3[1]), Byte.parseByte(fields3[2]), fields3[3], fields3[4], fields3[5]);
                        break;
                    }
                    if(context.pagedList != null && fields3.length >= 2)
                    {
                        if(fields3[0].equals("lky"))
                        {
                            if(ChatScreen.isDialogShown(context))
                                context.resetScreen();
                            ChatScreen.setDialogKind(context, (byte)9);
                            ChatScreen.setDisplayText(context, fields3[1]);
                            ChatScreen.setDialogShown(context, true);
                            ChatScreen.setNeedsRefresh(context, true);
                        } else
                        if(fields3[0].equals("no"))
                        {
                            int id = Integer.parseInt(fields3[1]);
                            String value = fields3[2];
                            Vector group;
                            if((group = (Vector)context.pagedList.pageCache.get((new StringBuffer()).append("").append(id).toString())) != null)
                                ((MessageData)group.elementAt(0)).name = value;
                        } else
                        if(fields3[0].equals("bit"))
                        {
                            int id = Integer.parseInt(fields3[1]);
                            String value = fields3[2];
                            if(context.pagedList.subtitles != null)
                                context.pagedList.subtitles.put((new StringBuffer()).append("").append(id).toString(), value);
                        } else
                        if(fields3[0].equals("m"));
                    }
                    break;

                case 16: // '\020'
                    // Like index 3 but without resetScreen and without resetting the display
                    // timer.
                    ChatScreen.setDialogKind(context, (byte)9);
                    ChatScreen.setDisplayText(context, parts[1]);
                    ChatScreen.setDialogShown(context, true);
                    ChatScreen.setNeedsRefresh(context, true);
                    break;
                }
            }
            catch(Exception ex) { }
    }

    /**
     * Parses "[name]entries" into a ChatChannel, where entries are '%'-separated "name&title"
     * pairs. "[Friends]bob&hello there%ann&x" gives bob with title "hello there" and ann with
     * title "", because titles of three characters or fewer are dropped; each profile gets level
     * 12 and an empty note.
     */
    private void parseChannelList(String line)
    {
        try
        {
            int closeBracket;
            // The ']' must lie past index 0, and the name is read from index 1, so the line is
            // expected to start with '['.
            if(line != null && (closeBracket = line.indexOf("]")) > 0)
            {
                String channelKey = line.substring(1, closeBracket);
                boolean existing = true;
                ChatChannel channel;
                // An existing channel with that name gets the new profiles appended in place and
                // is not queued again; only a new channel goes into pendingChannels at the end.
                if((channel = context.findChannel(channelKey)) == null)
                {
                    (channel = new ChatChannel()).name = channelKey;
                    existing = false;
                }
                String rest;
                String entries[];
                if((entries = StringSplitter.split(rest = line.substring(closeBracket + 1), '%')) != null)
                {
                    for(int i = 0; i < entries.length;)
                    {
                        ProfileData profile = new ProfileData();
                        String fields[];
                        if((fields = StringSplitter.split(entries[i], '&')) != null && fields.length == 2)
                        {
                            // A null or empty name becomes "unknow".
                            if(fields[0] != null)
                                if(!fields[0].equals(""))
                                    profile.name = fields[0];
                                else
                                    profile.name = "unknow";
                            else
                                profile.name = "unknow";
                            if(fields[1] != null)
                                if(fields[1].length() > 3)
                                    profile.title = fields[1];
                                else
                                    profile.title = "";
                            else
                                profile.title = "";
                        } else
                        if(fields != null)
                        {
                            // An entry that does not split into exactly two fields keeps the text
                            // before its first '&' as name. An entry with no '&' at all throws,
                            // and the handler below turns that into an "off:10" line.
                            profile.name = entries[i].substring(0, entries[i].indexOf("&"));
                            profile.title = "";
                        } else
                        {
                            profile.name = "unknow";
                        }
                        // Each entry's reference is dropped once it is used, before the gc request
                        // at the end.
                        entries[i] = null;
                        profile.level = 12;
                        profile.note = "";
                        channel.profiles.addElement(profile);
                        i++;
                    }

                } else
                if(rest.length() > 0)
                {
                    ProfileData profile = new ProfileData();
                    String fields[];
                    if((fields = StringSplitter.split(rest, '&')) != null && fields.length == 2)
                    {
                        profile.name = fields[0];
                        profile.title = fields[1];
                        if(profile.title != null);
                    } else
                    if(fields != null)
                    {
                        profile.name = rest.substring(0, rest.indexOf("&"));
                        profile.title = "";
                    }
                    if(profile.name.startsWith("-"))
                        profile.level = 1;
                    else
                        profile.level = 12;
                    profile.note = "";
                    channel.profiles.addElement(profile);
                }
                if(!existing)
                    pendingChannels.addElement(channel);
            }
        }
        catch(RuntimeException e)
        {
            // A parse failure queues "off:10" and shows the exception text, and run later handles
            // that line by setting login phase 2. Locking the queue again works because Java
            // monitors are reentrant and run already holds this one.
            synchronized(queue)
            {
                queue.addElement("off:10");
                ChatScreen.setDisplayText(context, e.toString());
                queue.notify();
            }
        }
        // Garbage collection is requested after every call, whether it succeeded or failed.
        Runtime.getRuntime().gc();
    }

    /**
     * Walks '%'-separated "name&value" pairs: "bob&busy%-x&hi" sets a known bob to level 1 with
     * the note "busy", and an unknown "-x" goes to parseChannelList as a one-entry channel line.
     */
    private void applyPlayerStatus(String status)
    {
        try
        {
            int separator;
            String entries[];
            if(status != null && (entries = StringSplitter.split(status, '%')) != null)
            {
                for(int i = 0; i < entries.length;)
                {
                    // separator > 0 skips entries with no '&' and entries with an empty name.
                    if((separator = entries[i].indexOf("&")) > 0)
                    {
                        String name = entries[i].substring(0, separator);
                        String value = entries[i].substring(separator + 1, entries[i].length());
                        ProfileData profile = context.findProfile(name);
                        entries[i] = null;
                        if(profile != null)
                        {
                            profile.level = 1;
                            // Names starting with '-' never take a note here, and the literal
                            // "null" never replaces one.
                            if(!name.startsWith("-") && !value.equals("null"))
                                profile.note = value;
                            // The same online-flag alert as in the presence branch of run: the
                            // flag is cleared, then sound, an 800 ms vibration and a dialog
                            // follow.
                            if(profile.online)
                            {
                                profile.online = false;
                                try
                                {
                                    if(ChatScreen.getSoundPlayer(context) != null)
                                        ChatScreen.getSoundPlayer(context).start();
                                }
                                catch(MediaException ex) { }
                                Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
                                if(ChatScreen.isDialogShown(context))
                                    context.resetScreen();
                                ChatScreen.setDialogShown(context, true);
                                ChatScreen.setNeedsRefresh(context, true);
                                ChatScreen.setDialogKind(context, (byte)12);
                                ChatScreen.setDisplayText(context, (new StringBuffer()).append(profile.name).append(":Online, ").append(ChatScreen.getFriendOnlineTexts(context)[-1 + ChatScreen.getLevel(context)]).toString());
                            }
                        } else
                        if(name.startsWith("-"))
                            parseChannelList((new StringBuffer()).append("[Facebook]").append(name).append("&").append(value).toString());
                    }
                    i++;
                }

            }
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            // Any exception stops the walk, and the pairs after the failing one are left
            // unprocessed.
            return;
        }
        catch(NullPointerException e)
        {
            return;
        }
        catch(IllegalArgumentException x)
        {
            return;
        }
        catch(Exception ex) { }
    }

    /**
     * Creates a local group room for a server room key: the channel name is the key up to its
     * first '-', and the local key is "[channel-seq]" in lower case. Key "Bob-77" with sequence 3
     * gives "[bob-3]", mapped from "Bob-77", with members "Bob" followed by the recipients.
     */
    private void openGroupRoom(String roomKey, String members[], String text)
    {
        String channelName = roomKey.substring(0, roomKey.indexOf("-"));
        // appendChatLine runs first because it creates the room, under the lowercased key, and the
        // room is read back and mapped on the next lines under that same key.
        appendChatLine((new StringBuffer()).append("[").append(channelName).append("-").append(ChatScreen.getRoomSeq(context)).append("]").toString(), text);
        ChatRoom room = (ChatRoom)ChatScreen.getRooms(context).get((new StringBuffer()).append("[").append(channelName).append("-").append(ChatScreen.getRoomSeq(context)).append("]").toString().toLowerCase());
        ChatScreen.getRoomIdMap(context).put(roomKey, (new StringBuffer()).append("[").append(channelName).append("-").append(ChatScreen.getRoomSeq(context)).append("]").toString().toLowerCase());
        room.isGroup = true;
        room.members = new Vector();
        room.roomKey = roomKey;
        room.members.addElement(channelName);
        for(int i = 0; i < members.length; i++)
            room.members.addElement(members[i]);

        // Advancing the sequence last keeps the three key constructions above on the same number
        // and gives the next room a new one.
        ChatScreen.setRoomSeqNext(context);
    }

    // Adds a message to a room, word-wrapping it to the screen width; creates the room if it does not exist.
    private void appendChatLine(String roomKey, String line)
    {
        // matchIndex stays 0 unless a player from index 2 upward has the room's name; players are
        // keyed by decimal strings such as "2" and "3".
        int matchIndex = 0;
        if(ChatScreen.getRooms(context).get(roomKey) != null)
        {
            for(int i = 2; i <= ChatScreen.getPlayers(context).size(); i++)
            {
                PlayerInfo player;
                if((player = (PlayerInfo)ChatScreen.getPlayers(context).get((new StringBuffer()).append("").append(i).toString())).name.equalsIgnoreCase(roomKey))
                {
                    matchIndex = i;
                    break;
                }
            }

            // A room whose player index differs from the view mode gets a popup, sound and
            // vibration. Otherwise the notice depends on isAtBottom or stage 13.
            if(matchIndex != ChatScreen.getViewMode(context))
            {
                if(!ChatScreen.isMessageShown(context))
                {
                    String fullText = (new StringBuffer()).append(roomKey).append(": ").append(line).toString();
                    ChatScreen.setMessageType(context, (byte)3);
                    // Popup text wider than the screen width minus 20 loses one character at a
                    // time until the text plus "..." fits, so "bob: hello world" may end up as
                    // "bob: hello w...".
                    if(ChatScreen.getFont(context).stringWidth(fullText) > context.getWidth() - 20)
                    {
                        for(int length = fullText.length(); ; length--)
                        {
                            String shortText = fullText.substring(0, length - 1);
                            if(ChatScreen.getFont(context).stringWidth((new StringBuffer()).append(shortText).append("...").toString()) < context.getWidth() - 20)
                            {
                                ChatScreen.setLastMessage(context, (new StringBuffer()).append(shortText).append("...").toString());
                                break;
                            }
                        }

                    } else
                    {
                        ChatScreen.setLastMessage(context, (new StringBuffer()).append(roomKey).append(": ").append(line).toString());
                    }
                    ChatScreen.setLineMode(context, 1);
                    ChatScreen.setShowMessage(context, true);
                }
                if(ChatScreen.isSoundEnabled(context))
                    try
                    {
                        if(ChatScreen.getSoundPlayer(context) != null)
                            ChatScreen.getSoundPlayer(context).start();
                    }
                    catch(MediaException ex) { }
                if(ChatScreen.isVibrateOn(context))
                    Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
            } else
            {
                // When isHistoryVisible is true the notice is switched off first, and the check
                // below can switch it on again.
                if(ChatScreen.isHistoryVisible(context))
                    ChatScreen.setShowNotice(context, false);
                if(ChatScreen.isAtBottom(context) || ChatScreen.getStage(context) == 13)
                {
                    ChatScreen.setShowNotice(context, true);
                    if(ChatScreen.isSoundEnabled(context))
                        try
                        {
                            if(ChatScreen.getSoundPlayer(context) != null)
                                ChatScreen.getSoundPlayer(context).start();
                        }
                        catch(MediaException ex) { }
                    if(ChatScreen.isVibrateOn(context))
                        Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
                }
            }
            // A buzz line vibrates once more, even when the branch above has already vibrated.
            if(line.equals("Buzz!!!") && ChatScreen.isVibrateOn(context))
                Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
            ChatRoom room = (ChatRoom)ChatScreen.getRooms(context).get(roomKey);
            // Word wrap: the added trailing space lets the last word be found like the others. The
            // line grows word by word while its width stays within the screen width minus 8; the
            // first word that overflows flushes the words so far as one line, and wrapping
            // restarts on the text after them.
            String wrapped = (new StringBuffer()).append(line).append(" ").toString();
            String wordLine = "";
            String lastPart = "";
            int extra = 0;
            int spacePos = 0;
            // View mode 1 allows two more visible lines.
            if(ChatScreen.getViewMode(context) == 1)
                extra = 2;
            do
                if ((spacePos = wrapped.indexOf(" ", spacePos + 1)) == -1) {
                    // Each stored line is the text prefixed with "-1".
                    room.messages.addElement((new StringBuffer()).append("-1").append(wrapped.trim()).toString());
                    // Keeps the last maxLines + extra - 4 lines in view: with 10 max lines and
                    // extra 0 the window is 6, so 8 stored lines give a scroll offset of 2.
                    if(room.messages.size() > ChatScreen.getMaxLines(context) + extra - 4)
                        room.scrollOffset = (byte)(room.messages.size() - (ChatScreen.getMaxLines(context) + extra - 4));
                    room.channelType = Defaults.channelType;
                    room.colorIndex = ChatScreen.getColorIndex(context);
                    // Only the 50 newest lines are kept, and each dropped line lowers the scroll
                    // offset by one while it is above 0; 53 lines lose the 3 oldest.
                    if(room.messages.size() > 50)
                    {
                        for(int i = room.messages.size() - 50; i > 0; i--)
                        {
                            room.messages.removeElementAt(0);
                            if(room.scrollOffset > 0)
                                room.scrollOffset--;
                        }

                    }
                    break;
                } else if (ChatScreen.getFont(context).stringWidth(wrapped.substring(0, spacePos)) > context.getWidth() - 8) {
                    // A single word wider than a line is cut: characters come off the end until
                    // the prefix fits, that prefix becomes the line, and the remainder is wrapped
                    // next.
                    if(wordLine.length() == 0)
                    {
                        int i;
                        for(i = wrapped.length() - 1; ; i--)
                        {
                            wordLine = wrapped.substring(0, i);
                            if(ChatScreen.getFont(context).stringWidth(wordLine) < context.getWidth() - 8)
                                break;
                        }

                        wrapped = wrapped.substring(i);
                    } else
                    {
                        // Otherwise the words so far are flushed, and wrapping continues after the
                        // space that followed them.
                        wrapped = lastPart;
                    }
                    room.messages.addElement((new StringBuffer()).append("-1").append(wordLine.trim()).toString());
                    if(room.messages.size() > ChatScreen.getMaxLines(context) + extra - 4)
                        room.scrollOffset = (byte)(room.messages.size() - (ChatScreen.getMaxLines(context) + extra - 4));
                    // Resetting spacePos restarts the space search at index 1 of the shortened
                    // text.
                    spacePos = 0;
                    wordLine = "";
                } else {
                    wordLine = wrapped.substring(0, spacePos);
                    lastPart =  wrapped.substring(spacePos + 1);
                }
            while(true);
        } else
        {
            String fullText = (new StringBuffer()).append(roomKey).append(": ").append(line).toString();
            ProfileData profile;
            (profile = new ProfileData()).name = roomKey.toLowerCase();
            profile.level = 1;
            ChatRoom room = new ChatRoom(profile);
            String wrapped = (new StringBuffer()).append(line).append(" ").toString();
            String wordLine = "";
            String lastPart = "";
            int spacePos = 0;
            // The same word wrap as above, but without the scroll window and the 50-line cap; the
            // room is registered only after its last line is added.
            do
                if ((spacePos = wrapped.indexOf(" ", spacePos + 1)) == -1) {
                    room.messages.addElement((new StringBuffer()).append("-1").append(wrapped.trim()).toString());
                    room.channelType = Defaults.channelType;
                    room.colorIndex = ChatScreen.getColorIndex(context);
                    ChatScreen.getRooms(context).put(profile.name, room);
                    // After storing the room, the channel is refreshed and the conversation
                    // opened; the unread count is sent when the account is not activated or the
                    // connection type is 2.
                    context.refreshChannel(profile.name);
                    ChatScreen.getClient(context).openConversation(profile.name);
                    if(!ChatScreen.isActivated(context) || ChatScreen.getConnectionType(context) == 2)
                        ChatScreen.getClient(context).sendUnreadCount((new StringBuffer()).append("").append(ChatScreen.getUnreadCount(context)).toString());
                    if(ChatScreen.isSoundEnabled(context))
                        try
                        {
                            if(ChatScreen.getSoundPlayer(context) != null)
                                ChatScreen.getSoundPlayer(context).start();
                        }
                        catch(MediaException ex) { }
                    if(ChatScreen.isVibrateOn(context))
                        Display.getDisplay(ChatScreen.getMidlet(context)).vibrate(800);
                    if(!ChatScreen.isMessageShown(context))
                    {
                        ChatScreen.setMessageType(context, (byte)3);
                        if(ChatScreen.getFont(context).stringWidth(fullText) > context.getWidth() - 20)
                        {
                            for(int length = fullText.length(); ; length--)
                            {
                                String shortText = fullText.substring(0, length - 1);
                                if(ChatScreen.getFont(context).stringWidth((new StringBuffer()).append(shortText).append("...").toString()) < context.getWidth() - 20)
                                {
                                    ChatScreen.setLastMessage(context, (new StringBuffer()).append(shortText).append("...").toString());
                                    break;
                                }
                            }

                        } else
                        {
                            // Unlike the existing-room branch, the untruncated popup here uses the
                            // wrapped text, which ends with the added space.
                            ChatScreen.setLastMessage(context, (new StringBuffer()).append(roomKey).append(": ").append(wrapped).toString());
                        }
                        ChatScreen.setLineMode(context, 1);
                        ChatScreen.setShowMessage(context, true);
                    }
                    break;
                } else
                if(ChatScreen.getFont(context).stringWidth(wrapped.substring(0, spacePos)) > context.getWidth() - 8)
                {
                    if(wordLine.length() == 0)
                    {
                        int i;
                        for(i = wrapped.length() - 1; ; i--)
                        {
                            wordLine = wrapped.substring(0, i);
                            if(ChatScreen.getFont(context).stringWidth(wordLine) < context.getWidth() - 8)
                                break;
                        }

                        wrapped = wrapped.substring(i);
                    } else
                    {
                        wrapped = lastPart;
                    }
                    room.messages.addElement((new StringBuffer()).append("-1").append(wordLine.trim()).toString());
                    spacePos = 0;
                    wordLine = "";
                } else
                {
                    wordLine = wrapped.substring(0, spacePos);
                    lastPart =  wrapped.substring(spacePos + 1);
                }
            while(true);
        }
    }
}
