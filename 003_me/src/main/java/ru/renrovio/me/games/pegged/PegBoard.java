package ru.renrovio.me.games.pegged;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import ru.renrovio.me.ui.MenuItem;
import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Navigator;

/**
 * Board of the peg solitaire game shown as a 7x7 menu grid. Each cell's type field holds one of
 * the ICON_ constants, and the same value indexes the icons array.
 */
public class PegBoard extends MenuList {
    public static final int HEIGHT = 74;
    /**
     * With 7, the four 2x2 corner blocks lie off the board, leaving a cross of 49 - 16 = 33
     * playable cells. ICON_TYPES is also the number of image files read, /icons/0.png to
     * /icons/5.png.
     */
    public static final int BOARD_SIZE = 7;
    // поле за пределами доски
    public static final int ICON_OFF_BOARD       = 0;
    // колышка
    public static final int ICON_PEG = 1;
    // пустая лунка
    public static final int ICON_HOLE = 2;
    // колышка под курсором
    public static final int ICON_PEG_SELECTED    = 3;
    // пустая лунка под курсором
    public static final int ICON_HOLE_SELECTED   = 4;
    // колышка, выбранная для хода
    public static final int ICON_PEG_PICKED      = 5;
    // число иконок
    public static final int ICON_TYPES = 6;

    /** Ссылкана игру. */
    private Pegged game;
    /** Номер текущего уровня. */
    private int level;
    /** Иконки клеток, подсветки и т.п. */
    private Image[] icons;
    /** В этом состоянии на доске ждут выбора поле для взятия колышки. */
    private boolean waitingForPick = true;

    /**
     * Set once no moves remain. While it is set, the first key pressed after the end message
     * leaves the game.
     */
    private boolean gameOver = false;

    public PegBoard(Navigator navigator, String title, Pegged game) {
        super(navigator, title, true, HEIGHT);
        this.game = game;
    }

    /**
     * Подготовка к игре.
     * @param level номер уровня
     */
    void loadLevel(int level)
            throws IOException {
        this.level = level;
        gameOver = false;
        setGridSize(BOARD_SIZE, BOARD_SIZE);
        setVisibleSize(BOARD_SIZE, BOARD_SIZE);
        setOptions(true, false, true);
        // Images and the 49 cells are created only on the first load. Later loads reuse them;
        // showing the board resets the cursor to the centre.
        if(icons == null) {
            // Cells are appended by addItem, so the count starts at zero to get exactly BOARD_SIZE
            // * BOARD_SIZE cells.
            itemCount = 0;
            icons = new Image[ICON_TYPES];
            for(int i = 0; i < icons.length; i++) {
                // A missing image throws IOException, which propagates out of loadLevel.
                icons[i] = Image.createImage("/icons/"+ i +".png");
            }
            for(int i = 0; i < BOARD_SIZE; i++) {
                for(int j = 0; j < BOARD_SIZE; j++) {
                    addItem(new MenuItem(
                            "", ICON_OFF_BOARD, icons[ICON_OFF_BOARD], icons[ICON_OFF_BOARD]));
                }
            }
            reset();
        } else {
            cursorRow = cursorCol = scrollRow = 0;
        }

        // Must run before placePegs, because it turns every playable cell back into an empty hole
        // and clears pegs left from the previous level.
        paintCells();
        placePegs();
    }

    public void paintCells() {
        // Nothing to paint before the grid exists.
        if(grid == null) {
            return;
        }
        for(int i = 0; i < rowCount; i++) {
            for(int j = 0; j < colCount; j++) {
                if(isCornerCell(i, j)) { // угловое поле
                    setOffBoard(grid[i][j]);
                } else {
                    setHole(grid[i][j]);
                }
            }
        }
    }

