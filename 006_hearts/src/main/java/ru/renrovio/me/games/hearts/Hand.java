/*
 * Holds one player's cards in a fixed array where played cards leave null gaps, and makes the
 * computer hands' choices for passing, leading and following. loadCards copies deck cards in and
 * sort orders them lowest first by isLessThan. After that, the first occupied slot of a suit holds
 * its lowest card and the last holds its highest, and indexOfSuit, lastIndexOfSuit, pickLowest and
 * pickBySuitMask all depend on this order. Plays go through discard, which keeps cardsLeft,
 * hasSpadeQueen and the game's heartsBroken flag in step. The deal's points come from addHearts
 * and takeQueen, while addPoints keeps a running total.
 */
package ru.renrovio.me.games.hearts;

class Hand {
    private Card[] cards;
    /**
     * Scratch space with one slot per suit, in the order clubs, diamonds, spades, hearts, each
     * holding a card index or -1; pickLowest and pickBySuitMask reset and refill it on every call.
     */
    private int[] candidates = new int[4];
    private int size;
    private int points = 0;
    private String name;
    private HeartsGame game;
    /**
     * Every discard call decrements this, even on an empty slot; isPlayable compares it with the
     * heart count to tell whether only hearts remain.
     */
    private int cardsLeft = 0;
    private int heartsTaken = 0;
    private boolean queenTaken = false;
    /**
     * Set by sort when the queen of spades is present and cleared by discard when it is played;
     * the sort calls in exchangeCards recompute it for both hands.
     */
    private boolean hasSpadeQueen = false;
    Hand(HeartsGame game, String name, int capacity) {
        this.game = game;
        this.name = name;
        cards = new Card[capacity];
        size = capacity;
        points = 0;
    }

    /**
     * Entries start to start+count-1 of order are deck indices. They fill slots 0 to count-1, so
     * count may not exceed the capacity given to the constructor. The points taken are reset for
     * the new deal.
     */
    void loadCards(int[] order, int start, int count) {
        // This must start at the dealt count because discard only ever decrements it.
        cardsLeft = count;
        heartsTaken = 0;
        queenTaken = false;
        size = count;
        int slot = 0;
        for (int i = start; i < start + size; i++) {
            // order maps each slot to a deck position; for example start 13 and count 13 take
            // deck[order[13]] through deck[order[25]].
            cards[slot++] = HeartsGame.deck[order[i]];
        }
        this.sort();
    }

