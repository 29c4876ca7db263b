public final class Transliterator
{
    private VietnameseConverter state;

    public Transliterator()
    {
        this.state = new VietnameseConverter();
    }

    public final String transliterate(String source, int flags)
    {
        String first = source.length() > 0 ? source.substring(0, 1) : "";
        this.state.word = first;
        String output;

        try
        {
            for(int i = 1; i < source.length(); ++i)
            {
                this.state.word = first;
                this.state.padChar = source.charAt(i);

                final VietnameseConverter self = this.state;
                final int keyIndex;
                if((keyIndex = self.telexKeys.indexOf(("" + self.padChar).toLowerCase())) < 0)
                {
                    final VietnameseConverter converter = self;
                    converter.word = converter.word + converter.padChar;
                }
                else
                {
                    final int keyCode = self.toneKeyIndexes[keyIndex];
                    final VietnameseConverter self2 = self;
                    final String[] target = self2.analyzeWord(keyCode);
                    if(target[0].equalsIgnoreCase("0"))
                    {
                        final VietnameseConverter converter = self2;
                        converter.word = converter.word + converter.padChar;
                    }
                    else
                    {
                        String[] processed = null;
                        if(target[0].charAt(0) == '\\')
                        {
                            // The typed key takes the escaping backslash's place
                            processed = new String[]{ "1", self2.padChar + "", "1" };
                            self2.word = self2.word.substring(0, Integer.parseInt(target[1])) + processed[1];
                        }
                        else
                        {
                            if(keyCode > 6)
                            {
                                processed = self2.decodeTone(target[0], keyCode, target[3]);
                            }
                            else
                            {
                                final String sourceChar = target[0];
                                final VietnameseConverter helper = self2;
                                final String[] values = new String[3];
                                final int charIndex = Integer.parseInt(helper.indexOfChar(sourceChar.charAt(0)) + "");
                                final boolean standalone = charIndex >= 25;
                                final int baseIndex = (charIndex - 1) % 24 + 1;
                                final int row = keyCode == 6 ? 0 : keyCode;
                                if(keyCode == 6 && !standalone)
                                {
                                    processed = new String[]{ "0", "0", "0" };
                                }
                                else
                                {
                                    // Character table has 24 entries per tone row
                                    final int tableIndex = row * 24 + baseIndex;
                                    final char outputChar = helper.charAtIndex(tableIndex);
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
                                final VietnameseConverter converter = self2;
                                converter.word = converter.word + converter.padChar;
                            }
                            else
                            {
                                final int start = Integer.parseInt(target[1]);
                                final String outputChar2 = processed[1];
                                final int shift = Integer.parseInt(target[2]);
                                final VietnameseConverter helper2 = self2;
                                helper2.word = helper2.word.substring(0, start) + outputChar2 + helper2.word.substring(start + shift);
                                processed[2].equalsIgnoreCase("0");
                            }
                        }
                    }
                }
                first = this.state.word;
            }

            output = this.state.word;
        }
        catch(Exception ignored)
        {
            output = source;
        }

        return output;
    }
}
