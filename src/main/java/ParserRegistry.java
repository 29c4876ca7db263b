import java.util.Hashtable;

/**
 * Parser Registration
 *
 */
public final class ParserRegistry {
	private Hashtable handlers = new Hashtable();

	/**
	 * Constructor
	 */
	public ParserRegistry() {
	}

	/**
	 * @param classType
	 * @param handler
	 */
	public final void register(Class classType, Parser handler) {
		this.handlers.put(classType, handler);
	}

	/**
	 * @param classType
	 * @return the parser registered for the class
	 */
	public final Parser lookup(Class classType) {
		return (Parser) this.handlers.get(classType);
	}
}
