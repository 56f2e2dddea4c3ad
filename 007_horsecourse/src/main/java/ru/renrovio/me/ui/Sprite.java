package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A Menu cell: a CanvasItem whose value is its state and whose paint hook is draw.
 */
public class Sprite extends CanvasItem
{
    protected boolean visible;

    public Sprite(String label, int value, int width, int height)
    {
        super(label, value, width, height);
    }

    public int getValue()
    {
        return getState();
    }

    public void setValue(int value)
    {
        setState(value);
    }

    public void drawCell(Graphics g, int x, int y, boolean highlighted)
    {
        draw(g, x, y, highlighted);
    }

    /**
     * Subclasses draw the cell; selected marks the cursor cell.
     */
    public void draw(Graphics g, int x, int y, boolean selected)
    {
    }
}
