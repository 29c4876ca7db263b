/**
 * Works on Vietnamese letters through their index in unicodeChars. After index 0 that array is
 * read as rows of twelve, so a letter's column is (index − 1) % 12, and changing a letter's mark
 * means moving to another column of the same row. analyzeWord reads the public word field, which
 * must be set first. From the word's last five characters it picks the letter or two-letter pair
 * that a key of the given toneType should change, and returns that text with its position.
 * decodeTone takes such text with a toneType and returns the replacement. Each lookup goes through
 * charAtIndex, and index 0 means not found.
 */
public final class VietnameseConverter {
	public String[] tcvn3Table = { "TCVN3", "a", "\u00a9", "\u00a8", "e", "\u00aa", "i", "o", "\u00ab", "\u00ac", "u", "\u00ad",
			"y", "A", "\u00a2", "\u00a1", "E", "\u00a3", "I", "O", "\u00a4", "\u00a5", "U", "\u00a6", "Y", "\u00b8",
			"\u00ca", "\u00be", "\u00d0", "\u00d5", "\u00dd", "\u00e3", "\u00e8", "\u00ed", "\u00f3", "\u00f8",
			"\u00fd", "\u00b8", "\u00ca", "\u00be", "\u00d0", "\u00d5", "\u00dd", "\u00e3", "\u00e8", "\u00ed",
			"\u00f3", "\u00f8", "\u00fd", "\u00b5", "\u00c7", "\u00bb", "\u00cc", "\u00d2", "\u00d7", "\u00df",
			"\u00e5", "\u00ea", "\u00ef", "\u00f5", "\u00fa", "\u00b5", "\u00c7", "\u00bb", "\u00cc", "\u00d2",
			"\u00d7", "\u00df", "\u00e5", "\u00ea", "\u00ef", "\u00f5", "\u00fa", "\u00b9", "\u00cb", "\u00c6",
			"\u00d1", "\u00d6", "\u00de", "\u00e4", "\u00e9", "\u00ee", "\u00f4", "\u00f9", "\u00fe", "\u00b9",
			"\u00cb", "\u00c6", "\u00d1", "\u00d6", "\u00de", "\u00e4", "\u00e9", "\u00ee", "\u00f4", "\u00f9",
			"\u00fe", "\u00b6", "\u00c8", "\u00bc", "\u00ce", "\u00d3", "\u00d8", "\u00e1", "\u00e6", "\u00eb",
			"\u00f1", "\u00f6", "\u00fb", "\u00b6", "\u00c8", "\u00bc", "\u00ce", "\u00d3", "\u00d8", "\u00e1",
			"\u00e6", "\u00eb", "\u00f1", "\u00f6", "\u00fb", "\u00b7", "\u00c9", "\u00bd", "\u00cf", "\u00d4",
			"\u00dc", "\u00e2", "\u00e7", "\u00ec", "\u00f2", "\u00f7", "\u00fc", "\u00b7", "\u00c9", "\u00bd",
			"\u00cf", "\u00d4", "\u00dc", "\u00e2", "\u00e7", "\u00ec", "\u00f2", "\u00f7", "\u00fc", "d", "\u00ae",
			"D", "\u00a7" };

