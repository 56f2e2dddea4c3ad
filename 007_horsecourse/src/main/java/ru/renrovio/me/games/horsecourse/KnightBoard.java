package ru.renrovio.me.games.horsecourse;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.Sprite;

/**
 *   Board for the knight's tour: the knight has to visit every
 *   square of the board exactly once using chess knight moves.
 *   A move is entered as a long step of two squares followed by
 *   a short step of one square in the other direction.
 */


public class KnightBoard extends Menu
{
    /**
     * A cell's value holds its logical state: REACHABLE means not yet visited, EMPTY marks the
     * knight's square, and VISITED marks a square the knight has left. CURRENT and BLOCKED only
     * set the look of the square under a pending long step.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_REACHABLE = 1;
    public static final int STATE_VISITED = 2;
    public static final int STATE_CURRENT = 3;
    public static final int STATE_BLOCKED = 4;   
    
    private HorseCourse course;
    
    /**
     * Until FIRE/5 picks the start square, arrow keys are passed on to Menu and only move the
     * cursor.
     */
    private boolean firstMoveDone;
    /**
     * Counts squares occupied, including the start square. A full tour reaches size*size.
     */
    private int moveCount;

    // Number of horisontal(vertical) squares (same)
    public int size = -1;
    private int newSize;

    // Cells reachable from the knight's position
    private Sprite[] knightTargets;

    private Random random;
   

    private boolean[][] visited;   

    private boolean paused;
    private boolean reset;
    private int previousCol;     // need this one in order to undo move
    private int previousRow;
    /**
     * canAdvance means the next arrow makes the two-square step. horizontalStep records that
     * step's axis. true means the column changed, so UP/DOWN make the one-square row step. false
     * means the row changed, so LEFT/RIGHT make the one-square column step.
     */
    private boolean horizontalStep;
    private boolean canAdvance;

    public KnightBoard(Screen scr, String title, HorseCourse course)
    {
        super(scr, title, true, 60);
        this.course = course;    
    }

    // Starts a new game with cells initialized through
    // the resetBoard() call.
    void newGame(int newSize) throws IOException
    {
        this.newSize = newSize;

        reset = false;
        moveCount = 0;
        firstMoveDone = false;

        if (random == null)
        {
            random = new Random();
            random.setSeed(System.currentTimeMillis());
            // One slot for each of the eight knight moves checked by isStuck.
            knightTargets = new Sprite[8];
        }

        // size starts at -1, so the first game always takes the reallocation path.
        int oldSize = size;
        size = newSize;
        canAdvance = true;
        horizontalStep = true;

        // If size is same just reset the existing cells
        if (oldSize != size)
        {
            // We reset scroll position
            topRow = 0;

            // The grid is size by size cells
            setBoardSize(size, size);

            // and all of them are visible
            setVisibleSize(size, size);

            // Draw 3d borders and grid 
            setOptions(true, false, true);

            resetBoard(true);

            layout();
        }
        else
        {
            // Same size: existing cells are reset in place and layout() is not rerun, so a message
            // left up by the last game is taken down here.
            resetBoard(false);
            isActive();

            // Variables used to scroll screen...
            topRow = 0;
            leftCol = 0;
            itemCount = 0;
        }
    }

    public void resetBoard(boolean doRealloc)
    {
        if (doRealloc)
        {
            visited = new boolean[size][];

            for (int c = 0; c < size; c++)
            {
                visited[c] = new boolean[size];
            }
        }

        // Reset array holding solution
        for (int row = 0; row < size; row++)
        {
            for (int col = 0; col < size; col++)
            {
                visited[row][col] = false;
            }
        }

        // If game is running reuse cell objects
        if (items != null)
        {
            for (int row = 0; row < rows; row++)
            {

                for (int col = 0; col < columns; col++)
                {


                    // New board size: cells are added rather than reused, all starting unvisited.
                    if (doRealloc)
                    {
                        // New board size: create the cells
                        addItem(new BoardCell("0", STATE_REACHABLE, STATE_REACHABLE, STATE_EMPTY));
                    }
                    else
                    {
                        // Same board size: reset the existing cells
                        ((BoardCell) items[row][col]).setValue(STATE_REACHABLE);
                        ((BoardCell) items[row][col]).setNormalState(STATE_REACHABLE);
                        ((BoardCell) items[row][col]).setSelectedState(STATE_EMPTY);
                    }

                }
            }
        }
    }

