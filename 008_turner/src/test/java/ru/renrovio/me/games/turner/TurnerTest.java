/*
 * Steps through the turner main menu in test-name order, each test starting where the previous
 * left the cursor, since all share one MIDlet started once. selected reads the type of the entry
 * under the cursor, which is its id rather than its grid position. The last test exits the MIDlet,
 * so it must stay last in name order.
 */
package ru.renrovio.me.games.turner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.renrovio.me.b.ImageScreen;
import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Page;
import ru.renrovio.me.b.TextViewer;
import ru.renrovio.me.test.Phone;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TurnerTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.turner.Turner");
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
		// Any key leaves the splash and opens the menu on entry 0; RIGHT does too.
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
		// '6' then '8' move right and down; the cursor ends on entry 2.
		Phone.key('6');
		Phone.key('8');
		assertEquals(2, selected());
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		// From entry 2, LEFT twice and DOWN reach entry 3, and UP returns to entry 0.
		Phone.key(Phone.DOWN);
		assertEquals(3, selected());
		Phone.key(Phone.UP);
		assertEquals(0, selected());
	}

	@Test
	public void c_levelMenuListsTheSixSizes() {
		Phone.key(Phone.FIRE);
		// Level ids 4 to 9 carry titles one smaller, from "3x3" to "8x8"; three entries fit a row,
		// so after 6 the cursor goes left twice and down.
		for (int id = 4; id <= 9; id++) {
			assertEquals(id, selected());
			assertEquals((id - 1) + "x" + (id - 1), page().getTitle());
			if (id == 6) {
				Phone.keys(Phone.LEFT, 2);
				Phone.key(Phone.DOWN);
			} else {
				Phone.key(Phone.RIGHT);
			}
		}
		// STAR leaves the level menu for the main menu on entry 0.
		Phone.key(Phone.STAR);
		assertEquals(0, selected());
	}

	@Test
	public void d_helpShowsAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertTrue(page() instanceof TextViewer);
		assertEquals("Help", page().getTitle());
		Phone.key(Phone.STAR);
		// Back from Help the main menu shows its cursor on entry 0.
		assertEquals(0, selected());
	}

	@Test
	public void e_infoShowsAndBackReturnsToTheMenu() {
		// Two RIGHTs from entry 0 reach Info.
		Phone.keys(Phone.RIGHT, 2);
		Phone.key(Phone.FIRE);
		assertEquals("Info", page().getTitle());
		Phone.key(Phone.STAR);
		assertTrue(page() instanceof MenuList);
	}

	@Test
	public void f_exitEndsTheMidlet() {
		// DOWN moves to the exit entry, and FIRE ends the MIDlet.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
