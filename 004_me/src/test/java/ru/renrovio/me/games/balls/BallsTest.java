/*
 * Walks the menus of the Balls MIDlet through key presses on one emulated phone started once for
 * the class; methods run in name order, and each test begins on the screen and cursor the previous
 * one left, so renaming or reordering a test changes where it starts. The last test exits the
 * MIDlet.
 */
package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.GameScreen;
import ru.renrovio.me.ui.ImageScreen;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScrollText;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BallsTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.balls.Balls");
	}

	static Screen screen() {
		return (Screen) Phone.get(Phone.current(), "current");
	}

	/**
	 * The type of the sprite under the menu cursor stands for the selected entry; the cast fails
	 * unless the shown screen is a GameScreen.
	 */
	static int selected() {
		return ((GameScreen) screen()).getSelectedItem().getType();
	}

	@Test
	public void a_splashOpensTheMenuOnAKey() {
		assertTrue(screen() instanceof ImageScreen);
		assertEquals("Press any key", screen().getTitle());
		// Any key leaves the splash; the menu opens with its cursor on the entry of type 0, and
		// STAR goes back to the splash.
		Phone.key('3');
		assertEquals(0, selected());
		Phone.key(Phone.STAR);
		assertTrue(screen() instanceof ImageScreen);
		Phone.key(Phone.FIRE);
		assertEquals(0, selected());
	}

	@Test
	public void b_mainMenuMovesOverItsFiveEntriesAndNeverOntoAnEmptySlot() {
		Phone.key(Phone.RIGHT);
		assertEquals(3, selected());
		assertEquals("Results", screen().getTitle());
		Phone.key('6');
		assertEquals(1, selected());
		// Moving down from entry 1 leaves the cursor in place, as GameScreen.moveCursor keeps it
		// when no sprite lies that way.
		Phone.key(Phone.DOWN);
		assertEquals(1, selected());
		Phone.keys('4', 2);
		Phone.key('8');
		assertEquals(2, selected());
		Phone.key(Phone.RIGHT);
		assertEquals(4, selected());
		Phone.key(Phone.UP);
		assertEquals(3, selected());
	}

	@Test
	public void c_resultsOfAShapeStartEmpty() {
		// FIRE on Results opens a second menu whose cursor starts on type 5, and FIRE there opens
		// that shape's results, titled Square.
		Phone.key(Phone.FIRE);
		assertEquals(5, selected());
		Phone.key(Phone.FIRE);
		assertTrue(screen() instanceof ScrollText);
		assertEquals("Square", screen().getTitle());
		Vector lines = (Vector) Phone.get(screen(), "lines");
		assertEquals(1, lines.size());
		assertEquals("No results yet", lines.elementAt(0));
		Phone.key(Phone.STAR);
		assertEquals(5, selected());
		Phone.key(Phone.STAR);
		assertEquals(3, selected());
	}

	@Test
	public void d_helpPagesAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertEquals("Help", screen().getTitle());
		Image first = Phone.paint();
		Phone.key(Phone.DOWN);
		assertFalse(Phone.same(first, Phone.paint()));
		Phone.key('2');
		assertTrue(Phone.same(first, Phone.paint()));
		// A new size wraps the text again.
		Phone.call(Phone.current(), "setLayout", new Object[] { Integer.valueOf(3) });
		Phone.call(Phone.current(), "setScreen", new Object[] { screen() });
		assertFalse(((Vector) Phone.get(screen(), "lines")).isEmpty());
		Phone.key(Phone.STAR);
		assertEquals(1, selected());
	}

	@Test
	public void e_infoShowsAndBackReturnsToTheMenu() {
		Phone.keys(Phone.LEFT, 2);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals("Info", screen().getTitle());
		Phone.key(Phone.STAR);
		assertEquals(2, selected());
	}

	@Test
	public void f_exitEndsTheMidlet() {
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
