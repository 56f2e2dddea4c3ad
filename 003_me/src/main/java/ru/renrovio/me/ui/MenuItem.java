package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cell of a MenuList. type is its id on a menu and its state on a board. Unless a subclass paints
 * itself (customPainted), the cell draws its focused image under the cursor and its image
 * elsewhere.
 */
public class MenuItem {
  protected String title;
  protected int type;
  protected Image image;
  protected Image focusedImage;
  protected int width;
  protected int height;
  protected boolean customPainted;

  public MenuItem(String title, int type, Image image, Image focusedImage) {
    this(title, type, image.getWidth(), image.getHeight());
    this.image = image;
    this.focusedImage = focusedImage;
  }

  public MenuItem(String title, int type, int width, int height) {
    this.title = title;
    this.type = type;
    this.width = width;
    this.height = height;
  }

  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public void setFocusedImage(Image focusedImage) {
    this.focusedImage = focusedImage;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void paint(Graphics g, int x, int y, boolean selected) {
    Image img = selected ? focusedImage : image;
    if(img != null) {
      g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
