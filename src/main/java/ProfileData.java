/**
 * Plain mutable record of a profile's name, title, level, note and online flag.
 */
public final class ProfileData {
    public String name;
    public String title;
    public byte level;
    public String note;
    public boolean online;
}
