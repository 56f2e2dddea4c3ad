package ru.renrovio.me.b;

/**
 * Reaches the MIDlet's one Navigator, which registers itself here when it is built.
 */
public final class ScreenUtil {
  static Navigator navigator;

  private ScreenUtil() {
  }

  /**
   * The size of the page area.
   */
  public static int getWidth(Page page) {
    return navigator.pageWidth;
  }

  public static int getHeight(Page page) {
    return navigator.pageHeight;
  }

  /**
   * Fires select for the current page.
   */
  public static void select() {
    navigator.listener.onItemSelected(navigator, navigator.page);
  }
}
