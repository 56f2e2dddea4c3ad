package ru.renrovio.me.games.hearts;

import java.util.Random;

/**
 * Runs trick play for four hands. Slots 0 to 3 of playedCards belong to leftHand to playerHand.
 * playerHand's cards come in by index through playCard; the other hands choose their own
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

    private NextStep nextStep = null;

    boolean heartsBroken = false;
    private Hand leftHand;
    private Hand upHand;
    private Hand rightHand;
    private Hand playerHand;

    private Hand hands[] = new Hand[4];
    private boolean handDealt = false;
    private Hand currentHand = null;
    private int lastHandIndex = -1;
    private int leadIndex = -1;

    private Card[] playedCards = new Card[4];
    private int turnCount = 0;
    private int currentPlayer = FIRST;

    private String leftName;
    private String upName;
    private String rightName;
    private String yourName;
    private String separator;

    HeartsGame(
            String leftLabel,
            String upLabel,
            String rightLabel,
            String yourLabel,
            String scoreSeparator
    )
    {
        // A trailing space is added to each label and to the separator. For example, separator "/"
        // makes scoreSummary return "5/ 0/ 13/ 8".
        this.leftName = leftLabel + " ";
        this.upName = upLabel + " ";
        this.rightName = rightLabel + " ";
        this.yourName = yourLabel + " ";
        this.separator = scoreSeparator + " ";
        random.setSeed(System.currentTimeMillis());

        HeartsGame.initDeck();

        nextStep = new NextStep(this);
        currentPlayer = FIRST;
    }

    /**
     * Builds the shared deck only once. A card's index is suitBlock*13 + rank-2: clubs 0..12,
     * spades 13..25, diamonds 26..38, hearts 39..51. For example, the diamond of rank 12 sits at
     * 26+10 = 36.
     */
    private static void initDeck()
    {
        if (deck != null)
            return;
        deck = new Card[DECK_SIZE];
        int index = 0;
        for (int i = Card.RANK_TWO; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_CLUBS, i);
        }
        for (int i = Card.RANK_TWO; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_SPADES, i);
        }
        for (int i = Card.RANK_TWO; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_DIAMONDS, i);
        }
        for (int i = Card.RANK_TWO; i <= Card.RANK_ACE; ++i) {
            deck[index++] = new Card(Card.SUIT_HEARTS, i);
        }
    }

    /**
     * Must run before dealCards, which loads cards into the hands created here.
     */
    void newGame()
    {
        leftHand = new Hand(this, leftName, HAND_SIZE);
        hands[0] = leftHand;
        upHand = new Hand(this, upName, HAND_SIZE);
        hands[1] = upHand;
        rightHand = new Hand(this, rightName, HAND_SIZE);
        hands[2] = rightHand;
        playerHand = new Hand(this, yourName, HAND_SIZE);
        hands[3] = playerHand;

        handDealt = false;
        currentHand = null;
        handDealt = false;
        lastHandIndex = -1;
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
        leftHand.loadCards( cardOrder, 0, HAND_SIZE );
        upHand.loadCards( cardOrder, HAND_SIZE, HAND_SIZE );
        rightHand.loadCards( cardOrder, HALF_DECK, HAND_SIZE );
        playerHand.loadCards( cardOrder, HALF_DECK + HAND_SIZE, HAND_SIZE );
        resetTrick();
        turnCount = 0;
        currentHand = null;
    }

    //--------------------------------------------------------------

    boolean canPlay()
    {
        // Also returns true while no hand is current.
        return currentHand != playerHand;
    }

    /**
     * The first of hands one to three whose removeCard returns a card leads. If none does,
     * leadIndex becomes 3, which is playerHand's slot, and the null return tells
     * the caller that playerHand must lead.
     */
    NextStep playLeadCard()
    {
        Card card = leftHand.removeCard( Card.SUIT_CLUBS, Card.RANK_TWO );
        if (card != null)
        {
            playedCards[0] = card;
            lastHandIndex = FIRST;
            leadIndex = FIRST;
            nextStep.setStep(leftHand, card);
            return nextStep;
        }
        card = upHand.removeCard( Card.SUIT_CLUBS, Card.RANK_TWO );
        if (card != null)
        {
            playedCards[1] = card;
            lastHandIndex = 1;
            leadIndex = 1;
            nextStep.setStep(upHand, card);
            return nextStep;
        }
        card = rightHand.removeCard( Card.SUIT_CLUBS, Card.RANK_TWO );
        if (card != null)
        {
            playedCards[2] = card;
            lastHandIndex = SECOND;
            leadIndex = SECOND;
            nextStep.setStep(rightHand, card);
            return nextStep;
        }
        leadIndex = 3;
        return null;
    }

    NextStep playNextCard()
    {
        // playerHand never plays here; its cards come only through playCard.
        if (currentHand == null || currentHand == playerHand)
            return null;
        Card card = currentHand.chooseCardToPlay();
        if (currentHand == leftHand) {
            playedCards[0] = card;
            lastHandIndex = FIRST;
            leadIndex = FIRST;
        }
        else if (currentHand == upHand) {
            playedCards[1] = card;
            lastHandIndex = 1;
            leadIndex = 1;
        }
        else if (currentHand == rightHand) {
            playedCards[2] = card;
            lastHandIndex = SECOND;
            leadIndex = SECOND;
        }
        else
        {
            lastHandIndex = 3;
            leadIndex = 3;
        }
        nextStep.setStep(currentHand, card);
        return nextStep;
    }

    /**
     * Puts playerHand's card at cardIndex into slot 3. That card becomes the lead only if no lead is
     * set yet.
     */
    NextStep playCard( int cardIndex )
    {
        Card card = playerHand.takeCardAt( cardIndex );
        Card legalCard =  this.getCurrentCard();
        if ( legalCard == null )
            leadIndex = 3;
        playedCards[3] = card;
        lastHandIndex = 3;
        nextStep.setStep(playerHand, card);
        return nextStep;
    }

    /**
     * Seats play in the order 3, 0, 1, 2. The move goes to the seat after the last one, but only
     * if that seat's slot is empty. Null means the trick is full, the next seat is playerHand, or
     * nothing has been played yet (-1).
     */
    NextStep takeNextCard()
    {
        if (this.lastHandIndex == 3)
        {
            if (playedCards[FIRST] == null)
            {
                playedCards[0] = leftHand.chooseCard();
                lastHandIndex = FIRST;
                nextStep.setStep(leftHand, playedCards[FIRST]);
                return nextStep;
            }
        }
        else if (lastHandIndex == 0)
        {
            if (playedCards[1] == null)
            {
                playedCards[1] = upHand.chooseCard();
                lastHandIndex = 1;
                nextStep.setStep(upHand, playedCards[1]);
                return nextStep;
            }
        }
        else if (lastHandIndex == 1)
        {
            if (playedCards[SECOND] == null)
            {
                playedCards[SECOND] = rightHand.chooseCard();
                lastHandIndex = SECOND;
                nextStep.setStep(rightHand, playedCards[SECOND]);
                return nextStep;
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
                if (playedCards[i].getSuit() == Card.SUIT_SPADES)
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
        if (follow > 3)
            follow = FIRST;
        // Visits the three seats after the lead, wrapping past 3 to 0. For example, lead 2 checks
        // seats 3, 0, 1.
        for (int i = FIRST; i < 3; ++i) {
            if (follow > 3)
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
                return leftHand;
            case 1:
                return upHand;
            case 2:
                return rightHand;
            case 3:
                return playerHand;
            default:
                return null;
        }
    }

    /**
     * Call only when the trick is full. The winner takes the trick's cards of suit value 3. The
     * winner becomes currentHand and leads the next trick.
     */
    Hand takeTrick()
    {
        int points;
        Hand winner = findTrickWinner();
        points = countHearts();
        winner.addHearts(points);
        if (holdsQueenOfSpades()) {
            winner.takeQueen();
        }
        // After 13 tricks turnCount reaches HAND_SIZE, the value isRoundOver waits for.
        ++turnCount;
        resetTrick();
        currentHand = winner;
        return winner;
    }

    int countHearts()
    {
        int counter = 0;
        int i = 0;
        while (i < playedCards.length)
        {
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == Card.SUIT_HEARTS)
                    ++counter;
            i++;
        }
        return counter;
    }

    boolean containsQueenOfSpades()
    {
        for (int i = 0; i < playedCards.length; ++i)
            if (playedCards[i] != null)
                if (playedCards[i].getSuit() == Card.SUIT_SPADES)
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
                if (playedCards[i].getSuit() == Card.SUIT_SPADES)
                    if (playedCards[i].getRank() == Card.RANK_QUEEN)
                        return true;
        return false;
    }

    private void resetTrick()
    {
        leadIndex = -1;
        clearPlayed();
        lastHandIndex = -1;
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
     * Returns false and changes nothing until all 13 tricks are played. Then, if a hand's
     * getRoundPoints equals 26, that hand adds nothing and each other hand adds 26; only the first
     * such hand, checked from left to the player, counts. Otherwise every hand adds its own points.
     */
    boolean isRoundOver()
    {
        if ( this.turnCount == HAND_SIZE )
        {
            int one = leftHand.getRoundPoints();
            int two = upHand.getRoundPoints();
            int three = rightHand.getRoundPoints();
            int four = playerHand.getRoundPoints();
            if (one == HALF_DECK)
            {
                upHand.addPoints(HALF_DECK);
                rightHand.addPoints(HALF_DECK);
                playerHand.addPoints(HALF_DECK);
            }
            else if (two == HALF_DECK)
            {
                leftHand.addPoints(HALF_DECK);
                rightHand.addPoints(HALF_DECK);
                playerHand.addPoints(HALF_DECK);
            }
            else if (three == HALF_DECK)
            {
                leftHand.addPoints(HALF_DECK);
                upHand.addPoints(HALF_DECK);
                playerHand.addPoints(HALF_DECK);
            }
            else if (four == HALF_DECK)
            {
                leftHand.addPoints(HALF_DECK);
                upHand.addPoints(HALF_DECK);
                rightHand.addPoints(HALF_DECK);
            }
            else
            {
                leftHand.addPoints( one );
                upHand.addPoints( two );
                rightHand.addPoints( three );
                playerHand.addPoints( four );
            }
            // Cycles 0, 1, 2, 3, 0 once per scored round. getPassPlayer and passCards depend on
            // this value.
            ++currentPlayer;
            if ( currentPlayer > 3 )
                currentPlayer = FIRST;
            return true;
        }
        return false;
    }

    /**
     * Returns null while every hand is under LIMIT (101). Once any hand reaches it, returns the
     * hand with the fewest points. The comparison is strict, so a tie goes to the lowest index.
     */
    Hand getWinner()
    {
        int lowPoints;
        if ( ( leftHand.getPoints() < LIMIT ) &&
                ( upHand.getPoints() < LIMIT ) &&
                ( rightHand.getPoints() < LIMIT ) &&
                ( playerHand.getPoints() < LIMIT ) )
            return null;
        lowPoints = hands[FIRST].getPoints();
        Hand lowHand = hands[FIRST];
        for (int i = 1; i < hands.length; ++i)
            if (hands[i].getPoints() < lowPoints) {
                lowPoints = hands[i].getPoints();
                lowHand = hands[i];
            }
        currentPlayer = FIRST;
        return lowHand;
    }

    String scoreSummary()
    {
        return
                ""
                       + leftHand.getPoints() + separator
                       + upHand.getPoints() + separator
                       + rightHand.getPoints() + separator
                       + playerHand.getPoints();
    }

    Hand getNothing()
    {
        return null;
    }

    Hand getPlayerHand()
    {
        return this.playerHand;
    }

    Hand getLeftHand()
    {
        return this.leftHand;
    }

    Hand getUpHand()
    {
        return this.upHand;
    }

    Hand getRightHand()
    {
        return this.rightHand;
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

    // Exchanges cards between the player's hand and the pass player's, if any.
    int[] passCards( int[] codes )
    {
        Hand passPlayer;
        passPlayer = getPassPlayer();
        // No exchange happens when currentPlayer is 3, so one round in four returns the codes
        // unchanged.
        if ( passPlayer != null )
        {
            codes = playerHand.exchangeCards( hands[currentPlayer], codes );
        }
        return codes;
    }

    Hand getPassPlayer()
    {
        // Seat 3 has no pass player.
        if (currentPlayer == 3)
            return null;
        return hands[currentPlayer];
    }

    String getRoundSummary()
    {
        return playerHand.toString() + playerHand.getRoundPoints();
    }
}
