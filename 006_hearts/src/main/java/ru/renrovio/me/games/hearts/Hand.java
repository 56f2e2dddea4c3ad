package ru.renrovio.me.games.hearts;

class Hand {
    private Card[] cards;
    private int[] candidates = new int[4];
    private int size;
    private int points = 0;
    private String name;
    private HeartsGame game;
    private int cardsLeft = 0;
    private int bonus = 0;
    private boolean bonusEnabled = false;
    private boolean hasSpadeQueen = false;
    Hand(HeartsGame game, String name, int n1) {
        this.game = game;
        this.name = name;
        cards = new Card[n1];
        size = n1;
        points = 0;
    }

    /**
     * Entries n2 to n2+n3-1 of x1 are deck indices. They fill slots 0 to n3-1, so n3 may not
     * exceed the array length given to the constructor. The bonus state is reset for the new deal.
     */
    void loadCards(int[] x1, int n2, int n3) {
        cardsLeft = n3;
        bonus = 0;
        bonusEnabled = false;
        size = n3;
        int n4 = 0;
        for (int n5 = n2; n5 < n2 + size; n5++) {
            cards[n4++] = HeartsGame.deck[x1[n5]];
        }
        this.refresh();
    }

    /**
     * Rebuilds the array by repeatedly pulling the lowest remaining card, so the hand ends up
     * ordered lowest first by isLessThan, and takeBestCard empties the old array as it goes.
     * The first card of a suit in the array is therefore the one picked earliest, and the last is
     * the one picked latest.
     */
    private void refresh() {
        hasSpadeQueen = false;
        Card[] c1 = new Card[cards.length];
        for (int i = 0; i < c1.length; i++) {
            c1[i] = takeBestCard();
        }
        cards = c1;
        for (int j = 0; j < cards.length; j++) {
            if (cards[j].getSuit() == 2 && cards[j].getRank() == 12) {
                hasSpadeQueen = true;
            }
        }
    }

    /**
     * Swaps the three cards h picks with this hand's cards at slots n1. The refresh calls reorder
     * both hands, so the old slots go stale; n1 is overwritten in place with the new positions of
     * the received cards and returned.
     */
    int[] exchangeCards(Hand h, int[]n1) {
        int[] x = h.chooseCardsToPass();
        Card[] c2 = new Card[3];
        Card tmp = h.cards[x[0]];
        h.cards[x[0]] = cards[n1[0]];
        cards[n1[0]] = tmp;
        c2[0] = tmp;
        tmp = h.cards[x[1]];
        h.cards[x[1]] = cards[n1[1]];
        cards[n1[1]] = tmp;
        c2[1] = tmp;
        tmp = h.cards[x[2]];
        h.cards[x[2]] = cards[n1[2]];
        cards[n1[2]] = tmp;
        c2[2] = tmp;
        this.refresh();
        h.refresh();
        // Must run after this.refresh(), since findCard searches the reordered array.
        for (int i = 0; i < n1.length; i++) {
            n1[i] = this.findCard(c2[i].getSuit(), c2[i].getRank());
        }
        return n1;
    }

    // Adds indices of the suit's high cards to map until three are collected.
    private int collectRanks(int[] map, int startIndex, int suit, boolean reverse) {
        int idx = startIndex;
        if (reverse) {
            for (int rank = 12; rank <= 14; rank++) {
                int found = this.findCard(suit, rank);
                if (found != -1) map[idx++] = found;
                if (idx >= 3) return idx;
            }
        } else {
            for (int rank = 14; rank >= 11; rank--) {
                int found = this.findCard(suit, rank);
                if (found != -1) map[idx++] = found;
                if (idx >= 3) return idx;
            }
        }
        return idx;
    }
    
    /**
     * Walks suits in the order 2, 3, 1, 0. Slots still holding -1 are not yet chosen.
     */
    private int[] chooseCardsToPass() {
        int i = 0;
        int[] map = new int[3];
        map[0] = -1;
        map[1] = -1;
        map[2] = -1;

        i = collectRanks(map, i, 2, true);
        if (i >= 3) return map;

        i = collectRanks(map, i, 3, false);
        if (i >= 3) return map;

        i = collectRanks(map, i, 1, false);
        if (i >= 3) return map;

        i = collectRanks(map, i, 0, false);
        if (i >= 3) return map;
        // Fills the free slots with the highest indices, 12, 11, 10, skipping one already chosen.
        for (int rank = 13; --rank >= 0; ) {
            if (rank != map[0] && rank != map[1]) {
                map[i++] = rank;
                if (i >= 3) return map;
            }
        }
        return map;
    }

