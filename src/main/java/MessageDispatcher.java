/*
 * Drains queued server lines one at a time and applies each to the ChatCanvas owner. Each run()
 * call takes the shared pendingCommands lock and handles at most one line. If the queue is empty,
 * it waits up to 100 ms instead. A line is routed by its prefix. Connection lines such as "off"
 * and "logon" change login and page state. Tagged lines go through the Parser registered for a
 * message class and then update contact records, chat sessions or group members. Chat text ends up
 * in showChatLine, and '#'-coded lines from the "altp" sender go to handleServerCommand.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

/**
 * Runnable whose run() handles a single queued line per call, so it has to be invoked repeatedly
 * to keep the queue moving.
 */
final class MessageDispatcher implements Runnable {
	/**
	 * Queue shared with the code that adds lines. It also serves as the monitor for every wait,
	 * notify and notifyAll in this class.
	 */
	private final Vector pendingCommands;

	/**
	 * Holds the line taken from the head of the queue and is set back to null at the end of each
	 * run().
	 */
	private String currentCommand;

	/**
	 * Parser looked up for the line being handled. Most branches set it back to null once they are
	 * done with it.
	 */
	private Parser currentHandler;

	/**
	 * Maps a message Class to the Parser that turns a raw line into an instance of that class.
	 */
	private ParserRegistry handlerRegistry;

	private String currentName;

	private String currentText;

	private g groupMessage;

	private a channelMessage;

	private i presenceMessage;

	private av noticeMessage;

	private q channelListMessage;

	private ao resultMessage;

	private an nameMessage;

	/**
	 * Groups that parseChannelList creates because owner.findGroup did not find them. run() passes
	 * this vector to setContactGroups.
	 */
	private Vector pendingChannels;

	private final ChatCanvas owner;

	/**
	 * Stores the owner and the shared queue, then registers one parser per message class. The
	 * classes must be registered before run() looks them up.
	 */
	public MessageDispatcher(ChatCanvas owner, Vector commands) {
		super();
		this.owner = owner;
		this.currentCommand = null;
		pendingChannels = new Vector();
		pendingCommands = commands;

		handlerRegistry = new ParserRegistry();

		// Each Class is loaded once and cached in a static field on ChatCanvas. run() reads the
		// same cached field, so registration and lookup use the same key object.
		final Class classG = ChatCanvas.groupClass == null ? (ChatCanvas.groupClass = ChatCanvas
				.loadClass("g")) : ChatCanvas.groupClass;
		handlerRegistry.register(classG, new SetupHandler());

		final Class classA = ChatCanvas.channelClass == null ? (ChatCanvas.channelClass = ChatCanvas
				.loadClass("a")) : ChatCanvas.channelClass;
		handlerRegistry.register(classA, new TripleParser());

		final Class classI = ChatCanvas.presenceClass == null ? (ChatCanvas.presenceClass = ChatCanvas
				.loadClass("i")) : ChatCanvas.presenceClass;
		handlerRegistry.register(classI, new StatusHandler());

		final Class classAV = ChatCanvas.noticeClass == null ? (ChatCanvas.noticeClass = ChatCanvas
				.loadClass("av")) : ChatCanvas.noticeClass;
		handlerRegistry.register(classAV, new KeyValueParser());

		final Class classAN = ChatCanvas.nameClass == null ? (ChatCanvas.nameClass = ChatCanvas
				.loadClass("an")) : ChatCanvas.nameClass;
		handlerRegistry.register(classAN, new NameHandler());

		final Class classQ = ChatCanvas.channelListClass == null ? (ChatCanvas.channelListClass = ChatCanvas
				.loadClass("q")) : ChatCanvas.channelListClass;
		handlerRegistry.register(classQ, new SafeTripleParser());

		final Class classAO = ChatCanvas.contactClass == null ? (ChatCanvas.contactClass = ChatCanvas
				.loadClass("ao")) : ChatCanvas.contactClass;
		handlerRegistry.register(classAO, new ContactParser());

		final Class classY = ChatCanvas.partialRuleClass == null ? (ChatCanvas.partialRuleClass = ChatCanvas
				.loadClass("y")) : ChatCanvas.partialRuleClass;
		handlerRegistry.register(classY, new IndexedRecordParser());

		final Class classAZ = ChatCanvas.inviteNoticeClass == null ? (ChatCanvas.inviteNoticeClass = ChatCanvas
				.loadClass("az")) : ChatCanvas.inviteNoticeClass;
		handlerRegistry.register(classAZ, new ProfileParser());

		final Class classK = ChatCanvas.keyValueClass == null ? (ChatCanvas.keyValueClass = ChatCanvas
				.loadClass("k")) : ChatCanvas.keyValueClass;
		handlerRegistry.register(classK, new JoinMessageParser());

		final Class classN = ChatCanvas.memberLeaveClass == null ? (ChatCanvas.memberLeaveClass = ChatCanvas
				.loadClass("n")) : ChatCanvas.memberLeaveClass;
		handlerRegistry.register(classN, new PairParser());

		final Class classP = ChatCanvas.memberAddClass == null ? (ChatCanvas.memberAddClass = ChatCanvas
				.loadClass("p")) : ChatCanvas.memberAddClass;
		handlerRegistry.register(classP, new JoinHandler());

		final Class classAP = ChatCanvas.labeledClass == null ? (ChatCanvas.labeledClass = ChatCanvas
				.loadClass("ap")) : ChatCanvas.labeledClass;
		handlerRegistry.register(classAP, new LabeledParser());

		final Class classX = ChatCanvas.ruleEntryClass == null ? (ChatCanvas.ruleEntryClass = ChatCanvas
				.loadClass("x")) : ChatCanvas.ruleEntryClass;
		handlerRegistry.register(classX, new QuadParser());
	}

	/**
	 * Turns each pair of hex digits into one byte. The output length is the input length divided
	 * by two, so an odd trailing character is ignored. For example, "7F80" gives 0x7F = 127 and
	 * 0x80 = 128, which becomes 128 - 256 = -128.
	 */
	private byte[] decodeHex(final String paramString) {
		final char[] arrayOfChar = paramString.toCharArray();
		final int i = arrayOfChar.length / 2;
		final byte[] arrayOfByte = new byte[i];
		for (int j = 0; j < i; ++j) {
			final int k = Character.digit(arrayOfChar[(j << 1)], 16) << 4
					| Character.digit(arrayOfChar[(j << 1) + 1], 16);
			arrayOfByte[j] = (byte) (k > 127 ? k - 256 : k);
		}
		return arrayOfByte;
	}

