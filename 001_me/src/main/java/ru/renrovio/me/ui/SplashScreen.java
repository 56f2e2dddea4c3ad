package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo screen. The screen shows the name in its bottom bar; the first key after each show fires
 * select.
 */
public class SplashScreen extends Widget {

	private Image image;
	private boolean fired;

	public SplashScreen(Screen screen, String name, Image image) {
		super(screen, name);
		this.image = image;
	}

	public void relayout() {
		this.width = this.screen.getWidgetWidth(this);
		this.height = this.screen.getWidgetHeight(this);
		this.fired = false;
	}

	/**
	 * A logo larger than the widget starts 1 px from the edge instead of being centred.
	 */
	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.width, this.height);
		int x = (this.width - this.image.getWidth()) / 2;
		int y = (this.height - this.image.getHeight()) / 2;
		g.drawImage(this.image, x <= 0 ? 1 : x, y <= 0 ? 1 : y, Graphics.TOP | Graphics.LEFT);
	}

	public void keyPressed(int keyCode, int gameAction) {
		if (!this.fired) {
			this.fired = true;
			this.screen.fireSelect();
		}
	}
}
