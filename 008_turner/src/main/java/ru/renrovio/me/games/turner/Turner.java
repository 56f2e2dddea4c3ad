/*
 * Acts as the MIDlet that drives the game's screens through one Navigator frame. init loads the
 * string resources, creates the exit command and title, and shows a splash page; everything else
 * needs resources and display to be set first. The frame reports selections and closes through the
 * PageListener callbacks: selecting the splash opens the main menu, other selections are
 * dispatched on the selected item's type, and closing a page steps back one screen. Menus and the
 * board are built lazily and kept, while the info and help pages are rebuilt on each visit.
 */
package ru.renrovio.me.games.turner;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import ru.renrovio.me.a.PropertyFile;
import ru.renrovio.me.b.ImageScreen;
import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Navigator;
import ru.renrovio.me.b.Page;
import ru.renrovio.me.b.PageListener;
import ru.renrovio.me.b.TextViewer;

public final class Turner extends MIDlet implements CommandListener, PageListener {
  public static String gameName;
  public static final int BUILD_NUMBER = 9;
  public static final String VERSION = "1.3";
  public static String title;
  public static final String COPYRIGHT = "(c) Example Studio 2002 e-mail: info@studio.example www.studio.example";
  
  /**
   * Types of the level menu items, passed unchanged to Board.setLevel; each value differs from its
   * side length, and Board maps, for example, LEVEL_3 (4) to size 3.
   */
  public static final int LEVEL_3 = 4;
  public static final int LEVEL_4 = 5;
  public static final int LEVEL_5 = 6;
  public static final int LEVEL_6 = 7;
  public static final int LEVEL_7 = 8;
  public static final int LEVEL_8 = 9;

