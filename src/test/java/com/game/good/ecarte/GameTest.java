/*
 * Robolectric tests that drive the real GeneralActivity and its Main view through the TablePlayer
 * helpers. The first plays one whole game, trying once to follow with a card that breaks the
 * rules, then checks that the game was counted in stats stored beyond the activity. The second
 * plays into a deal, turns the device to landscape, checks that the hand and a button lie within
 * the 813x600 view, then taps a valid hand card through real touch events. Engine and panel states
 * are compared as raw numbers.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// The total for this id must be 0 before play, so that reaching 1 means exactly this game
		// was counted.
		assertEquals(0, main.stats.getTotal(id));
		// A one-element array, because the lambda can only capture effectively final locals; it
		// becomes true once a card has been refused.
		boolean[] refused = new boolean[1];
		TablePlayer.playUntil(main, () -> {
			if(!refused[0]){
				refused[0] = playInvalidCard(main);
			}
			return main.stats.getTotal(id) == 1;
		});
		// A GameStats built anew from the activity then reads the stored total, so the count shows
		// it was persisted and not only held in memory.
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
			// Outside these states the method returns false, and the next check tries again.
			if(main.vPanel.state != 6 || engine.getState() != 11){ return false; }
			Card[] hand = engine.getHand();
			for(int i=0;i<hand.length;i++){
				if(hand[i] == null){ continue; }
				int result = engine.checkValidCard(hand[i]);
				if(result == GameEngine.TRICK_OK){ continue; }
				assertFalse(main.vPanel.clickTrickCard(i));
				// The toast is shown from posted work, so the main looper is run before it is
				// read. A result of 2 expects warning3, 3 expects warning4, and any other refusal
				// expects warning5.
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				int warning = result == 2 ? R.string.str_warning3 : result == 3 ? R.string.str_warning4 : R.string.str_warning5;
				assertEquals(main.context.getString(warning), ShadowToast.getTextOfLatestToast());
				// The same object in slot i shows that the refused card stayed in the hand.
				assertTrue(hand[i] == engine.getHand()[i]);
				return true;
			}
			return false;
		}
	}

	// the device turned to landscape mid-deal: the table is laid out anew, the player's hand and
	// buttons lie inside the view, and a tap on a hand card plays it
	@Test
	public void turnedToLandscapeMidDeal(){
		TablePlayer.setFastPreferences();
		ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		Main main = controller.get().main;
		GameEngine engine = main.engine;
		TablePlayer.startTable(main);
		TablePlayer.playUntil(main, () -> main.vPanel.state == 6 && engine.getState() >= 3 && engine.getState() <= 7);
		// The qualifier and configuration change turn the activity to landscape; surfaceChanged
		// gives the size that the canvas and assertInside use.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		main.surfaceChanged(main.getHolder(), 0, 813, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(813, 600, Bitmap.Config.ARGB_8888));
		synchronized(main){
			main.vPanel.drawFrame(canvas);
			assertInside(main, main.vPanel.bmpBtn1);
			// The hand has five slots; empty ones are skipped.
			for(int i=0;i<5;i++){
				if(engine.getHand()[i] != null){
					assertInside(main, main.vPanel.bmpAreaHandS[i]);
				}
			}
		}
		TablePlayer.playUntil(main, () -> main.vPanel.state == 6 && (engine.getState() == 9 || engine.getState() == 11));
		main.vPanel.stopThread();
		main.vPanel.drawFrame(canvas);
		int i = 0;
		// Picks the first non-empty slot whose card is valid, which needs at least one such card
		// in the hand.
		while(engine.getHand()[i] == null || engine.checkValidCard(engine.getHand()[i]) != GameEngine.TRICK_OK){
			i++;
		}
		int trickState = engine.getState();
		DrawBitmap area = main.vPanel.bmpAreaHandS[i];
		// The centre of the slot in view coordinates: the start offset plus the slot position plus
		// half its size.
		int x = main.getStartPosX() + area.getPosX() + area.getWidth() / 2;
		int y = main.getStartPosY() + area.getPosY() + area.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The tap moved the engine on by one state, and the panel recorded the played slot.
		assertEquals(trickState + 1, engine.getState());
		assertEquals(i, main.vPanel.motionTrickIndex);
	}

	static void assertInside(Main main, DrawBitmap bmp){
		int left = main.getDiffX() + main.getStartPosX() + bmp.getPosX();
		int top = main.getDiffY() + main.getStartPosY() + bmp.getPosY();
		// The offsets plus the bitmap's position give its top-left corner in the view, and the
		// whole bitmap must fit within 813x600.
		assertTrue(left >= 0 && top >= 0 && left + bmp.getWidth() <= 813 && top + bmp.getHeight() <= 600);
	}
}
