import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A displayable string with support for scrollbar
 */
final class ScrollableTextBox
{
	/**
	 * The position of the left edge of the TextBox.
	 */
	private int originX;

	/**
	 * The position of the top edge of the TextBox.
	 */
	private int originY;

	/**
	 * The width of the whole TextBox.
	 */
	private int boxWidth;

	/**
	 * The height of the whole TextBox.
	 */
	private int boxHeight;

	/**
	 * The width of the whole Screen.
	 */
	private int screenWidth;

	/**
	 * The height of the whole Screen.
	 */
	private int screenHeight;

	/**
	 * The width of the scrollbar.
	 */
	private int scrollbarWidth;

	/**
	 * The length of the scrollbar.
	 */
	private int scrollbarLength;

	/**
	 * The position of the scrollbar.
	 */
	private int scrollbarPosition;

	/**
	 * The space between the border and the text.
	 */
	private int innerPadding;

	/**
	 * The space between the text lines.
	 */
	private int lineSpacing;

	/**
	 * The width of the text.
	 */
	private int textWidth;

	/**
	 * The height of the text.
	 */
	private int textHeight;

	/**
	 * Not used.
	 */
	private int textOffset;

	/**
	 * The vertical scrolling offset.
	 */
	private int scrollOffset;

	/**
	 * The total height of the text.
	 */
	private int totalHeight;

	/**
	 * The size of the border.
	 */
	private int borderWidth;

	/**
	 * The color of the border.
	 */
	private int borderColor;

	/**
	 * The color of the background.
	 */
	private int backgroundColor;

	/**
	 * Not used.
	 */
	private int highlightColor;

	/**
	 * The font for the text.
	 */
	private Font bodyFont;

	/**
	 * The font for the headers (lines starting with "-1") and for lines
	 * starting with "[+]".
	 */
	private Font headerFont;

	/**
	 * The text for the ScrollBox.
	 */
	String text;

	/**
	 * The text lines.
	 */
	private String lines[];

	/**
	 * The image to display.
	 */
	private Image image;

	/**
	 * The images in the text.
	 */
	private Hashtable imageCache;

	/**
	 * Creates a new ScrollableTextBox object.
	 *
	 * @param x
	 *            The left of the box.
	 * @param y
	 *            The top of the box.
	 * @param width
	 *            The width of the box.
	 * @param height
	 *            The height of the box.
	 * @param displayWidth
	 *            The screen width.
	 * @param displayHeight
	 *            The screen height.
	 */
	public ScrollableTextBox(int x, int y, int width, int height, int displayWidth, int displayHeight)
	{
		scrollbarWidth = 2;
		scrollbarLength = 0;
		scrollbarPosition = 0;
		textOffset = 0;
		borderWidth = 1;
		// Border and background share one colour, so the one-pixel frame painted in paint does not
		// stand out from the inside.
		borderColor = 16777215;
		backgroundColor = 16777215;
		highlightColor = 0;
		// Both fonts are the small, plain, monospace font, so lines starting with "[+]" differ
		// from body lines only by their blue colour.
		headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		innerPadding = 3;
		lineSpacing = 2;
		originX = 0;
		originY = 0;
		boxWidth = 0;
		boxHeight = 0;
		screenWidth = 0;
		screenHeight = 0;
		textWidth = 0;
		textHeight = 0;
		scrollOffset = 0;
		totalHeight = 0;
		lines = null;
		text = "";
		image = null;
		imageCache = new Hashtable();
		setBounds(x, y, width, height, displayWidth, displayHeight);
	}

	/**
	 * Sets the bounds for the TextBox.
	 *
	 * @param x
	 *            The left of the box.
	 * @param y
	 *            The top of the box.
	 * @param width
	 *            The width of the box.
	 * @param height
	 *            The height of the box.
	 * @param displayWidth
	 *            The screen width.
	 * @param displayHeight
	 *            The screen height.
	 */
	public final void setBounds(int x, int y, int width, int height, int displayWidth, int displayHeight)
	{
		originX = x;
		originY = y;
		boxWidth = width;
		boxHeight = height;
		screenWidth = displayWidth;
		screenHeight = displayHeight;
		// The text area is the box minus the border and padding on both sides, with the scrollbar
		// taken off the width. For a width of 100: 100 - 2 - 6 - 2 = 90. For a height of 80: 80 -
		// 2 - 6 = 72.
		textWidth = (boxWidth - 2 * borderWidth - 2 * innerPadding) - scrollbarWidth;
		textHeight = boxHeight - 2 * borderWidth - 2 * innerPadding;
	}

