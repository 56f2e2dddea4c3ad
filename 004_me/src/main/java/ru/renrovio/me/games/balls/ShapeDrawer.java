package ru.renrovio.me.games.balls;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Sprite;

/**
 * Cell sprite that draws its glyph from short line segments on a black or white background.
 */
public class ShapeDrawer extends Sprite {
	
	/*For ease of use*/
	private boolean highlighted = false;
	private int originX, originY;
	private Graphics graphics;
	
	public ShapeDrawer(String title, int shape, int width, int height) {
		super(title, shape, width, height);
	}

	public void drawCell(Graphics g, int x, int y, boolean hl) {
		
		/*Выделенная ячейка всегда рисуется на черном фоне*/
		if ( highlighted ) hl = true;
		
		/*Сохранить для удобства*/
		originX = x;
		originY = y;
		// drawShape and drawSegment use the saved graphics and origin, so they only work after
		// drawCell has set them.
		graphics = g;

		if ( hl ) {
			/*Выводим это с черным фоном*/
			g.setColor(0, 0, 0);
			g.fillRect(originX, originY, width, height);
			/*To fill ball color*/
			g.setColor(255, 255, 255);
			// The glyph starts 1 px inside the cell, and the origin is moved back before the
			// border is drawn.
			originX++;
			originY++;
			drawShape();
		} else {
			/*И с белым фоном*/
			g.setColor(255, 255, 255);
			g.fillRect(originX, originY, width, height);
			/*To fill ball color*/
			g.setColor(0, 0, 0);
			originX++;
			originY++;
			drawShape();
		}
		/*To draw rect*/
		g.setColor(0, 0, 0);
		originX--;
		originY--;
		// drawRect covers width + 1 by height + 1 pixels.
		g.drawRect(originX, originY, width, height);

	}

	/**
	 * Sets flag highlighted.
	 * Highlighted cell will always be drawn on a black background
	 * @param highlighted
	 */
	void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	/**
	 * Used to draw all needed shapes
	 */
	public void drawShape() {
		// Glyphs use offsets 0 to 6 from the shifted origin, so a cell needs at least 8 px. Values
		// outside 1 to 6 draw only the background and border.
		switch (getType()) {
		case 1:
			drawSegment(1, 1, 5, 1);
			drawSegment(1, 5, 5, 5);
			drawSegment(1, 2, 1, 4);
			drawSegment(5, 2, 5, 4);
			break;
		case 2:
			drawSegment(0, 5, 6, 5);
			drawSegment(1, 4, 1, 3);
			drawSegment(2, 2, 2, 1);
			// A segment with equal ends draws one pixel.
			drawSegment(3, 0, 3, 0);
			drawSegment(4, 1, 4, 2);
			drawSegment(5, 3, 5, 4);
			break;
		case 3:
			drawSegment(2, 1, 4, 1);
			drawSegment(2, 5, 4, 5);
			drawSegment(1, 2, 5, 2);
			drawSegment(1, 3, 5, 3);
			drawSegment(1, 4, 5, 4);
			break;
		case 4:
			drawSegment(1, 1, 5, 1);
			drawSegment(2, 2, 4, 2);
			drawSegment(3, 3, 3, 4);
			drawSegment(2, 4, 4, 4);
			drawSegment(1, 5, 5, 5);
			break;
		case 5:
			drawSegment(0, 3, 3, 0);
			drawSegment(4, 1, 6, 3);
			drawSegment(5, 4, 3, 6);
			drawSegment(3, 6, 1, 4);
			break;
		case 6:
			drawSegment(1, 1, 5, 1);
			drawSegment(1, 5, 5, 5);
			drawSegment(2, 2, 4, 4);
			break;
		default:
		}
		
	}
	
	private void drawSegment(int x1, int y1, int x2, int y2) {
		graphics.drawLine(originX + x1, originY + y1,
				            originX + x2, originY + y2);
	}
	
}
