/**
 * Adds no methods to Parser. It is the type implemented by JoinMessageParser and
 * PresenceMessageParser.
 */
interface MessageParser extends Parser {
}
