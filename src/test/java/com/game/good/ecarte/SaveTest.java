/*
 * Checks that a game left partway through a deal is rebuilt exactly when the activity is created
 * again, and that it is not rebuilt when the AI level differs or saving is off. playAndLeave
 * drives a fresh activity through TablePlayer to the third trick, pauses it, takes a text snapshot
 * with table, then stops and destroys it. Each test then builds a new activity and compares its
 * table or engine state with what was left. Settings sit in the default SharedPreferences, so each
 * setPreferences call must come before the build it is meant for.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	/**
	 * Joins both hands' card keys, the trump key, the scores as S-N, the dealer, the turn and the
	 * engine state into one line, so two tables compare equal only when all of these match.
	 */
	static String table(Main main){
		GameEngine engine = main.engine;
		CardLayout layout = engine.getCardLayout();
		return RulesTest.keys(layout.handS) + "| " + RulesTest.keys(layout.handN) + "| " + layout.trump.getKey()
			+ " " + engine.getTotalScoreS() + "-" + engine.getTotalScoreN() + " dealer " + engine.getDealer()
			+ " turn " + engine.getTurn() + " state " + engine.getState();
	}

	// plays two tricks of a deal, then leaves the game
	static String playAndLeave(){
		ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		Main main = controller.get().main;
		TablePlayer.startTable(main);
		// Stops once the trick count reaches 3 and the panel has left state 4, so the snapshot is
		// never taken while the panel is in that state.
		TablePlayer.playUntil(main, () -> main.engine.getTrickCount() >= 3 && main.vPanel.state != 4);
		controller.pause();
		// The snapshot is taken after pause and before stop and destroy, so it is the table as it
		// stood when the game was left.
		String table = table(main);
		controller.stop().destroy();
		return table;
	}

	@Test
	public void leftGameIsRestoredAndPlaysToItsEnd(){
		TablePlayer.setFastPreferences();
		String left = playAndLeave();
		// A second build reads the same preferences, so the table it brings back must match the
		// snapshot string exactly.
		Main main = Robolectric.buildActivity(GeneralActivity.class).setup().get().main;
		assertEquals(left, table(main));
		assertTrue(main.log.data.getDataList().size() > 0);
		TablePlayer.startTable(main);
		// The id is looked up with 10, the value the other test gives ai_level; a total of 1 for
		// that id means the restored game was played to its end.
		int id = main.stats.getGameTypeID(1, 10);
		TablePlayer.playUntil(main, () -> main.stats.getTotal(id) == 1);
		assertTrue(main.log.getGameLogData(main.log.getGameLogHeaderLastData().getFileName()).getMaxDeal() > 0);
	}

	// a save made at another AI level is not applied, and with save off nothing is kept
	@Test
	public void saveIsNotAppliedAtAnotherLevelOrWhenOff(){
		TablePlayer.setFastPreferences();
		playAndLeave();
		// Only the AI level changes here, so an engine back at state 0 with no trump shows the
		// save was not applied.
		TablePlayer.setPreferences("ai_level", "20");
		Main main = Robolectric.buildActivity(GeneralActivity.class).setup().get().main;
		assertEquals(0, main.engine.getState());
		assertEquals(null, main.engine.getCardLayout().trump);

		// With the level back at 10 but saving off, the restarted engine must be off the trick
		// count of 3 reached before and have no trump.
		TablePlayer.setPreferences("ai_level", "10", "save", false);
		playAndLeave();
		main = Robolectric.buildActivity(GeneralActivity.class).setup().get().main;
		assertNotEquals(3, main.engine.getTrickCount());
		assertEquals(null, main.engine.getCardLayout().trump);
	}
}
