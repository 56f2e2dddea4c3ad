/*
 * Draws one 18x18 pixel board cell on a MIDP Graphics context using only a filled rectangle and
 * drawLine calls. The caller passes a screen position and a dark or light background flag to draw.
 * draw stores the position and context in fields so that the private genLine helper can turn
 * cell-relative offsets into screen coordinates. The inherited kind value picks the pattern drawn
 * inside the outline.
 */
package ru.renrovio.me.games.horsecourse;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.graphics.Sprite;

class Tile extends Sprite
{
	// Ширина спрайта
	public static final int WIDTH  = 18;
	// Высота спрайта
	public static final int HEIGHT = 18;

	// Экранная координата X
	private int x;
	// Экранная координата Y
	private int y;
	// Графический контекст
	private Graphics graphics;


	// Конструктор
	public Tile(String label, int kind)
	{
		// The size is fixed for every kind, and getCellWidth and getCellHeight report the same
		// values.
		super(label, kind, WIDTH, HEIGHT);

		// draw paints the whole cell rectangle before drawing any line, so no pixel of the cell is
		// left uncovered.
		opaque = true;
	}

	// Прорисовка
	public void draw(Graphics graphics, int screenX, int screenY, boolean darkBack)
	{
		// These fields must be set before any genLine call, because genLine reads them instead of
		// taking them as arguments.
		x     = screenX;
		y     = screenY;
		this.graphics = graphics;

		// Выводим фон
		if (darkBack) {graphics.setColor(0, 0, 0);} else {graphics.setColor(255, 255, 255);}
		graphics.fillRect(x, y, WIDTH, HEIGHT);

		// Выводим рамку
		if (darkBack)
		{
			// This colour stays in force for the corner marks, the outline and the pattern, so on
			// a dark background everything is white. On a light background the else branch makes
			// everything black.
			graphics.setColor(255, 255, 255);
			// Светлые уголки на тёмном фоне
			genLine(0, 0, 1, 0);
			genLine(0, 0, 0, 1);
			// Offsets run from 0 to 17 relative to the cell's top-left corner. With the cell at
			// screen (20, 30), this call becomes drawLine(37, 30, 36, 30), two pixels at the
			// top-right corner.
			genLine(17, 0, 16, 0);
			genLine(17, 0, 17, 1);
			genLine(17, 17, 17, 17);
			genLine(0, 17, 0, 17);
		}
		else {graphics.setColor(0, 0, 0);}

		// Контур ячейки
		genLine(1, 4, 1, 15);
		genLine(2, 16, 14, 16);
		genLine(15, 16, 16, 15);
		genLine(16, 15, 16, 4);

		// The top edge follows row 3 only from column 15 to 8. It then climbs through (7,2) and
		// (6,1) to row 1 and drops back to (1,3), forming a raised tab at the upper left.
		genLine(15, 3, 8, 3);
		genLine(7, 2, 6, 1);
		genLine(5, 1, 3, 1);
		genLine(2, 2, 1, 3);

		// Kinds 0 to 4 and 6 to 10 each add their own pixel pattern. Kind 5 or any other value
		// matches no case and leaves only the background and outline.
		switch (kind)
		{
			case 0:
				genLine(6, 14, 12, 14);
				genLine(6, 13, 12, 13);
				genLine(7, 12, 11, 12);
				genLine(8, 11, 11, 11);
				genLine(8, 10, 11, 10);
				genLine(7, 9, 12, 9);
				genLine(6, 8, 12, 8);
				genLine(9, 7, 11, 7);
				genLine(7, 7, 7, 7);
				genLine(8, 6, 10, 6);
				genLine(10, 5, 10, 5);
				break;
			case 1:
				genLine(8, 5, 11, 5);
				genLine(7, 6, 8, 6);
				genLine(7, 7, 8, 7);
				genLine(11, 6, 11, 9);
				genLine(12, 6, 12, 8);
				genLine(10, 10, 10, 11);
				genLine(9, 11, 9, 11);
				genLine(9, 13, 10, 13);
				genLine(9, 14, 10, 14);
				break;
			case 2:
				genLine(9, 5, 10, 5);
				genLine(9, 6, 10, 6);
				genLine(8, 8, 10, 8);
				genLine(8, 13, 11, 13);
				genLine(9, 9, 9, 12);
				genLine(10, 9, 10, 12);
				break;
			case 3:
				genLine(4, 6, 5, 6);
				genLine(4, 7, 5, 7);
				genLine(7, 6, 13, 6);
				genLine(4, 9, 5, 9);
				genLine(4, 10, 5, 10);
				genLine(7, 9, 13, 9);
				genLine(4, 12, 5, 12);
				genLine(4, 13, 5, 13);
				genLine(7, 12, 13, 12);
				break;
			case 4:
				genLine(4, 9, 4, 10);
				genLine(5, 8, 5, 11);
				genLine(6, 7, 6, 12);
				genLine(7, 6, 7, 13);
				genLine(8, 5, 8, 14);
				genLine(9, 9, 9, 10);
				genLine(10, 8, 10, 11);
				genLine(11, 7, 11, 12);
				genLine(12, 6, 12, 13);
				genLine(13, 5, 13, 14);
				genLine(14, 11, 14, 8);
				break;
			case 6:
				genLine(6, 7, 6, 12);
				genLine(7, 6, 7, 13);
				genLine(8, 6, 10, 6);
				genLine(8, 9, 10, 9);
				genLine(8, 13, 10, 13);
				genLine(10, 10, 10, 12);
				genLine(11, 10, 11, 12);
				break;
			case 7:
				genLine(6, 6, 11, 6);
				genLine(9, 8, 9, 13);
				genLine(8, 11, 8, 13);
				genLine(10, 7, 10, 10);
				genLine(11, 7, 11, 7);
				break;
			case 8:
				genLine(7, 6, 10, 6);
				genLine(7, 13, 10, 13);
				genLine(7, 7, 7, 12);
				genLine(10, 7, 10, 12);
				genLine(8, 9, 9, 9);
				genLine(6, 7, 6, 8);
				genLine(11, 7, 11, 8);
				genLine(6, 10, 6, 12);
				genLine(11, 10, 11, 12);
				break;
			case 9:
				genLine(6, 7, 6, 9);
				genLine(7, 6, 7, 10);
				genLine(8, 6, 9, 6);
				genLine(8, 10, 9, 10);
				genLine(10, 6, 10, 13);
				genLine(11, 7, 11, 12);
				genLine(7, 13, 9, 13);
				break;
			case 10:
				genLine(4, 6, 4, 12);
				genLine(5, 6, 5, 12);
				genLine(3, 7, 3, 7);
				genLine(3, 13, 6, 13);
				genLine(9, 7, 9, 12);
				genLine(10, 6, 10, 13);
				genLine(13, 6, 13, 13);
				genLine(14, 7, 14, 12);
				genLine(11, 6, 12, 6);
				genLine(11, 13, 12, 13);
				break;
		}
		graphics = null;
	}

	// Вывод линии на экран
	private void genLine(int x1, int y1, int x2, int y2)
	{
		// drawLine includes both endpoints, so equal start and end points plot a single pixel.
		graphics.drawLine(x+x1, y+y1, x+x2, y+y2);
	}

	public int getCellWidth() {return WIDTH;}

	public int getCellHeight() {return HEIGHT;}
}
