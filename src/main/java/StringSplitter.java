/*
 * Splits a string on a one-character delimiter. Returns null when the delimiter never occurs, so a
 * caller always gets at least two pieces or null.
 */
import java.util.Vector;

public final class StringSplitter {
    public static String[] split(String str, char delimiter) {
        Vector parts = new Vector();
        int start = 0;
        int pos = str.indexOf(delimiter, 0);
        if (pos < 0) {
            return null;
        }
        for (; pos >= 0; pos = str.indexOf(delimiter, start)) {
            String segment = str.substring(start, pos).trim();
            parts.addElement(segment);
            start = pos + 1;
        }
        if (parts.size() == 0) {
            return null;
        }
        // The last piece is added after the loop and, unlike the others, is not trimmed: "a, b"
        // gives "a" and " b".
        String lastSegment = str.substring(str.lastIndexOf(delimiter) + 1, str.length());
        parts.addElement(lastSegment);
        String[] result = new String[parts.size()];
        int idx = 0;
        while (idx < parts.size()) {
            result[idx] = parts.elementAt(idx).toString();
            idx++;
        }
        return result;
    }
}