  private Display display;
  private Command exitCommand;
  private Navigator frame;
  private Board board;
  private MenuList mainMenu;
  private MenuList levelMenu;
  private TextViewer infoPage;
  private TextViewer helpPage;
  private ImageScreen splash;
  private String loadingText;
  /**
   * Package-visible so Board can read its win message from the same resources.
   */
  PropertyFile resources;

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    exitApp();
  }
  

  private void exitApp() {
    notifyDestroyed();
  }

  protected void pauseApp() {}

  /**
   * The frame is shown only when init reports a splash page; otherwise the error screen set by
   * showError stays current.
   */
  protected void startApp() throws MIDletStateChangeException {
    if (!init()) return;
    display.setCurrent(frame);
  }

  private boolean init() {
    // Loading runs only on the first call, while display is still null; later startApp calls skip
    // it and just show the frame again.
    if (display == null) {
      display = Display.getDisplay(this);

      try {
        resources = new PropertyFile("properties", "turner.properties");
        resources.load();

        exitCommand = new Command(resources.getString("exitCommand"), Command.EXIT, 1);
        gameName = resources.getString("gameName");
        title = gameName+" "+VERSION;
        loadingText = resources.getString("loadingString");
        showSplash();
      } catch (IOException ioe) {
        showError(ioe);
        return false;
      }

    }
    // After a failed first start there is no splash, and the error screen stays.
    return splash != null;
  }

  /**
   * The frame and the splash page are created once and reused, so returning here from the main
   * menu only switches the page.
   */
  private void showSplash() throws IOException {
    if (frame == null) {
      frame = new Navigator(display, Navigator.MODE_TITLED, Font.SIZE_SMALL, title, null);
      frame.setPageListener(this);
      frame.updateTitle();
    }

    if (splash == null) {
      Image img = Image.createImage("/icons/logonokia.png");
      splash = new ImageScreen(frame, resources.getString("pressAnyKey"), img);
    }
    
    frame.setPage(splash);
    frame.refresh();
  }

  private void showMainMenu() {
    try {
      frame.showLoading(loadingText);
      initMainMenu();
      // Restores the titled mode, since startLevel switches the frame to a different mode for the
      // board.
      frame.setMode(Navigator.MODE_TITLED);
      frame.setTitle(title);
      frame.updateTitle();
      frame.setPage(mainMenu);
      frame.refresh();
    } catch (IOException ioe) {
      showError(ioe);
    }
  }
  
  /**
   * Main menu item types 0 to 3 are the codes handleItem switches on.
   */
  private void initMainMenu() throws IOException {
    if (mainMenu == null) {
      mainMenu = new MenuList(frame, title, false, 0);
      MenuCell playItem = new MenuCell(resources.getString("playTitle"), 0);
      MenuCell helpItem = new MenuCell(resources.getString("helpTitle"), 1);
      MenuCell infoItem = new MenuCell(resources.getString("infoTitle"), 2);
      MenuCell exitItem = new MenuCell(resources.getString("exitTitle"), 3);

      mainMenu.setGridSize(2, 3);
      mainMenu.setVisibleSize(2, 3);
      mainMenu.setOptions(false, false, false);
      mainMenu.addItem(playItem);
      mainMenu.addItem(helpItem);
      mainMenu.addItem(infoItem);
      mainMenu.addItem(exitItem);
      mainMenu.prepare();
    }
  }

  private void showInfo() {
    frame.showLoading(loadingText);

    if (infoPage == null) {
      
      Vector data = new Vector();
      data.addElement(title);
      data.addElement(resources.getString("build")+" "+BUILD_NUMBER);
      data.addElement(COPYRIGHT);
      // The memory and platform figures are read when the page is built, so each visit after a
      // close shows current values.
      data.addElement(resources.getString("totalMemory")+" "+Runtime.getRuntime().totalMemory());
      data.addElement(resources.getString("freeMemory")+" "+Runtime.getRuntime().freeMemory());
      String plat = resources.getString("platform")+" "+System.getProperty("microedition.platform")+" "+System.getProperty("microedition.configuration")+" "+System.getProperty("microedition.profiles");
      data.addElement(plat);
      
      infoPage = new TextViewer(frame, resources.getString("infoTitle"), Font.SIZE_SMALL);
      infoPage.setLines(data);
    }
    
    frame.setTitle(title);
    frame.setPage(infoPage);
    frame.refresh();
  }

  private void showHelp() {
    frame.showLoading(loadingText);

    if (helpPage == null) {
      
      Vector data = new Vector();
      data.addElement(resources.getString("helpDesc"));
      
      helpPage = new TextViewer(frame, resources.getString("helpTitle"), Font.SIZE_SMALL);
      helpPage.setLines(data);
    }

    frame.setTitle(title);
    frame.setPage(helpPage);
    frame.refresh();
  }

  /**
   * Each level item carries its LEVEL constant as its type, which handleItem passes on to
   * startLevel.
   */
  private void initLevelMenu() {
    if (levelMenu == null) {
      levelMenu = new MenuList(frame, resources.getString("playTitle"), false, 0);
      MenuCell item3 = new MenuCell(resources.getString("3_3"), LEVEL_3);
      MenuCell item4 = new MenuCell(resources.getString("4_4"), LEVEL_4);
      MenuCell item5 = new MenuCell(resources.getString("5_5"), LEVEL_5);
      MenuCell item6 = new MenuCell(resources.getString("6_6"), LEVEL_6);
      MenuCell item7 = new MenuCell(resources.getString("7_7"), LEVEL_7);
      MenuCell item8 = new MenuCell(resources.getString("8_8"), LEVEL_8);

      levelMenu.setGridSize(2, 3);
      levelMenu.setVisibleSize(2, 3);
      levelMenu.setOptions(false, false, false);
      levelMenu.addItem(item3);
      levelMenu.addItem(item4);
      levelMenu.addItem(item5);
      levelMenu.addItem(item6);
      levelMenu.addItem(item7);
      levelMenu.addItem(item8);
      levelMenu.prepare();
    }
  }

  private void showLevelMenu() {
    initLevelMenu();
    frame.setMode(Navigator.MODE_TITLED);
    frame.setTitle(resources.getString("playTitle"));
    frame.setPage(levelMenu);
    frame.refresh();
  }

  /**
   * One Board is reused across levels; setLevel decides whether its grid must be rebuilt or only
   * cleared.
   */
  private void startLevel(int i) {
    try {
      frame.showLoading(loadingText);
      if (board == null) {
        board = new Board(frame, title, this);
      }
      board.setLevel(i);
      frame.setMode(3);
      frame.setPage(board);
    } catch (IOException ioe) {
      showError(ioe);
    }
  }

  /**
   * Called by Board on the first key after a win.
   */
  void backToLevels() {
    showLevelMenu();
  }


  /**
   * The alert waits for the user to dismiss it, after which the display moves on to the form,
   * whose exit command commandAction handles.
   */
  private void showError(Exception e) {
    String title = resources.getString("errorTitle");
    Alert alert = new Alert(title, e.getClass().getName()+": "+e.getMessage(), null, AlertType.ERROR);

    alert.setTimeout(Alert.FOREVER);
    Form form = new Form(title);
    // A failed load leaves no strings and no exit command: the form then offers a plain Exit.
    if (resources.getString("errorDesc") != null) form.append(resources.getString("errorDesc"));
    if (exitCommand == null) exitCommand = new Command("Exit", Command.EXIT, 1);
    form.addCommand(exitCommand);
    form.setCommandListener(this);
    display.setCurrent(alert, form);
  }

  public void onItemClosed(Navigator navigator, Page page) {
    onItemClosed(page);
  }

  /**
   * The splash has no items, so any selection on it opens the main menu; every other page goes
   * through handleItem.
   */
  public void onItemSelected(Navigator navigator, Page page) {
    if (page == splash) {
      showMainMenu();
    } else {
      handleItem(page);
    }
  }

  /**
   * Maps each page to the screen before it: info, help and level menu go to the main menu, the
   * board to the level menu, and the main menu to the splash.
   */
  private void onItemClosed(Page page) {
    // infoPage and helpPage are nulled after closing, so the next visit rebuilds them.
    if (page == infoPage) {
      showMainMenu();
      infoPage = null;
    } else if (page == helpPage) {
      showMainMenu();
      helpPage = null;
    } else if (page == levelMenu) {
      showMainMenu();
    } else if (page == board) {
      showLevelMenu();
    } else if (page == mainMenu) {
      try {
        showSplash();
      } catch (IOException ioe) {}
    }
  }

  /**
   * Only the exit command is acted on; any other command is ignored.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == exitCommand) {
      exitApp();
    }
  }

  /**
   * Selections on any page other than the two menus are ignored here, so a board selection reaches
   * only Board's own key handling.
   */
  private void handleItem(Page page) {

    if (page == mainMenu) {
      switch (mainMenu.getSelectedItem().getType()) {
        case 0:
          showLevelMenu();
          break;
        case 1:
          showHelp();
          break;
        case 2:
          showInfo();
          break;
        case 3:
          exitApp();
      }
    } else if (page == levelMenu) {
      startLevel(levelMenu.getSelectedItem().getType());
    }
  }
}
