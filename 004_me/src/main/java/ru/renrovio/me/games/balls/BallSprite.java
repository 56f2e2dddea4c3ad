/*
 * Draws one 18 by 18 ball tile onto a Graphics context: drawBall fills the square, draws an
 * outline whose top edge steps up near the left, then a glyph chosen by the inherited iconIndex.
 * Colours are inverted when the tile is highlighted, which also adds small marks in the corners.
 * drawBall stores the origin and the Graphics first because drawSegment and drawBox draw relative
 * to them, so those helpers only work from inside drawBall.
 */
package ru.renrovio.me.games.balls;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Sprite;

class BallSprite extends Sprite {

    public static final int WIDTH = 18;
    public static final int HEIGHT = 18;

    /**
     * Tile origin and target of the current drawBall call, shared with drawSegment.
     */
    private int originX;
    private int originY;
    private Graphics graphics;

    public BallSprite(String title, int value) {
        super(title, value, WIDTH, HEIGHT);
        customPaint = true;
    }

    public void drawBall(Graphics g, int x, int y, boolean highlighted) {
        originX = x;
        originY = y;
        graphics = g;

        // Background is black when highlighted and white otherwise; every line after it is drawn
        // in the other colour.
        if (highlighted) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(originX, originY, WIDTH, HEIGHT);

        if (highlighted) {
            g.setColor(255, 255, 255);
            // Two-pixel strokes mark the top corners and single pixels the bottom ones.
            drawSegment(0, 0, 1, 0);
            drawSegment(0, 0, 0, 1);
            drawSegment(17, 0, 16, 0);
            drawSegment(17, 0, 17, 1);
            drawSegment(17, 17, 17, 17);
            drawSegment(0, 17, 0, 17);
        } else {
            g.setColor(0, 0, 0);
        }

        // Outline: sides at x 1 and 16, bottom at y 16, top at y 3 from x 8 rightward, rising to y
        // 1 between x 3 and 7.
        drawSegment(1, 4, 1, 15);
        drawSegment(2, 16, 14, 16);
        drawSegment(15, 16, 16, 15);
        drawSegment(16, 15, 16, 4);
        drawSegment(15, 3, 8, 3);
        drawSegment(7, 2, 6, 1);
        drawSegment(5, 1, 3, 1);
        drawSegment(2, 2, 1, 3);

        // iconIndex 0 to 7 selects a glyph; any other value leaves just the outline.
        switch (iconIndex) {
            case 0 : {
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
            }

            case 1 : {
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
            }

            case 2 : {
                drawSegment(9, 5, 10, 5);
                drawSegment(9, 6, 10, 6);
                drawSegment(8, 8, 10, 8);
                drawSegment(8, 13, 11, 13);
                drawSegment(9, 9, 9, 12);
                drawSegment(10, 9, 10, 12);
                break;
            }

            case 3 : {
                drawSegment(4, 6, 5, 6);
                drawSegment(4, 7, 5, 7);
                drawSegment(7, 6, 13, 6);
                drawSegment(4, 9, 5, 9);
                drawSegment(4, 10, 5, 10);
                drawSegment(7, 9, 13, 9);
                drawSegment(4, 12, 5, 12);
                drawSegment(4, 13, 5, 13);
                drawSegment(7, 12, 13, 12);
                break;
            }

            case 4 : {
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
            }

            case 5 : {
                // Four boxes at the corners of a square.
                drawBox(5, 6);
                drawBox(10, 6);
                drawBox(5, 11);
                drawBox(10, 11);
                break;
            }

            case 6 : {
                // Four boxes in a plus pattern.
                drawBox(8, 5);
                drawBox(5, 8);
                drawBox(11, 8);
                drawBox(8, 11);
                break;
            }

            case 7 : {
                // Three boxes stepping down to the right.
                drawBox(4, 6);
                drawBox(7, 8);
                drawBox(10, 10);
                break;
            }
        }

        Object o = null;
    }

    /**
     * Outlines a 3 by 3 pixel square whose top-left corner is (x,y) in tile coordinates.
     */
    private void drawBox(int x, int y) {
        drawSegment(x + 0, y + 0, x + 2, y + 0);
        drawSegment(x + 2, y + 0, x + 2, y + 2);
        drawSegment(x + 2, y + 2, x + 0, y + 2);
        drawSegment(x + 0, y + 2, x + 0, y + 0);
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    private void drawSegment(int x1, int y1, int x2, int y2) {
        // Coordinates are tile-relative, 0 to 17, shifted by the origin stored in drawBall.
        graphics.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }

}
