/**
 * Single-method contract that turns one line of text into a parsed object.
 */
interface Parser {
    Object parse(String line);
}
