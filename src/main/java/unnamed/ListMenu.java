/*
 * Draws a framed, scrollable list of text lines whose height fits its lines, up to maxHeight.
 * setText wraps the text to the frame width less 20 and passes the lines to setItems. setItems
 * resets scroll and works out height and how many lines fit. paint then draws the frame, the
 * visible lines, and arrows when more lines lie above or below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {
	private final int maxHeight;

	
	public int scroll;

	public Animation frame;

	private BitmapFont font;
	private String[] items;
	private int visibleCount;
	public int height;
	
	public ListMenu(Animation frame, BitmapFont font, int maxHeight) {
		this.maxHeight = maxHeight;
		this.frame = frame;
		this.font = font;
		items = null;
		scroll = 0;
		visibleCount = 0;
	}

	public final int getWidth() {
		return frame.frameWidth;
	}

	
	public final void scrollUp() {

		if(scroll > 0) scroll--;
	}
	public final void scrollDown() {

		// Stops once the last line is visible, so scroll + visibleCount never passes the line
		// count.
		if(scroll + visibleCount < items.length) scroll++;
	}
	public final void setText(String text) {

			items = font.wrapText(text, frame.frameWidth - 20);
			setItems(items);
		
	}
	
	public final void setItems(String[] items) {
		scroll = 0;
		this.items = items;
		// Height is 20 pixels of padding, plus one line height per line, plus the top and bottom
		// frame rows.
		height = 20 + this.items.length * font.getLineHeight() + (frame.frameHeight << 1);
		
		if (height > maxHeight) {
			// Example: maxHeight 100, frame rows 10, lines 12 gives (100 - 20 - 20) / 12 = 5
			// visible lines.
			visibleCount = (maxHeight - 20 - (frame.frameHeight << 1)) / font.getLineHeight();
			
			// Clamping keeps paint from reading past the last line.
			if (visibleCount > this.items.length) {
				visibleCount = this.items.length;
			}
			height = 20 + visibleCount * font.getLineHeight() + (frame.frameHeight << 1);
		}
		else {
			visibleCount = this.items.length;
		}
	
	}

	public final void paint(Graphics g) {

			frame.setRow(0);

			frame.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);

			frame.setRow(1);

			// Row 1 is the bottom edge, anchored so its lower side sits at height.
			frame.draw(g, 0, height, Graphics.BOTTOM | Graphics.LEFT);
			
			final int top = frame.frameHeight;
			
			final int w = frame.frameWidth;
			
			g.setColor(0xFFFFFF);
			g.fillRect(0, top, 6, height - top * 2);
			g.fillRect(w - 6, top, 6, height - top * 2);
			
			g.setColor(0x3C5000);
			g.fillRect(2, top, 2, height - top * 2);
			g.fillRect(w - 4, top, 2, height - top * 2);
			
			g.setColor(0xD5E693);
			g.fillRect(6, top, w - 12, height - top * 2);
			
			// arrow pointing up when the list is scrolled
			if (scroll != 0) {
				g.setColor(0x000000);
				for (int i = 0; i < 3; ++i) {
					// Rows widen from 1 to 5 pixels going down, putting the tip at the top; both
					// arrows centre on column w/2 - 1.
					g.fillRect((w >> 1) - 3 + 2 - i, top + 7 + i - 5, 1 + (i << 1), 1);
				}
			}
			
			for (int i = 0; i < visibleCount; ++i) {
				font.drawString(g, items[scroll + i], w / 2, top + 10 + i * font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
			}
			
			// arrow pointing down when more lines follow
			if (scroll + visibleCount < items.length) {
				g.setColor(0x000000);
				for (int i = 0; i < 3; ++i) {
					g.fillRect(w / 2 - 3 + i, height - top + 1 + i, 5 - (i << 1), 1);
				}
			}
	}
}