	public String[] vniTable = { "Vni", "a", "a\u00e2", "a\u00ea", "e", "e\u00e2", "i", "o", "o\u00e2", "\u00f4", "u", "\u00f6",
			"y", "A", "A\u00c2", "A\u00ca", "E", "E\u00c2", "I", "O", "O\u00c2", "\u00d4", "U", "\u00d6", "Y",
			"a\u00f9", "a\u00e1", "a\u00e9", "e\u00f9", "e\u00e1", "\u00ed", "o\u00f9", "o\u00e1", "\u00f4\u00f9",
			"u\u00f9", "\u00f6\u00f9", "y\u00f9", "A\u00d9", "A\u00c1", "A\u00c9", "E\u00d9", "E\u00c1", "\u00cd",
			"O\u00d9", "O\u00c1", "\u00d4\u00d9", "U\u00d9", "\u00d6\u00d9", "Y\u00d9", "a\u00f8", "a\u00e0", "a\u00e8",
			"e\u00f8", "e\u00e0", "\u00ec", "o\u00f8", "o\u00e0", "\u00f4\u00f8", "u\u00f8", "\u00f6\u00f8", "y\u00f8",
			"A\u00d8", "A\u00c0", "A\u00c8", "E\u00d8", "E\u00c0", "\u00cc", "O\u00d8", "O\u00c0", "\u00d4\u00d8",
			"U\u00d8", "\u00d6\u00d8", "Y\u00d8", "a\u00ef", "a\u00e4", "a\u00eb", "e\u00ef", "e\u00e4", "\u00f2",
			"o\u00ef", "o\u00e4", "\u00f4\u00ef", "u\u00ef", "\u00f6\u00ef", "\u00ee", "A\u00cf", "A\u00c4", "A\u00cb",
			"E\u00cf", "E\u00c4", "\u00d2", "O\u00cf", "O\u00c4", "\u00d4\u00cf", "U\u00cf", "\u00d6\u00cf", "\u00ce",
			"a\u00fb", "a\u00e5", "a\u00fa", "e\u00fb", "e\u00e5", "\u00e6", "o\u00fb", "o\u00e5", "\u00f4\u00fb",
			"u\u00fb", "\u00f6\u00fb", "y\u00fb", "A\u00db", "A\u00c5", "A\u00da", "E\u00db", "E\u00c5", "\u00c6",
			"O\u00db", "O\u00c5", "\u00d4\u00db", "U\u00db", "\u00d6\u00db", "Y\u00db", "a\u00f5", "a\u00e3", "a\u00fc",
			"e\u00f5", "e\u00e3", "\u00f3", "o\u00f5", "o\u00e3", "\u00f4\u00f5", "u\u00f5", "\u00f6\u00f5", "y\u00f5",
			"A\u00d5", "A\u00c3", "A\u00dc", "E\u00d5", "E\u00c3", "\u00d3", "O\u00d5", "O\u00c3", "\u00d4\u00d5",
			"U\u00d5", "\u00d6\u00d5", "Y\u00d5", "d", "\u00f1", "D", "\u00d1" };

	private char[] unicodeChars = { '\0', 'a', '\u00e2', '\u0103', 'e', '\u00ea', 'i', 'o', '\u00f4', '\u01a1', 'u', '\u01b0',
			'y', 'A', '\u00c2', '\u0102', 'E', '\u00ca', 'I', 'O', '\u00d4', '\u01a0', 'U', '\u01af', 'Y', '\u00e1',
			'\u1ea5', '\u1eaf', '\u00e9', '\u1ebf', '\u00ed', '\u00f3', '\u1ed1', '\u1edb', '\u00fa', '\u1ee9',
			'\u00fd', '\u00c1', '\u1ea4', '\u1eae', '\u00c9', '\u1ebe', '\u00cd', '\u00d3', '\u1ed0', '\u1eda',
			'\u00da', '\u1ee8', '\u00dd', '\u00e0', '\u1ea7', '\u1eb1', '\u00e8', '\u1ec1', '\u00ec', '\u00f2',
			'\u1ed3', '\u1edd', '\u00f9', '\u1eeb', '\u1ef3', '\u00c0', '\u1ea6', '\u1eb0', '\u00c8', '\u1ec0',
			'\u00cc', '\u00d2', '\u1ed2', '\u1edc', '\u00d9', '\u1eea', '\u1ef2', '\u1ea1', '\u1ead', '\u1eb7',
			'\u1eb9', '\u1ec7', '\u1ecb', '\u1ecd', '\u1ed9', '\u1ee3', '\u1ee5', '\u1ef1', '\u1ef5', '\u1ea0',
			'\u1eac', '\u1eb6', '\u1eb8', '\u1ec6', '\u1eca', '\u1ecc', '\u1ed8', '\u1ee2', '\u1ee4', '\u1ef0',
			'\u1ef4', '\u1ea3', '\u1ea9', '\u1eb3', '\u1ebb', '\u1ec3', '\u1ec9', '\u1ecf', '\u1ed5', '\u1edf',
			'\u1ee7', '\u1eed', '\u1ef7', '\u1ea2', '\u1ea8', '\u1eb2', '\u1eba', '\u1ec2', '\u1ec8', '\u1ece',
			'\u1ed4', '\u1ede', '\u1ee6', '\u1eec', '\u1ef6', '\u00e3', '\u1eab', '\u1eb5', '\u1ebd', '\u1ec5',
			'\u0129', '\u00f5', '\u1ed7', '\u1ee1', '\u0169', '\u1eef', '\u1ef9', '\u00c3', '\u1eaa', '\u1eb4',
			'\u1ebc', '\u1ec4', '\u0128', '\u00d5', '\u1ed6', '\u1ee0', '\u0168', '\u1eee', '\u1ef8', 'd', '\u0111',
			'D', '\u0110' };

