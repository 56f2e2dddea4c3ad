package ru.renrovio.me.games.turner;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.MenuItem;

/**
 * A board cell: state 0 is white, any other state black. The cursor cell gets an inner square in
 * the opposite colour.
 */
class BoardCell extends MenuItem {
  public static final int SIZE = 10;

  BoardCell(String title, int state) {
    super(title, state, SIZE, SIZE);
    customPainted = true;
  }

  public void paint(Graphics g, int x, int y, boolean selected) {
    g.setColor(type == 0 ? 0xFFFFFF : 0);
    g.fillRect(x, y, SIZE, SIZE);
    g.setColor(0);
    g.drawRect(x, y, SIZE - 1, SIZE - 1);
    if (selected) {
      g.setColor(type == 0 ? 0 : 0xFFFFFF);
      g.drawRect(x + 2, y + 2, SIZE - 5, SIZE - 5);
    }
  }
}
