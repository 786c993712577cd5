/*
 * Groups everything in one game save into a single object, which GameSave writes and reads in one
 * call.
 */
package com.game.good.ecarte;

import java.io.Serializable;

class GameSaveData implements Serializable {

	private static final long serialVersionUID = 1L;

	int state;
	int aiLevel;

	GameSaveDataEngine engine = new GameSaveDataEngine();
	GameSaveBrain brain = new GameSaveBrain();
	GameSavePanel panel = new GameSavePanel();
}
