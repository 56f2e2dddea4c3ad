/*
 * Drives the human player's side of a Hearts hand on a one-row card grid. It deals through
 * HeartsGame, shows the hand as CardView items, and turns key presses into passing three cards,
 * playing a card or moving the cursor. Played cards and score or trick messages go to the Board
 * listener. Computer moves come from playLeadCard, playNextCard and takeNextCard and are placed
 * one after another until a step returns null. The flags canPlay, pendingExchange, turnDone,
 * handOver and gameWon choose which phase a key press drives, and a shared Timer calls
 * handleKey(0, 0) after timed messages so play goes on without input.
 */
package ru.renrovio.me.games.hearts;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import ru.renrovio.me.ui.Menu;
import ru.renrovio.me.ui.Screen;

/**
 *  Игровой стол: карты на руке игрока и обработка клавиш.
 */
public class GameBoard extends Menu
{
    /**
     * Passed to the Menu constructor as its last argument and not used elsewhere in this class.
     */
    public static final int TABLE_LIMIT = 80;

    public static final int FACE_UP = 1;
    /**
     * Width and height handed to each CardView created here, both for the hand slots and for cards
     * put on the Board.
     */
    public static final int CARD_WIDTH = 16;
    public static final int CARD_HEIGHT = 31;
    public static final int ANCHOR = 35;

    private Random random; // хранилище случайных чисел
    private Hearts app; // ссылка на родительское MIDlet приложение
    private boolean gameWon = false; // есть ли победитель, и можно выходить из игры
    private boolean handOver = false; // дожидаемся нажатия любой клавиши для продолжения после подсчета очков
    private Board listener; // сюда шлем обработчику вывода сообщений
    private HeartsGame round; // кон
    /**
     * True while the game waits for the human to play a card. FIRE only tries a card then, and a
     * tick while it is false lets the computers continue through continueTurn.
     */
    private boolean turnDone = false; // закончен ли ход любого игрока
    private Hand trick;
    /**
     * True in the passing phase, where UP and DOWN raise and lower cards and FIRE passes the three
     * chosen. finishTrick sets it again when a hand ends, so the next deal opens with passing
     * unless there is no pass player.
     */
    private boolean canPlay = true; // идет выбор карт для передачи
    private boolean pendingExchange = false; // есть ли обмен картами (при передаче карт)
    /**
     * Column indices of the chosen cards, with -1 for a free slot. After passing, passCards
     * replaces the array with the columns of the received cards.
     */
    private int selected[] = new int[3]; // массив 3х выбранных карт
    private Timer timer = new Timer();
    /**
     * Milliseconds per timeout unit in scheduleTimer.
     */
    private static long timerUnit = 827L;

    public GameBoard(Screen screen, String title, Hearts app)
    {
        super(screen, title, true, TABLE_LIMIT);
        this.app = app;
    }

    void start(Board listener)
            throws IOException
    {
        this.listener = listener;
        this.pendingExchange = false;
        this.turnDone = false;
        this.isShown();
        this.trick = null;
        this.gameWon = false;
        this.handOver = false;
        itemCount = 0;
        // HeartsGame is built once and kept across games; newGame below resets it for each start.
        if(round == null)
            round = new HeartsGame(
                    app.resources.getString("leftName"),
                    app.resources.getString("upName"),
                    app.resources.getString("rightName"),
                    app.resources.getString("yourName"),
                    app.resources.getString("limiter"));
        // One row of HAND_SIZE columns, one per card in the hand.
        setGridSize(1, HeartsGame.HAND_SIZE);
        setVisibleSize(1, 5);
        setOptions(true, false, false);
        // Creates the blank hand sprites that refreshHand fills after the deal.
        setupCards(true);
        round.newGame();
        listener.clear();
        prepareRound();
        // A pass player means this deal begins with the three-card exchange. Otherwise the
        // computers play at once, up to the human's first card.
        if(round.getPassPlayer() != null)
            canPlay = true;
        else
        {
            canPlay = false;
            advanceComputerTurns();
        }

    }

    /**
     * Copies the hand into the sprite at the same column and turns each one face up, so column i
     * always shows hand.cardAt(i). tryPlayCard relies on that match when it passes currentColumn
     * to playCard.
     */
    private void refreshHand()
    {
        Hand hand = round.getPlayerHand();
        for(int row = 0; row < columns; row++)
        {
            CardView cardSprite = (CardView)items[0][row];
            cardSprite.setCard(hand.cardAt(row));
            cardSprite.setValue(FACE_UP);
        }

    }

