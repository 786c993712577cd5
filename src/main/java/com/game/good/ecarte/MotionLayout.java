package com.game.good.ecarte;

/**
 * Where the drawing of a card that stays in the layout puts it while a motion runs.
 */
class MotionLayout {
	Card card;
	int posX;
	int posY;
	boolean reverse;
	float rate;
}
