/*
 * Draws a board cell with line primitives instead of images, as an 18 by 18 MenuItem. paint fills
 * the cell in white, or in black when selected, and draws an outline in the opposite colour. It
 * then adds a glyph picked by the inherited type field. The helper methods read the Graphics and
 * origin that paint stores in fields, so they only work while paint is running.
 */
package ru.renrovio.me.games.pegged;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.MenuItem;

/**
 * Ячейка, рисующая себя линиями.
 */
class PegCell extends MenuItem {
    public static final int CELL_WIDTH = 18;
    public static final int CELL_HEIGHT = 18;

    /**
     * The origin and Graphics are kept in fields only for the length of one paint call, so the
     * helpers can take coordinates relative to the cell. g is null at any other time.
     */
    private int originX;
    private int originY;
    private Graphics g;

    /**
     * Passes the fixed cell size to MenuItem, so the size is set here and not by the caller.
     */
    public PegCell(String title, int type) {
        super(title, type, CELL_WIDTH, CELL_HEIGHT);
        customPainted = true;
    }

    public void paint(Graphics g, int originX, int originY, boolean selected) {
        this.originX = originX;
        this.originY = originY;
        this.g = g;

        // A selected cell is drawn inverted: black fill with white strokes. An unselected cell
        // gets a white fill with black strokes.
        if(selected) {
            g.setColor(0x000000);
        } else {
            g.setColor(0xFFFFFF);
        }
        g.fillRect(this.originX, this.originY, CELL_WIDTH, CELL_HEIGHT);

        if(selected) {
            g.setColor(0xFFFFFF);
            // Only in the selected state, white pixels are drawn at the corners of the black fill.
            // An unselected cell needs none, because its corners are already white.
            drawSegment(      0,       0,       1,       0); // левый верхний угол
            drawSegment(      0,       0,       0,       1); // левый верхний угол
            drawSegment(CELL_WIDTH -1,       0, CELL_WIDTH -2,       0); // правый верхний угол
            drawSegment(CELL_WIDTH -1,       0, CELL_WIDTH -1,       1);
            drawSegment(CELL_WIDTH -1, CELL_HEIGHT -1, CELL_WIDTH -1, CELL_HEIGHT -1); // правый нижний угол
            drawSegment(           0, CELL_HEIGHT -1,            0, CELL_HEIGHT -1); // левый нижний угол
        } else {
            g.setColor(0x000000);
        }

        // The outline uses whatever colour the branch above set. Offsets are from the cell's
        // top-left, so CELL_WIDTH -17 is column 1 and CELL_HEIGHT -2 is row 16.
        drawSegment(CELL_WIDTH -17,       4, CELL_WIDTH -17, CELL_HEIGHT -3); // левая
        drawSegment(CELL_WIDTH -16, CELL_HEIGHT -2, CELL_WIDTH -4, CELL_HEIGHT -2); // нижняя
        drawSegment(CELL_WIDTH -3, CELL_HEIGHT -2, CELL_WIDTH -2, CELL_HEIGHT -3); // угол правый нижний
        drawSegment(CELL_WIDTH -2, CELL_HEIGHT -3, CELL_WIDTH -2,       4); // правая
        drawSegment(CELL_WIDTH -3,      3, CELL_WIDTH -10,      3); // верхняя
        drawSegment(CELL_WIDTH -11,      2, CELL_WIDTH -12,      1); // скос выступа
        drawSegment(CELL_WIDTH -13,      1, CELL_WIDTH -15,      1); // верх выступа
        drawSegment(    2,      2,     1,      3); // угол левый верхний

        // значок внутри ячейки зависит от её типа
        switch(type) {
            case 0:
                drawSegment(4, 5, 7, 5);
                drawSegment(4, 8, 7, 8);
                drawSegment(4, 6, 4, 7);
                drawSegment(7, 6, 7, 7);
                drawSegment(10, 11, 13, 11);
                drawSegment(10, 14, 13, 14);
                drawSegment(10, 12, 10, 13);
                drawSegment(13, 12, 13, 13);
                drawSegment(10, 5, 13, 5);
                drawSegment(10, 8, 13, 8);
                drawSegment(11, 5, 11, 7);
                drawSegment(12, 5, 12, 7);
                drawSegment(4, 11, 7, 11);
                drawSegment(4, 14, 7, 14);
                drawSegment(4, 12, 4, 13);
                drawSegment(7, 12, 7, 13);
                break;
            case 1:
                drawSegment(8, 5, 11, 5);
                drawSegment(7, 6, 8, 6);
                drawSegment(7, 7, 8, 7);
                drawSegment(11, 6, 11, 9);
                drawSegment(12, 6, 12, 8);
                drawSegment(10, 10, 10, 11);
                drawSegment(9, 11, 9, 11);
                drawSegment(9, 13, 10, 13);
                drawSegment(9, 14, 10, 14);
                break;
            case 2:
                drawSegment(9, 5, 10, 5);
                drawSegment(9, 6, 10, 6);
                drawSegment(8, 8, 10, 8);
                drawSegment(8, 13, 11, 13);
                drawSegment(9, 9, 9, 12);
                drawSegment(10, 9, 10, 12);
                break;
            case 3:
                drawSegment(4, 9, 4, 10);
                drawSegment(5, 8, 5, 11);
                drawSegment(6, 7, 6, 12);
                drawSegment(7, 6, 7, 13);
                drawSegment(8, 5, 8, 14);
                drawSegment(9, 9, 9, 10);
                drawSegment(10, 8, 10, 11);
                drawSegment(11, 7, 11, 12);
                drawSegment(12, 6, 12, 13);
                drawSegment(13, 5, 13, 14);
                drawSegment(14, 11, 14, 8);
                break;
            case 4:
                // drawVerticalDots(6, 12, 9) puts single pixels at rows 6, 8, 10 and 12 in column
                // 9.
                drawVerticalDots(6, 12, 9);
                drawHorizontalDots(7, 11, 8);
                break;
            case 5:
                drawVerticalDots(5, 13, 9);
                drawHorizontalDots(5, 13, 9);
                break;
            case 6:
                drawVerticalDots(6, 12, 7);
                drawVerticalDots(6, 10, 9);
                drawVerticalDots(6, 12, 11);
                break;
            case 7:
                drawVerticalDots(5, 13, 9);
                drawHorizontalDots(7, 11, 7);
                drawHorizontalDots(7, 11, 13);
                break;
            case 8:
                drawHorizontalDots(9, 9, 6);
                drawHorizontalDots(7, 11, 8);
                drawHorizontalDots(5, 13, 10);
                drawHorizontalDots(3, 15, 12);
                break;
            case 9:
                drawHorizontalDots(9, 9, 5);
                drawHorizontalDots(7, 11, 7);
                drawHorizontalDots(5, 13, 9);
                drawHorizontalDots(7, 11, 11);
                drawHorizontalDots(9, 9, 13);
                break;
            case 10:
                drawHorizontalDots(7, 11, 5);
                drawHorizontalDots(5, 13, 7);
                drawHorizontalDots(5, 9, 9);
                drawHorizontalDots(11, 13, 9);
                drawHorizontalDots(5, 13, 11);
                drawHorizontalDots(7, 11, 13);
                break;
            default:
                break;
        }
        // Drops the Graphics reference once drawing ends. A helper called later would throw a
        // NullPointerException instead of drawing with a stale context.
        this.g = null;
    }

    /**
     * Both sizes are constants, so every PegCell takes up the same 18 by 18 area.
     */
    public int getWidth() {
        return CELL_WIDTH;
    }

    public int getHeight() {
        return CELL_HEIGHT;
    }

    /**
     * Steps by 2 from x1 up to x2 inclusive. A zero-length drawLine draws one pixel, so
     * drawHorizontalDots(9, 9, 5) draws one dot and drawHorizontalDots(5, 13, 9) draws five. If x1
     * is greater than x2, nothing is drawn.
     */
    private void drawHorizontalDots(int x1, int x2, int y) {
        for(int i = x1; i <= x2; i += 2) {
            g.drawLine(originX + i, originY + y, originX + i, originY + y);
        }
    }

    private void drawVerticalDots(int y1, int y2, int x) {
        for(int i = y1; i <= y2; i += 2) {
            g.drawLine(originX + x, originY + i, originX + x, originY + i);
        }
    }

    /**
     * Every stroke goes through this offset, so glyph coordinates never depend on where the cell
     * sits on screen.
     */
    private void drawSegment(int x1, int y1, int x2, int y2) {
        g.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }
}
