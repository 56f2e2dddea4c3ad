/*
 * Shows word-wrapped text, taken from one string or from a `Vector` of strings, and scrolls it one
 * line per key. `setText` and `setLines` only mark the layout stale. `relayout`, which
 * `Screen.show` calls, rewraps using the pane size the screen reports, and skips the work when
 * nothing changed. `paint` draws the wrapped lines shifted by `scrollOffset` and adds a scroll bar
 * when the text is taller than the pane. Key handlers move the offset and repaint only this pane
 * through the screen.
 */
package ru.renrovio.me.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollableText extends Widget {

	public static final int MODE_TEXT = 1;
	public static final int MODE_LINES = 2;

	private String text;
	private Font font;
	/**
	 * Pixels scrolled from the top, between 0 and `contentHeight` minus `height`.
	 */
	private int scrollOffset = 0;
	/**
	 * Wrapped output, rebuilt from scratch by each `relayout`.
	 */
	private Vector lines = new Vector();
	/**
	 * The caller's vector, read only at `relayout`. Its elements are cast to `String`, and null
	 * entries are skipped.
	 */
	private Vector sourceLines;
	private int lineHeight;
	private int mode = MODE_TEXT;
	/**
	 * Never less than `height`. When scrolling it is padded by `pageHeight` pixels.
	 */
	private int contentHeight;
	private int pageHeight;
	private boolean scrollable = true;
	private boolean layoutValid;

	/**
	 * `fontHeight` is passed to `Font.getFont` as the size argument, so it must be a `Font.SIZE_*`
	 * constant, not pixels.
	 */
	public ScrollableText(Screen screen, String name, String text, int fontHeight) {
		super(screen, name);
		this.text = text;
		this.layoutValid = false;
		this.mode = MODE_TEXT;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontHeight);
	}

	public ScrollableText(Screen screen, String name, Vector lines, int fontHeight) {
		super(screen, name);
		this.sourceLines = lines;
		this.layoutValid = false;
		this.mode = MODE_LINES;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontHeight);
	}

	public void setText(String text) {
		this.mode = MODE_TEXT;
		this.text = text;
		this.layoutValid = false;
	}

	public void setLines(Vector lines) {
		this.mode = MODE_LINES;
		this.sourceLines = lines;
		this.layoutValid = false;
	}

	/**
	 * Example: a pane 165 high, a 15-pixel font and 20 wrapped lines give 300 > 165. The text is
	 * scrollable with `pageHeight` 11 and `contentHeight` 311, so the maximum offset is 146.
	 */
	public void relayout() {
		if (this.layoutValid && this.width == this.screen.getWidgetWidth(this)
			&& this.height == this.screen.getWidgetHeight(this)) {
			return;
		}

		// Any new wrap starts back at the top.
		this.lines.removeAllElements();
		// New lines or a new size start at the top.
		this.scrollOffset = 0;

		this.width = this.screen.getWidgetWidth(this);
		this.height = this.screen.getWidgetHeight(this);

		if (this.mode != MODE_TEXT) {
			for (int i = 0; i < this.sourceLines.size(); ++i) {
				String elem = (String) this.sourceLines.elementAt(i);

				if (elem != null) {
					this.wrapWords(elem);
				}
			}
		} else if (this.text != null) {
			this.wrapWords(this.text);
		}

		this.contentHeight = this.lines.size() * this.font.getHeight();
		if (this.contentHeight < this.height) {
			this.contentHeight = this.height;
		}

		this.lineHeight = this.font.getHeight();
		if (this.lineHeight * this.lines.size() > this.height) {
			this.scrollable = true;
			this.pageHeight = this.height / this.lineHeight;
			this.contentHeight += this.pageHeight;
		} else {
			this.scrollable = false;
		}

		this.layoutValid = true;
	}

	/**
	 * Emits each chunk that fills a line into `lines` and returns the last partial chunk for the
	 * caller to continue with. The `width`-4 limit leaves room for the x = 1 text margin and the
	 * 3-pixel scroll bar at the right edge.
	 */
	private String breakWord(String word) {
		int wordLength = word.length();
		StringBuffer nextLine = new StringBuffer();
		for (int i = 0; i < wordLength; ++i) {
			char character = word.charAt(i);
			String newStr = nextLine.toString() + character;
			if (this.font.stringWidth(newStr) > this.width - 4) {
				this.lines.addElement(nextLine.toString());
				nextLine.setLength(0);
				nextLine.append(character);
			} else {
				nextLine.append(character);
			}
		}
		return nextLine.toString();
	}

	/**
	 * Collects characters into a word until a space or the end of the text. The word is measured
	 * with its trailing space and goes on the current line if it fits. Otherwise the line is
	 * flushed and the word starts a new one, split by `breakWord` when it is wider than a whole
	 * line. Only spaces separate words.
	 */
	private void wrapWords(String _text) {
		int textLength = _text.length();
		int lineLength = 0;
		int wordLength = 0;
		StringBuffer word = new StringBuffer();
		StringBuffer line = new StringBuffer();

		for (int i = 0; i < textLength; ++i) {
			char character = _text.charAt(i);

			word.append(character);
			if (character == ' ' || i + 1 == textLength) {
				String string = word.toString();
				wordLength = this.font.stringWidth(string);
				if (lineLength + wordLength < this.width - 4) {
					line.append(string);
					lineLength += wordLength;
					word.setLength(0);
					// The end of the text flushes the line that is still open.
					if (i + 1 == textLength) {
						this.lines.addElement(line.toString());
					}
					continue;
				}

				String actualLine = line.toString();
				if (actualLine.length() > 0) {
					this.lines.addElement(actualLine);
				}

				line.setLength(0);
				word.setLength(0);
				if (wordLength < this.width - 4) {
					line.append(string);
					lineLength = wordLength;
					if (i + 1 == textLength) {
						this.lines.addElement(line.toString());
					}
				} else {
					// The tail of a broken word stays open as the current line, and its width
					// becomes the new line length.
					lineLength = 0;
					String breaked = this.breakWord(string);
					if (i + 1 == textLength) {
						this.lines.addElement(breaked);
					} else {
						line.append(breaked);
						lineLength = this.font.stringWidth(breaked);
					}
				}
			}
		}
	}

	/**
	 * Fills the whole pane white, then draws every line at i*`lineHeight`-`scrollOffset`. Lines
	 * outside the pane fall outside the buffer.
	 */
	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(0, 0, 0);

		g.setFont(this.font);
		int lineHeight = this.font.getHeight();
		int linesSize = this.lines.size();
		for (int i = 0; i < linesSize; ++i) {
			g.drawString((String) this.lines.elementAt(i), 1, i * lineHeight - this.scrollOffset,
					Graphics.TOP | Graphics.LEFT);
		}

		if (this.scrollable) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(this.width - 2, 3, this.width - 2, this.height - 3);
			// When scrollable, the lines are taller than `height` and `contentHeight` is at least
			// that tall, so `range` is positive.
			int range = this.contentHeight - this.height;
			// The 5-pixel thumb moves between y = 3 and `height`-8. Example: height 165, range 146
			// and offset 73 give 154*73/146 = 77, then 80.
			int place = (this.height - 3 - 3 - 5) * this.scrollOffset / range;
			if (place < 0)
				place = 0;
			place += 3;
			if (place > this.height - 3 - 5 || this.scrollOffset == this.contentHeight - this.height) {
				place = this.height - 3 - 5;
			}
			g.setStrokeStyle(Graphics.SOLID);
			g.fillRect(this.width - 3, place, 3, 5);
			g.drawRect(this.width - 3, 0, 3, 3);
			g.drawRect(this.width - 3, this.height - 3, 3, 3);
		}
	}

	public void keyRepeated(int keyCode, int gameAction) {
		this.scrollByKey(keyCode, gameAction);
	}

	public void keyPressed(int keyCode, int gameAction) {
		this.scrollByKey(keyCode, gameAction);
	}

	/**
	 * Up and Down, or keys 2 and 8, move by one line. The offset is then clamped: offsets below
	 * one line snap to 0, and the top end is contentHeight minus height.
	 */
	private void scrollByKey(int keyCode, int gameAction) {
		if (this.scrollable) {
			if (gameAction == Canvas.UP || keyCode == '2') {
				this.scrollOffset -= this.lineHeight;
			} else if (gameAction == Canvas.DOWN || keyCode == '8') {
				this.scrollOffset += this.lineHeight;
			}
		
			// Example: with a cap of 146 and a 15-pixel line, Down from 135 lands on 146 rather
			// than 150, and Up from any offset below 30 returns to 0.
			if (this.scrollOffset < this.lineHeight) {
				this.scrollOffset = 0;
			} else if (this.scrollOffset > this.contentHeight - this.height) {
				this.scrollOffset = this.contentHeight - this.height;
			}
		
			// Goes through `Screen.repaintWidget`, so only this pane is repainted.
			this.repaint();
		}
	}

}
