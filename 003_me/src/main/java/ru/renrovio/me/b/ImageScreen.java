/*
 * Shows one image centred on a white page; the first key press after prepare calls
 * ScreenUtil.select once, and further presses do nothing until prepare clears the flag.
 */
package ru.renrovio.me.b;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScreen extends Page {
  protected Image image;
  protected boolean pressed = false;

  public ImageScreen(Navigator parent, String title, Image image) {
    super(parent, title);
    this.image = image;
  }

  public void paint(Graphics g) {
    if(image != null) {
      int w = ScreenUtil.getWidth(this);
      int h = ScreenUtil.getHeight(this);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, w, h);
      int x = ((w - image.getWidth()) / 2);
      // An image wider than the page gives a negative x, so it is pinned to 1.
      if(x <= 0) x = 1;
      int y = ((h - image.getHeight()) / 2);
      if(y <= 0) y = 1;

      g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }
  }

  public void prepare() {
    pressed = false;
  }

  public void onKeyPressed(int keyCode, int action) {
    if(!pressed) {
      pressed = true;
      ScreenUtil.select();
    }
  }
}
