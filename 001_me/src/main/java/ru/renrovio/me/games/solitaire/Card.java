/*
 * Holds one playing card as a suit and rank pair that is never changed after construction. The
 * constants give suit codes 0 to 3 and ranks 2 to 14, with the ace ranked highest at 14.
 */
package ru.renrovio.me.games.solitaire;

class Card 
{
	public static final int SUIT_CLUBS = 0;
	public static final int SUIT_DIAMONDS = 1;
	public static final int SUIT_SPADES = 2;
	public static final int SUIT_HEARTS = 3;
	public static final int RANK_TWO = 2;
	public static final int RANK_THREE = 3;
	public static final int RANK_FOUR = 4;
	public static final int RANK_FIVE = 5;
	public static final int RANK_SIX = 6;
	public static final int RANK_SEVEN = 7;
	public static final int RANK_EIGHT = 8;
	public static final int RANK_NINE = 9;
	public static final int RANK_TEN = 10;
	public static final int RANK_JACK = 11;
	public static final int RANK_QUEEN = 12;
	public static final int RANK_KING = 13;
	public static final int RANK_ACE = 14;

	private int rank;
	private int suit;

	/**
	 * Takes the suit first, then the rank; neither is checked against the constants, so any int is
	 * stored as given.
	 */
	Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	int getRank() {
		return rank;
	}

	int getSuit() {
		return suit;
	}
}