    /**
     * Rebuilds the array by repeatedly pulling the lowest remaining card, so the hand ends up
     * ordered lowest first by isLessThan, and takeLowestCard empties the old array as it goes.
     * The first card of a suit in the array is therefore the one picked earliest, and the last is
     * the one picked latest.
     */
    private void sort() {
        hasSpadeQueen = false;
        Card[] sorted = new Card[cards.length];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = takeLowestCard();
        }
        cards = sorted;
        // The queen scan runs after the reorder because the flag was cleared above and has to
        // describe the final array.
        for (int j = 0; j < cards.length; j++) {
            if (cards[j].getSuit() == Card.SUIT_SPADES && cards[j].getRank() == Card.RANK_QUEEN) {
                hasSpadeQueen = true;
            }
        }
    }

    /**
     * Swaps the three cards other picks with this hand's cards at slots. The sort calls reorder
     * both hands, so the old slots go stale; slots is overwritten in place with the new positions
     * of the received cards and returned.
     */
    int[] exchangeCards(Hand other, int[]slots) {
        // The other hand picks index positions in its own array before any swap happens, so those
        // indices still point at the cards it chose.
        int[] passed = other.chooseCardsToPass();
        Card[] received = new Card[3];
        // Each of the three swaps moves this hand's card at slots[k] into the other hand's chosen
        // slot, and keeps the incoming card in received for the lookup below.
        Card tmp = other.cards[passed[0]];
        other.cards[passed[0]] = cards[slots[0]];
        cards[slots[0]] = tmp;
        received[0] = tmp;
        tmp = other.cards[passed[1]];
        other.cards[passed[1]] = cards[slots[1]];
        cards[slots[1]] = tmp;
        received[1] = tmp;
        tmp = other.cards[passed[2]];
        other.cards[passed[2]] = cards[slots[2]];
        cards[slots[2]] = tmp;
        received[2] = tmp;
        this.sort();
        other.sort();
        // Must run after this.sort(), since findCard searches the reordered array.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = this.findCard(received[i].getSuit(), received[i].getRank());
        }
        return slots;
    }

    // Adds indices of the suit's high cards to map until three are collected.
    private int collectRanks(int[] map, int startIndex, int suit, boolean reverse) {
        // idx continues where the previous suit stopped, and both loops return as soon as idx
        // reaches 3. Spades walk upward from the queen, so a hand holding the queen and the ace
        // yields queen then ace; the other suits walk down from ace to jack.
        int idx = startIndex;
        if (reverse) {
            for (int rank = Card.RANK_QUEEN; rank <= Card.RANK_ACE; rank++) {
                int found = this.findCard(suit, rank);
                if (found != -1) map[idx++] = found;
                if (idx >= 3) return idx;
            }
        } else {
            for (int rank = Card.RANK_ACE; rank >= Card.RANK_JACK; rank--) {
                int found = this.findCard(suit, rank);
                if (found != -1) map[idx++] = found;
                if (idx >= 3) return idx;
            }
        }
        return idx;
    }
    
    /**
     * Fills three pass slots in a fixed suit priority: spades from the queen up, then high hearts,
     * diamonds and clubs, with -1 marking slots still empty. For example, a hand with the spade
     * ace, heart ace and heart king passes those three without looking at diamonds.
     */
    private int[] chooseCardsToPass() {
        int i = 0;
        int[] map = new int[3];
        map[0] = -1;
        map[1] = -1;
        map[2] = -1;

        i = collectRanks(map, i, Card.SUIT_SPADES, true);
        if (i >= 3) return map;

        i = collectRanks(map, i, Card.SUIT_HEARTS, false);
        if (i >= 3) return map;

        i = collectRanks(map, i, Card.SUIT_DIAMONDS, false);
        if (i >= 3) return map;

        i = collectRanks(map, i, Card.SUIT_CLUBS, false);
        if (i >= 3) return map;
        // Fills the free slots with the highest indices, 12, 11, 10, skipping one already chosen.
        for (int index = 13; --index >= 0; ) {
            if (index != map[0] && index != map[1]) {
                map[i++] = index;
                if (i >= 3) return map;
            }
        }
        return map;
    }

    /**
     * A linear scan keeps the card that no later occupied slot beats under isLessThan, so ties
     * keep the earlier slot. The winner's slot is nulled, so repeated calls drain the hand in
     * order and return null once it is empty.
     */
    Card takeLowestCard() {
        Card lowest = null;
        int i = -1;
        for (int a = 0; a < cards.length; a++) {
            if (lowest == null) {
                if (cards[a] != null) {
                    lowest = cards[a];
                    i = a;
                }
            } else if (cards[a] != null && cards[a].isLessThan(lowest)) {
                lowest = cards[a];
                i = a;
            }
        }
        if (i != -1) cards[i] = null;
        return lowest;
    }

    public String toString() {
        return name;
    }

    void addPoints(int amount) {
        points += amount;
    }

    Card cardAt(int index) {
        return cards[index];
    }

    /**
     * A rank of -1 matches any card of the suit; hasSuit relies on this.
     */
    int findCard(int suit, int rank) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null && (cards[i].getSuit() == suit)) {
                if (rank == -1) return i;
                if ((cards[i].getRank() == rank)) return i;
            }
        }
        return -1;
    }

    /**
     * Unlike discard, this nulls the slot without touching cardsLeft, hasSpadeQueen or
     * heartsBroken; it returns null when the card is absent.
     */
    Card removeCard(int suit, int rank) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null && (cards[i].getSuit() == suit) && (cards[i].getRank() == rank)) {
                Card c = cards[i];
                cards[i] = null;
                return c;
            }
        }
        return null;
    }
    
    /**
     * Picks a card to lead. While the spade queen is held, spades come last; hearts are considered
     * only once they are broken. It returns null when every branch finds no index.
     */
    Card chooseCardToPlay() {
        int i = -1;
        if (hasSpadeQueen) {
            if (game.heartsBroken) {
                int heart = indexOfSuit(Card.SUIT_HEARTS);
                if (heart != -1) {
                    // A lowest heart of five or below is led directly; a higher one is led only
                    // when the player's lowest heart outranks every other hand's lowest.
                    if (cards[heart].getRank() <= Card.RANK_FIVE) {
                        i = heart;
                    } else {
                        int playerRank = game.getPlayerHand().rankOfSuit(Card.SUIT_HEARTS);
                        // A hand with no card of suit 3 reports -1, so the player's hand must hold suit
                        // 3 and outrank the other three hands.
                        if (playerRank != -1 && ((playerRank > game.getLeftHand().rankOfSuit(Card.SUIT_HEARTS)) &&
                                (playerRank > game.getUpHand().rankOfSuit(Card.SUIT_HEARTS)) &&
                                (playerRank > game.getRightHand().rankOfSuit(Card.SUIT_HEARTS)))) {
                            i = heart;
                        }
                    }
                }
                if (i == -1) {
                    // Without a heart lead, the lowest club, diamond or heart is led, which keeps
                    // spades and the queen back; spades are led only when nothing else remains.
                    i = pickLowest(true, true, false, true);
                    if (i == -1) {
                        i = pickLowest(false, false, true, false);
                    }
                }
            } else {
                // With hearts unbroken, the lowest club or diamond is led first, then a spade, and
                // a heart only when the hand holds nothing else.
                i = pickLowest(true, true, false, false);
                
                if (i == -1) {
                    i = pickLowest(false, false, true, false);
                }
                
                if (i == -1) {
                    i = pickLowest(false, false, false, true);
                }
            }
        } else if (game.heartsBroken) {
            int heart = indexOfSuit(Card.SUIT_HEARTS);
            if (heart != -1) {
                if (cards[heart].getRank() <= Card.RANK_FIVE) {
                    i = heart;
                } else {
                    int playerRank = game.getPlayerHand().rankOfSuit(Card.SUIT_HEARTS);
                    if (playerRank != -1 && ((playerRank > game.getLeftHand().rankOfSuit(Card.SUIT_HEARTS)) &&
                            (playerRank > game.getUpHand().rankOfSuit(Card.SUIT_HEARTS)) &&
                            (playerRank > game.getRightHand().rankOfSuit(Card.SUIT_HEARTS)))) {
                        i = heart;
                    }
                }
            }
            if (i == -1) {
                i = pickLowest(true, true, true, true);
            }
        } else {
            // Without the queen and with hearts unbroken, the lowest of clubs, diamonds and spades
            // is led, falling back to hearts.
            i = pickLowest(true, true, true, false);
            if (i == -1) {
                i = pickLowest(false, false, false, true);
            }
        }
        Card played = null;
        // The range check turns an index of -1 into a null return instead of an exception.
        if (i >= 0 && i < cards.length) {                    
            played = cards[i];
            discard(i);
        }
        return played;
    }
    
    /**
     * Only the first card of each enabled suit is compared, which is that suit's lowest. Because
     * the test is strict, ties keep the earlier suit in the order clubs, diamonds, spades, hearts;
     * for example, a club of rank 4 and a heart of rank 4 give the club.
     */
    private int pickLowest(boolean clubs, boolean diamonds, boolean spades, boolean hearts) {
        int n = 0;
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = -1;
        }
        if (clubs) {
            candidates[0] = indexOfSuit(Card.SUIT_CLUBS);
            if (candidates[0] != -1) {
                n++;
            }
        }
        if (diamonds) {
            candidates[1] = indexOfSuit(Card.SUIT_DIAMONDS);
            if (candidates[1] != -1) {
                n++;
            }
        }
        if (spades) {
            candidates[2] = indexOfSuit(Card.SUIT_SPADES);
            if (candidates[2] != -1) {
                n++;
            }
        }
        if (hearts) {
            candidates[3] = indexOfSuit(Card.SUIT_HEARTS);
            if (candidates[3] != -1) {
                n++;
            }
        }
        if (n == 0) return -1;
        // The starting bound is 15, so a candidate is taken only when its rank is below it.
        int lowestValue = 15;
        int lowestIndex = -1;
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != -1) {
                if (cards[candidates[i]].getRank() < lowestValue) {
                    lowestIndex = candidates[i];
                    lowestValue = cards[candidates[i]].getRank();
                }
            }
        }
        return lowestIndex;
    }
    
    private int indexOfSuit(int suit) {
        for (int a = 0; a < cards.length; a++) {
            if (cards[a] != null && (cards[a].getSuit() == suit)) {
                return a;
            }
        }
        return -1;
    }
    
    /**
     * Returns the rank of the suit's first card, which after sort is the hand's lowest of that
     * suit, or -1 when the hand is void; chooseCardToPlay calls this on the other Hand objects.
     */
    private int rankOfSuit(int suit) {
        for (int a = 0; a < cards.length; a++) {
            if (cards[a] != null && (cards[a].getSuit() == suit)) {
                return cards[a].getRank();
            }
        }
        return -1;
    }
    
    /**
     * Works like pickLowest, except that each enabled suit contributes its last card, its highest,
     * and one of the found candidates is chosen at random.
     */
    private int pickBySuitMask(boolean clubs, boolean diamonds, boolean spades, boolean hearts) {
        int n = 0;
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = -1;
        }
        if (clubs) {
            candidates[0] = lastIndexOfSuit(Card.SUIT_CLUBS);
            if (candidates[0] != -1) {
                n++;
            }
        }
        if (diamonds) {
            candidates[1] = lastIndexOfSuit(Card.SUIT_DIAMONDS);
            if (candidates[1] != -1) {
                n++;
            }
        }
        if (spades) {
            candidates[2] = lastIndexOfSuit(Card.SUIT_SPADES);
            if (candidates[2] != -1) {
                n++;
            }
        }
        if (hearts) {
            candidates[3] = lastIndexOfSuit(Card.SUIT_HEARTS);
            if (candidates[3] != -1) {
                n++;
            }
        }
        if (n == 0) return -1;
        // m counts down across the found candidates: an m of 0 or 1 returns the first and 2
        // returns the second, so with n = 3 and m = 2 the second suit found is used.
        int m = HeartsGame.randomIndex(n);
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != -1) {
                if (--m <= 0) return candidates[i];
            }
        }
        return -1;
    }
    
    private int lastIndexOfSuit(int suit) {
        // Scanning backward means that, after sort, this finds the suit's highest card.
        int i = cards.length;
        while (--i >= 0) {
            if (cards[i] != null && (cards[i].getSuit() == suit)) {
                return i;
            }
        }
        return -1;
    }
    
    Card chooseCard() {
        int i;
        Card c;
        int suit = game.getCurrentCard().getSuit();
        // On turn 0, when the hand can follow, the highest club is played whatever the lead suit
        // is.
        if (game.getTurnCount() == 0) {
            if (hasSuit(suit)) {
                i = lastIndexOfSuit(Card.SUIT_CLUBS);
            } else if (hasSpadeQueen) {
                int spadeCount = countSuit(Card.SUIT_SPADES);
                // The queen itself is never picked in this branch: diamonds go first, then the
                // highest spade if it is not the queen, otherwise the lowest spade, and finally
                // the highest heart.
                if (spadeCount == 1) {
                    i = lastIndexOfSuit(Card.SUIT_DIAMONDS);
                } else {
                    i = lastIndexOfSuit(Card.SUIT_DIAMONDS);
                    if (i == -1) {
                        int idx2 = lastIndexOfSuit(Card.SUIT_SPADES);
                        if (idx2 != findCard(Card.SUIT_SPADES, Card.RANK_QUEEN)) {
                            i = idx2;
                        } else {
                            i = indexOfSuit(Card.SUIT_SPADES);
                        }
                    }
                }
                i = i != -1 ? i : lastIndexOfSuit(Card.SUIT_HEARTS);
            } else {
                // When the hand has no card of the lead suit and no queen, it plays the highest
                // diamond or spade at random, otherwise the highest heart.
                i = pickBySuitMask(false, true, true, false);
                i = i != -1 ? i : pickBySuitMask(false, false, false, true);
            }
            c = cards[i];
        } else if (hasSuit(suit)) {
            // When following spades while holding the queen, the queen is played if
            // game.hasHighSpade() reports true.
            if ((suit == Card.SUIT_SPADES) && hasSpadeQueen && game.hasHighSpade()) {
                i = findCard(Card.SUIT_SPADES, Card.RANK_QUEEN);
            } else if (game.countCards() == 3) {
                if ((!game.containsQueenOfSpades()) && (game.countHearts() == 0)) {
                    i = lastIndexOfSuit(suit);
                } else {
                    i = indexOfSuit(suit);
                }
            } else {
                i = indexOfSuit(suit);
            }
            c = cards[i];
        } else {
            // When the hand has no card of the lead suit, it plays the queen first, then the
            // highest heart, then a random highest card.
            if (hasSpadeQueen) {
                i = findCard(Card.SUIT_SPADES, Card.RANK_QUEEN);
                c = cards[i];
            } else if (hasSuit(Card.SUIT_HEARTS)) {
                i = lastIndexOfSuit(Card.SUIT_HEARTS);
                c = cards[i];
            } else {
                i = pickBySuitMask(true, true, true, true);
                c = cards[i];
            }
        }
        discard(i);
        return c;
    }
    
    Card takeCardAt(int idx) {
        Card c = cards[idx];
        if (c.getSuit() == Card.SUIT_HEARTS) {
            game.heartsBroken = true;
        }
        discard(idx);
        return c;
    }
    
    /**
     * A played queen clears hasSpadeQueen and any played heart marks hearts as broken on the game;
     * cardsLeft drops on every call.
     */
    void discard(int idx) {
        if (cards[idx] != null) {
            if ((cards[idx].getSuit() == Card.SUIT_SPADES) && (cards[idx].getRank() == Card.RANK_QUEEN)) {
                hasSpadeQueen = false;
            } else if (cards[idx].getSuit() == Card.SUIT_HEARTS) {
                game.heartsBroken = true;
            }
        }
        cardsLeft--;
        cards[idx] = null;
    }
    
    /**
     * After sort, this is the hand's lowest remaining card, or -1 when the hand is empty.
     */
    int firstOccupiedIndex() {
        for (int a = 0; a < cards.length; a++) {
            if (cards[a] != null) {
                return a;
            }
        }
        return -1;
    }
    
    int getPoints() {
        return points;
    }
    
    int getRoundPoints() {
        // The queen of spades adds a flat 13 to the hearts taken.
        return (queenTaken ? 13 : 0) + heartsTaken;
    }
    
    boolean isPlayable(int idx) {
        if (game.getTurnCount() == 0) {
            // While the hand holds the two of clubs, that card is the only playable one on turn 0.
            int twoOfClubs = findCard(Card.SUIT_CLUBS, Card.RANK_TWO);
            if (twoOfClubs != -1 && twoOfClubs != idx) return false;
            if ((cards[idx].getSuit() == Card.SUIT_SPADES) && (cards[idx].getRank() == Card.RANK_QUEEN)) {
                return false;
            }
            if (cards[idx].getSuit() == Card.SUIT_HEARTS) {
                if (hasSuit(Card.SUIT_CLUBS) || hasSuit(Card.SUIT_DIAMONDS)) {
                    return false;
                } else if (hasSuit(Card.SUIT_SPADES)) {
                    int heartCount = countSuit(Card.SUIT_HEARTS);
                    // When spades are held, a heart is allowed only if the hand is twelve hearts
                    // plus the spade queen, since the queen itself is barred just above.
                    if (heartCount == 12 && findCard(Card.SUIT_SPADES, Card.RANK_QUEEN) != -1) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }
        
        // After turn 0 the hand must follow the lead suit when it holds it, and may play anything
        // otherwise; with no lead card, hearts may be led once broken or when nothing but hearts
        // is left.
        if (cards[idx] != null) {
            Card c = cards[idx];
            Card lead = game.getCurrentCard();
            if (lead != null) {
                if (hasSuit(lead.getSuit())) {
                    if (c.getSuit() == lead.getSuit()) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } else if (c.getSuit() == Card.SUIT_HEARTS) {
                if (game.heartsBroken) return true;
                // cardsLeft above the heart count means another suit remains; for example, 5 cards
                // left with 3 hearts forbids leading a heart.
                if (cardsLeft > countSuit(Card.SUIT_HEARTS)) return false;
                return true;
            }
            return true;
        }
        return false;
    }
    
    int countSuit(int suit) {
        int n = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null && (cards[i].getSuit() == suit)) {
                n++;
            }
        }
        return n;
    }
    
    boolean hasSuit(int suit) {
        return findCard(suit, -1) != -1;
    }
    
    void addHearts(int count) {
        heartsTaken += count;
    }
    
    void takeQueen() {
        queenTaken = true;
    }
    
    int countCards() {
        int n = 0;
        // Counts occupied slots directly rather than reading cardsLeft.
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null) {
                n++;
            }
        }
        return n;
    }
}
