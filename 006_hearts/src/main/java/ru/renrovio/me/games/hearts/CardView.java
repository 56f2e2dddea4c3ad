/*
 * Draws a card on a MIDP Graphics context as a white-backed rectangle with a suit symbol and a
 * rank mark built from pixel tables. draw stores the Graphics and moves originX and originY as a
 * pen position: first to the card body, then to the symbol corner, then to the rank mark.
 * drawSymbol, drawPips, drawSegment and drawPoint all plot relative to that position, so they work
 * only during a draw call. The selected flag, set between draws, decides whether the body is
 * raised or shifted down.
 */
package ru.renrovio.me.games.hearts;

import javax.microedition.lcdui.Graphics;
import ru.renrovio.me.ui.Sprite;

public class CardView extends Sprite {

	public static final int NONE=0;  // Just use a colored rectangle.
	public static final int SUIT_HEARTS_LEFT=1;
	public static final int FACE_DOWN=13;
	public static final int SUIT_SPADES_LEFT=2;

	// Initial position
	private int originX;
	/**
	 * Pen position for drawSegment and drawPoint; draw resets it to the given corner on each call
	 * and then advances it.
	 */
	private int originY;
	/**
	 * Kept so the private plotting helpers can reach the context passed to draw; it still holds
	 * the last context between calls.
	 */
	private Graphics g;
	
	// True if the card is drawn raised; otherwise it is shifted 3 pixels down.
	private boolean selected=false;

    private Card card;

	/**
	 * Each PIPS_ array holds x,y pairs, one pixel per pair, offset from the rank-mark origin;
	 * lengths differ, so drawPips walks pairs to the end of the array.
	 */
	static  int PIPS_TOP[]=
	{
		2,1, 3,0,
		4,0, 5,1, 5,2, 4,3, 4,4, 3,5,
		2,6, 3,6, 4,6, 5,6
	};

	static  int PIPS_RIGHT[]=
	{
		2,1, 3,0,
		4,0, 5,1, 5,2, 4,3, 5,4, 5,5,
		4,6, 3,6, 2,5
	};
	static  int PIPS_CENTER[]=
	{
		5,0, 5,1, 5,2, 5,3, 5,4,
		5,5, 5,6, 6,4, 4,1, 4,4,
		3,2, 3,4, 2,3, 2,4
	};
	static  int PIPS_LEFT[] = {
		3,0, 4,0, 5,0, 3,1, 2,2,
		3,2, 4,2, 2,3, 5,3, 5,4,
		5,5, 2,5, 3,6, 4,6
	};
	static  int PIPS_LOWER[] = {
		3,0, 4,0, 2,1, 5,1, 2,2,
		3,2, 4,2, 2,3, 2,4, 2,5,
		5,3, 5,4, 5,5, 3,6, 4,6
	};
	static  int PIPS_STEM[] = {
		2,0, 3,0, 4,0, 5,0, 5,1,
		4,2, 4,3, 3,4, 3,5, 3,6
	};
	static  int PIPS_BOTTOM[] = {
		3,0, 4,0, 2,1, 2,2, 5,1,
		5,2, 3,3, 4,3, 2,4, 2,5,
		5,4, 5,5, 3,6, 4,6
	};
	static  int PIPS_CROSS[] = {
		3,0, 4,0, 2,1, 2,2, 2,3,
		5,1, 5,2, 5,3, 5,4, 5,5,
		3,4, 4,4, 2,5, 3,6, 4,6
	};
	static  int PIPS_WIDE[] = {
		5,0, 6,0, 4,1, 4,2, 4,3,
		4,4, 4,5, 5,6, 6,6, 7,1,
		7,2, 7,3, 7,4, 7,5, 0,1,
		1,0, 1,1, 1,2, 1,3, 1,4,
		1,5, 1,6
	};
	static  int PIPS_SPLIT[] = {
		5,0, 5,1, 5,2, 5,3, 5,4,
		5,5, 2,6, 3,6, 4,6, 2,5
	};

	static  int PIPS_FULL[] = {
		3,0, 4,0, 5,0, 2,1, 2,2, 2,3, 2,4,
		2,5, 6,1, 6,2, 6,3, 6,4, 5,5, 3,6,
		4,6, 5,6, 6,6
	};

	static  int PIPS_DIAMOND[] = {
		2,0, 2,1, 2,2, 2,3, 2,4, 2,5, 2,6,
		3,3, 4,2, 5,1, 6,0, 4,4, 5,5, 6,6
	};

	static  int PIPS_HOLLOW[] = {
		4,0, 3,1, 3,2, 5,1, 5,2, 2,3,
		2,4, 2,5, 6,3, 6,4, 6,5, 3,4,
		4,4, 5,4, 1,6, 7,6
	};

	/**
	 * Indexed by rank minus 2, so rank 2 uses entry 0 and the ace (14) uses entry 12, the last of
	 * the 13 entries.
	 */
	static  int [][] PIPS_TABLE=
	{
		PIPS_TOP, PIPS_RIGHT, PIPS_CENTER,
		PIPS_LEFT, PIPS_LOWER, PIPS_STEM,
		PIPS_BOTTOM, PIPS_CROSS, PIPS_WIDE,
		PIPS_SPLIT, PIPS_FULL, PIPS_DIAMOND,
		PIPS_HOLLOW
	};

	public CardView(String name, int type, Card card, int width,int height) {
		super(name, type, width, height);
		this.card = card;
	}


