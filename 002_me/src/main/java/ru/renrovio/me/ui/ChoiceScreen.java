package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of Cells: the menus and the base of the game board. The first index of cells is the screen
 * row and the second the screen column, whatever the field names say: cellColumns counts rows on
 * screen, cellRows columns, and the cursor is cells[cursorColumn][cursorRow]. The cursor never
 * rests on an empty slot; FIRE or 5 fires select through the manager. In mode 1 the bottom bar
 * shows the name of the cell under the cursor.
 */
public class ChoiceScreen extends Screen {

	protected Cell[][] cells;
	protected int cellColumns;
	protected int cellRows;
	protected int cursorColumn;
	protected int cursorRow;
	/**
	 * The slot addItem fills next, counted row by row.
	 */
	protected int selectedIndex;
	/**
	 * First visible row (first index) and column (second index).
	 */
	protected int scrollX;
	protected int scrollY;
	/**
	 * Written by the board; no drawing here uses them.
	 */
	protected int animStep;
	protected boolean compact;
	protected boolean bordered;

	private boolean board;
	private boolean frame;
	private int visibleRows;
	private int visibleColumns;
	private int cellWidth;
	private int cellHeight;
	private int originX;
	private int originY;
	private String message;

	/**
	 * A board packs its cells edge to edge; a menu leaves a gap between them. pixels is the
	 * board's panel size and is not needed for the layout.
	 */
	public ChoiceScreen(ScreenManager manager, String title, boolean board, int pixels) {
		super(manager, title);
		this.board = board;
	}

	/**
	 * Allocates the grid; addItem starts again at the first slot.
	 */
	public void setGridSize(int rows, int columns) {
		this.cellColumns = rows;
		this.cellRows = columns;
		this.cells = new Cell[rows][columns];
		this.selectedIndex = 0;
	}

	/**
	 * The window of visible rows and columns.
	 */
	public void setCellCount(int rows, int columns) {
		this.visibleRows = rows;
		this.visibleColumns = columns;
	}

	/**
	 * The first flag draws a frame around the grid; the others are not used.
	 */
	public void setOptions(boolean frame, boolean unused1, boolean unused2) {
		this.frame = frame;
	}

	public void addItem(Cell cell) {
		if (this.selectedIndex < this.cellColumns * this.cellRows) {
			this.cells[this.selectedIndex / this.cellRows][this.selectedIndex % this.cellRows] = cell;
			this.selectedIndex++;
		}
	}

	/**
	 * Measures the content area and centres the grid; the pitch is the largest cell. Takes down a
	 * message left from the last game.
	 */
	public void layout() {
		this.width = this.manager.getWidth(this);
		this.height = this.manager.getHeight(this);
		int gap = this.board ? 0 : 3;
		this.cellWidth = 1;
		this.cellHeight = 1;
		for (int i = 0; i < this.cellColumns; i++) {
			for (int j = 0; j < this.cellRows; j++) {
				if (this.cells[i][j] != null) {
					this.cellWidth = Math.max(this.cellWidth, this.cells[i][j].getWidth() + gap);
					this.cellHeight = Math.max(this.cellHeight, this.cells[i][j].getHeight() + gap);
				}
			}
		}
		this.originX = (this.width - this.visibleColumns * this.cellWidth + gap) / 2;
		this.originY = (this.height - this.visibleRows * this.cellHeight + gap) / 2;
		this.message = null;
	}

	/**
	 * The name of the cell under the cursor.
	 */
	public String getTitle() {
		Cell cell = this.getSelected();
		return cell == null ? this.title : cell.getName();
	}

	public Cell getSelected() {
		return this.cellAt(this.cursorColumn, this.cursorRow);
	}

	/**
	 * Returns null off the grid.
	 */
	protected Cell cellAt(int i, int j) {
		if (i < 0 || j < 0 || i >= this.cellColumns || j >= this.cellRows) {
			return null;
		}
		return this.cells[i][j];
	}

	/**
	 * Every paint draws all cells, so a marked cell is redrawn with the next one.
	 */
	protected void markDirty(Cell cell) {
		this.repaint();
	}

	protected void refresh() {
		this.repaint();
	}

	/**
	 * Scrolls the window to the cursor and repaints.
	 */
	protected void updateSelection() {
		if (this.cursorColumn < this.scrollX) {
			this.scrollX = this.cursorColumn;
		} else if (this.cursorColumn >= this.scrollX + this.visibleRows) {
			this.scrollX = this.cursorColumn - this.visibleRows + 1;
		}
		if (this.cursorRow < this.scrollY) {
			this.scrollY = this.cursorRow;
		} else if (this.cursorRow >= this.scrollY + this.visibleColumns) {
			this.scrollY = this.cursorRow - this.visibleColumns + 1;
		}
		this.repaint();
	}

	/**
	 * The message stays up until the next key asks handleMenuKey.
	 */
	protected void showMessage(String text) {
		this.message = text;
		this.repaint();
	}

	/**
	 * True while a message is up; answering true takes the message down.
	 */
	protected boolean handleMenuKey() {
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
			for (int c = 0; c < this.visibleColumns; c++) {
				Cell cell = this.cellAt(this.scrollX + r, this.scrollY + c);
				if (cell != null) {
					cell.draw(g, this.originX + c * this.cellWidth, this.originY + r * this.cellHeight,
							this.scrollX + r == this.cursorColumn && this.scrollY + c == this.cursorRow);
				}
			}
		}
		g.setColor(0, 0, 0);
		if (this.frame) {
			g.drawRect(this.originX - 1, this.originY - 1, this.visibleColumns * this.cellWidth + 1,
					this.visibleRows * this.cellHeight + 1);
		}
		if (this.message != null) {
			Font font = this.manager.getFont();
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
	 * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 fire select.
	 */
	public void onKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			this.manager.dismiss();
		} else {
			this.moveByKey(keyCode, gameAction);
		}
	}

	/**
	 * A held key moves the cursor only.
	 */
	public void onKeyRepeat(int keyCode, int gameAction) {
		this.moveByKey(keyCode, gameAction);
	}

	private void moveByKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			this.moveCursor(-1, 0);
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			this.moveCursor(1, 0);
		} else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			this.moveCursor(0, -1);
		} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			this.moveCursor(0, 1);
		}
	}

	/**
	 * Moves to the nearest cell in that direction, passing empty slots; stays at the edge.
	 */
	private void moveCursor(int dRow, int dColumn) {
		int i = this.cursorColumn + dRow;
		int j = this.cursorRow + dColumn;
		while (this.cellAt(i, j) == null && i >= 0 && j >= 0 && i < this.cellColumns && j < this.cellRows) {
			i += dRow;
			j += dColumn;
		}
		if (this.cellAt(i, j) != null) {
			this.cursorColumn = i;
			this.cursorRow = j;
			this.updateSelection();
		}
	}
}
