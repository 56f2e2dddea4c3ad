/*
 * Runs the peg game as a MIDlet: startApp loads the property strings once, builds one shared
 * Navigator and shows a splash page, and after that the PageListener callbacks drive the screen
 * changes. Selecting the splash opens the main menu, whose cell types 0 to 3 choose games, help,
 * info or exit; a games-menu cell's type is passed to PegBoard.loadLevel as the level id. Closing
 * a page steps back one level: info, help and games go to the main menu, the board to the games
 * menu, the main menu to the splash. Menus and the board are built on first use and reused, but
 * the info and help pages are dropped on close and rebuilt.
 */
package ru.renrovio.me.games.pegged;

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

public final class Pegged extends MIDlet implements CommandListener, PageListener {
  public static final int BUILD = 22;
  public static final String VERSION = "1.3";
  public static final String COPYRIGHT = "(c) Studio 2002 e-mail: info@studio.example www.studio.example";

  public String gameName;
  public String title;

  /**
   * Level ids, 4 to 10, stored as games-menu cell types and handed to PegBoard.loadLevel; they do
   * not overlap the main-menu types 0 to 3.
   */
  static final int GAME_CROSS = 4;
  static final int GAME_PLUS = 5;
  static final int GAME_FIREPLACE = 6;
  static final int GAME_ARROW = 7;
  static final int GAME_PYRAMID = 8;
  static final int GAME_DIAMOND = 9;
  static final int GAME_SOLITAIRE = 10;

