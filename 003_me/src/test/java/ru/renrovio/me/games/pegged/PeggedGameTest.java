/*
 * Plays the Pegged boards through the keys in one shared MIDlet: start passes the splash and opens
 * the games menu, play opens a board from it, and pegs can rewrite a board before the moves.
 * assertCursor reads the board's cursor fields, which come back boxed as Integer.
 */
package ru.renrovio.me.games.pegged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.b.MenuList;
import ru.renrovio.me.b.Page;
import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.MenuItem;

/**
 * Boards chosen from the games menu and played with the keys; the cursor starts in the centre.
 */
public class PeggedGameTest {

	static MenuList games;
	static PegBoard board;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.pegged.Pegged");
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		games = (MenuList) page();
	}

	static Page page() {
		return (Page) Phone.get(Phone.current(), "page");
	}

	/**
	 * Opens the board under the games menu's cursor, which prepare puts on the first entry.
	 */
	static void play(int rightOfCross) {
		// The games menu cursor is on the first board, so n RIGHT presses open board n.
		Phone.keys(Phone.RIGHT, rightOfCross);
		Phone.key(Phone.FIRE);
		board = (PegBoard) page();
	}

	static int type(int row, int col) {
		return board.getItem(row, col).getType();
	}

	static void assertCursor(int row, int col) {
		assertEquals(Integer.valueOf(row), Phone.get(board, "cursorRow"));
		assertEquals(Integer.valueOf(col), Phone.get(board, "cursorCol"));
	}

	/**
	 * Every hole empty but the pegs given as row, column pairs.
	 */
	static void pegs(int[] cells) {
		// Cells outside the board shape keep their type; all the others become holes.
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				MenuItem item = board.getItem(r, c);
				if (item.getType() != PegBoard.ICON_OFF_BOARD) {
					item.setType(PegBoard.ICON_HOLE);
				}
			}
		}
		// cells holds row, column pairs, so {3, 3, 3, 4} puts pegs on (3, 3) and (3, 4).
		for (int i = 0; i < cells.length; i += 2) {
			board.getItem(cells[i], cells[i + 1]).setType(PegBoard.ICON_PEG);
		}
	}

	@Test
	public void pegsJumpOverPegsIntoHolesAndOtherMovesCannot() {
		play(0);
		assertCursor(3, 3);
		Phone.key(Phone.FIRE);
		Phone.key('5');
		Phone.key(Phone.UP);
		assertCursor(2, 3);
		assertEquals(PegBoard.ICON_PEG, type(1, 3));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		// FIRE then DOWN jumps the peg at (3, 3) over (4, 3) into (5, 3), taking the cursor along
		// and leaving both cells as holes.
		assertCursor(5, 3);
		assertEquals(PegBoard.ICON_PEG, type(5, 3));
		assertEquals(PegBoard.ICON_HOLE, type(4, 3));
		assertEquals(PegBoard.ICON_HOLE, type(3, 3));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		// A jump to the right is refused with a message, and the cursor does not move.
		assertEquals("Cannot move", Phone.get(board, "message"));
		assertCursor(5, 3);
		Phone.key('1');
		assertNull(Phone.get(board, "message"));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.STAR);
		assertSame(games, page());
	}

	@Test
	public void theCursorKeepsOutOfTheCorners() {
		play(1);
		Phone.keys(Phone.UP, 4);
		assertCursor(0, 3);
		Phone.keys(Phone.LEFT, 2);
		// The two LEFT presses move only one column, and UP from (2, 0) stays put.
		assertCursor(0, 2);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.keys(Phone.LEFT, 3);
		assertCursor(2, 0);
		Phone.key(Phone.UP);
		assertCursor(2, 0);
		Phone.key(Phone.STAR);
	}

	@Test
	public void oneLastPegWinsAndTheNextKeyReturnsToTheGames() {
		play(2);
		pegs(new int[] { 3, 3, 3, 4 });
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		// Jumping (3, 3) over (3, 4) into (3, 5) leaves a single peg.
		assertEquals("You win!", Phone.get(board, "message"));
		Phone.key(Phone.RIGHT);
		assertSame(games, page());
	}

	@Test
	public void pegsLeftWithNoJumpIsGameOver() {
		play(3);
		pegs(new int[] { 3, 3, 2, 3, 6, 3 });
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		// (3, 3) jumps over (2, 3) into (1, 3), leaving pegs at (1, 3) and (6, 3) with nothing
		// between them to jump.
		assertEquals("Game over", Phone.get(board, "message"));
		Phone.key(Phone.FIRE);
		assertSame(games, page());
	}
}