	/**
	 * Bounds the searches: indexOfChar starts at tableSize − 1, and the forward and backward
	 * searches meet at tableSize − 5, which is 144.
	 */
	private int tableSize = 149;

	public char defaultVowel = 'a';

	public String word = "";

	public char typedChar = 'a';

	public String telexKeys = "sfjrxzaeowd";

	public int[] toneKeyIndexes = { 1, 2, 3, 4, 5, 6, 9, 10, 11, 8, 15 };

	/**
	 * Ten columns, each giving a toneType in row 0 and two classIndex values in rows 1 and 2.
	 * decodeTone moves a letter from one class of a matching column to the other.
	 */
	private int[][] toneTable = { { 7, 7, 7, 8, 8, 8, 9, 10, 11, 15 },
			{ 0, 3, 6, 0, 6, 9, 0, 3, 6, 0 }, { 1, 4, 7, 2, 8, 10, 1, 4, 7, 1 } };

	/**
	 * Returns {text, start position, count 1 or 2, pair flag} for the letter or pair to change. If
	 * the word ends in character code 92 it returns a three-entry array, and if no target is found
	 * it returns all "0". Example with toneType 1 and word "ban": charArr is {n, a, b}, n is
	 * skipped as a consonant, a is found at index 1, and the result is {"a", "1", "1", "0"}.
	 */
	public final String[] analyzeWord(int toneType) {
		String[] result = { "0", "0", "0", "0" };

		boolean found = false;

		int charIndex;
		int vowelIndex;
		int maxchar;

		char[] charArr = null;
		char toneFind = 0;
		char currChar = 0;
		char middleChar = ' ';
		char previousChar = ' ';
		if (this.word.length() >= 5)
			maxchar = 5;
		else
			maxchar = this.word.length();
		// last characters of the word, in reverse order
		if (maxchar == 0) {
			// An empty word leaves charArr null, so the read of charArr[0] below throws
			// NullPointerException; word must be non-empty.
			charArr = null;
		} else {
			charArr = new char[maxchar];
			for (charIndex = 0; charIndex < maxchar; ++charIndex) {
				charArr[charIndex] = this.word.charAt(this.word.length()
						- 1 - charIndex);
			}
		}

		charIndex = 0;
		toneFind = charArr[charIndex];

		// A word ending in character code 92 skips the vowel logic and reports length − 1 as the
		// position with count 1.
		if (toneFind == 92) {
			result = new String[3];
			result[0] = toneFind + "";
			result[1] = this.word.length() - 1 + "";
			result[2] = "1";
		} else {
			if (this.word.length() >= 5)
				maxchar = 5;
			else
				maxchar = this.word.length();

			// For toneType 15 the loop steps back past characters that are not at indexes 144 to
			// 148. It fails on a character below code 65 or once all of charArr is used.
			if (toneType == 15) {
				while (indexOfCharForward(toneFind) == 0 && !found) {
					charIndex++;
					if (charIndex < maxchar)
						toneFind = charArr[charIndex];
					if (toneFind >= 65 && charIndex < maxchar)
						continue;
					// not found
					result = new String[] { "0", "0", "0", "0" };
					found = true;
				}
			} else {
				// skip trailing consonants
				while ("cghmnptCGHMNPT".indexOf(toneFind) >= 0 && !found) {
					charIndex++;
					if (charIndex < maxchar)
						toneFind = charArr[charIndex];
					if (toneFind >= 65 && charIndex < 4)
						continue;
					// not found
					result = new String[] { "0", "0", "0", "0" };
					found = true;
				}
			}

			if (!found) {
				currChar = String.valueOf(charArr[0]).toLowerCase().charAt(0);

				if (this.word.length() == 1)
					previousChar = ' ';
				else {
					middleChar = String.valueOf(charArr[1]).toLowerCase()
							.charAt(0);
					if (this.word.length() == 2)
						previousChar = ' ';
					else
						previousChar = String.valueOf(charArr[2]).toLowerCase()
								.charAt(0);
				}

				// If the last character is not a consonant and the one before it is in the table,
				// a final u, y, o, i or a moves the target one letter left unless findToneIndexes
				// matches the pair. In "quy" the q and u keep the target on y.
				if (charIndex == 0 && toneType != 15) {
					if (this.word.length() > 1) {
						if (indexOfCharBackward(charArr[1]) != 0)
						// second last char is a vowel
						{
							if ("uyoia".indexOf(currChar) >= 0) {
								vowelIndex = findToneIndexes(middleChar, currChar)[0];
								if (vowelIndex == 0) // vowel doesn't contain
								// tone
								{
									if (previousChar == 'q' && middleChar == 'u') // quý
									{
									} else if (previousChar == 'g'
											&& middleChar == 'i') { // giá
									} else {
										charIndex++;
									}
								}
							}
						}
					}

					// A final a stays the target for toneType 9 or 7, which undoes the step above.
					if (currChar == 'a'
							&& (toneType == 9 || toneType == 7))
						charIndex = 0;
				}
				toneFind = charArr[charIndex];
				vowelIndex = indexOfCharForward(toneFind);
				// Except for toneType 15, the final letter, or a letter the forward search misses,
				// is looked up in indexes 1 to 144 instead.
				if ((charIndex == 0 || vowelIndex == 0) && toneType != 15) {
					vowelIndex = indexOfCharBackward(toneFind);
				}
				if (vowelIndex == 0) { // not vowel
					result = new String[] { "0", "0", "0", "0" };
				} else {
					String toneCharTobeReplaced = "";
					int countToneChar = 1;
					int[] indexes = { 0, 0 };
					// two vowels that change together
					if (charIndex > 0
							&& (toneType == 7 || toneType == 8 || toneType == 11)) {
						// For toneType 7, 8 or 11 the letter before the target is tried as the
						// first of a pair. A match widens the result to two letters and moves
						// charIndex to that earlier letter.
						indexes = findToneIndexes(charArr[charIndex + 1],
								toneFind);
						if (indexes[0] != 0) {
							toneCharTobeReplaced = (charAtIndex(indexes[0]))
									+ "" + (charAtIndex(indexes[1]));
							countToneChar = 2;
							charIndex++;
						}
					}
					// Converts the reversed index to a position from the start, length − charIndex
					// − 1, so charIndex 1 in a three-letter word gives 1.
					maxchar = this.word.length();
					for (int k = 0; k <= charIndex; k++) {
						maxchar--;
					}
					result = new String[4];
					if (indexes[0] != 0)
						result[0] = toneCharTobeReplaced + "";
					else
						result[0] = charAtIndex(vowelIndex) + "";
					result[1] = maxchar + "";
					result[2] = countToneChar + "";
					if (indexes[0] != 0)
						result[3] = "1";
					else
						result[3] = "0";
				}
			}
		}
		return result;
	}

