/*
 * Picks a Brain implementation for the chosen level and forwards every decision and trick-memory
 * call to it. The constants are the decision codes the brains return. initLevel must run before
 * any other call, since it creates the brain.
 */
package com.game.good.ecarte;

import java.util.Random;

public class BrainManager {
	
	/**
	 * Codes returned by the propose, accept and confirm checks.
	 */
	static final int BRAIN_PLAY = 1;
	static final int BRAIN_PROPOSE = 2;
	static final int BRAIN_TRUMP_KING = 3;
	static final int BRAIN_ACCEPT = 4;
	static final int BRAIN_REFUSE = 5;
	
	Main main;
	Brain brain;
	int aiLevel;
	
	public BrainManager(Main main) {
		this.main = main;
	}
	public void initLevel(int level) {
		if (level == GameSettings.AI_LEVEL_X) {
			// The random level is level 1 or 2 with equal chance, drawn again on each call.
			level = getRandomLevel();
		}
		aiLevel = level;
		switch (aiLevel) {
			case GameSettings.AI_LEVEL_1:
				brain = new BrainLv1(main);
				break;
			case GameSettings.AI_LEVEL_2:
				brain = new BrainLv2(main);
				break;
		}
		// Runs init right after construction so the new brain starts with a fresh card record.
		brain.init();
	}
	int getRandomLevel() {
		if (new Random().nextInt(2) == 0) {
			return GameSettings.AI_LEVEL_1;
		}
		return GameSettings.AI_LEVEL_2;
	}
	public void initGame() {
		// Resets the current brain between games without picking a new level.
		brain.init();
	}
	public int checkPropose1() {
		//プロポーズするか否かの判断結果を返す
		return brain.checkPropose1();
	}
	public int checkPropose2() {
		//プロポーズを受けるか否かの判断結果を返す
		return brain.checkPropose2();
	}
	public int checkConfirm() {
		//確認処理の判断結果を返す
		return brain.checkConfirm();
	}
	//交換するカードのINDEXを返す
	public int[] getExchangedCardIndex() {
		return brain.getExchangedCardIndex();
	}
	public int checkTrickLead() {
		return brain.checkTrickLead();
	}
	public int checkTrickFollow() {
		return brain.checkTrickFollow();
	}
	//対局中の記憶処理
	public void memoryTrick(Card cardLead, Card cardEntered) {
		brain.memoryTrick(cardLead, cardEntered);
	}
}