    /**
     * Returns null and changes nothing when every slot is empty.
     */
    Card takeBestCard() {
        Card best = null;
        int i = -1;
        for (int a = 0; a < cards.length; a++) {
            if (best == null) {
                if (cards[a] != null) {
                    best = cards[a];
                    i = a;
                }
            } else if (cards[a] != null && cards[a].isLessThan(best)) {
                best = cards[a];
                i = a;
            }
        }
        if (i != -1) cards[i] = null;
        return best;
    }

    public String toString() {
        return name;
    }

    void addPoints(int a) {
        points += a;
    }

    Card cardAt(int a) {
        return cards[a];
    }

    /**
     * An r of -1 matches any card of suit s; hasSuit relies on this.
     */
    int findCard(int s, int r) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null && (cards[i].getSuit() == s)) {
                if (r == -1) return i;
                if ((cards[i].getRank() == r)) return i;
            }
        }
        return -1;
    }

    Card removeCard(int s, int r) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null && (cards[i].getSuit() == s) && (cards[i].getRank() == r)) {
                Card c = cards[i];
                cards[i] = null;
                return c;
            }
        }
        return null;
    }
    
    Card chooseCardToPlay() {
        int i = -1;
        // When suits 0, 1 and 3 cannot supply a card, this falls back to suit 2. The card at 12 of
        // suit 2 is tracked by hasSpadeQueen.
        if (hasSpadeQueen) {
            if (game.heartsBroken) {
                int spade = indexOfSuit(3);
                if (spade != -1) {
                    if (cards[spade].getRank() <= 5) {
                        i = spade;
                    } else {
                        int b = game.getPlayerHand().rankOfSuit(3);
                        // A hand with no card of suit 3 reports -1, so the player's hand must hold suit
                        // 3 and outrank the other three hands.
                        if (b != -1 && ((b > game.getLeftHand().rankOfSuit(3)) &&
                                (b > game.getUpHand().rankOfSuit(3)) &&
                                (b > game.getRightHand().rankOfSuit(3)))) {
                            i = spade;
                        }
                    }
                }
                if (i == -1) {
                    i = pickLowest(true, true, false, true);
                    if (i == -1) {
                        i = pickLowest(false, false, true, false);
                    }
                }
            } else {
                i = pickLowest(true, true, false, false);
                
                if (i == -1) {
                    i = pickLowest(false, false, true, false);
                }
                
                if (i == -1) {
                    i = pickLowest(false, false, false, true);
                }
            }
        } else if (game.heartsBroken) {
            int spade = indexOfSuit(3);
            if (spade != -1) {
                if (cards[spade].getRank() <= 5) {
                    i = spade;
                } else {
                    int c = game.getPlayerHand().rankOfSuit(3);
                    if (c != -1 && ((c > game.getLeftHand().rankOfSuit(3)) &&
                            (c > game.getUpHand().rankOfSuit(3)) &&
                            (c > game.getRightHand().rankOfSuit(3)))) {
                        i = spade;
                    }
                }
            }
            if (i == -1) {
                i = pickLowest(true, true, true, true);
            }
        } else {
            i = pickLowest(true, true, true, false);
            if (i == -1) {
                i = pickLowest(false, false, false, true);
            }
        }
        // If no rule picked a slot, nothing is discarded and null is returned.
        Card c0 = null;
        if (i >= 0 && i < cards.length) {                    
            c0 = cards[i];
            discard(i);
        }
        return c0;
    }
    
    private int pickLowest(boolean diamonds, boolean clubs, boolean spades, boolean hearts) {
        int n = 0;
        // candidates is a shared field that is reset on every call, so its contents belong only to
        // the latest pickLowest or pickBySuitMask call.
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = -1;
        }
        if (diamonds) {
            candidates[0] = indexOfSuit(0);
            if (candidates[0] != -1) {
                n++;
            }
        }
        if (clubs) {
            candidates[1] = indexOfSuit(1);
            if (candidates[1] != -1) {
                n++;
            }
        }
        if (spades) {
            candidates[2] = indexOfSuit(2);
            if (candidates[2] != -1) {
                n++;
            }
        }
        if (hearts) {
            candidates[3] = indexOfSuit(3);
            if (candidates[3] != -1) {
                n++;
            }
        }
        if (n == 0) return -1;
        // 15 is above every rank this class asks for (up to 14). With the strict < test, a tie
        // keeps the lower suit number.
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
    
    private int rankOfSuit(int suit) {
        for (int a = 0; a < cards.length; a++) {
            if (cards[a] != null && (cards[a].getSuit() == suit)) {
                return cards[a].getRank();
            }
        }
        return -1;
    }
    
    private int pickBySuitMask(boolean diamonds, boolean clubs, boolean spades, boolean hearts) {
        int n = 0;
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = -1;
        }
        if (diamonds) {
            candidates[0] = lastIndexOfSuit(0);
            if (candidates[0] != -1) {
                n++;
            }
        }
        if (clubs) {
            candidates[1] = lastIndexOfSuit(1);
            if (candidates[1] != -1) {
                n++;
            }
        }
        if (spades) {
            candidates[2] = lastIndexOfSuit(2);
            if (candidates[2] != -1) {
                n++;
            }
        }
        if (hearts) {
            candidates[3] = lastIndexOfSuit(3);
            if (candidates[3] != -1) {
                n++;
            }
        }
        if (n == 0) return -1;
        // The loop returns the m-th available suit counted from 1; an m of 0 also selects the
        // first.
        int m = HeartsGame.randomIndex(n);
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != -1) {
                if (--m <= 0) return candidates[i];
            }
        }
        return -1;
    }
    
    private int lastIndexOfSuit(int suit) {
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
        if (game.getTurnCount() == 0) {
            if (hasSuit(suit)) {
                i = lastIndexOfSuit(0);
            } else if (hasSpadeQueen) {
                int spadeCount = countSuit(2);
                if (spadeCount == 1) {
                    i = lastIndexOfSuit(1);
                } else {
                    i = lastIndexOfSuit(1);
                    if (i == -1) {
                        int idx2 = lastIndexOfSuit(2);
                        if (idx2 != findCard(2, 12)) {
                            i = idx2;
                        } else {
                            i = indexOfSuit(2);
                        }
                    }
                }
                i = i != -1 ? i : lastIndexOfSuit(3);
            } else {
                i = pickBySuitMask(false, true, true, false);
                i = i != -1 ? i : pickBySuitMask(false, false, false, true);
            }
            c = cards[i];
        } else if (hasSuit(suit)) {
            // Gives up rank 12 of suit 2 as soon as the game reports a high card of suit 2.
            if ((suit == 2) && hasSpadeQueen && game.hasHighSpade()) {
                i = findCard(2, 12);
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
            if (hasSpadeQueen) {
                i = findCard(2, 12);
                c = cards[i];
            } else if (hasSuit(3)) {
                i = lastIndexOfSuit(3);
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
        if (c.getSuit() == 3) {
            game.heartsBroken = true;
        }
        discard(idx);
        return c;
    }
    
    /**
     * cardsLeft goes down even when the slot is already empty. Playing a suit 3 card breaks
     * hearts, and giving up rank 12 of suit 2 clears hasSpadeQueen.
     */
    void discard(int idx) {
        if (cards[idx] != null) {
            if ((cards[idx].getSuit() == 2) && (cards[idx].getRank() == 12)) {
                hasSpadeQueen = false;
            } else if (cards[idx].getSuit() == 3) {
                game.heartsBroken = true;
            }
        }
        cardsLeft--;
        cards[idx] = null;
    }
    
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
    
    int getSortKey() {
        // Enabling the bonus adds a flat 13 on top of the accumulated bonus.
        return (bonusEnabled ? 13 : 0) + bonus;
    }
    
    boolean isPlayable(int idx) {
        // On turn 0, a hand that holds rank 2 of suit 0 may play only that card, and rank 12 of
        // suit 2 is always refused. Suit 3 is refused while suits 0 or 1 are held. If suit 2 is
        // also held, suit 3 is allowed only when the hand has 12 cards of suit 3 plus rank 12 of
        // suit 2.
        if (game.getTurnCount() == 0) {
            int fd = findCard(0, 2);
            if (fd != -1 && fd != idx) return false;
            if ((cards[idx].getSuit() == 2) && (cards[idx].getRank() == 12)) {
                return false;
            }
            if (cards[idx].getSuit() == 3) {
                if (hasSuit(0) || hasSuit(1)) {
                    return false;
                } else if (hasSuit(2)) {
                    int ncd = countSuit(3);
                    if (ncd == 12 && findCard(2, 12) != -1) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }
        
        if (cards[idx] != null) {
            Card c = cards[idx];
            Card c0 = game.getCurrentCard();
            if (c0 != null) {
                if (hasSuit(c0.getSuit())) {
                    if (c.getSuit() == c0.getSuit()) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } else if (c.getSuit() == 3) {
                if (game.heartsBroken) return true;
                if (cardsLeft > countSuit(3)) return false;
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
    
    void addBonus(int bonus) {
        this.bonus += bonus;
    }
    
    void enableBonus() {
        bonusEnabled = true;
    }
    
    int countCards() {
        int n = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null) {
                n++;
            }
        }
        return n;
    }
}
