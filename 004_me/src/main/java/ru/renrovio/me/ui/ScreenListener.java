package ru.renrovio.me.ui;

/**
 * Receives the context's back (done) and select events with the screen it shows.
 */
public interface ScreenListener {

	void onScreenDone(AppContext parent, Screen child);

	void onScreenSelected(AppContext parent, Screen child);
}