	/**
	 * Sets the text for the TextBox.
	 *
	 * @param s
	 *            The text to display.
	 */
	public final void setText(String s, boolean unusedBoolean)
	{
		text = "";
		text = (new StringBuffer()).append(text).append(s).toString();
		scrollbarPosition = 0;
		scrollOffset = 0;
		// Wrapping uses the current textWidth, so setBounds must come before setText for the new
		// width to apply.
		lines = wrapText(text, bodyFont, textWidth);
		totalHeight = lines.length * (lineSpacing + bodyFont.getHeight());
		// wrapText gives at least one line, because with no lines totalHeight is 0 and the
		// division throws ArithmeticException. With 10 lines of a 14 pixel font, totalHeight = 10
		// * 16 = 160 and the bar is min(72, 72 * 72 / 160) = 32 pixels long.
		scrollbarLength = Math.min(textHeight, (textHeight * textHeight) / totalHeight);
	}

	/**
	 * Scrolls the text down by 25 pixels.
	 */
	public final void scrollDown()
	{
		scrollBy(25);
	}

	/**
	 * Scrolls the text up by 25 pixels.
	 */
	public final void scrollUp()
	{
		scrollBy(-25);
	}

	/**
	 * Scrolls the text by the specified amount.
	 *
	 * @param scrollAmount
	 *            The amount to scroll the window up or down.
	 */
	private void scrollBy(int scrollAmount)
	{
		// The offset is clamped to 0 .. max(0, totalHeight - textHeight). With 160 and 72 the most
		// is 88, which puts the bar at 72 * 88 / 160 = 39, ending at 71 inside the 72 pixel track.
		scrollOffset += scrollAmount;
		if (scrollOffset < 0)
		{
			scrollOffset = 0;
		}
		else if (scrollOffset > totalHeight - textHeight)
		{
			scrollOffset = Math.max(0, totalHeight - textHeight);
		}
		scrollbarPosition = (textHeight * scrollOffset) / totalHeight;
	}

