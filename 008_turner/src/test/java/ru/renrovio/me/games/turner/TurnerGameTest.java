/*
 * Plays boards chosen from the level menu through the phone emulator; each test starts and ends on
 * the level menu, which one MIDlet started once keeps. states reads the first 3x3 board row by row
 * as digits with '/' after each row.
 */
package ru.renrovio.me.games.turner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Page;
import ru.renrovio.me.test.Phone;

/**
 * Boards chosen from the level menu and played with the keys; the cursor starts top left.
 */
public class TurnerGameTest {

	static MenuList levels;
	static Board board;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.turner.Turner");
		// FIRE passes the splash, then opens the level menu from entry 0.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		levels = (MenuList) page();
	}

	static Page page() {
		return (Page) Phone.get(Phone.current(), "page");
	}

	static void play() {
		Phone.key(Phone.FIRE);
		board = (Board) page();
	}

	static String states() {
		StringBuffer s = new StringBuffer();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				s.append(board.getItem(r, c).getType());
			}
			s.append('/');
		}
		return s.toString();
	}

	@Test
	public void fireFlipsTheCellAndItsNeighboursAndAllBlackWins() {
		play();
		assertEquals("000/000/000/", states());
		Phone.key(Phone.FIRE);
		// FIRE on (0,0) flips it and its two neighbours, giving "110/100/000/".
		assertEquals("110/100/000/", states());
		Phone.key('6');
		Phone.key('8');
		Phone.key('5');
		// '6', '8' and '5' move to the centre and fire: (1,1) and its four neighbours flip, so
		// "110/100/000/" becomes "100/011/010/".
		assertEquals("100/011/010/", states());
		// The corners (0,2), (2,2) and (2,0) finish the board.
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.keys(Phone.DOWN, 2);
		Phone.key(Phone.FIRE);
		assertEquals("111/011/001/", states());
		Phone.keys(Phone.LEFT, 2);
		Phone.key(Phone.FIRE);
		assertEquals("111/111/111/", states());
		assertEquals("You win!", Phone.get(board, "message"));
		// Once the board is all black any key returns to the level menu.
		Phone.key(Phone.UP);
		assertSame(levels, page());
	}

	@Test
	public void aReplayOfTheSameSizeStartsCleanAndStarLeaves() {
		play();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.STAR);
		assertSame(levels, page());
		play();
		assertEquals("000/000/000/", states());
		// The replay shows a white board again and puts the cursor back on row 0.
		assertEquals(Integer.valueOf(0), Phone.get(board, "cursorRow"));
		Phone.key(Phone.STAR);
	}
}
