/*
 * Sizes a menu entry to its title in the small system font with a 3-pixel margin left and right
 * and 2 pixels above and below, then paints it as a framed box whose fill and text colours swap
 * under the cursor.
 */
package ru.renrovio.me.games.turner;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.MenuItem;

/**
 * A menu entry: its title in a frame, white on black under the cursor.
 */
class MenuCell extends MenuItem {
  private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  MenuCell(String title, int id) {
    super(title, id, FONT.stringWidth(title) + 6, FONT.getHeight() + 4);
    customPainted = true;
  }

  public void paint(Graphics g, int x, int y, boolean selected) {
    g.setColor(selected ? 0 : 0xFFFFFF);
    g.fillRect(x, y, width, height);
    g.setColor(0);
    // Width minus 1 keeps the outline inside the filled box.
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(selected ? 0xFFFFFF : 0);
    g.setFont(FONT);
    g.drawString(title, x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
  }
}
