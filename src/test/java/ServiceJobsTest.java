/*
 * Drives the MIDlet inside the emulator against a ChatStandIn server, with a fresh server,
 * emulator and login for every test. start() logs in as alice and opens the services page. Each
 * test then reaches a service through open(), which moves the page cursor and keeps row in step
 * with it. Results are read from the text the canvas draws and from ChatScreen's static accessors.
 * stop() shuts the emulator down before the server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The services jobs: logged in as alice, the services page (right soft key on the
 * friends page) and each service as the user reaches it with the canvas's keys.
 */
public class ServiceJobsTest
{
	/**
	 * MicroEmulator's raw key codes, in the order up, down, left, right, fire, left soft key and
	 * right soft key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	// rows of the services page, in ChatScreen.SERVICE_NAMES order
	static final int QUIZ = 0, FORTUNE = 1, SOCCER = 2, STORY = 4, DICT = 5, ACCOUNT = 7;
	/**
	 * open() wraps the cursor modulo this length, so the array must hold exactly as many entries
	 * as the services page has rows, in page order.
	 */
	static final String[] LABELS = {"Ai là triệu phú", "Thầy phán", "Bóng đá", "Tử vi", "Truyện", "Từ điển", "Cửa hàng", "Tài khoản", "Tiện ích"};

	private ChatStandIn server;
	private SChatMIDlet midlet;
	private ChatScreen c;
	/**
	 * This starts at 0 for every test, because JUnit builds a new instance per test; open()
	 * assumes start() leaves the page cursor on the first row.
	 */
	private int row; // the services page's cursor, which stays where it was when a service closes

	@Before
	public void start() throws Exception
	{
		// The path is relative to the working directory; the data folder supplies the users, the
		// bot texts and the icons the tests compare against.
		server = new ChatStandIn(new File("stubs/data"));
		server.start();
		midlet = Emulator.start(SChatMIDlet.class);
		c = (ChatScreen) Emulator.current();
		// FIRE edits the focused field, and OK confirms it. DOWN FIRE then moves to the password
		// field, and SOFT_LEFT submits the login.
		Emulator.key(FIRE);
		Emulator.fill("alice");
		Emulator.command("OK");
		Emulator.key(DOWN, FIRE);
		Emulator.fill("alice123");
		Emulator.command("OK");
		Emulator.key(SOFT_LEFT);
		// The login replies arrive asynchronously, so this waits for stage 2, an activated account
		// and no open dialog. Without the wait, SOFT_RIGHT could land on a dialog instead of the
		// friends page.
		Emulator.waitFor("logged in", () -> ChatScreen.getStage(c) == 2 && ChatScreen.isActivated(c) && !ChatScreen.isDialogShown(c));
		Emulator.key(SOFT_RIGHT); // the services page
	}

