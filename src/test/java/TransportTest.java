import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The network path: SocketClient's gateway handshake, openSession → ClientSession →
 * ServerConnection → SocketWriter/MessageWriter (run by the real ChatScreen's BackgroundTaskQueue)
 * on the way out, and VietnameseInputReader → ServerConnection.receive → inbox on the way in,
 * against a small fake gateway (127.0.0.1:9009) and session server that record what arrives.
 */
public class TransportTest
{
	private static ChatScreen screen;

	@BeforeClass
	public static void startMidlet()
	{
		Emulator.start(SChatMIDlet.class);
		Emulator.waitFor("the ChatScreen canvas", () -> Emulator.current() instanceof ChatScreen);
		screen = (ChatScreen) Emulator.current();
	}

	@AfterClass
	public static void stopMidlet()
	{
		Emulator.stop();
	}

	/** A gateway on 9009 that answers GETSR with its session port, and a session that splits frames on ETX. */
	static final class FakeServer implements AutoCloseable
	{
		final ServerSocket gate = new ServerSocket();
		final ServerSocket session = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final ByteArrayOutputStream gateBytes = new ByteArrayOutputStream();
		final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
		final Thread gateThread;
		volatile Socket peer;

		FakeServer() throws IOException
		{
			gate.setReuseAddress(true);
			gate.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9009));
			gateThread = new Thread(() -> {
				try (Socket s = gate.accept())
				{
					InputStream in = s.getInputStream();
					int b;
					while ((b = in.read()) >= 0)
					{
						gateBytes.write(b);
						if (b == '\n' && gateBytes.size() == 9)
						{
							s.getOutputStream().write(("GETSR:1,127.0.0.1," + session.getLocalPort() + "\r\n").getBytes());
						}
					}
				}
				catch (IOException e)
				{
				}
			});
			gateThread.start();
			new Thread(() -> {
				try
				{
					peer = session.accept();
					InputStream in = peer.getInputStream();
					ByteArrayOutputStream frame = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) >= 0)
					{
						if (b == 3)
						{
							frames.add(new String(frame.toByteArray(), StandardCharsets.UTF_8));
							frame.reset();
						}
						else
						{
							frame.write(b);
						}
					}
					frames.add("<EOF>");
				}
				catch (IOException e)
				{
					frames.add("<EOF>");
				}
			}).start();
		}

		String next() throws InterruptedException
		{
			String frame = frames.poll(5, TimeUnit.SECONDS);
			assertNotNull("no frame reached the session server", frame);
			return frame;
		}

		/** Writes one server line, text then ETX, in a single write as the real server does. */
		void send(String line) throws IOException
		{
			byte[] text = line.getBytes(StandardCharsets.UTF_8);
			byte[] frame = java.util.Arrays.copyOf(text, text.length + 1);
			frame[text.length] = 3;
			peer.getOutputStream().write(frame);
			peer.getOutputStream().flush();
		}

		/** Writes each part on its own, a pause between them, as the network may split the lines. */
		void sendSplit(String... parts) throws Exception
		{
			peer.setTcpNoDelay(true);
			for (String part : parts)
			{
				peer.getOutputStream().write(part.getBytes(StandardCharsets.UTF_8));
				peer.getOutputStream().flush();
				Thread.sleep(100);
			}
		}

		@Override
		public void close() throws IOException
		{
			gate.close();
			session.close();
			if (peer != null)
			{
				peer.close();
			}
		}
	}

	/** Gateway handshake, LOGIN, then the server's LINRS as the inbox gets it. */
	private static SocketClient logIn(FakeServer server, Vector<Object> inbox, String user, String linrs) throws Exception
	{
		SocketClient client = new SocketClient("127.0.0.1", 9009, screen, inbox);
		assertTrue("gateway handshake", client.connect());
		server.gateThread.join(5000);
		assertEquals("GETSL:s\r\nHGOTS" + System.lineSeparator(), server.gateBytes.toString("US-ASCII"));
		client.openSession();
		client.sendLogin(user, user + "123", true, "");
		assertEquals("LOGIN:" + user + "," + user + "123,true,yoyo," + screen.getStatusText() + ","
				+ DevicePlatform.getInstance().describe() + "[]", server.next());
		server.send(linrs);
		Emulator.waitFor("the LINRS outcome in the inbox", () -> !inbox.isEmpty());
		return client;
	}

	@Test
	public void loginOutcomesAndServerLinesReachTheInbox() throws Exception
	{
		Vector<Object> inbox = new Vector<>();
		try (FakeServer server = new FakeServer())
		{
			logIn(server, inbox, "alice", "LINRS:alice,42");
			assertEquals("logon", inbox.remove(0));
			// any other line is queued as it came, Vietnamese letters decoded from UTF-8
			server.send("FRIRP:bob,alice,chào, việt nam");
			Emulator.waitFor("FRIRP in the inbox", () -> !inbox.isEmpty());
			assertEquals("FRIRP:bob,alice,chào, việt nam", inbox.remove(0));
			// split across packets: a terminator alone, a part that starts with an accented letter;
			// three accented letters in a row; a one-letter line, its terminator the only other byte
			server.sendSplit("FRIRP:bob,alice,hi", "\3", "FRIRP:bob,alice,Vi", "ệt\3", "FRIRP:bob,alice,được\3", "X\3");
			Emulator.waitFor("four lines in the inbox", () -> inbox.size() >= 4 || inbox.contains("off:5"));
			assertEquals(Arrays.asList("FRIRP:bob,alice,hi", "FRIRP:bob,alice,Việt", "FRIRP:bob,alice,được", "X"), inbox);
			inbox.clear();
			// the server goes away: the reader gives up and the connection queues off:5
			server.peer.close();
			Emulator.waitFor("off:5 in the inbox", () -> !inbox.isEmpty());
			assertEquals("off:5", inbox.remove(0));
		}
		try (FakeServer server = new FakeServer())
		{
			assertFalse("the gateway is dialled on the port given", new SocketClient("127.0.0.1", 1, screen, inbox).connect());
			logIn(server, inbox, "bob", "LINRS:bob,-1");
			assertEquals("a refused login", "off:1", inbox.remove(0));
		}
	}

	@Test
	public void everySenderPutsItsOwnFrameOnTheWire() throws Exception
	{
		Vector<Object> inbox = new Vector<>();
		try (FakeServer server = new FakeServer())
		{
			SocketClient c = logIn(server, inbox, "carol", "LINRS:carol,77");
			assertEquals("logon", inbox.remove(0));
			String longLine = String.join("", java.util.Collections.nCopies(200, "chào, bạn "));
			Object[][] table = {
				{ (Runnable) () -> c.sendBuzz("bob"), "SBUZZ:bob" },
				{ (Runnable) () -> c.setMode(3), "CHGST:3" },
				{ (Runnable) () -> c.sendText("bob", longLine), "STEXT:bob,<long line>" },
				{ (Runnable) () -> c.setStatus("busy", true), "CHGST:10,busy,true" },
				{ (Runnable) () -> c.sendFriendAdd("dave", "hi"), "FRADD:dave,hi" },
				{ (Runnable) () -> c.sendFriendDelete("dave", "x"), "FRDEL:dave,x" },
				{ (Runnable) () -> c.sendRejectFriend("dave", "carol", "n"), "REJFR:dave,carol,n" },
				{ (Runnable) () -> c.sendAcceptFriend("dave"), "ACCFR:dave" },
				{ (Runnable) () -> c.sendJoinRoom("carol", "room"), "CFLON:carol,room" },
				{ (Runnable) () -> c.sendDeclineInvite("carol", "room", "n"), "CFDEC:carol,room,n" },
				{ (Runnable) () -> c.sendLeaveRoom("carol", "room"), "CFLOF:carol,room" },
				{ (Runnable) () -> c.sendGroupInvite("carol", "room", new String[] { "bob", "dave" }, "come", true), "CFINV:carol,room,bob:dave,come" },
				{ (Runnable) () -> c.sendGroupInvite("carol", "room", new String[] { "alice" }, "too", false), "CFAIV:carol,room,alice,too" },
				{ (Runnable) () -> c.sendRoomMessage("carol", "room", "hi, all"), "CFMSG:carol,room,hi, all" },
				{ (Runnable) () -> c.sendGetVas("2"), "GTVAS:2" },
				{ (Runnable) () -> c.sendGetImage("0", "bs", "carol"), "GTIMG:0,bs,carol" },
				{ (Runnable) () -> c.sendGetImage("0", "ab", null), "GTIMG:0,ab" },
				{ (Runnable) () -> c.sendInviteYou(), "INVYO" },
				{ (Runnable) () -> c.sendChatStyle("bob"), "Y7CHS:bob" },
				{ (Runnable) () -> c.sendGetInventory(), "GTINV" },
				{ (Runnable) () -> c.sendGroupMessage("Friends", "hi"), "SGMSG:Friends,hi" },
				{ (Runnable) () -> c.sendLoginFeedback(), "LINFB" },
				{ (Runnable) () -> c.sendOutFeedback(), "OUTFB" },
				{ (Runnable) () -> c.sendGetUvt(), "GTUVT" },
				{ (Runnable) () -> c.sendGetFileList(true), "GETFL:1" },
				{ (Runnable) () -> c.sendGetFileList(false), "GETFL:0" },
				{ (Runnable) () -> c.sendGetGame(), "GTGAM" },
				// the names MessageProcessor calls
				{ (Runnable) () -> c.sendUser("Cara", false), "CHGST:10,Cara,false" },
				{ (Runnable) () -> c.syncStatus(), "GTINV" },
				{ (Runnable) () -> c.syncContacts(), "GTGAM" },
				{ (Runnable) () -> c.syncMessages(), "GTUVT" },
				{ (Runnable) () -> c.sendRequest("0", "bb", "carol"), "GTIMG:0,bb,carol" },
				{ (Runnable) () -> c.openConversation("bob"), "Y7CHS:bob" },
				{ (Runnable) () -> c.sendUnreadCount("4"), "GTVAS:4" },
			};
			// The first frame goes out alone; the rest are queued while the writer thread pauses
			// between its passes. As soon as its next pass has sent CHGST:3, LGOUT: disconnect
			// flushes and closes while that pass is still encoding the long line.
			List<Object> expected = new ArrayList<>(), sent = new ArrayList<>();
			for (Object[] row : table)
			{
				((Runnable) row[0]).run();
				expected.add(row[1]);
				if (sent.isEmpty())
				{
					sent.add(server.next());
				}
			}
			sent.add(server.next());
			c.disconnect();
			expected.add("LGOUT:77");
			expected.add("<EOF>");
			do
			{
				sent.add(server.next());
			}
			while (!"<EOF>".equals(sent.get(sent.size() - 1)));
			sent.replaceAll(frame -> frame.equals("STEXT:bob," + longLine) ? "STEXT:bob,<long line>" : frame);
			assertEquals(expected, sent);
		}
	}

	@Test
	public void imageDownloaderSkipsAnIconThatIsNoImage() throws Exception
	{
		// the image server (through the proxy on 8080) answers with bytes that no image decodes
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		http.createContext("/", x -> {
			x.sendResponseHeaders(200, 8);
			x.getResponseBody().write("no image".getBytes());
			x.close();
		});
		http.start();
		ImageDownloader downloader = new ImageDownloader(screen, new Vector<>(Arrays.asList("baltp", "bsunnet")), 1);
		try
		{
			downloader.start();
			Emulator.waitFor("both items passed", () -> ChatScreen.getQueueIndex(screen) == 2);
		}
		finally
		{
			downloader.stop();
			http.stop(0);
		}
	}
}