	// Image data arrives hex-encoded in chunks; a chunk marked END completes the image.
	private void handleImage(String paramString) {
		if (paramString == null)
			return;
		// Fields are separated by commas and at least five are needed. Field 1 starting with "a"
		// selects the name table, keyed by field 2; any other value selects the cursor sprite.
		// Field 4 carries either the next hex chunk or the END marker.
		final String[] arrayOfString = StringSplitter.split(paramString, ",".charAt(0));
		if (arrayOfString.length >= 5) {
			if (arrayOfString[1].startsWith("a")) {
				if (arrayOfString[4].startsWith("END")) {
					// Once the table holds more than nine images, entries whose key has no session
					// in the session map are removed before the new image is added.
					if (ChatCanvas.getNameTable(owner).size() > 9) {
						final Enumeration localEnumeration = ChatCanvas.getNameTable(owner).keys();
						while (localEnumeration.hasMoreElements()) {
							final String str = (String) localEnumeration.nextElement();
							final Browser localBrowser = (Browser) ChatCanvas.getSessionMap(owner).get(str);
							if (null == localBrowser)
								ChatCanvas.getNameTable(owner).remove(str);
						}
					}
					// At END, the whole buffer that earlier chunks built up through appendInput is
					// decoded in one pass.
					final byte[] arrayOfByte = decodeHex(ChatCanvas.getInputBuffer(owner));
					try {
						// If the image cannot be built, the error is swallowed and the table keeps
						// its old entry.
						ChatCanvas.getNameTable(owner).put(arrayOfString[2],
								Image.createImage(arrayOfByte, 0, arrayOfByte.length));
					} catch (final IllegalStateException localIllegalStateException) {
					} catch (final Exception localException) {
					}
					// The buffer is cleared whether or not the image was built, so the next image
					// starts from an empty buffer.
					ChatCanvas.setInputBuffer(owner, "");
				} else
					ChatCanvas.appendInput(owner, arrayOfString[4]);
			} else if (arrayOfString[4].startsWith("END")) {
				final byte[] arrayOfByte = decodeHex(ChatCanvas.getInputBuffer(owner));
				try {
					// Same END handling as above, but the decoded image becomes the owner's cursor
					// sprite instead of a table entry.
					ChatCanvas.setCursorSprite(owner,
							new Sprite(Image.createImage(arrayOfByte, 0, arrayOfByte.length)));
				} catch (final IllegalStateException localIllegalStateException) {
				} catch (final Exception localException) {
				}
				ChatCanvas.setInputBuffer(owner, "");
			} else
				ChatCanvas.appendInput(owner, arrayOfString[4]);
		}
	}

