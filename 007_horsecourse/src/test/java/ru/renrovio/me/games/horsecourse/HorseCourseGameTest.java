/*
 * Drives the knight game through the phone emulator: one MIDlet is started once, and every test
 * begins and ends on the board-size menu so the others can follow in any order. Helpers read board
 * state through cellAt and private fields, mark squares visited by hand to force a stuck knight,
 * and answer the result form. The first arrow key of a move is a long step of two squares and the
 * second a short step of one at right angles.
 */
package ru.renrovio.me.games.horsecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.Widget;

/**
 * Games started from the board-size menu and played with the keys.
 */
public class HorseCourseGameTest {

	static Menu sizes;
	static KnightBoard board;

	@BeforeClass
	public static void start() {
		// The first FIRE passes the splash and the second opens the size menu, whose widget every
		// test shares.
		Phone.start("ru.renrovio.me.games.horsecourse.HorseCourse");
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		sizes = (Menu) widget();
	}

	static Widget widget() {
		return ((Screen) Phone.current()).getCurrentWidget();
	}

	/**
	 * Starts a game on the size under the menu's cursor.
	 */
	static void play() {
		Phone.key(Phone.FIRE);
		board = (KnightBoard) widget();
	}

	static int value(int col, int row) {
		return board.cellAt(col, row).getValue();
	}

	static int moves() {
		// Phone.get reads the board's moveCount field, which the board exposes no getter for.
		return ((Integer) Phone.get(board, "moveCount")).intValue();
	}

	/**
	 * Marks every square but the given ones (column, row pairs) visited.
	 */
	static void visitAllBut(int[] free) {
		for (int col = 0; col < board.size; col++) {
			for (int row = 0; row < board.size; row++) {
				// Only REACHABLE squares change, so the knight's own square, which reads EMPTY,
				// keeps its state.
				if (board.cellAt(col, row).getValue() == KnightBoard.STATE_REACHABLE) {
					board.cellAt(col, row).setValue(KnightBoard.STATE_VISITED);
				}
			}
		}
		for (int i = 0; i < free.length; i += 2) {
			board.cellAt(free[i], free[i + 1]).setValue(KnightBoard.STATE_REACHABLE);
		}
	}

