/*
 * Runs a single-player ball game on an 8 by 8 grid held in the inherited cells array, where a
 * cell's type is 0 when empty and 1 to 6 for a ball kind, with cells cast to ShapeDrawer for
 * highlighting. startLevel must run first: it builds the cells, the visited grid and the
 * generator, then drops the first balls. Fire or '5' goes through handleKeyAction, which selects a
 * ball and then moves it along a path of empty cells found by a depth-first search over visited.
 * After a move, checkLineAt tries to clear a match at the target, and only when none is found does
 * spawnNextBalls add random balls, which are checked for matches too. host.showResult receives the
 * score when there is no room left for new balls.
 */
package ru.renrovio.me.games.balls;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import ru.renrovio.me.ui.AppContext;
import ru.renrovio.me.ui.GameScreen;
import ru.renrovio.me.ui.Sprite;

/**
 * Game board of 8 by 8 cells where a ball moves to an empty cell reachable through empty cells.
 * The level picks what counts as a match: 5 is a 2x2 square, 6 is a ring, and 7 is a straight
 * or diagonal run of four or more. Any other level never clears anything.
 */
public class BallBoard extends GameScreen {

    public static final int BOARD_SIZE = 8;
    public static final int EMPTY = 0;
    public static final int BALLS_PER_TURN = 6;

    /**
     * Score settings are plain static fields; EXTRA_BONUS (6) and SPECIAL_BONUS (12) are computed
     * once from BASE_SCORE (3) when the class loads, so changing BASE_SCORE later leaves them as
     * they were.
     */
    public static int BASE_SCORE = 3;
    public static int EXTRA_BONUS = BASE_SCORE * 2;
    public static int SPECIAL_BONUS = BASE_SCORE * 4;
    public static int LEVEL_LIMIT = 7;
    public static int BALL_WIDTH = 8;
    public static int BALL_HEIGHT = 8;

    private Balls host;
    private int moveCount;
    private int score;
    private int level;
    /**
     * Balls dropped after each turn: 3 from startLevel, raised to 4 once moveCount reaches 177;
     * previewPlaces and previewSprites always have this length, since setPreviewCount sets all
     * three.
     */
    private int previewCount;
    /**
     * previewPlaces holds, per new ball, the 1-based index of the empty cell it goes to;
     * previewSprites holds the cell it landed in, for the match check that follows.
     */
    private int[] previewPlaces;
    private Sprite[] previewSprites;
    /**
     * Created on the first startLevel call; while it is null the board has not been built yet.
     */
    private Random random;
    /**
     * Scratch marks for the path search, one per cell, cleared before every search.
     */
    private boolean[][] visited;

    /**
     * While selected is true, selectedRow and selectedCol name the highlighted ball; resetGame and
     * a finished move set them to -1.
     */
    private boolean selected;
    private int selectedRow;
    private int selectedCol;

    public BallBoard(AppContext context, String title, Balls host) {
        super(context, title, true, 74);
        this.host = host;
    }

    // Инициализация/завершениие игры, ход пользователя