	public final void run() {
		try {
			// A short pause before taking the lock; an interrupt here ends this call through the
			// InterruptedException catch below.
			Thread.sleep(10L);
			synchronized (pendingCommands) {
				if (pendingCommands.size() > 0) {
					currentCommand = null;
					// The head line is read and then removed below, all while the lock is held.
					currentCommand = (String) pendingCommands.elementAt(0);
					ChatCanvas.markLoginDone(owner, true);
					// Adds the line length to a running total and shows it as whole kilobytes with
					// integer division. For example, a total of 2500 shows "2KB".
					ChatCanvas.addScrollPos(owner, currentCommand.length());
					ChatCanvas.setServerAddress(
							owner,
							"" + ChatCanvas.getScrollPos(owner) / 1024 + "KB");
					pendingCommands.removeElementAt(0);
					// Wakes every thread waiting on the queue, including any waiting for space or
					// for the line to be consumed.
					pendingCommands.notifyAll();

					// When the owner is not alerted, the line has already been counted and removed
					// but is otherwise dropped.
					if (!ChatCanvas.isAlerted(owner))
						return;
					if (currentCommand != null) {
						// An "off" line carries a number after a single separator character, and
						// substring(4) skips both. For example, "off:5" gives "5". The line starts
						// by clearing alerted and setting kind 6; only the retry and page-6 cases
						// set alerted back to true.
						if (currentCommand.startsWith("off")) {
							ChatCanvas.setAlerted(owner, false);
							ChatCanvas.clearRetryPending(owner, false);
							ChatCanvas.setCurrentKind(owner, (byte) 6);
							ChatCanvas.setClearOnSend(owner, true);
							final String offCode = currentCommand.substring(4, currentCommand.length());
							try {
								final int code = Integer.parseInt(offCode.trim());
								switch (code) {
								case 1:
									// Every text table is indexed by key state minus one, so key
									// state is expected to be at least 1 here.
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode1Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.showDisconnected(owner);
									break;
								case 2:
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode2Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.showDisconnected(owner);
									break;
								case 3:
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode3Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.showDisconnected(owner);
									break;
								case 4:
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode4Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.showDisconnected(owner);
									break;
								// Code 5 retries while the retry count is below 3. In that case it
								// re-arms alerted, counts the retry and starts a Reconnector. From
								// the third retry on, it shows the disconnected screen instead.
								case 5:
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode5Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									if (ChatCanvas.getRetryCount(owner) >= 3) {
										ChatCanvas.showDisconnected(owner);
										break;
									}
									ChatCanvas.setAlerted(owner, true);
									ChatCanvas.setClearOnSend(owner, false);
									ChatCanvas.countRetry(owner);
									ChatCanvas.setConfirmed(owner, true);
									new Reconnector(owner);
									break;
								case 6:
									// Code 6 disconnects only when page state is 2; otherwise the
									// session stays alerted. The title text depends on group mode.
									if (ChatCanvas.getPageState(owner) == 2) {
										if (!ChatCanvas.isGroupMode(owner)) {
											ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode6Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
										} else {
											ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode5Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
										}
										ChatCanvas.showDisconnected(owner);
										break;
									}
									ChatCanvas.setAlerted(owner, true);
									ChatCanvas.setClearOnSend(owner, false);
									break;
								case 7:
									ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode7Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.showDisconnected(owner);
									break;
								default:
									break;
								}
								// A code of 10 or more forces page state 2; "off:10" is the line
								// parseChannelList queues on failure. Otherwise, page state
								// becomes 1 only if no branch re-armed alerted.
								if (code >= 10) {
									ChatCanvas.setPageState(owner, (byte) 2);
								} else if (!ChatCanvas.isAlerted(owner)) {
									ChatCanvas.setPageState(owner, (byte) 1);
								}
							} catch (final Exception localException) {
								// Reached when the number cannot be parsed or any branch above
								// throws; the title then falls back to the code-5 text.
								ChatCanvas.setChatTitle(owner, ChatCanvas.getOffCode5Texts(owner)[ChatCanvas.getKeyState(owner) - 1]);
							}
						}

						// On the first logon while page state is not 2, the page switches to 2 and
						// the owner name is saved when tab 0 is active. Contacts, groups and
						// settings are then requested. friendListCode repeats this block below.
						if (currentCommand.equalsIgnoreCase("logon")) {
							if (ChatCanvas.getPageState(owner) != 2) {
								ChatCanvas.setPageState(owner, (byte) 2);
								if (ChatCanvas.getTabIndex(owner) == 0 && ChatCanvas.getOwnerName(owner).length() > 0) {
									ChatCanvas.getHistoryStore(owner).saveOwner(ChatCanvas.getOwnerName(owner), false);
								}

								if (!ChatCanvas.isOffline(owner)) {
									// pushHistory saves the screen currently being edited before
									// kind 10 replaces it. The same pattern is used wherever
									// markReady opens a new screen.
									if (ChatCanvas.isEditMode(owner)) {
										owner.pushHistory();
									}

									ChatCanvas.setEditMode(owner, true);
									ChatCanvas.markReady(owner, true);
									ChatCanvas.setCurrentKind(owner, (byte) 10);
									ChatCanvas.setChatTitle(owner, ChatCanvas.getToolItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
								}

								ChatCanvas.getHistoryStore(owner).requestContacts();
								ChatCanvas.getHistoryStore(owner).requestGroups();
								ChatCanvas.getHistoryStore(owner).requestSettings();
							}

							// The click count is reset on every logon line, even when the page was
							// already 2.
							ChatCanvas.resetClickCount(owner, 0);
						}

						// parts[1] has the form "code,name" and is split at its first comma;
						// parts[2] is the title. For example, "<prefix>:12,Ann:Hello" sets code
						// "12", name "Ann" and title "Hello".
						if (currentCommand.startsWith(CommandCodes.noActionCode)) {
							if (ChatCanvas.isEditMode(owner)) {
								owner.pushHistory();
							}

							ChatCanvas.setEditMode(owner, true);
							ChatCanvas.markReady(owner, true);
							ChatCanvas.setCurrentKind(owner, (byte) 11);
							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 3) {
								ChatCanvas.setPrefixCodeOne(owner, parts[1].substring(0, parts[1].indexOf(",")));
								ChatCanvas.setPrefixNameOne(owner, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
								ChatCanvas.setChatTitle(owner, parts[2]);
							} else {
								ChatCanvas.setChatTitle(owner, ChatCanvas.getLoginMenuItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
							}

							ChatCanvas.setOffline(owner, false);
							// When no cursor sprite exists yet, one is requested. The request uses
							// "bs" or "bb" depending on isLoaded.
							if (ChatCanvas.getCursorSprite(owner) == null) {
								if (ChatCanvas.isLoaded(owner)) {
									ChatCanvas.getHistoryStore(owner).sendRequest("0", "bs", ChatCanvas.getUserName(owner));
								} else {
									ChatCanvas.getHistoryStore(owner).sendRequest("0", "bb", ChatCanvas.getUserName(owner));
								}
							}
						}

						// Marks the owner offline. Edit mode is left only when the current screen
						// is kind 10, so other open screens are kept.
						if (currentCommand.startsWith(CommandCodes.actedCode)) {
							ChatCanvas.setOffline(owner, true);
							if (ChatCanvas.getCurrentKind(owner) == 10) {
								ChatCanvas.setEditMode(owner, false);
							}

							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 2) {
								ChatCanvas.setPrefixCodeOne(owner, parts[1].substring(0, parts[1].indexOf(",")));
								ChatCanvas.setPrefixNameOne(owner, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
							}

							if (ChatCanvas.getCursorSprite(owner) == null) {
								if (ChatCanvas.isLoaded(owner)) {
									ChatCanvas.getHistoryStore(owner).sendRequest("0", "bs", ChatCanvas.getUserName(owner));
								} else {
									ChatCanvas.getHistoryStore(owner).sendRequest("0", "bb", ChatCanvas.getUserName(owner));
								}
							}
						}

						// This if/else-if chain handles message kinds, and only the first matching
						// prefix runs. The logon, noAction and acted checks above are separate ifs
						// and can run for the same line.
						if (currentCommand.startsWith(CommandCodes.friendReplyCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.groupClass == null ? (ChatCanvas.groupClass = ChatCanvas.loadClass("g")) : ChatCanvas.groupClass);
							groupMessage = (g) currentHandler.parse(currentCommand);
							if (groupMessage != null) {
								currentName = groupMessage.getName().toLowerCase();
								currentText = groupMessage.getText();
								ChatCanvas.clearSendPending(owner, false);
								// A message from the sender "altp" is not shown. After
								// replaceTerms, its text is handled as a '#'-coded command by
								// handleServerCommand.
								if (currentName.equalsIgnoreCase("altp")) {
									currentText = ChatCanvas.replaceTerms(owner, currentText);
									handleServerCommand(currentText);
								} else {
									showChatLine(currentName, currentText);
								}
							}
						} else if (currentCommand.startsWith(CommandCodes.sendBuzzCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.channelClass == null ? (ChatCanvas.channelClass = ChatCanvas.loadClass("a")) : ChatCanvas.channelClass);
							channelMessage = (a) currentHandler.parse(currentCommand);
							if (channelMessage != null) {
								currentName = channelMessage.getName().toLowerCase();
								currentText = channelMessage.getText();
								ChatCanvas.clearSendPending(owner, false);
								// The message text is replaced with the fixed string "Buzz!!!".
								// showChatLine compares against that same string when deciding
								// whether to vibrate.
								showChatLine(currentName, "Buzz!!!");
							}
						} else if (currentCommand.startsWith(CommandCodes.inviteCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.presenceClass == null ? (ChatCanvas.presenceClass = ChatCanvas.loadClass("i")) : ChatCanvas.presenceClass);
							presenceMessage = (i) currentHandler.parse(currentCommand);
							currentName = presenceMessage.getName().toLowerCase();
							Record record;
							if ((record = owner.findEntry(currentName)) != null) {
								// The parsed status is stored directly as the record's type. Type
								// 12 is handled below as a transition to online.
								record.type = presenceMessage.getStatus();
								if (record.type == 12) {
									if (!ChatCanvas.isRedrawNeeded(owner)) {
										ChatCanvas.setStatusText(owner, record.name);
										ChatCanvas.setSortOrder(owner, (byte) 2);
										ChatCanvas.resetCursorMode(owner, 1);
										ChatCanvas.markRedrawNeeded(owner, true);
									}

									record.label = "";
									// enabled acts as a one-shot flag. The first online status
									// clears it, then starts playback, vibrates for 800 ms and
									// opens a kind-12 screen. Later status lines skip this block.
									if (record.enabled) {
										record.enabled = false;

										try {
											if (ChatCanvas.getMainGroup(owner) != null) {
												ChatCanvas.getMainGroup(owner).start();
											}
										} catch (MediaException localMediaException) {
										}

										Display.getDisplay(ChatCanvas.getMidlet(owner)).vibrate(800);
										if (ChatCanvas.isEditMode(owner)) {
											owner.pushHistory();
										}

										ChatCanvas.setEditMode(owner, true);
										ChatCanvas.markReady(owner, true);
										ChatCanvas.setCurrentKind(owner, (byte) 12);
										ChatCanvas.setChatTitle(owner, record.name + ":" + "Online, " + ChatCanvas.getChatState(owner)[ChatCanvas.getKeyState(owner) - 1]);
									}
								} else {
									// The literal text "null" means no label was given. In that
									// case, only types 1, 9 and 2 have their old label cleared.
									if (!presenceMessage.getText().equals("null")) {
										record.label = presenceMessage.getText();
									} else if (record.type == 1 || record.type == 9 || record.type == 2) {
										record.label = "";
									}

									if (!ChatCanvas.isRedrawNeeded(owner)) {
										ChatCanvas.setStatusText(owner, record.name);
										ChatCanvas.setSortOrder(owner, (byte) 1);
										ChatCanvas.resetCursorMode(owner, 1);
										ChatCanvas.markRedrawNeeded(owner, true);
									}

									// The row, move and last-sent indices are reset, because a
									// status change can reorder the contact list.
									ChatCanvas.resetTempRow(owner, 0);
									ChatCanvas.resetPendingMoves(owner, (byte) 0);
									ChatCanvas.resetLastIndexSent(owner, (byte) -1);
								}
							}

							currentHandler = null;
							presenceMessage = null;
						} else if (currentCommand.startsWith(CommandCodes.offlineCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.noticeClass == null ? (ChatCanvas.noticeClass = ChatCanvas.loadClass("av")) : ChatCanvas.noticeClass);
							noticeMessage = (av) currentHandler.parse(currentCommand);
							if (noticeMessage != null) {
								currentName = noticeMessage.getKey().toLowerCase();
								currentText = noticeMessage.getValue();
								showChatLine(currentName, currentText);
							}
						} else if (currentCommand.startsWith(CommandCodes.neuMaCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.nameClass == null ? (ChatCanvas.nameClass = ChatCanvas.loadClass("an")) : ChatCanvas.nameClass);
							nameMessage = (an) currentHandler.parse(currentCommand);
							// A name of "0" is shown as "1"; any other name is shown as it is.
							if (nameMessage.getName().equalsIgnoreCase("0")) {
								ChatCanvas.setStatusText(owner, "1");
							} else {
								ChatCanvas.setStatusText(owner, nameMessage.getName());
							}

							ChatCanvas.resetCursorMode(owner, 1);
							ChatCanvas.setSortOrder(owner, (byte) 0);
							ChatCanvas.markRedrawNeeded(owner, true);
							nameMessage = null;
						}

						if (currentCommand.startsWith(CommandCodes.friendListCode)) {
							ChatCanvas.setRemarkText(owner, ChatCanvas.getAlertMenuItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
							currentHandler = handlerRegistry.lookup(ChatCanvas.channelListClass == null ? (ChatCanvas.channelListClass = ChatCanvas.loadClass("q")) : ChatCanvas.channelListClass);
							channelListMessage = (q) currentHandler.parse(currentCommand);
							if (channelListMessage != null) {
								// The group list is parsed only when not in group mode or when the
								// owner has no contact groups yet. Otherwise the existing groups
								// are kept.
								if (!ChatCanvas.isGroupMode(owner) || ChatCanvas.getContactGroups(owner).isEmpty()) {
									parseChannelList(channelListMessage.getChannels());
									ChatCanvas.setContactGroups(owner, pendingChannels);
									// setConfirmed(false) is called after a list is applied.
									// Code-5 reconnects call setConfirmed(true).
									ChatCanvas.setConfirmed(owner, false);
								}

								channelListMessage = null;
							}

							if (ChatCanvas.getPageState(owner) != 2) {
								ChatCanvas.setPageState(owner, (byte) 2);
								if (ChatCanvas.getTabIndex(owner) == 0 && ChatCanvas.getOwnerName(owner).length() > 0) {
									ChatCanvas.getHistoryStore(owner).saveOwner(ChatCanvas.getOwnerName(owner), false);
								}

								if (!ChatCanvas.isOffline(owner)) {
									if (ChatCanvas.isEditMode(owner)) {
										owner.pushHistory();
									}

									ChatCanvas.setEditMode(owner, true);
									ChatCanvas.markReady(owner, true);
									ChatCanvas.setCurrentKind(owner, (byte) 10);
									ChatCanvas.setChatTitle(owner, ChatCanvas.getToolItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
								}

								ChatCanvas.getHistoryStore(owner).requestContacts();
								ChatCanvas.getHistoryStore(owner).requestGroups();
								ChatCanvas.getHistoryStore(owner).requestSettings();
							}

							ChatCanvas.resetClickCount(owner, 0);
							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.listStatusCode)) {
							ChatCanvas.setRemarkText(owner, ChatCanvas.getAlertMenuItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
							currentHandler = handlerRegistry.lookup(ChatCanvas.contactClass == null ? (ChatCanvas.contactClass = ChatCanvas.loadClass("ao")) : ChatCanvas.contactClass);
							resultMessage = (ao) currentHandler.parse(currentCommand);
							if (resultMessage != null) {
								if (!ChatCanvas.isRedrawNeeded(owner)) {
									ChatCanvas.setStatusText(owner, resultMessage.getName().substring(0, resultMessage.getName().indexOf("&")));
									ChatCanvas.resetCursorMode(owner, 1);
									ChatCanvas.setSortOrder(owner, (byte) 1);
									ChatCanvas.markRedrawNeeded(owner, true);
								}

								// Every entry in the list is then applied to the matching contact
								// record.
								updateOnlineStatus(resultMessage.getName());
								resultMessage = null;
								ChatCanvas.resetTempRow(owner, 0);
								ChatCanvas.resetPendingMoves(owner, (byte) 0);
								ChatCanvas.resetLastIndexSent(owner, (byte) -1);
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.authCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.partialRuleClass == null ? (ChatCanvas.partialRuleClass = ChatCanvas.loadClass("y")) : ChatCanvas.partialRuleClass);
							y partialRule;
							if ((partialRule = (y) currentHandler.parse(currentCommand)) != null) {
								// Only code 3 is acted on. It opens a kind-7 screen titled with
								// the reading and shows the group in quotes, or an empty body when
								// the group is the literal "null".
								switch (partialRule.getCode()) {
								case 3:
									if (ChatCanvas.isEditMode(owner)) {
										owner.pushHistory();
									}

									ChatCanvas.setChatTitle(owner, partialRule.getReading() + ChatCanvas.getHeaderText(owner)[ChatCanvas.getKeyState(owner) - 1]);
									if (!partialRule.getGroup().equalsIgnoreCase("null")) {
										ChatCanvas.setBodyText(owner, "\"" + partialRule.getGroup() + "\"");
									} else {
										ChatCanvas.setBodyText(owner, "");
									}

									ChatCanvas.setCurrentKind(owner, (byte) 7);
									ChatCanvas.setEditMode(owner, true);
									ChatCanvas.markReady(owner, true);
									ChatCanvas.setRequestSender(owner, partialRule.getReading());
									break;
								default:
									break;
								}
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.confirmInviteCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.inviteNoticeClass == null ? (ChatCanvas.inviteNoticeClass = ChatCanvas.loadClass("az")) : ChatCanvas.inviteNoticeClass);
							az invite;
							if ((invite = (az) currentHandler.parse(currentCommand)) != null) {
								invite.getMembers();
								// Invites whose name equals the user's own name are ignored. Any
								// other invite shows a kind-8 screen and opens a group session
								// with the listed members.
								if (!invite.getName().equals(ChatCanvas.getUserName(owner))) {
									if (ChatCanvas.isEditMode(owner)) {
										owner.pushHistory();
									}

									ChatCanvas.setChatTitle(owner, invite.getName() + ChatCanvas.getSearchMenuItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
									ChatCanvas.setBodyText(owner, "\"" + invite.getLabel() + "\"");
									ChatCanvas.setCurrentKind(owner, (byte) 8);
									ChatCanvas.setSelectedTitle(owner, invite.getChannel());
									ChatCanvas.setEditMode(owner, true);
									ChatCanvas.markReady(owner, true);
									openChannel(invite.getChannel(), invite.getMembers(), "");
								}
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.confirmDeclineCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.keyValueClass == null ? (ChatCanvas.keyValueClass = ChatCanvas.loadClass("k")) : ChatCanvas.keyValueClass);
							k keyValue;
							String channel;
							// The color table maps a channel key to the session-map key, which
							// openChannel registers. Lines for channels that were never opened are
							// ignored.
							if ((keyValue = (k) currentHandler.parse(currentCommand)) != null && (channel = (String) ChatCanvas.getColorTable(owner).get(keyValue.getValue())) != null) {
								showChatLine(channel, keyValue.getKey() + ChatCanvas.getLogBuffer(owner)[ChatCanvas.getKeyState(owner) - 1]);
								Browser browser;
								if ((browser = (Browser) ChatCanvas.getSessionMap(owner).get(channel)) != null) {
									// The departing member is removed from the session's member
									// list.
									browser.members.removeElement(keyValue.getKey());
								}

								for (int index = 0; index < browser.members.size(); ++index) {
								}
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.confirmLogoffCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.memberLeaveClass == null ? (ChatCanvas.memberLeaveClass = ChatCanvas.loadClass("n")) : ChatCanvas.memberLeaveClass);
							n leave;
							String channel;
							if ((leave = (n) currentHandler.parse(currentCommand)) != null && (channel = (String) ChatCanvas.getColorTable(owner).get(leave.getChannel())) != null) {
								showChatLine(channel, leave.getName() + ChatCanvas.getFormItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.confirmLogonCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.memberAddClass == null ? (ChatCanvas.memberAddClass = ChatCanvas.loadClass("p")) : ChatCanvas.memberAddClass);
							p join;
							String channel;
							if ((join = (p) currentHandler.parse(currentCommand)) != null && (channel = (String) ChatCanvas.getColorTable(owner).get(join.getChannel())) != null) {
								showChatLine(channel, join.getName() + ChatCanvas.getDialogItems(owner)[ChatCanvas.getKeyState(owner) - 1]);
								Browser browser;
								// A joining member is added only if not already present, so a
								// repeated join line keeps the list free of duplicates.
								if ((browser = (Browser) ChatCanvas.getSessionMap(owner).get(channel)) != null && !browser.members.contains(join.getName())) {
									browser.members.addElement(join.getName());
								}

								for (int index = 0; index < browser.members.size(); ++index) {
								}
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.confirmMessageCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.labeledClass == null ? (ChatCanvas.labeledClass = ChatCanvas.loadClass("ap")) : ChatCanvas.labeledClass);
							ap labeled;
							String channel;
							if ((labeled = (ap) currentHandler.parse(currentCommand)) != null && (channel = (String) ChatCanvas.getColorTable(owner).get(labeled.getKey())) != null) {
								// Shows "name: value" in the session that the color table finds
								// for the message key.
								showChatLine(channel, labeled.getName() + ": " + labeled.getValue());
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.vasReplyCode)) {
							currentHandler = handlerRegistry.lookup(ChatCanvas.ruleEntryClass == null ? (ChatCanvas.ruleEntryClass = ChatCanvas.loadClass("x")) : ChatCanvas.ruleEntryClass);
							x ruleEntry;
							if ((ruleEntry = (x) currentHandler.parse(currentCommand)) != null) {
								// The image cache is keyed by a decimal index string. Its
								// TimedPair key names the session whose header receives the
								// reading, group and tail.
								final TimedPair pair = (TimedPair) ChatCanvas.getImageCache(owner).get("" + ruleEntry.getCode());
								Browser browser;
								if ((browser = (Browser) ChatCanvas.getSessionMap(owner).get(pair.key)) != null) {
									browser.header.reading = ruleEntry.getReading();
									browser.header.group = ruleEntry.getGroup();
									browser.header.tail = ruleEntry.getTail();
								}
							}

							currentHandler = null;
						} else if (currentCommand.startsWith(CommandCodes.favoriteAvailableCode)) {
							owner.logLevel = 1;
						} else if (currentCommand.startsWith(CommandCodes.linkFeedbackAltCode)) {
							// Any '0' anywhere in the line selects level 1; otherwise level 2 is
							// used.
							if (currentCommand.indexOf("0") >= 0) {
								owner.logLevel = 1;
							} else {
								owner.logLevel = 2;
							}
						} else if (currentCommand.startsWith(CommandCodes.invReplyCode)) {
							// Same "code,name" split as above, stored as the second prefix pair.
							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 2) {
								ChatCanvas.setPrefixCodeTwo(owner, parts[1].substring(0, parts[1].indexOf(",")));
								ChatCanvas.setPrefixNameTwo(owner, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
							}
						} else if (currentCommand.startsWith(CommandCodes.gameCode)) {
							// Same split, stored as the third prefix pair.
							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 2) {
								ChatCanvas.setPrefixCodeThree(owner, parts[1].substring(0, parts[1].indexOf(",")));
								ChatCanvas.setPrefixNameThree(owner, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
							}
						} else if (currentCommand.startsWith(CommandCodes.scoreCode)) {
							// Same split. The code becomes the fourth prefix and the name becomes
							// the default prefix.
							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 2) {
								ChatCanvas.setPrefixCodeFour(owner, parts[1].substring(0, parts[1].indexOf(",")));
								ChatCanvas.setDefaultPrefix(owner, parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()));
							}
						} else if (currentCommand.startsWith(CommandCodes.imagePositionCode)) {
							try {
								// The number after the first ':' is parsed; a bad value leaves the
								// selected option unchanged.
								final String value = currentCommand.substring(currentCommand.indexOf(":") + 1).trim();
								ChatCanvas.setSelectedOption(owner, Integer.parseInt(value));
							} catch (Exception localException) {
							}
						} else if (currentCommand.startsWith(CommandCodes.updateUvtCode)) {
							final String[] parts = StringSplitter.split(currentCommand, ":".charAt(0));
							if (parts.length >= 2) {
								try {
									// Values outside -128..127 or non-numeric values throw and are
									// ignored.
									ChatCanvas.setModeValue(owner, Byte.parseByte(parts[1].trim()));
								} catch (Exception localException) {
								}
							}
						} else if (currentCommand.startsWith(CommandCodes.imageCode)) {
							handleImage(currentCommand);
						}
					}
				} else {
					// Waiting releases the lock so producers can add lines; the wait ends after
					// 100 ms or on notify.
					pendingCommands.wait(100L);
				}
				// Cleared on both paths, so a finished call holds no line.
				currentCommand = null;
			}
		} catch (final InterruptedException localInterruptedException) {
		} catch (final NullPointerException localNullPointerException) {
		} catch (final Exception localException) {
		}
	}

	/**
	 * Field 0 is a numeric opcode and field 1 is the payload; lines with fewer than two '#' fields
	 * are ignored. Every opcode returns directly, and any exception, including a bad number, ends
	 * the call silently.
	 */
	private void handleServerCommand(final String paramString) {
		final String[] arrayOfString = StringSplitter.split(paramString, '#');
		if ((arrayOfString == null) || (arrayOfString.length < 2))
			return;
		try {
			switch (Integer.parseInt(arrayOfString[0])) {
			case 8:
				// Opcode 8 sets the letters still available as answers.
				ChatCanvas.setAnswerLetters(owner, arrayOfString[1]);
				ChatCanvas.setQuizTicks(owner, 0);
				return;
			case 2:
				String[] arrayOfString3 = StringSplitter.split(
						arrayOfString[1], '|');
				// Opcode 2 needs four '|'-separated options and writes them as "A. "…"D. " into
				// the current main-menu account.
				if ((arrayOfString3 == null) || (arrayOfString3.length < 4))
					return;
				ChatCanvas.getMainMenu(owner).optionA = ("A. " + arrayOfString3[0]);
				ChatCanvas.getMainMenu(owner).optionB = ("B. " + arrayOfString3[1]);
				ChatCanvas.getMainMenu(owner).optionC = ("C. " + arrayOfString3[2]);
				ChatCanvas.getMainMenu(owner).optionD = ("D. " + arrayOfString3[3]);
				return;
			case 1:
				// Opcode 1 replaces the main-menu account. Without a '|' the whole payload is the
				// question. Otherwise the first field is stored as the prefix and combined with
				// the second field behind a fixed label.
				ChatCanvas.setMainMenu(owner, (Account) null);
				String[] arrayOfString2 = StringSplitter.split(
						arrayOfString[1], '|');
				if ((arrayOfString2 == null) || (arrayOfString2.length <= 1)) {
					ChatCanvas.setMainMenu(owner, new Account(
							arrayOfString[1], "", "", "", "", ""));
				} else {
					ChatCanvas.setPrefixText(owner, arrayOfString2[0]);
					ChatCanvas.setMainMenu(owner, new Account(
							"C\u00E2u " + arrayOfString2[0] + ": "
									+ arrayOfString2[1], "", "", "", "", ""));
					return;
				}
				return;
			case 5:
				// Opcode 5 stops any playing sound and then runs the opcode 4 steps.
				if (ChatCanvas.isAnimating(owner))
					ChatCanvas.getDispatcher(owner).stop();
				// falls through
			case 4:
				// The answer is stored in the current account, and the account is recorded in the
				// history table under the current question key.
				ChatCanvas.getMainMenu(owner).answer = arrayOfString[1];
				ChatCanvas.getHistoryTable(owner).put(
						ChatCanvas.getQuestionKey(owner),
						ChatCanvas.getMainMenu(owner));
				// Only while style index is 0, entry "1" (0 + 1) is promoted to the side menu, its
				// options are copied into the four text slots, and values are reset to -1. The
				// style index is then set to 1, so later answers skip this block.
				if (ChatCanvas.getStyleIndex(owner) == 0) {
					ChatCanvas.setSideMenu(
							owner,
							(Account) ChatCanvas.getHistoryTable(owner).get(
									""
											+ (ChatCanvas.getStyleIndex(owner) + 1)));
					ChatCanvas.resetLastSelected(owner, -1);
					ChatCanvas.getOptionValues(owner)[0] = -1;
					ChatCanvas.getOptionValues(owner)[1] = -1;
					ChatCanvas.getOptionValues(owner)[2] = -1;
					ChatCanvas.getOptionValues(owner)[3] = -1;
					ChatCanvas.setHintText(owner, ChatCanvas.getSideMenu(
							owner).optionA);
					ChatCanvas.setSubtitleText(owner,
							ChatCanvas.getSideMenu(owner).optionB);
					ChatCanvas.setFooterText(owner, ChatCanvas
							.getSideMenu(owner).optionC);
					ChatCanvas.setHeaderText(owner, ChatCanvas
							.getSideMenu(owner).optionD);
					ChatCanvas.setAnswerLetters(owner, "ABCD");
					ChatCanvas.submitTextTo(owner, ChatCanvas.getSideMenu(
							owner).question);
					ChatCanvas.setQuizTicks(owner, 0);
					ChatCanvas.resetStyleIndex(owner, 1);
					ChatCanvas.setRepeatDelay(owner, 30);
					ChatCanvas.setQuizProgress(owner, 0);
				}
				return;
			case 3:
				if (ChatCanvas.isEditMode(owner))
					owner.pushHistory();
				// Opcodes 3, 6 and 7 each open a screen of their own kind (9, 13 and 15) with the
				// payload or a built text as the title.
				ChatCanvas.setCurrentKind(owner, (byte) 9);
				ChatCanvas.setChatTitle(owner, arrayOfString[1]);
				ChatCanvas.setEditMode(owner, true);
				ChatCanvas.markReady(owner, true);
				ChatCanvas.setQuizTicks(owner, 0);
				return;
			case 9:
				int i = 0;
				arrayOfString3 = StringSplitter.split(arrayOfString[1],
						'|');
				if ((arrayOfString3 != null) && (arrayOfString3.length >= 3)) {
					int k;
					// With letters "ABD" and values "5|7|9", A gets 5, B gets 7, C gets -1 and D
					// gets 9, because i advances only past letters that are present.
					if ((k = arrayOfString3.length) == 3) {
						// one value per remaining answer letter, in order
						if (ChatCanvas.getAnswerLetters(owner).indexOf("A") >= 0) {
							ChatCanvas.getOptionValues(owner)[0] = Integer
									.parseInt(arrayOfString3[0].trim());
							i = 1;
						} else {
							ChatCanvas.getOptionValues(owner)[0] = -1;
						}
						if (ChatCanvas.getAnswerLetters(owner).indexOf("B") >= 0) {
							ChatCanvas.getOptionValues(owner)[1] = Integer
									.parseInt(arrayOfString3[i].trim());
							++i;
						} else {
							ChatCanvas.getOptionValues(owner)[1] = -1;
						}
						if (ChatCanvas.getAnswerLetters(owner).indexOf("C") >= 0) {
							ChatCanvas.getOptionValues(owner)[2] = Integer
									.parseInt(arrayOfString3[i].trim());
							++i;
						} else {
							ChatCanvas.getOptionValues(owner)[2] = -1;
						}
						if (ChatCanvas.getAnswerLetters(owner).indexOf("D") >= 0) {
							ChatCanvas.getOptionValues(owner)[3] = Integer
									.parseInt(arrayOfString3[i].trim());
						} else
							ChatCanvas.getOptionValues(owner)[3] = -1;
					} else if (k == 5)
						for (int j = 0; j < k - 1; ++j)
							try {
								// With five fields, the first four are parsed into the four slots
								// in order, and an unparsable field becomes 0.
								ChatCanvas.getOptionValues(owner)[j] = Integer
										.parseInt(arrayOfString3[j].trim());
							} catch (final Exception localException1) {
								ChatCanvas.getOptionValues(owner)[j] = 0;
							}
				}
				ChatCanvas.setQuizTicks(owner, 0);
				return;
			case 6:
				if (ChatCanvas.isEditMode(owner))
					owner.pushHistory();
				ChatCanvas.setCurrentKind(owner, (byte) 13);
				ChatCanvas.setChatTitle(owner, arrayOfString[1]);
				ChatCanvas.setEditMode(owner, true);
				ChatCanvas.markReady(owner, true);
				ChatCanvas.setQuizTicks(owner, 0);
				return;
			case 0:
				// Opcode 0 shows the intro text and clears the chat, busy and dialog state before
				// pausing.
				ChatCanvas.setIntroText(owner, arrayOfString[1]);
				ChatCanvas.resetChatState(owner, 0);
				ChatCanvas.clearBusy(owner, false);
				ChatCanvas.clearDialogOpen(owner, false);
				// waits on the queue, so producers can add lines during the three seconds
				final long wakeAt = System.currentTimeMillis() + 3000L;
				// Recomputes the time left after each wake, because wait can return early on
				// notify. Calling wait needs the queue's monitor, which holds because this method
				// is only reached from inside run()'s synchronized block.
				for (long left = 3000L; left > 0; left = wakeAt - System.currentTimeMillis())
					pendingCommands.wait(left);
				if (ChatCanvas.isAnimating(owner)) {
					ChatCanvas.getDispatcher(owner).stop();
					ChatCanvas.getDispatcher(owner).play("/sound/6.mid", true);
				}
				// After the pause, if the last size is greater than 1, "GET:" plus that size is
				// sent to "altp".
				if (ChatCanvas.getLastSize(owner) > 1)
					ChatCanvas.getHistoryStore(owner).sendMessage(
							"altp",
							"GET:" + ChatCanvas.getLastSize(owner));
				return;
			case 7:
				if (ChatCanvas.isEditMode(owner))
					owner.pushHistory();
				ChatCanvas.setCurrentKind(owner, (byte) 15);
				// The title embeds the score plus the spacing value in a fixed sentence.
				ChatCanvas.setChatTitle(
						owner,
						"B\u1EA1n \u0111\u00E3 d\u1EEBng cu\u1ED9c ch\u01A1i v\u1EDBi "
								+ (ChatCanvas.getScore(owner) + ChatCanvas
										.getSpacing(owner))
								+ " \u0111i\u1EC3m, b\u1EA1n c\u00F3 mu\u1ED1n ch\u01A1i ti\u1EBFp kh\u00F4ng?");
				ChatCanvas.setEditMode(owner, true);
				ChatCanvas.markReady(owner, true);
				ChatCanvas.setQuizTicks(owner, 0);
				if (ChatCanvas.isAnimating(owner))
					ChatCanvas.getDispatcher(owner).stop();
				return;
			}
		} catch (final Exception localException2) {
		}
	}

	/**
	 * Input has the form "[group]entries", where entries are '%'-separated "name&value" pairs. A
	 * group found by findGroup is reused. A new group is added to pendingChannels only when it was
	 * created here, as tracked by j.
	 */
	private void parseChannelList(String str2) {
		Record localRecord = null;
		String[] arrayOfString1 = null;
		int i = 0;
		String str1;
		try {
			// i > 0 requires a ']' after the first character; otherwise nothing is parsed.
			if ((str2 != null) && ((i = str2.indexOf("]")) > 0)) {
				str1 = str2.substring(1, i);
				int j = 1;
				ContactGroup localCg;
				if ((localCg = owner.findGroup(str1)) == null) {
					localCg = new ContactGroup();
					localCg.name = str1;
					j = 0;
				}
				str2 = str2.substring(i + 1);
				arrayOfString1 = StringSplitter.split(str2, '%');
				String[] arrayOfString2;
				// When the splitter returns null, the remainder is treated as a single entry in
				// the else branch below.
				if (arrayOfString1 != null) {
					for (i = 0; i < arrayOfString1.length; ++i) {
						localRecord = new Record();
						if (((arrayOfString2 = StringSplitter
								.split(arrayOfString1[i], '&')) != null)
								&& (arrayOfString2.length == 2)) {
							if (arrayOfString2[0] != null) {
								if (!arrayOfString2[0].equals(""))
									localRecord.name = arrayOfString2[0];
								else
									localRecord.name = "unknow";
							} else {
								localRecord.name = "unknow";
							}
							// A value of three characters or fewer is stored as empty, and a
							// missing or empty name becomes "unknow".
							if (arrayOfString2[1] != null) {
								if (arrayOfString2[1].length() > 3)
									localRecord.value = arrayOfString2[1];
								else
									localRecord.value = "";
							} else {
								localRecord.value = "";
							}
						} else if (arrayOfString2 != null) {
							localRecord.name = (arrayOfString1[i]
									.substring(0, arrayOfString1[i]
											.indexOf("&")));
							localRecord.value = "";
						} else {
							localRecord.name = "unknow";
						}
						arrayOfString1[i] = null;
						// Every list entry starts with type 12 and an empty label until a status
						// line updates it.
						localRecord.type = 12;
						localRecord.label = "";
						localCg.members.addElement(localRecord);
					}
				} else if (str2.length() > 0) {
					localRecord = new Record();
					if (((arrayOfString2 = StringSplitter.split(str2, '&')) != null)
							&& (arrayOfString2.length == 2)) {
						localRecord.name = arrayOfString2[0];
						localRecord.value = arrayOfString2[1];
						if (localRecord.value != null) {
						}
					} else if (arrayOfString2 != null) {
						localRecord.name = (str2.substring(0, str2
								.indexOf("&")));
						localRecord.value = "";
					}
					// In the single-entry form, a name starting with "-" gets type 1; any other
					// name gets type 12.
					if (localRecord.name.startsWith("-"))
						localRecord.type = 1;
					else
						localRecord.type = 12;
					localRecord.label = "";
					localCg.members.addElement(localRecord);
				}
				if (j == 0)
					pendingChannels.addElement(localCg);
			}
		} catch (final RuntimeException localRuntimeException) {
			// Any runtime error queues "off:10" and puts the error text in the title. When run()
			// handles that line, page state is forced to 2. The lock is re-entrant, so this works
			// while run() already holds it.
			synchronized (pendingCommands) {
				pendingCommands.addElement("off:10");
				ChatCanvas.setChatTitle(owner, localRuntimeException.toString());
				pendingCommands.notify();
			}
		}
		// Asks the VM to collect garbage after building what may be many records.
		Runtime.getRuntime().gc();
	}

	/**
	 * Each '%' entry must contain '&' after at least one character; other entries are skipped. A
	 * found record becomes type 1 and takes the text as its label, unless the name starts with "-"
	 * or the text is "null".
	 */
	private void updateOnlineStatus(final String str2) {
		try {
			String[] arrayOfString1;
			if ((str2 != null)
					&& ((arrayOfString1 = StringSplitter.split(str2, '%')) != null)) {
				for (int i = 0; i < arrayOfString1.length; ++i) {
					int separator;
					if ((separator = arrayOfString1[i].indexOf("&")) > 0) {
						final String name = arrayOfString1[i].substring(0, separator);
						final String str1 = arrayOfString1[i].substring(separator + 1,
								arrayOfString1[i].length());
						final Record localRecord = owner.findEntry(name);
						// The processed entry is released from the array as soon as it is read.
						arrayOfString1[i] = null;
						if (localRecord != null) {
							localRecord.type = 1;
							if ((!name.startsWith("-"))
									&& (!str1.equals("null")))
								localRecord.label = str1;
							// Same one-shot online alert as in the presence branch of run():
							// sound, an 800 ms vibration and a kind-12 screen.
							if (localRecord.enabled) {
								localRecord.enabled = false;
								try {
									if (ChatCanvas.getMainGroup(owner) != null)
										ChatCanvas.getMainGroup(owner).start();
								} catch (final MediaException localMediaException) {
								}
								Display.getDisplay(
										ChatCanvas.getMidlet(owner)).vibrate(800);
								if (ChatCanvas.isEditMode(owner))
									owner.pushHistory();
								ChatCanvas.setEditMode(owner, true);
								ChatCanvas.markReady(owner, true);
								ChatCanvas.setCurrentKind(owner, (byte) 12);
								ChatCanvas.setChatTitle(owner, localRecord.name
										+ ":" + "Online, "
										+ ChatCanvas.getChatState(owner)[(ChatCanvas.getKeyState(owner) - 1)]);
							}
						} else if (name.startsWith("-"))
							parseChannelList("[Facebook]" + name
									+ "&" + str1);
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException localArrayIndexException) {
		} catch (final NullPointerException localNullPointerException) {
		} catch (final IllegalArgumentException localIllegalArgumentException) {
		} catch (final Exception localException) {
		}
	}

	/**
	 * The session key is built from the part of channelKey before its first '-' plus the current
	 * phase. For example, key "abc-9" with phase 2 gives "[abc-2]". showChatLine creates that
	 * session when it does not exist.
	 */
	private void openChannel(final String channelKey,
			final String[] members, final String message) {
		final String channel = channelKey.substring(0, channelKey.indexOf("-"));
		showChatLine("[" + channel + "-" + ChatCanvas.getPhase(owner) + "]",
				message);
		// showChatLine keeps the session under the lowercased key; read and map it under that key
		final Browser browser = (Browser) ChatCanvas
				.getSessionMap(owner)
				.get(("[" + channel + "-" + ChatCanvas.getPhase(owner) + "]").toLowerCase());
		// Mapping the full channelKey to the session key lets the decline, leave, join and message
		// branches of run() find this session later.
		ChatCanvas.getColorTable(owner).put(channelKey,
				("[" + channel + "-" + ChatCanvas.getPhase(owner) + "]").toLowerCase());
		browser.isGroup = true;
		browser.members = new Vector();
		browser.groupKey = channelKey;
		// The member list starts with the channel name, followed by each invited member in order.
		browser.members.addElement(channel);
		for (int i = 0; i < members.length; ++i)
			browser.members.addElement(members[i]);
		// Advances the phase after this channel has been opened.
		ChatCanvas.nextSubPhase(owner);
	}

	/**
	 * Appends a message to a chat session. If the session is missing, it creates one, registers
	 * it, opens the chat and may send the status.
	 */
	private void showChatLine(final String channel, final String message) {
		TimedPair localRecord = null;
		int i = 0;
		if (ChatCanvas.getSessionMap(owner).get(channel) != null) {
			// Finds the 1-based row whose TimedPair key matches the channel, ignoring case; i
			// stays 0 when no row matches.
			for (int j = 1; j <= ChatCanvas.getImageCache(owner).size(); ++j)
				if ((localRecord = (TimedPair) ChatCanvas.getImageCache(
						owner).get("" + j)).key.equalsIgnoreCase(channel)) {
					i = j;
					break;
				}
			// A message for a session that is not the selected row updates the status preview and
			// may play sound. A message for the selected row alerts only when paused or when page
			// state is 13.
			if (i != ChatCanvas.getSelectedRow(owner)) {
				if (!ChatCanvas.isRedrawNeeded(owner)) {
					final String statusText = channel + ": " + message;
					ChatCanvas.setSortOrder(owner, (byte) 3);
					if (ChatCanvas.getPlainFontSmall(owner).stringWidth(
							statusText) > owner.getWidth() - 20) {
						String str = null;
						// Drops characters from the end until the text plus "..." is narrower than
						// the screen width minus 20.
						for (int k = statusText.length(); ChatCanvas
								.getPlainFontSmall(owner).stringWidth(
										str = statusText.substring(0, k - 1)
												+ "...") >= owner.getWidth() - 20; --k)
							;
						ChatCanvas.setStatusText(owner, str);
					} else {
						ChatCanvas.setStatusText(owner, channel + ": "
								+ message);
					}
					ChatCanvas.resetCursorMode(owner, 1);
					ChatCanvas.markRedrawNeeded(owner, true);
				}
				if (ChatCanvas.isScrolling(owner)) {
					try {
						if (ChatCanvas.getMainGroup(owner) != null)
							ChatCanvas.getMainGroup(owner).start();
					} catch (final MediaException localException1) {
					}
				}
				if (ChatCanvas.isSoundOn(owner))
					Display.getDisplay(ChatCanvas.getMidlet(owner)).vibrate(800);
			} else {
				// loggedIn is cleared first and set again only in the paused or page-13 case.
				if (ChatCanvas.isLoggedIn(owner))
					ChatCanvas.setLoggedIn(owner, false);
				if ((ChatCanvas.isPaused(owner))
						|| (ChatCanvas.getPageState(owner) == 13)) {
					ChatCanvas.setLoggedIn(owner, true);
					if (ChatCanvas.isScrolling(owner)) {
						try {
							if (ChatCanvas.getMainGroup(owner) != null)
								ChatCanvas.getMainGroup(owner).start();
						} catch (final MediaException localMediaException) {
						}
					}
					if (ChatCanvas.isSoundOn(owner))
						Display.getDisplay(ChatCanvas.getMidlet(owner)).vibrate(
								800);
				}
			}
			if ((message.equals("Buzz!!!")) && (ChatCanvas.isSoundOn(owner)))
				Display.getDisplay(ChatCanvas.getMidlet(owner)).vibrate(800);
			final Browser browser = (Browser) ChatCanvas.getSessionMap(
					owner).get(channel);
			String temp2 = message + " ";
			String str2 = "";
			String str4 = "";
			int m = 0;
			int n = 0;
			// When the selected row is 1, two more lines fit on screen, so m adds 2 to the visible
			// count.
			if (ChatCanvas.getSelectedRow(owner) == 1)
				m = 2;
			// wrap the message into lines that fit the screen width
			while ((n = temp2.indexOf(" ", n + 1)) != -1) {
				if (ChatCanvas.getPlainFontSmall(owner).stringWidth(
						temp2.substring(0, n)) > owner.getWidth() - 8) {
					if (str2.length() == 0) {
						int i1;
						for (i1 = temp2.length() - 1; ChatCanvas
								.getPlainFontSmall(
										owner)
								.stringWidth(str2 = temp2.substring(0, i1)) >= owner
								.getWidth() - 8; --i1)
							;
						temp2 = temp2.substring(i1);
					} else {
						temp2 = str4;
					}
					// Every stored line starts with "-1" in front of the trimmed text.
					browser.lines.addElement("-1" + str2.trim());
					// Keeps the newest itemCount + m - 4 lines in view. For example, itemCount 10
					// and m 0 show 6 lines, so 9 stored lines give an offset of 3.
					if (browser.lines.size() > ChatCanvas.getItemCount(owner)
							+ m - 4)
						browser.scrollOffset = (byte) (browser.lines.size() - (ChatCanvas
								.getItemCount(owner)
								+ m - 4));
					n = 0;
					str2 = "";
				} else {
					str2 = temp2.substring(0, n);
					str4 = temp2.substring(n + 1);
				}
			}
			browser.lines.addElement("-1" + temp2.trim());
			if (browser.lines.size() > ChatCanvas.getItemCount(owner) + m - 4)
				browser.scrollOffset = (byte) (browser.lines.size() - (ChatCanvas
						.getItemCount(owner)
						+ m - 4));
			browser.color = AppConfig.color;
			browser.leadText = ChatCanvas.getLeadText(owner);
			// History is capped at 50 lines. For example, 53 lines drop the oldest 3, and each
			// removal lowers a positive scroll offset by one.
			if (browser.lines.size() > 50) {
				for (int i1 = browser.lines.size() - 50; i1 > 0; --i1) {
					browser.lines.removeElementAt(0);
					if (browser.scrollOffset > 0)
						browser.scrollOffset = (byte) (browser.scrollOffset - 1);
				}
			}
		} else {
			final String statusText = channel + ": " + message;
			final Record record = new Record();
			// The new session is stored under the lowercased channel name with type 1. openChannel
			// relies on this when it looks the session up in lowercase.
			record.name = channel.toLowerCase();
			record.type = 1;
			final Browser browser = new Browser(record);
			String str3 = message + " ";
			String str1 = "";
			String str2 = "";
			int j = 0;
			// wrap the message into lines that fit the screen width
			while ((j = str3.indexOf(" ", j + 1)) != -1) {
				if (ChatCanvas.getPlainFontSmall(owner).stringWidth(
						str3.substring(0, j)) > owner.getWidth() - 8) {
					if (str1.length() == 0) {
						int k;
						for (k = str3.length() - 1; ChatCanvas.getPlainFontSmall(
								owner).stringWidth(str1 = str3.substring(0, k)) >= owner
								.getWidth() - 8; --k)
							;
						str3 = str3.substring(k);
					} else {
						str3 = str2;
					}
					browser.lines.addElement("-1" + str1.trim());
					j = 0;
					str1 = "";
				} else {
					str1 = str3.substring(0, j);
					str2 = str3.substring(j + 1);
				}
			}
			// The new session wraps lines the same way, but it leaves the scroll offset unchanged.
			browser.lines.addElement("-1" + str3.trim());

			browser.color = AppConfig.color;
			browser.leadText = ChatCanvas.getLeadText(owner);
			ChatCanvas.getSessionMap(owner).put(record.name, browser);
			owner.addEntry(record.name);
			ChatCanvas.getHistoryStore(owner).openChat(record.name);
			// The status code is sent unless the owner is offline and the last status was other
			// than 2.
			if ((!ChatCanvas.isOffline(owner))
					|| (ChatCanvas.getLastStatus(owner) == 2)) {
				ChatCanvas.getHistoryStore(owner).sendStatus(
						ChatCanvas.getStatusCode(owner) + "");
			}
			if (ChatCanvas.isScrolling(owner)) {
				try {
					if (ChatCanvas.getMainGroup(owner) != null)
						ChatCanvas.getMainGroup(owner).start();
				} catch (final MediaException localMediaException2) {
				}
			}
			if (ChatCanvas.isSoundOn(owner))
				Display.getDisplay(ChatCanvas.getMidlet(owner)).vibrate(800);
			if (!ChatCanvas.isRedrawNeeded(owner)) {
				ChatCanvas.setSortOrder(owner, (byte) 3);
				if (ChatCanvas.getPlainFontSmall(owner).stringWidth(
						statusText) > owner.getWidth() - 20) {
					String str = null;
					for (int len = statusText.length(); ChatCanvas
							.getPlainFontSmall(owner).stringWidth(
									str = statusText.substring(0, len - 1)
											+ "...") >= owner.getWidth() - 20; --len)
						;
					ChatCanvas.setStatusText(owner, str);
				} else {
					// When the preview fits, it uses the channel name and the last wrapped text.
					ChatCanvas.setStatusText(owner, channel + ": " + str3);
				}
				ChatCanvas.resetCursorMode(owner, 1);
				ChatCanvas.markRedrawNeeded(owner, true);
			}
		}
	}
}
