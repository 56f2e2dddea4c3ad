package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Content shown by an AppContext. width and height hold what the subclass prepare last stored,
 * and the hooks default to doing nothing.
 */
public abstract class Screen {

	protected AppContext context;
	protected String title;
	protected int width;
	protected int height;

	public Screen(AppContext parent, String title) {
		this.context = parent;
		this.title = title;
	}

	/**
	 * The context shows it in its bottom bar.
	 */
	public String getTitle() {
		return title;
	}

	public void prepare() {
	}

	public void paint(Graphics g) {
	}

	public void handleKeyPress(int keyCode, int gameAction) {
	}

	public void handleKeyRepeat(int keyCode, int gameAction) {
	}

	public void refresh() {
		context.repaint();
	}
}
