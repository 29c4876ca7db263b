import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a MIDlet in MicroEmulator inside the test's JVM, headless, one MIDlet at a time.
 *
 * <p>The start is MicroEmulator's own ({@code org.microemu.app.Headless}, the emulator's no-window
 * front end) with {@code --usesystemclassloader}: the MIDlet's classes come from the test class path,
 * so the test sees the same {@code ChatScreen} class as the emulator. The MIDlet's attributes
 * ({@code getAppProperty}) come from the JAD that the build copies to {@code target/SChat.jad}; record
 * stores live in memory and are new at each {@link #start}. Keys go through the display's event queue
 * as the emulator's keypad sends them; commands are fired as its soft buttons fire them.</p>
 */
public final class Emulator
{
	/** The JAD whose attributes the MIDlet reads; the build copies it from src/main/jad. */
	public static final String JAD = "target/SChat.jad";

	private static MIDlet midlet;

	private Emulator()
	{
	}

	/**
	 * Starts the MIDlet as MicroEmulator does (constructor, then startApp), with http:// going
	 * through the stand-in's HTTP server as the start command's proxy properties send it.
	 *
	 * @return the running MIDlet.
	 */
	public static <T extends MIDlet> T start(Class<T> midletClass)
	{
		stop();
		if (!new File(JAD).isFile())
		{
			throw new AssertionError(JAD + " is missing: build with mvn, whose process-resources copies it");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8080");
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", JAD, midletClass.getName()});
		MIDlet started = MIDletBridge.getCurrentMIDlet();
		if (!midletClass.isInstance(started))
		{
			throw new AssertionError("MicroEmulator did not start " + midletClass.getName() + " (see MicroEmulator's log in the test output)");
		}
		midlet = started;
		return midletClass.cast(started);
	}

	/** Ends the running MIDlet, if any, as the emulator ends it (destroyApp(true)). */
	public static void stop()
	{
		if (midlet != null)
		{
			MIDlet ending = midlet;
			midlet = null;
			try
			{
				MIDletBridge.getMIDletAccess(ending).destroyApp(true);
			}
			catch (Exception e)
			{
				throw new AssertionError("destroyApp failed", e);
			}
		}
	}

	private static DisplayAccess display()
	{
		if (midlet == null)
		{
			throw new IllegalStateException("no MIDlet running: call Emulator.start first");
		}
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the display's event queue has run every event put on it before this call. */
	public static void sync()
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		try
		{
			if (!done.await(10, TimeUnit.SECONDS))
			{
				throw new AssertionError("the display's event queue is stuck");
			}
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The Displayable on the screen (the canvas, or a Form, TextBox, List or Alert over it). */
	public static Displayable current()
	{
		sync();
		return display().getCurrent();
	}

	/**
	 * Presses and releases each key on the current Displayable, the way the emulator's keypad does,
	 * and returns when the canvas has handled them. Codes are MIDP key codes: Canvas.KEY_NUM0..9,
	 * KEY_STAR, KEY_POUND, and this emulator's device keys: -1 up, -2 down, -3 left, -4 right,
	 * -5 fire, -6 left soft key, -7 right soft key.
	 */
	public static void key(int... keyCodes)
	{
		DisplayAccess display = display();
		for (int keyCode : keyCodes)
		{
			display.keyPressed(keyCode);
			display.keyReleased(keyCode);
		}
		sync();
	}

	/** Types the text into the current TextBox, or into the first TextField of the current Form. */
	public static void fill(String text)
	{
		Displayable screen = current();
		if (screen instanceof TextBox)
		{
			((TextBox) screen).setString(text);
			return;
		}
		if (screen instanceof Form)
		{
			Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++)
			{
				if (form.get(i) instanceof TextField)
				{
					((TextField) form.get(i)).setString(text);
					return;
				}
			}
		}
		throw new AssertionError("no text field on the screen: " + screen);
	}

	/** Fires the current Displayable's command with this label (e.g. "OK"), as its soft button does. */
	public static void command(String label)
	{
		Displayable screen = current();
		Vector<?> commands = display().getCurrentUI().getCommandsUI();
		StringBuilder labels = new StringBuilder();
		for (Object each : commands)
		{
			Command command = ((CommandUI) each).getCommand();
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, screen);
				sync();
				return;
			}
			labels.append(' ').append(command.getLabel());
		}
		throw new AssertionError("no command \"" + label + "\" on " + screen + "; it has:" + labels);
	}

	/** Polls the condition every 20 ms until it holds; fails after timeoutMillis. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** {@link #waitFor(String, long, BooleanSupplier)} with 10 seconds. */
	public static void waitFor(String what, BooleanSupplier condition)
	{
		waitFor(what, 10000, condition);
	}

	/** Paints the current Displayable into a PNG file, for a person to look at a test's screen. */
	public static void screenshot(String file) throws IOException
	{
		DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
		J2SEMutableImage image = new J2SEMutableImage(device.getFullWidth(), device.getFullHeight());
		Graphics graphics = image.getGraphics();
		Display.getDisplay(midlet).callSerially(() -> display().paint(graphics));
		sync();
		ImageIO.write((BufferedImage) image.getImage(), "png", new File(file));
	}

	/** The strings the canvas draws, in one line with single spaces (wrapped text reads on). */
	public static String screenText(ChatScreen canvas)
	{
		J2SEMutableImage image = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
		StringBuilder seen = new StringBuilder();
		Graphics2D awt = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
		awt.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		Graphics g = new J2SEDisplayGraphics(awt, image)
		{
			public void drawString(String text, int x, int y, int anchor)
			{
				seen.append(text).append(' ');
			}
		};
		RuntimeException[] failed = new RuntimeException[1];
		Display.getDisplay(midlet).callSerially(() -> {
			try
			{
				canvas.paint(g);
			}
			catch (RuntimeException e)
			{
				failed[0] = e;
			}
		});
		sync();
		if (failed[0] != null)
			throw failed[0];
		return seen.toString().replaceAll("\\s+", " ");
	}
}
