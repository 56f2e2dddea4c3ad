package ru.renrovio.me.games.turner;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import ru.renrovio.me.b.d;
import ru.renrovio.me.b.e;
import ru.renrovio.me.b.f;

/**
 * The LEVEL_ values double as level-menu item ids. handleItem passes the selected id to
 * Board.setLevel, which turns LEVEL_n into an n by n grid.
 */
public final class Turner extends MIDlet implements CommandListener, d {
  public static String gameName;
  public static final int BUILD_NUMBER = 9;
  public static final String VERSION = "1.3";
  public static String title;
  public static final String COPYRIGHT = "(c) Example Studio 2002 e-mail: info@studio.example www.studio.example";
  
  /**
   * These must stay in step with the six values Board.setLevel checks. Any other id leaves the
   * board size unchanged.
   */
  public static final int LEVEL_3 = 4;
  public static final int LEVEL_4 = 5;
  public static final int LEVEL_5 = 6;
  public static final int LEVEL_6 = 7;
  public static final int LEVEL_7 = 8;
  public static final int LEVEL_8 = 9;

  private Display display;
  private Command exitCommand;
  private ru.renrovio.me.b.c frame;
  private Board board;
  private e mainMenu;
  private e levelMenu;
  private ru.renrovio.me.b.a infoForm;
  private ru.renrovio.me.b.a helpForm;
  private f splash;
  private String loadingText;
  ru.renrovio.me.a.a resources;

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    exitApp();
  }
  

  private void exitApp() {
    notifyDestroyed();
  }

  protected void pauseApp() {}

  protected void startApp() throws MIDletStateChangeException {
    if (!init()) return;
    display.setCurrent(frame);
  }

  /**
   * Runs only once, while display is null, so later startApp calls after a pause reuse the
   * existing screens. Returns false when resources fail to load, so nothing is shown.
   */
  private boolean init() {
    if (display == null) {
      display = Display.getDisplay(this);

      try {
        resources = new ru.renrovio.me.a.a("properties", "turner.properties");
        resources.if_();

        exitCommand = new Command(resources.if__2("exitCommand"), Command.EXIT, 1);
        gameName = resources.if__2("gameName");
        // Built from the resource gameName plus VERSION, for example gameName + " 1.3".
        title = gameName+" "+VERSION;
        loadingText = resources.if__2("loadingString");
        showSplash();
      } catch (IOException ioe) {
        showError(ioe);
        return false;
      }

    }
    return true;
  }

  private void showSplash() throws IOException {
    // The frame is created once and shared by every screen.
    if (frame == null) {
      frame = new ru.renrovio.me.b.c(display, 1, 8, title, null);
      frame.a(this);
      frame.try_();
    }

    if (splash == null) {
      Image img = Image.createImage("/icons/logonokia.png");
      splash = new f(frame, resources.if__2("pressAnyKey"), img);
    }
    
    frame.if__2(splash);
    frame.if__3();
  }

  /**
   * Any IOException from building the menu goes to the error alert.
   */
  private void showMainMenu() {
    try {
      frame.if_(loadingText);
      initMainMenu();
      frame.a(1);
      frame.a(title);
      frame.try_();
      frame.if__2(mainMenu);
      frame.if__3();
    } catch (IOException ioe) {
      showError(ioe);
    }
  }
  
  private void initMainMenu() throws IOException {
    if (mainMenu == null) {
      mainMenu = new e(frame, title, false, 0);
      c playItem = new c(resources.if__2("playTitle"), 0);
      c helpItem = new c(resources.if__2("helpTitle"), 1);
      c infoItem = new c(resources.if__2("infoTitle"), 2);
      c exitItem = new c(resources.if__2("exitTitle"), 3);

      // Item ids 0 to 3 must match the cases in handleItem's switch.
      mainMenu.int__2(2, 3);
      mainMenu.goto_(2, 3);
      mainMenu.a(false, false, false);
      mainMenu.if__6(playItem);
      mainMenu.if__6(helpItem);
      mainMenu.if__6(infoItem);
      mainMenu.if__6(exitItem);
      mainMenu.do__2();
    }
  }

  private void showInfo() {
    frame.if_(loadingText);

    // Built lazily. onItemClosed drops it, so the memory figures are read again on every visit.
    if (infoForm == null) {
      
      Vector data = new Vector();
      data.addElement(title);
      data.addElement(resources.if__2("build")+" "+BUILD_NUMBER);
      data.addElement(COPYRIGHT);
      data.addElement(resources.if__2("totalMemory")+" "+Runtime.getRuntime().totalMemory());
      data.addElement(resources.if__2("freeMemory")+" "+Runtime.getRuntime().freeMemory());
      String plat = resources.if__2("platform")+" "+System.getProperty("microedition.platform")+" "+System.getProperty("microedition.configuration")+" "+System.getProperty("microedition.profiles");
      data.addElement(plat);
      
      infoForm = new ru.renrovio.me.b.a(frame, resources.if__2("infoTitle"), 8);
      infoForm.a(data);
    }
    
    frame.a(title);
    frame.if__2(infoForm);
    frame.if__3();
  }

  private void showHelp() {
    frame.if_(loadingText);

    if (helpForm == null) {
      
      Vector data = new Vector();
      data.addElement(resources.if__2("helpDesc"));
      
      helpForm = new ru.renrovio.me.b.a(frame, resources.if__2("helpTitle"), 8);
      helpForm.a(data);
    }

    frame.a(title);
    frame.if__2(helpForm);
    frame.if__3();
  }

  private void initLevelMenu() {
    if (levelMenu == null) {
      levelMenu = new e(frame, resources.if__2("playTitle"), false, 0);
      c item3 = new c(resources.if__2("3_3"), LEVEL_3);
      c item4 = new c(resources.if__2("4_4"), LEVEL_4);
      c item5 = new c(resources.if__2("5_5"), LEVEL_5);
      c item6 = new c(resources.if__2("6_6"), LEVEL_6);
      c item7 = new c(resources.if__2("7_7"), LEVEL_7);
      c item8 = new c(resources.if__2("8_8"), LEVEL_8);

      levelMenu.int__2(2, 3);
      levelMenu.goto_(2, 3);
      levelMenu.a(false, false, false);
      levelMenu.if__6(item3);
      levelMenu.if__6(item4);
      levelMenu.if__6(item5);
      levelMenu.if__6(item6);
      levelMenu.if__6(item7);
      levelMenu.if__6(item8);
      levelMenu.do__2();
    }
  }

  private void showLevelMenu() {
    initLevelMenu();
    frame.a(1);
    frame.a(resources.if__2("playTitle"));
    frame.if__2(levelMenu);
    frame.if__3();
  }

  /**
   * One Board is created and reused across levels. setLevel resizes or clears it.
   */
  private void startLevel(int i) {
    try {
      frame.if_(loadingText);
      if (board == null) {
        board = new Board(frame, title, this);
      }
      board.setLevel(i);
      frame.a(3);
      frame.if__2(board);
    } catch (IOException ioe) {
      showError(ioe);
    }
  }

  /**
   * Called by Board once a solved puzzle is dismissed.
   */
  void backToLevels() {
    showLevelMenu();
  }


  private void showError(Exception e) {
    String title = resources.if__2("errorTitle");
    Alert alert = new Alert(title, e.getClass().getName()+": "+e.getMessage(), null, AlertType.ERROR);

    // The alert stays until dismissed, then the form with the exit command takes over.
    alert.setTimeout(Alert.FOREVER);
    Form form = new Form(title);
    form.append(resources.if__2("errorDesc"));
    form.addCommand(exitCommand);
    form.setCommandListener(this);
    display.setCurrent(alert, form);
  }

  public void a(ru.renrovio.me.b.c c, ru.renrovio.me.b.b b) {
    onItemClosed(b);
  }

  /**
   * A selection on the splash opens the main menu. Any other selection goes to handleItem.
   */
  public void if_(ru.renrovio.me.b.c c, ru.renrovio.me.b.b b) {
    if (b == splash) {
      showMainMenu();
    } else {
      handleItem(b);
    }
  }

  private void onItemClosed(ru.renrovio.me.b.b b) {
    // infoForm and helpForm are nulled after closing, so the next visit rebuilds them.
    if (b == infoForm) {
      showMainMenu();
      infoForm = null;
    } else if (b == helpForm) {
      showMainMenu();
      helpForm = null;
    } else if (b == levelMenu) {
      showMainMenu();
    } else if (b == board) {
      showLevelMenu();
    } else if (b == mainMenu) {
      // Closing the main menu returns to the splash. A failure to load the image is ignored here.
      try {
        showSplash();
      } catch (IOException ioe) {}
    }
  }

  public void commandAction(Command c, Displayable d) {
    if (c == exitCommand) {
      exitApp();
    }
  }

  private void handleItem(ru.renrovio.me.b.b b) {

    if (b == mainMenu) {
      // Cases follow the item ids given in initMainMenu.
      switch (mainMenu.else_().try_()) {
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
    } else if (b == levelMenu) {
      startLevel(levelMenu.else_().try_());
    }
  }
}