	// Draw in a colored rectangle.
	public void draw(Graphics g,int x,int y,boolean cursor) {
		// The Graphics and corner are stored first because every later helper draws through g,
		// offset by originX and originY.
		this.g = g;
		originX=x;
		originY=y;

		// First, draw background color.
		this.g.setColor(255,255,255);
		// Clears the whole width by height area, including the 3-pixel strip that the selection
		// shift leaves uncovered.
		this.g.fillRect(originX,originY,width,height);

		// Draw the card itself, allowing for selection.
		int h = height-6;
		// With height 40, h is 34; an unselected card's body spans y+3 to y+37, a selected one y
		// to y+34.
		if(!selected)
			originY+=3;
		// The cursor card is inverted: a black body with white marks. Otherwise the body is white
		// and the border and marks are black.
		if(cursor)
			this.g.setColor(0,0,0);
		else
			this.g.setColor(255,255,255);
		if(type!=NONE&&card!=null) {
			// The top and bottom lines start one pixel in from each side, so the corner pixels
			// keep the white background.
			this.g.fillRect(originX,originY+1,width,h-1);
			// Fill in the top corners with the background color.
			this.g.drawLine(originX+1,originY,originX+width-2,originY);
			// Fill in the bottom corners with the background color.
			this.g.drawLine(originX+1,originY+h-1+1,originX+width-2,originY+h-1+1);
			// For the cursor card the marks switch to white, and no border is drawn because the
			// body is already black.
			if(cursor)
				this.g.setColor(255,255,255);
			else {
				// Draw the border lines.
				this.g.setColor(0,0,0);
				this.g.drawLine(originX+1,originY,originX+width-2,originY);
				this.g.drawLine(originX+width-1,originY+1,originX+width-1,originY+h-1);
				this.g.drawLine(originX+width-2,originY+h,originX+1,originY+h);
				this.g.drawLine(originX,originY+h-1,originX,originY+1);
			}
			// For an unselected card drawn at (x, y), the suit symbol starts at (x+2, y+5) and
			// fits in 12 by 11 pixels; the rank mark then starts at (x+4, y+18).
			originX+=2;
			originY+=2;
			drawSymbol(card.getSuit());
			originX+=2;
			originY+=13;
			drawPips(card.getRank());
		}
		else {
			this.g.fillRect(originX,originY,width,h+1);
		}
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}
	boolean isSelected( ) { return this.selected; }

	void setCard(Card card) {
		this.card = card;
	}

	/**
	 * A suit outside 0..3 matches no case, so no symbol is drawn.
	 */
	private void drawSymbol(int suit)
	{
		switch(suit)
		{
			case Card.SUIT_CLUBS:
				this.drawSegment(5,0,5,10);
				this.drawSegment(6,0,6,10);
				this.drawSegment(0,6,11,6);
				this.drawSegment(0,7,11,7);
				this.drawSegment(1,5,2,5);
				this.drawSegment(9,5,10,5);
				this.drawSegment(1,8,2,8);
				this.drawSegment(9,8,10,8);
				this.drawSegment(4,10,7,10);
				this.drawSegment(4,1,7,1);
				this.drawSegment(3,2,8,2);
				this.drawSegment(4,3,7,3);
				break;
			case Card.SUIT_DIAMONDS:
				this.drawSegment(5,0,6,0);
				this.drawSegment(4,1,7,1);
				this.drawSegment(3,2,8,2);
				this.drawSegment(2,3,9,3);
				this.drawSegment(1,4,10,4);
				this.drawSegment(0,5,11,5);
				this.drawSegment(1,6,10,6);
				this.drawSegment(2,7,9,7);
				this.drawSegment(3,8,8,8);
				this.drawSegment(4,9,7,9);
				this.drawSegment(5,10,6,10);
				break;
			case Card.SUIT_SPADES:
				this.drawSegment(5, 0, 6, 0);
				this.drawSegment(4, 1, 7, 1);
				this.drawSegment(3, 2, 8, 2);
				this.drawSegment(2, 3, 9, 3);
				this.drawSegment(1, 4, 10, 4);
				this.drawSegment(0, 5, 11, 5);
				this.drawSegment(0, 6, 11, 6);
				this.drawSegment(0, 7, 11, 7);
				this.drawSegment(1, 8, 3, 8);
				this.drawSegment(8, 8, 10, 8);
				this.drawSegment(5, 8, 6, 8);
				this.drawSegment(5, 9, 6, 9);
				this.drawSegment(4, 10, 7, 10);
				break;

			case Card.SUIT_HEARTS:
				this.drawSegment(1, 1, 3, 1);
				this.drawSegment(8, 1, 10, 1);
				this.drawSegment(0, 2, 4, 2);
				this.drawSegment(7, 2, 11, 2);
				this.drawSegment(0, 3, 11, 3);
				this.drawSegment(0, 4, 11, 4);
				this.drawSegment(1, 5, 10, 5);
				this.drawSegment(2, 6, 9, 6);
				this.drawSegment(3, 7, 8, 7);
				this.drawSegment(4, 8, 7, 8);
				this.drawSegment(5, 9, 6, 9);
				break;
		}
	}

	private void drawPips(int rank)
	{
		// A rank outside 2..14 gives an index outside the table and throws
		// ArrayIndexOutOfBoundsException.
		int [] pips=PIPS_TABLE[rank-2];
		for(int i=0; i<pips.length; i+=2)
			this.drawPoint(pips[i],pips[i+1]);
	}

	private void drawSegment(int x0, int y0, int x1, int y1)
	{
		g.drawLine(originX+x0, originY+y0, originX+x1, originY+y1);
	}

	private void drawPoint(int x, int y)
	{
		// A line whose end equals its start covers exactly one pixel.
		g.drawLine(originX+x, originY+y, originX+x, originY+y);
	}

}
