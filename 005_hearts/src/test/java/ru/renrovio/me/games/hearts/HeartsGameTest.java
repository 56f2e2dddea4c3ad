/*
 * Drives the Hearts midlet by key presses in one emulator session that Phone starts for the whole
 * class, and inspects the GameBoard's state through Phone.get, Phone.set and Phone.call. The menu
 * and the table are static and shared: play() presses FIRE on the menu and records the board. The
 * UI tests end with STAR, or with '9' once the game is won, and the asserts show that this brings
 * the menu back for the next play(). The helpers build on one another: step reads the player's
 * hand from round to pick a card, and finishRound repeats step until the board reports the round
 * or the game over. The last two tests build HeartsGame objects directly and place cards by
 * deckIndex.
 */
package ru.renrovio.me.games.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.test.Phone;
import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.Sprite;
import ru.renrovio.me.ui.Widget;

/**
 * Games started from the menu and played with the keys against the three computer players.
 */
public class HeartsGameTest {

	static Menu menu;
	static GameBoard table;

	@BeforeClass
	public static void start() {
		Phone.start("ru.renrovio.me.games.hearts.Hearts");
		// FIRE leaves the splash. The widget then current is kept as the menu that later tests
		// compare with assertSame.
		Phone.key(Phone.FIRE);
		menu = (Menu) widget();
	}

	static Widget widget() {
		return ((Screen) Phone.current()).getCurrentWidget();
	}

	static void play() {
		Phone.key(Phone.FIRE);
		table = (GameBoard) widget();
	}

	static HeartsGame round() {
		return (HeartsGame) Phone.get(table, "round");
	}

	static boolean flag(String name) {
		return ((Boolean) Phone.get(table, name)).booleanValue();
	}

	static int column() {
		return ((Integer) Phone.get(table, "currentColumn")).intValue();
	}

	static CardView sprite(int column) {
		// Row 0 of items is read here as the player's cards, one sprite per column 0 to 12.
		return (CardView) ((Sprite[][]) Phone.get(table, "items"))[0][column];
	}

	static String boardText() {
		// The listener's message is the text shown on the board, such as "From Left " or the score
		// summary.
		return (String) Phone.get(Phone.get(table, "listener"), "message");
	}