	/**
	 * Wraps the text into a array of strings which can then be displayed.
	 *
	 * @param toDisplay
	 *            The text to display.
	 * @param font
	 *            The font for the text.
	 * @param maxWidth
	 *            the maximum width of a line of the text.
	 * @return An array of strings.
	 */
	private static String[] wrapText(String toDisplay, Font font, int maxWidth)
	{
		// Words are split on single spaces. A word containing "-IMG" is cut so that each image
		// token becomes a line of its own. Every line before the first newline gets the "-1"
		// header prefix. Lines wider than 3/5 of maxWidth are spread out to full width by fitLine.
		StringBuffer oneLine = null;
		int ignoreHeader = 0;
		Vector lineStrings = new Vector();
		oneLine = new StringBuffer();
		int position = 0;
		int startPoint;
		// Text without any space is handled as a single word.
		if ((startPoint = toDisplay.indexOf(' ')) == -1)
			startPoint = toDisplay.length();
		int linePixelLength = 0;
		int lastWordPixelLength = 0;
		int spacesPixelLength = font.stringWidth(" ");
		while (startPoint != -1)
		{
			String singleWord;
			// For "see-IMG7-now" the lines get "see" and "-IMG7-", and scanning goes on from
			// "now". The token runs up to the next "-", or to the end of the word when no "-" closes it.
			for (singleWord = toDisplay.substring(position, startPoint); singleWord.indexOf("-IMG") >= 0;)
			{
				String beforeIMG = singleWord.substring(0, singleWord.indexOf("-IMG"));
				if (oneLine.length() > 0)
					oneLine.append(' ');
				oneLine.append(beforeIMG);
				String lineText;
				if ((lineText = oneLine.toString()).length() > 0)
				{
					// For maxWidth 90 the limit is 54 pixels. Shorter lines, such as the end of a
					// paragraph, are left ragged.
					if (font.stringWidth(lineText) > maxWidth * 3 / 5)
						oneLine = fitLine(font, oneLine, maxWidth);
					lineStrings.addElement(oneLine.toString());
				}
				oneLine.setLength(0);
				int tokenEnd = singleWord.indexOf("-", singleWord.indexOf("-IMG") + 1) + 1;
				if (tokenEnd == 0)
					tokenEnd = singleWord.length();
				lineStrings.addElement(singleWord.substring(singleWord.indexOf("-IMG"), tokenEnd));
				position += tokenEnd;
				if ((startPoint = toDisplay.indexOf(' ', position)) == -1)
					startPoint = toDisplay.length();
				singleWord = toDisplay.substring(position, startPoint);
				lastWordPixelLength = font.stringWidth(singleWord);
				linePixelLength = 0;
			}

			boolean newlineInWord = false;
			if (singleWord.indexOf("\n") >= 0)
			{
				newlineInWord = true;
				String wordBeforeNewline;
				for (; singleWord.indexOf("\n") >= 0;)
				{
					wordBeforeNewline = singleWord.substring(0, singleWord.indexOf("\n"));
					if (oneLine.length() > 0)
						oneLine.append(' ');
					oneLine.append(wordBeforeNewline);
					if (font.stringWidth(oneLine.toString()) > maxWidth * 3 / 5)
						oneLine = fitLine(font, oneLine, maxWidth);
					// Only lines emitted before the first newline carry the "-1" prefix. After
					// that ignoreHeader stays 1 for the rest of the text.
					if (ignoreHeader == 0)
						lineStrings.addElement((new StringBuffer()).append("-1").append(oneLine.toString()).toString());
					else
						lineStrings.addElement(oneLine.toString());
					if (ignoreHeader == 0)
						ignoreHeader = 1;
					oneLine.setLength(0);
					position += singleWord.indexOf("\n") + 1;
					if ((startPoint = toDisplay.indexOf(' ', position)) == -1)
						startPoint = toDisplay.length();
					singleWord = toDisplay.substring(position, startPoint);
					lastWordPixelLength = font.stringWidth(singleWord);
					linePixelLength = lastWordPixelLength;
				}

			}
			// After a newline the width was already reset to the word that follows it, so it is
			// not added a second time here.
			if (singleWord.indexOf("\n") < 0 && !newlineInWord)
			{
				lastWordPixelLength = font.stringWidth(singleWord);
				linePixelLength += lastWordPixelLength;
			}
			// The width of a space is counted only between words, never before the first word of a
			// line.
			if (oneLine.length() > 0)
				linePixelLength += spacesPixelLength;
			// A word that overflows starts the next line. A single word wider than maxWidth on an
			// empty line is kept whole, because the overflow test needs a non-empty line.
			if (oneLine.length() > 0 && linePixelLength > maxWidth)
			{
				if (font.stringWidth(oneLine.toString()) > maxWidth * 3 / 5)
					oneLine = fitLine(font, oneLine, maxWidth);
				if (ignoreHeader == 0)
					lineStrings.addElement((new StringBuffer()).append("-1").append(oneLine.toString()).toString());
				else
					lineStrings.addElement(oneLine.toString());
				oneLine.setLength(0);
				oneLine.append(singleWord);
				linePixelLength = lastWordPixelLength;
			}
			else
			{
				if (oneLine.length() > 0)
					oneLine.append(' ');
				oneLine.append(singleWord);
			}
			if (startPoint == toDisplay.length())
				break;
			position = startPoint + 1;
			if ((startPoint = toDisplay.indexOf(' ', position)) == -1)
				startPoint = toDisplay.length();
		}
		// The last line is added without the "-1" prefix, even when the text had no newline. A
		// blank text gives one empty line.
		if (oneLine.length() > 0 || lineStrings.size() == 0)
		{
			if (font.stringWidth(oneLine.toString()) > maxWidth * 3 / 5)
				oneLine = fitLine(font, oneLine, maxWidth);
			lineStrings.addElement(oneLine.toString());
		}
		String temp[] = new String[lineStrings.size()];
		lineStrings.copyInto(temp);
		oneLine.delete(0, oneLine.length());
		return temp;
	}

