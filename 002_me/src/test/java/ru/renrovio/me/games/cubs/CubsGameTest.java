package ru.renrovio.me.games.cubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.ChoiceScreen;
import ru.renrovio.me.ui.Screen;

/**
 * Boards dealt by the MIDlet; each test lays out the tiles it needs at the bottom left (screen row
 * 6, columns 0 and up) and plays them with the keys.
 */
public class CubsGameTest {

	static ChoiceScreen levels;
	static GameBoard board;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.cubs.Cubs");
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		levels = (ChoiceScreen) screen();
	}

	static Screen screen() {
		return (Screen) Phone.get(Phone.current(), "current");
	}

	/**
	 * Starts a beginner game, empties the board, puts the shapes on the bottom row from the left
	 * and moves the cursor onto the first of them.
	 */
	static void deal(int[] bottomRow) {
		Phone.key(Phone.FIRE);
		board = (GameBoard) screen();
		board.fillBoard(false);
		for (int j = 0; j < bottomRow.length; j++) {
			cell(6, j).setShape(bottomRow[j]);
		}
		Phone.keys(Phone.DOWN, 6);
		Phone.keys(Phone.LEFT, 8);
	}

	static Cell cell(int row, int col) {
		return ((Cell[][]) Phone.get(board, "cells"))[row][col];
	}

	@Test
	public void aGroupGoesTilesFallAndALoneTileStays() {
		deal(new int[] { 1, 2, 2, 3 });
		cell(5, 0).setShape(1);
		cell(4, 0).setShape(2);
		Phone.key(Phone.FIRE);
		assertEquals(2, cell(6, 0).getShape());
		assertEquals(0, cell(5, 0).getShape());
		assertEquals(0, cell(4, 0).getShape());
		Phone.keys('6', 3);
		Phone.key('5');
		assertEquals(3, cell(6, 3).getShape());
		Phone.key(Phone.STAR);
		assertSame(levels, screen());
	}

	@Test
	public void emptyColumnsCloseUpAndNoPairLeftIsGameOver() {
		deal(new int[] { 1, 1, 0, 2, 3 });
		Phone.key(Phone.FIRE);
		assertEquals(2, cell(6, 0).getShape());
		assertEquals(3, cell(6, 1).getShape());
		assertEquals(0, cell(6, 3).getShape());
		assertEquals("Game over", Phone.get(board, "message"));
		Phone.key(Phone.UP);
		assertSame(levels, screen());
	}

	@Test
	public void anEmptyBoardWinsAndTheNextKeyReturnsToTheLevels() {
		deal(new int[] { 2, 2 });
		Phone.key(Phone.FIRE);
		assertEquals("You win!", Phone.get(board, "message"));
		Phone.key('1');
		assertSame(levels, screen());
	}
}
