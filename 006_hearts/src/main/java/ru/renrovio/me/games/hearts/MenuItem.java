/*
 * Draws one main menu cell on a MIDP Graphics context using lines only: a filled square, an
 * outline whose top edge rises to a tab at the left, and a symbol chosen by the inherited type
 * field. paint saves the context and origin in fields so that drawSegment can take coordinates
 * relative to the cell's top-left corner.
 */
package ru.renrovio.me.games.hearts;

import javax.microedition.lcdui.Graphics;
import ru.renrovio.me.ui.Sprite;

/**
 * A main menu cell: an outlined 18x18 tile with a symbol for the entry its value names.
 */
class MenuItem extends Sprite {
    public static final int WIDTH = 18;
    public static final int HEIGHT = 18;
    
    private int ox;
    private int oy;
    private Graphics g;
    
    public MenuItem(String label, int value) {
        super(label, value, WIDTH, HEIGHT);
        selfPainted = true;
    }
    
    public void paint(Graphics g, int x, int y, boolean selected) {
        ox = x;
        oy = y;
        this.g = g;
        // Selection inverts the colours: a black fill with white lines, or a white fill with black
        // lines.
        if (selected) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(ox, oy, WIDTH, HEIGHT);
        
        if (selected) {
            g.setColor(255, 255, 255);
            // On a selected cell, white strokes lighten the black square's corners: two-pixel
            // ticks at the two top corners and single pixels at the two bottom corners.
            drawSegment(0, 0, 1, 0);
            drawSegment(0, 0, 0, 1);
            drawSegment(17, 0, 16, 0);
            drawSegment(17, 0, 17, 1);
            drawSegment(17, 17, 17, 17);
            drawSegment(0, 17, 0, 17);
        } else {
            g.setColor(0, 0, 0);
        }
            
        // This outline is drawn for every value; the switch only adds the symbol. A value outside
        // 0 to 3 shows the outline alone.
        drawSegment(1, 4, 1, 15);
        drawSegment(2, 16, 14, 16);
        drawSegment(15, 16, 16, 15);
        drawSegment(16, 15, 16, 4);
        drawSegment(15, 3, 8, 3);
        drawSegment(7, 2, 6, 1);
        drawSegment(5, 1, 3, 1);
        drawSegment(2, 2, 1, 3);
        // Each case adds line segments inside the outline, one short run per pixel row or column.
        switch (type) {
            case 0:
                // heart
                drawSegment(5, 6, 7, 6);
                drawSegment(11, 6, 13, 6);
                drawSegment(4, 7, 14, 7);
                drawSegment(4, 8, 14, 8);
                drawSegment(5, 9, 13, 9);
                drawSegment(6, 10, 12, 10);
                drawSegment(7, 11, 11, 11);
                drawSegment(8, 12, 10, 12);
                drawSegment(9, 13, 9, 13);
                break;
            case 1:
                // question mark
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
                // letter i
                drawSegment(9, 5, 10, 5);
                drawSegment(9, 6, 10, 6);
                drawSegment(8, 8, 10, 8);
                drawSegment(8, 13, 11, 13);
                drawSegment(9, 9, 9, 12);
                drawSegment(10, 9, 10, 12);
                break;
            case 3:
                // double left arrow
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
        g = null;
    }
    
    public int getWidth() {
        return WIDTH;
    }
    
    public int getHeight() {
        return HEIGHT;
    }
    
    private void drawSegment(int x1, int y1, int x2, int y2) {
        // Offsets by the origin saved in paint; drawLine includes both end points, so equal ends
        // draw a single pixel.
        g.drawLine(ox+x1, oy+y1, ox+x2, oy+y2);
    }
}
