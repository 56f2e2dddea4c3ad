/*
 * Walks one running Cubs MIDlet through its menus in test-name order, so each test starts on the
 * screen the previous one left. screen reads the canvas's current field, and selected reads the
 * shape of the chosen menu cell, which serves as the entry's number.
 */
package ru.renrovio.me.games.cubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.ChoiceScreen;
import ru.renrovio.me.ui.ImageScreen;
import ru.renrovio.me.ui.PagedText;
import ru.renrovio.me.ui.Screen;

/**
 * The menu jobs, in the order a player meets them; the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CubsTest {

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.cubs.Cubs");
	}

	static Screen screen() {
		return (Screen) Phone.get(Phone.current(), "current");
	}

	static int selected() {
		return ((ChoiceScreen) screen()).getSelected().getShape();
	}

	@Test
	public void a_splashOpensTheMenuOnAKey() {
		assertTrue(screen() instanceof ImageScreen);
		assertEquals("Press any key", screen().getTitle());
		// Any key leaves the splash; the menu opens on entry 0, and star goes back to the splash.
		Phone.key('7');
		assertEquals(0, selected());
		Phone.key(Phone.STAR);
		assertTrue(screen() instanceof ImageScreen);
		Phone.key(Phone.FIRE);
		assertEquals(0, selected());
	}

	@Test
	public void b_mainMenuMovesOverItsEntriesAndNeverOntoAnEmptySlot() {
		Phone.key(Phone.RIGHT);
		assertEquals(1, selected());
		assertEquals("Help", screen().getTitle());
		Phone.key('6');
		Phone.key(Phone.DOWN);
		assertEquals(2, selected());
		Phone.key('4');
		Phone.key('4');
		Phone.key('8');
		assertEquals(3, selected());
		Phone.key('2');
		assertEquals(0, selected());
	}

	@Test
	public void c_eachLevelDealsItsNumberOfColours() {
		// 5 selects entry 0, opening the levels list.
		Phone.key('5');
		int[] colours = { 3, 4, 5, 6 };
		for (int level = 0; level < 4; level++) {
			ChoiceScreen levels = (ChoiceScreen) screen();
			Phone.key(Phone.FIRE);
			Cell[][] cells = (Cell[][]) Phone.get(screen(), "cells");
			boolean[] seen = new boolean[8];
			int count = 0;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 9; j++) {
					int shape = cells[i][j].getShape();
					// Level n must use only shapes 1 to colours[n] and every one of them; seen is
					// indexed by shape.
					assertTrue(shape >= 1 && shape <= colours[level]);
					if (!seen[shape]) {
						seen[shape] = true;
						count++;
					}
				}
			}
			assertEquals(colours[level], count);
			Phone.key(Phone.STAR);
			// Star returns to the very same levels screen object, and RIGHT moves on to the next
			// level.
			assertSame(levels, screen());
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.STAR);
		assertEquals(0, selected());
	}

	@Test
	public void d_helpPagesAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue(screen() instanceof PagedText);
		assertEquals("Help", screen().getTitle());
		Image first = Phone.paint();
		Phone.key('8');
		// 8 turns the page, so the painted image changes; UP turns back to an identical image.
		assertFalse(Phone.same(first, Phone.paint()));
		Phone.key(Phone.UP);
		assertTrue(Phone.same(first, Phone.paint()));
		// A new size wraps the text again.
		Phone.call(Phone.current(), "setMode", new Object[] { Integer.valueOf(3) });
		Phone.call(Phone.current(), "setScreen", new Object[] { screen() });
		// lines must hold the text again after the re-wrap at the new size.
		assertFalse(((Vector) Phone.get(screen(), "lines")).isEmpty());
		Phone.key(Phone.STAR);
		// Back from help leaves the menu cursor on Help, entry 1.
		assertEquals(1, selected());
	}

	@Test
	public void e_infoShowsAndBackReturnsToTheMenu() {
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertEquals("Info", screen().getTitle());
		Phone.key(Phone.STAR);
		assertEquals(2, selected());
	}

	@Test
	public void f_exitEndsTheMidlet() {
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		// Two LEFT presses and one DOWN from Info reach the exit entry, and FIRE ends the MIDlet.
		assertTrue(Phone.exited());
	}
}
