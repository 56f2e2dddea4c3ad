package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a grid. type is its value: getValue and setValue use it. The grid draws a
 * selfPainted sprite with paint and any other with draw; the last argument marks the cursor cell.
 */
public class Sprite {

    protected String label;
    protected int type;
    protected int width;
    protected int height;
    protected boolean selfPainted;

    public Sprite(String label, int value, int width, int height) {
        this.label = label;
        this.type = value;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return type;
    }

    public void setValue(int value) {
        type = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void draw(Graphics g, int x, int y, boolean cursor) {
    }

    public void paint(Graphics g, int x, int y, boolean cursor) {
    }
}
