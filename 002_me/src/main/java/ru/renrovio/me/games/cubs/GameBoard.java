package ru.renrovio.me.games.cubs;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.ChoiceScreen;
import ru.renrovio.me.ui.ScreenManager;

/**
 * Game board.
 */
public class GameBoard extends ChoiceScreen {

    public static final int           GRID_PIXELS = 80;

    public static final int           TILE_WIDTH = 9;
    
    public static final int           TILE_HEIGHT = 9;

    /**
     * EMPTY marks a cleared cell. Colors run from 1 to colorCount, so a color never equals EMPTY.
     */
    public static final int           EMPTY = 0;

    public static final int           COLOR_LIMIT = 7;

    /**
     * One generator is shared by all boards and seeded once, on the first startLevel().
     */
    private static Random             random;

    private Cubs                      owner;

    private int                       level;
    
    /**
     * These start at -1 so the first startLevel() always builds the grid.
     */
    private int                       rows = -1;

    private int                       columns = -1;
    
    private int                       colorCount = -1;

    private boolean                   finished = false;

    /**
     * Immediate tile(cube) references.
     */
    private CubeIcon[][]              tiles;

    public GameBoard(ScreenManager manager, String title, Cubs owner) {
        super(manager, title, true, GRID_PIXELS);
        this.owner = owner;
    }

    void startLevel(int level) throws IOException {
        this.level = level;
        compact = false;
        bordered = false;
        finished = false;
        
        int oldRows = rows;
        int oldCols = columns;
        
        // All levels share a 7 by 9 grid and differ only in the number of colors.
        if (level == Cubs.BEGINNER_LEVEL) {
            rows = 7;
            columns = 9;
            colorCount = 3;
        } else if (level == Cubs.INTERMEDIATE_LEVEL) {
            rows = 7;
            columns = 9;
            colorCount = 4;
        } else if (level == Cubs.EXPERT_LEVEL) {
            rows = 7;
            columns = 9;
            colorCount = 5;
        } else if (level == Cubs.SUPER_LEVEL) {
            rows = 7;
            columns = 9;
            colorCount = 6; 
        } 
        
        // initialize random generator
        if (random == null) {
            random = new Random();
            random.setSeed(System.currentTimeMillis());
        }
        
        // When the size matches the last game, the existing icons are reset and reused. Since
        // every level is 7 by 9, only the first game builds the grid.
        if (oldRows == rows && oldCols == columns) {
            fillBoard(false);
            scrollRow = 0;
            scrollColumn = 0;
            animStep = 0;
        } else { 
            itemCount = 0;            
            setGridSize(rows, columns);
            setVisibleSize(rows, columns);
            setOptions(true, false, true);
            fillBoard(true);
            layout();
        }
        // This runs on both paths and gives every cell a color, so no cell stays EMPTY.
        randomizeTiles();
    }
    
    /**
     * Fill the game board either with empty tiles, or with new tile icons
     * @param newIcons If true, will create new icons for all tiles.
     */
    public void fillBoard(boolean newIcons) {
        if (cells != null) {
            for (int i = 0; i < cellRows; i++) {
                for (int j = 0; j < cellColumns; j++) {
                    if (newIcons) addItem(new CubeIcon("0", EMPTY, TILE_WIDTH, TILE_HEIGHT));
                    else cells[i][j].setShape(EMPTY);
                }
            }
        }

        // tiles is built once and holds the same objects as cells, cast to CubeIcon. The cast
        // relies on fillBoard(true) having put a CubeIcon in every cell.
        if (tiles == null) {
            tiles = new CubeIcon[cellRows][];

            for (int i = 0; i < cellRows; i++) {
                tiles[i] = new CubeIcon[cellColumns];
                for (int j = 0; j < cellColumns; j++) {
                    tiles[i][j] = (CubeIcon) cells[i][j];
                }
            }
        }
    }    

    private void randomizeTiles() {
        for (int i = 0; i < cellRows; i++) {
            for (int j = 0; j < cellColumns; j++) {
                int color = randomColor(colorCount);
                cells[i][j].setShape(color);
            }
        }
    }

    /**
     * Brings cursor to starting position.
     */
    private void resetCursor() {
        cursorRow = 0;
        cursorColumn = columns - 1;
    }

    public void layout() {
        super.layout();
        resetCursor();
        updateSelection();
    }

