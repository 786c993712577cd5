package com.game.good.ecarte;

/**
 * Where the drawing of the cards that stay in the layout puts them while a motion runs.
 */
class MotionAllLayout {
	Card[] card;
	int[] posX;
	int[] posY;
	boolean reverse;
	float rate;

	MotionAllLayout(Card[] card){
		this.card = card;
		posX = new int[card.length];
		posY = new int[card.length];
	}
}
