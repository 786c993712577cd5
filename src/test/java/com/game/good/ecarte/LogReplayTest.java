/*
 * Robolectric checks of the game log. The first test plays one game at the fast settings and notes
 * each deal's trump card. It then walks Settings > Game log through its dialogs until the activity
 * is in replay mode, replays the game, and compares the trumps and final scores with the first
 * run. The second test fills a GameLog three times through initData and addGameLogData, then
 * checks the index size and which data files remain on disk. playNoting is the shared driver: it
 * does its recording inside the stop check that TablePlayer.playUntil polls.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogReplayTest {

	// plays until done, noting each deal's trump card
	static void playNoting(Main main, List<String> deals, java.util.function.BooleanSupplier done){
		TablePlayer.playUntil(main, () -> {
			Card trump = main.engine.getCardLayout().trump;
			// Records at most one entry per deal. Once deal n has its entry the list holds n
			// items, so later polls in that deal add nothing. For example, with deal 2 and trump
			// key 17 the entry is "2:17". The engine state must be at least 3 before the trump is
			// read.
			if(main.engine.getState() >= 3 && trump != null && deals.size() < main.engine.getDeal()){
				deals.add(main.engine.getDeal() + ":" + trump.getKey());
			}
			// The stop check runs after noting, so the last deal's trump is recorded before the
			// loop ends.
			return done.getAsBoolean();
		});
	}

	// a finished game, opened from Settings > Game log and replayed, deals the same cards to the
	// same score; leaving the replay goes back to that game's dialog
	@Test
	public void recordedGameReplays(){
		TablePlayer.setFastPreferences();
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		Main main = activity.main;
		TablePlayer.startTable(main);
		// The loop stops when this type's total reaches 1, which is one finished game at this
		// setting.
		int id = main.stats.getGameTypeID(1, 10);
		List<String> played = new ArrayList<String>();
		playNoting(main, played, () -> main.stats.getTotal(id) == 1);
		// The header and its data are read before the replay, so the later score checks compare
		// against what was stored.
		GameLogHeader header = main.log.getGameLogHeaderLastData();
		GameLogData logged = main.log.getGameLogData(header.getFileName());

		activity.clickMenu(R.id.menu_settings);
		// The same intent is used to build the Preferences activity and later to deliver its
		// result back.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		Preferences preferences = Robolectric.buildActivity(Preferences.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		preferences.showDialogLog();
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the first entry of the log list, and the next line presses the negative button of
		// the dialog it opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hands the preferences' result back as if Settings had returned; the next line shows this
		// puts the activity into replay mode.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
		assertTrue(activity.isReplayMode());

		List<String> replayed = new ArrayList<String>();
		main.vPanel.clickDeal();
		playNoting(main, replayed, () -> main.engine.checkGameEnd());
		// Equal lists mean the same number of deals and the same trump card in each one.
		assertEquals(played, replayed);
		assertEquals(logged.getScore(1), String.valueOf(main.engine.getTotalScoreS()));
		assertEquals(logged.getScore(2), String.valueOf(main.engine.getTotalScoreN()));

		activity.clickMenu(R.id.menu_replay_exit);
		main.surfaceDestroyed(main.getHolder());
		assertFalse(activity.isReplayMode());
		// Leaving the replay starts an activity for result whose intent carries the replay flag
		// and the replayed file name.
		Intent back = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(back.getBooleanExtra(GeneralActivity.INTENT_KEY_REPLAY, false));
		assertEquals(header.getFileName(), back.getStringExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME));
	}

	// the index keeps the newest log_size games and the data files of the others are deleted
	@Test
	public void indexKeepsTheNewestGames(){
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		GameSettings settings = new GameSettings(context);
		settings.load();
		GameLog log = new GameLog(context);
		List<String> files = new ArrayList<String>();
		for(int i=0;i<3;i++){
			log.initData(settings);
			log.data.setDate("2026/12/1" + i + " 10:00:00");
			log.addGameLogData(2);
			files.add(log.getGameLogHeaderLastData().getFileName());
		}
		// After the third add the index holds two entries: the first file is gone and the third is
		// still on disk.
		assertEquals(2, log.getGameLogHeaderList().size());
		assertFalse(context.getFileStreamPath(files.get(0)).exists());
		assertTrue(context.getFileStreamPath(files.get(2)).exists());
	}
}