    /**
     * Called with each key event.
     * Invokes the super.onKey() if key is not processed here.
     *
     * @param c Key code
     * @param a Game action
     */
    public void onKey(int c, int a) {
        if (!handleKey(c, a)) super.onKey(c, a);
    }

    /**
     * Called with each key repeat event.
     * Invokes the super.onKeyRepeat() if key is not processed here.
     *
     * @param c Key code
     * @param a Game action
     */
    public void onKeyRepeat(int c, int a) {
        if (!handleKey(c, a)) super.onKeyRepeat(c, a);        
    }

    private boolean handleKey(int c, int a) {
        // The menu key is always consumed. Once the game is finished, it also returns to the level
        // chooser.
        if (handleMenuKey()) {
            if (finished) owner.onPlayPressed();
            return true;
        }

        if (a == Canvas.FIRE || c == Canvas.KEY_NUM5) {
            // Order matters here: the group is removed and the board settled before checkEnd()
            // judges it. Tiles are redrawn only if the game goes on.
            if (clickCurrent() && !checkEnd()) removeMarkedTiles();
        }

        // This returns false even after a click, so the key also reaches the superclass handler.
        return false;
    }

    private void removeMarkedTiles() {
        for (int i = 0; i < cellRows; i++) {
            for (int j = 0; j < cellColumns; j++) {
                // Only tiles whose takeChanged() is true are marked dirty, and a single refresh()
                // follows.
                if (tiles[i][j].takeChanged()) markDirty(tiles[i][j]);
            }
        }
        refresh();
    }

    /**
     * Randomly generate a new color.
     * 
     * @param limit Random color is between 1 and limit.
     * @return New color.
     */
    private int randomColor(int limit) {
        // nextInt() may be negative and % keeps its sign, so abs is taken before adding 1. Example
        // with limit 4: -7 % 4 = -3, abs gives 3, result 4. The result is always 1..limit, never
        // EMPTY.
        return  Math.abs(random.nextInt()%limit)+1;
    }
    
