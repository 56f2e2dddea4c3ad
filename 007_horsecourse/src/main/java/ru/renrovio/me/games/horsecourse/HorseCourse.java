package ru.renrovio.me.games.horsecourse;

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
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import ru.renrovio.me.data.PropertiesFile;
import ru.renrovio.me.data.ScoreStore;
import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScreenListener;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;

/**
 * MIDlet that runs the flow splash → main menu → board-size menu → board or results list. One
 * Screen shows every menu and the board. Only the game result and errors use plain lcdui Forms.
 */
public final class HorseCourse extends MIDlet implements CommandListener, ScreenListener
{
    public final static int buildNumber = 28;
    public final static String version = "1.3";

    public static final String copyright = "(c) Author 2002 e-mail: info@games.example www.games.example";

    public String gameName;  // game name used as persistence store prefix
    public String title;

    public final static int minBoardSize = 6;

    public final static int exitType = Command.EXIT;
    public final static int listType = Command.ITEM;
    public final static int menuType = 9;

    public final static int maxBoardSize = 10;

    // Number of places kept in a results table
    public static int maxResult = 10;  

    private Display display;
    private Command okCommand;
    private Command exitCommand;

    private Screen screen;

    private KnightBoard board;
    private Menu playMenu;

    private Menu resultsMenu;
    private boolean playing = true;
    private ScrollableText infoList;
    private ScrollableText helpList;
    private ScrollableText resultsList;
    private SplashScreen splashScreen;
    private TextField nameField;

    private int boardSize = minBoardSize;
    private int score = -1;

    private ScoreStore recordStore;

