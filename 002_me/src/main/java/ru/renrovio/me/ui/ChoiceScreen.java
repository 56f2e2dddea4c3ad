package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of Cells, cells[row][column]: the menus and the base of the game board. The cursor never
 * rests on an empty slot; FIRE or 5 fires select through the manager. In mode 1 the bottom bar
 * shows the name of the cell under the cursor.
 */
public class ChoiceScreen extends Screen {

	protected Cell[][] cells;
	protected int cellRows;
	protected int cellColumns;
	protected int cursorRow;
	protected int cursorColumn;
	/**
	 * The slot addItem fills next, counted row by row.
	 */
	protected int itemCount;
	/**
	 * First visible row and column.
	 */
	protected int scrollRow;
	protected int scrollColumn;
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
		cellRows = rows;
		cellColumns = columns;
		cells = new Cell[rows][columns];
		itemCount = 0;
	}

	/**
	 * The window of visible rows and columns.
	 */
	public void setVisibleSize(int rows, int columns) {
		visibleRows = rows;
		visibleColumns = columns;
	}

	/**
	 * The first flag draws a frame around the grid; the others are not used.
	 */
	public void setOptions(boolean frame, boolean unused1, boolean unused2) {
		this.frame = frame;
	}

	public void addItem(Cell cell) {
		if (itemCount < cellRows * cellColumns) {
			cells[itemCount / cellColumns][itemCount % cellColumns] = cell;
			itemCount++;
		}
	}

	/**
	 * Measures the content area and centres the grid; the pitch is the largest cell. Takes down a
	 * message left from the last game.
	 */
	public void layout() {
		width = manager.getWidth(this);
		height = manager.getHeight(this);
		int gap = board ? 0 : 3;
		cellWidth = 1;
		cellHeight = 1;
		for (int i = 0; i < cellRows; i++) {
			for (int j = 0; j < cellColumns; j++) {
				if (cells[i][j] != null) {
					cellWidth = Math.max(cellWidth, cells[i][j].getWidth() + gap);
					cellHeight = Math.max(cellHeight, cells[i][j].getHeight() + gap);
				}
			}
		}
		originX = (width - visibleColumns * cellWidth + gap) / 2;
		originY = (height - visibleRows * cellHeight + gap) / 2;
		message = null;
	}

	/**
	 * The name of the cell under the cursor.
	 */
	public String getTitle() {
		Cell cell = getSelected();
		return cell == null ? title : cell.getName();
	}

	public Cell getSelected() {
		return cellAt(cursorRow, cursorColumn);
	}

	/**
	 * Returns null off the grid.
	 */
	protected Cell cellAt(int i, int j) {
		if (i < 0 || j < 0 || i >= cellRows || j >= cellColumns) {
			return null;
		}
		return cells[i][j];
	}

	/**
	 * Every paint draws all cells, so a marked cell is redrawn with the next one.
	 */
	protected void markDirty(Cell cell) {
		repaint();
	}

	protected void refresh() {
		repaint();
	}

	/**
	 * Scrolls the window to the cursor and repaints.
	 */
	protected void updateSelection() {
		if (cursorRow < scrollRow) {
			scrollRow = cursorRow;
		} else if (cursorRow >= scrollRow + visibleRows) {
			scrollRow = cursorRow - visibleRows + 1;
		}
		if (cursorColumn < scrollColumn) {
			scrollColumn = cursorColumn;
		} else if (cursorColumn >= scrollColumn + visibleColumns) {
			scrollColumn = cursorColumn - visibleColumns + 1;
		}
		repaint();
	}

	/**
	 * The message stays up until the next key asks handleMenuKey.
	 */
	protected void showMessage(String text) {
		message = text;
		repaint();
	}

	/**
	 * True while a message is up; answering true takes the message down.
	 */
	protected boolean handleMenuKey() {
		if (message == null) {
			return false;
		}
		message = null;
		repaint();
		return true;
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		for (int r = 0; r < visibleRows; r++) {
			for (int c = 0; c < visibleColumns; c++) {
				Cell cell = cellAt(scrollRow + r, scrollColumn + c);
				if (cell != null) {
					cell.draw(g, originX + c * cellWidth, originY + r * cellHeight,
							scrollRow + r == cursorRow && scrollColumn + c == cursorColumn);
				}
			}
		}
		g.setColor(0, 0, 0);
		if (frame) {
			g.drawRect(originX - 1, originY - 1, visibleColumns * cellWidth + 1,
					visibleRows * cellHeight + 1);
		}
		if (message != null) {
			Font font = manager.getFont();
			int w = font.stringWidth(message) + 8;
			int h = font.getHeight() + 6;
			int x = (width - w) / 2;
			int y = (height - h) / 2;
			g.setColor(255, 255, 255);
			g.fillRect(x, y, w, h);
			g.setColor(0, 0, 0);
			g.drawRect(x, y, w - 1, h - 1);
			g.setFont(font);
			g.drawString(message, width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 fire select.
	 */
	public void onKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			manager.dismiss();
		} else {
			moveByKey(keyCode, gameAction);
		}
	}

	/**
	 * A held key moves the cursor only.
	 */
	public void onKeyRepeat(int keyCode, int gameAction) {
		moveByKey(keyCode, gameAction);
	}

	private void moveByKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			moveCursor(-1, 0);
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			moveCursor(1, 0);
		} else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			moveCursor(0, -1);
		} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			moveCursor(0, 1);
		}
	}

	/**
	 * Moves to the nearest cell in that direction, passing empty slots; stays at the edge.
	 */
	private void moveCursor(int dRow, int dColumn) {
		int i = cursorRow + dRow;
		int j = cursorColumn + dColumn;
		while (cellAt(i, j) == null && i >= 0 && j >= 0 && i < cellRows && j < cellColumns) {
			i += dRow;
			j += dColumn;
		}
		if (cellAt(i, j) != null) {
			cursorRow = i;
			cursorColumn = j;
			updateSelection();
		}
	}
}
