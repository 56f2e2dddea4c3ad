/*
 * Runs a solitaire game on a 22-row by 7-column grid of CardCell items: row 0 holds the stock, the
 * waste pile, a spacer and four foundation slots, and the rows below hold the tableau columns.
 * newGame shuffles a static deck shared by all instances and deals it. Key events pass through
 * handleKey, which acts on the cursor cell or returns false so GameCanvas handles the key. A move
 * takes two fire presses: the first picks a tableau run, the waste card or a foundation top and
 * sets dragging, and the second drops it through moveSelectedRun, moveWasteCard, canMoveToTableau
 * or moveToFoundation before the selection is cleared. Cards not dealt to the tableau wait in the
 * wasteCards ring, which drawFromStock steps through, and the rank, suit and stock images are
 * drawn once into static arrays from the coordinate tables.
 */
package ru.renrovio.me.games.solitaire;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.renrovio.me.ui.CanvasItem;
import ru.renrovio.me.ui.GameCanvas;
import ru.renrovio.me.ui.Screen;

/**
 * The board cells, cursorRow, cursorCol, items, rows and columns come from GameCanvas; this class
 * keeps its own model of the waste ring and the four foundations beside that grid.
 */
public class SolitaireCanvas extends GameCanvas {

    public static final int PANEL_HEIGHT = 80;
    /**
     * Each cell and each stock image is CARD_WIDTH by CARD_HEIGHT pixels; the rank glyphs (4x5)
     * and suit shapes (5x5) are smaller images.
     */
    public static final int CARD_WIDTH = 14;
    public static final int CARD_HEIGHT = 9;
    public static final int DECK_SIZE = 52;
    public static final int RANK_COUNT = 13;
    /**
     * Row 0 holds the stock, waste and foundations, deal() fills seven dealt rows, and 22 - (7 +
     * 1) = 14 blank rows are left for columns to grow downward.
     */
    public static final int ROW_COUNT = 22;
    /**
     * Built only once by createDeck and shared by every instance, so each new game reshuffles the
     * order the previous game left; drawCard reads it from deckIndex.
     */
    private static Card[] deck = null;
    private static Random random = new Random();
    private Solitaire game;
    private boolean gameWon = false;
    private Card[] foundation0 = new Card[RANK_COUNT];
    private Card[] foundation1 = new Card[RANK_COUNT];
    private Card[] foundation2 = new Card[RANK_COUNT];
    private Card[] foundation3 = new Card[RANK_COUNT];
    private Card[][] foundations = new Card[][]{foundation0, foundation1, foundation2, foundation3};
    /**
     * Each foundation stores its cards from index 0 (the ace) upward, and this array holds the
     * index of each top card, or -1 for an empty pile; a complete pile has size 12.
     */
    private int[] foundationSizes = new int[4];
    /**
     * The row-0 cells in columns 3 to 6 that show each foundation's top card; slot i matches
     * foundations[i].
     */
    private CardCell[] foundationSlots = new CardCell[4];
    private int deckIndex = 0;
    /**
     * Ring of the cards left after the deal, 24 slots. Slot 0 starts empty for the card first
     * shown on the waste pile and slots 1 to 23 hold the rest. A slot is null while its card is on
     * the waste pile or after that card has gone into play.
     */
    private Card[] wasteCards;
    /**
     * Slot of the card on the waste pile; findWasteCard also uses it as its scan index.
     */
    private int wasteCursor = 0;
    /**
     * Number of non-null slots in wasteCards, not counting the card on the waste pile; at 0,
     * drawFromStock changes no cards.
     */
    private int wasteCount = 0;
    private CardCell stockPile = null;
    private CardCell wastePile;
    /**
     * A pending move: the picked cell and its position, the run length for a tableau pick (-1
     * otherwise) and the foundation index for a foundation pick (-1 otherwise); dragging stays
     * true between the first and second fire press.
     */
    private CardCell selectedCard = null;
    private int selectedCount = -1;
    private int selectedRow = -1;
    private int selectedCol = -1;
    private int selectedFoundation = -1;
    private boolean dragging = false;
    // rank glyphs: pairs of pixel coordinates (x, y) in a 4x5 box
    static int[] glyph0 = new int[]{0, 0, 1, 0, 2, 0,
            2, 1, 2, 2,
            1, 2, 0, 2,
            0, 3, 0, 4, 1, 4, 2, 4};
    static int[] glyph1 = new int[]{0, 0, 1, 0, 2, 0,
            2, 1, 2, 2,
            1, 2, 2, 3,
            0, 4, 1, 2, 2, 4, 1, 4};
    static int[] glyph2 = new int[]{2, 0,
            1, 1, 0, 2,
            0, 3, 1, 3, 2, 3,
            2, 4};
    static int[] glyph3 = new int[]{0, 0, 1, 0, 2, 0,
            0, 1, 0, 2,
            1, 2, 2, 2,
            2, 3,
            0, 4, 1, 4};
    static int[] glyph4 = new int[]{0, 0, 1, 0, 2, 0,
            0, 1, 0, 2,
            1, 2, 2, 2,
            2, 3,
            0, 4, 1, 4,
            0, 3, 2, 4};
    static int[] glyph5 = new int[]{0, 0, 1, 0, 2, 0,
            2, 1,
            1, 2,
            0, 3,
            0, 4};
    static int[] glyph6 = new int[]{0, 0, 1, 0, 2, 0,
            0, 1, 0, 2,
            1, 2, 2, 2,
            2, 3,
            0, 4, 1, 4,
            0, 3, 2, 1, 2, 4};
    static int[] glyph7 = new int[]{0, 0, 1, 0, 2, 0,
            0, 1, 0, 2,
            1, 2, 2, 2,
            2, 3,
            0, 4, 1, 4,
            2, 1, 2, 4};
    static int[] glyph8 = new int[]{0, 0,
            0, 1,
            0, 3,
            0, 4,
            1, 2, 2, 2,
            3, 0,
            3, 1,
            3, 3,
            3, 4};
    static int[] glyph9 = new int[]{0, 0, 1, 0, 2, 0, 3, 0,
            2, 1,
            2, 2, 2, 3,
            2, 4,
            0, 4, 1, 4};
    static int[] glyph10 = new int[]{2, 0,
            2, 1,
            2, 2, 2, 3,
            2, 4,
            1, 3,
            1, 0,
            0, 0,
            0, 1,
            0, 2, 0, 3};
    static int[] glyph11 = new int[]{0, 0,
            0, 1,
            0, 2,
            0, 3,
            0, 4,
            1, 2,
            2, 1,
            3, 0,
            2, 3,
            3, 4};
    static int[] glyph12 = new int[]{3, 0,
            3, 1,
            3, 2,
            3, 3,
            3, 4,
            0, 2,
            0, 3,
            0, 4,
            1, 3,
            2, 3, 0, 2, 1, 1, 2, 0};
    /**
     * Indexed by rank minus 2, so index 0 serves Card.RANK_TWO and index 12 serves Card.RANK_ACE,
     * whose rank is 14 (see getCardImage).
     */
    static int[][] glyphs = new int[][]{glyph0, glyph1, glyph2,
            glyph3, glyph4, glyph5,
            glyph6, glyph7, glyph8,
            glyph9, glyph10, glyph11, glyph12};
    /**
     * stockImages[0] is a hatched image and stockImages[1] a solid one; the rank and suit arrays
     * hold one image per glyph or shape in a plain and an inverted colouring.
     */
    static Image[] stockImages;
    static Image[] cardImages;
    static Image[] cardImagesInverted;
    static Image[] suitImages = null;
    static Image[] suitImagesInverted = null;
    // suit shapes: width, height, line count, then x1, y1, x2, y2 for each line
    static int[] suitShape1 = new int[]{
            5, 5, 5,
            2, 0, 2, 0,
            1, 1, 3, 1,
            0, 2, 4, 2,
            1, 3, 3, 3,
            2, 4, 2, 4};
    /**
     * Row 0 has two short lines, so there are 6 lines in all: 3 header values plus 6 x 4
     * coordinates gives 27 entries.
     */
    static int[] suitShape3 = new int[]{
            5, 5, 6,
            0, 0, 1, 0, 3, 0, 4, 0,
            0, 1, 4, 1,
            0, 2, 4, 2,
            1, 3, 3, 3,
            2, 4, 2, 4};
    static int[] suitShape2 = new int[]{
            5, 5, 4,
            2, 0, 0, 2,
            0, 3, 4, 3,
            4, 2, 3, 1,
            2, 4, 2, 4};
    static int[] suitShape0 = new int[]{
            5, 5, 7,
            0, 0, 1, 0,
            0, 1, 1, 1,
            3, 0, 4, 0,
            3, 1, 4, 1,
            0, 3, 1, 3,
            0, 4, 1, 4,
            2, 2, 4, 4};
    /**
     * Cleared by loadImages after the first build, so later instances reuse the static images.
     */
    private static boolean imagesToLoad = true;