    private String loadingText;
    PropertiesFile properties;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        exit();
    }

    private void exit()
    {
        notifyDestroyed();
    }

    protected void pauseApp()
    {
    }

    protected void startApp() throws MIDletStateChangeException
    {
        if (!initialize())
            return;

        display.setCurrent(screen);
    }

    private boolean initialize()
    {
        // display doubles as the "already initialized" flag. When startApp runs again after
        // pauseApp, nothing is reloaded and the current screen is simply shown again.
        if (display == null)
        {
            // Create the display handler
            display = Display.getDisplay(this);

            // 
            // UI strings are read from the properties file.
            //
            try
            {
                properties = new PropertiesFile("properties", "horse.properties");
                properties.load();

                // Build the command set
                exitCommand = new Command(properties.getProperty("exitCommand"), exitType, 1);
                okCommand = new Command(properties.getProperty("okCommand"), Command.OK, 1);

                gameName = properties.getProperty("gameName");
                // For example, a gameName of "X" gives the title "X 1.3". gameName alone also
                // prefixes every score store name.
                title = gameName + " " + version;

                loadingText = properties.getProperty("loadingString");

                showSplash();
            }
            catch (IOException exc)
            {
                showError(exc);
                // Returning false keeps startApp from replacing the error alert with the screen.
                return false;
            }
        }
        // After a failed first start there is no splash, and the error screen stays.
        return splashScreen != null;
    }

    private void showSplash() throws IOException
    {

        //  We create the Screen that the Uiobjects 
        // will be drawn on. We set it to listen for
        // events. 
        //
        if (screen == null)
        {
            // The Screen is created only once. All menus, lists and the board are shown on it.
            screen = new Screen(display, Screen.LAYOUT_TITLED, title, null, 8);
            screen.setListener(this);
            screen.layout();
        }

        if (splashScreen == null)
        {
            //
            // Create the splash-screen from the
            // "press any key" text and the title image.
            //

            Image titleImage = Image.createImage("/icons/logonokia.png");
            splashScreen = new SplashScreen(screen, properties.getProperty("pressAnyKey"), titleImage);
        }

        // Also reached when backing out of the main menu, so the splash is shown again rather than
        // rebuilt.
        screen.show(splashScreen);
        screen.activate();
    }

    private void showMainMenu()
{
        //
        // Using Loadingtext to allays show somthing on screen 
        // when doing timeconsuming operations.
        //
        screen.showLoading();

        buildPlayMenu();               // create menus and list objects
        // Menus and lists use mode 1, while startGame switches to mode 3 for the board.
        screen.setLayout(Screen.LAYOUT_TITLED);
        screen.setTitle(title);
        screen.layout();
        screen.show(playMenu);
        screen.activate();
    }

    private void buildPlayMenu()
    {
        if (playMenu == null)
        {
            // We build the menu  with abstract items
            // and sets labels for these from strings
            playMenu = new Menu(screen, title, false, 0);
            // These values are what handleMenuSelection switches on, not the insertion order.
            // Results is added second but carries 3, so the items can be reordered without
            // changing their actions.
            Tile tPlay = new Tile(properties.getProperty("playTitle"), 0);
            Tile tHelp = new Tile(properties.getProperty("helpTitle"), 1);
            Tile tInfo = new Tile(properties.getProperty("infoTitle"), 2);
            Tile tResults = new Tile(properties.getProperty("resultsTitle"), 3);
            Tile tExit = new Tile(properties.getProperty("exitTitle"), 4);

            playMenu.setBoardSize(2, 3);
            playMenu.setVisibleSize(2, 3);

            playMenu.setOptions(false, false, false);

            // Add items to the menu
            playMenu.addItem(tPlay);
            playMenu.addItem(tResults);
            playMenu.addItem(tHelp);
            playMenu.addItem(tInfo);
            playMenu.addItem(tExit);

            // Layout the menu
            playMenu.layout();
        }

    }

    private void showInfo()
{
        //
        // Using Loadingtext to allays show somthing on screen 
        // when doing timeconsuming operations.
        //
        screen.showLoading();
        // infoList is cleared when the user leaves it, so the memory figures are read fresh on
        // every visit.
        if (infoList == null)
        {
            Vector items = new Vector();

            items.addElement(title);
            items.addElement(properties.getProperty("build") + " " + buildNumber);
            items.addElement(copyright);

            Runtime rt = Runtime.getRuntime();
            items.addElement(properties.getProperty("totalMemory") + " " + rt.totalMemory());
            items.addElement(properties.getProperty("freeMemory") + " " + rt.freeMemory());
            String platform = System.getProperty("microedition.platform");
            String configuration = System.getProperty("microedition.configuration");
            String profile = System.getProperty("microedition.profiles");
            items.addElement(properties.getProperty("platform") + " " + platform + " " + configuration + " " + profile);

            infoList = new ScrollableText(screen, properties.getProperty("infoTitle"), items, Font.SIZE_SMALL);
            infoList.setLines(items);
        }
        screen.setTitle(title);
        screen.show(infoList);
        screen.activate();
    }

    private void showHelp()
    {
        //
        // Using Loadingtext to allays show somthing on screen 
        // when doing timeconsuming operations.
        //
        screen.showLoading();
        if (helpList == null)
        {
            Vector items = new Vector();

            items.addElement(properties.getProperty("helpDesc"));

            helpList = new ScrollableText(screen, properties.getProperty("helpTitle"), items, Font.SIZE_SMALL);
            helpList.setLines(items);
        }
        screen.setTitle(title);
        screen.show(helpList);
        screen.activate();
    }

    private void showResultsMenu()
    {
        buildResultsMenu();          // creates menu objects
        // Update the boolean in order to know  what to do when Results play item is pressed 
        playing = false;
        screen.setLayout(Screen.LAYOUT_TITLED);
        screen.setTitle(properties.getProperty("resultsTitle"));
        screen.show(resultsMenu);
        screen.activate();
    }

    private void buildResultsMenu()
    {
        if (resultsMenu == null)
        {
            // We build the results menu  with abstract items
            // and set labels for these from strings
            resultsMenu = new Menu(screen, properties.getProperty("resultsTitle"), false, 0);
            // Tile values are the board sizes 6..10, matching minBoardSize..maxBoardSize. The
            // picked value becomes boardSize and so selects the score store, e.g. "8*8".
            Tile t1 = new Tile(properties.getProperty("6_6"), 6);
            Tile t2 = new Tile(properties.getProperty("7_7"), 7);
            Tile t3 = new Tile(properties.getProperty("8_8"), 8);
            Tile t4 = new Tile(properties.getProperty("9_9"), 9);
            Tile t5 = new Tile(properties.getProperty("10_10"), 10);

            resultsMenu.setBoardSize(2, 3);
            resultsMenu.setVisibleSize(2, 3);
            resultsMenu.setOptions(false, false, false);

            // Add items to the menu
            resultsMenu.addItem(t1);
            resultsMenu.addItem(t2);
            resultsMenu.addItem(t3);
            resultsMenu.addItem(t4);
            resultsMenu.addItem(t5);

            // Layout the menu
            resultsMenu.layout();
        }
    }

    private void showPlayMenu()
    {
        buildResultsMenu();          // creates menu objects
        // Update the boolean in order to know  what to do when Results play item is pressed 
        playing = true;
        screen.setLayout(Screen.LAYOUT_TITLED);
        screen.setTitle(properties.getProperty("playTitle"));
        screen.show(resultsMenu);
        screen.activate();
    }

    /**
     * Opens the store for the current board size, adds the entry and always closes it in finally.
     * A RecordStoreException drops the entry without any message.
     */
    private void saveScore(String name)
    {
        try
        {
            recordStore = new ScoreStore(gameName + recordSuffix(), true);
            recordStore.add(name, score, maxResult);
        }
        catch (RecordStoreException exc)
        {
        }
        finally
        {
            closeRecordStore();
        }
    }

    private int readPlace(int moveScore)
    {
        try
        {
            recordStore = new ScoreStore(gameName + recordSuffix(), true);
            return recordStore.getPlace(moveScore);
        }
        catch (RecordStoreException exc)
        {
            // -1 tells showResult that no place is known, so no name is asked for.
            return -1;
        }
        finally
        {
            closeRecordStore();
        }
    }

    private void showHighScores()
{
        // A non-null recordStore means a store is still open from an earlier call. In that case
        // the list is shown as it is, without re-reading. handleItem closes the store and nulls it
        // when the list is left.
        if (recordStore == null)
        {
            Vector items = new Vector();

            //
            // Using Loadingtext to allays show somthing on screen 
            // when doing timeconsuming operations.
            //
            screen.showLoading();


            // A store is only opened when one already exists for this size. With no store, the
            // list falls through to listEmpty.
            if (ScoreStore.exists(gameName + recordSuffix()))
            {
                try
                {
                    recordStore = new ScoreStore(gameName + recordSuffix(), true);

                    Vector scores = recordStore.getAll();

                    for (int i = 0; i < scores.size(); i++)
                    {
                        ScoreStore.ScoreEntry entry = (ScoreStore.ScoreEntry) scores.elementAt(i);
                        items.addElement(entry.toString());
                    }
                }
                catch (RecordStoreException exc)
                {
                    items.addElement(properties.getProperty("errorTitle"));
                }
            }

            // Both "no store yet" and "store with no entries" end here.
            if (items.size() == 0)
            {
                items.addElement(properties.getProperty("listEmpty"));
            }

            if (resultsList == null)
            {
                // The list is titled with the size suffix, e.g. "6*6".
                resultsList = new ScrollableText(screen, recordSuffix(), items, Font.SIZE_SMALL);
            }
            resultsList.setLines(items);
        }

        screen.setTitle(properties.getProperty("resultsTitle"));
        screen.show(resultsList);
        screen.activate();

    }

    private void startGame()
    {
        try
        {

            //
            // Using Loadingtext to allays show somthing on screen 
            // when doing timeconsuming operations.
            //
            screen.showLoading();


            // We only construct the board first time
            if (board == null)
            {
                board = new KnightBoard(screen, title, this);
            }

            board.newGame(boardSize);

            screen.setLayout(Screen.LAYOUT_PLAIN);
            screen.show(board);

        }
        catch (IOException exc)
        {
            showError(exc);
        }
    }

    /**
     * Displays a finished game
     */
    void showResult(int moveScore)
    {
        //
        // The result is shown on a plain Form, not on the screen.
        //
        score = moveScore;
        // Only places 1..maxResult ask for a name. Anything over maxResult, and -1 from a store
        // error, do not.
        int place = readPlace(score);
        Form resultForm = new Form(properties.getProperty("youResult") + place);
        resultForm.append(properties.getProperty("youScore") + " " + score);
        resultForm.addCommand(okCommand);
        resultForm.setCommandListener(this);

        if (place > maxResult || place <= 0)
        {
            // Reset so that OK on this form saves nothing.
            score = -1;
        }
        else
        {
            // Player names are limited to 10 characters.
            nameField = new TextField(properties.getProperty("enterName"), "", 10, TextField.ANY);
            resultForm.append(nameField);
        }
        display.setCurrent(resultForm);
    }

    /**
     * Used for a messagebox
     */
    private void showError(Exception err)
    {
        String errTitle = properties.getProperty("errorTitle");
        Alert al = new Alert(errTitle, err.getClass().getName() + ": " + err.getMessage(), null, AlertType.ERROR);
        // The alert stays until dismissed. After that the display shows errorBox, whose only
        // command is exit.
        al.setTimeout(Alert.FOREVER);
        Form errorBox = new Form(errTitle);
        // A failed load leaves no strings and no exit command: the form then offers a plain Exit.
        if (properties.getProperty("errorDesc") != null)
            errorBox.append(properties.getProperty("errorDesc"));
        if (exitCommand == null)
            exitCommand = new Command("Exit", exitType, 1);
        errorBox.addCommand(exitCommand);
        errorBox.setCommandListener(this);

        display.setCurrent(al, errorBox);
    }

    ///////////////////////////////////////////////////////////////////
    //     Methods for Screenerhandling and commandhandling          //
    //////////////////////////////////////////////////////////////////


    public void onBack(Screen scr, Widget item)
{
        handleItem(item);
    }

    public void onSelect(Screen scr, Widget item)
{
        // Hey we have splash screen !
        if (item == splashScreen)
        {
            showMainMenu();
        }
        else
        {
            handleMenuSelection(item);
        }
    }

    /**
     * Items are matched by reference. Each branch is the "back" step for the item that was shown.
     */
    private void handleItem(Widget item)
{
        //
        // What item are we talking about?
        //
        if (item == infoList)
        {
            // When user presses enter from info - goto MainMenu
            showMainMenu();
            // Cleared after leaving, so the next showInfo builds the list again.
            infoList = null;
        }
        else if (item == helpList)
        {
            // When user presses enter from help - goto MainMenu
            showMainMenu();
            helpList = null;
        }
        else if (item == resultsList)
        {
            // in order to make sure that record store is closed 
            closeRecordStore();

            // Display results menu
            showResultsMenu();
            // recordStore is already null after closeRecordStore, so the next showHighScores
            // re-reads the store into a new list.
            resultsList = null;
        }
        else if (item == resultsMenu)
        {
            // Display main menu
            showMainMenu();
        }
        else if (item == board)
        {
            // Game over we go back to the board size menu
            showPlayMenu();
        }
        else if (item == playMenu)
        {
            // Back from the main menu to the splash
            try
            {
                // If the splash image fails to load here, the current screen simply stays.
                showSplash();
            }
            catch (IOException exc)
            {
            }
        }
    }

    public void commandAction(Command c, Displayable d)
{
        // okCommand is attached only to the result form.
        if (c == okCommand)
        {
            // This is the only command item
            // we exit to the result menu and
            // trap the OK command to store highscore
            if (score > 0)
            {
                saveScore(nameField.getString());
            }

            // Reset after every OK so a later OK cannot save the same score twice.
            score = -1;
            showPlayMenu();
        }

        // Handled as a separate check; the error box carries exitCommand only.
        if (c == exitCommand)
        {
            exit();
        }
    }

    private void handleMenuSelection(Widget item)
{
        if (item == playMenu)
        {
            // Values come from the Tile constructors in buildPlayMenu (0..4).
            switch (playMenu.getSelectedItem().getValue())
            {
                case 0:
                    //
                    // Board size menu for a new game
                    //
                    showPlayMenu();
                    break;
                case 1:
                    //
                    // Helpmenu
                    // 
                    showHelp();
                    break;
                case 2:
                    //
                    // Info screen
                    //
                    showInfo();
                    break;
                case 3:
                    //
                    //     Resultstable 
                    //
                    showResultsMenu();
                    break;
                case 4:
                    //
                    // Nice feature "Exit game", bye
                    //
                    exit();
                    break;
            }
        }
        else if (item == resultsMenu)
        {
            //
            // Is game running or should I display highscores
            // for the selected board size
            boardSize = resultsMenu.getSelectedItem().getValue();

            // true when the menu was opened through Play, false when it was opened through
            // Results.
            if (playing)
            {
                // Create and display board
                startGame();
            }
            else
            {
                // Pull of highscore from recordstore
                showHighScores();
            }
        }
    }

    /**
     * For example, boardSize 8 gives "8*8". This string is both the store-name suffix and the
     * results list title. Changing the format means existing stores are no longer found.
     */
    String recordSuffix()
    {
        return boardSize + "*" + boardSize;
    }

    /**
     * Can be called when nothing is open. It always leaves recordStore null, which showHighScores
     * reads as "no open store".
     */
    private void closeRecordStore()
    {
        if (recordStore != null)
        {
            recordStore.close();
        }

        recordStore = null;
    }
}
