package ru.renrovio.me.b;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text page. The source (a string, a vector or bytes) is wrapped into lines once per
 * screen size, and scrolling moves by a page or by a line.
 */
public class TextViewer extends Page {
  private Vector lines = new Vector();
  private String text;
  private Vector list;
  private int sourceType = SOURCE_TEXT;
  public static final int SOURCE_TEXT = 1;
  public static final int SOURCE_LINES = 2;
  public static final int SOURCE_BYTES = 3;
  private byte[] bytes;
  private Font font;
  private int lineHeight;
  private int contentHeight;
  private int topMargin = 0;
  private int linesPerPage;
  private int scrollOffset = 0;
  private int lineCount = 0;
  private int pageCount = 0;
  private int maxOffset = 0;
  private boolean scrollable = true;
  private boolean laidOut = false;
  private boolean paged = true;

  public TextViewer(Navigator parent, String title, int descFontSize) {
    super(parent, title);
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, descFontSize);
  }

  public void setPaged(boolean paged) {
    this.paged = paged;
  }

  /**
   * Text goes through the bytes path, so it is split on newlines and decoded back with the
   * platform default encoding.
   */
  public void setText(String text) {
    setBytes(text.getBytes());
  }

  public void setLines(Vector lines) {
    sourceType = SOURCE_LINES;
    list = lines;
    text = null;
    laidOut = false;
  }

  public void setBytes(byte[] bytes) {
    sourceType = SOURCE_BYTES;
    this.bytes = bytes;
    list = null;
    text = null;
    laidOut = false;
  }

  /**
   * Wraps the source into lines. This is skipped when the page is already laid out for the same
   * screen size. The source is kept, so a new size wraps it again.
   */
  public void prepare() {
    synchronized(lines) {
      if(laidOut && width == ScreenUtil.getWidth(this) && height == ScreenUtil.getHeight(this)) {
        return;
      }
      lines.removeAllElements();
      width = ScreenUtil.getWidth(this);
      height = ScreenUtil.getHeight(this);

      if(sourceType == SOURCE_TEXT) {
        if(text != null) {
          wrapText(text);
        }
        text = null;
      } else if(sourceType == SOURCE_LINES) {
        for(int i = 0; i < list.size(); i++) {
          String t = list.elementAt(i).toString();
          if(t != null) {
            wrapText(t);
          }
        }
      } else if(sourceType == SOURCE_BYTES) {
        // end holds the index of the last newline seen, or -1 if there is none. Consecutive
        // newlines give empty strings, and wrapText turns those into no line at all.
        int t, start = 0, end = -1;
        for(t = 0; t < bytes.length; t++) {
          if(bytes[t] == '\n') {
            end = t;
            wrapText(new String(bytes, start, end - start));
            start = t + 1;
          }
        }
        // Wrap the remainder unless the last newline was the final byte. For "ab\ncd" the newline
        // is at 2, so "cd" is wrapped too.
        if(end != bytes.length - 1) {
          end = bytes.length;
          wrapText(new String(bytes, start, end - start));
        }
      }

      contentHeight = lines.size() * font.getHeight();
      if(contentHeight < height) {
        contentHeight = height;
      }

      lineHeight = font.getHeight();
      if((lineHeight * lines.size()) > height) {
        scrollable = true;
        // Example: a height of 100 and a line height of 13 give 7 lines per page with 9 spare
        // pixels, which become a top margin of 4.
        linesPerPage = height / lineHeight;
        contentHeight += linesPerPage;
        topMargin = (height - linesPerPage * lineHeight) / 2;
        lineCount = lines.size();
        // Round up. 20 lines at 7 per page give 3 pages and maxOffset 21, so the last page starts
        // at line 14 and shows 6 lines.
        pageCount = lineCount / linesPerPage;
        if((pageCount * linesPerPage) < lineCount) {
          pageCount += 1;
        }
        maxOffset = pageCount * linesPerPage;
      } else {
        topMargin = 2;
        scrollable = false;
        linesPerPage = lines.size();
        lineCount = lines.size();
        pageCount = 1;
        maxOffset = pageCount * linesPerPage;
      }
      scrollOffset = 0;
      laidOut = true;
    } //end of sync
  }

  /**
   * Puts full-width chunks of a word straight into lines and returns the tail, which the caller
   * keeps on the current line.
   */
  private String splitLongWord(String _word) {
    // Try to split it.
    int lw = _word.length();
    char c;
    StringBuffer tmp = new StringBuffer();

    for(int cnt = 0; cnt < lw; cnt++) {
      c = _word.charAt(cnt);

      // width - 4 keeps text clear of the scroll bar drawn in the rightmost columns.
      if(font.stringWidth(tmp.toString() + c) > (width - 4)) {
        // No room for next char. Add what we have and start again.
        lines.addElement(tmp.toString());
        tmp.setLength(0);
        tmp.append(c);
      } else {
        tmp.append(c);
      }
    }

    // Return the last line.
    return tmp.toString();
  }

  /**
   * Words are collected with their trailing space and placed only when a space or the last
   * character is reached. A line is emitted on overflow or at the end of str. An empty str adds
   * nothing.
   */
  private void wrapText(String str) {
    StringBuffer tmp = new StringBuffer();
    StringBuffer finalbuf = new StringBuffer();
    int finallen = 0;
    int l = str.length();
    char c;
    int w = 0;

    for(int cnt = 0; cnt < l; cnt++) {
      c = str.charAt(cnt);
      // Just build up the tmp-buffer until we have something to write
      tmp.append(c);
      // Test if we currently are on a space or at the end of the text.
      if((c == ' ') || ((cnt + 1) == l)) {
        String word = tmp.toString();
        int strWidth = font.stringWidth(word);
        // Strictly less than, so a word that exactly fills the width moves to the next line.
        if((finallen + strWidth) < (width - 4)) {
          // Yes, there is room for this word.
          finalbuf.append(word);
          finallen += strWidth;
          tmp.setLength(0);

          if((cnt + 1) == l) {
            lines.addElement(finalbuf.toString());
          }
        } else {
          String tmpstr = finalbuf.toString();
          if(tmpstr.length() > 0) {
            lines.addElement(tmpstr);
          }
          finalbuf.setLength(0);
          finallen = 0;
          tmp.setLength(0);
          if(strWidth < (width - 4)) {
            finalbuf.append(word);
            finallen = strWidth;
            // Check if this was the last line of text.
            if((cnt + 1) == l) {
              lines.addElement(finalbuf.toString());
            }
          } else {

            finallen = 0;
            // Break up the word and put it on seperate lines.
            String tmpword = splitLongWord(word);
            if((cnt + 1) == l) {
              lines.addElement(tmpword);
            } else {
              finalbuf.append(tmpword);
              finallen = font.stringWidth(tmpword);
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

    // On the last page the window can reach past lineCount. Those indexes are skipped, and k
    // counts only the rows actually drawn.
    for(int k = 0, i = scrollOffset; i < (scrollOffset + linesPerPage); i++) {
      if((i >= 0) && (i < lineCount)) {
        g.drawString((String) lines.elementAt(i), 1, topMargin + k * lineHeight, Graphics.LEFT | Graphics.TOP);
        k++;
      }
    }

    if(scrollable) {
      // Draw scroll-info
      g.setColor(0, 0, 0);
      // the vertical bar
      g.setStrokeStyle(Graphics.DOTTED);
      g.drawLine(width - 2, 3, width - 2, height - 3);
      // the thumb position in the bar
      int p, pos = 0;
      if(paged) {
        // paged scrolling
        p = scrollOffset / linesPerPage;
        if((pageCount != 1) && (p != 0)) {
          // The thumb is 5 pixels tall and travels height - 11 pixels between 3-pixel margins. For
          // a height of 100 and 3 pages the step is 44. Integer division can leave the step short,
          // so the last page is pinned to the bottom.
          pos = ((height - 11) / (pageCount - 1));
          pos *= p;
        }
        if(p == (pageCount - 1)) pos = (height - 11);
      } else {
        // line scrolling
        if((lineCount != 1) && (scrollOffset != 0)) {
          pos = ((height - 11) / (lineCount - 1));
          pos *= scrollOffset;
        }
        // Line mode pins the thumb the same way once the last line sits at the bottom.
        if(scrollOffset == (lineCount - linesPerPage)) pos = (height - 11);
      }
      // the up-arrow
      g.setStrokeStyle(Graphics.SOLID);
      g.drawRect(width - 3, 0, 2, 2);
      // the thumb
      g.fillRect(width - 3, pos + 3, 3, 5);
      // the down-arrow
      g.drawRect(width - 3, height - 3, 2, 2);
    }
  }

  public void onKeyRepeated(int keyCode, int action) {
    handleKey(keyCode, action);
  }

  public void onKeyPressed(int keyCode, int action) {
    handleKey(keyCode, action);
  }

  /**
   * Key repeats scroll just like presses. UP or 2 moves back and DOWN or 8 moves forward. When
   * everything fits, nothing happens, not even a repaint.
   */
  private void handleKey(int keyCode, int action) {
    if(scrollable) {
      int keyID = action;
      if((keyID == Canvas.UP) || keyCode == Canvas.KEY_NUM2) {
        if(paged) {
          scrollOffset -= linesPerPage;
        } else {
          scrollOffset -= 1;
        }
        if(scrollOffset < 0) {
          scrollOffset = 0;
        }
      } else if((keyID == Canvas.DOWN) || keyCode == Canvas.KEY_NUM8) {
        if(paged) {
          scrollOffset += linesPerPage;
          // Clamp to the start of the last page, e.g. 21 - 7 = 14.
          if((scrollOffset + linesPerPage) > maxOffset) {
            scrollOffset = maxOffset - linesPerPage;
          }
        } else {
          scrollOffset += 1;
          // Keep the last line at the bottom instead of scrolling past it.
          if((scrollOffset + linesPerPage) >= lineCount) {
            scrollOffset = lineCount - linesPerPage;
          }
        }
      }
      repaint();
    }
  }
}
