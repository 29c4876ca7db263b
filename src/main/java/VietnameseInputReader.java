/*
 * Background thread that reads bytes from a socket stream, rebuilds text and hands each finished
 * message to a listener. Byte 3 ends a message, byte 0 is skipped and non-negative bytes are
 * appended as chars. Runs of negative bytes are collected as a key string and replaced through a
 * table of Vietnamese letters. The loop ends after more than 50 consecutive read failures, an
 * IOException within a batch, an interrupt, a null pointer or halt, and then the parent
 * SocketWriter is closed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Thread Reads Data From Socket
 *
 */
public final class VietnameseInputReader extends Thread {
	/**
	 * Keys are the signed decimal values of a character's bytes written one after another, each
	 * with its minus sign; values are the letters they are replaced with.
	 */
	private Hashtable charMap = new Hashtable();

	private DataInputStream input;
	/**
	 * Volatile so that halt, called from another thread, is seen by the loop.
	 */
	private volatile boolean running = true;
	/**
	 * Receives each finished message; while null, finished messages are discarded.
	 */
	private ServerConnection listener;
	/**
	 * Closed with true once run ends through the loop exit or a caught exception.
	 */
	private SocketWriter parent;

	/**
	 * Constructor
	 * 
	 * @param input
	 * @param parent
	 */
	public VietnameseInputReader(DataInputStream input,
			SocketWriter parent) {
		this.input = input;
		this.parent = parent;

		charMap.put("-61-94", "â");
		charMap.put("-61-96", "à");
		charMap.put("-61-95", "á");
		charMap.put("-61-93", "ã");
		charMap.put("-61-86", "ê");
		charMap.put("-61-88", "è");
		charMap.put("-61-87", "é");
		charMap.put("-61-78", "ò");
		charMap.put("-61-77", "ó");
		charMap.put("-61-75", "õ");
		charMap.put("-61-84", "ì");
		charMap.put("-61-83", "í");
		charMap.put("-61-67", "ý");
		charMap.put("-61-71", "ù");
		charMap.put("-61-70", "ú");
		charMap.put("-61-76", "ô");
		charMap.put("-60-111", "đ");
		charMap.put("-60-125", "ă");
		charMap.put("-60-87", "ĩ");
		charMap.put("-59-87", "ũ");
		charMap.put("-58-95", "ơ");
		charMap.put("-58-80", "ư");
		charMap.put("-31-69-127", "ề");
		charMap.put("-31-70-89", "ầ");
		charMap.put("-31-70-91", "ấ");
		charMap.put("-31-70-87", "ẩ");
		charMap.put("-31-70-85", "ẫ");
		charMap.put("-31-70-83", "ậ");
		charMap.put("-31-70-93", "ả");
		charMap.put("-31-70-79", "ằ");
		charMap.put("-31-70-81", "ắ");
		charMap.put("-31-70-77", "ẳ");
		charMap.put("-31-70-75", "ẵ");
		charMap.put("-31-70-73", "ặ");
		charMap.put("-31-70-69", "ẻ");
		charMap.put("-31-70-67", "ẽ");
		charMap.put("-31-70-71", "ẹ");
		charMap.put("-31-70-65", "ế");
		charMap.put("-31-70-95", "ạ");
		charMap.put("-31-69-125", "ể");
		charMap.put("-31-69-123", "ễ");
		charMap.put("-31-69-121", "ệ");
		charMap.put("-31-69-99", "ờ");
		charMap.put("-31-69-101", "ớ");
		charMap.put("-31-69-97", "ở");
		charMap.put("-31-69-95", "ỡ");
		charMap.put("-31-69-93", "ợ");
		charMap.put("-31-69-119", "ỉ");
		charMap.put("-31-69-117", "ị");
		charMap.put("-31-69-77", "ỳ");
		charMap.put("-31-69-73", "ỷ");
		charMap.put("-31-69-71", "ỹ");
		charMap.put("-31-69-75", "ỵ");
		charMap.put("-31-69-85", "ừ");
		charMap.put("-31-69-87", "ứ");
		charMap.put("-31-69-83", "ử");
		charMap.put("-31-69-81", "ữ");
		charMap.put("-31-69-79", "ự");
		charMap.put("-31-69-89", "ủ");
		charMap.put("-31-69-91", "ụ");
		charMap.put("-31-69-113", "ỏ");
		charMap.put("-31-69-115", "ọ");
		charMap.put("-31-69-109", "ồ");
		charMap.put("-31-69-111", "ố");
		charMap.put("-31-69-107", "ổ");
		charMap.put("-31-69-105", "ỗ");
		charMap.put("-31-69-103", "ộ");

		charMap.put("-61-126", "Â");
		charMap.put("-61-128", "À");
		charMap.put("-61-127", "Á");
		charMap.put("-61-125", "Ã");
		charMap.put("-61-118", "Ê");
		charMap.put("-61-120", "È");
		charMap.put("-61-119", "É");
		charMap.put("-61-110", "Ò");
		charMap.put("-61-109", "Ó");
		charMap.put("-61-107", "Õ");
		charMap.put("-61-116", "Ì");
		charMap.put("-61-115", "Í");
		charMap.put("-61-99", "Ý");
		charMap.put("-61-103", "Ù");
		charMap.put("-61-102", "Ú");
		charMap.put("-61-108", "Ô");
		charMap.put("-60-112", "Đ");
		charMap.put("-60-126", "Ă");
		charMap.put("-60-88", "Ĩ");
		charMap.put("-59-88", "Ũ");
		charMap.put("-58-96", "Ơ");
		charMap.put("-58-81", "Ư");
		charMap.put("-31-69-128", "Ề");
		charMap.put("-31-70-90", "Ầ");
		charMap.put("-31-70-92", "Ấ");
		charMap.put("-31-70-88", "Ẩ");
		charMap.put("-31-70-86", "Ẫ");
		charMap.put("-31-70-84", "Ậ");
		charMap.put("-31-70-94", "Ả");
		charMap.put("-31-70-80", "Ằ");
		charMap.put("-31-70-82", "Ắ");
		charMap.put("-31-70-78", "Ẳ");
		charMap.put("-31-70-76", "Ẵ");
		charMap.put("-31-70-74", "Ặ");
		charMap.put("-31-70-70", "Ẻ");
		charMap.put("-31-70-68", "Ẽ");
		charMap.put("-31-70-72", "Ẹ");
		charMap.put("-31-70-66", "Ế");
		charMap.put("-31-70-96", "Ạ");
		charMap.put("-31-69-126", "Ể");
		charMap.put("-31-69-124", "Ễ");
		charMap.put("-31-69-122", "Ệ");
		charMap.put("-31-69-100", "Ờ");
		charMap.put("-31-69-102", "Ớ");
		charMap.put("-31-69-98", "Ở");
		charMap.put("-31-69-96", "Ỡ");
		charMap.put("-31-69-94", "Ợ");
		charMap.put("-31-69-120", "Ỉ");
		charMap.put("-31-69-118", "Ị");
		charMap.put("-31-69-78", "Ỳ");
		charMap.put("-31-69-74", "Ỷ");
		charMap.put("-31-69-72", "Ỹ");
		charMap.put("-31-69-76", "Ỵ");
		charMap.put("-31-69-86", "Ừ");
		charMap.put("-31-69-88", "Ứ");
		charMap.put("-31-69-84", "Ử");
		charMap.put("-31-69-82", "Ữ");
		charMap.put("-31-69-80", "Ự");
		charMap.put("-31-69-90", "Ủ");
		charMap.put("-31-69-92", "Ụ");
		charMap.put("-31-69-114", "Ỏ");
		charMap.put("-31-69-116", "Ọ");
		charMap.put("-31-69-110", "Ồ");
		charMap.put("-31-69-112", "Ố");
		charMap.put("-31-69-108", "Ổ");
		charMap.put("-31-69-106", "Ỗ");
		charMap.put("-31-69-104", "Ộ");

	}