    /**
     * Blanks the old hand, clears the Board and puts the cursor on column 0 before dealing, then
     * opens the new hand the same way start does.
     */
    private void startNextRound()
    {
        setupCards(false);
        listener.clear();
        currentColumn = 0;
        updateView();
        prepareRound();
        handOver = false;
        if(round.getPassPlayer() != null)
            canPlay = true;
        else
        {
            canPlay = false;
            advanceComputerTurns();
        }
    }

    /**
     * Lets the computers lead and place at most three cards, stopping at the first null, which
     * leaves the rest of the trick to the human. turnDone is then set so FIRE can play a card.
     */
    private void advanceComputerTurns()
    {
        NextStep card = round.playLeadCard();
        if(card != null)
        {
            playTrickCards(card);
            turnDone = true;
        }
        else
        {
            turnDone = true;
        }
    }

    /**
     * Run from a tick after a trick was taken: it removes that trick from the Board and lets the
     * computers open the next one.
     */
    private void continueTurn()
    {
        listener.clearTrick();
        NextStep card = round.playNextCard();
        if(card != null)
        {
            playTrickCards(card);
            turnDone = true;
        }
        else
        {
            turnDone = true;
        }
    }

    private void prepareRound()
    {
        pendingExchange = false;
        round.dealCards();
        refreshHand();
        // Frees all three selection slots for the new deal's passing phase.
        for(int i = 0; i < selected.length; i++)
            selected[i] = -1;

    }

    /**
     * Puts the turn, message, trick and scroll state back to their starting values and blanks the
     * hand sprites.
     */
    private void reset()
    {
        turnDone = false;
        messageShown = false;
        trick = null;
        setupCards(false);
        topRow = 0;
        leftColumn = 0;
        scrollPosition = 0;
        handOver = false;
    }

    /**
     * Places the given card and at most two more from takeNextCard, stopping at the first null. It
     * never ends the trick, because the human still has to play.
     */
    private void playTrickCards(NextStep card)
    {
        if(card != null)
        {
            placeCard(card);
            if((card = round.takeNextCard()) != null)
            {
                placeCard(card);
                if((card = round.takeNextCard()) != null)
                    placeCard(card);
            }
        }
    }

    /**
     * Called after the human's card: it places at most three more computer cards and ends the
     * trick wherever the chain stops. For example, when the human is fourth in the trick,
     * takeNextCard gives null at once and finishTrick runs straight away.
     */
    private void playRemainingCards(NextStep card)
    {
        if(card != null)
        {
            placeCard(card);
            if((card = round.takeNextCard()) != null)
            {
                placeCard(card);
                if((card = round.takeNextCard()) != null)
                {
                    placeCard(card);
                    finishTrick();
                }
                else
                {
                    finishTrick();
                }
            }
            else
            {
                finishTrick();
            }
        }
        else
        {
            finishTrick();
        }
    }

    /**
     * takeTrick returns the hand that won the trick. At the end of a hand, a winner ends the game
     * and the next key returns to the menu; without a winner, handOver makes the next key start a
     * new deal. In mid-hand the winner of the trick is announced and a tick continues play.
     */
    private void finishTrick()
    {
        Hand hand = round.takeTrick();
        if(round.isRoundOver())
        {
            canPlay = true;
            Hand hand1 = round.getWinner();
            if(hand1 != null)
            {
                gameWon = true;
                showMessage(hand1 + " " + app.resources.getString("win"), 1);
                listener.showMessage(round.scoreSummary(), 1);
            }
            else
            {
                handOver = true;
                listener.showMessage(round.scoreSummary(), 1);
                showMessage(round.getRoundSummary(), 1);
            }
        }
        else
        {
            showMessage(hand.toString() + " " + app.resources.getString("take"), 1);
            scheduleTurn();
        }
    }

    private void placeCard(NextStep card)
    {
        // Each played card gets a new face-up sprite on the Board, and the hand grid is left
        // untouched.
        CardView cardSprite = new CardView("0", FACE_UP, card.getCard(), CARD_WIDTH, CARD_HEIGHT);
        listener.addCard(cardSprite);
    }

    /**
     * Unmarks the three chosen cards, passes them and redraws the hand, then marks the columns
     * passCards returns so the human sees what arrived. The exchange stays pending until FIRE
     * clears those marks and lets the computers lead.
     */
    private void passSelectedCards()
    {
        setCardsSelected(false, selected);
        selected = round.passCards(selected);
        canPlay = false;
        refreshHand();
        setCardsSelected(true, selected);
        pendingExchange = true;
        listener.showMessage(app.resources.getString("from") + " " +
                    round.getPassPlayer(), 1);
        showPrompt();
        scheduleTurn();
    }

    /**
     * Cancels the shared timer for good, so every later scheduleTimer call fails there.
     */
    void stopTimer()
    {
        timer.cancel();
    }

    private void scheduleTurn()
    {
        scheduleTimer(1);
    }

