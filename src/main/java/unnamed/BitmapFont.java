/*
 * Renders text either from a glyph sheet image described by a text resource or through a native
 * Font in one color, and a non-null font selects the native path in every method. For a sheet, the
 * constructor parses the charset, row count and glyph widths. It lays the glyphs out in sheet
 * order to find each glyph's source x and y, then sorts the three tables together by character so
 * lookups can binary-search.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private Image image;
	private int lineHeight;

	private char[] chars;
	private byte[] widths;
	private int[][] positions;

	private Font font;
	private int color;
	private int spacing;

	public BitmapFont(Image image, String resource)
	{
		this.image = image;

		// The resource is buffered whole before parsing; a read failure returns early, before any
		// glyph table exists.
		InputStream fontStream = getClass().getResourceAsStream(resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[4096];
		int len;
		try {
			while ((len = fontStream.read(block, 0, block.length)) != -1) {
				out.write(block, 0, len);
			}
		} catch (Exception ex) {
			return;
		}
		String fontData = null;
		try {
			fontData = new String(out.toByteArray(), "UTF-8");
		} catch (Exception ex) {}
		try { fontStream.close(); } catch (Exception ex) {}
		try { out.close(); } catch (Exception ex) {}
		// Each section is the text between the end of its opening tag and the next closing tag, so
		// a charset section holding ABC gives three characters in that order.
		int openTag = "<charset>".length();
		int offset = fontData.indexOf("<charset>") + openTag;
		int closeTag = fontData.indexOf("</charset>", offset);
		chars = fontData.substring(offset, closeTag).toCharArray();

		openTag = "<lines>".length();
		offset = fontData.indexOf("<lines>") + openTag;
		closeTag = fontData.indexOf("</lines>", offset);
		// Row height is the sheet height divided by the row count, so a 64-pixel sheet with 4 rows
		// gives 16.
		lineHeight = this.image.getHeight() / Integer.parseInt(fontData.substring(offset, closeTag).trim());

		openTag = "<widths>".length();
		offset = fontData.indexOf("<widths>") + openTag;
		// Widths are comma-separated, one per charset character in the same order, and only the
		// last may end at the closing tag instead of a comma.
		widths = new byte[chars.length];
		for (int i = 0; i < widths.length; i++) {
			int widthEnd = fontData.indexOf(",", offset);
			if (widthEnd != -1) {
				widths[i] = Byte.parseByte(fontData.substring(offset, widthEnd).trim());
			} else if (i == widths.length - 1) {
				widthEnd = fontData.indexOf("</widths>", offset);
				widths[i] = Byte.parseByte(fontData.substring(offset, widthEnd).trim());
			} else {
				throw BitmapFont.<RuntimeException>sneakyThrow(new Exception());
			}
			offset = widthEnd + 1;
		}

		// Positions must be computed while the charset is still in sheet order; sortRange then
		// carries each position along with its character.
		computePositions();
		sortRange(0, chars.length - 1);
		font = null;
		color = 0;
		spacing = 0;
	}

	public BitmapFont(Font nativeFont, int color)
	{
		font = nativeFont;
		this.color = color;
		image = null;
		positions = null;
		chars = null;
		widths = null;
		lineHeight = font.getHeight();
		spacing = 0;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Quicksort by character that also swaps widths and both position values at the same indices,
	 * keeping the three tables aligned; positions are copied by value into the existing inner
	 * arrays.
	 */
	private void sortRange(int left, int right)
	{
		int i = left;
		int j = right;
		char pivot = chars[(left + right) / 2];
		while (true) {
			while (chars[i] < pivot) {
				i++;
			}
			while (chars[j] > pivot) {
				j--;
			}
			if (i <= j) {
				char charTemp = chars[i];
				byte widthTemp = widths[i];
				int x = positions[i][0], y = positions[i][1];
				chars[i] = chars[j];
				widths[i] = widths[j];
				positions[i][0] = positions[j][0];
				positions[i][1] = positions[j][1];
				chars[j] = charTemp;
				widths[j] = widthTemp;
				positions[j][0] = x;
				positions[j][1] = y;
				i++;
				j--;
			}
			if (i >= j) {
				if (left < j) {
					sortRange(left, j);
				}
				if (right > i) {
					sortRange(i, right);
				}
				return;
			}
		}
	}

	/**
	 * Packs glyphs left to right and starts a new row of lineHeight when the next glyph would pass
	 * the sheet width: with sheet width 20 and widths 8, 8, 8 the glyphs land at (0,0), (8,0) and
	 * (0,lineHeight).
	 */
	private void computePositions()
	{
		int x = 0;
		int y = 0;
		int maxWidth = image.getWidth();
		positions = new int[chars.length][2];
		for (int i = 0; i < chars.length; i++) {
			if (x + widths[i] > maxWidth) {
				x = 0;
				y += lineHeight;
			}
			positions[i][0] = x;
			positions[i][1] = y;
			x += widths[i];
		}
	}

	/**
	 * Binary search over the sorted charset; returns -1 for a character not in the sheet, which
	 * callers skip, so it adds no width and draws nothing.
	 */
	private int indexOf(char c)
	{
		int begin = 0;
		int end = chars.length - 1;
		int index;
		while (begin <= end) {
			index = (begin + end) / 2;
			if (c < chars[index])
				end = index - 1;
			else if (c > chars[index])
				begin = index + 1;
			else
				return index;
		}
		return -1;
	}

	public final void setSpacingMode(int value)
	{
		// In sheet mode spacing becomes -1, so each advance is one pixel less than the glyph
		// width.
		if (font == null) {
			spacing = -1;
		}
	}

	/**
	 * Returns null for null text. Each pass measures until the width reaches maxWidth, the text
	 * ends or a newline appears; the remaining text is emitted untrimmed, a newline ends a trimmed
	 * line, and otherwise the break is at the last space before the stop point, or at the stop
	 * point when there is none. With 6-pixel glyphs and maxWidth 20, ab cd stops after c and
	 * yields ab, then cd.
	 */
	public final String[] wrapText(String text, int maxWidth)
	{
		Vector lines = new Vector();
		if (text != null) {
			while (text.length() > 0) {
				int x = 0;
				int charIndex = 0;
				int j;
				if (font != null) {
					while (x < maxWidth && charIndex < text.length() && text.charAt(charIndex) != '\n') {
						x += font.charWidth(text.charAt(charIndex++));
					}
				} else {
					while (x < maxWidth && charIndex < text.length() && text.charAt(charIndex) != '\n') {
						j = indexOf(text.charAt(charIndex++));
						if (j != -1) {
							x += widths[j] + spacing;
						}
					}
				}
				if (charIndex >= text.length()) {
					lines.addElement(text);
					break;
				} else if (text.charAt(charIndex) == '\n') {
					String line = text.substring(0, charIndex).trim();
					text = text.substring(charIndex + 1);
					lines.addElement(line);
					continue;
				}
				j = text.substring(0, charIndex).lastIndexOf(' ');
				String line;
				if (j != -1) {
					line = text.substring(0, j).trim();
					text = text.substring(j + 1);
				} else {
					line = text.substring(0, charIndex).trim();
					text = text.substring(charIndex);
				}
				lines.addElement(line);
			}
		} else {
			return null;
		}
		String[] output = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			output[i] = (String) lines.elementAt(i);
		}
		lines.removeAllElements();
		return output;
	}

	/**
	 * Null counts as 0; in sheet mode each known glyph adds its width plus spacing, so widths 5
	 * and 7 with spacing -1 measure 10.
	 */
	public final int measure(String text)
	{
		if (text == null) {
			return 0;
		} else if (font != null) {
			return font.stringWidth(text);
		}
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			int j = indexOf(text.charAt(i));
			if (j != -1) {
				sum += widths[j] + spacing;
			}
		}
		return sum;
	}

	public final int getLineHeight()
	{
		return (font != null)? font.getHeight() : lineHeight;
	}

	public final void drawString(Graphics graphics, String text, int x, int y, int align)
	{
		if (font != null) {
			graphics.setColor(color);
			graphics.setFont(font);
			// MIDP text anchors don't accept VCENTER, so vertical centering moves y up half a line
			// and anchors at TOP.
			if (align == (Graphics.HCENTER | Graphics.VCENTER)) {
				align = Graphics.HCENTER | Graphics.TOP;
				y -= (lineHeight >> 1);
			}
			graphics.drawString(text, x, y, align);
			return;
		}
		// Anchor bits become a top-left origin: RIGHT shifts by the whole width, HCENTER by half,
		// BOTTOM and BASELINE by one line each, and VCENTER by half a line.
		if ((align & Graphics.RIGHT) != 0) {
			x -= measure(text);
		}
		if ((align & Graphics.HCENTER) != 0) {
			x -= (measure(text) >> 1);
		}
		if ((align & Graphics.BOTTOM) != 0) {
			y -= lineHeight;
		}
		if ((align & Graphics.BASELINE) != 0) {
			y -= lineHeight;
		}
		if ((align & Graphics.VCENTER) != 0) {
			y -= (lineHeight >> 1);
		}
		int prevX = graphics.getClipX();
		int prevY = graphics.getClipY();
		int prevWidth = graphics.getClipWidth();
		int prevHeight = graphics.getClipHeight();
		int clipY = Math.max(y, prevY);
		int clipHeight = Math.min(y + lineHeight, prevY + prevHeight) - clipY;
		for (int i = 0; i < text.length(); i++) {
			int charIndex = indexOf(text.charAt(i));
			if (charIndex == -1) {
				continue;
			}
			int width = widths[charIndex];
			int sx = positions[charIndex][0];
			int sy = positions[charIndex][1];
			graphics.setClip(x, clipY, width, clipHeight);
			// The whole sheet is drawn offset so the glyph's sheet position lands at x,y and the
			// clip shows only that glyph: a glyph at (8,16) drawn at (100,50) puts the sheet at
			// (92,34).
			graphics.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
			x += width + spacing;
		}
		graphics.setClip(prevX, prevY, prevWidth, prevHeight);
	}

	public final void drawLines(Graphics graphics, String[] lines, int x, int y, int align)
	{
		for (int i = 0; i < lines.length; i++) {
			drawString(graphics, lines[i], x, y, Graphics.HCENTER | Graphics.TOP);
			y += lineHeight;
		}
	}

	public final int drawWrapped(Graphics graphics, String text, int maxWidth, int x, int y, int align)
	{
		String[] lines = wrapText(text, maxWidth);
		if (lines == null) {
			return 0;
		}
		for (int i = 0; i < lines.length; i++) {
			drawString(graphics, lines[i], x, y, align);
			y += lineHeight;
		}
		return lines.length;
	}
}