	/**
	 * May be set after the thread starts; messages finished before then are lost.
	 */
	public final void setListener(ServerConnection listener) {
		this.listener = listener;
	}

	/**
	 * Thread starting method
	 */
	public final void run() {
		// response collects the current message and is null between messages; tmp holds the key of
		// the current negative-byte run and cntChar its byte count.
		StringBuffer response = null;
		String tmp = "";
		byte cntChar = 0;
		int errorTimes = 0;

		try {

			while (running) {
				sleep(10L);

				byte first;
				boolean firstPackage;
				try {
					// readByte blocks until a byte arrives, so the 10 ms sleep only spaces out
					// reads; each success resets the failure count.
					first = input.readByte();
					errorTimes = 0;
					firstPackage = true;
				} catch (IOException ex) {
					// The 51st failure in a row ends the thread; any success in between restarts
					// the count.
					if (++errorTimes > 50) {
						running = false;
						break;
					}
					continue;
				}

				while (firstPackage || input.available() > 0) {
					// the byte read above leads the first batch, even when it came alone
					int from = firstPackage ? 1 : 0;
					// For the first batch the array is one longer than what is available so slot 0
					// holds the byte already read: with 4 bytes waiting, a 5-byte array gets that
					// byte plus 4 more.
					byte[] buff = new byte[input.available() + from];

					// In later batches from is 0, so the read overwrites this slot.
					buff[0] = first;
					input.read(buff, from, buff.length - from);
					firstPackage = false;

					for (int i = 0; i < buff.length; ++i) {

						// Byte 3 is the message terminator handled in the else branch below.
						if (buff[i] != 3) {

							// Zero bytes are skipped without ending a pending key.
							if (buff[i] != 0) {

								// The first kept byte after a terminator starts a new message.
								if (response == null) {
									response = new StringBuffer();
									tmp = "";
								}

								if (buff[i] < 0) {
									// bytes of a multi-byte character are collected as a key;
									// a lead byte (0xC0 and up) ends the key before it, as ASCII does
									if (buff[i] >= -64 && cntChar > 0) {
										// A key missing from the table adds nothing to the
										// message.
										if (this.charMap.get(tmp) != null)
											response.append(this.charMap.get(tmp).toString());
										tmp = "";
										cntChar = 0;
									}
									cntChar++;
									// The byte is appended as signed decimal text, so bytes -31,
									// -69 and -127 build the key "-31-69-127" with cntChar 3.
									tmp = new StringBuffer().append(tmp)
											.append("").append(buff[i])
											.toString();
								} else {
									// A non-negative byte first flushes any pending key, so the
									// letter lands before this char.
									if (!tmp.equalsIgnoreCase("") && cntChar > 0) {
										// Keys of up to three bytes are looked up whole.
										if (cntChar <= 3) {
											if (this.charMap.get(tmp) != null)
												response.append(this.charMap
														.get(tmp).toString());
										} else {
											// Longer keys, which build up when no byte of -64 or
											// above splits the run, are cut at the third minus
											// sign: "-31-69-127-94" gives idx 6, looking up
											// "-31-69" and then "-127-94".
											int idx = tmp.indexOf("-", tmp
													.indexOf("-", tmp.indexOf(
															"-", 0) + 1) + 1);

											if (idx > 0) {
												if (this.charMap.get(tmp
														.substring(0, idx)) != null)
													response.append(this.charMap
															.get(tmp.substring(0, idx))
															.toString());

												if (this.charMap.get(tmp
														.substring(idx, tmp.length())) != null)
													response.append(this.charMap
															.get(tmp.substring(idx,
																	tmp.length()))
															.toString());
											}
										}

										// Key state is cleared whether or not a lookup matched.
										tmp = "";
										cntChar = 0;
									}
									// One char per byte, with no further decoding.
									response.append((char) buff[i]);
								}
							}
						} else {
							// At a terminator a pending key is flushed by the same rules before
							// the message is delivered.
							if (!tmp.equalsIgnoreCase("") && cntChar > 0) {
								if (cntChar <= 3) {
									if (this.charMap.get(tmp) != null)
										response.append(this.charMap.get(tmp)
												.toString());
								} else {
									int idx = tmp.indexOf("-", tmp.indexOf("-",
											tmp.indexOf("-", 0) + 1) + 1);

									if (idx > 0) {
										if (this.charMap.get(tmp.substring(0, idx)) != null)
											response.append(this.charMap.get(
													tmp.substring(0, idx))
													.toString());

										if (this.charMap.get(tmp.substring(idx,
												tmp.length())) != null)
											response.append(this.charMap.get(
													tmp.substring(idx, tmp.length()))
													.toString());
									}
								}

								tmp = "";
								cntChar = 0;
							}
							String responseStr;

							// The text goes to the listener and the buffer is dropped, so a
							// terminator with nothing pending delivers nothing.
							if (response != null && (responseStr = response.toString()) != null) {
								if (this.listener != null)
									this.listener.receive(responseStr);

								response.delete(0, response.capacity());
								response = null;
							}
						}
					}
				}
			}

		} catch (InterruptedException e) {
		} catch (IOException e1) {
			// An IOException while reading a batch ends the thread at once, unlike readByte
			// failures, which are retried.
			running = false;
		} catch (NullPointerException e2) {
		}

		// Reached when the loop ends or one of the caught exceptions occurs, letting the parent
		// release the connection.
		this.parent.close(true);

	}

	/**
	 * Thread halt
	 */
	final void halt() {
		// The loop sees this only at its next check, after any pending blocking readByte returns
		// or fails.
		this.running = false;
	}
}