    private void scheduleTimer(int timeOut)
    {
        // Only 1 to 10 units are accepted; scheduleTurn's 1 gives 1 × 827 = 827 ms. Timer.schedule
        // throws IllegalStateException once stopTimer has cancelled the timer, and that exception
        // is ignored below.
        if(timeOut > 0 && timeOut <= 10)
            try
            {
                // A timeout acts as a key that matches nothing: it dismisses a message and goes on.
                timer.schedule(new TimerTask() {
                    public void run()
                    {
                        handleKey(0, 0);
                    }
                }, timeOut * timerUnit);
            }
            catch(RuntimeException e)
            {}
    }

    /**
     * Synchronized because both key events and timer ticks call it. While isShown() holds, any key
     * moves the game on: it leaves after a win, deals after a finished hand, or lets the computers
     * continue. Otherwise a message is hidden and the key is matched below. True means the key was
     * used; false lets Menu handle it.
     */
    final synchronized boolean handleKey(int key, int action)
    {
        if(isShown())
        {
            if(gameWon)
            {
                setFinished(true);
                listener.setGameOver(true);
                app.resumeGame();
            }
            else if(handOver)
            {
                listener.hideMessage();
                startNextRound();
            }
            else if(!turnDone)
                continueTurn();
            return true;
        }
        listener.hideMessage();
        // Key 0 shows the score table without changing the game state.
        if(key == Canvas.KEY_NUM0)
        {
            listener.showMessage(round.scoreSummary(), 1);
            return true;
        }
        if(action == Canvas.FIRE || key == Canvas.KEY_NUM5)
        {
            // FIRE first confirms a finished exchange. Failing that, it passes exactly three cards
            // in the passing phase, or plays the cursor's card when it is the human's turn.
            if(pendingExchange)
            {
                setCardsSelected(false, selected);
                pendingExchange = false;
                showPrompt();
                advanceComputerTurns();
            }
            else if(canPlay)
            {
                if(selected[0] == -1 || selected[1] == -1 || selected[2] == -1)
                {
                    showMessage(app.resources.getString("choose3Card"), 1);
                    scheduleTurn();
                }
                else
                {
                    passSelectedCards();
                }
            }
            else if(turnDone)
                if(!tryPlayCard())
                {
                    showMessage(app.resources.getString("cannotMove"), 1);
                    scheduleTurn();
                }
                else
                {
                    // Cleared so that a later tick, after the trick is announced, lets the
                    // computers continue.
                    turnDone = false;
                }
            return true;
        }
        // Cards can be raised and lowered only in the passing phase.
        if(action == Canvas.UP || key == Canvas.KEY_NUM2)
        {
            if(canPlay)
                selectCard();
            return true;
        }
        if(action == Canvas.DOWN || key == Canvas.KEY_NUM8)
        {
            if(canPlay)
                deselectCard();
            return true;
        }
        // Keys 1 and 3 jump to the first or last card still in hand and scroll the row to match.
        if(key == Canvas.KEY_NUM1)
        {
            scrollToStart();
            moveCursorToEdge(true);
            showPrompt();
            return true;
        }
        if(key == Canvas.KEY_NUM3)
        {
            scrollToEnd();
            moveCursorToEdge(false);
            showPrompt();
            return true;
        }
        if(action == Canvas.RIGHT || key == Canvas.KEY_NUM6)
        {
            moveCursor(true);
            return true;
        }
        if(action == Canvas.LEFT || key == Canvas.KEY_NUM4)
        {
            moveCursor(false);
            return true;
        } else
        {
            // Unmatched keys return false, and keyPressed and keyRepeated then pass them to Menu.
            return false;
        }
    }

    /**
     * With createCards it appends one blank sprite per grid cell; without it, the existing sprites
     * are kept and their card and face are cleared. Nothing happens while items is null.
     */
    public void setupCards(boolean createCards)
    {
        if(items != null)
        {
            for(int row = 0; row < rows; row++)
            {
                for(int column = 0; column < columns; column++)
                    if(createCards)
                    {
                        addItem(new CardView("0", CardView.NONE, null, CARD_WIDTH, CARD_HEIGHT));
                    }
                    else
                    {
                        CardView cardSprite = (CardView)items[row][column];
                        cardSprite.setCard(null);
                        cardSprite.setValue(CardView.NONE);
                    }

            }
        }
    }

    public void initialize()
    {
        super.initialize();
        currentRow = 0;
        currentColumn = 0;
        updateView();
    }

    /**
     * Game keys take priority, and only keys that handleKey rejects reach Menu.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        if(handleKey(keyCode, gameAction))
            return;
        super.keyPressed(keyCode, gameAction);
    }

    /**
     * A held key repeats the same action, so holding a direction keeps moving the cursor.
     */
    public void keyRepeated(int keyCode, int gameAction)
    {
        if(handleKey(keyCode, gameAction))
            return;
        super.keyRepeated(keyCode, gameAction);
    }

