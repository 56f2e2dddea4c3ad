package ru.renrovio.me.b;

/**
 * Receives the navigator's back (closed) and select events with the page it shows.
 */
public interface PageListener {

  void onItemClosed(Navigator navigator, Page page);

  void onItemSelected(Navigator navigator, Page page);
}
