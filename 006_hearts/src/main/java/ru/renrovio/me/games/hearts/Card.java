package ru.renrovio.me.games.hearts;

/**
 * Suit codes run 0..3 and ranks 2..14, with ace high.
 */
class Card  {
	public static final int SUIT_CLUBS=0;
	public static final int SUIT_DIAMONDS=1;
	public static final int SUIT_SPADES=2;
	public static final int RANK_TWO = 2;
	public static final int SUIT_HEARTS=3;
	public static final int RANK_FIVE=5;
	public static final int RANK_JACK=11;
	public static final int RANK_QUEEN=12;
    public static final int RANK_KING=13;
    public static final int RANK_ACE=14;

    private int rank;             // The card's rank (2 through 14).
    private int suit;

    Card(int s, int r)  {               // Creates a card of the given suit and rank.
        suit=s;
        rank = r;
    }

    int getRank(){
        return rank;
    }

    int getSuit(){
        return suit;
    }

    /**
     * Orders by suit code first, then by rank. Equal cards give false, so the comparison is
     * strict.
     */
    boolean isLessThan(Card other)
    {
    	if( suit < other.suit )
    		return true;   		
    	if ( suit > other.suit )
    		return false;
    	if( rank < other.rank )
    		return true;
    	return false;
    }
}
