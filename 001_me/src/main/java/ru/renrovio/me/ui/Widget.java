/*
 * Base for content a `Screen` lays out and draws. It holds the owning screen, the name shown in
 * the bar, and the size a subclass sets in `relayout`. Repaint requests go through the screen,
 * which maps them to the widget's pane. The base `paint`, `relayout` and key handlers do nothing
 * until a subclass overrides them.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	
	protected Screen screen;
	protected String name;
	/**
	 * Stays 0 until a subclass `relayout` sets it.
	 */
	protected int width;
	protected int height;
	protected boolean visible=false;

	public Widget(Screen screen, String name) {
		this.screen = screen;
		this.name = name;
	}

	public void paint(Graphics g) {
	}

	public void repaint() {
		this.screen.repaintWidget(this);
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}

	public void repaintRegion(int x, int y, int width, int height) {
		this.screen.repaintWidgetRegion(this, x, y, width, height);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public Screen getScreen() {
		return this.screen;
	}

	public void relayout() {
	}

	public void keyPressed(int keyCode, int gameAction) {
	}

	public void keyReleased(int keyCode, int gameAction) {
	}

	public void keyRepeated(int keyCode, int gameAction) {
	}
}
