/*
 * A named friend group that holds its friends' profiles in a Vector.
 */
import java.util.Vector;

final class ChatChannel {
    public String name;
    public Vector profiles = new Vector();
}