	/**
	 * Raises the three cards at one edge of the hand ('1' left, '3' right) and passes them, then
	 * starts the play.
	 */
	static void passThree(char edge) {
		// '1' or '3' first puts the cursor on column 0 or 12, as tricksFollowTheRules checks. Each
		// UP raises the card under the cursor, and the move walks inward. The first FIRE passes
		// the cards and the second goes on to play.
		Phone.key(edge);
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.UP);
			Phone.key(edge == '1' ? Phone.RIGHT : Phone.LEFT);
		}
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
	}

	/**
	 * One step of play: dismisses a message if one is up, else walks to the leftmost card the
	 * rules allow and plays it.
	 */
	static void step() {
		if (flag("messageShown")) {
			// Returning after '9' lets the caller's loop read the flags again before it plays any
			// card.
			Phone.key('9');
			return;
		}
		Hand hand = round().getPlayerHand();
		int playable = 0;
		// Finds the first column whose card isPlayable accepts and skips emptied slots. For
		// example, with columns 0 and 1 gone and column 2 not allowed, playable ends at 3.
		while (playable < 13 && (hand.cardAt(playable) == null || !hand.isPlayable(playable))) {
			playable++;
		}
		// '1' sets the cursor to column 0. column() is read back after each RIGHT, so the walk
		// stops exactly on the chosen card.
		Phone.key('1');
		while (column() < playable) {
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.FIRE);
	}

	/**
	 * Plays until the round is scored: then the table waits for a key.
	 */
	static void finishRound() {
		// The loop is capped at 200 steps, so a round that never reaches handOver or gameWon ends
		// here and fails the assert. Each step either plays one card or dismisses one message.
		for (int i = 0; i < 200 && !(flag("handOver") || flag("gameWon")); i++) {
			step();
		}
		assertTrue(flag("messageShown"));
	}

	@Test
	public void aDealIsPassedByThreeRaisedCards() {
		play();
		assertEquals(Phone.current().getWidth(), table.getWidth());
		for (int c = 0; c < 13; c++) {
			assertEquals(1, sprite(c).getValue());
		}
		assertEquals(13, round().getLeftHand().countCards());
		assertTrue(flag("canPlay"));
		Phone.key('1');
		Phone.key(Phone.UP);
		assertTrue(sprite(0).isSelected());
		Phone.key(Phone.DOWN);
		assertFalse(sprite(0).isSelected());
		Phone.key(Phone.FIRE);
		// Passing with no card raised is refused with a message, which '9' dismisses.
		assertEquals("Choose 3 cards", Phone.get(table, "message"));
		Phone.key('9');
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.UP);
			Phone.key(Phone.RIGHT);
		}
		// After three raises the cursor is on column 3, and a fourth raise is refused.
		Phone.key(Phone.UP);
		assertEquals("Only 3 cards", Phone.get(table, "message"));
		Phone.key('9');
		// The raised cards are columns 0 to 2. They are saved before FIRE takes them out of the
		// player's hand.
		Card[] given = { round().getPlayerHand().cardAt(0), round().getPlayerHand().cardAt(1), round().getPlayerHand().cardAt(2) };
		Phone.key(Phone.FIRE);
		assertTrue(flag("pendingExchange"));
		// In the first round currentPlayer is 0, so the cards go to hands[0], the left hand.
		assertEquals("From Left ", boardText());
		int received = 0;
		for (int c = 0; c < 13; c++) {
			received += sprite(c).isSelected() ? 1 : 0;
		}
		assertEquals(3, received);
		for (int i = 0; i < 3; i++) {
			assertTrue(round().getLeftHand().findCard(given[i].getSuit(), given[i].getRank()) != -1);
		}
		// '5' closes the exchange view.
		Phone.key('5');
		assertFalse(flag("pendingExchange"));
		assertFalse(flag("canPlay"));
		Phone.key(Phone.STAR);
		assertSame(menu, widget());
	}

	@Test
	public void aRaisedCardIsMarkedOnce() {
		play();
		Phone.key('1');
		// UP is pressed twice on column 0. The pass below still takes only columns 0 to 2, so the
		// repeat did not count as a second raise.
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		for (int i = 0; i < 2; i++) {
			Phone.key(Phone.RIGHT);
			Phone.key(Phone.UP);
		}
		Card[] given = { round().getPlayerHand().cardAt(0), round().getPlayerHand().cardAt(1), round().getPlayerHand().cardAt(2) };
		Phone.key(Phone.FIRE);
		assertTrue(flag("pendingExchange"));
		for (int i = 0; i < 3; i++) {
			assertEquals(-1, round().getPlayerHand().findCard(given[i].getSuit(), given[i].getRank()));
		}
		Phone.key(Phone.FIRE);
		step();
		assertEquals(12, round().getPlayerHand().countCards());
		Phone.key(Phone.STAR);
		assertSame(menu, widget());
	}

	/**
	 * The human is dealt the clubs and passes the three highest, so keeps the two of clubs and
	 * must lead it: the card beside it is refused.
	 */
	@Test
	public void tricksFollowTheRulesAndTheTakerIsShown() {
		play();
		int[] order = new int[52];
		for (int i = 0; i < 52; i++) {
			// Seat p gets order[13p..13p+12], which are deck indices 13(p+1) onward mod 52: left
			// 13..25, up 26..38, right 39..51 and the player 0..12, the clubs block.
			order[i] = (i + 13) % 52;
		}
		Hand[] hands = (Hand[]) Phone.get(round(), "hands");
		for (int p = 0; p < 4; p++) {
			Phone.call(hands[p], "loadCards", new Object[] { order, Integer.valueOf(13 * p), Integer.valueOf(13) });
		}
		// The board is refreshed after its hands were replaced behind it.
		Phone.call(table, "refreshHand", new Object[0]);
		// '3' raises columns 12, 11 and 10, the three highest cards since the hand is sorted low
		// to high. The two of clubs stays at column 0.
		passThree('3');
		Hand hand = round().getPlayerHand();
		Phone.key('1');
		// Column 1 is refused because the two of clubs must lead, and the hand keeps all 13 cards.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertEquals("Cannot play it", Phone.get(table, "message"));
		assertEquals(13, hand.countCards());
		Phone.key('9');
		Phone.key('3');
		assertEquals(12, column());
		Phone.key('1');
		assertEquals(0, column());
		Phone.key(Phone.RIGHT);
		assertEquals(1, column());
		Phone.key(Phone.LEFT);
		assertEquals(0, column());
		// step plays the two of clubs at column 0, and the message that follows names who takes
		// the trick.
		step();
		assertEquals(12, hand.countCards());
		assertTrue(((String) Phone.get(table, "message")).endsWith(" takes"));
		Phone.key('9');
		assertFalse(flag("messageShown"));
		// '0' shows the running scores on the board.
		Phone.key('0');
		assertEquals(round().scoreSummary(), boardText());
		Phone.key(Phone.STAR);
		assertSame(menu, widget());
	}

	@Test
	public void aRoundEndsWithThePointsAndTheNextKeyDealsAgainWithoutPassingInTheFourth() {
		play();
		passThree('1');
		// With currentPlayer 2, isRoundOver moves it to 3, the seat with no pass player, so the
		// next deal starts without a pass.
		Phone.set(round(), "currentPlayer", Integer.valueOf(2));
		finishRound();
		assertEquals(round().getRoundSummary(), Phone.get(table, "message"));
		assertEquals(round().scoreSummary(), boardText());
		int points = round().getLeftHand().getPoints() + round().getUpHand().getPoints()
				+ round().getRightHand().getPoints() + round().getPlayerHand().getPoints();
		// 78 is the case where one hand's round points reach 26 and isRoundOver charges each of
		// the other three hands 26.
		assertTrue(points == 26 || points == 78);
		Phone.key('9');
		// '9' deals the next round: 13 new cards, and heartsBroken is reset by dealCards.
		assertEquals(13, round().getPlayerHand().countCards());
		assertFalse(flag("canPlay"));
		assertFalse(round().heartsBroken);
		Phone.key(Phone.STAR);
		assertSame(menu, widget());
	}

	@Test
	public void reaching101EndsTheGameAndTheNextKeyReturnsToTheMenu() {
		play();
		passThree('1');
		// With Up's points set to 101, getWinner returns a hand once the round is scored.
		Phone.set(round().getUpHand(), "points", Integer.valueOf(101));
		finishRound();
		assertTrue(flag("gameWon"));
		assertNotNull(round().getWinner());
		assertEquals(round().getWinner() + " wins", Phone.get(table, "message"));
		Phone.key('9');
		assertSame(menu, widget());
	}

	@Test
	public void aHandIsSortedLowToHigh() {
		play();
		Hand hand = round().getPlayerHand();
		for (int c = 0; c < 12; c++) {
			// Each card must be below its right neighbour, so the 13 columns strictly increase.
			assertTrue(hand.cardAt(c).isLessThan(hand.cardAt(c + 1)));
		}
		Phone.key(Phone.STAR);
	}

	/**
	 * A computer hand whose only high card is the king of spades, the last of the sorted hand,
	 * gives three different cards.
	 */
	@Test
	public void threeDifferentCardsChangeHands() {
		// Constructing a HeartsGame builds the shared deck that deckIndex searches. No deal is
		// made here.
		HeartsGame game = new HeartsGame("L", "U", "R", "Y", "/");
		Hand giver = new Hand(game, "L", 13);
		Hand taker = new Hand(game, "Y", 13);
		int[] order = new int[26];
		int n = 0;
		// The giver gets suit 0 ranks 2 to 10, suit 1 ranks 2 to 4 and the suit-2 king, 13 cards
		// in all. The taker gets all 13 cards of suit 3.
		for (int rank = 2; rank <= 10; rank++) {
			order[n++] = deckIndex(0, rank);
		}
		for (int rank = 2; rank <= 4; rank++) {
			order[n++] = deckIndex(1, rank);
		}
		order[n++] = deckIndex(2, 13);
		for (int rank = 2; rank <= 14; rank++) {
			order[n++] = deckIndex(3, rank);
		}
		giver.loadCards(order, 0, 13);
		taker.loadCards(order, 13, 13);
		taker.exchangeCards(giver, new int[] { 0, 1, 2 });
		// The taker started with only suit 3, so subtracting the giver's cards of suits 0 to 2
		// from 13 counts the suit-3 cards the giver now holds.
		assertEquals(3, 13 - giver.countSuit(0) - giver.countSuit(1) - giver.countSuit(2));
	}

	/**
	 * On the first trick a computer hand with no clubs or diamonds, whose highest spade is the
	 * queen, gives its lowest spade: not the queen and not a heart.
	 */
	@Test
	public void theFirstTrickWithoutClubsTakesALowSpade() {
		HeartsGame game = new HeartsGame("L", "U", "R", "Y", "/");
		// newGame creates the hands that loadCards fills. The right and player hands stay empty.
		game.newGame();
		int[] order = new int[26];
		int n = 0;
		order[n++] = deckIndex(2, 3);
		order[n++] = deckIndex(2, 4);
		order[n++] = deckIndex(2, 12);
		for (int rank = 2; rank <= 11; rank++) {
			order[n++] = deckIndex(3, rank);
		}
		for (int rank = 2; rank <= 14; rank++) {
			order[n++] = deckIndex(0, rank);
		}
		// Left gets suit 2 ranks 3, 4 and 12 and suit 3 ranks 2 to 11. Up gets all of suit 0.
		game.getLeftHand().loadCards(order, 0, 13);
		game.getUpHand().loadCards(order, 13, 13);
		// With no two of clubs in left's cards, playLeadCard goes on to up's hand, and that sets
		// the lead before left chooses.
		game.playLeadCard();
		Card card = game.getLeftHand().chooseCard();
		assertEquals(2, card.getSuit());
		assertEquals(3, card.getRank());
	}

	static int deckIndex(int suit, int rank) {
		// Searches the shared deck in order, which exists only after some HeartsGame was
		// constructed. A suit and rank not found throws IllegalArgumentException.
		for (int i = 0; i < HeartsGame.deck.length; i++) {
			if (HeartsGame.deck[i].getSuit() == suit && HeartsGame.deck[i].getRank() == rank) {
				return i;
			}
		}
		throw new IllegalArgumentException(suit + "/" + rank);
	}
}