	/**
	 * Returns the highest index that holds c, or 0 when none does.
	 */
	public final int indexOfChar(char c) {
		int index = tableSize - 1;

		while (c != charAtIndex(index) && index > 0)
			index--;
		return index;
	}

	/**
	 * An index outside unicodeChars throws ArrayIndexOutOfBoundsException; callers pass search
	 * results or arithmetic on them.
	 */
	public final char charAtIndex(int index) {
		return unicodeChars[index];
	}

	/**
	 * Scans from index 144 down to 1 and returns the highest match, or 0 if there is none.
	 */
	private int indexOfCharBackward(char c) {
		int index = this.tableSize - 5;
		while (c != charAtIndex(index) && index > 0) {
			index--;
		}
		return index;
	}

	/**
	 * Scans only from index 144 up to tableSize − 1 and returns the lowest match, or 0 if there is
	 * none.
	 */
	private int indexOfCharForward(char c) {
		int index = this.tableSize - 5;
		while (index < tableSize && c != charAtIndex(index)) {
			index++;
		}
		if (index >= tableSize) {
			return 0;
		} else {
			return index;
		}
	}

	/**
	 * Checks index row × 12 + column + 1 for rows 11 down to 0 and returns the first hit, or 0 if
	 * there is none. For column 9 it starts at 11 × 12 + 10 = 142.
	 */
	private int findRowIndex(int column, char c) {
		int i = 11;
		column += 1;
		while (i >= 0) {
			if (charAtIndex(i * 12 + column) == c) {
				break;
			}
			i--;
		}
		if (i >= 0) {
			return i * 12 + column;
		} else {
			return 0;
		}
	}

