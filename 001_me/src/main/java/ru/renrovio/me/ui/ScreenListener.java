/*
 * Callbacks a `Screen` makes on select and back, passing the focused widget.
 */
package ru.renrovio.me.ui;

public interface ScreenListener {
	
	void onSelect(Screen screen, Widget widget);

	public void onBack(Screen screen, Widget widget);
}
