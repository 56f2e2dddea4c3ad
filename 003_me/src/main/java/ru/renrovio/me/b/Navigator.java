package ru.renrovio.me.b;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows one Page at a time. Mode 1 draws a title bar, a bottom bar with the loading
 * text or the page's title, and side borders around the page; mode 3 gives the page the whole
 * canvas. Star closes the page; pages select through ScreenUtil.select.
 */
public class Navigator extends Canvas {
  public static final int MODE_TITLED = 1;

  private Display display;
  PageListener listener;
  Page page;
  int pageWidth;
  int pageHeight;
  private String title;
  private int mode;
  private Font font;
  private boolean loading;
  private String loadingText;
  private int barHeight;
  private int pageX;
  private int pageY;

  /**
   * No footer is drawn in this part. The bars use a bold system font of fontSize.
   */
  public Navigator(Display display, int mode, int fontSize, String title, Image footer) {
    this.display = display;
    this.mode = mode;
    this.title = title;
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
    ScreenUtil.navigator = this;
    updateTitle();
  }

  public void setPageListener(PageListener listener) {
    this.listener = listener;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Kept for the title bar; the system title stays unset so the canvas keeps its height.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  public Font getFont() {
    return font;
  }

  /**
   * Recomputes the bars and the page area for the current mode and canvas size.
   */
  public void updateTitle() {
    if(mode == MODE_TITLED) {
      barHeight = font.getHeight() + 1;
      pageX = 1;
      pageY = barHeight;
      pageWidth = getWidth() - 2;
      pageHeight = getHeight() - 2 * barHeight - 1;
    } else {
      pageX = 0;
      pageY = 0;
      pageWidth = getWidth();
      pageHeight = getHeight();
    }
  }

  /**
   * Applies the mode and title, prepares the page, ends loading and repaints.
   */
  public void setPage(Page page) {
    this.page = page;
    updateTitle();
    page.prepare();
    loading = false;
    repaint();
  }

  public void refresh() {
    display.setCurrent(this);
    repaint();
  }

  /**
   * The text is on screen before this returns; keys are ignored until the next setPage.
   */
  public void showLoading(String text) {
    loading = true;
    loadingText = text;
    repaint();
    serviceRepaints();
  }

  protected void paint(Graphics g) {
    if(mode == MODE_TITLED) {
      int w = getWidth();
      int bottomY = pageY + pageHeight;
      g.setFont(font);
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, w, barHeight);
      g.drawRect(0, bottomY, w - 1, barHeight);
      g.drawLine(0, 0, 0, bottomY);
      g.drawLine(w - 1, 0, w - 1, bottomY);
      g.setColor(255, 255, 255);
      g.fillRect(1, bottomY + 1, w - 2, barHeight - 1);
      g.drawString(title, w / 2, 1, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0, 0, 0);
      String label = loading ? loadingText : page == null ? null : page.getTitle();
      if(label != null) {
        g.drawString(label, 2, bottomY + 1, Graphics.TOP | Graphics.LEFT);
      }
    }
    if(page != null) {
      g.clipRect(pageX, pageY, pageWidth, pageHeight);
      g.translate(pageX, pageY);
      page.paint(g);
      g.translate(-pageX, -pageY);
    }
  }

  protected void keyPressed(int keyCode) {
    if(!loading && page != null) {
      if(keyCode == Canvas.KEY_STAR) {
        listener.onItemClosed(this, page);
      } else {
        page.onKeyPressed(keyCode, getGameAction(keyCode));
      }
    }
  }

  protected void keyRepeated(int keyCode) {
    if(!loading && page != null) {
      page.onKeyRepeated(keyCode, getGameAction(keyCode));
    }
  }
}
