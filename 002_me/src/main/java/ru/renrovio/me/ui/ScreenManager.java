package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows one Screen at a time. Mode 1 draws a title bar, a bottom bar with the busy
 * text or the screen's title, and side borders around the screen; mode 3 gives the screen the
 * whole canvas. Star is back; select comes from the screens through dismiss.
 */
public class ScreenManager extends Canvas {

	public static final int MODE_TITLED = 1;

	private Display display;
	private ScreenListener listener;
	private String title;
	private int mode;
	private int compactHeightLimit;
	private Font font;
	private Screen current;
	private boolean busy;
	private String busyText;

	private int barHeight;
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int contentHeight;

	/**
	 * No footer is drawn in this part; the font drops to the small size when the content would be
	 * lower than compactHeightLimit.
	 */
	public ScreenManager(Display display, int mode, int compactHeightLimit, String title, Image footer) {
		this.display = display;
		this.mode = mode;
		this.compactHeightLimit = compactHeightLimit;
		this.title = title;
		updateHeader();
	}

	public void setListener(ScreenListener listener) {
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
	 * Recomputes the font, the bars and the content area for the current mode and canvas size.
	 */
	public void updateHeader() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		if (getHeight() - 2 * font.getHeight() - 1 < compactHeightLimit) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		this.font = font;
		if (mode == MODE_TITLED) {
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
	 * Applies the mode and title, lays the screen out, ends busy and repaints.
	 */
	public void setScreen(Screen screen) {
		current = screen;
		updateHeader();
		screen.layout();
		busy = false;
		repaint();
	}

	public void show() {
		display.setCurrent(this);
		repaint();
	}

	/**
	 * The text is on screen before this returns; keys are ignored until the next setScreen.
	 */
	public void showBusy(String text) {
		busy = true;
		busyText = text;
		repaint();
		serviceRepaints();
	}

	/**
	 * Fires select for the current screen.
	 */
	public void dismiss() {
		listener.onScreenSelected(this, current);
	}

	protected void paint(Graphics g) {
		if (mode == MODE_TITLED) {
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
			g.drawString(title, w / 2, 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);
			String label = busy ? busyText : current == null ? null : current.getTitle();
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
		if (!busy && current != null) {
			if (keyCode == Canvas.KEY_STAR) {
				listener.onScreenDismissed(this, current);
			} else {
				current.onKey(keyCode, getGameAction(keyCode));
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		if (!busy && current != null) {
			current.onKeyRepeat(keyCode, getGameAction(keyCode));
		}
	}
}