  private Display display;
  private Command exitCommand;
  private Navigator gameCanvas;
  private PegBoard board;
  private MenuList mainMenu;
  private MenuList gamesMenu;
  private TextViewer infoList;
  private TextViewer helpList;
  private ImageScreen pressKeyScreen;
  PropertyFile resources;
  /**
   * Stays empty until init reads it from the properties.
   */
  private String loadingString = "";

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    exitApp();
  }

  private void exitApp() {
    notifyDestroyed();
  }

  protected void pauseApp() {
  }

  protected void startApp() throws MIDletStateChangeException {
    // When init fails, the error alert set by showError stays current instead of being replaced by
    // the navigator.
    if(!init()) {
      return;
    }
    display.setCurrent(gameCanvas);
  }

  private boolean init() {
    // display is set only here, so loading happens on the first call only, and a later startApp
    // skips straight to the splash check.
    if(display == null) {
      display = Display.getDisplay(this);
      try {
        /*
        * Load the properties file.
        */
        resources = new PropertyFile("properties", "pegged.properties");
        // resources is assigned before load, so if load throws, showError can still query it for
        // the error strings.
        resources.load();

        // Create the exit comand.
        exitCommand = new Command(resources.getString("exitCommand"),
            Command.EXIT, 1);

        // Get the properties.
        
        gameName = resources.getString("gameName");
        // For example, a gameName of "Pegs" gives the title "Pegs 1.3".
        title = gameName + " " + VERSION;

        loadingString = resources.getString("loadingString");

        showSplash();
      } catch(IOException e) {
        showError(e);
        return false;
      }
    }
    // After a failed first start there is no splash, and the error screen stays.
    return pressKeyScreen != null;
  }

  private void showSplash() throws IOException {
    // Create the navigator.
    if(gameCanvas == null) {
      // One navigator hosts every page; registering this MIDlet as listener routes its select and
      // close events back to onItemSelected and onItemClosed.
      gameCanvas = new Navigator(display, Navigator.MODE_TITLED, Font.SIZE_SMALL, title, null);
      // Add a page listener.
      gameCanvas.setPageListener(this);
      gameCanvas.updateTitle();
    }

    if(pressKeyScreen == null) {
      // Load the logo image.
      Image i = Image.createImage("/icons/logonokia.png");
      // createImage throws IOException if the logo resource is missing, which reaches the catch in
      // init.
      pressKeyScreen = new ImageScreen(gameCanvas, resources.getString("pressAnyKey"), i);
    }
    gameCanvas.setPage(pressKeyScreen);
    gameCanvas.refresh();
  }

  private void showMainMenu() {
    // The loading text stays up while createMainMenu builds the menu on first use.
    gameCanvas.showLoading(loadingString);

    // Create the menu.
    createMainMenu();
    gameCanvas.setMode(Navigator.MODE_TITLED);
    gameCanvas.setTitle(title);
    gameCanvas.updateTitle();

    gameCanvas.setPage(mainMenu);
    gameCanvas.refresh();
  }

  private void createMainMenu() {
    if(mainMenu == null) {
      mainMenu = new MenuList(gameCanvas, title, false, 0);
      // The second argument is the cell type that handleMenuChoice switches on: 0 play, 1 help, 2
      // info, 3 exit.
      PegCell playItem = new PegCell(resources.getString("playTitle"), 0);
      PegCell helpItem = new PegCell(resources.getString("helpTitle"), 1);
      PegCell infoItem = new PegCell(resources.getString("infoTitle"), 2);
      PegCell exitItem = new PegCell(resources.getString("exitTitle"), 3);

      // Six grid slots hold the four cells.
      mainMenu.setGridSize(2, 3);
      mainMenu.setVisibleSize(2, 3);
      mainMenu.setOptions(false, false, false);
      mainMenu.addItem(playItem);
      mainMenu.addItem(helpItem);
      mainMenu.addItem(infoItem);
      mainMenu.addItem(exitItem);
      // prepare runs only after all cells are added.
      mainMenu.prepare();
    }
  }

  private void showInfo() {
    gameCanvas.showLoading(loadingString);

    // Create the info page.
    if(infoList == null) {
      Vector infos = new Vector();
      infos.addElement(title);
      infos.addElement(resources.getString("build") + " " + BUILD);
      infos.addElement(COPYRIGHT);
      // Memory figures are read when the page is built; because handleItemClosed drops infoList,
      // the next opening reads them again.
      infos.addElement(resources.getString("totalMemory") + " " +
          Runtime.getRuntime().totalMemory());
      infos.addElement(resources.getString("freeMemory") + " " +
          Runtime.getRuntime().freeMemory());
      infos.addElement(resources.getString("platform") + " " +
          System.getProperty("microedition.platform") + " " + System.getProperty("microedition.configuration") + " " + System.getProperty("microedition.profiles"));

      // Uses the navigator font's size so the page text matches the rest of the screen.
      infoList = new TextViewer(gameCanvas, resources.getString("infoTitle"),
          gameCanvas.getFont().getSize());
      // setLines only stores the vector; wrapping into lines happens when the page is prepared.
      infoList.setLines(infos);
    }

    gameCanvas.setTitle(title);
    gameCanvas.setPage(infoList);
    gameCanvas.refresh();
  }

  private void showHelp() {

    gameCanvas.showLoading(loadingString);

    if(helpList == null) {
      Vector helps = new Vector();
      helps.addElement(resources.getString("helpDesc"));

      helpList = new TextViewer(gameCanvas, resources.getString("helpTitle"),
          gameCanvas.getFont().getSize());
      helpList.setLines(helps);
    }

    gameCanvas.setTitle(title);
    gameCanvas.setPage(helpList);
    gameCanvas.refresh();
  }

  private void createGamesMenu() {
    if(gamesMenu == null) {
      // This title is a fixed string; the title shown comes from playTitle, set in showGamesMenu.
      gamesMenu = new MenuList(gameCanvas, "Plays", false, 0);
      PegCell crossItem = new PegCell(resources.getString("cross"), GAME_CROSS);
      PegCell plusItem = new PegCell(resources.getString("plus"), GAME_PLUS);
      PegCell fireplaceItem = new PegCell(resources.getString("fireplace"), GAME_FIREPLACE);
      PegCell arrowItem = new PegCell(resources.getString("arrow"), GAME_ARROW);
      PegCell pyramidItem = new PegCell(resources.getString("piramid"), GAME_PYRAMID);
      PegCell diamondItem = new PegCell(resources.getString("diamond"), GAME_DIAMOND);
      PegCell solitaireItem = new PegCell(resources.getString("solitaire"),
          GAME_SOLITAIRE);

      // Eight slots hold the seven level cells.
      gamesMenu.setGridSize(2, 4);
      gamesMenu.setVisibleSize(2, 4);
      gamesMenu.setOptions(false, false, false);
      gamesMenu.addItem(crossItem);
      gamesMenu.addItem(plusItem);
      gamesMenu.addItem(fireplaceItem);
      gamesMenu.addItem(arrowItem);
      gamesMenu.addItem(pyramidItem);
      gamesMenu.addItem(diamondItem);
      gamesMenu.addItem(solitaireItem);
      gamesMenu.prepare();
    }
  }

  private void showGamesMenu() {
    createGamesMenu();
    gameCanvas.setMode(Navigator.MODE_TITLED);
    gameCanvas.setTitle(resources.getString("playTitle"));
    gameCanvas.setPage(gamesMenu);
    gameCanvas.refresh();
  }

  private void showGame(int id) {
    try {
      gameCanvas.showLoading(loadingString);
      // The board is created once, and each choice reloads it through loadLevel.
      if(board == null) {
        board = new PegBoard(gameCanvas, title, this);
      }
      board.loadLevel(id);

      gameCanvas.setMode(3);
      gameCanvas.setPage(board);
    } catch(IOException ex) {
      showError(ex);
    }
  }

  /**
   * Package-level entry point that lets other code in this package return to the games menu.
   */
  void returnToGames() {
    showGamesMenu();
  }

  /**
   * Show an error alert.
   *
   * @param cause cause of the error.
   */
  private void showError(Exception cause) {
    String errorTitle = resources.getString("errorTitle");
    // Display the error alarm.
    Alert error = new Alert(errorTitle,
        cause.getClass().getName() + ": " + cause.getMessage(), null,
        AlertType.ERROR);
    // With FOREVER the alert stays until the user dismisses it, and only then does setCurrent
    // switch to errorForm.
    error.setTimeout(Alert.FOREVER);
    // Show the exit command.
    Form errorForm = new Form(errorTitle);
    // A failed load leaves no strings and no exit command: the form then offers a plain Exit.
    if(resources.getString("errorDesc") != null)
      errorForm.append(resources.getString("errorDesc"));
    // A failed load leaves exitCommand null, so a plain Exit command is made here to keep the form
    // leavable.
    if(exitCommand == null)
      exitCommand = new Command("Exit", Command.EXIT, 1);
    errorForm.addCommand(exitCommand);
    errorForm.setCommandListener(this);
    display.setCurrent(error, errorForm);
  }

  public void onItemClosed(Navigator navigator, Page page) {
    handleItemClosed(page);
  }

  public void onItemSelected(Navigator navigator, Page page) {
    // A key press on the splash reaches this method through ImageScreen's select call.
    if(page == pressKeyScreen) {
      showMainMenu();
    } else {
      handleMenuChoice(page);
    }
  }

  private void handleItemClosed(Page page) {
    if(page == infoList) {
      showMainMenu();
      // Dropping the page after leaving it makes the next showInfo build a fresh page.
      infoList = null;
    } else if(page == helpList) {
      showMainMenu();
      helpList = null;
    } else if(page == gamesMenu) {
      showMainMenu();
    } else if(page == board) {
      showGamesMenu();
    } else
    if(page == mainMenu) {
      // When the main menu closes, pressKeyScreen already exists, so showSplash skips the image
      // load that could throw; the catch only satisfies the checked exception.
      try {
        showSplash();
      }catch(IOException e) {
        // ignore exceptions.
      }
    }
  }

  /**
   * Handle option menu actions.
   */
  public void commandAction(Command cmd, Displayable disp) {
    // The same command object serves both the error form and the navigator, so both exits end
    // here.
    if(cmd == exitCommand) {
      exitApp();
    }
  }

  private void handleMenuChoice(Page item) {
    if(item == mainMenu) {
      // The selected cell's type comes from the PegCell constructor in createMainMenu.
      switch(mainMenu.getSelectedItem().getType()) {
        case 0:
          showGamesMenu();
        break;
        case 1:
          showHelp();
        break;
        case 2:
          showInfo();
        break;
        case 3:
          exitApp();
        break;
      }
    } else if(item == gamesMenu) {
      // The cell type is one of the GAME_ constants and becomes the level id.
      showGame(gamesMenu.getSelectedItem().getType());
    }
  }
}
