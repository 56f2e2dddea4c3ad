/*
 * Draws one 6-by-6 square of the knight's board as a white box with a black border, then a small
 * mark picked from one of two stored states, depending on whether the square is selected.
 * KnightBoard changes these states through the package-level setters as moves are made.
 */
package ru.renrovio.me.games.horsecourse;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Sprite;

/**
 * A single square of the knight's tour board.
 */

public class BoardCell extends Sprite {

    /**
     * Passed to the Sprite constructor as the cell size and also returned by getCellWidth and
     * getCellHeight.
     */
    public static final int CELL_WIDTH = 6;
    public static final int CELL_HEIGHT = 6;

    private int normalState = KnightBoard.STATE_EMPTY;
    private int selectedState = KnightBoard.STATE_EMPTY;

    public BoardCell(String label, int value, int normalState, int selectedState) {
        super(label, value, CELL_WIDTH, CELL_HEIGHT);
        this.normalState = normalState; 
        this.selectedState = selectedState;
        visible = true;        
    }

    public void draw(Graphics g, int x, int y, boolean selected)
{
        // The same cell can look different under the cursor, e.g. normal REACHABLE but selected
        // EMPTY.
        int state = selected ? selectedState : normalState;

        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, width, height);

        // Reachable cells show only the plain bordered box.
        if (state == KnightBoard.STATE_REACHABLE)
            return;

        // Marks are offset one pixel to sit inside the border.
        x += 1;
        y += 1;

        switch (state)
        {
            case KnightBoard.STATE_EMPTY:
                g.fillRect(x + 0, y + 0, 2, 2);
                g.fillRect(x + 3, y + 0, 2, 2);
                g.fillRect(x + 3, y + 3, 2, 2);
                g.fillRect(x + 0, y + 3, 2, 2);
                break;
            case KnightBoard.STATE_VISITED:
                    g.fillRect(x + 1, y + 1, 3, 3);
                break;
            case KnightBoard.STATE_CURRENT:
                g.drawLine(x + 3 - 1, y + 2 - 1, x + 3 - 1, y + 4 - 1);
                g.drawLine(x + 2 - 1, y + 3 - 1, x + 4 - 1, y + 3 - 1);
                break;
            case KnightBoard.STATE_BLOCKED:
                // The blocked mark takes back the one-pixel shift, so its offsets 1 to 5 count
                // from the cell's own corner.
                x--;
                y--;

                g.drawLine(x + 1, y + 1, x + 1, y + 5);
                g.drawLine(x + 2, y + 1, x + 2, y + 2);
                g.drawLine(x + 2, y + 4, x + 2, y + 5);
                g.drawLine(x + 3, y + 1, x + 3, y + 1);
                g.drawLine(x + 3, y + 5, x + 3, y + 5);
                g.drawLine(x + 4, y + 1, x + 4, y + 2);
                g.drawLine(x + 4, y + 4, x + 4, y + 5);
                g.drawLine(x + 5, y + 1, x + 5, y + 5);
                break;
        }
    }

    void setNormalState(int state)
{
        this.normalState = state;
    }

    void setSelectedState(int state)
{
        this.selectedState = state;
    }

    public int getCellWidth()
{
        return CELL_WIDTH;
    }

    public int getCellHeight()
{
        return CELL_HEIGHT;
    }
}
