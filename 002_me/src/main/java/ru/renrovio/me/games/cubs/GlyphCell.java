/*
 * Draws a fixed 18 by 18 pixel cell holding a framed glyph chosen by the inherited kind value.
 * draw fills the background black when selected or white otherwise, then switches to the opposite
 * pen colour. It draws a frame with a raised tab at the upper left, then the glyph for kinds 0 to
 * 7. All of this goes through drawSegment, relative to the stored origin. Any other kind shows
 * only the frame.
 */
package ru.renrovio.me.games.cubs;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Cell;

class GlyphCell extends Cell {

    /**
     * Used both as the size given to Cell and as the fill size. The frame and glyphs reach at most
     * x 16 and y 16, so they stay inside it.
     */
    public static final int WIDTH = 18;
    public static final int HEIGHT = 18;
    private int originX,  originY;
    private Graphics graphics;

    public GlyphCell(String name, int id) {
        super(name, id, WIDTH, HEIGHT);
        enabled = true;
    }

    public void draw(Graphics g, int x, int y, boolean selected) {
        originX = x;
        originY = y;
        graphics = g;
        if (selected) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(originX, originY, WIDTH, HEIGHT);
        // On selection, white pixels at the corners cut into the black fill to round it: two-pixel
        // hooks at the top corners and single pixels at the bottom. The pen stays white for the
        // frame and glyph.
        if (selected) {
            g.setColor(255, 255, 255);
            drawSegment(0, 0, 1, 0);
            drawSegment(0, 0, 0, 1);
            drawSegment(WIDTH - 1, 0, WIDTH - 2, 0);
            drawSegment(WIDTH - 1, 0, WIDTH - 1, 1);
            drawSegment(WIDTH - 1, HEIGHT - 1, WIDTH - 1, HEIGHT - 1);
            drawSegment(0, HEIGHT - 1, 0, HEIGHT - 1);
        } else {
            g.setColor(0, 0, 0);
        }
        // The frame runs clockwise from the left edge: along the bottom, a one-pixel bevel at the
        // lower right, up the right edge, and back along the top to x 8. It then steps up to the
        // tab on row 1 (x 3 to 5) and back down to the left edge.
        drawSegment(1, 4, 1, 15);
        drawSegment(2, 16, 14, 16);
        drawSegment(15, 16, 16, 15);
        drawSegment(16, 15, 16, 4);
        drawSegment(15, 3, 8, 3);
        drawSegment(7, 2, 6, 1);
        drawSegment(5, 1, 3, 1);
        drawSegment(2, 2, 1, 3);
        switch (kind) {
            // Four 4 by 4 marks, one per quadrant. Three are square outlines; the top right one is
            // two bars joined by a double-width stem.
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
            // Column heights grow by two per step; for example, x 4 spans rows 9 to 10 and x 8
            // spans rows 5 to 14. This forms two wedges that widen to the right.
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
            // Cases 4 to 6 draw three, two and one double-width bars over rows 5 to 11, each with
            // a separate block at rows 13 to 14.
            case 4:
                drawSegment(4, 5, 4, 11);
                drawSegment(5, 5, 5, 11);
                drawSegment(4, 13, 4, 14);
                drawSegment(5, 13, 5, 14);
                drawSegment(8, 5, 8, 11);
                drawSegment(9, 5, 9, 11);
                drawSegment(8, 13, 8, 14);
                drawSegment(9, 13, 9, 14);
                drawSegment(12, 5, 12, 11);
                drawSegment(13, 5, 13, 11);
                drawSegment(12, 13, 12, 14);
                drawSegment(13, 13, 13, 14);
                break;
            case 5:
                drawSegment(7, 5, 7, 11);
                drawSegment(8, 5, 8, 11);
                drawSegment(7, 13, 7, 14);
                drawSegment(8, 13, 8, 14);
                drawSegment(11, 5, 11, 11);
                drawSegment(12, 5, 12, 11);
                drawSegment(11, 13, 11, 14);
                drawSegment(12, 13, 12, 14);
                break;
            case 6:
                drawSegment(9, 5, 9, 11);
                drawSegment(10, 5, 10, 11);
                drawSegment(9, 13, 9, 14);
                drawSegment(10, 13, 10, 14);
                break;
            // Uses the same row layout as cases 4 to 6 but five pixels wide. A fillRect of height
            // 7 covers rows 5 to 11, and height 2 covers rows 13 to 14.
            case 7:                
                g.fillRect(originX+7, originY+5, 5, 7);
                g.fillRect(originX+7, originY+13, 5, 2);                
                break;                
        }
        g = null;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getWidth() {
        return WIDTH;
    }

    // Draws a line relative to the current drawing origin.
    private void drawSegment(int x1, int y1, int x2, int y2) {
        graphics.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }
}
