package ru.renrovio.me.games.hearts;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Screen;
import ru.renrovio.me.ui.Widget;

/**
 * The table above the hand: the cards of the trick in the order they were played, and a line of
 * text (the scores, or who passed the cards) below them.
 */
public class Board extends Widget
{
    private CardView[] trick = new CardView[4];
    private int cardCount;
    private String message;
    private boolean gameOver;

    public Board(Screen screen, String title)
    {
        super(screen, title);
    }

    public void relayout()
    {
        width = screen.getWidgetWidth(this);
        height = screen.getWidgetHeight(this);
    }

    /**
     * Empties the table for a new game or round.
     */
    void clear()
    {
        cardCount = 0;
        message = null;
        gameOver = false;
        repaint();
    }

    void clearTrick()
    {
        cardCount = 0;
        repaint();
    }

    void addCard(CardView card)
    {
        if(cardCount < trick.length)
            trick[cardCount++] = card;
        repaint();
    }

    /**
     * style is not used.
     */
    void showMessage(String text, int style)
    {
        message = text;
        repaint();
    }

    void hideMessage()
    {
        if(message != null)
        {
            message = null;
            repaint();
        }
    }

    /**
     * Kept until the next clear; the game leaves the table when it is over.
     */
    void setGameOver(boolean gameOver)
    {
        this.gameOver = gameOver;
    }

    public void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        int x = (width - cardCount * 18) / 2;
        int y = (height - GameBoard.CARD_HEIGHT) / 2;
        for(int i = 0; i < cardCount; i++)
            trick[i].draw(g, x + i * 18, y, false);
        if(message != null)
        {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setColor(0, 0, 0);
            g.setFont(font);
            g.drawString(message, width / 2, height - font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