    /**
     * Расстановка колышек на доске.
     */
    private void placePegs() {
        // Coordinates are (row, column). Only levels 4 to 10 have layouts; any other level leaves
        // every playable cell empty.
        if(level == Pegged.GAME_CROSS) {
            placePeg(1, 3);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(3, 3);
            placePeg(4, 3);
        } else if(level == Pegged.GAME_PLUS) {
            placePeg(1, 3);
            placePeg(2, 3);
            placePeg(3, 3);
            placePeg(4, 3);
            placePeg(5, 3);
            placePeg(3, 1);
            placePeg(3, 2);
            placePeg(3, 4);
            placePeg(3, 5);
        } else if(level == Pegged.GAME_FIREPLACE) {
            placePeg(0, 2);
            placePeg(0, 3);
            placePeg(0, 4);
            placePeg(1, 2);
            placePeg(1, 3);
            placePeg(1, 4);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(3, 2);
            placePeg(3, 4);
        } else if(level == Pegged.GAME_ARROW) {
            placePeg(0, 3);
            placePeg(1, 2);
            placePeg(1, 3);
            placePeg(1, 4);
            placePeg(2, 1);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(2, 5);
            placePeg(3, 3);
            placePeg(4, 3);
            placePeg(5, 2);
            placePeg(5, 3);
            placePeg(5, 4);
            placePeg(6, 2);
            placePeg(6, 3);
            placePeg(6, 4);
        } else if(level == Pegged.GAME_PYRAMID) {
            placePeg(1, 3);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(3, 1);
            placePeg(3, 2);
            placePeg(3, 3);
            placePeg(3, 4);
            placePeg(3, 5);
            placePeg(4, 0);
            placePeg(4, 1);
            placePeg(4, 2);
            placePeg(4, 3);
            placePeg(4, 4);
            placePeg(4, 5);
            placePeg(4, 6);
        } else if(level == Pegged.GAME_DIAMOND) {
            placePeg(0, 3);
            placePeg(1, 2);
            placePeg(1, 3);
            placePeg(1, 4);
            placePeg(2, 1);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(2, 5);
            placePeg(3, 0);
            placePeg(3, 1);
            placePeg(3, 2);
  /*FREE ceter --> */placePeg(3, 4);
            placePeg(3, 5);
            placePeg(3, 6);
            placePeg(4, 1);
            placePeg(4, 2);
            placePeg(4, 3);
            placePeg(4, 4);
            placePeg(4, 5);
            placePeg(5, 2);
            placePeg(5, 3);
            placePeg(5, 4);
            placePeg(6, 3);
        } else if(level == Pegged.GAME_SOLITAIRE) {
            placePeg(0, 2);
            placePeg(0, 3);
            placePeg(0, 4);
            placePeg(1, 2);
            placePeg(1, 3);
            placePeg(1, 4);
            placePeg(2, 0);
            placePeg(2, 1);
            placePeg(2, 2);
            placePeg(2, 3);
            placePeg(2, 4);
            placePeg(2, 5);
            placePeg(2, 6);
            placePeg(3, 0);
            placePeg(3, 1);
            placePeg(3, 2);
            placePeg(3, 4);
            placePeg(3, 5);
            placePeg(3, 6);
            placePeg(4, 0);
            placePeg(4, 1);
            placePeg(4, 2);
            placePeg(4, 3);
            placePeg(4, 4);
            placePeg(4, 5);
            placePeg(4, 6);
            placePeg(5, 2);
            placePeg(5, 3);
            placePeg(5, 4);
            placePeg(6, 2);
            placePeg(6, 3);
            placePeg(6, 4);
        }
    }

    private void setOffBoard(MenuItem cell) {
        cell.setType(ICON_OFF_BOARD);
        cell.setImage(icons[ICON_OFF_BOARD]);
        cell.setFocusedImage(icons[ICON_OFF_BOARD]);
    }

    /**
     * Empty hole. Its focused image differs so the cursor stays visible on it.
     */
    private void setHole(MenuItem cell) {
        cell.setType(ICON_HOLE);
        cell.setImage(icons[ICON_HOLE]);
        cell.setFocusedImage(icons[ICON_HOLE_SELECTED]);
    }

    private void placePeg(int i, int j) {
        setPeg(grid[i][j]);
    }

    private void setPeg(MenuItem cell) {
        cell.setType(ICON_PEG);
        cell.setImage(icons[ICON_PEG]);
        cell.setFocusedImage(icons[ICON_PEG_SELECTED]);
    }

    /**
     * 7 >> 1 = 3, the centre cell (3,3).
     */
    private void resetCursor() {
        cursorRow = cursorCol = BOARD_SIZE >> 1;
    }

