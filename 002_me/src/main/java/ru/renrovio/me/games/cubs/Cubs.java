package ru.renrovio.me.games.cubs;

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

import ru.renrovio.me.util.PropertiesLoader;
import ru.renrovio.me.ui.ChoiceScreen;
import ru.renrovio.me.ui.ImageScreen;
import ru.renrovio.me.ui.PagedText;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScreenListener;
import ru.renrovio.me.ui.ScreenManager;

/**
 * This MIDlet drives all screens through one ScreenManager and reacts to its dismiss and select
 * callbacks.
 */
public final class Cubs extends MIDlet implements CommandListener, ScreenListener {

    public static final int           BUILD_NUMBER = 38;

    public static final String        VERSION = "1.3";

    public String                     gameName;

    public String                     title;

    public static final String        COPYRIGHT = "(c) Studio 2002 e-mail: info@studio.example www.studio.example";

    /**
     * Level values double as the shape values of the level menu cells. onMenuChoice() passes the
     * chosen value straight to startGame().
     */
    public static final int           EXPERT_LEVEL = 4;
    public static final int           INTERMEDIATE_LEVEL = 5;
    public static final int           BEGINNER_LEVEL = 6;
    public static final int           SUPER_LEVEL = 7;

    public static final int           MAX_LINES = 40;

    private Display                   display;
    private Command                   exitCommand;

    private ScreenManager             manager;

    /**
     * Game board.
     */
    private GameBoard                board;
    /**
     * Main menu.
     */
    private ChoiceScreen             mainMenu;
    /**
     * Level menu.
     */
    private ChoiceScreen             levelMenu;
    /**
     * Main info/about page.
     */
    private PagedText                 infoPage;
    /**
     * Help page.
     */
    private PagedText                 helpPage;
    /**
     * Splash screen.
     */
    private ImageScreen               splash;

    PropertiesLoader                  resources;

