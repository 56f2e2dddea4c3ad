/*
 * MIDlet that loads its text resources, shows a splash screen and then a four-item menu leading to
 * the card table, help, info or exit. A single Screen hosts every widget. Screen callbacks
 * (onSelect, onBack) and soft commands (commandAction) both lead to handleMenuChoice or
 * handleDismiss. The table splits the screen between a Board for played cards and messages and a
 * GameBoard for the hand, and GameBoard calls resumeGame after a won game to return to the menu.
 * Exiting stops the table's timer, if a table exists, before notifyDestroyed.
 */
package ru.renrovio.me.games.hearts;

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

import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScreenListener;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;
import ru.renrovio.me.util.Resources;

/**
 * MIDlet карточной игры «Червы».
 */
public final class Hearts extends MIDlet implements CommandListener, ScreenListener {
    public static final int BUILD_NUMBER = 45;
    public static final String VERSION = "1.3";
	public String gameName;
	public String titleWithVersion;
	public static final String COPYRIGHT = "(c) Studio 2002 e-mail: info@games.example www.games.example";
    private Display display;
    private Command exitCommand;
    private Command backCommand;
    private Command selectCommand;
    private Screen screen;
    private Board gameLayer;
    private GameBoard table;
    private Menu menu;
    private ScrollableText infoPage;
    private ScrollableText helpPage;
    private SplashScreen splash;
    private String loadingString;

    /**
     * Loaded once in initResources; GameBoard reads player names and messages through it.
     */
    Resources resources;


    /**
     * Every shutdown path goes through exitApp, so the game timer stops as well.
     */
    protected void destroyApp(boolean b)
            throws MIDletStateChangeException {
        exitApp();
    }

    private void exitApp()
    {
        if(table != null)
            table.stopTimer();
        notifyDestroyed();
    }

    protected void pauseApp()
    {
    }

    /**
     * startApp can run again after a pause; initResources then skips loading, and the existing
     * screen is shown again.
     */
    protected void startApp()
            throws MIDletStateChangeException {
        if(!initResources())
            return;
        display.setCurrent(screen);
    }

    /**
     * The loading runs only while display is null, so it happens once. The method returns false
     * after a load failure, so startApp does not replace the error alert.
     */
    private boolean initResources()
    {
        if(display == null)
        {
            this.display = Display.getDisplay(this);
            try
            {
                resources = new Resources("properties", "hearts.properties");
                resources.load();
                exitCommand = new Command(resources.getString("exitCommand"), Command.EXIT, 1);
                backCommand = new Command(resources.getString("backCommand"), Command.BACK, 2);
                selectCommand = new Command(resources.getString("selectCommand"), Command.OK, 1);
                gameName = resources.getString("gameName");
                titleWithVersion = gameName + " " + VERSION;
                loadingString = resources.getString("loadingString");
                showSplash();
            }
            catch(IOException ioe)
            {
                showError(ioe);
                return false;
            }
        }
        // After a failed first start there is no splash, and the error screen stays.
        return splash != null;
    }

    private void showSplash()
            throws IOException {
        // The Screen is built on first use and reused for every later page; setListener sends its
        // onSelect and onBack calls here.
        if(screen == null)
        {
            screen = new Screen(display, Screen.LAYOUT_TITLED, titleWithVersion, null, 8);
            screen.setCommandListener(this);
            screen.setListener(this);
            screen.layout();
        }
        if(splash == null)
        {
            Image image = Image.createImage("/icons/logonokia.png");
            splash = new SplashScreen(screen, resources.getString("pressAnyKey"), image);
        }
        screen.show(splash);
        screen.activate();
    }

    /**
     * Brings up the main menu on the shared screen, resetting layout and title in case a previous
     * page changed them.
     */
    private void showGame()
    {
        try
        {
            screen.showLoading();
            showMenu();
            screen.setLayout(Screen.LAYOUT_TITLED);
            screen.setTitle(titleWithVersion);
            screen.layout();
            screen.show(menu);
            screen.activate();
        }
        catch(IOException ioe)
        {
            showError(ioe);
        }
    }

    /**
     * Создает основное меню.
     */
    private void showMenu() throws IOException
    {
        // Item values 0 to 3 are the cases handleMenuChoice switches on, so reordering the items
        // means changing that switch too.
        if (menu == null)
        {
            menu = new Menu(screen, titleWithVersion, false, 0);
            MenuItem playItem = new MenuItem(resources.getString("playTitle"), 0);
            MenuItem helpItem = new MenuItem(resources.getString("helpTitle"), 1);
            MenuItem infoItem = new MenuItem(resources.getString("infoTitle"), 2);
            MenuItem exitItem = new MenuItem(resources.getString("exitTitle"), 3);
            menu.setGridSize(2, 3);
            menu.setVisibleSize(2, 3);
            menu.setOptions(false, false, false);
            menu.addItem(playItem);
            menu.addItem(helpItem);
            menu.addItem(infoItem);
            menu.addItem(exitItem);
            menu.initialize();
        }
    }