	/**
	 * Pads a line with extra spaces between its words until it fills the
	 * width of the display.
	 *
	 * @param font
	 *            The font to use for the text.
	 * @param oneLine
	 *            The line to process.
	 * @param boxWidth
	 *            The window width.
	 * @return The processed line.
	 */
	private static StringBuffer fitLine(Font font, StringBuffer oneLine, int boxWidth)
	{
		// str is always a prefix of oneLine, because spaces are only inserted at its end. Each
		// pass widens one gap, from the rightmost gap going left. When the gaps run out, a new
		// round starts over the whole line.
		String str = oneLine.toString();
		String str1 = oneLine.toString();
		int tryCount = 0;
		do
		{
			// Padding stops as soon as one more space would make the line wider than boxWidth.
			if (font.stringWidth((new StringBuffer()).append(str1).append(" ").toString()) > boxWidth)
				break;

			int last;
			if ((last = str.lastIndexOf(' ')) >= 0)
			{
				str = str.substring(0, last);
				oneLine.insert(last, " ");
				str1 = oneLine.toString();
			}
			else
			{
				str = oneLine.toString();
				// This caps the rounds at 30. A line with no space never changes, so it leaves
				// after 31 passes.
				if (++tryCount > 30)
					break;
			}
		} while (true);
		return oneLine;
	}

	/**
	 * Paints the the visible text.
	 *
	 * @param g
	 *            The graphics to paint to.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(borderColor);
		g.fillRect(originX, originY, boxWidth, boxHeight);
		g.setColor(backgroundColor);
		g.fillRect(borderWidth + originX, borderWidth + originY, boxWidth - 2 * borderWidth, boxHeight - 2 * borderWidth);
		g.setColor(0);
		g.setFont(bodyFont);
		// After translating, (0, 0) is the top left of the text area. The clip cuts off lines that
		// are scrolled outside it.
		g.translate(borderWidth + innerPadding + originX, borderWidth + innerPadding + originY);
		g.setClip(0, 0, textWidth, textHeight);
		int yOffset = 0 - scrollOffset;
		if (lines != null)
		{
			for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
			{
				if (lines[lineIndex].startsWith("-IMG"))
				{
					// An image line is drawn only if imageCache holds the exact token, such as
					// "-IMG7-". An unknown token takes no vertical space.
					image = (Image) imageCache.get(lines[lineIndex]);
					if (image != null)
					{
						// The image is centred on the whole box width, not the text width. Anchor
						// 0 counts as top left.
						int widthOffs = (boxWidth - image.getWidth()) / 2;
						g.drawImage(image, widthOffs, yOffset, 0);
						yOffset += image.getHeight();
					}
				}
				else
				{
					if (lines[lineIndex].startsWith("-1"))
					{
						g.setFont(headerFont);
						// The "-1" marker is removed before drawing. Anchor 20 is TOP | LEFT.
						g.drawString(lines[lineIndex].substring(2), 0, yOffset, 20);
					}
					else
					{
						if (lines[lineIndex].startsWith("[+]"))
						{
							g.setColor(0, 0, 255);
							g.setFont(headerFont);
						}
						else
						{
							g.setColor(0);
							g.setFont(bodyFont);
						}
						g.drawString(lines[lineIndex], 0, yOffset, 20);
					}
					yOffset += bodyFont.getHeight() + lineSpacing;
				}
			}

		}
		// The clip is widened so the scrollbar can be drawn in the right padding. With textWidth
		// 90, it sits at x = 93.
		g.setClip(0, 0, boxWidth, boxHeight);
		g.setColor(0);
		g.fillRect(textWidth + innerPadding, scrollbarPosition, scrollbarWidth, scrollbarLength);
		g.translate(-(borderWidth + innerPadding + originX), -(borderWidth + innerPadding + originY));
		// The clip is reset to the whole screen, not to the caller's earlier clip.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
