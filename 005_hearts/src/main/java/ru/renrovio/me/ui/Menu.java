package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of Sprites, items[row][column], shown through a window of visible cells that starts at
 * topRow, leftColumn and follows the cursor: the main menu and the hand of cards. The cursor never
 * rests on an empty slot; FIRE or 5 fires select on the screen. In the titled layout the bottom
 * bar shows the label of the sprite under the cursor.
 */
public class Menu extends Widget
{
    protected Sprite[][] items;
    protected int rows;
    protected int columns;
    protected int currentRow;
    protected int currentColumn;
    /**
     * The slot addItem fills next, counted row by row.
     */
    protected int itemCount;
    protected int topRow;
    protected int leftColumn;
    /**
     * Written by the board; the window is kept in topRow and leftColumn.
     */
    protected int scrollPosition;
    /**
     * True while the message is up.
     */
    protected boolean messageShown;

    private boolean board;
    private boolean frame;
    private boolean finished;
    private int visibleRows;
    private int visibleColumns;
    private int cellWidth;
    private int cellHeight;
    private int originX;
    private int originY;
    private String message;

    /**
     * A board packs its cells edge to edge; a menu leaves a gap between them. pixels is the
     * board's width in cells times their width and is not needed for the layout.
     */
    public Menu(Screen screen, String title, boolean board, int pixels)
    {
        super(screen, title);
        this.board = board;
    }

    /**
     * Keeps the cells when the size is unchanged.
     */
    public void setGridSize(int rows, int columns)
    {
        if(items == null || this.rows != rows || this.columns != columns)
            items = new Sprite[rows][columns];
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * The window of visible rows and columns.
     */
    public void setVisibleSize(int rows, int columns)
    {
        visibleRows = rows;
        visibleColumns = columns;
    }

    /**
     * The first flag draws a frame around the window; the others are not used.
     */
    public void setOptions(boolean frame, boolean unused1, boolean unused2)
    {
        this.frame = frame;
    }

    public void addItem(Sprite sprite)
    {
        if(itemCount < rows * columns)
        {
            items[itemCount / columns][itemCount % columns] = sprite;
            itemCount++;
        }
    }

    /**
     * The screen lays a widget out when it shows it.
     */
    public void relayout()
    {
        initialize();
    }

    /**
     * Measures the pane and centres the window in it, the pitch being the largest sprite.
     */
    public void initialize()
    {
        width = screen.getWidgetWidth(this);
        height = screen.getWidgetHeight(this);
        int gap = board ? 0 : 3;
        cellWidth = 1;
        cellHeight = 1;
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++)
                if(items[r][c] != null)
                {
                    cellWidth = Math.max(cellWidth, items[r][c].getWidth() + gap);
                    cellHeight = Math.max(cellHeight, items[r][c].getHeight() + gap);
                }
        originX = (width - visibleColumns * cellWidth + gap) / 2;
        originY = (height - visibleRows * cellHeight + gap) / 2;
        topRow = 0;
        leftColumn = 0;
    }

    /**
     * The label of the sprite under the cursor.
     */
    public String getName()
    {
        Sprite sprite = getSelectedItem();
        return sprite == null ? name : sprite.getLabel();
    }

    public Sprite getSelectedItem()
    {
        return items == null ? null : items[currentRow][currentColumn];
    }

    /**
     * Scrolls the window so the cursor is visible, then repaints.
     */
    protected void updateView()
    {
        if(currentRow < topRow)
            topRow = currentRow;
        else if(currentRow >= topRow + visibleRows)
            topRow = currentRow - visibleRows + 1;
        if(currentColumn < leftColumn)
            leftColumn = currentColumn;
        else if(currentColumn >= leftColumn + visibleColumns)
            leftColumn = currentColumn - visibleColumns + 1;
        repaint();
        screen.repaintBottomBar();
    }

    /**
     * The cursor left (row, oldColumn).
     */
    protected void cursorMoved(int row, int oldColumn)
    {
        updateView();
    }

    /**
     * Every paint draws all visible cells, so each of these repaints the widget.
     */
    protected void repaintItem(Sprite sprite)
    {
        repaint();
    }

    protected void repaintCursor()
    {
        repaint();
    }

    protected void showPrompt()
    {
        repaint();
    }

    protected void scrollToStart()
    {
        topRow = 0;
        leftColumn = 0;
        repaint();
    }

    protected void scrollToEnd()
    {
        topRow = Math.max(0, rows - visibleRows);
        leftColumn = Math.max(0, columns - visibleColumns);
        repaint();
    }

    /**
     * The message stays up until the next key asks isShown; style is not used.
     */
    protected void showMessage(String text, int style)
    {
        message = text;
        messageShown = true;
        repaint();
    }

    /**
     * True while a message is up; answering true takes the message down.
     */
    protected boolean isShown()
    {
        if(!messageShown)
            return false;
        messageShown = false;
        repaint();
        return true;
    }

    /**
     * Kept for the board, which sets it when its game is over.
     */
    protected void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        for(int r = 0; r < visibleRows; r++)
            for(int c = 0; c < visibleColumns; c++)
            {
                int row = topRow + r;
                int column = leftColumn + c;
                Sprite sprite = row < rows && column < columns ? items[row][column] : null;
                if(sprite == null)
                    continue;
                int x = originX + c * cellWidth;
                int y = originY + r * cellHeight;
                boolean cursor = row == currentRow && column == currentColumn;
                if(sprite.selfPainted)
                    sprite.paint(g, x, y, cursor);
                else
                    sprite.draw(g, x, y, cursor);
            }
        g.setColor(0, 0, 0);
        if(frame)
            g.drawRect(originX - 1, originY - 1, visibleColumns * cellWidth + 1, visibleRows * cellHeight + 1);
        if(messageShown)
        {
            Font font = screen.getFont();
            int w = font.stringWidth(message) + 8;
            int h = font.getHeight() + 6;
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            g.setColor(255, 255, 255);
            g.fillRect(x, y, w, h);
            g.setColor(0, 0, 0);
            g.drawRect(x, y, w - 1, h - 1);
            g.setFont(font);
            g.drawString(message, width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Arrows and 2, 4, 6, 8 move the cursor; FIRE and 5 fire select.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        if(gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            screen.fireSelect();
        else
            stepByKey(keyCode, gameAction);
    }

    /**
     * A held key moves the cursor only.
     */
    public void keyRepeated(int keyCode, int gameAction)
    {
        stepByKey(keyCode, gameAction);
    }

    private void stepByKey(int keyCode, int gameAction)
    {
        if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            step(-1, 0);
        else if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            step(1, 0);
        else if(gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            step(0, -1);
        else if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            step(0, 1);
    }

    /**
     * Moves to the nearest sprite in that direction, passing empty slots; stays at the edge.
     */
    private void step(int dRow, int dColumn)
    {
        int r = currentRow + dRow;
        int c = currentColumn + dColumn;
        while(r >= 0 && c >= 0 && r < rows && c < columns)
        {
            if(items[r][c] != null)
            {
                currentRow = r;
                currentColumn = c;
                updateView();
                return;
            }
            r += dRow;
            c += dColumn;
        }
    }
}
