package ru.renrovio.me.games.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.GameCanvas;
import ru.renrovio.me.ui.Screen;

/**
 * Games dealt by the MIDlet; each test lays out the cards it needs on the board, plays them with
 * the keys and leaves to the menu.
 */
public class SolitaireGameTest {

	static SolitaireCanvas game;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.solitaire.Solitaire");
		Phone.key(Phone.FIRE);
	}

	/**
	 * Play from the menu, whose cursor rests on Play.
	 */
	static void play() {
		Phone.key(Phone.FIRE);
		game = (SolitaireCanvas) ((Screen) Phone.current()).getCurrentWidget();
	}

	static void leave() {
		Phone.key(Phone.STAR);
		assertTrue(((Screen) Phone.current()).getCurrentWidget() instanceof GameCanvas);
		assertTrue(!(((Screen) Phone.current()).getCurrentWidget() instanceof SolitaireCanvas));
	}

	static CardCell cell(int row, int col) {
		return (CardCell) game.getItemAt(row, col);
	}

	/**
	 * Empties the tableau, rows 1 and below.
	 */
	static void clearTableau() {
		for (int r = 1; r < SolitaireCanvas.ROW_COUNT; r++) {
			for (int c = 0; c < 7; c++) {
				cell(r, c).setState(0);
				cell(r, c).setCard(null);
			}
		}
	}

	static Card put(int row, int col, int state, int suit, int rank) {
		Card card = new Card(suit, rank);
		cell(row, col).setCard(card);
		cell(row, col).setState(state);
		return card;
	}

	static void assertCard(Card card, int row, int col) {
		assertEquals(1, cell(row, col).getState());
		assertSame(card, cell(row, col).getCard());
	}

	@Test
	public void dealsAndPlaysByTheRules() {
		play();
		assertEquals(2, cell(0, 0).getState());
		assertEquals(1, cell(0, 1).getState());
		for (int col = 0; col < 7; col++) {
			assertEquals(3, cell(0, col < 3 ? 3 : col).getState());
			for (int row = 1; row <= col; row++) {
				assertEquals(2, cell(row, col).getState());
			}
			assertEquals(1, cell(col + 1, col).getState());
			assertEquals(0, cell(col + 2, col).getState());
		}
		Card shown = cell(0, 1).getCard();
		Phone.key('1');
		assertNotSame(shown, cell(0, 1).getCard());

		clearTableau();
		put(1, 0, 2, 0, 5);
		Card nine = put(2, 0, 1, 0, 9);
		Card eight = put(1, 1, 1, 1, 8);
		put(1, 2, 1, 1, 10);
		Card ace = put(1, 3, 1, 0, 14);
		put(1, 5, 2, 2, 6);
		Card king = put(2, 5, 1, 3, 13);

		// Red 8 onto black 9: RIGHT lands on column 1's drop cell, UP on the 8.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.key('5');
		assertCard(eight, 3, 0);
		assertEquals(0, cell(1, 1).getState());

		// The 9 takes the 8 with it onto the red 10; the covered card turns face up.
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertCard(nine, 2, 2);
		assertCard(eight, 3, 2);
		assertEquals(0, cell(2, 0).getState());
		assertEquals(1, cell(1, 0).getState());

		// 3 sends the ace to a foundation.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		Phone.key('3');
		assertCard(ace, 0, 3);
		assertEquals(0, cell(1, 3).getState());

		// A king goes onto an empty first row.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		assertCard(king, 1, 4);
		assertEquals(1, cell(1, 5).getState());

		Phone.key('7');
		assertSame(cell(0, 6), game.getSelectedItem());
		leave();
	}

	@Test
	public void fullFoundationsWinAndTheNextKeyReturnsToTheMenu() {
		play();
		clearTableau();
		// Each of columns 0 to 3 holds one suit, king on top and the ace last.
		for (int suit = 0; suit < 4; suit++) {
			for (int rank = 2; rank <= 13; rank++) {
				put(14 - rank, suit, 1, suit, rank);
			}
			put(13, suit, 1, suit, 14);
		}
		Phone.keys(Phone.DOWN, 13);
		// Ten of the 22 rows are shown: the window follows the cursor down to row 13.
		assertEquals(Integer.valueOf(4), Phone.get(game, "topRow"));
		for (int suit = 0; suit < 4; suit++) {
			if (suit > 0) {
				Phone.key(Phone.RIGHT);
				Phone.key(Phone.UP);
			}
			Phone.key('3');
			for (int i = 1; i < 13; i++) {
				Phone.key(Phone.UP);
				Phone.key('3');
			}
		}
		assertSame(game, ((Screen) Phone.current()).getCurrentWidget());
		Phone.key('1');
		assertTrue(((Screen) Phone.current()).getCurrentWidget() instanceof GameCanvas);
		assertTrue(!(((Screen) Phone.current()).getCurrentWidget() instanceof SolitaireCanvas));
	}

	@Test
	public void aRunDroppedOnItsOwnCellStays() {
		play();
		clearTableau();
		put(1, 0, 1, 0, 9);
		Card eight = put(2, 0, 1, 1, 8);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		assertCard(eight, 2, 0);
		leave();
	}

	@Test
	public void aWasteCardDoesNotReplaceACard() {
		play();
		clearTableau();
		Card nine = put(1, 0, 1, 0, 9);
		Card eight = put(0, 1, 1, 1, 8);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertCard(nine, 1, 0);
		assertCard(eight, 0, 1);
		leave();
	}

	@Test
	public void aCoveredCardStaysOffTheFoundation() {
		play();
		clearTableau();
		Card ace = put(1, 0, 1, 0, 14);
		put(2, 0, 1, 1, 5);
		Phone.key(Phone.DOWN);
		Phone.key('3');
		assertCard(ace, 1, 0);
		assertEquals(3, cell(0, 3).getState());
		leave();
	}
}
