package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a GameScreen. iconIndex is its value: getType and setType use it.
 * GameScreen draws a customPaint sprite with drawBall and any other with drawCell, and sets its
 * row and column.
 */
public class Sprite {

	protected String title;
	protected int iconIndex;
	protected int width;
	protected int height;
	protected boolean customPaint;
	int row;
	int column;

	public Sprite(String title, int value, int width, int height) {
		this.title = title;
		this.iconIndex = value;
		this.width = width;
		this.height = height;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return iconIndex;
	}

	public void setType(int type) {
		this.iconIndex = type;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void drawCell(Graphics g, int x, int y, boolean hl) {
	}

	public void drawBall(Graphics g, int x, int y, boolean hl) {
	}
}
