package com.game.good.ecarte;

/**
 * One card moving from one place to another, or turning over in one place (to is null).
 * type 2: the card stays in the layout and is placed through a MotionLayout.
 */
class Motion {
	int type;
	Card card;
	DrawBitmap from;
	DrawBitmap to;

	Motion(int type, Card card, DrawBitmap from, DrawBitmap to){
		this.type = type;
		this.card = card;
		this.from = from;
		this.to = to;
	}
}