    private void showInfo()
    {
        screen.showLoading();
        // Memory and platform figures are read when the page is built. handleDismiss drops the
        // page on Back, so the next visit reads them again.
        if(infoPage == null)
        {
            Vector vector = new Vector();
            vector.addElement(titleWithVersion);
            vector.addElement(resources.getString("build") + " " + BUILD_NUMBER);
            vector.addElement(COPYRIGHT);
            vector.addElement(
                    resources.getString("totalMemory") + " " + Runtime.getRuntime().totalMemory());
            vector.addElement(
                    resources.getString("freeMemory") + " " + Runtime.getRuntime().freeMemory());
            vector.addElement(resources.getString("platform") +
                              " " + System.getProperty("microedition.platform") +
                              " " + System.getProperty("microedition.configuration") +
                              " " + System.getProperty("microedition.profiles")
            );
            infoPage = new ScrollableText(screen, resources.getString("infoTitle"), vector, Font.SIZE_SMALL);
            infoPage.setLines(vector);
        }
    screen.setTitle(titleWithVersion);
    screen.show(infoPage);
    screen.activate();
    }

    private void showHelp()
    {
        screen.showLoading();
        if(helpPage == null)
        {
            Vector vector = new Vector();
            vector.addElement(resources.getString("helpDesc"));
            helpPage = new ScrollableText(screen, resources.getString("helpTitle"), vector, Font.SIZE_SMALL);
            helpPage.setLines(vector);
        }
        screen.setTitle(titleWithVersion);
        screen.show(helpPage);
        screen.activate();
    }

    private void showTable()
    {
        try {
            // On the table FIRE plays cards, so the select command is removed; resumeGame and
            // handleDismiss add it back.
            screen.removeCommand(selectCommand);
            screen.showLoading();
            // Board and GameBoard are kept across games, and start resets the GameBoard and clears
            // the Board for each new game.
            if(gameLayer == null)
                gameLayer = new Board(screen, titleWithVersion);
            if(table == null)
                table = new GameBoard(screen, titleWithVersion, this);
            table.start(gameLayer);
            screen.showSplit(gameLayer, table, 35, false);
            screen.setCurrentWidget(table);
        } catch (IOException ex) {
            showError(ex);
        }
    }

    void resumeGame()
    {
        // Called by GameBoard after a won game to restore the select command and return to the
        // menu.
        screen.addCommand(selectCommand);
        showGame();
    }

    private void showError(Exception exception)
    {
        String title = resources.getString("errorTitle");
        // The message shows the exception's class name and its text.
        Alert alert = new Alert(title, exception.getClass().getName() + ": " + exception.getMessage(), null, AlertType.ERROR);
        // The alert stays until dismissed, then the form with only the exit command takes over.
        alert.setTimeout(Alert.FOREVER);
        Form form = new Form(title);
        // A failed load leaves no strings and no exit command: the form then offers a plain Exit.
        if(resources.getString("errorDesc") != null)
            form.append(resources.getString("errorDesc"));
        if(exitCommand == null)
            exitCommand = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(alert, form);
    }

    // implementation of ScreenListener

    public void onBack(Screen gameScreen, Widget widget)
    {
        handleDismiss(widget);
    }

    public void onSelect(Screen gameScreen, Widget widget)
    {
        // A key on the splash opens the menu and installs the select and back commands for the
        // rest of the session; any other select goes to the menu handler.
        if(widget == splash)
        {
            screen.addCommand(selectCommand);
            screen.addCommand(backCommand);
            showGame();
        } else
        {
            handleMenuChoice(widget);
        }
    }

    /**
     * Обработчик событий экранов, иницированных кнопкой возврата.
     */
    private void handleDismiss(Widget dismissed)
    {
        // Back from help or info returns to the menu and drops the page. Back from the table
        // restores the select command. Back from the menu removes both commands and shows the
        // splash again, ignoring a failed image load.
        if(dismissed == infoPage)
        {
            showGame();
            infoPage = null;
        } else if(dismissed == helpPage)
        {
            showGame();
            helpPage = null;
        } else if(dismissed == gameLayer || dismissed == table)
        {
            screen.addCommand(selectCommand);
            showGame();
        }
        else if(dismissed == menu)
        {
            try
            {
                screen.removeCommand(backCommand);
                screen.removeCommand(selectCommand);
                showSplash();
            }
            catch(IOException ioe)
            {}
        }
    }

    // implementation of CommandListener

    public void commandAction(Command command, Displayable displayable)
    {
        // Back and select act on whichever widget the screen currently shows, just like the
        // screen's own onBack and onSelect.
        if(command == exitCommand)
            exitApp();
        else
        if(command == backCommand)
            handleDismiss(screen.getCurrentWidget());
        else
        if(command == selectCommand)
            handleMenuChoice(screen.getCurrentWidget());
    }

    private void handleMenuChoice(Widget chosen)
    {
        // Selections on any widget other than the menu are ignored.
        if(chosen == menu)
            switch(menu.getSelectedItem().getValue())
            {
            case 0:
                showTable();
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

            default:
                break;
            }
    }
}
