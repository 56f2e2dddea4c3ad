package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of CanvasItems, items[row][col], shown through a window of visible rows and columns: the
 * menus and the base of the game boards. The cursor never rests on an empty slot, and the window
 * scrolls to keep it visible. FIRE or 5 fires select on the screen.
 */
public class GameCanvas extends Widget {

	protected CanvasItem[][] items;
	protected int rows;
	protected int columns;
	protected int cursorRow;
	protected int cursorCol;
	/**
	 * The slot addItem fills next, counted row by row.
	 */
	protected int itemCount;
	protected boolean autoRepaint = true;
	/**
	 * Set when the grid was refilled; the next relayout then calls reset.
	 */
	protected boolean needsLayout;
	/**
	 * The first visible row and column.
	 */
	protected int topRow;
	protected int leftCol;

	private boolean board;
	private boolean frame;
	private int windowRows;
	private int windowCols;
	private int visibleRows;
	private int visibleCols;
	private int cellWidth;
	private int cellHeight;
	private int originX;
	private int originY;
	private String message;

	/**
	 * A board packs its cells edge to edge; a menu leaves a gap between them. pixels is the
	 * board's panel height and is not needed for the layout.
	 */
	public GameCanvas(Screen screen, String name, boolean board, int pixels) {
		super(screen, name);
		this.board = board;
	}

	/**
	 * Keeps the cells when the size is unchanged; either way addItem starts again at (0, 0).
	 */
	public void setBoardSize(int rows, int cols) {
		if (this.items == null || this.rows != rows || this.columns != cols) {
			this.items = new CanvasItem[rows][cols];
		}
		this.rows = rows;
		this.columns = cols;
		this.itemCount = 0;
		this.needsLayout = true;
	}

	/**
	 * The window of visible rows and columns; the screen height may allow fewer rows.
	 */
	public void setVisibleSize(int rows, int cols) {
		this.windowRows = rows;
		this.windowCols = cols;
	}

	/**
	 * The first flag draws a frame around the grid; the others are not used.
	 */
	public void setOptions(boolean frame, boolean unused1, boolean unused2) {
		this.frame = frame;
	}

	public void addItem(CanvasItem item) {
		if (this.itemCount < this.rows * this.columns) {
			item.row = this.itemCount / this.columns;
			item.col = this.itemCount % this.columns;
			this.items[item.row][item.col] = item;
			this.itemCount++;
		}
	}

	/**
	 * The cell pitch is the largest item size. Runs again on every show, when the screen reports
	 * the size of the buffer the grid paints into.
	 */
	public void relayout() {
		this.width = this.screen.getWidgetWidth(this);
		this.height = this.screen.getWidgetHeight(this);
		int gap = this.board ? 0 : 3;
		this.cellWidth = 1;
		this.cellHeight = 1;
		for (int r = 0; r < this.rows; r++) {
			for (int c = 0; c < this.columns; c++) {
				CanvasItem item = this.items[r][c];
				if (item != null) {
					this.cellWidth = Math.max(this.cellWidth, item.width + gap);
					this.cellHeight = Math.max(this.cellHeight, item.height + gap);
				}
			}
		}
		this.visibleRows = Math.max(1, Math.min(Math.min(this.windowRows, this.rows), this.height / this.cellHeight));
		this.visibleCols = Math.max(1, Math.min(Math.min(this.windowCols, this.columns), this.width / this.cellWidth));
		this.originX = (this.width - this.visibleCols * this.cellWidth + gap) / 2;
		this.originY = (this.height - this.visibleRows * this.cellHeight + gap) / 2;
		if (this.needsLayout) {
			this.needsLayout = false;
			this.reset();
		}
		this.selectItem();
	}

	/**
	 * Cursor on the first cell, window at the top left, no message.
	 */
	public void reset() {
		this.cursorRow = 0;
		this.cursorCol = 0;
		this.topRow = 0;
		this.leftCol = 0;
		this.message = null;
	}

	/**
	 * The label of the item under the cursor, which the screen shows in its bottom bar.
	 */
	public String getName() {
		CanvasItem item = this.getSelectedItem();
		return item == null ? this.name : item.label;
	}

	public CanvasItem getSelectedItem() {
		return this.getItemAt(this.cursorRow, this.cursorCol);
	}