	/**
	 * Answers the result form with the name and OK.
	 */
	static void enterResult(String name, String title) {
		Form form = (Form) Phone.current();
		assertEquals(title, form.getTitle());
		((TextField) form.get(1)).setString(name);
		// The MIDlet's own okCommand is fired on the form directly, and settle lets the switch
		// back to the size menu finish before the check.
		Command ok = (Command) Phone.get(MIDletBridge.getCurrentMIDlet(), "okCommand");
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, form);
		Phone.settle();
		assertSame(sizes, widget());
	}

	@Test
	public void eachSizeStartsABoardOfThatSize() {
		// Sizes 6 to 8 sit on the first row and 9 and 10 on the next, so after 8 the cursor goes
		// left twice and down.
		for (int size = 6; size <= 10; size++) {
			assertEquals(size, sizes.getSelectedItem().getValue());
			play();
			assertEquals(size, board.size);
			// Column size is one past the last, so cellAt answers null there.
			assertNull(board.cellAt(size, 0));
			Phone.key(Phone.STAR);
			assertSame(sizes, widget());
			if (size == 8) {
				Phone.keys(Phone.LEFT, 2);
			}
			Phone.key(size == 8 ? Phone.DOWN : Phone.RIGHT);
		}
		// Puts the cursor back on the first size for the tests that follow.
		Phone.keys(Phone.UP, 1);
		Phone.keys(Phone.LEFT, 2);
	}

	@Test
	public void theKnightMovesAsTheArrowsPoint() {
		play();
		Phone.key(Phone.RIGHT);
		Phone.key('8');
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		assertEquals(KnightBoard.STATE_REACHABLE, value(0, 0));
		Phone.key(Phone.FIRE);
		// The square the knight stands on reads EMPTY, not VISITED.
		assertEquals(KnightBoard.STATE_EMPTY, value(0, 0));
		assertEquals(1, moves());
		Phone.key(Phone.RIGHT);
		// RIGHT then DOWN from (0,0) is two columns and one row, landing on (2,1); '4' then '8'
		// from there reaches (0,2).
		Phone.key(Phone.DOWN);
		assertEquals(KnightBoard.STATE_VISITED, value(0, 0));
		assertEquals(KnightBoard.STATE_EMPTY, value(2, 1));
		Phone.key('4');
		Phone.key('8');
		assertEquals(KnightBoard.STATE_VISITED, value(2, 1));
		assertEquals(KnightBoard.STATE_EMPTY, value(0, 2));
		assertEquals(3, moves());
		Phone.key('0');
		// '0' shows the move count, 3 here, and the next '0' clears it.
		assertEquals("3", Phone.get(board, "message"));
		Phone.key('0');
		Phone.key(Phone.STAR);
	}

	@Test
	public void aReplayOfTheSameSizeStartsWithoutTheLastMessage() {
		play();
		Phone.key('0');
		Phone.key(Phone.STAR);
		play();
		// Replaying the same size keeps no message and restarts the count, so the first FIRE gives
		// 1 move.
		assertNull(Phone.get(board, "message"));
		Phone.key(Phone.FIRE);
		assertEquals(1, moves());
		Phone.key(Phone.STAR);
	}

	@Test
	public void aWrongStepIsRefusedAndTheNextKeyTakesBackTheLongStep() {
		play();
		Phone.key(Phone.FIRE);
		// A long step up from row 0 would leave the board, so it is refused.
		Phone.key(Phone.UP);
		assertEquals("Cannot move", Phone.get(board, "message"));
		Phone.key('9');
		Phone.key(Phone.RIGHT);
		// A short step parallel to the long one is refused too.
		Phone.key(Phone.RIGHT);
		assertEquals("Cannot move", Phone.get(board, "message"));
		Phone.key('9');
		assertSame(board.cellAt(0, 0), board.getSelectedItem());
		// With (1,2) visited, DOWN then RIGHT aims at a used square and is refused; after each
		// refusal the next key returns the cursor to the knight at (0,0).
		board.cellAt(1, 2).setValue(KnightBoard.STATE_VISITED);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		assertEquals("Cannot move", Phone.get(board, "message"));
		Phone.key('9');
		assertSame(board.cellAt(0, 0), board.getSelectedItem());
		assertEquals(1, moves());
		Phone.key(Phone.STAR);
	}

	@Test
	public void stuckKnightsSaveTheirResultsBestFirst() {
		play();
		Phone.key(Phone.FIRE);
		// Only (2,1) is left free, so one more move leaves the knight stuck with 2 moves and the
		// result form opens.
		visitAllBut(new int[] { 2, 1 });
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.DOWN);
		enterResult("Ann", "Your place: #1");

		play();
		Phone.key(Phone.FIRE);
		// Two free squares give a 3-move game, (0,0) to (2,1) to (4,0); a score of 3 beats Ann's 2
		// and takes place 1.
		visitAllBut(new int[] { 2, 1, 4, 0 });
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		enterResult("Bob", "Your place: #1");

		Phone.key(Phone.STAR);
		Phone.key(Phone.RIGHT);
		// STAR leaves the size menu, RIGHT reaches Results, and the two FIREs pick size 6 and open
		// its list.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Vector lines = (Vector) Phone.get(widget(), "lines");
		assertEquals("1. Bob 3", lines.elementAt(0));
		assertEquals("2. Ann 2", lines.elementAt(1));
		Phone.keys(Phone.STAR, 2);
		// Back on the main menu, LEFT and FIRE reopen the size menu the other tests expect.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
	}
}
