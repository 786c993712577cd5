package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	// a whole game against the computer from the start: deals, proposals, exchanges, tricks and
	// score dialogs until one side has 5 points; the game is counted and logged
	@Test
	public void wholeGameAgainstTheComputer(){
		TablePlayer.setFastPreferences();
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		Main main = activity.main;
		TablePlayer.startTable(main);
		int id = main.stats.getGameTypeID(1, 10);
		assertEquals(0, main.stats.getTotal(id));
		boolean[] refused = new boolean[1];
		TablePlayer.playUntil(main, () -> {
			if(!refused[0]){
				refused[0] = playInvalidCard(main);
			}
			return main.stats.getTotal(id) == 1;
		});
		main.surfaceDestroyed(main.getHolder());
		assertTrue(refused[0]);
		org.junit.Assert.assertNotNull(main.log.getGameLogHeaderLastData());
		assertEquals(0, main.engine.getState());
		GameStats stats = new GameStats(activity);
		assertEquals(1, stats.getTotal(id));
	}

	// following with a card that breaks the rules is refused with its warning
	static boolean playInvalidCard(Main main){
		synchronized(main){
			GameEngine engine = main.engine;
			if(main.vPanel.state != 6 || engine.getState() != 11){ return false; }
			Card[] hand = engine.getHand();
			for(int i=0;i<hand.length;i++){
				if(hand[i] == null){ continue; }
				int result = engine.checkValidCard(hand[i]);
				if(result == GameEngine.TRICK_OK){ continue; }
				assertFalse(main.vPanel.clickTrickCard(i));
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				int warning = result == 2 ? R.string.str_warning3 : result == 3 ? R.string.str_warning4 : R.string.str_warning5;
				assertEquals(main.context.getString(warning), ShadowToast.getTextOfLatestToast());
				assertTrue(hand[i] == engine.getHand()[i]);
				return true;
			}
			return false;
		}
	}
}
