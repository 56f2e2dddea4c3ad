/*
 * Walks the main menu of the knight game in test-name order, each test starting where the last one
 * left the cursor, since all share one MIDlet started once. selected reads the value of the menu
 * cell under the cursor; values are entry ids, not grid positions. The final test exits the
 * MIDlet, so it must stay last in name order.
 */
package ru.renrovio.me.games.horsecourse;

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
import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HorseCourseTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.horsecourse.HorseCourse");
	}

	static Widget widget() {
		return ((Screen) Phone.current()).getCurrentWidget();
	}

	static int selected() {
		return ((Menu) widget()).getSelectedItem().getValue();
	}

	@Test
	public void a_splashOpensTheMenuAndBackReturnsToIt() {
		assertTrue(widget() instanceof SplashScreen);
		assertEquals("Press any key", widget().getName());
		// Any key leaves the splash; '1' opens the menu on entry 0, and STAR goes back to the
		// splash.
		Phone.key('1');
		assertEquals(0, selected());
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof SplashScreen);
		Phone.key(Phone.FIRE);
		assertEquals(0, selected());
	}

	@Test
	public void b_menuMovesOverItsFiveEntriesAndNeverOntoAnEmptySlot() {
		Phone.key(Phone.RIGHT);
		assertEquals(3, selected());
		assertEquals("Results", widget().getName());
		Phone.key('6');
		assertEquals(1, selected());
		Phone.key(Phone.DOWN);
		// DOWN would land on an empty slot, so the cursor stays on entry 1.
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
	public void c_resultsOfASizeStartEmpty() {
		Phone.key(Phone.FIRE);
		// Results opens a size menu starting on 6, and FIRE opens the 6*6 list, which shows "No
		// results yet" while nothing is stored.
		assertEquals(6, selected());
		Phone.key(Phone.FIRE);
		assertTrue(widget() instanceof ScrollableText);
		assertEquals("6*6", widget().getName());
		Vector lines = (Vector) Phone.get(widget(), "lines");
		assertEquals("No results yet", lines.elementAt(0));
		Phone.key(Phone.STAR);
		assertEquals(6, selected());
		Phone.key(Phone.STAR);
		// Two STARs step back through the size menu to the main menu, still on Results.
		assertEquals(3, selected());
	}

	@Test
	public void d_helpScrollsAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertEquals("Help", widget().getName());
		Image first = Phone.paint();
		Phone.key(Phone.DOWN);
		// Comparing painted frames shows DOWN scrolled the text and '2' scrolled it back.
		assertFalse(Phone.same(first, Phone.paint()));
		Phone.key('2');
		assertTrue(Phone.same(first, Phone.paint()));
		// Over the whole canvas more lines fit on a page than a line has pixels; it scrolls still.
		Phone.call(Phone.current(), "setLayout", new Object[] { Integer.valueOf(Screen.LAYOUT_PLAIN) });
		Phone.call(Phone.current(), "show", new Object[] { widget() });
		Phone.key(Phone.DOWN);
		// After the plain layout and a fresh show, one DOWN scrolls exactly one line height.
		assertEquals(Phone.get(widget(), "lineHeight"), Phone.get(widget(), "scrollOffset"));
		Phone.key(Phone.STAR);
		assertEquals(1, selected());
	}

	@Test
	public void e_infoShowsAndBackReturnsToTheMenu() {
		// LEFT twice and DOWN move from Help to Info, entry 2.
		Phone.keys(Phone.LEFT, 2);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals("Info", widget().getName());
		Phone.key(Phone.STAR);
		assertEquals(2, selected());
	}

	@Test
	public void f_exitEndsTheMidlet() {
		// RIGHT from Info reaches the exit entry.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