    private void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
        // New arrays are allocated on each call, so earlier preview entries are dropped.
        this.previewPlaces = new int[this.previewCount];
        this.previewSprites = new ShapeDrawer[this.previewCount];
    }

    /**
     * The first call builds the 64 cells and the visited grid and seeds the generator. Later calls
     * reuse them and only reset the cursor, the scroll and a selection left over.
     */
    void startLevel(int level) throws IOException {
        // Every level starts with three balls per turn, even after a game that had reached four.
        setPreviewCount(3);
        this.level = level;
        this.moveCount = 0;
        this.score = 0;

        // On the first call cells do not exist yet and clearBoard does nothing; later calls empty
        // the reused cells.
        clearBoard();
        setGridSize(BOARD_SIZE, BOARD_SIZE);
        setVisibleSize(BOARD_SIZE, BOARD_SIZE);
        setOptions(true, false, true);

        if (random == null) {
            cellCount = 0;
            visited = new boolean[BOARD_SIZE][];
            for (int i = 0; i < BOARD_SIZE; i++) {
                visited[i] = new boolean[BOARD_SIZE];
                for (int j = 0; j < BOARD_SIZE; j++) {
                    Sprite sprite = new ShapeDrawer("", EMPTY, BALL_WIDTH, BALL_HEIGHT);
                    addItem(sprite);
                }
            }

            random = new Random();
            // Seeded from the clock, so each run gets a different ball sequence.
            random.setSeed(System.currentTimeMillis());
            setScrollable(false);
            resetGame();
        } else {
            cursorRow = 0;
            cursorColumn = 0;
            scrollX = 0;
            scrollY = 0;
            tickCount = 0;
            // A ball left selected in the last game is let go.
            if (selected) {
                ((ShapeDrawer) cells[selectedRow][selectedCol]).setHighlighted(false);
                selected = false;
            }
        }

        // Passing false places the first balls without calling repaintCell for each of them.
        spawnNextBalls(false);
    }

    /**
     * Used for freshly spawned balls; spawnNextBalls ignores the result, only the clearing and
     * scoring matter.
     */
    private boolean isPartOfLine(Sprite cell) {
        int row = cell.getRow();
        int col = cell.getColumn();
        return checkLineAt(row, col);
    }

    private boolean checkLineAt(int row, int col) {
        // Returns true once a match around (row,col) has been cleared; the short-circuit chains
        // stop at the first removal, so at most one shape is cleared per call. The four square
        // tries put the cell at the bottom-right, bottom-left, top-right and top-left of a 2x2
        // block.
        if (level == Balls.SHAPE_SQUARE) {
            if (!removeSquare(row - 1, col - 1) && !removeSquare(row - 1, col) && !removeSquare(row, col - 1) && !removeSquare(row, col)) {
                return false;
            }
            return true;
        }

        if (level == Balls.SHAPE_RING) {
            // Each candidate ring includes this cell in a different role: the bottom, the top, the
            // left side or the right side.
            if (!removeRing(row - 2, col) && !removeRing(row, col) && !removeRing(row - 1, col + 1) && !removeRing(row - 1, col - 1)) {
                return false;
            }
            return true;
        }

        // stop at the first removed line: the cell is empty afterwards. An empty cell, which an
        // earlier match of the same spawn may have cleared, makes no line.
        if (level == Balls.SHAPE_LINE && cellAt(row, col).getType() != EMPTY && (removeStraightLine(row, col, true) || removeStraightLine(row, col, false)
                || removeDiagonalLine(row, col, true) || removeDiagonalLine(row, col, false))) {
            return true;
        }
        return false;
    }

    private boolean removeStraightLine(int row, int col, boolean vertical) {
        int ballType = cellAt(row, col).getType();
        int start = vertical ? col : row;
        int end = vertical ? col : row;

        // With vertical true the scan keeps row fixed and walks columns; with false it keeps col
        // fixed and walks rows. start and end grow outward while neighbours share the cell's type.
        for (int i = vertical ? col - 1 : row - 1; i >= 0; i--) {
            Sprite neighbor = vertical ? cellAt(row, i) : cellAt(i, col);
            if (neighbor == null || ballType != neighbor.getType()) {
                break;
            }
            start = i;
        }

        int size = vertical ? columnCount : rowCount;
        for (int i = vertical ? col + 1 : row + 1; i < size; i++) {
            Sprite neighbor = vertical ? cellAt(row, i) : cellAt(i, col);
            if (neighbor == null || ballType != neighbor.getType()) {
                break;
            }
            end = i;
        }

        // Example: a run from index 2 to 7 has length 6 and scores 3 + (6 - 4) * 6 = 15; a run of
        // exactly 4 scores 3.
        int length = end - start + 1;
        if (length >= 4) {
            int bonus = BASE_SCORE;
            for (int i = start; i <= end; i++) {
                Sprite neighbor = vertical ? cellAt(row, i) : cellAt(i, col);
                clearBall(neighbor);
                repaintCell(neighbor);
            }
            score += bonus + (length > 4 ? length - 4 : 0) * EXTRA_BONUS;
            return true;
        }

        return false;
    }

    private boolean removeDiagonalLine(int row, int col, boolean ltr) {
        Sprite current = cellAt(row, col);
        int ballType = current.getType();
        int start = 0;
        int end = 0;
        int offset = 0;

        // With ltr true the cells are (row+k, col+k), otherwise (row-k, col+k); this first scan
        // runs back with negative k until a null cell or another type.
        do {
            offset--;
            Sprite neighbor = ltr ? cellAt(row + offset, col + offset) : cellAt(row - offset, col + offset);
            if (neighbor == null || ballType != neighbor.getType()) {
                break;
            }
        } while (true);

        // start and end are offsets from (row,col): if the back scan stops at k = -3 and the
        // forward one at k = 2, start is -2, end is 1 and the run has 4 balls.
        start = offset + 1;
        offset = 0;

        do {
            offset++;
            Sprite neighbor = ltr ? cellAt(row + offset, col + offset) : cellAt(row - offset, col + offset);
            if (neighbor == null || ballType != neighbor.getType()) {
                break;
            }
        } while (true);

        end = offset - 1;
        int length = end - start + 1;

        if (length >= 4) {
            int bonus = BASE_SCORE;
            for (int i = start; i <= end; i++) {
                Sprite neighbor = ltr ? cellAt(row + i, col + i) : cellAt(row - i, col + i);
                if (neighbor != null) {
                    clearBall(neighbor);
                    repaintCell(neighbor);
                }
            }
            // Scored the same way as a straight run.
            score += bonus + (length > 4 ? length - 4 : 0) * EXTRA_BONUS;
            return true;
        }

        return false;
    }

    /**
     * The top cell is at (row,col), the sides are one row below at col±1, and the bottom is two
     * rows below. Empty cells (type 0) never match.
     */
    private boolean removeRing(int row, int col) {
        Sprite current = cellAt(row, col);
        Sprite neighbor1 = cellAt(row + 1, col + 1);
        Sprite neighbor2 = cellAt(row + 1, col - 1);
        Sprite neighbor3 = cellAt(row + 2, col);
        if (current == null || neighbor1 == null || neighbor2 == null || neighbor3 == null) {
            return false;
        }

        int ballType = current.getType();
        if (ballType == EMPTY || ballType != neighbor1.getType() || ballType != neighbor2.getType() || ballType != neighbor3.getType()) {
            return false;
        }

        // Each pair lies just outside one diagonal edge of the ring; any matching pair is cleared
        // too, and one or more of them raises the award from 3 to 12, no matter how many.
        int bonus = BASE_SCORE;
        boolean consumed = false;
        consumed |= removePair(row + 3, col + 1, row + 2, col + 2, ballType);
        consumed |= removePair(row + 3, col - 1, row + 2, col - 2, ballType);
        consumed |= removePair(row - 1, col - 1, row, col - 2, ballType);
        consumed |= removePair(row - 1, col + 1, row, col + 2, ballType);
        if (consumed) {
            bonus = SPECIAL_BONUS;
        }

        score += bonus;
        repaintCell(current);
        repaintCell(neighbor1);
        repaintCell(neighbor2);
        repaintCell(neighbor3);
        clearBall(current);
        clearBall(neighbor1);
        clearBall(neighbor2);
        clearBall(neighbor3);
        return true;
    }

    /**
     * Clears both cells only when both exist and hold ballType; a pair with just one matching cell
     * stays.
     */
    private boolean removePair(int row1, int col1, int row2, int col2, int ballType) {
        Sprite first = cellAt(row1, col1);
        Sprite second = cellAt(row2, col2);
        if (first == null || second == null || first.getType() != ballType || second.getType() != ballType) {
            return false;
        }

        repaintCell(first);
        repaintCell(second);
        clearBall(first);
        clearBall(second);
        return true;
    }

    private boolean removeSquare(int row, int col) {
        Sprite current = cellAt(row, col);
        Sprite neighbor1 = cellAt(row + 1, col);
        Sprite neighbor2 = cellAt(row, col + 1);
        Sprite neighbor3 = cellAt(row + 1, col + 1);
        if (current == null || neighbor1 == null || neighbor2 == null || neighbor3 == null) {
            return false;
        }

        int ballType = current.getType();
        if (ballType == EMPTY || ballType != neighbor1.getType() || ballType != neighbor2.getType() || ballType != neighbor3.getType()) {
            return false;
        }

        // The pairs run along the full top, bottom, left and right sides of the 2x2 block; any one
        // of them cleared turns the award into SPECIAL_BONUS (12) instead of BASE_SCORE (3).
        int bonus = BASE_SCORE;
        boolean consumed = false;
        consumed |= removePair(row - 1, col, row - 1, col + 1, ballType);
        consumed |= removePair(row + 2, col, row + 2, col + 1, ballType);
        consumed |= removePair(row, col - 1, row + 1, col - 1, ballType);
        consumed |= removePair(row, col + 2, row + 1, col + 2, ballType);
        if (consumed) {
            bonus = SPECIAL_BONUS;
        }

        score += bonus;
        repaintCell(current);
        repaintCell(neighbor1);
        repaintCell(neighbor2);
        repaintCell(neighbor3);
        clearBall(current);
        clearBall(neighbor1);
        clearBall(neighbor2);
        clearBall(neighbor3);
        return true;
    }

    private void clearBall(Sprite cell) {
        cell.setType(EMPTY);
    }

    private void spawnNextBalls(boolean repaintCells) {
        int ballsToPlace = previewCount;
        int emptyCells = 0;

        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                if (cells[row][col].getType() == EMPTY) {
                    emptyCells++;
                }
            }
        }

        // With no more empty cells than balls to drop, the game ends and the score goes to the
        // host; e.g. 3 empty cells and 3 new balls ends it.
        if (emptyCells <= ballsToPlace) {
            host.showResult(score);
            return;
        }

        // Indexes are drawn before any ball is placed, but each range shrinks by one because every
        // earlier ball takes one empty cell: with 10 empty cells the draws fall in 1..10, 1..9 and
        // 1..8, so each index still names an existing empty cell.
        for (int i = 0; i < ballsToPlace; i++) {
            previewPlaces[i] = randomBallType(emptyCells);
            previewSprites[i] = null;
            emptyCells--;
        }

        for (int i = 0; i < ballsToPlace; i++) {
            // Balls go in one after another, so each index counts empty cells as they are after
            // the earlier placements.
            previewSprites[i] = placeRandomBall(previewPlaces[i], i, repaintCells);
            if (previewSprites[i] == null) {
                host.showResult(score);
                return;
            }
        }

        // Matches are checked only after all balls are in, so a new ball can complete a match with
        // another new ball.
        for (int i = 0; i < ballsToPlace; i++) {
            isPartOfLine(previewSprites[i]);
        }
    }

    private Sprite placeRandomBall(int emptyNeeded, int previewIndex, boolean repaintCells) {
        // Counts emptyNeeded down on each empty cell in row order; it reaches 0 exactly on the
        // wanted one, e.g. 2 picks the second empty cell, and null comes back when there are fewer
        // empty cells than that.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                if (cells[row][col].getType() == EMPTY) {
                    emptyNeeded--;
                }

                if (emptyNeeded == 0) {
                    // The new ball's kind is from 1 to 6.
                    int ballType = randomBallType(6);
                    cells[row][col].setType(ballType);
                    if (repaintCells) {
                        repaintCell(cells[row][col]);
                    }
                    return cells[row][col];
                }
            }
        }

        return null;
    }

    public void clearBoard() {
        // Before the first startLevel call there are no cells and nothing is cleared.
        if (cells != null) {
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < columnCount; col++) {
                    clearBall(cells[row][col]);
                }
            }
            return;
        }
    }

    public void resetGame() {
        super.resetGame();
        cursorRow = 0;
        cursorColumn = 0;
        // -1 means no selection position is stored.
        selectedRow = -1;
        selectedCol = -1;
        updateCursor();
    }

    public void keyPressed(int keyCode, int gameAction) {
        // Keys that handleKeyAction takes never reach the base class; the same handling runs on
        // press and on release.
        if (handleKeyAction(keyCode, gameAction)) {
            return;
        }

        super.keyPressed(keyCode, gameAction);
    }

    public void keyReleased(int keyCode, int gameAction) {
        if (handleKeyAction(keyCode, gameAction)) {
            return;
        }

        super.keyReleased(keyCode, gameAction);
    }

    // key '0' shows the score; fire or '5' selects or moves a ball
    private boolean handleKeyAction(int keyCode, int gameAction) {
        // While busy, every key is swallowed, including those the base class would handle.
        if (isBusy()) {
            return true;
        }

        if (keyCode == Canvas.KEY_NUM0) {
            showMessage("" + score);
            return true;
        }

        // Any other key is left for the base class.
        if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            return false;
        }

        Sprite cell = cells[cursorRow][cursorColumn];
        int ballType = cell.getType();

        if (!selected) {
            // On an empty cell the position is stored, but selected stays false.
            selectedRow = cursorRow;
            selectedCol = cursorColumn;

            if (ballType != EMPTY) {
                ((ShapeDrawer) cell).setHighlighted(true);
                repaintCell(cell);
                refresh();
                selected = true;
                return true;
            }

            showMessage(host.resources.getString("cannotChoose"));
            return true;
        }

        // Firing on the selected ball again lets it go.
        if (selectedRow == cursorRow && selectedCol == cursorColumn) {
            ((ShapeDrawer) cell).setHighlighted(false);
            selected = false;
            selectedRow = -1;
            selectedCol = -1;
            repaintCell(cell);
            refresh();
            return true;
        }

        if (ballType == EMPTY) {
            // The path runs through empty cells by up, down, left and right steps only.
            if (isPathReachable(selectedRow, selectedCol, cursorRow, cursorColumn)) {
                ShapeDrawer selectedCell = (ShapeDrawer) cells[selectedRow][selectedCol];
                cell.setType(selectedCell.getType());
                repaintCell(cell);
                selectedCell.setHighlighted(false);
                clearBall(selectedCell);
                repaintCell(selectedCell);
                selected = false;
                selectedRow = -1;
                selectedCol = -1;
                incrementMoves();

                // From the 177th move on, four balls are dropped per turn instead of three.
                if (moveCount >= 177) {
                    setPreviewCount(4);
                }

                // A move that makes a match clears it and adds no new balls this turn.
                if (!checkLineAt(cursorRow, cursorColumn)) {
                    spawnNextBalls(true);
                }

                refresh();
                return true;
            }

            showMessage(host.resources.getString("cannotMove"));
            return true;
        }

        // Firing on another ball moves the selection to it.
        Sprite previous = cellAt(selectedRow, selectedCol);
        ((ShapeDrawer) previous).setHighlighted(false);
        repaintCell(previous);
        selectedRow = cursorRow;
        selectedCol = cursorColumn;
        repaintCell(cell);
        ((ShapeDrawer) cell).setHighlighted(true);
        selected = true;
        refresh();
        return true;
    }

    // ================= UTIL =================
    private void incrementMoves() {
        moveCount++;
    }

    private int randomBallType(int limit) {
        // nextInt() % limit lies in -(limit-1)..limit-1, so the result is 1..limit; e.g. limit 6
        // gives 1 to 6.
        return Math.abs(random.nextInt() % limit) + 1;
    }

    private boolean isPathReachable(int startRow, int startCol, int targetRow, int targetCol) {
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                visited[row][col] = false;
            }
        }

        // The start cell holds the ball and is not empty, so the search never steps back into it.
        return searchPath(startRow, startCol, targetRow, targetCol);
    }

    private boolean searchPath(int startRow, int startCol, int targetRow, int targetCol) {
        // Depth-first: tries down, right, up, then left, and returns at the first branch that
        // reaches the target; recursion can go as deep as the number of empty cells.
        if (visitCell(startRow + 1, startCol, targetRow, targetCol)) {
            return true;
        }

        if (visitCell(startRow, startCol + 1, targetRow, targetCol)) {
            return true;
        }

        if (visitCell(startRow - 1, startCol, targetRow, targetCol)) {
            return true;
        }

        return visitCell(startRow, startCol - 1, targetRow, targetCol);
    }

    private boolean visitCell(int row, int col, int targetRow, int targetCol) {
        // Off-board and already visited cells end this branch; marks stay set after a dead end, so
        // no cell is explored twice in one search.
        if (row < 0 || col < 0 || row >= rowCount || col >= columnCount || visited[row][col]) {
            return false;
        }

        if (cells[row][col].getType() != EMPTY) {
            return false;
        }

        // Marking before recursing keeps loops of empty cells from recursing forever.
        visited[row][col] = true;
        if (row == targetRow && col == targetCol) {
            return true;
        }

        return searchPath(row, col, targetRow, targetCol);
    }
}
