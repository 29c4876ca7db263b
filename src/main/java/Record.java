/**
 * Mutable holder for a label, value, name, type byte and flag.
 */
public final class Record
{
	public String label;
	public String value;
	public String name;
	public byte type;
	public boolean enabled;
}
