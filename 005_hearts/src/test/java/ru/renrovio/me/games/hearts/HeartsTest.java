package ru.renrovio.me.games.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.ScrollableText;
import ru.renrovio.me.ui.SplashScreen;
import ru.renrovio.me.ui.Widget;
import ru.renrovio.me.util.Resources;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeartsTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.hearts.Hearts");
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
		// Any key, here '#', leaves the splash for the menu on entry 0. STAR goes back to the
		// splash, and FIRE returns to the same entry.
		Phone.key('#');
		assertEquals(0, selected());
		assertEquals("Play", widget().getName());
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof SplashScreen);
		Phone.key(Phone.FIRE);
		assertEquals(0, selected());
	}

	@Test
	public void b_menuMovesOverItsEntriesAndNeverOntoAnEmptySlot() {
		// RIGHT then '6' move from entry 0 to 2, and DOWN there leaves 2 selected. '4' twice and
		// '8' reach 3, and UP from 3 gives 0.
		Phone.key(Phone.RIGHT);
		Phone.key('6');
		assertEquals(2, selected());
		Phone.key(Phone.DOWN);
		assertEquals(2, selected());
		Phone.keys('4', 2);
		Phone.key('8');
		assertEquals(3, selected());
		Phone.key(Phone.UP);
		assertEquals(0, selected());
	}

	@Test
	public void c_helpScrollsAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key('5');
		assertTrue(widget() instanceof ScrollableText);
		assertEquals("Help", widget().getName());
		// Phone.same compares two paints of the screen. DOWN scrolls the help so the picture
		// changes, and '2' scrolls back to the first picture.
		Image first = Phone.paint();
		Phone.key(Phone.DOWN);
		assertFalse(Phone.same(first, Phone.paint()));
		Phone.key('2');
		assertTrue(Phone.same(first, Phone.paint()));
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof Menu);
	}

	/**
	 * What a start whose strings fail to load leaves: the error is shown and the form can exit.
	 */
	@Test
	public void d_errorOfAFailedLoadIsShownWithAnExit() {
		// The built path is /properties/none.properties.
		Resources none = new Resources("properties", "none.properties");
		assertTrue(Phone.showFailedStart("resources", none) instanceof Alert);
		assertNotNull(Phone.get(MIDletBridge.getCurrentMIDlet(), "exitCommand"));
	}

	@Test
	public void d_infoShowsAndBackReturnsToTheMenu() {
		Phone.keys(Phone.RIGHT, 2);
		Phone.key(Phone.FIRE);
		assertEquals("Info", widget().getName());
		Phone.key(Phone.STAR);
		assertTrue(widget() instanceof Menu);
	}

	@Test
	public void e_exitEndsTheMidlet() {
		// From where d_info left the selection, LEFT twice and DOWN reach the entry that FIRE uses
		// to end the midlet.
		Phone.keys(Phone.LEFT, 2);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.exited());
	}
}
