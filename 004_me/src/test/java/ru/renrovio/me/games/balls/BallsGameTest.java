package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.GameScreen;
import ru.renrovio.me.ui.Screen;

/**
 * Games started from the shape menu; each test lays out the balls it needs and plays them with
 * the keys.
 */
public class BallsGameTest {

	static final int SQUARE = 0;
	static final int RING = 1;
	static final int LINE = 2;

	static GameScreen shapes;
	static BallBoard board;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.balls.Balls");
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		shapes = (GameScreen) screen();
	}

	static Screen screen() {
		return (Screen) Phone.get(Phone.current(), "current");
	}

	/**
	 * Starts a game of the shape and empties its board.
	 */
	static void play(int shape) {
		Phone.keys(Phone.LEFT, 2);
		Phone.keys(Phone.RIGHT, shape);
		Phone.key(Phone.FIRE);
		board = (BallBoard) screen();
	}

	static void clear() {
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				put(r, c, 0);
			}
		}
	}

	static void put(int row, int col, int type) {
		board.cellAt(row, col).setType(type);
	}

	static int type(int row, int col) {
		return board.cellAt(row, col).getType();
	}

	static int balls() {
		int n = 0;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				n += type(r, c) == 0 ? 0 : 1;
			}
		}
		return n;
	}

	static int score() {
		return ((Integer) Phone.get(board, "score")).intValue();
	}

	/**
	 * Walks the cursor to the cell and presses FIRE there.
	 */
	static void fireAt(int row, int col) {
		int r = ((Integer) Phone.get(board, "cursorRow")).intValue();
		int c = ((Integer) Phone.get(board, "cursorColumn")).intValue();
		Phone.keys(row > r ? Phone.DOWN : Phone.UP, Math.abs(row - r));
		Phone.keys(col > c ? Phone.RIGHT : Phone.LEFT, Math.abs(col - c));
		Phone.key(Phone.FIRE);
	}

	static void leave() {
		Phone.key(Phone.STAR);
		assertSame(shapes, screen());
	}

	@Test
	public void ballsAreChosenAndMovedAlongEmptyCells() {
		play(SQUARE);
		assertEquals(3, balls());
		clear();
		put(0, 0, 1);
		put(0, 2, 2);
		put(6, 7, 4);
		put(7, 6, 4);
		fireAt(0, 1);
		assertEquals("Choose a ball first", Phone.get(board, "message"));
		Phone.key('1');
		fireAt(0, 0);
		fireAt(0, 0);
		assertFalse(((Boolean) Phone.get(board, "selected")).booleanValue());
		fireAt(0, 0);
		fireAt(0, 2);
		fireAt(7, 7);
		assertEquals("Cannot move there", Phone.get(board, "message"));
		Phone.key('1');
		fireAt(3, 3);
		assertEquals(2, type(3, 3));
		assertEquals(Integer.valueOf(1), Phone.get(board, "moveCount"));
		assertEquals(1, type(0, 0));
		assertEquals(7, balls());
		Phone.key('0');
		assertEquals("0", Phone.get(board, "message"));
		Phone.key('1');
		leave();
	}

	@Test
	public void fromMove177FourBallsComeAfterAMove() {
		play(SQUARE);
		clear();
		put(0, 0, 1);
		Phone.set(board, "moveCount", Integer.valueOf(176));
		fireAt(0, 0);
		fireAt(4, 4);
		assertEquals(5, balls());
		leave();
	}

	/**
	 * Three balls of one kind wait for a fourth; the move that brings it clears the shape and
	 * scores 3 without new balls. A run of five in Line scores 3 + 6.
	 */
	@Test
	public void eachShapeClearsItsPatternAndScores() {
		assertEquals(3, clearedScore(SQUARE, new int[] { 3, 3, 3, 4, 4, 3, 5, 4 }, 4, 4));
		assertEquals(3, clearedScore(RING, new int[] { 2, 2, 3, 1, 3, 3, 5, 2 }, 4, 2));
		assertEquals(9, clearedScore(LINE, new int[] { 2, 1, 3, 2, 5, 4, 6, 5, 4, 4 }, 4, 3));
	}

	/**
	 * Plays the shape with balls of one kind at the row, column pairs, moves the last of them to
	 * (row, col) and answers the score once the board is clear.
	 */
	static int clearedScore(int shape, int[] cells, int row, int col) {
		play(shape);
		clear();
		for (int i = 0; i < cells.length; i += 2) {
			put(cells[i], cells[i + 1], 1);
		}
		fireAt(cells[cells.length - 2], cells[cells.length - 1]);
		fireAt(row, col);
		assertEquals(0, balls());
		int score = score();
		leave();
		return score;
	}

	@Test
	public void anEmptyCellMakesNoLine() {
		play(LINE);
		clear();
		Phone.call(board, "checkLineAt", new Object[] { Integer.valueOf(3), Integer.valueOf(3) });
		assertEquals(0, score());
		leave();
	}

	@Test
	public void aNewGameForgetsTheBallLeftSelected() {
		play(SQUARE);
		put(0, 0, 1);
		fireAt(0, 0);
		assertTrue(((Boolean) Phone.get(board, "selected")).booleanValue());
		leave();
		play(SQUARE);
		assertFalse(((Boolean) Phone.get(board, "selected")).booleanValue());
		assertFalse(((Boolean) Phone.get(board.cellAt(0, 0), "highlighted")).booleanValue());
		leave();
	}

	/**
	 * The board is filled with no two-by-two of one kind, a square is made for 3 points, then a
	 * move leaves no room for new balls.
	 */
	@Test
	public void gameOverSavesATop10ResultIntoTheResults() {
		play(SQUARE);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				put(r, c, (r + 2 * c) % 6 + 1);
			}
		}
		put(0, 1, 1);
		put(1, 0, 1);
		put(1, 1, 0);
		put(2, 1, 1);
		fireAt(2, 1);
		fireAt(1, 1);
		assertEquals(3, score());
		put(0, 0, 1);
		put(0, 1, 3);
		put(1, 0, 2);
		fireAt(1, 2);
		fireAt(1, 1);

		Form form = (Form) Phone.current();
		assertEquals("Your place: #1", form.getTitle());
		((TextField) form.get(1)).setString("Ann");
		Command ok = (Command) Phone.get(MIDletBridge.getCurrentMIDlet(), "okCommand");
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, form);
		Phone.settle();
		assertSame(shapes, screen());

		Phone.key(Phone.STAR);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.keys(Phone.LEFT, 2);
		Phone.key(Phone.FIRE);
		Vector lines = (Vector) Phone.get(screen(), "lines");
		assertEquals("1. Ann 3", lines.elementAt(0));
		Phone.keys(Phone.STAR, 2);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
	}
}