    private String                    loadingText = "";

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        quitGame();
    }

    /**
     * Exit the game.
     * From here onward, no further code of this instance of MIDlet will ever
     * be executed.
     */
    private void quitGame() {
        notifyDestroyed();
    }

    protected void pauseApp() {
        
    }

    protected void startApp() throws MIDletStateChangeException {
        // If loading fails, the error alert and form stay current and the manager is not shown.
        if (!initResources()) return;
        
        // Set main manager as the current display
        display.setCurrent(manager);
    }
    
    /**
     * Called at very beginning of application startup, loads the resource
     * strings and shows the splash screen.
     *
     * @return Whether successful.
     */
    private boolean initResources() {
        // Resources load only on the first startApp(); later calls, such as after a pause, reuse
        // them.
        if (display == null) {
            display = Display.getDisplay(this);

            try {
                // Load some global resources
                resources = new PropertiesLoader("properties", "cubs.properties");
                resources.load();

                exitCommand = new Command(resources.getString("exitCommand"), Command.EXIT, 1);
                gameName = resources.getString("gameName");
                title = gameName+" "+VERSION;
                loadingText = resources.getString("loadingString");
                
                // An IOException from the splash image is reported the same way as a failed
                // resource load.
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
     * Show the splash screen and manager.
     */
    private void showSplash() throws IOException {
        // The manager and splash are built once and reused each time the splash is shown again.
        if (manager == null) {
            manager = new ScreenManager(display, ScreenManager.MODE_TITLED, 8, title, null);
            manager.setListener(this);
            manager.updateHeader();
        }
        if (splash == null) {
            Image i = Image.createImage("/icons/logonokia.png");
            splash = new ImageScreen(manager, resources.getString("pressAnyKey"), i);
        }
        manager.setScreen(splash);
        manager.show();
    }

    /**
     * Show the main menu.
     */
    private void showMainMenu() {
        manager.showBusy(loadingText);
        createMainMenu();
        manager.setMode(ScreenManager.MODE_TITLED);
        manager.setTitle(title);
        manager.updateHeader();
        manager.setScreen(mainMenu);
        manager.show();
    }

    /**
     * Creates the main menu.
     */
    private void createMainMenu() {
        if (mainMenu == null) {
            mainMenu = new ChoiceScreen(manager, title, false, 0);

            // use global resources to create cells with the menu titles
            GlyphCell playM = new GlyphCell(resources.getString("playTitle"), 0);
            GlyphCell helpM = new GlyphCell(resources.getString("helpTitle"), 1);
            GlyphCell aboutM = new GlyphCell(resources.getString("infoTitle"), 2);
            GlyphCell quitM = new GlyphCell(resources.getString("exitTitle"), 3);

            mainMenu.setGridSize(2, 3);
            mainMenu.setVisibleSize(2, 3);
            mainMenu.setOptions(false, false, false);
            mainMenu.addItem(playM);
            mainMenu.addItem(helpM);
            mainMenu.addItem(aboutM);
            mainMenu.addItem(quitM);
            mainMenu.layout();
        }
    }

    /**
     * Shows the info or "about" window, building it if it is not cached.
     */
    private void showInfo() {
        manager.showBusy(loadingText);
        if (infoPage == null) {
            // Memory figures are read when the page is built. The page is dropped on leaving, so
            // each visit shows current values.
            Vector info = new Vector();
            info.addElement(title);
            info.addElement(resources.getString("build")+" "+BUILD_NUMBER);
            info.addElement(COPYRIGHT);
            info.addElement(resources.getString("totalMemory")+" "+Runtime.getRuntime().totalMemory());
            info.addElement(resources.getString("freeMemory")+" "+Runtime.getRuntime().freeMemory());
            info.addElement(resources.getString("platform")+" "
                                +System.getProperty("microedition.platform")+" "
                                +System.getProperty("microedition.configuration")+" "
                                +System.getProperty("microedition.profiles"));

            // The text uses the same font size as the manager.
            infoPage = new PagedText(manager, resources.getString("infoTitle"), manager.getFont().getSize());
            infoPage.setLines(info);
        }
        manager.setTitle(title);
        manager.setScreen(infoPage);
        manager.show();
    }

    /**
     * Shows the help.
     */
    private void showHelp() {
        manager.showBusy(loadingText);
        if (helpPage == null) {
            Vector help = new Vector();
            help.addElement(resources.getString("helpDesc"));
            helpPage = new PagedText(manager, resources.getString("helpTitle"), manager.getFont().getSize());
            helpPage.setLines(help);
        }
        manager.setTitle(title);
        manager.setScreen(helpPage);
        manager.show();
    }

    /**
     * Creates the game level menu.
     */
    private void createLevelMenu() {
        if (levelMenu == null) {
            levelMenu = new ChoiceScreen(manager, resources.getString("playTitle"), false, 0);

            // The shapes carry the level constants that startGame() receives.
            GlyphCell beginnerM = new GlyphCell(resources.getString("beginner"), BEGINNER_LEVEL);
            GlyphCell intermediateM = new GlyphCell(resources.getString("intermediate"), INTERMEDIATE_LEVEL);
            GlyphCell expertM = new GlyphCell(resources.getString("expert"), EXPERT_LEVEL);
            GlyphCell superM = new GlyphCell(resources.getString("super"), SUPER_LEVEL);

            levelMenu.setGridSize(1, 4);
            levelMenu.setVisibleSize(1, 4);
            levelMenu.setOptions(false, false, false);
            levelMenu.addItem(beginnerM);
            levelMenu.addItem(intermediateM);
            levelMenu.addItem(expertM);
            levelMenu.addItem(superM);
            levelMenu.layout();
        }
    }

    /**
     * Shows the level chooser.
     */
    private void showLevelMenu() {
        createLevelMenu();
        manager.setMode(ScreenManager.MODE_TITLED);
        manager.setTitle(resources.getString("playTitle"));
        manager.setScreen(levelMenu);
        manager.show();
    }

    /**
     * Begin to play the game.
     *
     * @param level Selected level.
     */
    private void startGame(int level) {
        try {
            manager.showBusy(loadingText);

            // One board is created and reused. startLevel() rebuilds its grid only when the
            // dimensions change.
            if (board == null) {
                board = new GameBoard(manager, title, this);
            }
            board.startLevel(level);
            // switch display mode and make sure graphical board is ready
            manager.setMode(3);
            manager.setScreen(board);
        } catch (IOException e) {
            showError(e);
        }
    }

    /**
     * Called by the board when a finished game is left; shows the level chooser.
     */
    void onPlayPressed() {
        showLevelMenu();
    }

    /**
     * Call this in order to show user exception that occured.
     *
     * @param e Exception to show user.
     */
    private void showError(Exception e) {
        String title = resources.getString("errorTitle");

        // Create both a regular form to allow to Exit, and an alert, so user can see the Exception
        Alert alert = new Alert(title, e.getClass().getName()+": "+e.getMessage(), null, AlertType.ERROR);
        // FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);

        Form form = new Form(title);
        // A failed load leaves no strings and no exit command: the form then offers a plain Exit.
        if (resources.getString("errorDesc") != null) form.append(resources.getString("errorDesc"));
        if (exitCommand == null) exitCommand = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(alert, form);
    }

    public void onScreenDismissed(ScreenManager manager, Screen screen) {
        onScreenFinished(screen);
    }

    public void onScreenSelected(ScreenManager manager, Screen selection) {
        // Selecting the splash leads to the main menu. Any other selection is treated as a menu
        // choice.
        if (selection == splash) {
            showMainMenu();
        } else {
            onMenuChoice(selection);
        }
    }
    
    /**
     * Called when a certain screen terminates its activity.
     *
     * @param screen Screen that finishes.
     */
    private void onScreenFinished(Screen screen) {
        if (screen == infoPage) {
            showMainMenu();
            // The page is dropped here so it is rebuilt on the next visit.
            infoPage = null;
        } else if (screen == helpPage) {
            showMainMenu();
            helpPage = null;
        } else if (screen == levelMenu) {
            showMainMenu();
        } else if (screen == board) {
            // Leaving the board returns to the level chooser, not to the main menu.
            showLevelMenu();
        } else if (screen == mainMenu) {            
                // when the main menu is left, show the splash screen again
            try {
                    // By this point the splash and manager already exist, so showSplash() loads no
                    // image here.
                    showSplash();
                } catch (IOException e) {}
            }
    }

    // Interactive commands
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) quitGame();
    }

    /**
     * Handles the occurence that a screen has been "selected" (for example menu item chosen).
     *
     * @param screen Screen on which the selection was made.
     */
    private void onMenuChoice(Screen screen) {
        if (screen == mainMenu) {
            // The shape holds the id assigned in createMainMenu().
            int choice = mainMenu.getSelected().getShape();
            switch (choice) {
                case 0: showLevelMenu(); break;
                case 1: showHelp(); break;
                case 2: showInfo(); break;
                case 3: quitGame(); break;
            }
        } else if (screen == levelMenu) {
            startGame(levelMenu.getSelected().getShape());
        }
    }

}
