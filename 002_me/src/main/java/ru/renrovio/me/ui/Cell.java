package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a ChoiceScreen. kind is its shape: getShape and setShape use it.
 */
public class Cell {

	protected String name;
	protected int kind;
	protected int width;
	protected int height;
	protected boolean enabled;

	public Cell(String name, int kind, int width, int height) {
		this.name = name;
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public int getShape() {
		return kind;
	}

	public void setShape(int shape) {
		kind = shape;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Subclasses draw the cell; selected marks the cursor cell.
	 */
	public void draw(Graphics g, int x, int y, boolean selected) {
	}
}
