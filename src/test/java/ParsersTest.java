/*
 * Checks that raw protocol lines parse into the values their readers use, by reading through
 * reflection the private ParserRegistry of a MessageProcessor instance and the static ones of
 * ServerConnection and SocketClient. parse looks up the parser registered for a product class,
 * runs it on the line and asserts the product is exactly that class before casting it. The
 * expected values show where fields split: the last field keeps any commas, as in "hi, there,
 * you".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each parser family, taken from the registry that uses it (MessageProcessor's, ServerConnection's
 * and SocketClient's), turns a server line into the values its reader takes out of it.
 */
public class ParsersTest
{
	private static ParserRegistry processor;

	@BeforeClass
	public static void registries() throws Exception
	{
		// A MessageProcessor built with null and an empty Vector only to read its registry, once
		// for all tests.
		processor = (ParserRegistry) field(MessageProcessor.class, "registry").get(new MessageProcessor(null, new Vector<Object>()));
	}

	private static Field field(Class<?> owner, String name) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		// The registries are private, so access checks must be turned off.
		f.setAccessible(true);
		return f;
	}

	/** Parses the line with the parser registered for the class, and checks the product's type. */
	@SuppressWarnings("unchecked")
	private static <T> T parse(ParserRegistry registry, Class<T> type, String line)
	{
		Object product = registry.lookup(type).parse(line);
		// Class equality, so a subclass product would fail.
		assertEquals(line, type, product.getClass());
		return (T) product;
	}

	@Test
	public void messageProcessorParsersGiveTheFieldsItReads()
	{
		// The text after the second comma is kept whole, commas included.
		PrivateMessage frirp = parse(processor, PrivateMessage.class, "FRIRP:bob,alice,hi, there, you");
		assertEquals("bob", frirp.getUser());
		assertEquals("hi, there, you", frirp.getText());

		BuzzMessage buzz = parse(processor, BuzzMessage.class, "SBUZZ:bob,alice,BUZZ");
		assertEquals("bob", buzz.getUser());
		assertEquals("BUZZ", buzz.getText());

		PresenceMessage invib = parse(processor, PresenceMessage.class, "INVIB:bob,10,at work, back at 5");
		assertEquals("bob", invib.getUser());
		// The level field is parsed to a byte: "10" gives 10.
		assertEquals((byte) 10, invib.getLevel());
		assertEquals("at work, back at 5", invib.getNote());
		// The text "null" stays a four-letter string, not a Java null.
		assertEquals("null", parse(processor, PresenceMessage.class, "INVIB:bob,12,null").getNote());

		// Only the first comma splits; the semicolon stays in the value.
		KeyValue offli = parse(processor, KeyValue.class, "OFFLI:bob,see you; later");
		assertEquals("bob", offli.getKey());
		assertEquals("see you; later", offli.getValue());

		assertEquals("0", parse(processor, NamedText.class, "NEUMA:0").getText());

		assertEquals("[Friends]bob&bob%carol&carol",
				parse(processor, FriendListMessage.class, "FRILS:alice,1,[Friends]bob&bob%carol&carol").getText());
		// A FRILS line with no comma gives null rather than a product.
		assertNull("FRILS without a comma", processor.lookup(FriendListMessage.class).parse("FRILS:alice"));

		// The value is everything after the second comma, commas included.
		assertEquals("bob&busy, really%carol&null%",
				parse(processor, ValueHolder.class, "LSSTA:alice,2,bob&busy, really%carol&null%").getValue());

		// The leading 3 is read as the int code, then the requester; the target is not checked,
		// and the rest is the value.
		FriendRequestMessage afath = parse(processor, FriendRequestMessage.class, "AFATH:3,bob,alice,hello, friend");
		assertEquals(3, afath.getCode());
		assertEquals("bob", afath.getRequester());
		assertEquals("hello, friend", afath.getValue());

		GroupInvitation cfinv = parse(processor, GroupInvitation.class, "CFINV:bob,alice$dave,room-1,join us");
		assertEquals("bob", cfinv.getSender());
		// Recipients split on "$" with the sender added last: alice$dave from bob gives alice,
		// dave, bob.
		assertArrayEquals(new String[] { "alice", "dave", "bob" }, cfinv.getAllRecipients());
		assertEquals("room-1", cfinv.getSubject());
		assertEquals("join us", cfinv.getBody());
		assertArrayEquals(new String[] { "alice", "bob" },
				parse(processor, GroupInvitation.class, "CFINV:bob,alice,room-1,x").getAllRecipients());

		MemberLeftMessage cflof = parse(processor, MemberLeftMessage.class, "CFLOF:bob,room-1");
		InviteDeclinedMessage cfdec = parse(processor, InviteDeclinedMessage.class, "CFDEC:bob,room-1");
		JoinMessage cflon = parse(processor, JoinMessage.class, "CFLON:bob,room-1");
		// The three room notices share one layout: user first, room key second.
		assertEquals("bob bob bob", cflof.getUserId() + " " + cfdec.getUserId() + " " + cflon.getUserId());
		assertEquals("room-1 room-1 room-1", cflof.getRoomKey() + " " + cfdec.getRoomKey() + " " + cflon.getRoomKey());

		GroupChatMessage cfmsg = parse(processor, GroupChatMessage.class, "CFMSG:bob,room-1,hi, all");
		assertEquals("bob", cfmsg.getSender());
		assertEquals("room-1", cfmsg.getRoomKey());
		assertEquals("hi, all", cfmsg.getText());

		// The id is read as a number while the level stays a string.
		ItemRecord vasrl = parse(processor, ItemRecord.class, "VASRL:2,Standard,1,Active account");
		assertEquals(2, vasrl.getId());
		assertEquals("Standard", vasrl.getName());
		assertEquals("1", vasrl.getLevel());
		assertEquals("Active account", vasrl.getStatus());
	}

	@Test
	public void connectionParsersGiveLoginCodeAndSessionAddress() throws Exception
	{
		// A static field, so get takes null.
		ParserRegistry connection = (ParserRegistry) field(ServerConnection.class, "parsers").get(null);
		assertEquals(-4L, parse(connection, ServerResponse.class, "LINRS:alice,-4").getCode());
		// 12345678901 is beyond the int range, so the code must be parsed as a long.
		assertEquals(12345678901L, parse(connection, ServerResponse.class, "LINRS:alice,12345678901").getCode());

		ParserRegistry gateway = (ParserRegistry) field(SocketClient.class, "registry").get(null);
		// The trailing CRLF is removed before the port is read as 9000; the leading 1 is not kept
		// by ServerAddress.
		ServerAddress address = parse(gateway, ServerAddress.class, "GETSR:1,10.0.0.5,9000\r\n");
		assertEquals("10.0.0.5", address.getHost());
		assertEquals(9000, address.getPort());
	}
}
