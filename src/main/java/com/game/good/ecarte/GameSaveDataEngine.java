/*
 * Mirrors the game engine's round state so it can be serialized: the layout, the deal, dealer and
 * turn, the S and N scores, the refusal, exchange and trick counters, the trump-king flags, and
 * each hand's exchange selections. saveData and loadData copy exactly the same fields in opposite
 * directions, so a field added to one must also be added to the other, or it will not survive a
 * save.
 */
package com.game.good.ecarte;

import java.io.Serializable;

class GameSaveDataEngine implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The layout is held by reference, so the serialized snapshot contains the layout object as it
	 * is when writeObject runs, not as it was when saveData ran.
	 */
	CardLayout layout;

	boolean playing;

	int state;
	int gameState;
	int deal;
	int dealer;
	int turn;

	int totalScoreS;
	int totalScoreN;
	int trickScoreS;
	int trickScoreN;
	int trumpKingScoreS;
	int trumpKingScoreN;

	boolean refused;

	int exchangedCount;
	int trickCount;

	boolean dealTrumpKing;
	boolean trumpKingS;
	boolean trumpKingN;

	int exchangeCardNumber;
	/**
	 * These CARD_HAND_COUNT-sized arrays are only defaults, because saveData replaces them with
	 * the engine's own arrays.
	 */
	boolean[] exchangeCardS = new boolean[GameEngine.CARD_HAND_COUNT];
	boolean[] exchangeCardN = new boolean[GameEngine.CARD_HAND_COUNT];

	public GameSaveDataEngine()
	{
	}

	public void saveData( GameEngine engine )
	{
		layout = engine.layout;

		playing = engine.playing;

		state = engine.state;
		gameState = engine.gameState;
		deal = engine.deal;
		dealer = engine.dealer;
		turn = engine.turn;

		totalScoreS = engine.totalScoreS;
		totalScoreN = engine.totalScoreN;
		trickScoreS = engine.trickScoreS;
		trickScoreN = engine.trickScoreN;
		trumpKingScoreS = engine.trumpKingScoreS;
		trumpKingScoreN = engine.trumpKingScoreN;

		refused = engine.refused;

		exchangedCount = engine.exchangedCount;
		trickCount = engine.trickCount;

		dealTrumpKing = engine.dealTrumpKing;
		trumpKingS = engine.trumpKingS;
		trumpKingN = engine.trumpKingN;

		exchangeCardNumber = engine.exchangeCardNumber;
		// The arrays are shared with the engine, so any later change to a selection before
		// writeObject also appears in the saved file.
		exchangeCardS = engine.exchangeCardS;
		exchangeCardN = engine.exchangeCardN;
	}

	public void loadData( GameEngine engine )
	{
		// After loading, the engine uses the deserialized objects directly, with no copy between
		// this holder and the engine.
		engine.layout = layout;

		engine.playing = playing;

		engine.state = state;
		engine.gameState = gameState;
		engine.deal = deal;
		engine.dealer = dealer;
		engine.turn = turn;

		engine.totalScoreS = totalScoreS;
		engine.totalScoreN = totalScoreN;
		engine.trickScoreS = trickScoreS;
		engine.trickScoreN = trickScoreN;
		engine.trumpKingScoreS = trumpKingScoreS;
		engine.trumpKingScoreN = trumpKingScoreN;

		engine.refused = refused;

		engine.exchangedCount = exchangedCount;
		engine.trickCount = trickCount;

		engine.dealTrumpKing = dealTrumpKing;
		engine.trumpKingS = trumpKingS;
		engine.trumpKingN = trumpKingN;

		engine.exchangeCardNumber = exchangeCardNumber;
		engine.exchangeCardS = exchangeCardS;
		engine.exchangeCardN = exchangeCardN;
	}
}
