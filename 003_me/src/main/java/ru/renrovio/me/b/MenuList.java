package ru.renrovio.me.b;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.MenuItem;

/**
 * Grid of MenuItems, grid[row][col]: the menus and the base of the game boards. The cursor never
 * rests on an empty slot; FIRE or 5 selects. Key releases are not routed to keyReleased: boards
 * run the same handler for press and release, so every key would act twice. In mode 1 the bottom
 * bar shows the title of the item under the cursor.
 */
public class MenuList extends Page {
  protected MenuItem[][] grid;
  protected int rowCount;
  protected int colCount;
  protected int cursorRow;
  protected int cursorCol;
  /**
   * First visible row.
   */
  protected int scrollRow;
  /**
   * The slot addItem fills next, counted row by row.
   */
  protected int itemCount;

  private boolean board;
  private boolean frame;
  private boolean lines;
  private int visibleRows;
  private int visibleCols;
  private int cellWidth;
  private int cellHeight;
  private int originX;
  private int originY;
  private String message;

  /**
   * A board packs its cells edge to edge; a menu leaves a gap between them. pixels is the
   * board's panel size and is not needed for the layout.
   */
  public MenuList(Navigator parent, String title, boolean board, int pixels) {
    super(parent, title);
    this.board = board;
  }

  /**
   * Keeps the grid when the size is unchanged.
   */
  public void setGridSize(int rows, int cols) {
    if(grid == null || rowCount != rows || colCount != cols) {
      grid = new MenuItem[rows][cols];
    }
    rowCount = rows;
    colCount = cols;
  }

  /**
   * The window of visible rows and columns.
   */
  public void setVisibleSize(int rows, int cols) {
    visibleRows = rows;
    visibleCols = cols;
  }

  /**
   * The first flag draws a frame around the grid and the third the lines between the cells.
   */
  public void setOptions(boolean frame, boolean unused, boolean lines) {
    this.frame = frame;
    this.lines = lines;
  }

  public void addItem(MenuItem item) {
    if(itemCount < rowCount * colCount) {
      grid[itemCount / colCount][itemCount % colCount] = item;
      itemCount++;
    }
  }

  /**
   * Centres the grid in the page area, the pitch being the largest item, then resets.
   */
  public void prepare() {
    width = ScreenUtil.getWidth(this);
    height = ScreenUtil.getHeight(this);
    int gap = board ? 0 : 3;
    cellWidth = 1;
    cellHeight = 1;
    for(int r = 0; r < rowCount; r++) {
      for(int c = 0; c < colCount; c++) {
        if(grid[r][c] != null) {
          cellWidth = Math.max(cellWidth, grid[r][c].getWidth() + gap);
          cellHeight = Math.max(cellHeight, grid[r][c].getHeight() + gap);
        }
      }
    }
    originX = (width - visibleCols * cellWidth + gap) / 2;
    originY = (height - visibleRows * cellHeight + gap) / 2;
    reset();
  }

  /**
   * Cursor on the first cell, window at the top, no message.
   */
  public void reset() {
    cursorRow = 0;
    cursorCol = 0;
    scrollRow = 0;
    message = null;
  }

  /**
   * The title of the item under the cursor.
   */
  public String getTitle() {
    MenuItem item = getSelectedItem();
    return item == null ? title : item.getTitle();
  }

  public MenuItem getSelectedItem() {
    return getItem(cursorRow, cursorCol);
  }

  /**
   * Returns null off the grid.
   */
  public MenuItem getItem(int row, int col) {
    if(grid == null || row < 0 || col < 0 || row >= rowCount || col >= colCount) {
      return null;
    }
    return grid[row][col];
  }

  /**
   * Every paint draws all cells, so each of the repaint calls below repaints the page.
   */
  public void repaintItem(MenuItem item) {
    repaint();
  }

  /**
   * The cell a peg jumped from at (row, col) loses the cursor look.
   */
  public void repaintCell(int row, int col) {
    repaint();
  }

  /**
   * Scrolls the window to the cursor and repaints.
   */
  public void refresh() {
    if(cursorRow < scrollRow) {
      scrollRow = cursorRow;
    } else if(cursorRow >= scrollRow + visibleRows) {
      scrollRow = cursorRow - visibleRows + 1;
    }
    repaint();
  }

  /**
   * The message stays up until the next key asks isMessageShown.
   */
  public void showMessage(String text) {
    message = text;
    repaint();
  }

  /**
   * True while a message is up; answering true takes the message down.
   */
  public boolean isMessageShown() {
    if(message == null) {
      return false;
    }
    message = null;
    repaint();
    return true;
  }

  public void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);
    for(int r = 0; r < visibleRows; r++) {
      for(int c = 0; c < visibleCols; c++) {
        MenuItem item = getItem(scrollRow + r, c);
        if(item != null) {
          item.paint(g, originX + c * cellWidth, originY + r * cellHeight,
              scrollRow + r == cursorRow && c == cursorCol);
        }
      }
    }
    g.setColor(0, 0, 0);
    for(int r = 1; lines && r < visibleRows; r++) {
      g.drawLine(originX, originY + r * cellHeight, originX + visibleCols * cellWidth - 1, originY + r * cellHeight);
    }
    for(int c = 1; lines && c < visibleCols; c++) {
      g.drawLine(originX + c * cellWidth, originY, originX + c * cellWidth, originY + visibleRows * cellHeight - 1);
    }
    if(frame) {
      g.drawRect(originX - 1, originY - 1, visibleCols * cellWidth + 1, visibleRows * cellHeight + 1);
    }
    if(message != null) {
      Font font = parent.getFont();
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

  public void onKeyPressed(int keyCode, int action) {
    keyPressed(keyCode, action);
  }

  /**
   * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 select.
   */
  public void keyPressed(int keyCode, int action) {
    if(action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
      moveCursor(-1, 0);
    } else if(action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
      moveCursor(1, 0);
    } else if(action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
      moveCursor(0, -1);
    } else if(action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
      moveCursor(0, 1);
    } else if(action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
      ScreenUtil.select();
    }
  }

  public void keyReleased(int keyCode, int action) {
  }

  /**
   * Moves to the nearest item in that direction, passing empty slots; stays at the edge.
   */
  private void moveCursor(int dRow, int dCol) {
    int r = cursorRow + dRow;
    int c = cursorCol + dCol;
    while(getItem(r, c) == null && r >= 0 && c >= 0 && r < rowCount && c < colCount) {
      r += dRow;
      c += dCol;
    }
    if(getItem(r, c) != null) {
      cursorRow = r;
      cursorCol = c;
      refresh();
    }
  }
}
