/*
 * Drives the Solitaire MIDlet through the phone harness, from the splash to exit. The MIDlet
 * starts once for the class, and the tests run in name order, so each one begins on the screen and
 * cursor the previous test left. widget reads the shown widget, and selected reads the state of
 * the menu cell under the cursor, which tells the entries apart.
 */
package ru.renrovio.me.games.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.GameCanvas;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SolitaireTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.solitaire.Solitaire");
	}

	static Widget widget() {
		return ((Screen) Phone.current()).getCurrentWidget();
	}

	static int selected() {
		// The menu cells hold states 0 to 3, so the state names the entry under the cursor.
		return ((GameCanvas) widget()).getSelectedItem().getState();
	}

	@Test
	public void a_splashOpensTheMenuOnAnyKeyButStar() {
		assertTrue(widget() instanceof SplashScreen);
		assertEquals("Press any key", widget().getName());
		// Star is back, and on the splash it leaves the splash in place.
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof SplashScreen);
		Phone.key('9');
		assertTrue(widget() instanceof GameCanvas);
	}

	@Test
	public void b_menuMovesOverItsFourEntriesAndBackShowsTheSplash() {
		assertEquals(0, selected());
		Phone.key(Phone.RIGHT);
		assertEquals(1, selected());
		assertEquals("Help", widget().getName());
		Phone.key('6');
		assertEquals(2, selected());
		Phone.key(Phone.DOWN); // below Info is an empty slot
		assertEquals(2, selected());
		// Two lefts return to the first entry, and 8 drops to the entry under it.
		Phone.key('4');
		Phone.key('4');
		Phone.key('8');
		assertEquals(3, selected());
		Phone.key(Phone.UP);
		assertEquals(0, selected());
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof SplashScreen);
		Phone.key(Phone.FIRE);
		assertTrue(widget() instanceof GameCanvas);
	}

	@Test
	public void c_helpScrollsAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertEquals("Help", widget().getName());
		// The first help page is kept so it can be compared after one line down and one line back
		// up.
		Image top = Phone.paint();
		Phone.key(Phone.DOWN);
		assertFalse(Phone.same(top, Phone.paint()));
		Phone.key('2');
		assertTrue(Phone.same(top, Phone.paint()));
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof GameCanvas);
	}

	@Test
	public void d_infoShowsAndBackReturnsToTheMenu() {
		// The cursor is still on Help from the last test, so RIGHT reaches Info.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue(widget() instanceof ScrollableText);
		assertEquals("Info", widget().getName());
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof GameCanvas);
	}

	@Test
	public void e_exitEndsTheMidlet() {
		// From Info, two LEFTs reach the first entry and DOWN the entry under it, which ends the
		// MIDlet.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
