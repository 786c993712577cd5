/*
 * Carries the AI brain's decision state across a save, choosing which fields to copy by checking
 * whether the live brain is a BrainLv1 or a BrainLv2.
 */
package com.game.good.ecarte;

import java.io.Serializable;

class GameSaveBrain implements Serializable {

	private static final long serialVersionUID = 1L;

	boolean isLeader;
	int[] exchangedCardIndex;

	/**
	 * For a BrainLv1, saveData never replaces this array, so it is serialized as CARD_COUNT null
	 * entries.
	 */
	Card[] opponentCardList = new Card[GameEngine.CARD_COUNT];
	boolean flgInitDiscard;

	public GameSaveBrain()
	{
	}

	public void saveData( Brain brain )
	{
		if( brain instanceof BrainLv1 )
		{
			BrainLv1 b = (BrainLv1)brain;
			isLeader = b.isLeader;
			// The array is shared with the brain rather than copied, so writeObject captures its
			// contents at write time.
			exchangedCardIndex = b.exchangedCardIndex;
		}
		else if( brain instanceof BrainLv2 )
		{
			BrainLv2 b = (BrainLv2)brain;
			isLeader = b.isLeader;
			exchangedCardIndex = b.exchangedCardIndex;
			opponentCardList = b.opponentCardList;
			flgInitDiscard = b.flgInitDiscard;
		}
	}

	/**
	 * A brain that is neither type is left untouched, and the stored fields are ignored.
	 */
	public void loadData( Brain brain )
	{
		if( brain instanceof BrainLv1 )
		{
			BrainLv1 b = (BrainLv1)brain;
			b.isLeader = isLeader;
			b.exchangedCardIndex = exchangedCardIndex;
		}
		else if( brain instanceof BrainLv2 )
		{
			BrainLv2 b = (BrainLv2)brain;
			b.isLeader = isLeader;
			b.exchangedCardIndex = exchangedCardIndex;
			b.opponentCardList = opponentCardList;
			b.flgInitDiscard = flgInitDiscard;
		}
	}
}
