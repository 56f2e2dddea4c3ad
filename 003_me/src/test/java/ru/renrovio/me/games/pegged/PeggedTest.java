/*
 * Walks one running Pegged MIDlet through its menus in test-name order, each test starting where
 * the previous one left off; the error test sorts between Info and exit. page reads the
 * navigator's page field, and selected reads the type of the chosen menu item, which is the
 * entry's id.
 */
package ru.renrovio.me.games.pegged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import ru.renrovio.me.a.PropertyFile;
import ru.renrovio.me.b.ImageScreen;
import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Page;
import ru.renrovio.me.b.TextViewer;
import ru.renrovio.me.test.Phone;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeggedTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.pegged.Pegged");
	}

	static Page page() {
		return (Page) Phone.get(Phone.current(), "page");
	}

	static int selected() {
		return ((MenuList) page()).getSelectedItem().getType();
	}

	@Test
	public void a_splashOpensTheMenuOnAKey() {
		assertTrue(page() instanceof ImageScreen);
		assertEquals("Press any key", page().getTitle());
		// Any key, here 0, leaves the splash for the menu at entry 0; star goes back.
		Phone.key('0');
		assertEquals(0, selected());
		Phone.key(Phone.STAR);
		assertTrue(page() instanceof ImageScreen);
		Phone.key(Phone.RIGHT);
		assertEquals(0, selected());
	}

	@Test
	public void b_mainMenuMovesOverItsEntriesAndNeverOntoAnEmptySlot() {
		Phone.key(Phone.RIGHT);
		assertEquals(1, selected());
		Phone.key('6');
		Phone.key('8');
		assertEquals(2, selected());
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.DOWN);
		assertEquals(3, selected());
		Phone.key(Phone.UP);
		assertEquals(0, selected());
	}

	@Test
	public void c_gamesMenuListsTheSevenBoards() {
		// FIRE on entry 0 opens the games menu, whose items carry ids 4 to 10.
		Phone.key(Phone.FIRE);
		String[] names = { "Cross", "Plus", "Fireplace", "Arrow", "Pyramid", "Diamond", "Solitaire" };
		for (int id = 4; id <= 10; id++) {
			assertEquals(id, selected());
			assertEquals(names[id - 4], page().getTitle());
			// Ids 4 to 7 fill the first row, so after 7 three LEFT presses and a DOWN reach 8 at
			// the start of the next row.
			if (id == 7) {
				Phone.keys(Phone.LEFT, 3);
				Phone.key(Phone.DOWN);
			} else {
				Phone.key(Phone.RIGHT);
			}
		}
		assertEquals(10, selected());
		Phone.key(Phone.STAR);
		assertEquals(0, selected());
	}

	@Test
	public void d_helpPagesAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertTrue(page() instanceof TextViewer);
		assertEquals("Help", page().getTitle());
		Image first = Phone.paint();
		Phone.key(Phone.DOWN);
		assertFalse(Phone.same(first, Phone.paint()));
		Phone.key('2');
		assertTrue(Phone.same(first, Phone.paint()));
		// A new size wraps the text again.
		Phone.call(Phone.current(), "setMode", new Object[] { Integer.valueOf(3) });
		// setPage calls updateTitle and prepare again, so the page is laid out for the mode-3
		// size.
		Phone.call(Phone.current(), "setPage", new Object[] { page() });
		assertFalse(((Vector) Phone.get(page(), "lines")).isEmpty());
		Phone.key(Phone.STAR);
		// The cursor is back on entry 0, not Help: setPage prepares the menu again, and
		// MenuList.prepare resets its cursor.
		assertEquals(0, selected());
	}

	@Test
	public void e_infoShowsAndBackReturnsToTheMenu() {
		// Info is two entries right of the reset cursor.
		Phone.keys(Phone.RIGHT, 2);
		Phone.key(Phone.FIRE);
		assertEquals("Info", page().getTitle());
		Phone.key(Phone.STAR);
		assertTrue(page() instanceof MenuList);
	}

	/**
	 * What a start whose strings fail to load leaves: the error is shown and the form can exit.
	 */
	@Test
	public void e_errorOfAFailedLoadIsShownWithAnExit() {
		PropertyFile none = new PropertyFile("properties", "none.properties");
		// none.properties names a resource the test expects to be missing; the failed start must
		// show an Alert and leave the MIDlet an exit command.
		assertTrue(Phone.showFailedStart("resources", none) instanceof Alert);
		assertNotNull(Phone.get(MIDletBridge.getCurrentMIDlet(), "exitCommand"));
	}

	@Test
	public void f_exitEndsTheMidlet() {
		Phone.key(Phone.DOWN);
		// FIRE on the entry below the first ends the MIDlet.
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
