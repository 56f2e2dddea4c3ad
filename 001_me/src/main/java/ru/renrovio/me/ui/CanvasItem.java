package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cell of a GameCanvas. kind is the cell's state: getState and setState read and write it,
 * and subclasses draw from it. GameCanvas.addItem sets row and col.
 */
public class CanvasItem {

	protected String label;
	protected int kind;
	protected int width;
	protected int height;
	protected Image image;
	protected Image highlightedImage;
	int row;
	int col;

	public CanvasItem(String label, int kind, Image image, Image highlightedImage) {
		this(label, kind, image.getWidth(), image.getHeight());
		this.image = image;
		this.highlightedImage = highlightedImage;
	}

	public CanvasItem(String label, int kind, int width, int height) {
		this.label = label;
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	public int getState() {
		return this.kind;
	}

	public void setState(int state) {
		this.kind = state;
	}

	public int getRow() {
		return this.row;
	}

	public int getCol() {
		return this.col;
	}

	/**
	 * Draws the highlighted image on the cursor cell and the plain image elsewhere.
	 */
	public void drawCell(Graphics g, int x, int y, boolean highlighted) {
		Image img = highlighted ? this.highlightedImage : this.image;
		if (img != null) {
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
