/*
 * Runs a flip-the-cells puzzle on a square grid of cells whose type is 0 or 1. setLevel picks the
 * side length from a level id and either builds new cells or clears the existing ones. Pressing
 * fire or '5' flips the cursor cell and its four orthogonal neighbours, then checks whether every
 * cell is non-zero. A win shows a message and sets won, so the next key sends the player back to
 * Turner's level menu.
 */
package ru.renrovio.me.games.turner;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Navigator;
import ru.renrovio.me.ui.MenuItem;

public class Board extends MenuList {

  public static final int MODE_NORMAL = 0;
  public static final int MODE_ALT = 1;

  private Random random;
  private Turner game;

  private int level;
  /**
   * Starts at -1 so the first setLevel with a known id always differs from oldSize and builds the
   * grid.
   */
  private int size = -1;
  private boolean won = false;

  public Board(Navigator frame, String title, Turner main) {
    super(frame, title, true, 80);
    game = main;
  }

  /**
   * Maps the id to a side, for example LEVEL_5 (6) gives size 5; an unknown id leaves size
   * unchanged and so reuses the current grid.
   */
  void setLevel(int id) throws IOException {
    level = id;

    won = false;

    int oldSize = size;
    if (id == Turner.LEVEL_3) {
      size = 3;
    } else if (id == Turner.LEVEL_4) {
      size = 4;
    } else if (id == Turner.LEVEL_5) {
      size = 5;
    } else if (id == Turner.LEVEL_6) {
      size = 6;
    } else if (id == Turner.LEVEL_7) {
      size = 7;
    } else if (id == Turner.LEVEL_8) {
      size = 8;
    }

    // A new size resets itemCount before fillBoard(true) appends one fresh cell per grid position.
    if (oldSize != size) {
      itemCount = 0;
      setGridSize(size, size);
      setVisibleSize(size, size);
      setOptions(true, false, true);
      fillBoard(true);
      prepare();
    } else {
      // clean it
      fillBoard(false);
      scrollRow = 0;
    }

    resetCells();
  }

  /**
   * With renew the cells are appended through addItem; without it the cells already in grid are
   * set back to type 0. Returns early while grid is null.
   */
  public void fillBoard(boolean renew) {
    if (grid == null) return;
    for (int i=0; i<rowCount; i++) {
      for (int j=0; j<colCount; j++) {
        if (renew) {
          addItem(new BoardCell("0", 0));
        } else {
          grid[i][j].setType(0);
        }
      }
    }
  }

  private void resetCells() {
    for (int i=0; i<rowCount; i++) {
      for (int j=0; j<colCount; j++) {
        grid[i][j].setType(0);
      }
    }
  }

  private void resetCursor() {
    cursorRow = 0;
    cursorCol = 0;
  }

  public void prepare() {
    super.prepare();
    // cursorRow and cursorCol index the cell that toggleAround flips.
    resetCursor();
    refresh();
  }

  public void keyPressed(int keyCode, int gameAction) {
    if (handleKey(keyCode, gameAction)) return;
    super.keyPressed(keyCode, gameAction);
  }

  public void keyReleased(int keyCode, int gameAction) {
     if (handleKey(keyCode, gameAction)) return;
    super.keyReleased(keyCode, gameAction);
  }

  /**
   * Returns true only while a message is shown; otherwise the key is also passed on to MenuList's
   * handling.
   */
  private boolean handleKey(int keyCode, int gameAction) {
    // While isMessageShown() is true every key is swallowed. After a win it returns to the level menu.
    if (isMessageShown()) {
      if (won) {
        game.backToLevels();
      }
      return true;
    }

    if (gameAction == Canvas.FIRE || keyCode == '5') {
      // toggle around cells
      toggleAround();
      if (!checkWin()) {
        // Skipped after a win, because checkWin has already shown the win message.
        refresh();
      }
    }

    return false;
  }

  /**
   * Flips the cursor cell, then the cells below, above, right and left of it, skipping any that
   * getItem returns as null.
   */
  private void toggleAround() {
    // self
    MenuItem cell = grid[cursorRow][cursorCol];
    // Type 0 becomes 1 and any other type becomes 0.
    cell.setType(cell.getType()==0?1:0);
    // the four neighbours, where they exist
    MenuItem neighbour = getItem(cursorRow+1, cursorCol);
    if (neighbour != null) {
      neighbour.setType(neighbour.getType()==0?1:0);
    }
    neighbour = getItem(cursorRow-1, cursorCol);
    if (neighbour != null) {
      neighbour.setType(neighbour.getType()==0?1:0);
    }
    neighbour = getItem(cursorRow, cursorCol+1);
    if (neighbour != null) {
      neighbour.setType(neighbour.getType()==0?1:0);
    }
    neighbour = getItem(cursorRow, cursorCol-1);
    if (neighbour != null) {
      neighbour.setType(neighbour.getType()==0?1:0);
    }
  }

  /**
   * Returns true only when the board is solved, after setting won so handleKey knows the shown
   * message is a win.
   */
  private boolean checkWin() {
    if (isSolved()) {
      won = true;
      showMessage(game.resources.getString("youWin"));
      return true;
    }
    return false;
  }

  /**
   * Stops at the first type-0 cell; a board is solved only when every cell is non-zero.
   */
  private boolean isSolved() {
    for (int i=0; i<rowCount; i++) {
      for (int j=0; j<colCount; j++) {
        if (grid[i][j].getType() == 0) {
          return false;
        }
      }
    }
    return true;
  }

}