	@After
	public void stop()
	{
		// The finally block stops the server even when Emulator.stop throws, so its ports are free
		// for the next test's start().
		try
		{
			Emulator.stop();
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void servicesPageShowsDownloadedIcons() throws Exception
	{
		String shown = screen();
		for (String label : LABELS)
			assertTrue(label, shown.contains(label));
		// A queue index of 12 means the downloader has passed all 12 icons; only after that must
		// every list entry carry an icon.
		Emulator.waitFor("the 12 downloads", () -> ChatScreen.getQueueIndex(c) == 12);
		for (Object entry : ChatScreen.getListEntries(c))
			assertNotNull(((MessageData) entry).name, ((MessageData) entry).icon);
		// The false argument means the store must already exist, because the downloads created it;
		// it should hold one record per icon.
		RecordStore store = RecordStore.openRecordStore("yoYo2", false);
		assertEquals(12, store.getNumRecords());
		byte[] altp = Files.readAllBytes(new File("stubs/data/icons/altp.png").toPath());
		byte[] first = store.getRecord(1);
		// Each record is a tag byte followed by the raw PNG. Record 1 is the quiz icon, so its tag
		// is 0 and its remaining bytes must equal altp.png.
		assertEquals("the quiz icon's tag", 0, first[0]);
		assertTrue(Arrays.equals(altp, Arrays.copyOfRange(first, 1, first.length)));
		store.closeRecordStore();
	}

	@Test
	public void quizQuestionLifelinesAnswersAndStop()
	{
		open(QUIZ);
		Emulator.waitFor("question 1", () -> screen().contains("Câu 1: Thủ đô của Việt Nam là?"));
		assertTrue(screen().contains("A. Hà Nội B. Huế C. Đà Nẵng D. Cần Thơ"));

		Emulator.key(Canvas.KEY_NUM1); // 50:50
		Emulator.waitFor("two options left", () -> ChatScreen.getChoiceMask(c).length() == 2);
		assertTrue("the right answer stays", ChatScreen.getChoiceMask(c).contains("A"));
		Emulator.key(Canvas.KEY_NUM2); // the audience
		Emulator.waitFor("the audience's values", () -> screen().matches(".*A\\. Hà Nội \\(\\d+%\\).*"));

		// The answer cursor starts above option A, so A needs one DOWN before FIRE.
		Emulator.key(DOWN, FIRE); // answers A, right
		// The dialog kind tells the outcomes apart: 9 is a right answer, 15 is the stop
		// confirmation and 13 is game over.
		Emulator.waitFor("the right-answer dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 9);
		assertTrue(screen().contains("Đúng rồi!"));
		assertTrue("SCRCD's score", screen().contains("Điểm: 100"));
		Emulator.key(FIRE); // shows question 2, which the bot sent before the dialog
		Emulator.waitFor("question 2", () -> screen().contains("Câu 2: 2 + 3 = ?") && screen().contains("D. 7"));

		Emulator.key(SOFT_RIGHT); // STOP
		Emulator.waitFor("the stop dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 15);
		assertTrue(screen().contains("Bạn đã dừng cuộc chơi với 100 điểm"));
		// SOFT_LEFT in the stop dialog resumes play; SOFT_RIGHT, as in the next test, leaves the
		// quiz.
		Emulator.key(SOFT_LEFT); // goes on with question 2
		Emulator.key(DOWN, FIRE); // answers A, wrong
		Emulator.waitFor("the game-over dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 13);
		assertTrue(screen().contains("Sai rồi! Đáp án là B. 5"));
		Emulator.key(FIRE);
		assertEquals("back on the services page", 2, ChatScreen.getStage(c));
		assertTrue(screen().contains(LABELS[FORTUNE]));
	}

	@Test
	public void quizPlayedAgainStartsAtQuestionOne()
	{
		open(QUIZ);
		Emulator.waitFor("question 1", () -> screen().contains("Câu 1:"));
		Emulator.key(DOWN, FIRE);
		Emulator.waitFor("the right-answer dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 9);
		Emulator.key(FIRE);
		Emulator.waitFor("question 2", () -> screen().contains("Câu 2:"));
		Emulator.key(SOFT_RIGHT);
		Emulator.waitFor("the stop dialog", () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 15);
		Emulator.key(SOFT_RIGHT); // leaves the quiz

		// Closing the quiz keeps the cursor on the quiz row, so open presses only FIRE here.
		open(QUIZ);
		Emulator.waitFor("question 1 again", () -> screen().contains("Câu 1:"));
		Emulator.key(Canvas.KEY_NUM1);
		Emulator.waitFor("two options left", () -> ChatScreen.getChoiceMask(c).length() == 2);
		// After the restart, the 50:50 lifeline must work on question 1's choices again, so A has
		// to survive.
		assertTrue("50:50 keeps question 1's answer, not another's: " + ChatScreen.getChoiceMask(c), ChatScreen.getChoiceMask(c).contains("A"));
	}

	@Test
	public void quizWonEndsOnServicesPage()
	{
		open(QUIZ);
		String right = "ABCBC";
		for (int n = 1; n <= right.length(); n++)
		{
			String question = "Câu " + n + ":";
			Emulator.waitFor("question " + n, () -> screen().contains(question));
			// The loop presses DOWN one more time than the answer's index. For example, C has
			// index 2 and needs 3 presses.
			for (int i = 0; i <= "ABCD".indexOf(right.charAt(n - 1)); i++)
				Emulator.key(DOWN);
			Emulator.key(FIRE);
			Emulator.waitFor("the dialog after question " + n, () -> ChatScreen.isDialogShown(c) && ChatScreen.getDialogKind(c) == 9);
			// The last dialog is left open so that the congratulations text can be checked before
			// the FIRE that follows the loop.
			if (n < right.length())
				Emulator.key(FIRE);
		}
		assertTrue(screen().contains("Chúc mừng! Bạn trả lời đúng cả 5 câu. Tổng điểm: 1500"));
		Emulator.key(FIRE);
		assertEquals("back on the services page", 2, ChatScreen.getStage(c));
		assertTrue(screen().contains(LABELS[FORTUNE]));
		assertFalse(screen().contains("Đang chờ câu hỏi"));
	}

	@Test
	public void fortuneReadingWithSections()
	{
		open(FORTUNE);
		assertTrue(screen().contains("Chọn một quẻ:"));
		// From the first cell of the fortune grid, DOWN then RIGHT lands on row 1, column 1.
		Emulator.key(DOWN, RIGHT, FIRE); // row 1, column 1: quẻ 10
		Emulator.waitFor("the reading", () -> screen().contains("Lời phán - Quẻ số 10:") && screen().contains("Thầy phán (1/6)"));
		// Sections arrive after the reading's first page; the sixth text being non-empty means all
		// six have arrived.
		Emulator.waitFor("the sections", () -> ChatScreen.getTexts(c)[5].length() > 0);
		Emulator.key(RIGHT);
		assertTrue(screen().contains("(2/6)") && screen().contains("Tài chính - "));
		// Sections wrap: from 2/6, LEFT goes to 1/6 and the second LEFT goes to 6/6.
		Emulator.key(LEFT, LEFT);
		assertTrue(screen().contains("(6/6)") && screen().contains("Du hành - "));
		Emulator.key(SOFT_RIGHT);
		assertTrue(screen().contains(LABELS[QUIZ]));
		assertFalse("the section count belongs to the reading alone", screen().contains("/6)"));
	}

	@Test
	public void dictionaryShowsDefinition()
	{
		open(DICT);
		Emulator.fill("hello");
		Emulator.command("OK");
		Emulator.waitFor("the definition", () -> screen().contains("xin chào"));
		assertEquals("HELLO\nxin chào\n(thán từ) lời chào khi gặp nhau", ChatScreen.getTextBox(c).text);
		assertTrue(screen().contains("Từ điển"));
	}

	@Test
	public void soccerRowsPagesAndActions() throws Exception
	{
		open(SOCCER);
		Emulator.waitFor("page 0", () -> screen().contains("Ngoại hạng Anh") && screen().contains("V-League") && screen().contains("Xem thêm"));
		Emulator.key(FIRE); // opens Ngoại hạng Anh (BD:10)
		Emulator.waitFor("page 10", () -> screen().contains("Arsenal - Chelsea") && !screen().contains("V-League"));
		Emulator.key(SOFT_RIGHT); // back to page 0, on the row that was opened
		assertTrue(screen().contains("V-League"));

		// SOFT_RIGHT returned the cursor to row 0, so two DOWNs reach row 2.
		Emulator.key(DOWN, DOWN, FIRE); // Tỷ số trực tiếp: a bit: row
		Emulator.waitFor("the bit text", () -> screen().contains("Cập nhật mỗi phút (Arsenal 2-1 Chelsea, phút 78)"));
		Emulator.key(DOWN, FIRE); // Tải hình nền: a down: row
		Emulator.waitFor("the lky dialog", () -> ChatScreen.isDialogShown(c) && screen().contains("Hình nền sẽ gửi tới máy bạn"));
		Emulator.key(FIRE);
		Emulator.key(DOWN, FIRE); // Nhận tin qua SMS: a paid row, whose SMS the emulator cannot send
		Emulator.waitFor("the not-paid dialog", () -> ChatScreen.isDialogShown(c) && screen().contains("Chưa thanh toán"));
		Emulator.key(FIRE);
		// From row 4, three UPs reach row 1.
		Emulator.key(UP, UP, UP, FIRE); // row 4 scrolled the list down; up to V-League (BD:11)
		Emulator.waitFor("page 11", () -> screen().contains("Hà Nội - HAGL"));
		// scrollOffset is private, so reflection reads it to check that the newly opened page does
		// not inherit page 0's scrolling.
		Field offset = PagedListView.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		assertEquals("page 11 shows from its first row", 0, offset.getInt(c.pagedList));
		Emulator.key(SOFT_RIGHT);
		// The first SOFT_RIGHT returns to page 0; the second one has no page left to go back to,
		// so it drops the paged list.
		Emulator.key(SOFT_RIGHT); // page 0 has nothing to go back to: the services page
		assertNull(c.pagedList);
		assertTrue(screen().contains(LABELS[QUIZ]));
	}

	@Test
	public void storyAndAccountTexts()
	{
		open(STORY);
		Emulator.waitFor("the story", () -> screen().contains("Truyện cười"));
		Emulator.key(SOFT_RIGHT);
		open(ACCOUNT);
		Emulator.waitFor("the account text", () -> screen().contains("Xem gói cước"));
		Emulator.waitFor("LKYCD's code", () -> screen().contains("May mắn: 8177 LKY alice"));
		assertTrue(screen().contains("Mã mời: 8177 INV alice"));
		assertFalse(screen().contains("Đang tải..."));
		// a blank text, then an image marker that no dash closes
		ChatScreen.getTextBox(c).setText(" ", true);
		ChatScreen.getTextBox(c).setText("Ảnh-IMG1", true);
		assertTrue(screen().contains("Ảnh"));
	}

	// ------------------------------------------------------------------ helpers

	/** Moves the services page's cursor down to a service and opens it. */
	private void open(int service)
	{
		// The loop steps the cursor down with wraparound. For example, moving from STORY (4) to
		// ACCOUNT (7) takes three DOWNs, and moving from ACCOUNT to QUIZ takes two, passing
		// through row 8.
		while (row != service)
		{
			Emulator.key(DOWN);
			row = (row + 1) % LABELS.length;
		}
		Emulator.key(FIRE);
	}

	/** The strings the canvas draws: what the user sees. */
	private String screen()
	{
		return Emulator.screenText(c);
	}
}
