/*
 * Draws one cell of the solitaire board as a canvas item: a blank area, a card face, a card back
 * or a framed highlight slot. drawCell picks fill colour and images from the cell kind and from
 * whether the cell is selected or under the cursor. All images come from static arrays and getters
 * on SolitaireCanvas. setCard lets one cell show a different card.
 */
package ru.renrovio.me.games.solitaire;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.renrovio.me.ui.CanvasItem;

public class CardCell extends CanvasItem
{
	public static final int KIND_BLANK = 0;
	public static final int KIND_FACE = 1;
	public static final int KIND_BACK = 2;
	public static final int KIND_HIGHLIGHT = 3;
	/**
	 * Equal to KIND_BACK, so a cell given either value draws as a card back.
	 */
	public static final int KIND_BACK_ALIAS = 2;
	/**
	 * Horizontal offset of the rank image; the suit image sits at x + 2, so the rank image starts
	 * 6 pixels to its right.
	 */
	public static final int ICON_OFFSET = 8;

	private boolean selected;
	private Card card;

	public CardCell(String label, int kind, Card card, int width, int height) {
		super(label, kind, width, height);
		this.selected = false;
		this.card = card;
	}

	public void drawCell(Graphics g, int x, int y, boolean highlighted) {
		// Selected or cursor-highlighted cells draw inverted, with a black fill and the inverted
		// image set instead of a white fill and normal images.
		boolean showAlternative = selected || highlighted;
		if (showAlternative)
			g.setColor(0, 0, 0);
		else
			g.setColor(255, 255, 255);
		if (kind == KIND_HIGHLIGHT) {
			if (showAlternative)
				g.fillRect(x, y, width, height);
			else {
				// Fills inside a one-pixel border, then draws the border; drawRect with width - 1
				// covers exactly width pixels, so a 20-wide cell spans x to x + 19.
				g.fillRect(x + 1, y + 1, width - 2, height - 2);
				g.setColor(0, 0, 0);
				g.drawRect(x, y, width - 1, height - 1);
			}
		} else if (kind == KIND_BLANK) {
			if (showAlternative)
				g.fillRect(x, y, width, height);
			else
				g.fillRect(x, y, width, height);
		} else {
			g.fillRect(x + 1, y + 1, width - 2, height - 2);
			g.setColor(0, 0, 0);
			g.drawRect(x, y, width - 1, height - 1);
			if (kind == KIND_BACK) { 
				Image img;
				if (showAlternative)
					img = SolitaireCanvas.stockImages[1];
				else
					img = SolitaireCanvas.stockImages[0];
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				if (showAlternative) {
					// Face cells need a non-null card, and its suit indexes the image array
					// directly.
					g.drawImage(SolitaireCanvas.suitImagesInverted[card.getSuit()],
						x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
					g.drawImage(SolitaireCanvas.getCardImageInverted(card.getRank()),
						x + ICON_OFFSET, y + 2, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(SolitaireCanvas.suitImages[card.getSuit()],
						x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
					g.drawImage(SolitaireCanvas.getCardImage(card.getRank()),
						x + ICON_OFFSET, y + 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	void setCard(Card card) {
		this.card = card;
	}

	Card getCard() {
		return card;
	}
}
