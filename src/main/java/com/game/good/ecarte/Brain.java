package com.game.good.ecarte;

/** The computer player's decisions (BrainLv1, BrainLv2), called through BrainManager. */
public interface Brain {
	/** Forgets what was seen in the previous deal. */
	void init();

	/** 1 play, 2 propose, 3 declare the trump king. */
	int checkPropose1();

	/** 4 accept, 5 refuse the proposal. */
	int checkPropose2();

	/** 1 play, 3 declare the trump king. */
	int checkConfirm();

	/** Indexes of the hand cards to exchange, or null to stand. */
	int[] getExchangedCardIndex();

	/** Hand index of the card to lead. */
	int checkTrickLead();

	/** Hand index of the card to follow with. */
	int checkTrickFollow();

	/** Remembers the two cards of a trick. */
	void memoryTrick(Card cardLead, Card cardEntered);
}
