/*
 * Draws a small selectable cell showing one of six line-art shapes and tracks whether its shape
 * has changed. draw fills the background and picks a contrasting pen colour. It stores the
 * graphics context and an origin one pixel inside the cell, then drawShape renders the shape
 * through drawSegment, which reads that stored state. A black border is drawn last. setShape
 * raises a change flag that takeChanged reads and clears, and each draw also clears it.
 */
package ru.renrovio.me.games.cubs;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Cell;

public class CubeIcon extends Cell {

    /**
     * Set only when setShape receives a different shape. It is cleared by draw as well as
     * takeChanged, so a change that gets drawn before takeChanged runs is never reported.
     */
    private boolean changed;
    
    /**
     * Drawing state shared with drawSegment; it holds meaningful values only once draw has run.
     */
    private int originX,  originY;
    private Graphics graphics;

    public CubeIcon(String name, int id, int w, int h) {
        super(name, id, w, h);
        changed = false;
    }
    public void draw(Graphics g, int x, int y, boolean selected) {
        originX = x;
        originY = y;
        graphics = g;
        changed = false;
        if (selected) {
            g.setColor(0, 0, 0);
            g.fillRect(originX, originY, width, height);
            g.setColor(255, 255, 255);
            // Shapes sit one pixel in from the cell corner, so shape coordinate (0,0) lands at
            // (x+1, y+1).
            originX++;
            originY++;
            drawShape();
        } else {
            g.setColor(255, 255, 255);
            g.fillRect(originX, originY, width, height);
            g.setColor(0, 0, 0);
            originX++;
            originY++;
            drawShape();
        }
        g.setColor(0, 0, 0);
        // The pre-decrements put the origin back at (x, y). A MIDP drawRect outline covers width+1
        // by height+1 pixels.
        g.drawRect(--originX, --originY, width, height);
        g = null;
    }

    /**
     * Relies on the graphics context and origin stored by draw; before any draw the graphics field
     * is null. Shapes 1 to 6 use coordinates 0 to 7, an 8 by 8 area. Any other value draws
     * nothing.
     */
    public void drawShape() {
        switch (getShape()) {
            case 1:
                drawSegment(1, 1, 6, 1);
                drawSegment(1, 6, 6, 6);
                drawSegment(1, 2, 1, 5);
                drawSegment(6, 2, 6, 5);
                break;
            case 2:
                drawSegment(0, 6, 7, 6);
                drawSegment(0, 5, 0, 5);
                drawSegment(1, 3, 1, 4);
                drawSegment(2, 2, 2, 1);
                drawSegment(3, 0, 4, 0);
                drawSegment(5, 1, 5, 2);
                drawSegment(6, 3, 6, 4);
                drawSegment(7, 5, 7, 5);
                break;
            case 3:
                drawSegment(3, 1, 3, 6);
                drawSegment(4, 1, 4, 6);
                drawSegment(1, 3, 6, 3);
                drawSegment(1, 4, 6, 4);
                break;
            case 4:
                drawSegment(1, 1, 6, 1);
                drawSegment(2, 2, 5, 2);
                drawSegment(3, 3, 3, 4);
                drawSegment(4, 3, 4, 4);
                drawSegment(2, 5, 5, 5);
                drawSegment(1, 6, 6, 6);
                break;
            case 5:
                drawSegment(0, 3, 3, 0);
                drawSegment(4, 0, 7, 3);
                drawSegment(7, 4, 4, 7);
                drawSegment(3, 7, 0, 4);
                break;
            case 6:
                drawSegment(5, 2, 5, 1);
                drawSegment(4, 1, 3, 1);
                drawSegment(2, 2, 5, 5);
                drawSegment(2, 3, 2, 3);
                drawSegment(5, 4, 5, 4);
                drawSegment(4, 6, 3, 6);
                drawSegment(2, 6, 2, 5);
                break;
        }
    }
    public void setShape(int shape) {
        // Setting the same value again, for example 3 then 3, leaves the flag unchanged.
        if (shape != kind) {
            changed = true;
        }
        kind = shape;
    }
    // Reports whether the shape changed since the last draw and clears the flag.
    boolean takeChanged() {
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }

    // Draws a line relative to the current drawing origin.
    private void drawSegment(int x1, int y1, int x2, int y2) {
        graphics.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }
}
