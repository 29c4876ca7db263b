import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The chat jobs: SChatMIDlet runs in MicroEmulator against the stand-in, the
 * test presses the canvas's keys and fills its forms. The other side of a chat is the program's own
 * SocketClient, logged in as another user, whose inbox holds the lines the server sent it.
 */
public class ChatJobsTest
{
	/**
	 * Device key codes of this emulator for the arrows, fire and the two soft keys, as passed to
	 * Emulator.key.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * Labels in on-screen order: choose presses DOWN indexOf(label) times, so for example "Trạng
	 * thái" at index 6 takes six presses, and this order must match the MIDlet's menu.
	 */
	static final List<String> FRIENDS_MENU = Arrays.asList("Chat", "Buzz", "Thêm bạn", "Xóa bạn", "Chat nhóm",
			"Báo khi online", "Trạng thái", "Biệt danh", "Dịch vụ", "Đăng xuất", "Thoát");
	/**
	 * Menu of a one-to-one chat room.
	 */
	static final List<String> ROOM_MENU = Arrays.asList("Gửi tin", "Buzz", "Rời phòng");
	/**
	 * Menu of a group chat room.
	 */
	static final List<String> GROUP_MENU = Arrays.asList("Gửi tin", "Mời thêm", "Rời phòng");

	private ChatStandIn server;
	private SChatMIDlet midlet;
	private ChatScreen c;
	/**
	 * Created by the first Party of a test and shared by the rest; stop shuts it down.
	 */
	private ChatScreen partyScreen;
	/**
	 * Threads alive before the test, which programThreads leaves out.
	 */
	private Set<Thread> threadsBefore;

	@Before
	public void start() throws Exception
	{
		// Taken before anything starts, so the server's, emulator's and MIDlet's threads all count
		// as new.
		threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The server starts before the MIDlet so its connection has something to reach.
		server = new ChatStandIn(new File("stubs/data"));
		server.start();
		midlet = Emulator.start(SChatMIDlet.class);
		// The first screen after startApp is the canvas every test drives.
		c = (ChatScreen) Emulator.current();
	}

