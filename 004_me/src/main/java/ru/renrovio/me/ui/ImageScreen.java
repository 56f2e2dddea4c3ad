/*
 * Paints one image centred on a white background and asks the host to finish on the first key
 * press after prepare.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScreen extends Screen {

	protected Image image;
	protected boolean drawn = false;

	public ImageScreen(AppContext parent, String title, Image image) {
		super(parent, title);
		this.image = image;
	}
	
	public void paint(Graphics g) {
		if (image == null) return;
		int width = context.getWidth(this);
		int height = context.getHeight(this);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		int posx = (width - imgWidth) / 2;
		int posy = (height - imgHeight) / 2;
		// Clamps to 1 when the image is as wide or tall as the area, so a larger image is drawn
		// from near the top-left corner.
		if (posx <= 0) posx = 1;
		if (posy <= 0) posy = 1;
		/*Draw image in the center of screen*/
		g.drawImage(image, posx, posy, Graphics.TOP | Graphics.LEFT);
	}
	
	public void prepare() {
		drawn = false;
	}
	
	public void handleKeyPress(int keyCode, int gameAction) {
		if (!drawn) {
			drawn = true;
			context.finish();
		}
	}
	
}
