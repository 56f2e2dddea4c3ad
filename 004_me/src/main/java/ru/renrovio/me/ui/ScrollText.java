/*
 * Shows a list of strings or a newline-separated byte buffer as word-wrapped lines with paging and
 * a scrollbar. The setters store a source and clear laidOut. prepare wraps that source for the
 * current size and sets the paging fields, then paint draws the visible slice while the key
 * handlers move scrollIndex. In inverted mode scrolling moves a page at a time; otherwise it moves
 * one row.
 */
package ru.renrovio.me.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollText extends Screen {
	
	public static final int SOURCE_TEXT = 1;
	public static final int SOURCE_VECTOR = 2;
	public static final int SOURCE_BYTES = 3;
	
	private String text;
	private Font font;
	private Vector lines = new Vector();
	
	private Vector items;
	private byte[] data;
	
	private int lineHeight;
	private int sourceMode = SOURCE_TEXT;
	
	private int contentHeight;
	
	private int visibleRows;
	
	private int topOffset = 0;
	
	private int scrollIndex = 0;
	private int rowCount = 0;
	private int pageCount = 0;
	private int maxScroll = 0;
	
	private boolean scrollable = true;
	
	private boolean laidOut = false;
	
	private boolean inverted = true;
	
	public ScrollText(AppContext parent, String title, int fontSize) {
		super(parent, title);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
	}
	
	public void setInverted(boolean flag) {
		this.inverted = flag;
	}
	
	/**
	 * The text becomes bytes in the platform default encoding and is handled as the byte source.
	 */
	public void setText(String text) {
		setData(text.getBytes());
	}
	
	public void setItems(Vector v) {
		sourceMode = SOURCE_VECTOR;
		items = v;
		text = null;
		laidOut = false;
	}
	
	public void setData(byte[] data) {
		sourceMode = SOURCE_BYTES;
		this.data = data;
		this.items = null;
		text = null;
		laidOut = false;
	}
	
	public void prepare() {
		
		synchronized(lines) {
			// Layout is skipped only when nothing changed. The source is kept, so a new size wraps
			// it again.
			if (laidOut
			   && width == context.getWidth(this)
			   && height == context.getHeight(this)) {
				return;
			}
			
			lines.removeAllElements();
			
			width = context.getWidth(this);
			height = context.getHeight(this);
			switch (sourceMode) {
			case SOURCE_TEXT:
				if (text != null) {
					wrapLine(text);
				}
				text = null;
				break;
			case SOURCE_VECTOR:
				int i = 0;
				while (i < items.size()) {
					String line = items.elementAt(i).toString();
					if (line != null) wrapLine(line);
					++i;
				}
				break;
			case SOURCE_BYTES:
				/*Вот она какая, обертка строк!*/
				i = 0;
				String sourceText = null;
				int lastCr = -1;
				for (int j = 0; j < data.length; j++) {
					// Each LF byte ends a segment, and a trailing segment without an LF is wrapped
					// too. An empty buffer gives no lines, because lastCr and data.length - 1 are
					// then both -1.
					if (data[j] == (byte)10) {
						lastCr = j;
						sourceText = new String(data, i, lastCr-i);
						wrapLine(sourceText);
						i = j + 1;						
					}
				}
				if (lastCr != data.length - 1) {
					sourceText = new String(data, i, data.length - i);
					wrapLine(sourceText);					
				}
				break;
			}
			/*Высота содержимого не меньше высоты экрана*/
			contentHeight = lines.size() * font.getHeight();
			if (contentHeight < height) {
				contentHeight = height;
			}
			lineHeight = font.getHeight();
			
			// Example: height 100, font height 12 and 20 lines give visibleRows 8, topOffset 2,
			// pageCount 3 (20 / 8 rounded up) and maxScroll 24. The last page then starts at row
			// 16 and shows rows 16 to 19.
			if (lineHeight * lines.size() > height) {
				scrollable = true;
				visibleRows = height / lineHeight;
				contentHeight += visibleRows;
				topOffset = (height - (visibleRows * lineHeight)) / 2;
				rowCount = lines.size();
				pageCount = rowCount / visibleRows;
				if (pageCount * visibleRows < rowCount) ++pageCount;
				maxScroll = pageCount * visibleRows;
			} else {
				// Everything fits, so all lines show under a 2-pixel top margin and the key
				// handlers ignore input.
				topOffset = 2;
				scrollable = false;
				visibleRows = lines.size();
				rowCount = lines.size();
				pageCount = 1;
				maxScroll = pageCount * visibleRows;
			}
			
			scrollIndex = 0;
			
			laidOut = true;
		
		}
		
	}
	
	/**
	 * Each full-width chunk goes straight into lines, and the leftover that fits is returned to
	 * start the next line.
	 */
	private String breakWord(String wrd) {
		int len = wrd.length();
		StringBuffer rest = new StringBuffer();
		char c;
		String str;
		for (int i = 0; i < len; ++i) {
			c = wrd.charAt(i);
			str = rest.toString() + c;
			if (font.stringWidth(str) > width - 4) {
				lines.addElement(rest.toString());
				rest.setLength(0);
				rest.append(c);
			} else {
				rest.append(c);
			}
		}
		return rest.toString();
	}
	
	/**
	 * Words end at a space, which they keep, or at the last character. A word joins the current
	 * line while the total stays under width - 4, leaving room for the scrollbar. Otherwise the
	 * line is flushed and the word starts a new one, or is cut by breakWord if it is wider than a
	 * line.
	 */
	private void wrapLine(String str) {
		
		int len = str.length();
		
		int pos = 0;
		int strWidth = 0;
		int wordWidth = 0;
		
		StringBuffer wrd = new StringBuffer();
		StringBuffer result = new StringBuffer();
		String s;
		
		for (int i = 0; i < len; ++i) {
			char c = str.charAt(i);
			wrd.append(c);
			if (c == ' ' || (i + 1 == len)) {
				s = wrd.toString();
				wordWidth = font.stringWidth(s);
				if ((strWidth + wordWidth) < (width - 4)) {
					/*Write word to result*/
					result.append(s);
					strWidth += wordWidth;
					wrd.setLength(0);
					/*Fix last word*/
					if (i + 1 == len) {
						lines.addElement(result.toString());
					}
				} else {
					/*Write current result to list*/
					String line = result.toString();
					if (line.length() > 0) {
						lines.addElement(line);
					}
					/*Start to write next result*/
					pos = 0;
					strWidth = 0;
					result.setLength(0);
					wrd.setLength(0);
					if (wordWidth < (width - 4)) {
						result.append(s);
						strWidth += wordWidth;
						if (i + 1 == len) {
							lines.addElement(result.toString());
						}
					} else {
						strWidth = 0;
						s = breakWord(s);
						if (i + 1 != len) {
							result.append(s);
							strWidth = font.stringWidth(s);
						} else {
							lines.addElement(s);
						}
					}
				}
			}			
		}
		
	}
	
	public void paint(Graphics g) {
		
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		g.setColor(0, 0, 0);
		
		g.setFont(font);
		
		// Counts the drawn rows for the y position; rows past the end of lines are skipped, so the
		// last page may be partly empty.
		int rowCount = 0;
		
		int i = scrollIndex;
		while (i < scrollIndex + visibleRows) {
			if (i >= 0 && i < this.rowCount) {
				g.drawString((String)lines.elementAt(i),
						1,
						topOffset + rowCount * lineHeight,
						Graphics.TOP | Graphics.LEFT);
				++rowCount;
			}
			++i;
		}
		
		if (scrollable) {
			/*Draw simple scrollbar */
			
			int pos = 0;
			
			g.setColor(0, 0, 0);
			g.setStrokeStyle(Graphics.DOTTED);
			
			g.drawLine(width - 2, 3, width - 2, height - 3);
			
			if (inverted) {
				int page = scrollIndex / visibleRows;
				if (pageCount == 1 || page == 0) {
					pos = 0;
				} else {
					// With height 100 and 3 pages each page steps 89 / 2 = 44 pixels. The last
					// page is pinned to height - 11, so the 5-pixel thumb ends just above the
					// bottom box.
					pos = ((height - 11) / (pageCount - 1)) * page;
				}
				if (page == pageCount - 1)
					pos = height - 11;
			} else {
				if (( this.rowCount == 1 ) || (scrollIndex == 0)) {
					pos = 0;
				} else {
					pos = ((height - 11) / (this.rowCount - 1)) * scrollIndex;
				}
				if (scrollIndex == this.rowCount - visibleRows)
					pos = height - 11;
			}
			
			g.setStrokeStyle(Graphics.SOLID);
			
			g.drawRect(width - 3, 0, 2, 2);
			g.fillRect(width - 3, pos + 3, 3, 5);
			g.drawRect(width - 3, height - 3, 2, 2);
			
		}
		
	}
	
	public void handleKeyRepeat(int keyCode, int gameAction) {
		scrollByKey(keyCode, gameAction);
	}
	
	public void handleKeyPress(int keyCode, int gameAction) {
		scrollByKey(keyCode, gameAction);
	}
	
	/**
	 * Inverted mode clamps scrolling down to maxScroll - visibleRows, the start of the last page.
	 * Row mode clamps to rowCount - visibleRows, so the last screen stays full.
	 */
	private void scrollByKey(int keyCode, int gameAction) {
		if (!scrollable) return;
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {			
			if (inverted) {
				scrollIndex -= visibleRows;
			} else {
				scrollIndex--;
			}
			if (scrollIndex < 0) scrollIndex = 0;
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			if (inverted) {
				scrollIndex += visibleRows;
				if (scrollIndex + visibleRows > maxScroll)
					scrollIndex = maxScroll - visibleRows;			
			} else {
				scrollIndex++;
				if(scrollIndex + visibleRows >= rowCount)
					scrollIndex = rowCount - visibleRows;
			}
		}
		refresh();
	}
	
}
