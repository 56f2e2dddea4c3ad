package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of Sprites, cells[row][column]: the menus and the base of the game board. The cursor
 * never rests on an empty slot; FIRE or 5 fires select. Key releases are not routed to
 * keyReleased: the board runs the same handler for press and release, so every key would act
 * twice. In layout 1 the bottom bar shows the title of the sprite under the cursor.
 */
public class GameScreen extends Screen {

	protected Sprite[][] cells;
	/**
	 * The slot addItem fills next, counted row by row.
	 */
	protected int cellCount;
	protected int rowCount;
	protected int columnCount;
	protected int cursorRow;
	protected int cursorColumn;
	/**
	 * First visible column and row.
	 */
	protected int scrollX;
	protected int scrollY;
	/**
	 * Written by the board; nothing here animates.
	 */
	protected int tickCount;

	private boolean gameMode;
	private boolean frame;
	private boolean scrollable = true;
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
	public GameScreen(AppContext parent, String title, boolean gameMode, int pixels) {
		super(parent, title);
		this.gameMode = gameMode;
	}

	/**
	 * Keeps the cells when the size is unchanged.
	 */
	public void setGridSize(int rows, int columns) {
		if (cells == null || rowCount != rows || columnCount != columns) {
			cells = new Sprite[rows][columns];
		}
		rowCount = rows;
		columnCount = columns;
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

	/**
	 * Whether the window follows the cursor.
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void addItem(Sprite sprite) {
		if (cellCount < rowCount * columnCount) {
			sprite.row = cellCount / columnCount;
			sprite.column = cellCount % columnCount;
			cells[sprite.row][sprite.column] = sprite;
			cellCount++;
		}
	}

	/**
	 * Centres the grid in the content area, the pitch being the largest sprite. Takes down a
	 * message left from the last game.
	 */
	public void prepare() {
		width = context.getWidth(this);
		height = context.getHeight(this);
		int gap = gameMode ? 0 : 3;
		cellWidth = 1;
		cellHeight = 1;
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				if (cells[r][c] != null) {
					cellWidth = Math.max(cellWidth, cells[r][c].getWidth() + gap);
					cellHeight = Math.max(cellHeight, cells[r][c].getHeight() + gap);
				}
			}
		}
		originX = (width - visibleColumns * cellWidth + gap) / 2;
		originY = (height - visibleRows * cellHeight + gap) / 2;
		message = null;
	}

	/**
	 * Cursor on the first cell, window at the top left, no message.
	 */
	public void resetGame() {
		cursorRow = 0;
		cursorColumn = 0;
		scrollX = 0;
		scrollY = 0;
		tickCount = 0;
		message = null;
	}

	/**
	 * The title of the sprite under the cursor.
	 */
	public String getTitle() {
		Sprite sprite = getSelectedItem();
		return sprite == null ? title : sprite.getTitle();
	}

	public Sprite getSelectedItem() {
		return cellAt(cursorRow, cursorColumn);
	}

	/**
	 * Returns null off the grid.
	 */
	public Sprite cellAt(int row, int column) {
		if (cells == null || row < 0 || column < 0 || row >= rowCount || column >= columnCount) {
			return null;
		}
		return cells[row][column];
	}

	/**
	 * Every paint draws all cells with their state at paint time, so each of the repaint calls
	 * below repaints the screen.
	 */
	public void repaintCell(Sprite sprite) {
		refresh();
	}

	/**
	 * Scrolls the window to the cursor, when scrollable, and repaints.
	 */
	public void updateCursor() {
		if (scrollable) {
			if (cursorRow < scrollY) {
				scrollY = cursorRow;
			} else if (cursorRow >= scrollY + visibleRows) {
				scrollY = cursorRow - visibleRows + 1;
			}
			if (cursorColumn < scrollX) {
				scrollX = cursorColumn;
			} else if (cursorColumn >= scrollX + visibleColumns) {
				scrollX = cursorColumn - visibleColumns + 1;
			}
		}
		refresh();
	}

	/**
	 * The message stays up until the next key asks isBusy.
	 */
	public void showMessage(String text) {
		message = text;
		refresh();
	}

	/**
	 * True while a message is up; answering true takes the message down.
	 */
	public boolean isBusy() {
		if (message == null) {
			return false;
		}
		message = null;
		refresh();
		return true;
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		for (int r = 0; r < visibleRows; r++) {
			for (int c = 0; c < visibleColumns; c++) {
				Sprite sprite = cellAt(scrollY + r, scrollX + c);
				if (sprite != null) {
					int x = originX + c * cellWidth;
					int y = originY + r * cellHeight;
					boolean hl = sprite.row == cursorRow && sprite.column == cursorColumn;
					if (sprite.customPaint) {
						sprite.drawBall(g, x, y, hl);
					} else {
						sprite.drawCell(g, x, y, hl);
					}
				}
			}
		}
		g.setColor(0, 0, 0);
		if (frame) {
			g.drawRect(originX - 1, originY - 1, visibleColumns * cellWidth + 1, visibleRows * cellHeight + 1);
		}
		if (message != null) {
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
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

	public void handleKeyPress(int keyCode, int gameAction) {
		keyPressed(keyCode, gameAction);
	}

	/**
	 * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 select.
	 */
	public void keyPressed(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			moveCursor(-1, 0);
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			moveCursor(1, 0);
		} else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			moveCursor(0, -1);
		} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			moveCursor(0, 1);
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			context.finish();
		}
	}

	public void keyReleased(int keyCode, int gameAction) {
	}

	/**
	 * Moves to the nearest sprite in that direction, passing empty slots; stays at the edge.
	 */
	private void moveCursor(int dRow, int dColumn) {
		int r = cursorRow + dRow;
		int c = cursorColumn + dColumn;
		while (cellAt(r, c) == null && r >= 0 && c >= 0 && r < rowCount && c < columnCount) {
			r += dRow;
			c += dColumn;
		}
		if (cellAt(r, c) != null) {
			cursorRow = r;
			cursorColumn = c;
			updateCursor();
		}
	}
}