    /**
     * The cursor returns to the centre and any peg choice is dropped.
     */
    public void reset() {
        super.reset();
        resetCursor();
        waitingForPick = true;
        refresh();
    }

    /**
     * x is the row and y the column. True for the 2x2 block in each corner, e.g. (0,1) or (5,6).
     * Negative values next to a corner also count, e.g. (-1,0).
     */
    private boolean isCornerCell(int x, int y) {
        return (x < 2 && y < 2) || (x >= (BOARD_SIZE -2) && y >= (BOARD_SIZE -2)) || (x < 2 && y >= (BOARD_SIZE -2)) || (x >= (BOARD_SIZE -2) && y < 2);
    }

    /**
     * Both press and release go through processKey. Only keys it does not consume reach the parent
     * list.
     */
    public void keyPressed(int key, int action) {
        if(!processKey(key, action)) {
            super.keyPressed(key, action);
        }
    }

    public void keyReleased(int key, int action) {
        if(!processKey(key, action)) {
            super.keyReleased(key, action);
        }
    }

    /**
     * Обработать нажатие клавиши на доске.
     * @return true если клавиша обработана
     */
    private boolean processKey(int key, int action) {
        // пока показано сообщение, клавиши поглощаются; по окончании игры - возврат из игры
        if(isMessageShown()) {
            if(gameOver) {
                game.returnToGames();
            }
            return true;
        }

        // Fire on a peg toggles whether it is chosen. Fire on any other cell returns false and is
        // left to the parent.
        if(action == Canvas.FIRE || key == Canvas.KEY_NUM5) { // выбор ячейки
            MenuItem cell = grid[cursorRow][cursorCol];
            int type = cell.getType();
            if(waitingForPick) {
                if(type == ICON_PEG) {
                    // выбрана колышка для перемещения
                    cell.setFocusedImage(icons[ICON_PEG_PICKED]);
                    waitingForPick = false;
                    repaintItem(cell);
                    refresh();
                    return true;
                }
            } else {
                if(type == ICON_PEG) {
                    // снимаем выбор колышки
                    cell.setFocusedImage(icons[ICON_PEG_SELECTED]);
                    waitingForPick = true;
                    repaintItem(cell);
                    refresh();
                    return true;
                }
            }
        } else if(action == Canvas.UP || key == Canvas.KEY_NUM2) { // перемещение вверх
            // The jump goes two rows up over the cell one row up. If no jump happens, the key is
            // consumed at the top row so the cursor stays. Otherwise it is passed on.
            if(!tryJump(-2, -1, 0, 0)) {
                if(cursorRow == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else if(action == Canvas.DOWN || key == Canvas.KEY_NUM8) { // перемещение вниз
            if(!tryJump(2, 1, 0, 0)) {
                if(cursorRow == (rowCount -1)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else if(action == Canvas.LEFT || key == Canvas.KEY_NUM4) { // перемещение влево
            if(!tryJump(0, 0, -2, -1)) {
                if(cursorCol == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else if(action == Canvas.RIGHT || key == Canvas.KEY_NUM6) { // перемещение вправо
            if(!tryJump(0, 0, 2, 1)) {
                if(cursorCol == (colCount -1)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Попытаться выполнить сдвиг.
     * @param dx1 сдвиг до целевой клетки по строке
     * @param dx2 сдвиг до перепрыгиваемой клетки по строке
     * @param dy1 сдвиг до целевой клетки по столбцу
     * @param dy2 сдвиг до перепрыгиваемой клетки по столбцу
     * @return true если клавиша поглощена: ход выполнен или отклонён, либо курсор упирается в угловое поле
     */
    private boolean tryJump(int dx1, int dx2, int dy1, int dy2) {
        // While no peg is chosen, this only stops the cursor from entering a corner cell and never
        // changes the board.
        if(waitingForPick) { // проверка блокировки положения, без перемещения
            if(isCornerCell(cursorRow + dx2, cursorCol + dy2)) { // угловое поле
                return true;
            } else  {
                return false;
            }
        } else {
            // A null cell counts as off the board. Example: with the cursor at (1,3), moving up
            // gives target (-1,3) and middle (0,3).
            MenuItem target = getItem(cursorRow + dx1, cursorCol + dy1);
            MenuItem middle = getItem(cursorRow + dx2, cursorCol + dy2);
            if(target == null || middle == null) {
                // попытка перемещения за границу игрового поля
                showMessage(game.resources.getString("cannotMove"));
                return true;
            }
            int type1 = target.getType();
            int type2 = middle.getType();
            // A move is valid only into an empty hole and over a peg.
            if(type1 == ICON_HOLE && type2 == ICON_PEG) { // правильное перемещение
                // перемещаем колышку
                setPeg(target);
                // освобождаем исходное поле
                MenuItem center = getItem(cursorRow, cursorCol);
                setHole(center);
                // убираем колышку с поля, через которое прыгаем
                setHole(middle);
                // снимаем флаг выделения колышки
                waitingForPick = true;
                // перерисовываем поля
                repaintItem(target);
                repaintItem(center);
                repaintItem(middle);
                // сдвигаем курсор
                cursorRow += dx1;
                cursorCol += dy1;
                repaintCell(cursorRow - dx1, cursorCol - dy1);
                // Runs after the board is updated so that the evaluation sees the new position.
                checkGameEnd();
                refresh();
                return true;
            } else {
                // попытка перемещения на недоступное поле
                showMessage(game.resources.getString("cannotMove"));
                return true;
            }
        }
    }

    /**
     * Определить окончание игры.
     */
    private void checkGameEnd() {
        // A result of -1 means moves remain, and nothing is shown.
        int rc = evaluateBoard();
        if(rc == 1) {
            // ходов нет, осталась не более чем одна колышка
            gameOver = true;
            showMessage(game.resources.getString("youWin"));
        } else if(rc == 0) {
            // ходов нет, колышек осталось больше одной
            gameOver = true;
            showMessage(game.resources.getString("gameOver"));
        }
    }

    /**
     * Оценить состояние доски.
     * @return 1 - игра выиграна; 0 - ходить невозможно, но и выиграть не удалось; -1 - на доске ещё есть ходы
     */
    private int evaluateBoard() {
        // The scan returns at the first peg that can jump, so pegCount is complete only when no
        // move exists.
        int pegCount = 0;
        for(int i = 0; i < BOARD_SIZE; i++) {
            for(int j = 0; j < BOARD_SIZE; j++) {
                MenuItem cell = getItem(i, j);
                if(cell == null) {
                    continue;
                }
                int type = cell.getType();
                if(type == ICON_PEG) {
                    pegCount++;
                } else {
                    continue;
                }
                if(canJump(i, j, 2, 1, 0, 0) || canJump(i, j, -2, -1, 0, 0)
                        || canJump(i, j, 0, 0, 2, 1) || canJump(i, j, 0, 0, -2, -1)) {
                    // прыгнуть можно ещё хотя бы одной из колышек
                    return -1;
                }
            }
        }
        // Zero pegs also counts as a win.
        if(pegCount <= 1) { //победа
            return 1;
        }
        return 0;
    }

    /**
     * Проверить, может ли колышка перепрыгнуть через соседнюю.
     * @param x строка клетки с колышкой
     * @param y столбец клетки с колышкой
     * @param dx1 сдвиг до целевой клетки по строке
     * @param dx2 сдвиг до перепрыгиваемой клетки по строке
     * @param dy1 сдвиг до целевой клетки по столбцу
     * @param dy2 сдвиг до перепрыгиваемой клетки по столбцу
     * @return true если перепрыгнуть можно
     */
    private boolean canJump(int x, int y, int dx1, int dx2, int dy1, int dy2) {
        // Uses the same rule as tryJump but has no side effects. evaluateBoard calls it for every
        // peg in all four directions.
        MenuItem target = getItem(x + dx1, y + dy1);
        MenuItem middle = getItem(x + dx2, y + dy2);
        if(target == null || middle == null) {
            // попытка перемещения за границу игрового поля
            return false;
        }
        int type1 = target.getType();
        int type2 = middle.getType();
        if(type1 == ICON_HOLE && type2 == ICON_PEG) { // правильное перемещение
            return true;
        } else {
            return false;
        }
    }
}