    /**
     * Try to destroy tile cube at current cursor position.
     * @return If destruction successful
     */
    private boolean clickCurrent() {
        int clr = cells[cursorRow][cursorColumn].getShape();
        if (clr != EMPTY) {
            // A lone tile cannot be removed; it needs at least one neighbor of the same color.
            if (hasNeighbor(cursorRow,cursorColumn,clr)) {
                markGroup(cursorRow,cursorColumn,clr);
                // Tiles fall first, so whether a line is empty is judged after they have fallen.
                dropAllColumns();
                compactColumns();
                return true;
            } else { 
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Clear adjoining tiles of the same color as part of the same destruction.
     * 
     * @param x Row number.
     * @param y Column number.
     * @param clr Clear tiles of this color.
     */
    private void markGroup(int x, int y, int clr) {
        // Clearing before recursing makes this cell EMPTY, which never equals clr, so no cell is
        // visited twice. Recursion depth is at most the size of the group.
        clearCell(cells[x][y]);
        Cell cell = cellAt(x+1,y);
        if (cell != null && cell.getShape() == clr) {
            markGroup(x+1, y, clr);
        }
        cell = cellAt(x-1,y);
        if (cell != null && cell.getShape() == clr) {
            markGroup(x-1, y, clr);
        }
        cell = cellAt(x,y+1);
        if (cell != null && cell.getShape() == clr) {
            markGroup(x, y+1, clr);
        }
        cell = cellAt(x,y-1);
        if (cell != null && cell.getShape() == clr) {
            markGroup(x, y-1, clr);
        }
    }
    
    /**
     * Check if tile has neighbour of the same color.
     * 
     * @param x Row number.
     * @param y Column number.
     * @param clr Tiles color.
     * @return boolean
     */
    private boolean hasNeighbor(int x, int y, int clr) {
        Cell cell = cellAt(x+1,y);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        cell = cellAt(x-1,y);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        cell = cellAt(x,y+1);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        cell = cellAt(x,y-1);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        return false;
    }

    /**
     * Check if tile has a neighbor of the same color at (x-1, y) or (x, y+1).
     * 
     * @param x Row number.
     * @param y Column number.
     * @param clr Tiles color.
     * @return boolean
     */
    private boolean canGroupAt(int x, int y, int clr) {
        // Checking only two directions is enough when every cell is scanned, because each adjacent
        // pair is seen from one of its two cells.
        Cell cell = cellAt(x-1,y);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        cell = cellAt(x,y+1);
        if (cell != null && cell.getShape() == clr) {
            return true;
        }
        return false;
    }

    /**
     * Drop empty tiles in all columns one by one.
     */
    private void dropAllColumns() {
        for (int j = 0; j < cellColumns; j++) {
            dropTilesInColumn(j);
        }
    }

    /**
     * Drop all tiles in the specified column.
     * 
     * @param y Column to drop tiles within.
     * @return Whether no tiles were found in the column.
     */
    private boolean dropTilesInColumn(int y) {
        boolean noTiles = true;
        int destination = -1;
        // The scan runs down the first index. destination is the highest empty slot, and each tile
        // found below it moves there, keeping order. Example: slots 0..3 holding A, B, empty,
        // empty end with B at 3 and A at 2.
        for(int i = cellRows; --i >= 0;) {
            if (cells[i][y].getShape() == EMPTY) {
                if (destination == -1) {
                    destination = i;
                }
            } else {
                noTiles = false;
                if (destination != -1) {
                    dropTile(destination, i, y);
                    destination--;
                }
            }
        }
        return noTiles;
    }

    /**
     * Compact all columns one by one.
     */
    private void compactColumns() {
        int empty = -1;
        // Empty lines along the second index are squeezed out toward 0, keeping order. Example:
        // lines 0 and 1 empty and line 2 full means line 2 moves to 0.
        for (int j = 0; j < cellColumns; j++) {
            if (isColumnEmpty(j)) {
                if (empty == -1) {
                    empty = j;
                }
            } else {
                if (empty != -1) {
                    moveColumn(j, empty);
                    empty++;
                }
            }
        }
    }

    /**
     * Move all tiles from one column to another.
     * 
     * @param src Column to move tiles from.
     * @param dest Column to move tiles to.
     */
    private void moveColumn(int src, int dest) {
        // This copies from second index src to dest and clears src. The caller always has dest <
        // src, and dest is empty.
        for (int i = cellRows; --i >= 0;) {
            Cell destCell = cells[i][dest];
            Cell srcCell = cells[i][src];
            setCellValue(destCell, srcCell.getShape());
            clearCell(srcCell);
        }
    }

    /**
     * Check tiles in column.
     * 
     * @param col Column to check.
     * @return Column is empty or not.
     */
    private boolean isColumnEmpty(int col) {
        for (int i = cellRows; --i >= 0;) {
            if (cells[i][col].getShape() != EMPTY) return false;
        }
        return true;
    }

    /**
     * Drop tile at [srcRow,y] to the position [destRow,y]
     *
     * @param destRow Position to drop tile to.
     * @param srcRow Row to drop tile from.
     * @param y Column to drop tiles within.
     */
    private void dropTile(int destRow, int srcRow, int y) {
        Cell srcCell = cells[srcRow][y];
        Cell destCell = cells[destRow][y];
        setCellValue(destCell, srcCell.getShape());
        clearCell(srcCell);
    }

    /**
     * Sets Cell contents.
     *
     * @param c Cell.
     * @param value Cell value.
     */
    private void setCellValue(Cell c, int value) {
        c.setShape(value);
    }

    /**
     * Clear Cell contents
     *
     * @param c Cell.
     */
    private void clearCell(Cell c) {
        setCellValue(c, EMPTY);
    }

    /*
     * Checks whether the game has ended and shows the result.
     */
    private boolean checkEnd() {
        int state = findGameState();
        // Setting finished makes the next menu key return to the level chooser.
        if (state == 1) {
            finished = true;
            showMessage(owner.resources.getString("youWin"));
            return true;
        } else if (state == 0) {
            finished = true;
            showMessage(owner.resources.getString("gameOver"));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when won, 0 when no group is left, and -1 while play can go on. Tiles fall toward
     * the highest first index and lines shift toward second index 0, so cell [cellRows-1][0] is
     * the last to empty.
     */
    private int findGameState() {
        // if the corner tile is empty: the game is won
        if (cells[cellRows-1][0].getShape() == EMPTY) return 1;

        for (int y = 0; y < cellColumns; y++) {
            for (int x = cellRows; --x >= 0;) {
                int clr = cells[x][y].getShape();
                if (clr == EMPTY) {
                    // Tiles are packed toward the highest first index, so after the first empty
                    // cell the rest of this line is empty too.
                    break;
                } else  if (canGroupAt(x, y, clr)) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
