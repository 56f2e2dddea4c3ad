package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A primitive image viewer. Simply a screen that shows a picture.
 * By default, it centers it.
 */
public class ImageScreen extends Screen {
	protected Image image;
	protected boolean dismissed = false;
	
	/**
	 * Passed in an Image is not cloned.
	 * Caller must make sure it is unchangable.
	 */
	public ImageScreen(ScreenManager manager, String title, Image image) {
		super(manager, title);
		this.image = image;
	}
	
	public void paint(Graphics g) {
		if (image != null) {
			int width = manager.getWidth(this);
			int height = manager.getHeight(this);
			
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
			                
			int marginX = (width - image.getWidth())/2;
			// An image at least as wide or tall as the screen is placed 1 px from the left or top
			// edge, so its excess is cut off on the right or bottom.
			if (marginX <= 0) marginX = 1;
			int marginY = (height - image.getHeight())/2;
			if (marginY <= 0) marginY = 1;

            g.drawImage(image, marginX, marginY, Graphics.TOP | Graphics.LEFT);
		}
	}
		
	public void layout() {
		// Dismissal is re-armed each time the screen is laid out again.
		dismissed = false;
	}
	
	public void onKey(int c, int a) {
		// Only the first key after layout dismisses the screen; later keys do nothing.
		if (!dismissed) {
			dismissed = true;
			manager.dismiss();
		}
	}
}
