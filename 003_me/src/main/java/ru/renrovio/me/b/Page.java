package ru.renrovio.me.b;

import javax.microedition.lcdui.Graphics;

/**
 * Content shown by a Navigator. width and height hold what the subclass prepare last stored, and
 * the hooks default to doing nothing.
 */
public abstract class Page {
  protected Navigator parent;
  protected String title;
  protected int width;
  protected int height;

  public Page(Navigator parent, String title) {
    this.parent = parent;
    this.title = title;
  }

  /**
   * The navigator shows it in its bottom bar.
   */
  public String getTitle() {
    return title;
  }

  public void paint(Graphics g) {
  }

  public void prepare() {
  }

  public void onKeyPressed(int keyCode, int action) {
  }

  public void onKeyRepeated(int keyCode, int action) {
  }

  public void repaint() {
    parent.repaint();
  }
}
