/*
 * Plays one MIDI resource at a time through the Mobile Media API, replacing any current player on
 * each play call, while stop releases the player and drops the stream reference.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI Player
 * 
 */
public final class MidiPlayer {

	private InputStream stream;
	private Player player;

	/**
	 * Play Sound
	 * 
	 * @param url
	 * @param loop
	 */
	public final void play(String url, boolean loop) {
		try {
			stream = this.getClass().getResourceAsStream(url);
			// The previous player is stopped and closed before a new one is created, so two sounds
			// never overlap.
			if (player != null) {
				player.stop();
				player.close();
				player = null;
			}

			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			if (loop) {
				// A loop count of -1 repeats until stopped.
				player.setLoopCount(-1);
			} else {
				player.setLoopCount(1);
			}
			player.prefetch();
			player.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Stop Sound
	 */
	public final void stop() {
		try {
			if (player == null)
				return;
			player.stop();
			player.close();
			stream = null;
			player = null;
		} catch (Exception e) {
		}
		System.gc();
	}

}
