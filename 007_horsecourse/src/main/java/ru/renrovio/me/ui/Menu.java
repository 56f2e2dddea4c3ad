package ru.renrovio.me.ui;

/**
 * The grid of Sprites under this game's names: a GameCanvas whose cells are looked up as
 * cellAt(column, row), whose key hooks are onKeyPressed and onKeyReleased and whose layout hook is
 * layout.
 */
public class Menu extends GameCanvas
{
    public Menu(Screen screen, String title, boolean board, int pixels)
    {
        super(screen, title, board, pixels);
    }

    /**
     * The screen calls relayout when it shows the grid.
     */
    public void relayout()
    {
        layout();
    }

    public void layout()
    {
        super.relayout();
    }

    public Sprite getSelectedItem()
    {
        return (Sprite) super.getSelectedItem();
    }

    /**
     * Returns null off the grid.
     */
    public Sprite cellAt(int col, int row)
    {
        return (Sprite) getItemAt(row, col);
    }

    public void updateLayout()
    {
        repaintGame();
    }

    public void updateScroll()
    {
        repaintGame();
    }

    public void showMessage(String text)
    {
        showMessage(text, 1);
    }

    public boolean isActive()
    {
        return isFinished();
    }

    public void handleKeyPressed(int keyCode, int gameAction)
    {
        onKeyPressed(keyCode, gameAction);
    }

    public void onKeyPressed(int keyCode, int gameAction)
    {
        super.handleKeyPressed(keyCode, gameAction);
    }

    public void onKeyReleased(int keyCode, int gameAction)
    {
        super.handleKeyReleased(keyCode, gameAction);
    }
}
