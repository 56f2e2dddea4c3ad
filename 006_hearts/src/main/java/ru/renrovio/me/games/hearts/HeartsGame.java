package ru.renrovio.me.games.hearts;

import java.util.Random;

/**
 * Runs trick play for four piles. Slots 0 to 3 of playedCards belong to pileOne to pileFour.
 * pileFour's cards come in by index through playFourthCard; the other piles choose their own
 * cards.
 */
class HeartsGame
{

    /**
     * Shared by all instances and reseeded from the clock each time an instance is constructed.
     */
    private static Random random = new Random();

    public static final int HAND_SIZE = 13;
    public static final int LIMIT = 101;
    public static final int HALF_DECK = 26;
    public static final int DECK_SIZE = 52;
    // The whole deck, available to all games in progress.
    static Card[] deck = null;

    /**
     * Used as slot indices: FIRST is slot 0 and SECOND is slot 2.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 2;
    private int[] cardOrder = new int[DECK_SIZE];

    private NextStep mover = null;

    boolean heartsBroken = false;
    private Hand pileOne;
    private Hand pileTwo;
    private Hand pileThree;
    private Hand pileFour;

    private Hand piles[] = new Hand[4];
    private boolean handDealt = false;
    private Hand currentPile = null;
    private int lastPileIndex = -1;
    private int leadIndex = -1;

    private Card[] playedCards = new Card[4];
    private int turnCount = 0;
    private int currentPlayer = FIRST;

    private String labelOne;
    private String labelTwo;
    private String labelThree;
    private String labelFour;
    private String separator;

    HeartsGame(
            String alphaLabel,
            String betaLabel,
            String gammaLabel,
            String deltaLabel,
            String scoreSeparator
    )
    {
        // A trailing space is added to each label and to the separator. For example, separator "/"
        // makes scoreSummary return "5/ 0/ 13/ 8".
        this.labelOne = alphaLabel + " ";
        this.labelTwo = betaLabel + " ";
        this.labelThree = gammaLabel + " ";
        this.labelFour = deltaLabel + " ";
        this.separator = scoreSeparator + " ";
        random.setSeed(System.currentTimeMillis());

        HeartsGame.initDeck();

        mover = new NextStep(this);
        currentPlayer = FIRST;
    }

    /**
     * Builds the shared deck only once. A card's index is suitBlock*13 + rank-2: clubs 0..12,
     * hearts 13..25, diamonds 26..38, spades 39..51. For example, the diamond of rank 12 sits at
     * 26+10 = 36.
     */
    private static void initDeck()
    {
        if (deck != null)
            return;
        deck = new Card[DECK_SIZE];
        int index = 0;
        for (int i = 2; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_CLUBS, i);
        }
        for (int i = 2; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_HEARTS, i);
        }
        for (int i = 2; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_DIAMONDS, i);
        }
        for (int i = 2; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_SPADES, i);
        }
    }

    /**
     * Must run before dealCards, which loads cards into the piles created here.
     */
    void startRound()
    {
        pileOne = new Hand(this, labelOne, HAND_SIZE);
        piles[0] = pileOne;
        pileTwo = new Hand(this, labelTwo, HAND_SIZE);
        piles[1] = pileTwo;
        pileThree = new Hand(this, labelThree, HAND_SIZE);
        piles[2] = pileThree;
        pileFour = new Hand(this, labelFour, HAND_SIZE);
        piles[3] = pileFour;

        handDealt = false;
        currentPile = null;
        handDealt = false;
        lastPileIndex = -1;
        leadIndex = -1;
        clearPlayed();
        turnCount = 0;
        currentPlayer = FIRST;
    }

    void shuffleDeck()
    {
        // Resetting to the identity order makes each shuffle start fresh instead of permuting the
        // previous deal.
        for (int i = 0; i < DECK_SIZE; ++i)
        {
            cardOrder[i] = i;
        }
        // Makes 52 swaps of two random positions. If both picks land on the same index, that swap
        // leaves the order unchanged.
        for (int i = 0; i < DECK_SIZE; ++i) {
            int firstCard = HeartsGame.randomIndex(DECK_SIZE);
            int secondCard = HeartsGame.randomIndex(DECK_SIZE);
            int temp = cardOrder[firstCard];
            cardOrder[firstCard] = cardOrder[secondCard];
            cardOrder[secondCard] = temp;
        }
    }

    void dealCards()
    {
        this.shuffleDeck();
        handDealt = true;
        heartsBroken = false;
        // Deals consecutive 13-card slices at offsets 0, 13, 26 and 39, which together cover all
        // 52 entries.
        pileOne.loadCards( cardOrder, 0, HAND_SIZE );
        pileTwo.loadCards( cardOrder, HAND_SIZE, HAND_SIZE );
        pileThree.loadCards( cardOrder, HALF_DECK, HAND_SIZE );
        pileFour.loadCards( cardOrder, HALF_DECK + HAND_SIZE, HAND_SIZE );
        resetTrick();
        turnCount = 0;
        currentPile = null;
    }

    //--------------------------------------------------------------

    boolean canPlay()
    {
        // Also returns true while no pile is current.
        return currentPile != pileFour;
    }

    /**
     * The first of piles one to three whose removeCard returns a card leads. If none does,
     * leadIndex becomes 3 (Card.SUIT_SPADES), which is pileFour's slot, and the null return tells
     * the caller that pileFour must lead.
     */
    NextStep playLeadCard()
    {
        Card card = pileOne.removeCard( Card.SUIT_CLUBS, Card.SUIT_MIN );
        if (card != null)
        {
            playedCards[0] = card;
            lastPileIndex = FIRST;
            leadIndex = FIRST;
            mover.setStep(pileOne, card);
            return mover;
        }
        card = pileTwo.removeCard( Card.SUIT_CLUBS, Card.SUIT_MIN );
        if (card != null)
        {
            playedCards[1] = card;
            lastPileIndex = 1;
            leadIndex = 1;
            mover.setStep(pileTwo, card);
            return mover;
        }
        card = pileThree.removeCard( Card.SUIT_CLUBS, Card.SUIT_MIN );
        if (card != null)
        {
            playedCards[2] = card;
            lastPileIndex = SECOND;
            leadIndex = SECOND;
            mover.setStep(pileThree, card);
            return mover;
        }
        leadIndex = Card.SUIT_SPADES;
        return null;
    }

    NextStep playNextCard()
    {
        // pileFour never plays here; its cards come only through playFourthCard.
        if (currentPile == null || currentPile == pileFour)
            return null;
        Card card = currentPile.chooseCardToPlay();
        if (currentPile == pileOne) {
            playedCards[0] = card;
            lastPileIndex = FIRST;
            leadIndex = FIRST;
        }
        else if (currentPile == pileTwo) {
            playedCards[1] = card;
            lastPileIndex = 1;
            leadIndex = 1;
        }
        else if (currentPile == pileThree) {
            playedCards[2] = card;
            lastPileIndex = SECOND;
            leadIndex = SECOND;
        }
        else
        {
            lastPileIndex = Card.SUIT_SPADES;
            leadIndex = Card.SUIT_SPADES;
        }
        mover.setStep(currentPile, card);
        return mover;
    }

    /**
     * Puts pileFour's card at cardIndex into slot 3. That card becomes the lead only if no lead is
     * set yet.
     */
    NextStep playFourthCard( int cardIndex )
    {
        Card card = pileFour.takeCardAt( cardIndex );
        Card legalCard =  this.getCurrentCard();
        if ( legalCard == null )
            leadIndex = Card.SUIT_SPADES;
        playedCards[Card.SUIT_SPADES] = card;
        lastPileIndex = Card.SUIT_SPADES;
        mover.setStep(pileFour, card);
        return mover;
    }

    /**
     * Seats play in the order 3, 0, 1, 2. The move goes to the seat after the last one, but only
     * if that seat's slot is empty. Null means the trick is full, the next seat is pileFour, or
     * nothing has been played yet (-1).
     */
    NextStep takeNextCard()
    {
        if (this.lastPileIndex == 3)
        {
            if (playedCards[FIRST] == null)
            {
                playedCards[0] = pileOne.chooseCard();
                lastPileIndex = FIRST;
                mover.setStep(pileOne, playedCards[FIRST]);
                return mover;
            }
        }
        else if (lastPileIndex == 0)
        {
            if (playedCards[1] == null)
            {
                playedCards[1] = pileTwo.chooseCard();
                lastPileIndex = 1;
                mover.setStep(pileTwo, playedCards[1]);
                return mover;
            }
        }
        else if (lastPileIndex == 1)
        {
            if (playedCards[SECOND] == null)
            {
                playedCards[SECOND] = pileThree.chooseCard();
                lastPileIndex = SECOND;
                mover.setStep(pileThree, playedCards[SECOND]);
                return mover;
            }
        }
        return null;
    }

    Card[] getPlayedCards()
    {
        // Returns the live array, so a caller's writes change the current trick.
        return this.playedCards;
    }

    Card getCurrentCard()
    {
        // Returns null whenever no lead is set, for example leadIndex -1 after resetTrick.
        if (leadIndex >= FIRST && leadIndex < playedCards.length)
            return playedCards[leadIndex];
        return null;
    }

    boolean hasHighSpade()
    {
        // Matches suit value 2 with a rank above RANK_QUEEN, that is 13 or 14.
        for (int i = 0; i < playedCards.length; ++i)
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == 2)
                    if (playedCards[i].getRank() > Card.RANK_QUEEN)
                        return true;
        return false;
    }

    /**
     * Needs all four slots filled and a valid leadIndex; otherwise it throws. Only a card of the
     * current best card's suit with a higher rank can take over, so off-suit cards never win.
     */
    Hand findTrickWinner()
    {
        Card lead = getCurrentCard();
        int maxIndex = leadIndex;
        int follow = leadIndex + 1;
        if (follow > Card.SUIT_SPADES)
            follow = FIRST;
        // Visits the three seats after the lead, wrapping past 3 to 0. For example, lead 2 checks
        // seats 3, 0, 1.
        for (int i = FIRST; i < 3; ++i) {
            if (follow > Card.SUIT_SPADES)
                follow = FIRST;
            if (playedCards[follow].getSuit() == lead.getSuit()) {
                if (playedCards[follow].getRank() > lead.getRank()) {
                    maxIndex = follow;
                    lead = playedCards[follow];
                }
            }
            ++follow;
        }
        switch (maxIndex) {
            case 0:
                return pileOne;
            case 1:
                return pileTwo;
            case 2:
                return pileThree;
            case 3:
                return pileFour;
            default:
                return null;
        }
    }

    /**
     * Call only when the trick is full. The bonus is the number of cards with suit value 3. The
     * winner becomes currentPile and leads the next trick.
     */
    Hand playTrick()
    {
        int points;
        Hand winner = findTrickWinner();
        points = countHearts();
        winner.addBonus(points);
        if (holdsQueenOfSpades()) {
            winner.enableBonus();
        }
        // After 13 tricks turnCount reaches HAND_SIZE, the value passCards waits for.
        ++turnCount;
        resetTrick();
        currentPile = winner;
        return winner;
    }

    int countHearts()
    {
        int counter = 0;
        int i = 0;
        while (i < playedCards.length)
        {
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == 3)
                    ++counter;
            i++;
        }
        return counter;
    }

    boolean containsQueenOfSpades()
    {
        for (int i = 0; i < playedCards.length; ++i)
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == 2)
                    if (playedCards[i].getRank() == Card.RANK_QUEEN)
                        return true;
        return false;
    }

    /**
     * A result of 4 means the trick is complete.
     */
    int countCards()
    {
        int counter = 0;
        int i = FIRST;
        while (i < playedCards.length)
        {
            if (playedCards[i] != null)
                ++counter;
            i++;
        }
        return counter;
    }

    /**
     * Matches suit value 2 with rank 12, the same test as containsQueenOfSpades.
     */
    boolean holdsQueenOfSpades()
    {
        for (int i = FIRST; i < playedCards.length; ++i)
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == 2)
                    if (playedCards[i].getRank() == Card.RANK_QUEEN)
                        return true;
        return false;
    }

    private void resetTrick()
    {
        leadIndex = -1;
        clearPlayed();
        lastPileIndex = -1;
    }

    private void clearPlayed()
    {
        playedCards[FIRST] =null;
        playedCards[1] = null;
        playedCards[2] = null;
        playedCards[3] = null;
    }

    NextStep pendingMove()
    {
        return null;
    }

    /**
     * Returns false and changes nothing until all 13 tricks are played. Then, if a pile's
     * getSortKey equals 26, that pile adds nothing and each other pile adds 26; only the first
     * such pile, checked from one to four, counts. Otherwise every pile adds its own key.
     */
    boolean passCards()
    {
        if ( this.turnCount == HAND_SIZE )
        {
            int one = pileOne.getSortKey();
            int two = pileTwo.getSortKey();
            int three = pileThree.getSortKey();
            int four = pileFour.getSortKey();
            if (one == HALF_DECK)
            {
                pileTwo.addPoints(HALF_DECK);
                pileThree.addPoints(HALF_DECK);
                pileFour.addPoints(HALF_DECK);
            }
            else if (two == HALF_DECK)
            {
                pileOne.addPoints(HALF_DECK);
                pileThree.addPoints(HALF_DECK);
                pileFour.addPoints(HALF_DECK);
            }
            else if (three == HALF_DECK)
            {
                pileOne.addPoints(HALF_DECK);
                pileTwo.addPoints(HALF_DECK);
                pileFour.addPoints(HALF_DECK);
            }
            else if (four == HALF_DECK)
            {
                pileOne.addPoints(HALF_DECK);
                pileTwo.addPoints(HALF_DECK);
                pileThree.addPoints(HALF_DECK);
            }
            else
            {
                pileOne.addPoints( one );
                pileTwo.addPoints( two );
                pileThree.addPoints( three );
                pileFour.addPoints( four );
            }
            // Cycles 0, 1, 2, 3, 0 once per scored round. getActivePile and orderHand depend on
            // this value.
            ++currentPlayer;
            if ( currentPlayer > 3 )
                currentPlayer = FIRST;
            return true;
        }
        return false;
    }

    /**
     * Returns null while every pile is under LIMIT (101). Once any pile reaches it, returns the
     * pile with the fewest points. The comparison is strict, so a tie goes to the lowest index.
     */
    Hand findLowestPile()
    {
        int lowPoints;
        if ( ( pileOne.getPoints() < LIMIT ) &&
                ( pileTwo.getPoints() < LIMIT ) &&
                ( pileThree.getPoints() < LIMIT ) &&
                ( pileFour.getPoints() < LIMIT ) )
            return null;
        lowPoints = piles[FIRST].getPoints();
        Hand lowPile = piles[FIRST];
        for (int i = 1; i < piles.length; ++i)
            if (piles[i].getPoints() < lowPoints) {
                lowPoints = piles[i].getPoints();
                lowPile = piles[i];
            }
        currentPlayer = FIRST;
        return lowPile;
    }

    String scoreSummary()
    {
        return
                ""
                       + pileOne.getPoints() + separator
                       + pileTwo.getPoints() + separator
                       + pileThree.getPoints() + separator
                       + pileFour.getPoints();
    }

    Hand getNothing()
    {
        return null;
    }

    Hand getPileFour()
    {
        return this.pileFour;
    }

    Hand getPileOne()
    {
        return this.pileOne;
    }

    Hand getPileTwo()
    {
        return this.pileTwo;
    }

    Hand getPileThree()
    {
        return this.pileThree;
    }

    static int randomIndex( int seed )
    {
        // The remainder's magnitude is below seed, so abs cannot overflow and the result is always
        // 0..seed-1. A seed of 0 throws ArithmeticException.
        return
                Math.abs( random.nextInt() % seed );
    }

    int getTurnCount()
    {
        return turnCount;
    }

    // Exchanges cards between the fourth pile and the active pile, if any.
    int[] orderHand( int[] codes )
    {
        Hand pile;
        pile = getActivePile();
        // No exchange happens when currentPlayer is 3, so one round in four returns the codes
        // unchanged.
        if ( pile != null )
        {
            codes = pileFour.exchangeCards( piles[currentPlayer], codes );
        }
        return codes;
    }

    Hand getActivePile()
    {
        // Seat 3 has no active pile.
        if (currentPlayer == 3)
            return null;
        return piles[currentPlayer];
    }

    String describe()
    {
        return pileFour.toString() + pileFour.getSortKey();
    }
}