    /**
     * Only a face-up card that the hand allows can be played. The played slot goes blank, the
     * computers finish the trick, and the cursor jumps to the leftmost remaining card because its
     * old column is now empty.
     */
    private boolean tryPlayCard()
    {
        CardView cardSprite = (CardView)items[0][currentColumn];
        if(cardSprite.getValue() == FACE_UP && round.getPlayerHand()
                .isPlayable(currentColumn))
        {
            NextStep card = round.playCard(currentColumn);
            cardSprite.setValue(CardView.NONE);
            cardSprite.setSelected(false);
            placeCard(card);
            NextStep card2 = round.takeNextCard();
            playRemainingCards(card2);
            moveCursorToEdge(true);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A card already raised is left as it is. A fourth choice is refused with a message.
     * Otherwise the column goes into the first free slot.
     */
    private void selectCard()
    {
        CardView cardSprite = (CardView)items[0][currentColumn];
        if(cardSprite.getValue() == FACE_UP && !cardSprite.isSelected())
            if(selected[0] != -1 && selected[1] != -1 && selected[2] != -1)
            {
                showMessage(app.resources.getString("only3card"), 1);
                scheduleTurn();
            }
            else
            {
                cardSprite.setSelected(true);
                repaintItem(cardSprite);
                // Example: with selected {4, -1, 9}, the current column goes into slot 1.
                if(selected[0] == -1)
                    selected[0] = currentColumn;
                else if(selected[1] == -1)
                    selected[1] = currentColumn;
                else if(selected[2] == -1)
                    selected[2] = currentColumn;
                repaintCursor();
            }
    }

    private void deselectCard()
    {
        // Only the slot holding this column is freed, so the other picks keep their slots.
        CardView cardSprite = (CardView)items[0][currentColumn];
        if(cardSprite.isSelected())
        {
            if(selected[0] == currentColumn)
                selected[0] = -1;
            else if(selected[1] == currentColumn)
                selected[1] = -1;
            else if(selected[2] == currentColumn)
                selected[2] = -1;
            cardSprite.setSelected(false);
            repaintItem(cardSprite);
            repaintCursor();
        }
    }

    /**
     * Each entry indexes the row directly, so callers pass the array only when all three entries
     * are real columns.
     */
    private void setCardsSelected(boolean selectCards, int cardsToSelect[])
    {
        if(cardsToSelect != null)
        {
            for(int i = 0; i < cardsToSelect.length; i++)
            {
                CardView cardSprite = (CardView)items[0][cardsToSelect[i]];
                cardSprite.setSelected(selectCards);
            }

        }
    }

    /**
     * Смещаем курсор к соседней карте на руке.
     * Если таковых нет то смещения не происходит.
     */
    private boolean moveCursor(boolean goRight)
    {
        int column = currentColumn;
        int newPos = -1;
        if(goRight)
        {
            // Played cards are not FACE_UP and are skipped. Example: at column 3 with columns 4
            // and 5 played, the cursor lands on 6; with no card to the right, it stays put and
            // false is returned.
            for(int i = currentColumn + 1; i < HeartsGame.HAND_SIZE; i++)
            {
                if(items[0][i].getValue() != FACE_UP)
                    continue;
                newPos = i;
                break;
            }

        }
        else
        {
            for(int i = currentColumn - 1; i >= 0; i--)
            {
                if(items[0][i].getValue() != FACE_UP)
                    continue;
                newPos = i;
                break;
            }

        }
        if(newPos != -1)
        {
            currentColumn = newPos;
            // The old column is passed so the grid can redraw both the cell it left and the one it
            // reached.
            cursorMoved(currentRow, column);
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Устанавливаем на первую или последнюю карту
     */
    private boolean moveCursorToEdge(boolean goLeft)
    {
        int column = currentColumn;
        int newPos = -1;
        if(goLeft)
        {
            for(int i = 0; i < HeartsGame.HAND_SIZE; i++)
            {
                if(items[0][i].getValue() != FACE_UP)
                    continue;
                newPos = i;
                break;
            }

        }
        else
        {
            // The loop starts at HAND_SIZE - 1, because the index is decremented before the first
            // test.
            for(int i = HeartsGame.HAND_SIZE; --i >= 0;)
            {
                if(items[0][i].getValue() != FACE_UP)
                    continue;
                newPos = i;
                break;
            }

        }
        if(newPos != -1)
        {
            currentColumn = newPos;
            // A jump can cross the visible window, so the whole view is redrawn rather than two
            // cells.
            updateView();
            return true;
        }
        else
        {
            return false;
        }
    }


}
