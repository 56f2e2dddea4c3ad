/*
 * Runs the game as a MIDlet. It loads localized strings, shows a splash image, then drives every
 * menu, text screen and the game board through one shared AppContext. That host reports back
 * through onScreenSelected when a choice is made and onScreenDone when a screen is left. A single
 * shape menu serves both for starting a game and for browsing results, and playMode tells which
 * path follows a choice. Scores go to one record store per shape, named from gameName plus the
 * shape key: the board hands a finished score to showResult, and the OK command saves it under the
 * typed name. Screens are built lazily and cached, and some are dropped on leaving so their
 * content is rebuilt.
 */
package ru.renrovio.me.games.balls;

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

import ru.renrovio.me.util.RecordStore;
import ru.renrovio.me.util.Resources;
import ru.renrovio.me.ui.AppContext;
import ru.renrovio.me.ui.GameScreen;
import ru.renrovio.me.ui.ImageScreen;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScreenListener;
import ru.renrovio.me.ui.ScrollText;

public final class Balls extends MIDlet implements CommandListener,
		                                       ScreenListener  {

	/**
	 * Set once from resources in initialize and used as the prefix of every record-store name.
	 */
	public static String gameName;
	public static final int BUILD= 50;
	public static final String VERSION = "1.3";
	public static String title;
	public static final String COPYRIGHT = "(c) Game Studio 2002 e-mail: info@studio.example www.studio.example";

	/**
	 * Shape ids double as the item types of the shape menu and as the level passed to
	 * BallBoard.startLevel; shapeName maps each one to its store key.
	 */
	public static final int SHAPE_SQUARE = 5;
	public static final int SHAPE_RING = 6;
	public static final int SHAPE_LINE = 7;

	/**
	 * Leaderboard size: passed to addRecord as the cap, and used by showResult as the lowest place
	 * that still earns a name entry.
	 */
	public static final int MAX_RESULTS = 10;

	private Display display;

	private Command okCommand;
	private Command exitCommand;
	private Command backCommand;

	/**
	 * Single host for every Screen, with this object as its listener, so all navigation arrives
	 * through onScreenSelected and onScreenDone.
	 */
	private AppContext navigator;
	private BallBoard gameScreen;

	/*Меню*/
	private GameScreen mainMenu;
	private GameScreen shapeMenu;
	/*
	 * Мы можем использовать то же меню диаграмм что и для игры
	 * Только установим значение переменной playMode в false
	 */
	private boolean playMode = true;

	private ScrollText infoScreen;
	private ScrollText helpScreen;
	private ScrollText resultsScreen;
	private ImageScreen splashScreen;

	/*Поле ввода имени пользователя*/
	private TextField nameField;

	/*Текущее значение выбранной игры*/
	private int shape = SHAPE_SQUARE;
	/*Текущее полученное значение очков*/
	private int score = -1;
	
	/**
	 * Shared by saveScore, readPlace and showRecords. closeRecordStore nulls it, and showRecords
	 * rebuilds its list only while it is null, so it must be closed after each use.
	 */
	private RecordStore recordStore;

	private String loadingText;
	
	/*Resources*/
	Resources resources;
	
	protected void destroyApp(boolean b) throws MIDletStateChangeException {
		exitApp();
	}
	
	private void exitApp() {
		this.notifyDestroyed();
	}

	protected void pauseApp() {
	}

	/**
	 * startApp can run again after a pause; initialize does its work only while display is unset,
	 * so later calls just put the host back on the display.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if ( !initialize() ) {
			return;
		}
		display.setCurrent(navigator);
	}

	private boolean initialize() {
		if (display == null) {
			display = Display.getDisplay(this);
			try {
				
				resources = new Resources("properties", "balls.properties");
				resources.load();
				
				// Commands are created once and matched by identity in commandAction.
				exitCommand  = new Command(resources.getString("exitCommand"),  Command.EXIT, 1);
				okCommand  = new Command(resources.getString("okCommand"),  Command.OK, 1);
				backCommand = new Command(resources.getString("backCommand"), Command.BACK, 2);
				
				gameName = resources.getString("gameName");
				title = gameName + " " + VERSION;
				loadingText = resources.getString("loadingString");
				
				/*Показываем заставку*/
				showSplash();
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}
		// After a failed first start there is no splash, and the error screen stays.
		return splashScreen != null;
	}
	
	/**
	 * Creates the host and the splash only when they are missing, so returning here from the main
	 * menu reuses both and does not reload the logo.
	 */
	private void showSplash() throws IOException {
		if (navigator == null) {
			navigator = new AppContext(display, AppContext.LAYOUT_TITLED, Font.SIZE_SMALL, title, null);
			navigator.setListener(this);
			navigator.init();
		}
		/*Создадим и покажем заставку*/
		if (splashScreen == null) {
			Image logo = Image.createImage("/icons/logonokia.png");
			splashScreen = new ImageScreen(navigator, resources.getString("pressAnyKey"), logo);
		}
		navigator.setScreen(splashScreen);
		navigator.show();
	}
	
	private void showMainMenu() {
		// The layout and header are reset each time because showGame switches the host to another
		// layout and other screens change the header.
		navigator.showLoading(loadingText);
		createMainMenu();
		navigator.setLayout(AppContext.LAYOUT_TITLED);
		navigator.setHeader(title);
		navigator.init();
		navigator.setScreen(mainMenu);
		navigator.show();
	}
	
	private void createMainMenu() {
		if (mainMenu == null) {
			mainMenu = new GameScreen(navigator, title, false, 0);
			BallSprite play = new BallSprite(resources.getString("playTitle"), 0);
			BallSprite help = new BallSprite(resources.getString("helpTitle"), 1);
			BallSprite info = new BallSprite(resources.getString("infoTitle"), 2);
			BallSprite results = new BallSprite(resources.getString("resultsTitle"), 3);
			BallSprite exit = new BallSprite(resources.getString("exitTitle"), 4);
			mainMenu.setGridSize(2, 3);
			mainMenu.setVisibleSize(2, 3);
			mainMenu.setOptions(false, false, false);
			// Items are placed in the grid as play, results, help, info, exit, but
			// handleMenuChoice switches on the type numbers given above (0 play, 1 help, 2 info, 3
			// results, 4 exit), so reordering these calls moves buttons without changing what they
			// do.
			mainMenu.addItem(play);
			mainMenu.addItem(results);
			mainMenu.addItem(help);
			mainMenu.addItem(info);
			mainMenu.addItem(exit);
			mainMenu.prepare();
		}
	}
	
	private void showInfo() {
		navigator.showLoading(loadingText);
		if (infoScreen == null) {
			Vector v = new Vector();
			v.addElement(title);
			v.addElement(resources.getString("build") + " " + BUILD);
			v.addElement(COPYRIGHT);
			// Memory figures are read when the screen is built; handleScreenEvent drops the screen
			// on leaving, so each visit shows fresh values.
			v.addElement(resources.getString("totalMemory") + " " + Runtime.getRuntime().totalMemory());
			v.addElement(resources.getString("freeMemory") + " " + Runtime.getRuntime().freeMemory());
			String platform = System.getProperty("microedition.platform");
			String config   = System.getProperty("microedition.configuration");
			String profiles = System.getProperty("microedition.profiles");
			v.addElement(resources.getString("platform") + " " + platform + " " + config + " " + profiles);
			infoScreen = new ScrollText(navigator, resources.getString("infoTitle"), Font.SIZE_SMALL);
			infoScreen.setItems(v);
		}
		navigator.setHeader(title);
		navigator.setScreen(infoScreen);
		navigator.show();
	}
	
	private void showHelp() {
		navigator.showLoading(loadingText);
		if (helpScreen == null) {
			Vector v = new Vector();
			v.addElement(resources.getString("helpDesc"));
			helpScreen = new ScrollText(navigator, resources.getString("helpTitle"), Font.SIZE_SMALL);
			helpScreen.setItems(v);
		}
		navigator.setHeader(title);
		navigator.setScreen(helpScreen);
		navigator.show();		
	}
	
	private void showRecordShapes() {
		createShapeMenu();
		// Set before the shared menu is shown, so the next choice in shapeMenu opens the records
		// instead of a game.
		playMode  = false;
		navigator.setLayout(AppContext.LAYOUT_TITLED);
		navigator.setHeader(resources.getString("resultsTitle"));
		navigator.setScreen(shapeMenu);
		navigator.show();
	}
	
	private void createShapeMenu() {
		if (shapeMenu == null) {
			shapeMenu = new GameScreen(navigator, resources.getString("resultsTitle"), false, 0);
			BallSprite square = new BallSprite(resources.getString("square"), SHAPE_SQUARE);
			BallSprite ring = new BallSprite(resources.getString("ring"), SHAPE_RING);
			BallSprite line = new BallSprite(resources.getString("line"), SHAPE_LINE);
			shapeMenu.setGridSize(1, 3);
			shapeMenu.setVisibleSize(1, 3);
			shapeMenu.setOptions(false, false, false);
			shapeMenu.addItem(square);
			shapeMenu.addItem(ring);
			shapeMenu.addItem(line);
			shapeMenu.prepare();
		}
	}
	
	private void showPlayShapes() {
		createShapeMenu();
		playMode = true;
		navigator.setLayout(AppContext.LAYOUT_TITLED);
		navigator.setHeader(resources.getString("playTitle"));
		navigator.setScreen(shapeMenu);
		navigator.show();
	}
	
	private void saveScore(String userName) {				
		try {
		  // The store is opened with creation allowed, so the first saved score creates the
		  // shape's store. A store failure is ignored and the score is lost, and finally closes
		  // and clears the shared field.
		  recordStore = new RecordStore(gameName + shapeName(), true);
		  recordStore.addRecord(userName, score, MAX_RESULTS);
		} catch (RecordStoreException e) {
		} finally {
		  closeRecordStore();
		}		
	}
	
	/**
	 * Returns the place that getPlace gives for this score, or -1 if the store fails.
	 */
	private int readPlace(int score) {
		try {
		  recordStore = new RecordStore(gameName + shapeName(), true);
		  return recordStore.getPlace(score);
		} catch (RecordStoreException e) {
			return -1;
		} finally {
		  closeRecordStore();
		}		
	}
	
	private void showRecords() {
		// The list is rebuilt only when no store is open. The store stays open while the results
		// screen shows and is closed when the user leaves it, in handleScreenEvent.
		if (recordStore == null) {
			Vector s = new Vector();
			navigator.showLoading(loadingText);
			// A missing store is not created here; when no store exists or it holds no records,
			// the list gets the single listEmpty line, and a read failure adds the errorTitle line
			// instead.
			if (RecordStore.exists(gameName + shapeName())) {
				try {
					recordStore = new RecordStore(gameName + shapeName(), true);
					Vector records = recordStore.listItems();
					int count = 0;
					while (count < records.size()) {
						s.addElement(((RecordStore.RecordItem)records.elementAt(count)).toString());
						count++;
					}
				} catch (RecordStoreException e) {
					s.addElement(resources.getString("errorTitle"));
				}
			}
			if (s.size() == 0)
				s.addElement(resources.getString("listEmpty"));
			if (resultsScreen == null) {
				resultsScreen = new ScrollText(navigator, shapeName(), Font.SIZE_SMALL);
			}
			resultsScreen.setItems(s);
		}
		navigator.setHeader(resources.getString("resultsTitle"));
		navigator.setScreen(resultsScreen);
		navigator.show();
	}
	
	private void showGame() {
		try {
			navigator.showLoading(loadingText);
			if (gameScreen == null) {
				gameScreen = new BallBoard(navigator, title, this);
			}
			// startLevel gets the shape id, so the one cached board replays any of the three
			// shapes.
			gameScreen.startLevel(shape);
			navigator.setLayout(3);
			navigator.setScreen(gameScreen);
		} catch (IOException e) {
			showError(e);
		}
	}

	/**
	 * Called by the board with the final score. Only places 1 to MAX_RESULTS add a name field and
	 * keep the score: place 4 asks for a name, while place 11, or the -1 of a failed read, sets
	 * score to -1 so that OK saves nothing.
	 */
	void showResult(int score) {
	  this.score = score;
		Form dialog;
		int rating = readPlace(score);
		// The place is appended to the title as returned, so a failed read shows -1 there.
		dialog = new Form(resources.getString("youResult") + rating);
		dialog.append(resources.getString("youScore")+" " + this.score);
		dialog.addCommand(okCommand);
		dialog.setCommandListener(this);
		if (rating <= MAX_RESULTS && rating > 0) {
			nameField = new TextField(resources.getString("enterName"), "", 10, TextField.ANY);
			dialog.append(nameField);
		} else {
			/*Мы не попадем в рейтинг*/
			this.score = -1;
		}
		display.setCurrent(dialog);
	}
	
	private void showError(Exception e) {
		String title = resources.getString("errorTitle");
		Alert alert = new Alert(title, e.getClass().getName() + ": " + e.getMessage(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Form errorForm = new Form(title);
		// A failed load leaves no strings and no exit command: the form then offers a plain Exit.
		if (resources.getString("errorDesc") != null)
			errorForm.append(resources.getString("errorDesc"));
		if (exitCommand == null)
			exitCommand = new Command("Exit", Command.EXIT, 1);
		errorForm.addCommand(exitCommand);
		errorForm.setCommandListener(this);
		display.setCurrent(alert, errorForm);
	}

	/**
	 * Leaving a screen is handled as going back to its parent screen.
	 */
	public void onScreenDone(AppContext parent, Screen child) {
		handleScreenEvent(child);
	}
	
	/**
	 * A selection on the splash leads only to the main menu; selections on every other screen go
	 * to handleMenuChoice.
	 */
	public void onScreenSelected(AppContext parent, Screen child) {
		if (child == splashScreen) {
			showMainMenu();
			return;
		}
		handleMenuChoice(child);
	}
	
	/**
	 * Info, help and results screens are nulled after leaving, so they are rebuilt with fresh
	 * content next time. The results screen also closes its store first, so that showRecords reads
	 * it again.
	 */
	private void handleScreenEvent(Screen current) {
		if (current == infoScreen) {
			showMainMenu();
			infoScreen = null;
			return;
		}
		if (current == helpScreen) {
			showMainMenu();
			helpScreen = null;
			return;
		}
		if (current == resultsScreen) {
			closeRecordStore();
			showRecordShapes();
			resultsScreen = null;
			return;
		}
		if (current == shapeMenu) {
			showMainMenu();
			return;
		}
		if (current == gameScreen) {
			showPlayShapes();
			return;
		}
		if (current == mainMenu) {
			// Leaving the main menu shows the splash again; an IOException there is ignored and
			// the current display stays.
			try {
				showSplash();
			} catch (IOException e) {
			}
		}
	}
	
	public void commandAction(Command command, Displayable current) {
		if (command == okCommand) {
			// Only positive scores are saved. nameField is current whenever score is positive
			// here, because showResult creates it each time it keeps a score and otherwise resets
			// score to -1.
			if (score > 0)
				saveScore(nameField.getString());
			// Reset so a later OK cannot save the same score twice.
			score = -1;
			showPlayShapes();
		} else if (command == exitCommand) {
			exitApp();
		}
	}
	
	private void handleMenuChoice(Screen current) {
		if (current == mainMenu) {
			switch (mainMenu.getSelectedItem().getType()) {
			case 0 :
				showPlayShapes();
				break;
			case 1 :
				showHelp();
				break;
			case 2 :
				showInfo();
				break;
			case 3 :
				showRecordShapes();
				break;
			case 4 :
				exitApp();
			}
			return;
		}
		if (current == shapeMenu) {
			// Item types are the SHAPE_ ids, so after this shape holds 5, 6 or 7 and selects both
			// the game level and the store name.
			shape = shapeMenu.getSelectedItem().getType();
			if (playMode) {
				showGame();
			} else {
				showRecords();
			}
			return;
		}
	}	
	
	/*Создание ключа*/
	String shapeName() {
		// The result is appended to gameName to form the store name, for example gameName plus
		// Line for shape 7. An unknown id gives an empty suffix, so the store would be named by
		// gameName alone.
		if (shape == SHAPE_SQUARE) {
			return "Square";
		}
		if (shape == SHAPE_RING) {
			return "Ring";
		}
		if (shape == SHAPE_LINE) {
			return "Line";
		}
		return "";
	}
	
	private void closeRecordStore() {
		if (recordStore != null) {
			recordStore.close();
		}
		// Clearing the field even when no store was open is what lets showRecords rebuild its list
		// on the next visit.
		recordStore = null;
	}
	
}