    /**
     * Builds the static images if no earlier instance has, then marks the board for layout; cards
     * are dealt only by newGame.
     */
    public SolitaireCanvas(Screen parent, String title, Solitaire caller) {
        super(parent, title, true, PANEL_HEIGHT);
        game = caller;
        autoRepaint = false;
        loadImages();
        needsLayout = true;
    }

    /**
     * Reseeds the shared Random from the clock, so games started in different milliseconds get
     * different shuffles. It then sizes the board to 22 rows by 7 columns with 10 rows visible and
     * deals. itemCount is reset before deal() adds the cells again.
     */
    void newGame() throws IOException {
        random.setSeed(System.currentTimeMillis());
        createDeck();
        isFinished();
        gameWon = false;
        itemCount = 0;
        setBoardSize(ROW_COUNT, 7);
        setVisibleSize(10, 7);
        setOptions(true, false, false);
        deal();
        setDirty(true);
    }

    /**
     * Creates the 52 cards once, 13 per suit in four blocks (clubs, spades, diamonds, hearts),
     * each running from RANK_TWO to RANK_ACE; later calls keep the existing array in its current
     * order.
     */
    private static void createDeck() {
        if (deck == null) {
            deck = new Card[DECK_SIZE];
            int i = 0;
            for (int j = Card.RANK_TWO; j <= Card.RANK_ACE; j++) {
                deck[i++] = new Card(Card.SUIT_CLUBS, j);
            }
            for (int j = Card.RANK_TWO; j <= Card.RANK_ACE; j++) {
                deck[i++] = new Card(Card.SUIT_SPADES, j);
            }
            for (int j = Card.RANK_TWO; j <= Card.RANK_ACE; j++) {
                deck[i++] = new Card(Card.SUIT_DIAMONDS, j);
            }
            for (int j = Card.RANK_TWO; j <= Card.RANK_ACE; j++) {
                deck[i++] = new Card(Card.SUIT_HEARTS, j);
            }
        }
    }

    /**
     * Makes 52 swaps of two random positions, which may be the same position, then rewinds
     * deckIndex so drawCard starts again from index 0.
     */
    void shuffleDeck() {
        for (int i = 0; i < DECK_SIZE; i++) {
            int j = randomIndex(DECK_SIZE);
            int k = randomIndex(DECK_SIZE);
            Card card = deck[j];
            deck[j] = deck[k];
            deck[k] = card;
        }
        deckIndex = 0;
    }

    /**
     * Returns the next deck card, or null once all 52 have been drawn.
     */
    private Card drawCard() {
        if (deckIndex >= 0 && deckIndex < DECK_SIZE) {
            return deck[deckIndex++];
        }
        return null;
    }

