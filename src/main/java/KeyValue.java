/**
 * Holds a key string and a value string, both set only by the constructor.
 */
class KeyValue {
    private String key;
    private String value;

    public KeyValue(String k, String v) {
        key = k;
        value = v;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
