/*
 * Runs the solitaire MIDlet and moves the user between its screens, which all live inside one
 * shared Screen. startApp builds the display and shows the splash; a select on the splash opens
 * the main menu, whose items lead to the info text, the help text, the game board or exit. Back
 * returns from each of these to the menu, and from the menu to the splash. The Back and Select
 * commands are added and removed as screens change, tracked by two flags. A failed image load
 * shows an error alert followed by a form with only an Exit command.
 */
package ru.renrovio.me.games.solitaire;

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

import ru.renrovio.me.ui.CanvasItem;
import ru.renrovio.me.ui.GameCanvas;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScreenListener;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;

/**
 * Solitaire MIDlet
 */
public final class Solitaire
	extends MIDlet implements CommandListener, ScreenListener
{
	public static final String APP_NAME = "Solitaire";
	public static final int BUILD_NUMBER = 35;
	public static final String VERSION = "1.1";
	public static final String TITLE = "Solitaire 1.1";
	public static final String COPYRIGHT = "(c) Sample Soft 2002";
	public static final String EMAIL = "e-mail: dev@samplesoft.example";
	public static final String WEBSITE = "www.samplesoft.example";
	public static final int ICON_SIZE = 40;

	/**
	 * Icon data read by SolitaireCanvas.createSuitImage and createHighlightedImage to build the
	 * normal and highlighted menu images.
	 */
	static int INFO_ICON[] = new int[] { 19,19, 13,3,1, 6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,9,
		5,9, 6,10, 5,10, 6,8,8,10,8,9,9,9,12,10,9,10,12,8,13,11,13 };
        
	static int HELP_ICON[] = new int[] { 19,19, 16,3,1, 6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,8,
		5,11, 5,7,6,8,6, 7,7,8,7, 11,6,11,9,12,6,12,8,10,10,11,9,9,11,10,11,9,13,10,13,9,14,10,14 };
        
	static int EXIT_ICON[] = new int[] { 19,19, 18,3,1, 6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,5,
		9, 9,5, 5,10, 9,6, 10,5,11,5,10,6,11,6,10,7,11,7,10,8,14,8, 13,9,13,12,14,9,14,10,12,12,10,12,10,13,10,14,9,14,
		6,11 };
        
	static int PLAY_ICON[] = new int[] { 19,19, 19,3,1, 6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		8,5,12,5, 7,6,12,6, 7,7,7,8,11,7,11,8,12,7,12,8,5,9,15,9, 6,10,6,14,7,14,12, 14,12,13,12,10,13,13,13,10,8,
		11,10,11,8,12,10,12 };
        
	private Display display;
	private Command exitCommand = new Command("Exit", Command.EXIT, Command.SCREEN);
	private Command selectCommand = new Command("Select", Command.OK, Command.SCREEN);
	private Command backCommand = new Command("Back", Command.BACK, 2);
	/**
	 * Record whether Back and Select are on menuCanvas now, so each is added or removed at most
	 * once per screen change.
	 */
	private boolean backCommandAdded = false;
	private boolean selectCommandAdded = false;
	/**
	 * The one Screen that hosts every widget: splash, menu, info, help and game board.
	 */
	private Screen menuCanvas;
	private SolitaireCanvas gameScreen;
	private GameCanvas mainMenu;
	private ScrollableText infoScreen;
	private ScrollableText helpScreen;
	private SplashScreen splashScreen;
	private CanvasItem helpItem, infoItem, playItem, exitItem;

	// Destroyes the MIDlet
	protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		// Ends the MIDlet whatever the value of unconditional.
		exitApp();
	}

	// Exits application.
	private void exitApp() {
		notifyDestroyed();
	}

	// Pauses the MIDlet
	protected void pauseApp() {
	}

	// Starts the MIDlet
	protected void startApp() throws MIDletStateChangeException {
		// When setup failed, the error screen set by showError stays current instead of the menu
		// canvas.
		if (!initDisplay()) return;
		display.setCurrent(menuCanvas);
	}

	// Initialize application's displays.
	private boolean initDisplay() {
		// Only the first start builds the screens; later calls to startApp skip straight to the
		// result check.
		if (display == null) {
			display = Display.getDisplay(this); 
			try {
				showSplash();
			} catch (IOException e) {
				showError(e);
				return false;
			}
		}
		// After a failed first start there is no splash, and the error screen stays.
		return splashScreen != null;
	}
       	
	/**
	 * Creates the shared screen and the splash only once. The image loads throw IOException when a
	 * resource cannot be read.
	 */
	private void showSplash() throws IOException
	{
		if (menuCanvas == null) {
			Image footer = Image.createImage("/icons/samplesoft.png");
			menuCanvas = new Screen(display, Screen.LAYOUT_TITLED, TITLE, footer, ICON_SIZE);
			menuCanvas.setListener(this);
			menuCanvas.setCommandListener(this);
			menuCanvas.layout();
		}
		if (splashScreen == null) {
			Image logo = Image.createImage("/icons/logo.png");
			splashScreen = new SplashScreen(menuCanvas, "Press any key", logo);
		}
		// The splash shows neither Back nor Select, so any command left from the menu is removed.
		if (backCommandAdded) {
			menuCanvas.removeCommand(backCommand);
			backCommandAdded = false;
		}
		if (selectCommandAdded) {
			menuCanvas.removeCommand(selectCommand);
			selectCommandAdded = false;
		}
		menuCanvas.show(splashScreen);
		menuCanvas.activate();
	}

	private void showMenu() {
		// The loading view appears before the menu items, whose images are built on first use.
		menuCanvas.showLoading();
		if (!backCommandAdded) {
			menuCanvas.addCommand(backCommand);
			backCommandAdded = true;
		}
		if (!selectCommandAdded) {
			menuCanvas.addCommand(selectCommand);
			selectCommandAdded = true;
		}
		createMenuItems();
		// Restores the titled layout, which startGame switches to plain for the board.
		menuCanvas.setLayout(Screen.LAYOUT_TITLED);
		menuCanvas.setTitle(TITLE);
		menuCanvas.layout();
		menuCanvas.show(mainMenu);
		menuCanvas.activate();
	}

	private void createMenuItems() {
		if (mainMenu == null) {
			// Each normal image and its highlighted twin come from the same icon data, with the
			// two colour arguments swapped.
			Image playImage = SolitaireCanvas.createSuitImage(PLAY_ICON, 255, 0);
			Image playHighlightedImage = SolitaireCanvas.createHighlightedImage(PLAY_ICON, 0, 255);
			// The numbers 0 to 3 are passed to each item, but menu choices are matched by object
			// identity in handleMenuSelection.
			playItem = new CanvasItem("Play", 0, playImage, playHighlightedImage);
			mainMenu = new GameCanvas(menuCanvas, TITLE, false, 0);
			Image helpImage = SolitaireCanvas.createSuitImage(HELP_ICON, 255, 0);
			Image helpHighlightedImage = SolitaireCanvas.createHighlightedImage(HELP_ICON, 0, 255);
			helpItem = new CanvasItem("Help", 1, helpImage, helpHighlightedImage);
			Image infoImage = SolitaireCanvas.createSuitImage(INFO_ICON, 255, 0);
			Image infoHighlightedImage = SolitaireCanvas.createHighlightedImage(INFO_ICON, 0, 255);
			infoItem = new CanvasItem("Info", 2, infoImage, infoHighlightedImage);
			Image exitImage = SolitaireCanvas.createSuitImage(EXIT_ICON, 255, 0);
			Image exitHighlightedImage = SolitaireCanvas.createHighlightedImage(EXIT_ICON, 0, 255);
			exitItem = new CanvasItem("Exit", 3, exitImage, exitHighlightedImage);
			// Board and visible area get the same size, then the four items are added and relayout
			// runs once after all of them.
			mainMenu.setBoardSize(2, 3);
			mainMenu.setVisibleSize(2, 3);
			mainMenu.setOptions(false, false, false);
			mainMenu.addItem(playItem);
			mainMenu.addItem(helpItem);
			mainMenu.addItem(infoItem);
			mainMenu.addItem(exitItem);
			mainMenu.relayout();
		}
	}

	/**
	 * Removes Select so that only Back remains while the text is shown.
	 */
	private void showInfo() {
		if (selectCommandAdded) {
			menuCanvas.removeCommand(selectCommand);
			selectCommandAdded = false;
		}
		menuCanvas.showLoading();
		if (infoScreen == null) {
			Vector lines = new Vector();
			lines.addElement(TITLE);
			lines.addElement("Build " + Solitaire.BUILD_NUMBER);
			lines.addElement(Solitaire.COPYRIGHT);
			lines.addElement(Solitaire.EMAIL);
			lines.addElement(Solitaire.WEBSITE);
			lines.addElement("Total memory:");
			// The memory figures are read once, when the screen is built; because
			// handleScreenClosed discards infoScreen, each new visit shows fresh values.
			lines.addElement(""+Runtime.getRuntime().totalMemory());
			lines.addElement("Free memory: ");
			lines.addElement(""+Runtime.getRuntime().freeMemory());
			infoScreen = new ScrollableText(menuCanvas, "Info", lines,
				menuCanvas.getFont().getSize());
		}
		menuCanvas.setTitle(TITLE);
		menuCanvas.show(infoScreen);
		menuCanvas.activate();
	}

	private void showHelp() {
		if (selectCommandAdded) {
			menuCanvas.removeCommand(selectCommand);
			selectCommandAdded = false;
		}
		menuCanvas.showLoading();
		if (helpScreen == null) {
			Vector lines = new Vector();
			lines.addElement("Game:");
			lines.addElement("The object of Solitaire is to use all the cards in the deck to build up the four suit stacks in ascending order, beginning with the aces.");
			lines.addElement("To choose the card press Fire or 5 key.");
			lines.addElement("Move the card from one row stack to another using cursor keys or 2,4,6,8 key.");
			lines.addElement("To have the card press Fire or 5 key.");
			lines.addElement("Press 1 key to get a new card");
			lines.addElement("Press 3 key to put the chosen card into pack");
			lines.addElement("Press 7 key to move focus up-right corner");
			lines.addElement("");
			lines.addElement("Navigation:");
			lines.addElement("Use cursor key to navigate menu and Left or 4, Right or 6, Up or 2, Down or 8 key to select.");
			lines.addElement("To choose activity use Five or 5 key.");
			lines.addElement("Instead of Back use * key.");
			helpScreen = new ScrollableText(menuCanvas, "Help", lines,
				menuCanvas.getFont().getSize());
		}
		menuCanvas.setTitle(TITLE);
		menuCanvas.show(helpScreen);
		menuCanvas.activate();
	}

	/**
	 * Reuses one game canvas across games, with newGame resetting its state. An IOException from
	 * building it or from newGame shows the error screen instead.
	 */
	private void startGame() {
		try {
			menuCanvas.showLoading();
			if (gameScreen == null)
				gameScreen = new SolitaireCanvas(menuCanvas, TITLE, this);
			gameScreen.newGame();
			if (selectCommandAdded) {
				menuCanvas.removeCommand(selectCommand);
				selectCommandAdded = false;
			}
			// The board uses the plain layout, and showMenu sets the titled one back.
			menuCanvas.setLayout(Screen.LAYOUT_PLAIN);
			menuCanvas.show(gameScreen);
		} catch (IOException e) {
			showError(e);
		}
	}

	/**
	 * Lets the game canvas, which receives this MIDlet in its constructor, go back to the main
	 * menu.
	 */
	void returnToMenu()
	{
		showMenu();
	}

	/**
	 * Shows an alert with the exception class and message; with a FOREVER timeout it stays until
	 * dismissed, then the error form follows.
	 */
	private void showError(Exception e) {
		Alert alert = new Alert("Internal error", e.getClass().getName() + ": " +
			e.getMessage(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Form errorForm = new Form("Sorry");
		errorForm.append("MIDlet has done inadmissible operation and will be closed");
		errorForm.addCommand(exitCommand);
		errorForm.setCommandListener(this);
		// The two-argument setCurrent shows the form after the alert closes, and its only command
		// is Exit.
		display.setCurrent(alert, errorForm);
	}

	// ScreenListener interface
	public void onBack(Screen screen, Widget w) {
		// A screen back action takes the same path as the Back command.
		handleScreenClosed(w);
	}
	/**
	 * A select on the splash opens the menu; any other widget goes to the menu item handler.
	 */
	public void onSelect(Screen screen, Widget w) {
		if (w == splashScreen)
			showMenu();
		else
			handleMenuSelection(w);
	}

	/**
	 * Maps the widget being closed to the next screen. The game screen is kept for reuse, while
	 * the menu goes back to the splash. Any other widget, the splash included, is ignored.
	 */
	private void handleScreenClosed(Widget scr) {
		if (scr == infoScreen) {
			showMenu();
			// Dropping the screen makes the next showInfo build it again.
			infoScreen = null;
		} else if (scr == helpScreen) {
			showMenu();
			helpScreen = null;
		} else if (scr == gameScreen) {
			showMenu();
		} else if (scr == mainMenu) {
			try {
				showSplash();
			} catch (IOException e) {}
		}
	}

	// Handles UI commands
	public void commandAction(Command c, Displayable d) {
		// Commands act on the widget currently shown, using the same handlers as the
		// ScreenListener callbacks.
		if (c == backCommand)
			handleScreenClosed(menuCanvas.getCurrentWidget());
		else if (c == selectCommand)
			handleMenuSelection(menuCanvas.getCurrentWidget());
		else if (c == exitCommand)
			exitApp();
	}

	/**
	 * Acts only when the main menu is the current widget, so Select on any other screen does
	 * nothing.
	 */
	private void handleMenuSelection(Widget scr) {
		if (scr == mainMenu) {
			// The chosen item is compared by reference with the four items created in
			// createMenuItems.
			CanvasItem si = mainMenu.getSelectedItem();
			if (si == infoItem)
				showInfo();
			else if (si == helpItem)
				showHelp();
			else if (si == playItem)
				startGame();
			else if (si == exitItem)
				exitApp();
		}
	}
}