    /**
     * Builds the board in the order addItem receives cells: row 0, the seven dealt rows, then
     * fourteen blank rows, for 22 x 7 cells. One card goes to the waste pile and 28 to the
     * tableau, so deckIndex is 29 when the other 23 move into wasteCards.
     */
    private void deal() {
        shuffleDeck();

        // Clears the cells left from a previous game before the new ones are added.
        if (items != null) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    items[i][j] = null;
                }
            }
        }

        for (int i = 0; i < columns; i++) {
            // Row 0: the stock back at column 0, a face-up waste card at column 1, a blank spacer
            // at column 2 and empty foundation slots in columns 3 to 6.
            if (i == 0) {
                stockPile = new CardCell("0",
                        CardCell.KIND_BACK, null, CARD_WIDTH, CARD_HEIGHT);
                addItem(stockPile);
            } else if (i == 1) {
                wastePile = new CardCell("0",
                        CardCell.KIND_FACE, drawCard(), CARD_WIDTH, CARD_HEIGHT);
                addItem(wastePile);
            } else if (i == 2) {
                addItem(new CardCell("0",
                        CardCell.KIND_BLANK, null, CARD_WIDTH, CARD_HEIGHT));
            } else {
                foundationSlots[i - 3] = new CardCell("0",
                        CardCell.KIND_HIGHLIGHT, null, CARD_WIDTH, CARD_HEIGHT);
                addItem(foundationSlots[i - 3]);
            }

        }

        // Column j gets j face-down cards in rows 1..j and one face-up card in row j + 1; lower
        // cells are empty. That deals 7 + 6 + ... + 1 = 28 cards.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < columns; j++) {
                if (j <= i) {
                    if (j == i) {
                        addItem(new CardCell("0", CardCell.KIND_FACE,
                                drawCard(), CARD_WIDTH, CARD_HEIGHT));
                    } else {
                        addItem(new CardCell("0",
                                CardCell.KIND_BLANK, null, CARD_WIDTH, CARD_HEIGHT));
                    }
                } else {
                    addItem(new CardCell("0", CardCell.KIND_BACK, drawCard(),
                            CARD_WIDTH, CARD_HEIGHT));
                }
            }
        }

        // ROW_COUNT - (columns + 1) = 22 - 8 = 14 blank rows complete the board.
        for (int i = 0; i < ROW_COUNT - (columns + 1); i++) {
            for (int j = 0; j < columns; j++) {
                addItem(new CardCell("0", CardCell.KIND_BLANK,
                        null, CARD_WIDTH, CARD_HEIGHT));
            }
        }

        for (int i = 0; i < RANK_COUNT; i++) {
            foundation0[i] = null;
            foundation1[i] = null;
            foundation2[i] = null;
            foundation3[i] = null;
        }
        // -1 marks every foundation as empty for hasCards and moveToFoundation.
        for (int i = 0; i < 4; i++) {
            foundationSizes[i] = -1;
        }

        // Slot 0 stays null for the card dealt to the waste pile, and drawFromStock writes that
        // card into it on the first draw. The loop copies deck[29..51] into slots 1 to 23, which
        // is why wasteCount starts at 23.
        wasteCards = new Card[24];
        resetSelection();
        wasteCards[0] = null;

        int i = 1;
        while (deckIndex < SolitaireCanvas.DECK_SIZE) {
            wasteCards[i++] = SolitaireCanvas.deck[deckIndex];
            deckIndex++;
        }

        // wasteCursor 0 points at the slot reserved for the card now shown on the waste pile.
        wasteCursor = 0;
        wasteCount = 23;
    }

    /**
     * Returns true when the key was used here and false to pass it to GameCanvas. Once isFinished
     * reports the game over, every key is swallowed, and after a win the key returns to the menu.
     * Key 1 draws, key 3 sends a card to a foundation, key 7 jumps to the last foundation slot,
     * left and right change column, and fire or 5 picks up or drops a selection.
     */
    private synchronized boolean handleKey(int keyCode, int gameAction) {
        if (isFinished()) {
            if (gameWon) {
                setDirty(true);
                game.returnToMenu();
            }
            return true;
        }
        if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            if (keyCode == Canvas.KEY_NUM1) {
                drawFromStock();
                return true;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                // With a pick pending, key 3 sends the picked card to a foundation. Only a face-up
                // tableau card or the waste card qualifies, and a failed try drops the pick.
                if (dragging) {
                    if (selectedCard != null && selectedCard.getState() == CardCell.KIND_FACE
                            && (selectedRow >= 1 || selectedRow == 0 && selectedCol == 1)) {
                        if (!moveToFoundation(cursorCol - 3)) {
                            repaintItem(selectedCard);
                            clearSelection();
                            repaintGame();
                        } else {
                            clearSelection();
                            checkWin();
                        }
                    } else {
                        repaintItem(selectedCard);
                        clearSelection();
                        repaintGame();
                    }
                    return true;
                }
                // On the waste cell, key 3 picks up the card and sends it in one press.
                if (cursorRow == 0 && cursorCol == 1) {
                    selectedCard = (CardCell) items[cursorRow][cursorCol];
                    selectedRow = 0;
                    selectedCol = 1;
                    if (selectedCard != null && selectedCard.getState() == CardCell.KIND_FACE
                            && (selectedRow >= 1 || selectedRow == 0 && selectedCol == 1)) {
                        if (!moveToFoundation(cursorCol - 3)) {
                            clearSelection();
                        } else {
                            clearSelection();
                            checkWin();
                        }
                    } else {
                        clearSelection();
                    }
                } else if (!dragging) {
                    // Anywhere else, the cursor cell is picked up and sent at once;
                    // moveToFoundation itself refuses a tableau card that has cards below it.
                    selectedCard = (CardCell) items[cursorRow][cursorCol];
                    selectedRow = cursorRow;
                    selectedCol = cursorCol;
                    if (selectedCard != null && selectedCard.getState() == CardCell.KIND_FACE
                            && (selectedRow >= 1 || selectedRow == 0 && selectedCol == 1)) {
                        if (!moveToFoundation(cursorCol - 3)) {
                            clearSelection();
                        } else {
                            // emptySourceCell already cleared the cell's selected flag, so only the
                            // fields are reset.
                            resetSelection();
                            checkWin();
                        }
                    } else {
                        clearSelection();
                    }
                    return true;
                }
            } else {
                if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    // At the right edge the key is swallowed instead of wrapping. In row 0 it goes
                    // to GameCanvas, and elsewhere moveCursor jumps to the next column.
                    if (cursorCol >= 6) {
                        return true;
                    }
                    if (cursorRow == 0) {
                        return false;
                    }
                    moveCursor(true);
                    return true;
                }
                if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                    if (cursorCol <= 0) {
                        return true;
                    }
                    if (cursorRow == 0) {
                        return false;
                    }
                    moveCursor(false);
                    return true;
                }
                // Jumps to the foundation slot in column 6 and repaints the cell the cursor left.
                if (keyCode == Canvas.KEY_NUM7) {
                    int row = cursorRow;
                    int col = cursorCol;
                    cursorRow = 0;
                    cursorCol = 6;
                    repaintCell(row, col);
                    repaintGame();
                    return true;
                }
            }
        } else {
            // Fire on the stock draws a card; otherwise the first fire press picks up and the
            // second drops.
            CardCell cell = (CardCell) items[cursorRow][cursorCol];

            if (cursorRow == 0 && cursorCol == 0) {
                drawFromStock();
                return true;
            }

            if (!dragging) {
                // A face-up tableau card is picked only if the cards below it form a descending
                // run of alternating colour; countRun returns -1 otherwise and nothing is kept.
                if (cursorRow >= 1 && cell != null && cell.getState() == CardCell.KIND_FACE) {
                    selectedCount = countRun(cell, cursorRow, cursorCol);
                    if (selectedCount > 0) {
                        selectedRow = cursorRow;
                        selectedFoundation = -1;
                        selectedCol = cursorCol;
                        selectedCard = cell;
                        dragging = true;
                        cell.setSelected(true);
                    } else {
                        repaintItem(selectedCard);
                        clearSelection();
                        repaintGame();
                    }
                } else if (cursorRow == 0 && cursorCol == 1 && cell != null && cell.getState() == CardCell.KIND_FACE) {
                    selectedRow = cursorRow;
                    selectedFoundation = -1;
                    selectedCol = cursorCol;
                    selectedCard = cell;
                    dragging = true;
                    cell.setSelected(true);
                } else if (cursorRow == 0 && cursorCol > 2) {
                    // A foundation slot is picked only when its pile holds a card; hasCards
                    // returns -1 for an empty pile.
                    selectedFoundation = hasCards(cursorCol - 3);
                    if (selectedFoundation != -1) {
                        selectedRow = cursorRow;
                        selectedCol = cursorCol;
                        selectedCard = cell;
                        dragging = true;
                        cell.setSelected(true);
                    }
                }
            } else if (wastePile == selectedCard && wastePile != null) {
                // A waste card dropped on a foundation slot goes through moveToFoundation; dropped
                // anywhere else, moveWasteCard checks the target.
                if (cursorRow == 0 && cursorCol > 2) {
                    if (!moveToFoundation(cursorCol - 3)) {
                        clearSelection();
                    } else {
                        clearSelection();
                    }
                    checkWin();
                } else {
                    moveWasteCard(cursorRow, cursorCol);
                    clearSelection();
                }
            } else if (selectedFoundation != -1) {
                // For a foundation pick, canMoveToTableau both checks and makes the move; on
                // failure both cells are repainted to remove the highlight.
                if (canMoveToTableau(cell)) {
                    clearSelection();
                } else {
                    repaintItem(cell);
                    repaintItem(selectedCard);
                    clearSelection();
                    repaintGame();
                }
            } else if (cursorRow >= 1) {
                CardCell other;
                // other is the cell above the target. In row 1 it is the target itself, which must
                // be blank, so canStack falls through to its king rule.
                if (cursorRow == 1) {
                    other = (CardCell) items[cursorRow][cursorCol];
                } else {
                    other = (CardCell) items[cursorRow - 1][cursorCol];
                }
                // The run goes only onto an empty cell, never onto a card or back onto itself.
                if (cell.getState() == CardCell.KIND_BLANK && canStack(other, selectedCard)) {
                    moveSelectedRun(cursorRow, cursorCol);
                    clearSelection();
                } else {
                    CardCell source = (CardCell) items[selectedRow][selectedCol];
                    repaintItem(selectedCard);
                    repaintItem(source);
                    clearSelection();
                    repaintGame();
                }
            } else if (cursorCol > 2) {
                // A tableau pick dropped on a foundation slot is accepted only when it is a single
                // last card, since moveToFoundation refuses a card with a non-blank cell below.
                if (!moveToFoundation(cursorCol - 3)) {
                    repaintItem(selectedCard);
                    clearSelection();
                    repaintGame();
                } else {
                    clearSelection();
                    checkWin();
                }
            } else {
                // Dropping on the stock, waste or spacer cell cancels the pick.
                repaintItem(selectedCard);
                clearSelection();
                repaintGame();
            }
        }

        return false;
    }

    /**
     * Counts the run from the picked card down its column, where each next card must be one rank
     * lower and of the other colour. It stops at the first cell without a card and returns the
     * count; for example 9 of spades, 8 of hearts, 7 of clubs and then an empty cell gives 3. A
     * break in the sequence, or reaching ROW_COUNT without an empty cell, gives -1.
     */
    private int countRun(CardCell fromCard, int cursorRow, int cursorCol) {
        int count = 1;
        int suit = fromCard.getCard().getSuit();
        int rank = fromCard.getCard().getRank();

        for (int row = cursorRow + 1; row < ROW_COUNT; row++) {
            CardCell nextCard = (CardCell) items[row][cursorCol];
            if (nextCard == null) {
                return count;
            }
            Card card = nextCard.getCard();
            if (card == null) {
                return count;
            }

            int nextRank = card.getRank();
            int nextSuit = card.getSuit();
            if (!isAlternatingRun(suit, rank, nextSuit, nextRank)) {
                return -1;
            }

            rank = nextRank;
            suit = nextSuit;
            count++;
        }

        return -1;
    }

    /**
     * Decides whether fromCard may sit directly under otherCard. Two face-up cards must alternate
     * colour with fromCard one rank lower, for example a red 9 under a black 10. Otherwise only a
     * king is accepted, and only when otherCard is a blank row-1 cell; null on either side gives
     * false.
     */
    private boolean canStack(CardCell otherCard, CardCell fromCard) {
        if (otherCard != null && fromCard != null) {
            if (otherCard.getState() == CardCell.KIND_FACE
                    && fromCard.getState() == CardCell.KIND_FACE) {
                return isAlternatingRun(otherCard.getCard().getSuit(), otherCard.getCard().getRank(),
                        fromCard.getCard().getSuit(), fromCard.getCard().getRank());
            }

            // a king may go onto an empty first tableau row
            if (fromCard.getState() == CardCell.KIND_FACE
                    && fromCard.getCard().getRank() == Card.RANK_KING
                    && otherCard.getRow() == 1 && otherCard.getState() == CardCell.KIND_BLANK) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * True when the second card is of the other colour and exactly one rank lower; hearts and
     * diamonds count as one colour, clubs and spades as the other. Since an ace ranks 14 and 2 + 1
     * != 14, no card can follow an ace here.
     */
    private boolean isAlternatingRun(int suit, int rank, int otherSuit, int otherRank) {
        if (suit != Card.SUIT_HEARTS && suit != Card.SUIT_DIAMONDS) {
            if (otherSuit != Card.SUIT_DIAMONDS && otherSuit != Card.SUIT_HEARTS || otherRank + 1 != rank) {
                return false;
            }
        } else if (otherSuit != Card.SUIT_CLUBS && otherSuit != Card.SUIT_SPADES || otherRank + 1 != rank) {
            return false;
        }

        return true;
    }

    /**
     * Also removes the highlight from the picked cell; resetSelection alone is used where that
     * flag is already off.
     */
    private void clearSelection() {
        if (selectedCard != null) {
            selectedCard.setSelected(false);
        }
        resetSelection();
    }

    /**
     * Returns every selection field to its idle value, where -1 means none.
     */
    private void resetSelection() {
        selectedCard = null;
        selectedCount = -1;
        selectedRow = -1;
        selectedFoundation = -1;
        selectedCol = -1;
        dragging = false;
    }

    /**
     * Copies the selectedCount cards from selectedRow down in selectedCol to consecutive cells
     * starting at (row, col), blanking each source. For example, a 3-card run in rows 4 to 6 of
     * column 2 dropped on row 6 of column 5 fills rows 6, 7 and 8 there.
     */
    private void moveSelectedRun(int row, int col) {
        if (selectedRow >= 1) {
            int offset = 0;
            for (int sourceRow = selectedRow; sourceRow < selectedRow + selectedCount; sourceRow++) {
                CardCell target = (CardCell) items[row + offset][col];
                CardCell source = (CardCell) items[sourceRow][selectedCol];
                target.setCard(source.getCard());
                target.setState(CardCell.KIND_FACE);
                source.setState(CardCell.KIND_BLANK);
                source.setSelected(false);
                source.setCard(null);
                repaintItem(target);
                repaintItem(source);
                offset++;
            }

            // The cell that covered the run turns face up so it can be picked up and built on.
            // Row 1 has no cell above it.
            if (selectedRow > 1) {
                items[selectedRow - 1][selectedCol].setState(CardCell.KIND_FACE);
                repaintItem(items[selectedRow - 1][selectedCol]);
            }
            repaintGame();
        } else {
            // A pick from row 0 is not a run, so the move is dropped.
            clearSelection();
            repaintGame();
        }
    }

    /**
     * Puts the cursor back on the stock cell after GameCanvas resets.
     */
    public void reset() {
        super.reset();
        cursorRow = 0;
        cursorCol = 0;
        selectItem();
    }

    /**
     * Both press and release events go through handleKey; GameCanvas gets the key only when
     * handleKey returns false.
     */
    public void handleKeyPressed(int keyCode, int gameAction) {
        if (!handleKey(keyCode, gameAction)) {
            super.handleKeyPressed(keyCode, gameAction);
        }
    }

    public void handleKeyReleased(int keyCode, int gameAction) {
        if (!handleKey(keyCode, gameAction)) {
            super.handleKeyReleased(keyCode, gameAction);
        }
    }

    /**
     * Moves the cursor to the stock, then turns the waste ring. If the waste pile shows a card,
     * that card goes back into its own slot and the cursor advances three cards; if the pile is
     * empty, it advances one. After the deal, the first draw puts the dealt waste card in slot 0
     * (count 24), and findWasteCard(3) lands on slot 3, whose card is shown and whose slot is
     * nulled (count 23). Landing on a null slot ends the stock: wasteCount drops to 0 and the
     * stock cell shows blank.
     */
    private void drawFromStock() {
        // Serialises changes to wasteCards, wasteCursor and wasteCount.
        synchronized (wasteCards) {
            boolean selectItem = true;
            if (cursorRow != 0 || cursorCol != 0) {
                int row = cursorRow;
                int col = cursorCol;
                cursorRow = 0;
                cursorCol = 0;
                // The result of selectItem decides whether single cells are repainted or the whole
                // view is refreshed at the end.
                selectItem = selectItem();
                if (selectItem) {
                    repaintItem(stockPile);
                    repaintItem(getItemAt(row, col));
                }
            }

            if (wasteCount > 0) {
                boolean singleStep = true;
                if (wastePile != null && wastePile.getState() == CardCell.KIND_FACE) {
                    wasteCards[wasteCursor] = wastePile.getCard();
                    wasteCount++;
                    singleStep = false;
                }

                wasteCursor = nextWasteIndex(singleStep);
                if (wasteCards[wasteCursor] == null) {
                    wasteCount = 0;
                    stockPile.setState(CardCell.KIND_BLANK);
                    if (selectItem) {
                        repaintItem(stockPile);
                    }
                } else {
                    Card card = wasteCards[wasteCursor];
                    wastePile.setCard(card);
                    wastePile.setState(CardCell.KIND_FACE);
                    wasteCards[wasteCursor] = null;
                    wasteCount--;
                    if (selectItem) {
                        repaintItem(wastePile);
                    }

                    if (wasteCount <= 0) {
                        stockPile.setState(CardCell.KIND_BLANK);
                    }

                }
            }

            // A pending pick may point at the old waste card, so it is dropped.
            if (dragging) {
                if (selectItem) {
                    repaintItem(selectedCard);
                }

                clearSelection();
            }

            if (selectItem) {
                repaintGame();
            } else {
                refresh();
            }
        }
    }

    /**
     * Advances wasteCursor by one card, or by three when the shown card has just gone back into
     * the ring, and returns the new slot.
     */
    private int nextWasteIndex(boolean singleStep) {
        if (singleStep) {
            wasteCursor = findWasteCard(1);
        } else {
            wasteCursor = findWasteCard(3);
        }

        return wasteCursor;
    }

    /**
     * Scans the ring circularly from the slot after wasteCursor and returns the slot of the
     * limit-th non-null card; for example, cursor 3 and limit 3 with cards in slots 4, 5 and 6
     * gives 6. With wasteCount below limit it returns wasteCursor unchanged, and if the scan comes
     * back round without enough cards it returns the starting slot. wasteCursor serves as the loop
     * variable, so it is left at the returned slot.
     */
    private int findWasteCard(int limit) {
        if (wasteCount < limit) {
            return wasteCursor;
        }

        int i = wasteCursor;
        int count = 0;
        wasteCursor++;

        while (wasteCursor < wasteCards.length) {
            if (wasteCards[wasteCursor] != null && ++count >= limit) {
                return wasteCursor;
            }

            wasteCursor++;
        }

        // Wraps to slot 0 and scans up to, but not including, the starting slot.
        wasteCursor = 0;

        while (wasteCursor < i) {

            if (wasteCards[wasteCursor] != null && ++count >= limit) {
                return wasteCursor;
            }

            wasteCursor++;
        }

        return wasteCursor;
    }

    /**
     * Drops the waste card on a tableau cell. The target must be blank, and canStack must accept
     * the card under the cell above, or under the blank target itself in row 1 (the king rule). A
     * row-0 target only cancels the pick.
     */
    private void moveWasteCard(int row, int col) {
        if (row < 1) {
            clearSelection();
        } else {
            CardCell above = (CardCell) items[row - 1][col];
            if (row == 1) {
                above = (CardCell) items[row][col];
            }

            CardCell target = (CardCell) items[row][col];
            if (row >= 1 && above != null && target.getState() == CardCell.KIND_BLANK && canStack(above, wastePile)) {
                target.setCard(wastePile.getCard());
                target.setState(CardCell.KIND_FACE);
                wastePile.setState(CardCell.KIND_BLANK);
                wastePile.setSelected(false);
                wastePile.setCard(null);
                repaintItem(wastePile);
                repaintItem(target);
                clearSelection();
            } else {
                wastePile.setSelected(false);
                clearSelection();
            }
        }
        repaintGame();
    }

    /**
     * The remainder of nextInt() by bound lies strictly between -bound and bound, so its absolute
     * value is in 0..bound-1 and Math.abs cannot overflow.
     */
    static int randomIndex(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Returns foundIndex when that foundation holds a card and -1 otherwise; the caller stores the
     * result as selectedFoundation.
     */
    private int hasCards(int foundIndex) {
        if (foundationSizes[foundIndex] != -1) {
            return foundIndex;
        } else {
            return -1;
        }
    }

    /**
     * Moves the selected card onto the foundation of its suit. Each suit has one ace, so at most
     * one foundation matches. A tableau card goes only when it is the last of its column.
     */
    private boolean moveToFoundation(int targetSlot) {
        // Refused when nothing is picked, or when a tableau card has a non-blank cell below it. A
        // card in the last row, or the waste card in row 0, passes this check.
        if (selectedCard == null || selectedRow >= 1 && selectedRow + 1 < rows
                && items[selectedRow + 1][selectedCol].getState() != CardCell.KIND_BLANK) {
            return false;
        } else {
            Card card = selectedCard.getCard();
            int suit = card.getSuit();
            int i;

            // aces (rank 14) start a new foundation pile
            if (card.getRank() == Card.RANK_ACE) {
                // The ace takes the first foundation whose bottom slot is empty; when all four are
                // occupied it is refused.
                for (i = 0; i < 4; i++) {
                    if (foundations[i][0] == null) {
                        foundationSizes[i] = 0;
                        foundations[i][0] = card;
                        foundationSlots[i].setCard(card);
                        foundationSlots[i].setState(CardCell.KIND_FACE);
                        repaintItem(foundationSlots[i]);
                        emptySourceCell(selectedCard);
                        repaintGame();
                        return true;
                    }
                }
                return false;
            } else {
                // A non-ace looks for a non-empty foundation whose top card has its suit, and the
                // first such foundation decides the result.
                for (i = 0; i < 4; i++) {
                    if (foundationSizes[i] != -1) {
                        Card top = foundations[i][foundationSizes[i]];
                        if (top.getSuit() == suit) {
                            // An ace ranks 14, so the rank-minus-one test below cannot accept a 2
                            // on it; this branch takes the 2 explicitly.
                            if (top.getRank() == Card.RANK_ACE) {
                                if (card.getRank() == Card.RANK_TWO) {
                                    foundationSizes[i]++;
                                    foundations[i][foundationSizes[i]] = card;
                                    foundationSlots[i].setCard(card);
                                    foundationSlots[i].setState(CardCell.KIND_FACE);
                                    repaintItem(foundationSlots[i]);
                                    emptySourceCell(selectedCard);
                                    repaintGame();
                                    return true;
                                }

                                return false;
                            }
                            // Otherwise the card must be exactly one rank above the top, for
                            // example a 7 on a 6, and the top index then rises from 5 to 6.
                            if (card.getRank() - 1 != top.getRank()) {
                                return false;
                            }
                            foundationSizes[i]++;
                            foundations[i][foundationSizes[i]] = card;
                            foundationSlots[i].setCard(card);
                            foundationSlots[i].setState(CardCell.KIND_FACE);
                            repaintItem(foundationSlots[i]);
                            emptySourceCell(selectedCard);
                            repaintGame();
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Moves the top card of the selected foundation to targetCell when that cell is a blank
     * tableau cell and the card fits, and returns whether it moved. Off row 1, the cell above must
     * hold a card of the other colour one rank higher, for example a black 8 above a red 7; a
     * blank cell above has no card, so the move is refused.
     */
    private boolean canMoveToTableau(CardCell targetCell) {
        if (selectedFoundation == -1) {
            return false;
        } else if (targetCell != null && targetCell.getRow() >= 1 && targetCell.getState() == CardCell.KIND_BLANK) {
            Card selectedCard = foundations[selectedFoundation][foundationSizes[selectedFoundation]];
            // Row 1, an empty column, takes only a king, as a tableau drop does.
            if (targetCell.getRow() == 1) {
                if (selectedCard.getRank() != Card.RANK_KING) {
                    return false;
                }
                takeFromFoundation(targetCell, selectedCard);
                return true;
            } else {
                Card targetCard = ((CardCell) items[targetCell.getRow() - 1][targetCell.getCol()]).getCard();
                if (targetCard != null && isAlternatingRun(targetCard.getSuit(), targetCard.getRank(), selectedCard.getSuit(), selectedCard.getRank())) {
                    takeFromFoundation(targetCell, selectedCard);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Takes the top card off the selected foundation and puts it on targetCell.
     */
    private void takeFromFoundation(CardCell targetCell, Card usedCard) {
        targetCell.setCard(usedCard);
        targetCell.setState(CardCell.KIND_FACE);
        targetCell.setSelected(false);
        repaintItem(targetCell);
        // The slot is updated from the old size before it is decremented. A size of 0 means the
        // last card is leaving, so the slot shows as an empty foundation again.
        if (foundationSizes[selectedFoundation] == 0) {
            foundationSlots[selectedFoundation].setCard(null);
            foundationSlots[selectedFoundation].setState(CardCell.KIND_HIGHLIGHT);
            foundationSlots[selectedFoundation].setSelected(false);
        } else {
            foundationSlots[selectedFoundation].setCard(foundations[selectedFoundation][foundationSizes[selectedFoundation] - 1]);
            foundationSlots[selectedFoundation].setSelected(false);
        }

        repaintItem(foundationSlots[selectedFoundation]);
        // Nulling the top slot and going down to -1 after the last card lets an ace land on this
        // foundation again, because moveToFoundation looks for a null slot 0.
        foundations[selectedFoundation][foundationSizes[selectedFoundation]] = null;
        foundationSizes[selectedFoundation]--;
        repaintGame();
    }

    /**
     * Blanks the cell a card was sent from and removes its highlight. Row 1 has no tableau cell
     * above it, so nothing there is turned over.
     */
    private void emptySourceCell(CardCell cell) {
        if (cell == wastePile) {
            wastePile.setState(CardCell.KIND_BLANK);
            wastePile.setSelected(false);
            wastePile.setCard(null);
        } else {
            cell.setState(CardCell.KIND_BLANK);
            cell.setSelected(false);
            cell.setCard(null);
            // Turns the uncovered tableau card face up.
            if (cell.getRow() > 1) {
                items[cell.getRow() - 1][cell.getCol()].setState(CardCell.KIND_FACE);
                repaintItem(items[cell.getRow() - 1][cell.getCol()]);
            }
        }
        repaintItem(cell);
    }

    /**
     * Steps one column with wrap-around (6 to 0, 0 to 6), then puts the cursor on that column's
     * first blank tableau cell, where the next card would be dropped.
     */
    private void moveCursor(boolean forward) {
        int row = cursorRow;
        int col = cursorCol;
        if (forward) {
            if (cursorCol >= 6) {
                cursorCol = 0;
            } else {
                cursorCol++;
            }
        } else if (cursorCol <= 0) {
            cursorCol = 6;
        } else {
            cursorCol--;
        }

        cursorRow = findCursorRow(cursorCol);
        repaintCell(row, col);
        repaintGame();
    }

    /**
     * Returns the first row from 1 down whose cell is blank, for example row 4 in a column with
     * cards in rows 1 to 3, or 0 when the column has no blank cell.
     */
    int findCursorRow(int cursorCol) {
        for (int i = 1; i < ROW_COUNT; i++) {
            CanvasItem cell = getItemAt(i, cursorCol);
            if (cell != null && cell.getState() == CardCell.KIND_BLANK) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A foundation is complete when its top index is 12, that is 13 cards. All four must be
     * complete before gameWon is set, and then the next key returns to the menu.
     */
    private boolean checkWin() {
        for (int i = 0; i < foundationSizes.length; i++) {
            if (foundationSizes[i] < 12) {
                return false;
            }
        }
        gameWon = true;
        showMessage("Your win", 1);
        return true;
    }

    /**
     * Builds all static images once; imagesToLoad prevents a rebuild.
     */
    static void loadImages() {
        if (imagesToLoad) {
            loadSuitImages();
            loadCardImages();
            stockImages = createStockImages(255, 0, CARD_WIDTH, CARD_HEIGHT);
            imagesToLoad = false;
        }
    }

    /**
     * The rank glyphs are 4x5: cardImages draw them black on white and cardImagesInverted white on
     * black.
     */
    private static void loadCardImages() {
        cardImages = new Image[RANK_COUNT];
        for (int i = 0; i < RANK_COUNT; i++) {
            cardImages[i] = createCardImage(glyphs[i], 4, 5, 0, 255);
        }
        cardImagesInverted = new Image[RANK_COUNT];
        for (int j = 0; j < RANK_COUNT; j++) {
            cardImagesInverted[j] = createCardImage(glyphs[j], 4, 5, 255, 0);
        }
    }

    /**
     * The suit images use the reverse colouring of the rank images: suitImages draw the shape
     * white on black and suitImagesInverted black on white.
     */
    private static void loadSuitImages() {
        suitImages = new Image[4];
        suitImages[0] = createSuitImage(suitShape0, 255, 0);
        suitImages[1] = createSuitImage(suitShape1, 255, 0);
        suitImages[2] = createSuitImage(suitShape2, 255, 0);
        suitImages[3] = createSuitImage(suitShape3, 255, 0);
        suitImagesInverted = new Image[4];
        suitImagesInverted[0] = createSuitImage(suitShape0, 0, 255);
        suitImagesInverted[1] = createSuitImage(suitShape1, 0, 255);
        suitImagesInverted[2] = createSuitImage(suitShape2, 0, 255);
        suitImagesInverted[3] = createSuitImage(suitShape3, 0, 255);
    }

    /**
     * Valid for ranks 2 to 14; rank - 2 maps RANK_TWO to index 0 and the ace (14) to index 12.
     */
    static Image getCardImage(int rank) {
        return cardImages[rank - 2];
    }

    static Image getCardImageInverted(int rank) {
        return cardImagesInverted[rank - 2];
    }

    /**
     * Fills a width x height image with the grey level color, then plots one pixel in fillColor
     * for each (x, y) pair in coords; drawLine with equal ends draws a single pixel.
     */
    static Image createCardImage(int[] coords, int width, int height, int fillColor, int color) {
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(color, color, color);
        g.fillRect(0, 0, width, height);
        g.setColor(fillColor, fillColor, fillColor);
        for (int i = 0; i < coords.length; i += 2) {
            int x = coords[i];
            int y = coords[i + 1];
            g.drawLine(x, y, x, y);
        }
        return img;
    }

    /**
     * Draws the shape as createSuitImage does, then paints a 2-pixel L in the background colour
     * into each corner. For a 5x5 shape stopX and stopY are 4, so the top-right mark covers (3,0),
     * (4,0) and (4,1).
     */
    static Image createHighlightedImage(int[] coords, int fillColor, int color) {
        int sel = 2;
        Image img = createSuitImage(coords, fillColor, color);
        Graphics g = img.getGraphics();
        g.setColor(color, color, color);

        int stopX = coords[0] - 1;
        int stopY = coords[1] - 1;

        // top-left
        g.drawLine(0, 0, 0, sel - 1);
        g.drawLine(0, 0, sel - 1, 0);

        // top-right
        g.drawLine(stopX, 0, stopX - sel + 1, 0);
        g.drawLine(stopX, 0, stopX, sel - 1);

        // bottom-right
        g.drawLine(stopX, stopY, stopX - sel + 1, stopY);
        g.drawLine(stopX, stopY, stopX, stopY - sel + 1);

        // bottom-left
        g.drawLine(0, stopY, 0, stopY - sel + 1);
        g.drawLine(0, stopY, sel - 1, stopY);

        return img;
    }

    static Image createSuitImage(int[] arr, int fillColor, int color) {
        Image img = Image.createImage(arr[0], arr[1]);
        int count = arr[2];
        Graphics g = img.getGraphics();
        g.setColor(color, color, color);
        g.fillRect(0, 0, arr[0], arr[1]);

        g.setColor(fillColor, fillColor, fillColor);
        for (int i = 0; i < count; i++) {
            int index = 3 + 4 * (i);
            g.drawLine(arr[index], arr[index + 1], arr[index + 2], arr[index + 3]);
        }
        return img;
    }

    /**
     * Image 0 is bgColor hatched with pColor lines. For each odd i from 1 to width + height - 1, a
     * line runs from (i, 0) down-left to (i - height, height), and the image clips whatever falls
     * outside it; a 1-pixel frame follows. Image 1 is solid pColor.
     */
    private static Image[] createStockImages(int bgColor, int pColor, int width, int height) {
        Image[] img = new Image[2];
        Image image = Image.createImage(width, height);
        img[0] = image;
        Graphics g = image.getGraphics();
        g.setColor(bgColor, bgColor, bgColor);
        g.fillRect(0, 0, width, height);

        g.setColor(pColor, pColor, pColor);
        for (int i = 1; i < width + height; i += 2) {
            g.drawLine(i, 0, i - height, height);
        }
        g.drawRect(0, 0, width - 1, height - 1);

        Image image2 = Image.createImage(width, height);
        img[1] = image2;
        g = image2.getGraphics();
        g.setColor(pColor, pColor, pColor);
        g.fillRect(0, 0, width, height);
        return img;
    }
}
