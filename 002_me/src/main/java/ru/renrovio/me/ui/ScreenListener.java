package ru.renrovio.me.ui;

/**
 * Receives the manager's back and select events with the screen it shows.
 */
public interface ScreenListener {

	void onScreenDismissed(ScreenManager manager, Screen screen);

	void onScreenSelected(ScreenManager manager, Screen screen);
}
