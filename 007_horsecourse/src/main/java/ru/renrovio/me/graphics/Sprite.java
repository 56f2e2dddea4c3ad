package ru.renrovio.me.graphics;

/**
 * A drawn Menu cell whose kind is its value; opaque cells paint every pixel of their box.
 */
public class Sprite extends ru.renrovio.me.ui.Sprite
{
    protected boolean opaque;

    public Sprite(String label, int kind, int width, int height)
    {
        super(label, kind, width, height);
    }
}