    /**
     * Besides laying out, this puts the cursor at the top-left and clears any pending long step.
     */
    public void layout()
    {
        super.layout();

        // Set cursor to the left
        cursorCol = 0;
        cursorRow = 0;

        // No previous position
        previousCol = -1;
        // -1 means no long step is pending; undoMove and tryMove rely on this.
        previousRow = -1;

        updateLayout();
        repaint();
    }

    public void onKeyPressed(int keyCode, int gameAction)
{

        // Keys that handleKey does not consume fall back to Menu's own handling.
        if (!handleKey(keyCode, gameAction))
        {
            super.onKeyPressed(keyCode, gameAction);
        }
    }

    public void onKeyReleased(int keyCode, int gameAction)
{
        if (!handleKey(keyCode, gameAction))
        {
            super.onKeyReleased(keyCode, gameAction);
        }
    }

    private boolean handleKey(int keyCode, int gameAction)
{
        // While isActive() reports true, every key is consumed and takes back the pending long
        // step.
        if (isActive())
        {
            undoMove();
            return true;
        }

        // Get move counter
        if (keyCode == Canvas.KEY_NUM0)
        {
            showMessage("" + moveCount);
            return true;
        }

        if (!firstMoveDone)
        {

            // Both outcomes return false, so Menu still receives the key.
            if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                Sprite sprite = cellAt(cursorCol, cursorRow);

                sprite.setValue(STATE_EMPTY);
                ((BoardCell) sprite).setNormalState(STATE_EMPTY);
                ((BoardCell) sprite).setSelectedState(STATE_EMPTY);
                repaintItem(sprite);

                firstMoveDone = true;
                moveCount = 1;
                updateScroll();

                // We only take a step
                return false;
            }
            return false;    // First key pressed must be FIRE
        }

        // Check if knight moves 
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            if (canAdvance)
            {
                //
                // Move up TWO.      
                //
                tryMove(0, -2);
                return true;
            }

            if (horizontalStep)
            {
                //
                // Move up ONE
                //
                jumpTo(0, -1);
                return true;
            }

            // Neither a long step nor a short step along this key's axis is allowed now.
            showCannotMove();

            return true;
        }

        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            if (canAdvance)
            {

                //
                // Move down TWO
                //
                tryMove(0, 2);
                return true;
            }

            if (horizontalStep)
            {

                //
                // Move down ONE.
                //
                jumpTo(0, 1);
                return true;
            }

            showCannotMove();

            return true;
        }

        if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
        {
            //
            // Move left TWO.
            //
            if (canAdvance)
            {
                tryMove(-2, 0);
                return true;
            }

            if (!horizontalStep)
            {
                jumpTo(-1, 0);
                return true;
            }

            showCannotMove();
            return true;
        }

        if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
        {
            //
            // Move right TWO.
            //
            if (canAdvance)
            {
                tryMove(2, 0);
                return true;
            }

            if (!horizontalStep)
            {
                jumpTo(1, 0);
                return true;
            }

            showCannotMove();
            return true;
        }

        // Invalid items returned to outer class
        return false;
    }

    /**
     * Makes the two-square part of a move. It may cross a visited square; that square only gets
     * the BLOCKED look, and its value is unchanged. A null cell fails the move, leaving canAdvance
     * true and no step pending.
     */
    private boolean tryMove(int dCol, int dRow)
{
        Sprite sprite = cellAt(cursorCol + dCol, cursorRow + dRow);
        if (sprite != null)
        {
            // Just allow for one advance...
            canAdvance = false;

            // Remember the axis of the long step; the short step goes along the other one
            if (dCol == 0)
            {
                horizontalStep = false;
            }
            else
            {
                horizontalStep = true;
            }

            previousCol = cursorCol;
            previousRow = cursorRow;

            cursorCol += dCol;
            cursorRow += dRow;

            if (sprite.getValue() == STATE_VISITED)
            {
                ((BoardCell) sprite).setNormalState(STATE_BLOCKED);
                ((BoardCell) sprite).setSelectedState(STATE_BLOCKED);
            }
            else
            {
                ((BoardCell) sprite).setNormalState(STATE_CURRENT);
                ((BoardCell) sprite).setSelectedState(STATE_CURRENT);
            }

            // Repaint the previous square before the new one.
            repaintCell(previousRow, previousCol);

            repaintItem(sprite);
            updateScroll();

            return true;
        }
        else
        {
            previousCol = -1;
            previousRow = -1;
            showCannotMove();
            return false;        // couldnt move
        }
    }

