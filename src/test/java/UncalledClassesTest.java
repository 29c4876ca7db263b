import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The classes the program ships but does not call: GifDecoder's GIF frames,
 * Transliterator's Telex typing, DevicePlatform's key map and name, MidiPlayer's quiz music.
 * MessageSender.send is left out: it runs on a thread of its own and swallows every outcome.
 */
public class UncalledClassesTest
{
	@BeforeClass
	public static void startMidlet()
	{
		// Images, canvases and players need MicroEmulator's device.
		Emulator.start(SChatMIDlet.class);
	}

	@AfterClass
	public static void stopMidlet()
	{
		Emulator.stop();
	}

	private static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF;

	/** Graphic control extension (disposal 1 = keep) and an image with 2-bit LZW data. */
	private static void frame(ByteArrayOutputStream gif, int left, int top, int w, int h, int transparent, int... pixels)
	{
		gif.write(0x21); gif.write(0xF9); gif.write(4);
		gif.write(0x04 | (transparent >= 0 ? 1 : 0)); gif.write(10); gif.write(0); gif.write(Math.max(transparent, 0)); gif.write(0);
		gif.write(0x2C);
		for (int v : new int[] { left, top, w, h }) { gif.write(v); gif.write(0); }
		gif.write(0);
		// codes of 3 bits: a clear code (4) before every 2 pixels keeps the code size at 3, then end (5)
		long bits = 0;
		int count = 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i <= pixels.length; i++)
		{
			int[] codes = i == pixels.length ? new int[] { 5 } : i % 2 == 0 ? new int[] { 4, pixels[i] } : new int[] { pixels[i] };
			for (int code : codes)
			{
				bits |= (long) code << count;
				count += 3;
				while (count >= 8) { data.write((int) (bits & 0xFF)); bits >>>= 8; count -= 8; }
			}
		}
		if (count > 0) data.write((int) bits);
		gif.write(2);
		gif.write(data.size());
		gif.write(data.toByteArray(), 0, data.size());
		gif.write(0);
	}

	private static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void contact2DecodesTheFramesOfAnAnimatedGif()
	{
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		byte[] header = { 'G', 'I', 'F', '8', '9', 'a', 3, 0, 2, 0, (byte) 0x81, 0, 0,
				(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255 };
		gif.write(header, 0, header.length);
		// frame 1: the whole 3x2 picture; frame 2: a 2x2 patch at x=1 whose index 3 is transparent
		frame(gif, 0, 0, 3, 2, -1, 0, 1, 2, 3, 0, 1);
		frame(gif, 1, 0, 2, 2, 3, 3, 0, 3, 2);
		gif.write(0x3B);

		GifDecoder decoder = new GifDecoder();
		assertEquals("status", 0, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
		assertEquals(2, decoder.getFrameCount());
		Image first = decoder.getFrame(0), second = decoder.getFrame(1);
		assertEquals("3x2 3x2", first.getWidth() + "x" + first.getHeight() + " " + second.getWidth() + "x" + second.getHeight());
		assertArrayEquals(new int[] { R, G, B, W, R, G }, pixels(first));
		// the patch lands on frame 1; its transparent pixels keep what frame 1 had there
		assertArrayEquals(new int[] { R, G, R, W, R, B }, pixels(second));
		assertNull(decoder.getFrame(2));

		assertEquals("not a GIF", 1, decoder.read(new ByteArrayInputStream("\u0089PNG\r\n\u001a\n".getBytes())));
		assertEquals(0, decoder.getFrameCount());
		assertEquals("cut short", 1, decoder.read(new ByteArrayInputStream(gif.toByteArray(), 0, 40)));
		// a stream that hands out two bytes a read, as a network stream may
		assertEquals("read in pieces", 0, decoder.read(new ByteArrayInputStream(gif.toByteArray())
		{
			public synchronized int read(byte[] b, int off, int len)
			{
				return super.read(b, off, Math.min(len, 2));
			}
		}));
		assertArrayEquals(new int[] { R, G, R, W, R, B }, pixels(decoder.getFrame(1)));
		byte[] bad = gif.toByteArray();
		bad[43] = 12; // frame 1's LZW code size, past the 12-bit codes
		assertEquals("code size 12", 1, decoder.read(new ByteArrayInputStream(bad)));
	}

	@Test
	public void transliteratorTurnsTelexIntoVietnameseLetters()
	{
		Transliterator telex = new Transliterator();
		String[][] typed = {
			{ "vieetj", "việt" }, { "ddaay", "đây" }, { "DDuwowngf", "Đường" },
			{ "quyeenf", "quyền" }, { "giaf", "già" }, { "Nam", "Nam" },
			{ "truongw", "trương" }, { "buono", "buôn" }, { "", "" },
		};
		for (String[] each : typed)
		{
			assertEquals(each[0], each[1], telex.transliterate(each[0], 0));
		}
	}

	@Test
	public void devicePlatformMapsKeysAndNamesTheDevice()
	{
		DevicePlatform platform = DevicePlatform.getInstance();
		for (int digit = 0; digit <= 9; digit++)
		{
			assertEquals(200 + digit, platform.mapKeyCode(Canvas.KEY_NUM0 + digit));
		}
		assertEquals(211, platform.mapKeyCode(Canvas.KEY_POUND));
		assertEquals(212, platform.mapKeyCode(Canvas.KEY_STAR));
		// MicroEmulator's keys -1..-7: up, down, left, right, fire, left and right soft keys
		int[] mapped = new int[7];
		for (int i = 0; i < 7; i++)
		{
			mapped[i] = platform.mapKeyCode(-1 - i);
		}
		assertArrayEquals(new int[] { ChatScreen.KEY_UP, ChatScreen.KEY_DOWN, ChatScreen.KEY_LEFT, ChatScreen.KEY_RIGHT,
				ChatScreen.KEY_FIRE, ChatScreen.KEY_SOFT_LEFT, ChatScreen.KEY_SOFT_RIGHT }, mapped);
		assertEquals("unknown key", 254, platform.mapKeyCode(1000));

		// LOGIN carries it as one comma-separated field: "platform:model"
		String device = platform.describe();
		assertTrue(device, device.matches("[^,:]+:[^,]+"));
	}

	@Test
	public void midiPlayerStartsAndStopsTheQuizMusic() throws Exception
	{
		// play swallows every failure, a missing resource included: the player it keeps tells
		MidiPlayer music = new MidiPlayer();
		Field player = MidiPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		music.play("/sound/6.mid", true);
		assertNotNull("no player for /sound/6.mid", player.get(music));
		assertEquals(Player.STARTED, ((Player) player.get(music)).getState());
		music.stop();
		assertNull(player.get(music));
	}
}
