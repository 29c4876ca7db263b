/*
 * Downloads a queue of images on a worker thread, shows each one on the chat screen as a sprite or
 * image, and saves its bytes in a record store. Each queued path starts with a character that
 * picks the server folder. The loop reads the current index and queue size through ChatScreen and
 * advances the index after every item, whether it succeeded or failed. It ends once the index
 * reaches the size, or when stop is called. Each saved record is one tag byte naming the image
 * followed by the image bytes. Mode 0 uses one store and sets a state flag on the screen when
 * done, and any other mode uses a second store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

final class ImageDownloader implements Runnable {
    /**
     * Cleared by stop, or by run itself once the index reaches the size; volatile so that a stop
     * from another thread is seen by the loop.
     */
    private volatile boolean running;
    private Thread worker;
    private Vector queue;
    /**
     * 0 selects the first record store and the completion flag; any other value selects the second
     * store.
     */
    private int mode;
    private final ChatScreen screen;

    /**
     * Reports the queue's size to the screen before any work starts, so the queue must not be
     * null.
     */
    public ImageDownloader(ChatScreen screen_, Vector queue_, int mode_) {
        screen = screen_;
        running = false;
        worker = null;
        queue = null;
        mode = 0;
        queue = queue_;
        ChatScreen.setImageCount(screen, queue.size());
        mode = mode_;
    }

    /**
     * Sets the flag before starting the thread, so the loop does not exit at once.
     */
    public final void start() {
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Only clears the flag: a download in progress still finishes, and the loop then exits before
     * the next item.
     */
    public final void stop() {
        running = false;
    }

    public final void run() {
        RecordStore store = null;
        // If opening fails, store stays null. Images are still shown, but each addRecord then
        // throws and the item goes through the skip path.
        try {
            if (mode == 0) {
                store = RecordStore.openRecordStore("yoYo2", true);
            } else {
                store = RecordStore.openRecordStore("yoYo3", true);
            }
        } catch (Exception e) {
        }
        // When the queue size reads 0 the body does nothing, and the loop repeats until stop is
        // called.
        while (running) {
            try {
                if (ChatScreen.getQueueSize(screen) > 0) {
                    String path = (String) queue.elementAt(ChatScreen.getQueueIndex(screen));
                    // The first character chooses the folder, b for b and anything else for s, and
                    // is then cut off; for example bhoro fetches horo from folder b.
                    String folderType = "b";
                    if (path.startsWith("b")) {
                        folderType = "b";
                    } else {
                        folderType = "s";
                    }
                    path = path.substring(1, path.length());
                    // The name and folder are put into the query as they stand, with no URL
                    // encoding.
                    byte[] imageData = download("http://img.chatservice.example:8080/yodata/img.php?k=" + path + "&s=" + folderType);
                    // A null or empty download saves nothing and only advances the queue.
                    if (imageData != null && imageData.length > 0) {
                        // the stored record is the image bytes prefixed by one tag byte
                        byte[] newImageData = new byte[imageData.length + 1];
                        // Each named image gets a sprite on the screen, a fixed tag and an icon on
                        // the list entry at a fixed position: altp to store use tags and positions
                        // 0 to 6, acc uses tag 98 at position 7, and tools uses tag 99 at position
                        // 8.
                        if (path.equalsIgnoreCase("altp")) {
                            ChatScreen.setAltSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 0;
                            // The list must have an entry at this position, or elementAt throws;
                            // the sprite stays set, but the bytes are not saved.
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(0);
                            if (entry != null) {
                                entry.icon = ChatScreen.getAltSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("thayphan")) {
                            ChatScreen.setThayphanSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 1;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(1);
                            if (entry != null) {
                                entry.icon = ChatScreen.getThayphanSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("soccer")) {
                            ChatScreen.setSoccerSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 2;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(2);
                            if (entry != null) {
                                entry.icon = ChatScreen.getSoccerSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("horo")) {
                            ChatScreen.setHoroSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 3;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(3);
                            if (entry != null) {
                                entry.icon = ChatScreen.getHoroSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("story")) {
                            ChatScreen.setStorySprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 4;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(4);
                            if (entry != null) {
                                entry.icon = ChatScreen.getStorySprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("dict")) {
                            ChatScreen.setDictSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 5;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(5);
                            if (entry != null) {
                                entry.icon = ChatScreen.getDictSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("store")) {
                            ChatScreen.setStoreSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 6;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(6);
                            if (entry != null) {
                                entry.icon = ChatScreen.getStoreSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("acc")) {
                            ChatScreen.setAccSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 98;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(7);
                            if (entry != null) {
                                entry.icon = ChatScreen.getAccSprite(screen);
                            }
                        }
                        if (path.equalsIgnoreCase("tools")) {
                            ChatScreen.setToolsSprite(screen, new Sprite(Image.createImage(imageData, 0, imageData.length)));
                            newImageData[0] = 99;
                            MessageData entry = (MessageData)ChatScreen.getListEntries(screen).elementAt(8);
                            if (entry != null) {
                                entry.icon = ChatScreen.getToolsSprite(screen);
                            }
                        }
                        // altplg and sunnet only set a plain image, with tags 96 and 97, and
                        // change no list entry.
                        if (path.equalsIgnoreCase("altplg")) {
                            ChatScreen.setAltPlgImage(screen, Image.createImage(imageData, 0, imageData.length));
                            newImageData[0] = 96;
                        }
                        if (path.equalsIgnoreCase("sunnet")) {
                            ChatScreen.setBannerImage(screen, Image.createImage(imageData, 0, imageData.length));
                            newImageData[0] = 97;
                        }
                        // For signN the digits after sign become the tag, so sign12 gives 12. The
                        // image becomes the banner, and also the sign image when N equals the
                        // screen's sign index. Digits outside the byte range, or no digits at all,
                        // throw and skip the item.
                        if (path.startsWith("sign")) {
                            ChatScreen.setBannerImage(screen, Image.createImage(imageData, 0, imageData.length));
                            newImageData[0] = Byte.parseByte(path.substring(4, path.length()));
                            if (ChatScreen.getSignIndex(screen) == newImageData[0]) {
                                ChatScreen.setSignImage(screen, Image.createImage(imageData, 0, imageData.length));
                            }
                        }
                        // A name that matches none of the checks keeps the array's default tag of
                        // 0, the same tag as altp.
                        System.arraycopy(imageData, 0, newImageData, 1, imageData.length);
                        store.addRecord(newImageData, 0, newImageData.length);
                    }
                    // Once the index reaches the size the loop stops, so each item is tried
                    // exactly once.
                    ChatScreen.advanceQueue(screen);
                    if (ChatScreen.getQueueIndex(screen) >= ChatScreen.getQueueSize(screen)) {
                        running = false;
                    }
                }
            } catch (Exception e) {
                // an item that fails (no image, no store) is skipped, not fetched again
                ChatScreen.advanceQueue(screen);
                if (ChatScreen.getQueueIndex(screen) >= ChatScreen.getQueueSize(screen)) {
                    running = false;
                }
            }
        }
        worker = null;
        try {
            // When opening failed, closing a null store throws here and is ignored.
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // The flag is set even if every item failed.
        if (mode == 0) {
            ChatScreen.setStateFlag(screen, (byte)1);
        }
    }

    /**
     * An error in Connector.open reaches run, which skips the item. An error while reading returns
     * null, which also skips it, with nothing saved.
     */
    private static byte[] download(String url) throws IOException {
        HttpConnection conn = null;
        byte[] result = null;
        conn = (HttpConnection)Connector.open(url, Connector.READ, true);
        if (conn != null) {
            try {
                conn.setRequestMethod("GET");
                InputStream is = null;
                try {
                    // With a known length, reading stops once that many bytes have arrived, and
                    // each read asks for no more than remain; for 1200 it asks for 512, 512, then
                    // 176. An unknown length of -1 or 0 reads 512-byte chunks until end of stream.
                    int len = (int)conn.getLength();
                    is = conn.openInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] data = new byte[512];
                    int bytesRead;
                    while (len <= 0 || baos.size() < len) {
                        int want = data.length;
                        if (len > 0 && len - baos.size() < want) {
                            want = len - baos.size();
                        }
                        bytesRead = is.read(data, 0, want);
                        if (bytesRead < 0) {
                            break;
                        }
                        baos.write(data, 0, bytesRead);
                    }
                    result = baos.toByteArray();
                } catch (Exception e) {
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            // Closed whether or not the read succeeded.
            conn.close();
        }
        return result;
    }
}
