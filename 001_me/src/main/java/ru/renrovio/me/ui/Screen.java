/*
 * Lays out a canvas as title and bottom bars, a footer image and one or two widget panes, and
 * forwards key events to the focused widget. `show` or `showSplit` store the widgets and call
 * `layout`, which picks a font and sizes the off-screen buffers. They then call each widget's
 * `relayout`, which measures its pane through `getWidgetWidth` and `getWidgetHeight`, and finally
 * ask for a repaint. `paint` draws the frame, has each widget paint into its buffer and copies the
 * buffers onto the canvas. Widgets ask for repaints through `repaintWidget` and
 * `repaintWidgetRegion`, which shift their local rectangles to the pane's place on the canvas.
 * While `loading` is true, every key event is dropped and the bars show "Loading..."; `show` and
 * `showSplit` clear it.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen extends Canvas {

	/**
	 * Layout kinds read by `layout` and `paint`. Any value other than `TITLED`, `BOTTOM_BAR` or
	 * `SPLIT`, `PLAIN` included, takes the full-screen branch with no bars and no frame.
	 */
	public static final int LAYOUT_TITLED = 1;
	public static final int LAYOUT_BOTTOM_BAR = 2;
	public static final int LAYOUT_PLAIN = 3;
	public static final int LAYOUT_SPLIT = 4;

	protected ScreenListener listener;
	protected String title;
	protected String label;
	protected Image footerImage;
	/**
	 * The primary widget paints into this image, and its size is the content area `layout`
	 * computed.
	 */
	protected Image mainBuffer;
	/**
	 * Created only by a split layout. `getWidgetWidth` and `getWidgetHeight` read it for the
	 * secondary widget.
	 */
	protected Image secondBuffer;

	protected Display display;

	private int topBarHeight;
	private int bottomBarHeight;
	private int footerHeight;

	private int screenWidth;
	private int screenHeight;

	private Widget primaryWidget;
	private Widget secondaryWidget;
	private Widget currentWidget;

	/**
	 * `bottomPaneHeight` comes from `showSplit`, and `layout` derives `topPaneHeight` from it.
	 */
	private int topPaneHeight;
	private int bottomPaneHeight;
	
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int contentY;
	private int contentX;
	/**
	 * Canvas y at which the bottom pane of a split layout is drawn.
	 */
	private int secondPaneY;
	private int layout;

	private boolean firstPaint = false;
	/**
	 * In split layout this reserves a 1-pixel frame around the panes and marks the focused one.
	 * `setCurrentWidget` repaints only when it is true.
	 */
	private boolean focusHighlight = true;
	
	/**
	 * Pixel height below which the content area forces the small font. With the default of -1 the
	 * switch happens only when the area would be below -1 pixels.
	 */
	protected int compactHeightLimit = -1;

	protected boolean loading = false;

	/**
	 * Calls `layout` at once, so the buffers match `getWidth()` and `getHeight()` as they are at
	 * construction. For split layout `bottomPaneHeight` is still 0 at this point.
	 */
	public Screen(Display display, int layout, String title, Image footerImage, int compactHeightLimit) {

		this.display = display;
		this.layout = layout;
		this.title = title;
		this.footerImage = footerImage;
		this.compactHeightLimit = compactHeightLimit;

		this.layout();
	}

	/**
	 * `serviceRepaints` forces the paint to finish before returning, so the loading label is on
	 * screen before the caller goes on. Keys stay ignored until `show` or `showSplit` runs.
	 */
	public void showLoading() {
		this.loading = true;
		this.repaint();
		this.serviceRepaints();
	}

	public void setListener(ScreenListener l) {
		this.listener = l;
	}

	public void fireSelect() {
		if (this.listener != null) {
			this.listener.onSelect(this, this.currentWidget);
		}
	}

	public void fireBack() {
		if (this.listener != null) {
			this.listener.onBack(this, this.currentWidget);
		}
	}

	/**
	 * Stores the kind only. Bars and buffers change on the next `layout()`, which `show` calls.
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	/**
	 * Recomputes every size from the canvas size, the font and the layout kind, and makes new
	 * buffers. It returns true when the main buffer is new or its size changed.
	 */
	public boolean layout() {
		Image oldMainBuffer = this.mainBuffer;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		if (this.footerImage != null) {
			// The footer takes the image height plus a 1-pixel gap, or only the gap when there is
			// no image.
			this.footerHeight = this.footerImage.getHeight() + 1;
		} else {
			this.footerHeight = 1;
		}

		// Fall back to a smaller font when the content area would get too low.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// Example: a canvas 220 high, a 16-pixel font and a 20-pixel footer image leave 220-32-21
		// = 167. A limit of 170 then picks the small font.
		if (this.screenHeight-2*font.getHeight()-this.footerHeight < this.compactHeightLimit) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		this.font = font;

		// `contentY` uses `bottomBarHeight`, which equals `topBarHeight` here, so content starts
		// just below the title bar. Example: height 220, font 16 and footer 21 give bars of 17 and
		// a buffer of (width-2) x 165.
		if (this.layout == LAYOUT_TITLED) {
			this.bottomBarHeight = this.font.getHeight() + 1;
			this.topBarHeight = this.font.getHeight() + 1;
			this.contentY = this.bottomBarHeight;
			this.contentX = 1;
			this.mainBuffer = Image.createImage(this.screenWidth - 2, this.screenHeight
					- (this.topBarHeight + this.footerHeight + this.bottomBarHeight));
		} else if (this.layout == LAYOUT_BOTTOM_BAR) {
			this.bottomBarHeight = this.font.getHeight() + 1;
			this.topBarHeight = 1;
			this.contentY = this.topBarHeight;
			this.contentX = 1;
			this.mainBuffer = Image.createImage(this.screenWidth - 2, this.screenHeight
					- (this.topBarHeight + this.footerHeight + this.bottomBarHeight));
		} else if (this.layout == LAYOUT_SPLIT) {
			if (this.focusHighlight) {
				this.contentY = 1;
				this.contentX = 1;
				this.topPaneHeight = this.screenHeight - this.bottomPaneHeight - 3;
				this.secondPaneY = topPaneHeight + 2;
				this.mainBuffer = Image.createImage(this.screenWidth - 2, topPaneHeight);
				this.secondBuffer = Image.createImage(this.screenWidth - 2, bottomPaneHeight);
			} else {
				this.contentY = 0;
				this.contentX = 0;
				this.topPaneHeight = this.screenHeight - this.bottomPaneHeight;
				this.secondPaneY = topPaneHeight;
				this.mainBuffer = Image.createImage(this.screenWidth, topPaneHeight);
				this.secondBuffer = Image.createImage(this.screenWidth, bottomPaneHeight);
			}
		} else {
			this.contentY = 0;
			this.contentX = 0;
			this.mainBuffer = Image.createImage(this.screenWidth, this.screenHeight);
		}

		if (oldMainBuffer == null && this.mainBuffer == null) {
			return false;
		} else if (oldMainBuffer != null && this.mainBuffer != null) {
			if (oldMainBuffer.getWidth() != this.mainBuffer.getWidth() || oldMainBuffer.getHeight() != this.mainBuffer.getHeight()) {
				return true;
			}
			return false;
		}

		return true;
	}

	public Font getFont() {
		return this.font;
	}

	/**
	 * The primary widget gets its buffer size. The secondary widget reads `secondBuffer`, which
	 * exists only after a split layout. Any other widget gets the full canvas.
	 */
	public int getWidgetWidth(Widget widget) {
		if (widget == this.primaryWidget) {
			if (this.mainBuffer != null) {
				return this.mainBuffer.getWidth();
			} else {
				return this.screenWidth;
			}
		} else if (widget == this.secondaryWidget) {
			return this.secondBuffer.getWidth();
		} else {
			return this.screenWidth;
		}
	}

	public int getWidgetHeight(Widget widget) {
		if (widget == this.primaryWidget) {
			if (this.mainBuffer != null) {
				return this.mainBuffer.getHeight();
			} else {
				return this.screenHeight;
			}
		} else if (widget == this.secondaryWidget) {
			return this.secondBuffer.getHeight();
		} else {
			return this.screenHeight;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Keeps the current layout kind, so call `setLayout` first to change it. `layout` runs before
	 * `relayout` so the widget measures the new buffer.
	 */
	public void show(Widget widget) {
		this.primaryWidget = widget;
		this.currentWidget = this.primaryWidget;
		this.layout();
		if (this.primaryWidget != null) {
			this.primaryWidget.relayout();
		}
		this.loading = false;
		this.firstPaint = true;
		this.repaint();
	}

	/**
	 * bottomPaneHeight is in pixels and focusHighlight draws the frame, both stored
	 * before layout reads them, so the widgets measure the panes they are drawn in.
	 */
	public void showSplit(Widget top, Widget bottom, int bottomPaneHeight, boolean focusHighlight) {
		// Forces split layout whatever kind was set before.
		this.layout = Screen.LAYOUT_SPLIT;

		this.bottomPaneHeight = bottomPaneHeight;
		this.focusHighlight = focusHighlight;
		this.primaryWidget = top;
		this.secondaryWidget = bottom;
		// Focus starts on the top pane. `setCurrentWidget` moves it.
		this.currentWidget = this.primaryWidget;
		this.layout();

		if (this.primaryWidget != null) {
			this.primaryWidget.relayout();
		}

		if (this.secondaryWidget != null) {
			this.secondaryWidget.relayout();
		}

		this.loading = false;
		this.firstPaint = true;
		this.repaint();
	}

	public Widget getCurrentWidget() {
		return this.currentWidget;
	}

	/**
	 * In split layout every widget other than the primary one is placed in the bottom pane.
	 */
	public void repaintWidget(Widget widget) {
		if (this.layout == Screen.LAYOUT_SPLIT) {
			if (widget == this.primaryWidget) {
				this.repaint(this.contentX, this.contentY, this.getWidgetWidth(widget), this.getWidgetHeight(widget));
			} else {
				this.repaint(this.contentX, this.secondPaneY, this.getWidgetWidth(widget), this.getWidgetHeight(widget));
			}
		} else {
			this.repaint(this.contentX, this.contentY, this.getWidgetWidth(widget), this.getWidgetHeight(widget));
		}
	}

	/**
	 * The titled width of `screenWidth`-1 matches the `fillRect` in `paint`. Layouts without a
	 * bottom bar ask for nothing.
	 */
	public void repaintBottomBar() {
		int bottomBarY = this.screenHeight - (this.bottomBarHeight + this.footerHeight);
		if (this.layout == Screen.LAYOUT_TITLED) {
			this.repaint(0, bottomBarY, this.screenWidth - 1, this.bottomBarHeight);
		} else if (this.layout == Screen.LAYOUT_BOTTOM_BAR) {
			this.repaint(0, bottomBarY, this.screenWidth, this.bottomBarHeight);
		}
	}

	/**
	 * Widget-local coordinates are shifted by the pane origin. Example: in titled layout with
	 * 17-pixel bars, (0,10) becomes (1,27).
	 */
	public void repaintWidgetRegion(Widget widget, int x, int y, int width, int height) {
		if (this.layout == Screen.LAYOUT_SPLIT) {
			if (widget == this.primaryWidget) {
				this.repaint(x + this.contentX, y + this.contentY, width, height);
			} else {
				this.repaint(x + this.contentX, y + this.secondPaneY, width, height);
			}
		} else {
			this.repaint(x + this.contentX, y + this.contentY, width, height);
		}
	}

	/**
	 * The whole frame is redrawn on every call, even for a region repaint. The bars come first,
	 * then the footer, then the widget buffers copied on top.
	 */
	protected void paint(Graphics g) {
		g.setFont(this.font);
		int bottomBarY = this.screenHeight - (this.bottomBarHeight + this.footerHeight);
		if (this.firstPaint) {
			this.firstPaint = false;
		}

		if (this.layout == LAYOUT_TITLED) {
			// Boxed title bar with fixed text label.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.screenWidth, this.topBarHeight);

			g.setColor(255, 255, 255);
			g.fillRect(0, bottomBarY, this.screenWidth - 1, this.bottomBarHeight);

			// Centres the title, or starts it at x = 1 when it is wider than the canvas.
			int labelX = (this.screenWidth - this.font.stringWidth(this.title)) / 2;
			if (labelX <= 0) {
				labelX = 1;
			}

			g.drawString(this.title, labelX, 1, Graphics.TOP | Graphics.LEFT);

			// Status text and frames.
			g.setColor(0, 0, 0);

			// The label shows only while a widget is current, even during loading.
			String label = null;
			if (this.loading) {
				label = "Loading...";
			} else if (this.currentWidget != null) {
				label = this.currentWidget.getName();
			}
			if (this.currentWidget != null) {
				if (label != null) {
					g.drawString(label, 1, bottomBarY + 1, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.drawRect(0, 0, this.screenWidth - 1, this.topBarHeight);
			g.drawRect(0, bottomBarY, this.screenWidth - 1, this.bottomBarHeight);

			// Borders
			g.drawLine(0, this.topBarHeight, 0, this.screenHeight - (this.bottomBarHeight + this.footerHeight));
			g.drawLine(this.screenWidth - 1, this.topBarHeight, this.screenWidth - 1,
					this.screenHeight - (this.bottomBarHeight + this.footerHeight));

		} else if (this.layout == LAYOUT_BOTTOM_BAR) {
			// Bottom Bar with current section name.
			// Solid White..
			g.setColor(255, 255, 255);
			g.fillRect(0, bottomBarY, this.screenWidth, this.bottomBarHeight);

			g.setColor(0, 0, 0);
			g.drawLine(0, 0, 0, this.screenHeight - this.footerHeight - 1);
			g.drawLine(this.screenWidth - 1, 0, this.screenWidth - 1, this.screenHeight - this.footerHeight - 1);
			g.drawLine(0, 0, this.screenWidth - 1, 0);

			String label = null;
			if (this.loading) {
				label = "Loading...";
			} else if (this.currentWidget != null) {
				label = this.currentWidget.getName();
			}

			if (this.currentWidget != null) {
				if (label != null) {
					g.drawString(label, 1, bottomBarY + 1, Graphics.TOP | Graphics.LEFT);
					g.drawRect(0, bottomBarY, this.screenWidth - 1, this.bottomBarHeight);
				}
			}
		}

		// Footer image below the content area.
		if (this.layout == LAYOUT_BOTTOM_BAR || this.layout == LAYOUT_TITLED) {
			if (this.footerImage != null) {
				g.setColor(255, 255, 255);
				g.fillRect(0, this.screenHeight - this.footerImage.getHeight(), this.screenWidth, this.footerImage.getHeight());

				int logoX = (this.screenWidth - this.footerImage.getWidth()) / 2;
				if (logoX <= 0) {
					logoX = 1;
				}

				// This sum equals `screenHeight` minus the image height in both barred layouts, so
				// the image lands in the white strip filled above.
				int mainStart = this.topBarHeight + this.bottomBarHeight;
				int mainHeight = this.mainBuffer != null ? this.mainBuffer.getHeight() : this.screenHeight;
				g.drawImage(this.footerImage, logoX, mainStart + mainHeight + 1, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (this.layout == Screen.LAYOUT_SPLIT) {
			// Nothing is drawn in split layout unless both widgets are set.
			if ((this.primaryWidget != null) && (this.secondaryWidget != null)) {
				this.primaryWidget.paint(this.mainBuffer.getGraphics());
				g.drawImage(this.mainBuffer, this.contentX, this.contentY, Graphics.TOP | Graphics.LEFT);

				this.secondaryWidget.paint(this.secondBuffer.getGraphics());
				g.drawImage(this.secondBuffer, this.contentX, this.secondPaneY, Graphics.TOP | Graphics.LEFT);

				// The unfocused pane's frame is erased in white and the focused one is drawn black
				// second, so the line the two frames share at `topPaneHeight`+1 ends up black.
				if (this.focusHighlight) {
					if (this.currentWidget == this.primaryWidget) {
						g.setColor(255, 255, 255);
						g.drawRect(0, this.topPaneHeight + 1, this.secondBuffer.getWidth() + 1, this.secondBuffer.getHeight() + 1);
						g.setColor(0, 0, 0);
						g.drawRect(0, 0, this.mainBuffer.getWidth() + 1, this.mainBuffer.getHeight() + 1);
					} else {
						g.setColor(255, 255, 255);
						g.drawRect(0, 0, this.mainBuffer.getWidth() + 1, this.mainBuffer.getHeight() + 1);
						g.setColor(0, 0, 0);
						g.drawRect(0, this.topPaneHeight + 1, this.secondBuffer.getWidth() + 1, this.secondBuffer.getHeight() + 1);
					}
				}
			}
		} else if (this.primaryWidget != null) {
			// Without a buffer the widget draws straight onto the canvas graphics.
			if (this.mainBuffer != null) {
				this.primaryWidget.paint(this.mainBuffer.getGraphics());
				g.drawImage(this.mainBuffer, this.contentX, this.contentY, Graphics.TOP | Graphics.LEFT);
			} else {
				this.primaryWidget.paint(g);
			}
		}
	}

	public void activate() {
		this.display.setCurrent(this);
	}

	/**
	 * The star key always fires back and never reaches the widget.
	 */
	protected void keyPressed(int keyCode) {
		if (!this.loading) {
			if (keyCode == Canvas.KEY_STAR) {
				this.fireBack();
			} else if (this.currentWidget != null) {
				this.currentWidget.keyPressed(keyCode, this.getGameAction(keyCode));
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		if (!this.loading) {
			if (this.currentWidget != null) {
				this.currentWidget.keyRepeated(keyCode, this.getGameAction(keyCode));
			}
		}
	}

	protected void keyReleased(int keyCode) {
		if (!this.loading) {
			if (this.currentWidget != null) {
				this.currentWidget.keyReleased(keyCode, this.getGameAction(keyCode));
			}
		}
	}

	/**
	 * Without the focus frame there is no repaint, so the bar label taken from the widget name
	 * changes only on a later repaint.
	 */
	public void setCurrentWidget(Widget widget) {
		this.currentWidget = widget;
		if (this.focusHighlight) {
			this.repaint();
		}
	}

}
