package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Content shown by a ScreenManager. width and height hold what the subclass layout last stored,
 * and the hooks default to doing nothing.
 */
public abstract class Screen {

	protected ScreenManager manager;
	protected String title;
	protected int width;
	protected int height;

	public Screen(ScreenManager manager, String title) {
		this.manager = manager;
		this.title = title;
	}

	/**
	 * The manager shows it in its bottom bar.
	 */
	public String getTitle() {
		return title;
	}

	public void paint(Graphics g) {
	}

	public void layout() {
	}

	public void onKey(int keyCode, int gameAction) {
	}

	public void onKeyRepeat(int keyCode, int gameAction) {
	}

	public void repaint() {
		manager.repaint();
	}
}