	@After
	public void stop()
	{
		try
		{
			// The Party screen is shut before the emulator so peer connections end too.
			if (partyScreen != null)
				partyScreen.shutdown();
			Emulator.stop();
		}
		catch (AssertionError e)
		{
			// Emulator.stop fails when destroyApp fails; that is tolerated only when the MIDlet
			// context is already gone, as in exitEndsTheMidletAndItsThreads.
			if (MIDletBridge.getMIDletContext(midlet) != null) // else the MIDlet has ended itself
				throw e;
		}
		finally
		{
			server.stop();
		}
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void logInShowsFriendsAndRefusedLoginShowsOffText()
	{
		login("alice", "wrong");
		// Dialog kind 6 is also the one lostServerShowsDisconnectedTextAfterThreeTries waits for,
		// with its own text.
		Emulator.waitFor("the off:1 dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 6);
		// Stage 1 is the login page and stage 2 the logged-in lists, as loggedIn and the other
		// tests check.
		assertEquals("back on the login page", 1, ChatScreen.getStage(c));
		assertTrue(screen().contains("Sai mật khẩu."));
		assertTrue(screen().contains("Tên: alice"));
		Emulator.key(FIRE); // closes the dialog
		Emulator.key(FIRE); // the cursor is still on the password row
		Emulator.fill("alice123");
		Emulator.command("OK");
		// Eight stars for the eight characters of alice123.
		assertTrue("the password shows as stars", screen().contains("Mật khẩu: ********"));
		Emulator.key(SOFT_LEFT);
		// The second attempt must reach the same logged-in state as a first-time login.
		loggedIn();
		String shown = screen();
		assertTrue(shown, shown.contains("[Friends]") && shown.contains("bob") && shown.contains("carol"));
		// the post-login requests (GTINV, GTGAM, GTUVT, altp UPD) are answered: their values reach the account page
		Emulator.key(SOFT_RIGHT, UP, UP, FIRE); // services, up twice to "Tài khoản"
		// Polled because the answers to the post-login requests arrive after the list is shown.
		Emulator.waitFor("the account codes", () -> screen().contains("Mã mời: 8177 INV alice")
				&& screen().contains("Mã game: 8177 GAME alice") && screen().contains("UVT: 3"));
	}

	@Test
	public void watchedFriendComingOnlineRaisesAlertAndPresencePopups()
	{
		login("alice", "alice123");
		loggedIn();
		// Row 0 is the [Friends] group, so row 1 is bob.
		select(1); // bob
		choose(FRIENDS_MENU, "Báo khi online");
		// " *" after a name marks the friend being watched.
		assertTrue(screen().contains("bob *"));

		// Logging bob in after the watch is set is what raises the alert.
		Party bob = new Party("bob");
		Emulator.waitFor("the online alert", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 12);
		String shown = screen();
		assertTrue(shown, shown.contains("bob:Online,") && shown.contains("Trực tuyến: bob"));
		// Level 1 is what bob has while online here; level 12 after he disconnects.
		assertEquals(1, c.findProfile("bob").level);
		Emulator.key(FIRE);
		assertFalse("the watch ends with the alert", screen().contains("bob *"));

		// Waits for the online popup to clear so the offline popup is not confused with it.
		Emulator.waitFor("the popup to go", () -> !ChatScreen.isMessageShown(c));
		bob.client.disconnect();
		Emulator.waitFor("the offline popup", () -> screen().contains("Ngoại tuyến: bob"));
		assertEquals(12, c.findProfile("bob").level);
	}

	@Test
	public void chatWithFriendBothWaysAndUnknownWriterOpensTab()
	{
		Party bob = new Party("bob");
		Party dave = new Party("dave");
		bob.client.sendText("alice", "gọi lại cho mình nhé"); // alice is offline: OFFLI at her login
		login("alice", "alice123");
		loggedIn();
		select(1);
		Emulator.key(FIRE); // opens the room with bob
		assertTrue(screen().contains("gọi lại cho mình nhé"));
		say("xin chào bob");
		// FRIRP carries sender, receiver, then the text.
		bob.expect("FRIRP:alice,bob,xin chào bob");
		assertTrue(screen().contains("alice: xin chào bob"));

		bob.client.sendText("alice", "chào alice, khỏe không?");
		Emulator.waitFor("bob's line", () -> screen().contains("chào alice, khỏe không?"));
		bob.client.sendText("alice", "một câu rất dài để xem dòng chữ có được ngắt cho vừa màn hình hay không nhé");
		Emulator.waitFor("the long line", () -> screen().contains("hay không nhé"));
		// Every stored line, minus its first two characters, must fit the canvas width less 8
		// pixels, which holds only if the long line was wrapped.
		for (Object line : ((ChatRoom) ChatScreen.getRooms(c).get("bob")).messages)
			assertTrue(line + " fits", ChatScreen.getFont(c).stringWidth(((String) line).substring(2)) <= c.getWidth() - 8);

		dave.client.sendText("alice", "mình là dave");
		// A line from someone with no open room creates a room keyed by the sender's name.
		Emulator.waitFor("dave's room", () -> ChatScreen.getRooms(c).get("dave") != null);
		Emulator.key(RIGHT); // the next tab
		String shown = screen();
		// dave's tab shows his line but none of bob's room text.
		assertTrue(shown, shown.contains("dave") && shown.contains("mình là dave") && !shown.contains("alice: xin chào bob"));
	}

	@Test
	public void buzzGoesBothWays()
	{
		Party bob = new Party("bob");
		login("alice", "alice123");
		loggedIn();
		select(1);
		choose(FRIENDS_MENU, "Buzz");
		// SBUZZ carries sender, receiver and the fixed text BUZZ.
		bob.expect("SBUZZ:alice,bob,BUZZ");

		bob.client.sendBuzz("alice");
		// An incoming buzz opens a room for bob, one tab to the right of the friends list.
		Emulator.waitFor("bob's room", () -> ChatScreen.getRooms(c).get("bob") != null);
		Emulator.key(RIGHT);
		assertTrue(screen().contains("Buzz!!!"));
	}

	@Test
	public void buzzInRoomGoesToThatRoomsFriend()
	{
		Party bob = new Party("bob");
		login("alice", "alice123");
		loggedIn();
		select(2); // carol is selected in the list ...
		bob.client.sendText("alice", "alo");
		Emulator.waitFor("bob's room", () -> ChatScreen.getRooms(c).get("bob") != null);
		Emulator.key(RIGHT); // ... while alice looks at bob's room
		// The buzz must go to bob, the friend of the room in view, not carol selected in the list.
		choose(ROOM_MENU, "Buzz");
		bob.expect("SBUZZ:alice,bob,BUZZ");
	}

	@Test
	public void statusAndNicknameReachFriends()
	{
		Party bob = new Party("bob");
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Trạng thái");
		Emulator.fill("đang họp");
		Emulator.command("OK");
		// Status and nickname both reach friends as INVIB with the same middle value 10; only the
		// text differs.
		bob.expect("INVIB:alice,10,đang họp");

		choose(FRIENDS_MENU, "Biệt danh");
		Emulator.fill("Ali");
		Emulator.command("OK");
		bob.expect("INVIB:alice,10,Ali");
		// The nickname shows in brackets after alice's own name.
		assertTrue(screen().contains("alice (Ali)"));

		// bob's own status text reaches alice's list as "bob - ăn trưa".
		bob.client.sendUser("ăn trưa", false);
		Emulator.waitFor("bob's note", () -> screen().contains("bob - ăn trưa"));
	}

	@Test
	public void friendRequestsAreSentRejectedAndAccepted()
	{
		Party dave = new Party("dave");
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Thêm bạn");
		// "Dave " with a capital and a trailing space reaches the server as dave, as the expected
		// AFATH line shows.
		Emulator.fill("Dave ");
		Emulator.command("OK");
		// AFATH here carries a leading 3, requester, target, then the default greeting.
		dave.expect("AFATH:3,alice,dave,Kết bạn với alice nhé");

		dave.client.sendFriendAdd("alice", "cho mình làm quen");
		requestDialog();
		Emulator.key(SOFT_RIGHT); // Từ chối: REJFR, so the server forgets the request
		assertFalse(ChatScreen.isDialogShown(c));
		// A restart ends the old MIDlet and canvas, so midlet and c are taken anew.
		Emulator.stop(); // the phone again, from the start: a pending request comes with the login lines
		midlet = Emulator.start(SChatMIDlet.class);
		c = (ChatScreen) Emulator.current();
		login("alice", "alice123");
		// Waits for the logged-in stage with activation done, after which any pending request
		// would already have shown.
		Emulator.waitFor("the login lines up to ACTED, the last", () -> ChatScreen.getStage(c) == 2 && ChatScreen.isActivated(c));
		// Kind 7 is the friend request dialog that requestDialog waits for.
		assertFalse("the rejected request came back", ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 7);

		dave.client.sendFriendAdd("alice", "cho mình làm quen");
		requestDialog();
		Emulator.key(SOFT_LEFT); // Đồng ý: ACCFR
		// Accepting adds dave to alice's list as online at level 1.
		Emulator.waitFor("dave online in alice's list", () -> c.findProfile("dave") != null && c.findProfile("dave").level == 1);
		// dave is sent a FRILS listing alice under [Friends].
		dave.expect("FRILS:dave,1,[Friends]alice&alice");

		select(3); // Friends, bob, carol, dave
		choose(FRIENDS_MENU, "Xóa bạn");
		// The row leaves alice's list at once, with no wait for the server.
		assertNull(c.findProfile("dave"));
		// A fresh Party logs dave in again; its login lines must hold no FRILS, which shows the
		// server deleted the friendship.
		assertFalse("FRDEL: dave's next login lists no friend", new Party("dave").inbox.toString().contains("FRILS"));
	}

	@Test
	public void groupChatCreatedHere()
	{
		Party bob = new Party("bob");
		Party carol = new Party("carol");
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Chat nhóm");
		// Names are comma-separated here; the invitation lists them joined by "$".
		Emulator.fill("bob, carol");
		Emulator.command("OK");
		// CFINV carries creator, invitees, the new room key alice-1 and the default invitation
		// text; each invitee gets the same line.
		bob.expect("CFINV:alice,bob$carol,alice-1,Mời vào phòng chat nhóm");
		carol.expect("CFINV:alice,bob$carol,alice-1,Mời vào phòng chat nhóm");
		// The new group room's tab shows its key in brackets.
		assertTrue(screen().contains("[alice-1]"));

		bob.client.sendJoinRoom("bob", "alice-1"); // joins
		carol.client.sendDeclineInvite("carol", "alice-1", "null"); // declines
		// One join and one decline both show as notices in the group room.
		Emulator.waitFor("the notices", () -> screen().contains("bob đã vào phòng.") && screen().contains("carol đã từ chối lời mời."));
		bob.client.sendRoomMessage("bob", "alice-1", "chào cả nhà");
		Emulator.waitFor("bob's line", () -> screen().contains("bob: chào cả nhà"));
		say("chào bob");
		// CFMSG carries sender, room key and text.
		bob.expect("CFMSG:alice,alice-1,chào bob");

		choose(GROUP_MENU, "Rời phòng");
		bob.expect("CFLOF:alice,alice-1");
		// Leaving removes the only room, so the rooms map is empty.
		assertEquals("the room is closed", 0, ChatScreen.getRooms(c).size());
	}

	@Test
	public void groupInvitationJoinedOrDeclinedHere()
	{
		Party bob = new Party("bob");
		login("alice", "alice123");
		loggedIn();
		bob.client.sendGroupInvite("bob", "Bob-1", new String[] {"alice"}, "Vào phòng họp nhé", true); // a capital in the key
		// Kind 8 is the group invitation dialog.
		Emulator.waitFor("the invitation", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 8);
		assertTrue(screen().contains("bob mời bạn vào phòng chat nhóm."));
		Emulator.key(SOFT_LEFT); // Tham gia
		// The reply keeps the key as sent, capital included: Bob-1.
		bob.expect("CFLON:alice,Bob-1");
		bob.client.sendRoomMessage("bob", "Bob-1", "bắt đầu họp");
		Emulator.waitFor("bob's line", () -> screen().contains("bob: bắt đầu họp"));

		bob.client.sendGroupInvite("bob", "bob-2", new String[] {"alice"}, "Phòng khác", true);
		Emulator.waitFor("the second invitation", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 8);
		Emulator.key(SOFT_RIGHT); // Từ chối
		bob.expect("CFDEC:alice,bob-2");
		// Declining bob-2 opens no room, so only Bob-1 remains.
		assertEquals("only the joined room is left", 1, ChatScreen.getRooms(c).size());

		bob.client.sendLeaveRoom("bob", "Bob-1"); // bob leaves
		// The leave notice is drawn in Bob-1's tab, so the test moves there first.
		Emulator.key(RIGHT); // the joined room's tab
		Emulator.waitFor("the leave notice", () -> screen().contains("bob đã rời phòng."));
	}

	@Test
	public void inviteMoreAddsToTheRoomInView()
	{
		Party bob = new Party("bob");
		Party carol = new Party("carol");
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Chat nhóm");
		Emulator.fill("bob");
		Emulator.command("OK");
		bob.expect("CFINV:alice,bob,alice-1,Mời vào phòng chat nhóm");
		// "Mời thêm" acts on the group room in view, so carol's invitation carries alice-1 and no
		// second room is made.
		choose(GROUP_MENU, "Mời thêm");
		Emulator.fill("carol");
		Emulator.command("OK");
		// Any CFINV from alice ends the wait; the room key is checked next so a wrong key fails
		// with the inbox shown.
		Emulator.waitFor("carol's invitation", () -> carol.inbox.toString().contains("CFINV:alice,"));
		assertTrue(carol.inbox.toString(), carol.inbox.toString().contains(",alice-1,"));
		assertEquals("still one group room", 1, ChatScreen.getRooms(c).size());
	}

	@Test
	public void ownAndFriendsPictures() throws Exception
	{
		login("alice", "alice123");
		loggedIn();
		// The own picture arrives after login, so it is polled.
		Emulator.waitFor("the own picture", () -> ChatScreen.getOwnPicture(c) != null);
		byte[] png = Files.readAllBytes(new File("stubs/data/avatars/alice.png").toPath());
		BufferedImage expected = ImageIO.read(new File("stubs/data/avatars/alice.png"));
		assertEquals(expected.getWidth(), ChatScreen.getOwnPicture(c).getWidth());
		RecordStore store = RecordStore.openRecordStore("yoYo1", false);
		assertEquals("day, session, picture", 3, store.getNumRecords());
		assertTrue(Arrays.equals(png, store.getRecord(3)));
		store.closeRecordStore();

		// Cache keyed by friend name; size 2 once bob's and carol's pictures are in.
		Emulator.waitFor("the friends' pictures", () -> ChatScreen.getImageCache(c).size() == 2);
		for (String friend : new String[] {"bob", "carol"})
		{
			BufferedImage file = ImageIO.read(new File("stubs/data/avatars/" + friend + ".png"));
			Image cached = (Image) ChatScreen.getImageCache(c).get(friend);
			// Only width and height are compared between the file and the cached Image.
			assertEquals(friend, file.getWidth(), cached.getWidth());
			assertEquals(friend, file.getHeight(), cached.getHeight());
		}
	}

	@Test
	public void droppedConnectionLogsInAgainByItself()
	{
		login("alice", "alice123");
		loggedIn();
		// bob logs in after alice, so alice's list must first show him online.
		Party bob = new Party("bob");
		Emulator.waitFor("bob online", () -> c.findProfile("bob").level == 1);
		// Cleared so expect sees only lines sent after the drop.
		bob.inbox.clear();
		server.drop("alice");
		// bob first sees alice go to level 12, then her status list again once she is back.
		bob.expect("INVIB:alice,12,null");
		bob.expect("LSSTA:bob,1,alice&null%");
		Emulator.waitFor("the friends again", () -> c.findProfile("bob") != null);
		// The reconnect ends on the logged-in stage, not the login page.
		assertEquals(2, ChatScreen.getStage(c));
		bob.client.sendText("alice", "vẫn còn đó chứ?");
		// A new message opening bob's room shows the new connection receives.
		Emulator.waitFor("bob's line", () -> ChatScreen.getRooms(c).get("bob") != null);
	}

	@Test
	public void everyDropIsReconnectedNotOnlyTheFirstThree()
	{
		login("alice", "alice123");
		loggedIn();
		Party bob = new Party("bob");
		// Four drops in a row, each needing its own reconnect.
		for (int drop = 1; drop <= 4; drop++)
		{
			bob.inbox.clear();
			server.drop("alice");
			bob.expect("INVIB:alice,12,null");
			// The wait also ends on the login page with a dialog, so a reconnect that gave up
			// fails at the next assert instead of timing out.
			Emulator.waitFor("login after drop " + drop, () -> bob.inbox.contains("LSSTA:bob,1,alice&null%")
					|| (ChatScreen.getStage(c) == 1 && ChatScreen.isDialogShown(c)));
			assertEquals("logged in again after drop " + drop, 2, ChatScreen.getStage(c));
		}
	}

	@Test
	public void lostServerShowsDisconnectedTextAfterThreeTries()
	{
		login("alice", "alice123");
		loggedIn();
		server.stop();
		Emulator.waitFor("the disconnected text", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 6);
		// The dialog shows only after the third failed attempt.
		assertEquals("tried 3 times", 3, ChatScreen.getLoginAttempts(c));
		assertEquals("on the login page", 1, ChatScreen.getStage(c));
		assertTrue(screen().contains("Mất kết nối với máy chủ."));
	}

	@Test
	public void logoutTellsFriendsAndShowsLoginPage()
	{
		Party bob = new Party("bob");
		login("alice", "alice123");
		loggedIn();
		// Cleared so the INVIB checked next is the one from logging out.
		bob.inbox.clear();
		choose(FRIENDS_MENU, "Đăng xuất");
		bob.expect("INVIB:alice,12,null");
		assertEquals(1, ChatScreen.getStage(c));
		assertTrue(screen().contains("[ Đăng nhập ]"));
	}

	@Test
	public void loginRightAfterLogoutStaysLoggedIn() throws Exception
	{
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Đăng xuất");
		Emulator.key(SOFT_LEFT); // Đăng nhập at once: same name and password
		Emulator.waitFor("logged in", () -> ChatScreen.getStage(c) == 2 && ChatScreen.getFriendList(c).size() > 0);
		Thread.sleep(1500); // longer than a reconnect's pause (AsyncRunner): the old connection's close must not start one
		assertEquals(2, ChatScreen.getStage(c));
		// No dialog means the old connection's close raised no lost-connection text.
		assertFalse(screen(), ChatScreen.isDialogShown(c));
	}

	@Test
	public void unactivatedUserGetsActivationDialog()
	{
		login("eve", "eve123");
		// Kind 11 is the dialog for an account not yet activated.
		Emulator.waitFor("the NOACT dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 11);
		assertTrue(screen().contains("Tài khoản chưa kích hoạt."));
		assertTrue(screen().contains("Kích hoạt"));
		Emulator.key(SOFT_LEFT); // Kích hoạt: the activation SMS, which the emulator cannot send
		assertFalse(ChatScreen.isDialogShown(c));
		// Choosing Kích hoạt closes the dialog and goes on to the logged-in stage though no SMS is
		// sent.
		assertEquals(2, ChatScreen.getStage(c));
	}

	@Test
	public void nextUserAfterLogoutGetsOwnPictureAndNoNickname() throws Exception
	{
		login("alice", "alice123");
		loggedIn();
		choose(FRIENDS_MENU, "Biệt danh");
		Emulator.fill("Ali");
		Emulator.command("OK");
		Emulator.waitFor("alice's picture", () -> ChatScreen.getOwnPicture(c) != null);
		// Kept to compare by reference once dave has logged in.
		Object alices = ChatScreen.getOwnPicture(c);
		choose(FRIENDS_MENU, "Đăng xuất");
		Thread.sleep(500); // a person's pause: see loginRightAfterLogoutStaysLoggedIn
		Emulator.key(UP, FIRE); // the name row
		Emulator.fill("dave");
		Emulator.command("OK");
		// DOWN then FIRE opens the password row.
		Emulator.key(DOWN, FIRE);
		Emulator.fill("dave123");
		Emulator.command("OK");
		Emulator.key(SOFT_LEFT);
		// getLocalKey reports the user now logged in, so this waits for dave rather than alice.
		Emulator.waitFor("dave logged in", () -> ChatScreen.getStage(c) == 2 && "dave".equals(ChatScreen.getLocalKey(c)));
		// Reference inequality: alice's picture object must have been replaced.
		Emulator.waitFor("dave's own picture", () -> ChatScreen.getOwnPicture(c) != alices);
		// alice's nickname must not carry over to dave.
		assertFalse(screen().contains("(Ali)"));
	}

	@Test
	public void exitEndsTheMidletAndItsThreads()
	{
		login("alice", "alice123");
		loggedIn();
		Emulator.key(SOFT_LEFT);
		// The same steps as choose, done by hand so the last FIRE does not go through
		// Emulator.key.
		for (int i = 0; i < FRIENDS_MENU.indexOf("Thoát"); i++)
			Emulator.key(DOWN);
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(FIRE); // no Emulator.key: its queue ends with the MIDlet
		display.keyReleased(FIRE);
		// The MIDlet context becomes null once the MIDlet has ended itself.
		Emulator.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		try
		{
			Emulator.waitFor("the MIDlet's threads to end", () -> programThreads(threadsBefore).isEmpty());
		}
		catch (AssertionError e)
		{
			// On timeout the error names each leftover thread and the program class it runs.
			throw new AssertionError("still running: " + programThreads(threadsBefore));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The other side of a chat: the program's SocketClient logged in as user, with its inbox. */
	private final class Party
	{
		/**
		 * Each element is one line the server sent this user; expect matches whole elements.
		 */
		final Vector<String> inbox = new Vector<>();
		final SocketClient client;

		Party(String user)
		{
			if (partyScreen == null)
				partyScreen = new ChatScreen(midlet); // never shown nor run: the connection's owner
			client = new SocketClient("127.0.0.1", 9009, partyScreen, inbox);
			assertTrue(client.connect());
			client.openSession();
			client.sendLogin(user, user + "123", true, "");
			Emulator.waitFor(user + "'s login lines", () -> inbox.toString().contains("ACTED:")); // the last of them
		}

		void expect(String line)
		{
			// Vector.contains matches a whole line exactly, unlike the inbox.toString checks
			// elsewhere that find substrings.
			Emulator.waitFor(line, () -> inbox.contains(line));
		}
	}

	private void login(String user, String password)
	{
		// FIRE opens the name row under the cursor; DOWN then FIRE opens the password row;
		// SOFT_LEFT logs in.
		Emulator.key(FIRE);
		Emulator.fill(user);
		Emulator.command("OK");
		Emulator.key(DOWN, FIRE);
		Emulator.fill(password);
		Emulator.command("OK");
		Emulator.key(SOFT_LEFT);
	}

	/** Waits for the first login's end: the welcome dialog shown, then closed by ACTED. */
	private void loggedIn()
	{
		Emulator.waitFor("logged in", () -> ChatScreen.getStage(c) == 2 && ChatScreen.isActivated(c) && !ChatScreen.isDialogShown(c));
	}

	/** Moves the friends list's cursor from nothing selected to row n (row 0 is the group). */
	private void select(int row)
	{
		// row+1 presses, since the first press selects row 0: select(1) presses DOWN twice, past
		// the group to bob.
		for (int i = 0; i <= row; i++)
			Emulator.key(DOWN);
	}

	private void choose(List<String> menu, String label)
	{
		Emulator.key(SOFT_LEFT);
		// The menu must be open and show the label before any DOWN is pressed.
		assertTrue(label + " in the menu", screen().contains(label));
		for (int i = 0; i < menu.indexOf(label); i++)
			Emulator.key(DOWN);
		Emulator.key(FIRE);
	}

	/** Types a line in the room in view. */
	private void say(String text)
	{
		Emulator.key(FIRE);
		// FIRE in a room must open a Form to type into.
		assertTrue(Emulator.current() instanceof Form);
		Emulator.fill(text);
		Emulator.command("OK");
	}

	private void requestDialog()
	{
		Emulator.waitFor("the request dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 7);
		String shown = screen();
		// The dialog must quote dave's greeting in double quotes.
		assertTrue(shown, shown.contains("dave muốn kết bạn với bạn.") && shown.contains("\"cho mình làm quen\""));
	}

	/** The strings the canvas draws: what the user sees. */
	private String screen()
	{
		return Emulator.screenText(c);
	}

	/** Threads started since before that still run the program's classes (default package). */
	private static Set<String> programThreads(Set<Thread> before)
	{
		Set<String> running = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (before.contains(thread) || !thread.isAlive() || thread.getName().startsWith("standin-"))
				return;
			for (StackTraceElement frame : stack)
				if (frame.getClassName().indexOf('.') < 0 && !frame.getClassName().startsWith("ChatJobsTest"))
					running.add(thread.getName() + " in " + frame.getClassName());
		});
		return running;
	}
}
