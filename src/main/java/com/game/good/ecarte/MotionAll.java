package com.game.good.ecarte;

/**
 * Several cards moving or turning over at once; the arrays are copied, so the caller may clear
 * its own lists. type 2: the cards stay in the layout and are placed through a MotionAllLayout.
 */
class MotionAll {
	int type;
	Card[] card;
	DrawBitmap[] from;
	DrawBitmap[] to;

	MotionAll(int type, Card[] card, DrawBitmap[] from, DrawBitmap[] to){
		this.type = type;
		this.card = card.clone();
		this.from = from.clone();
		this.to = to == null ? null : to.clone();
	}
}