	/**
	 * Looks for firstVowel in columns 9 and then 10, and for secondVowel in columns 6, 7 and then
	 * 8. It returns both indexes, {0, 0} if either letter is missing, or null if either char is
	 * '\0'.
	 */
	private int[] findToneIndexes(char firstVowel, char secondVowel) {
		int[] result = null;
		if (firstVowel != 0 && secondVowel != 0) {
			int secondIndex, firstIndex;
			if ((firstIndex = findRowIndex(9, firstVowel)) == 0) {
				firstIndex = findRowIndex(10, firstVowel);
			}
			if (firstIndex == 0) {
				result = new int[] { 0, 0 };
			} else {

				if ((secondIndex = findRowIndex(6, secondVowel)) == 0) {
					secondIndex = findRowIndex(7, secondVowel);
				}
				if (secondIndex == 0) {
					secondIndex = findRowIndex(8, secondVowel);
				}
				if (secondIndex == 0) {
					result = new int[] { 0, 0 };
				} else {
					result = new int[2];
					result[0] = firstIndex;
					result[1] = secondIndex;
				}
			}
		}
		return result;
	}

	public final String[] decodeTone(String vnChar, int toneType,
			String isDoubleTone) {
		int classIndex;
		int secondBase;
		String combinedCode = "";
		char newVnChar = 0;
		// classIndex is the letter's column, for example index 142 gives (142 − 1) % 12 = 9. An
		// unknown letter has index 0, and Java's % keeps the sign, so its classIndex is −1.
		int vowelIndex = indexOfChar(vnChar.charAt(0));

		if (toneType == 15) {
			classIndex = (vowelIndex - 1) % 2;
		} else {
			classIndex = (vowelIndex - 1) % 12;
		}

		String[] result;

		if (isDoubleTone.equalsIgnoreCase("1")) {
			int secondIndex = indexOfChar(vnChar.charAt(1));
			// secondBase is the column-0 index of the second letter's row, for example 139 − 138 %
			// 12 = 133. The pair moves to columns 9 and 7 for toneType 7 or 11, and to 10 and 8
			// for toneType 8; any other toneType leaves result[0] as "0".
			secondBase = secondIndex - (secondIndex - 1) % 12;
			if (toneType == 7 || toneType == 11)
			{
				combinedCode = charAtIndex(vowelIndex - classIndex + 9) + "" + charAtIndex(secondBase + 7);
			} else if (toneType == 8) {
				combinedCode = charAtIndex(vowelIndex - classIndex + 10) + "" + charAtIndex(secondBase + 8);
			}
			result = new String[3];
			result[0] = combinedCode.length() != 0 ? "1" : "0";
			result[1] = combinedCode + "";
			result[2] = "1";
		} else {
			int deltaIndex = -1;
			int offset = 0;
			int deltaSign = 0;
			// look up the paired class for this tone type
			while (offset == 0) {
				// Looks for a toneTable column with this toneType and takes the distance from
				// classIndex to the column's other class. For toneType 7, class 0 gives 1 − 0 = 1
				// and class 1 gives 0 − 1 = −1.
				deltaIndex++;
				if (deltaIndex >= toneTable[0].length) {
					break;
				}
				if (toneTable[0][deltaIndex] == toneType) {
					if (toneTable[1][deltaIndex] == classIndex) {
						offset = toneTable[2][deltaIndex] - classIndex;
						continue;
					}
					if (toneTable[2][deltaIndex] == classIndex) {
						offset = toneTable[1][deltaIndex] - classIndex;
					}
				}
			}
			// When no column matches, a few classes are shifted by one. On this path result[2] is
			// "1" even when the offset is −1.
			if (offset == 0) {
				if (toneType == 7 && (classIndex == 2 || classIndex == 8)) {
					offset -= 1;
				} else if (toneType == 9 && classIndex == 2
						|| toneType == 11 && classIndex == 8) {
					offset -= 1;
				} else if (toneType == 8
						&& (classIndex == 1 || classIndex == 7)) {
					offset += 1;
				}
				deltaSign = 1;
			} else {
				deltaSign = offset > 0 ? 1 : 0;
			}
			newVnChar = charAtIndex(vowelIndex + offset);

			result = new String[3];
			if (offset != 0)
				result[0] = "1";
			else
				result[0] = "0";
			result[1] = newVnChar + "";
			if (deltaSign != 0)
				result[2] = "1";
			else
				result[2] = "0";
		}
		return result;
	}

}
