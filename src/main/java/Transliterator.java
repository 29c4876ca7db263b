/**
 * Rewrites a string one character at a time through a VietnameseConverter, keeping the word built
 * so far in the converter's word field. The first character is copied unchanged. Each later
 * character that is not found in telexKeys is appended. A character that is found becomes a key
 * code, and analyzeWord uses it to locate a target in the word. The replacement for that target
 * comes from decodeTone, from the converter's character table, or from a backslash rule. Any
 * exception returns the source unchanged.
 */
public final class Transliterator
{
    private VietnameseConverter state;

    public Transliterator()
    {
        this.state = new VietnameseConverter();
    }

    public final String transliterate(String source, int flags)
    {
        // An empty source gives an empty word, so the loop is skipped and the result is "".
        String word = source.length() > 0 ? source.substring(0, 1) : "";
        this.state.word = word;
        String output;

        try
        {
            for(int i = 1; i < source.length(); ++i)
            {
                // Resets the converter's word from the local copy before each character is
                // handled.
                this.state.word = word;
                this.state.typedChar = source.charAt(i);

                final VietnameseConverter converter = this.state;
                final int keyIndex;
                // The typed character is lowercased before lookup, so both cases match a key, but
                // a miss appends it as typed.
                if((keyIndex = converter.telexKeys.indexOf(("" + converter.typedChar).toLowerCase())) < 0)
                {
                    converter.word = converter.word + converter.typedChar;
                }
                else
                {
                    final int keyCode = converter.toneKeyIndexes[keyIndex];
                    final String[] target = converter.analyzeWord(keyCode);
                    if(target[0].equalsIgnoreCase("0"))
                    {
                        converter.word = converter.word + converter.typedChar;
                    }
                    else
                    {
                        String[] processed = null;
                        // With a leading backslash, the word is cut at target[1] and the typed key
                        // is appended, which drops everything after the cut.
                        if(target[0].charAt(0) == '\\')
                        {
                            // The typed key takes the escaping backslash's place
                            processed = new String[]{ "1", converter.typedChar + "", "1" };
                            converter.word = converter.word.substring(0, Integer.parseInt(target[1])) + processed[1];
                        }
                        else
                        {
                            // Key codes above 6 go to decodeTone; codes up to 6 are looked up in
                            // the converter's character table.
                            if(keyCode > 6)
                            {
                                processed = converter.decodeTone(target[0], keyCode, target[3]);
                            }
                            else
                            {
                                final String[] values = new String[3];
                                final int charIndex = converter.indexOfChar(target[0].charAt(0));
                                final boolean standalone = charIndex >= 25;
                                // Indexes 1 to 24 and 25 to 48 fold onto the same base; for
                                // example, charIndex 30 gives (29 % 24) + 1 = 6, the same as
                                // charIndex 6.
                                final int baseIndex = (charIndex - 1) % 24 + 1;
                                // Code 6 uses row 0, mapping a standalone character back to its
                                // base form.
                                final int row = keyCode == 6 ? 0 : keyCode;
                                if(keyCode == 6 && !standalone)
                                {
                                    // Code 6 on a character below index 25 leaves nothing to
                                    // restore, so the typed key is appended instead.
                                    processed = new String[]{ "0", "0", "0" };
                                }
                                else
                                {
                                    // Character table has 24 entries per tone row
                                    final int tableIndex = row * 24 + baseIndex;
                                    // Row 2 with base 6 reads table index 2 * 24 + 6 = 54.
                                    final char outputChar = converter.charAtIndex(tableIndex);
                                    String rowFlag = "0";
                                    if(tableIndex > 24 || keyCode == 6)
                                    {
                                        rowFlag = "1";
                                    }
                                    values[0] = "1";
                                    values[1] = String.valueOf(outputChar);
                                    values[2] = rowFlag;
                                    processed = values;
                                }
                            }
                            if("0".equalsIgnoreCase(processed[0]))
                            {
                                converter.word = converter.word + converter.typedChar;
                            }
                            else
                            {
                                final int start = Integer.parseInt(target[1]);
                                final String replacement = processed[1];
                                final int replacedLength = Integer.parseInt(target[2]);
                                // The replacement overwrites target[2] characters starting at
                                // target[1]; for example, start 2 and length 1 on "abcd" with "x"
                                // gives "abxd".
                                converter.word = converter.word.substring(0, start) + replacement + converter.word.substring(start + replacedLength);
                                processed[2].equalsIgnoreCase("0");
                            }
                        }
                    }
                }
                // Carries the updated word into the next iteration.
                word = this.state.word;
            }

            output = this.state.word;
        }
        catch(Exception ignored)
        {
            // Any failure, such as a bad number in target or an index out of range, makes the
            // whole call return the input unchanged.
            output = source;
        }

        return output;
    }
}