	/**
	 * Returns null off the grid.
	 */
	public CanvasItem getItemAt(int row, int col) {
		if (this.items == null || row < 0 || row >= this.rows || col < 0 || col >= this.columns) {
			return null;
		}
		return this.items[row][col];
	}

	/**
	 * Scrolls the window so the cursor is visible. Returns true when nothing had to scroll.
	 */
	public boolean selectItem() {
		int top = this.topRow;
		int left = this.leftCol;
		if (this.cursorRow < this.topRow) {
			this.topRow = this.cursorRow;
		} else if (this.cursorRow >= this.topRow + this.visibleRows) {
			this.topRow = this.cursorRow - this.visibleRows + 1;
		}
		if (this.cursorCol < this.leftCol) {
			this.leftCol = this.cursorCol;
		} else if (this.cursorCol >= this.leftCol + this.visibleCols) {
			this.leftCol = this.cursorCol - this.visibleCols + 1;
		}
		return top == this.topRow && left == this.leftCol;
	}

	/**
	 * The screen paints the whole grid into its buffer on every paint, so each of the repaint
	 * calls below repaints the widget.
	 */
	public void repaintItem(CanvasItem item) {
		this.repaint();
	}

	public void repaintCell(int row, int col) {
		this.repaint();
	}

	/**
	 * For subclasses that moved the cursor: brings it into view first.
	 */
	public void repaintGame() {
		this.selectItem();
		this.repaint();
	}

	public void refresh() {
		this.repaint();
	}

	public void setDirty(boolean dirty) {
		if (dirty) {
			this.repaint();
		}
	}

	/**
	 * The message stays up until the next key asks isFinished.
	 */
	public void showMessage(String text, int mode) {
		this.message = text;
		this.repaint();
	}

	/**
	 * True while a message is up; answering true takes the message down.
	 */
	public boolean isFinished() {
		if (this.message == null) {
			return false;
		}
		this.message = null;
		this.repaint();
		return true;
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.width, this.height);
		for (int r = 0; r < this.visibleRows; r++) {
			for (int c = 0; c < this.visibleCols; c++) {
				CanvasItem item = this.getItemAt(this.topRow + r, this.leftCol + c);
				if (item != null) {
					item.drawCell(g, this.originX + c * this.cellWidth, this.originY + r * this.cellHeight,
							item.row == this.cursorRow && item.col == this.cursorCol);
				}
			}
		}
		g.setColor(0, 0, 0);
		if (this.frame) {
			g.drawRect(this.originX - 1, this.originY - 1, this.visibleCols * this.cellWidth + 1,
					this.visibleRows * this.cellHeight + 1);
		}
		if (this.message != null) {
			Font font = this.screen.getFont();
			int w = font.stringWidth(this.message) + 8;
			int h = font.getHeight() + 6;
			int x = (this.width - w) / 2;
			int y = (this.height - h) / 2;
			g.setColor(255, 255, 255);
			g.fillRect(x, y, w, h);
			g.setColor(0, 0, 0);
			g.drawRect(x, y, w - 1, h - 1);
			g.setFont(font);
			g.drawString(this.message, this.width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Key releases are not routed to handleKeyReleased: boards run the same handler for press and
	 * release, so every key would act twice.
	 */
	public void keyPressed(int keyCode, int gameAction) {
		this.handleKeyPressed(keyCode, gameAction);
	}

	/**
	 * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 fire select.
	 */
	public void handleKeyPressed(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			this.moveFocus(-1, 0);
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			this.moveFocus(1, 0);
		} else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			this.moveFocus(0, -1);
		} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			this.moveFocus(0, 1);
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			this.screen.fireSelect();
		}
	}

	public void handleKeyReleased(int keyCode, int gameAction) {
	}

	/**
	 * Moves to the nearest item in that direction, passing empty slots; stays at the edge.
	 */
	private void moveFocus(int dRow, int dCol) {
		int r = this.cursorRow + dRow;
		int c = this.cursorCol + dCol;
		while (r >= 0 && r < this.rows && c >= 0 && c < this.columns) {
			if (this.items[r][c] != null) {
				this.cursorRow = r;
				this.cursorCol = c;
				this.repaintGame();
				this.screen.repaintBottomBar();
				return;
			}
			r += dRow;
			c += dCol;
		}
	}
}
