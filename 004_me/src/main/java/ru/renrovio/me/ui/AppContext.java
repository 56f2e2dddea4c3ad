package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows one Screen at a time. Layout 1 draws a header bar, a bottom bar with the
 * loading text or the screen's title, and side borders around the screen; layout 3 gives the
 * screen the whole canvas. Star is done (back); finish fires select.
 */
public class AppContext extends Canvas {

	public static final int LAYOUT_TITLED = 1;

	private Display display;
	private ScreenListener listener;
	private String header;
	private int layout;
	private Font font;
	private Screen current;
	private boolean loading;
	private String loadingText;

	private int barHeight;
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int contentHeight;

	/**
	 * No footer is drawn in this part. The bars use a bold system font of fontSize.
	 */
	public AppContext(Display display, int layout, int fontSize, String header, Image footer) {
		this.display = display;
		this.layout = layout;
		this.header = header;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		init();
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Recomputes the bars and the content area for the current layout and canvas size.
	 */
	public void init() {
		if (layout == LAYOUT_TITLED) {
			barHeight = font.getHeight() + 1;
			contentX = 1;
			contentY = barHeight;
			contentWidth = getWidth() - 2;
			contentHeight = getHeight() - 2 * barHeight - 1;
		} else {
			contentX = 0;
			contentY = 0;
			contentWidth = getWidth();
			contentHeight = getHeight();
		}
	}

	public int getWidth(Screen screen) {
		return contentWidth;
	}

	public int getHeight(Screen screen) {
		return contentHeight;
	}

	/**
	 * Applies the layout and header, prepares the screen, ends loading and repaints.
	 */
	public void setScreen(Screen screen) {
		current = screen;
		init();
		screen.prepare();
		loading = false;
		repaint();
	}

	/**
	 * Makes the canvas current, also after a form.
	 */
	public void show() {
		display.setCurrent(this);
		repaint();
	}

	/**
	 * The text is on screen before this returns; keys are ignored until the next setScreen.
	 */
	public void showLoading(String text) {
		loading = true;
		loadingText = text;
		repaint();
		serviceRepaints();
	}

	/**
	 * Fires select for the current screen.
	 */
	public void finish() {
		listener.onScreenSelected(this, current);
	}

	protected void paint(Graphics g) {
		if (layout == LAYOUT_TITLED) {
			int w = getWidth();
			int bottomY = contentY + contentHeight;
			g.setFont(font);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, w, barHeight);
			g.drawRect(0, bottomY, w - 1, barHeight);
			g.drawLine(0, 0, 0, bottomY);
			g.drawLine(w - 1, 0, w - 1, bottomY);
			g.setColor(255, 255, 255);
			g.fillRect(1, bottomY + 1, w - 2, barHeight - 1);
			g.drawString(header, w / 2, 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);
			String label = loading ? loadingText : current == null ? null : current.getTitle();
			if (label != null) {
				g.drawString(label, 2, bottomY + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (current != null) {
			g.clipRect(contentX, contentY, contentWidth, contentHeight);
			g.translate(contentX, contentY);
			current.paint(g);
			g.translate(-contentX, -contentY);
		}
	}

	protected void keyPressed(int keyCode) {
		if (!loading && current != null) {
			if (keyCode == Canvas.KEY_STAR) {
				listener.onScreenDone(this, current);
			} else {
				current.handleKeyPress(keyCode, getGameAction(keyCode));
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		if (!loading && current != null) {
			current.handleKeyRepeat(keyCode, getGameAction(keyCode));
		}
	}
}