/**
 * Takes back the pending long step, if there is one.
 */
    private void undoMove()
{
        //
        // It is not allowed to backtrack more then 
        // 1 situation back
        //
        canAdvance = true;

        //
        // -1 means there is no pending step to take back.
        //
        if (previousCol < 0 || previousRow < 0)
        {
            return;
        }

        // Cursor to move coords back
        Sprite sprite = cellAt(cursorCol, cursorRow);

        if (sprite != null)
        {
            // Rebuilds the look from the value, which removes the CURRENT/BLOCKED marking, then
            // puts the cursor back where the long step started.
            int state = sprite.getValue();
            ((BoardCell) sprite).setNormalState(state);
            ((BoardCell) sprite).setSelectedState(state);
            cursorCol = previousCol;
            cursorRow = previousRow;

        }
    }

    /**
     * Try jumping the cursor onto a reachable(by the knight) square in the supplied
     * direction
     * 
     */
    private boolean jumpTo(int dCol, int dRow)
{

        // The target is relative to the long-step square. jumpTo runs only after a successful
        // tryMove, so previousCol/previousRow point at the knight's old square. On failure the
        // long step stays pending.
        Sprite sprite = cellAt(cursorCol + dCol, cursorRow + dRow);
        if (sprite != null)
        {
            // Only jump onto a square not visited yet
            if (sprite.getValue() == STATE_REACHABLE)
            {
                canAdvance = true;

                // Mark the knight's former square as visited
                Sprite previousCell = cellAt(previousCol, previousRow);

                previousCell.setValue(STATE_VISITED);
                ((BoardCell) previousCell).setNormalState(STATE_VISITED);
                ((BoardCell) previousCell).setSelectedState(STATE_VISITED);
                repaintItem(previousCell);

                // Restore the look of the intermediate square
                Sprite stepCell = cellAt(cursorCol, cursorRow);
                int state = stepCell.getValue();
                ((BoardCell) stepCell).setNormalState(state);
                ((BoardCell) stepCell).setSelectedState(state);
                repaintItem(stepCell);

                cursorCol += dCol;
                cursorRow += dRow;

                // The knight lands here
                sprite.setValue(STATE_EMPTY);
                ((BoardCell) sprite).setNormalState(STATE_EMPTY);
                ((BoardCell) sprite).setSelectedState(STATE_EMPTY);
                repaintItem(sprite);


                updateScroll();
                // One more square occupied. For example, on a 6x6 board the tour is complete at
                // 36.
                moveCount++;

                // forget prior cell
                previousCol = -1;
                previousRow = -1;

                // Checked after every landing; the result goes back to HorseCourse.
                if (isStuck())
                {
                    // Game over: report the result
                    course.showResult(moveCount);
                }
                return true;
            }
            else
            {
                showCannotMove();
                return false;
            }
        }
        else
        {
            showCannotMove();
            return false;
        }
    }

    private void showCannotMove()
{
        showMessage(course.properties.getProperty("cannotMove"));
    }

    /**
     *  Fetches a random number between 1 and upperbound
     */
    private int randomInt(int upperbound)
{
        return Math.abs(random.nextInt() % upperbound) + 1;
    }

    /**
     * Returns true if the point of view(the knights location)
     * has no new points to roam on the grid
     */
    private boolean isStuck()
{
        if (moveCount == (size * size))
        {
            return true;
        }

        // The eight knight offsets. A null cell is treated as unusable, and so is any square whose
        // value is not REACHABLE.
        knightTargets[0] = cellAt(cursorCol - 2, cursorRow - 1);
        knightTargets[1] = cellAt(cursorCol - 2, cursorRow + 1);
        knightTargets[2] = cellAt(cursorCol + 2, cursorRow - 1);
        knightTargets[3] = cellAt(cursorCol + 2, cursorRow + 1);
        knightTargets[4] = cellAt(cursorCol - 1, cursorRow - 2);
        knightTargets[5] = cellAt(cursorCol + 1, cursorRow - 2);
        knightTargets[6] = cellAt(cursorCol - 1, cursorRow + 2);
        knightTargets[7] = cellAt(cursorCol + 1, cursorRow + 2);

        // Check if knight is stuck
        for (int index = 0; index < knightTargets.length; index++)
        {
            if ((knightTargets[index] != null && knightTargets[index].getValue() == STATE_REACHABLE))
            {
                return false;
            }
        }

        // Boohoo, found no place to place it
        return true;
    }
}
