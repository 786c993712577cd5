/*
 * Plays the player's side of a game up to a condition the caller chooses. playUntil repeats step
 * until the condition holds, failing after five minutes. Each step idles the main looper, then
 * either confirms the latest dialog that is showing or lets playTurn make one move for the current
 * engine state through the panel's click methods. The dialog click and playTurn both run holding
 * Main's monitor, the same one StartExample takes before drawing a frame, so a move never overlaps
 * such a draw.
 */
package com.game.good.ecarte;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: sets settings, does the host's part for the table (its size and loop, which
 * Robolectric's surface never starts) and plays the player's side through the panel's click
 * methods, as taps on the table would.
 */
class TablePlayer {
	// fast settings: the shortest custom animation, no trick arrow wait
	static void setFastPreferences(){
		// Animation choice 70 leaves the rate editable, so a rate of 1 and message and trick waits
		// of 1 make play quick.
		setPreferences("animation", "70", "animation_rate", "1", "animation_message", "1", "animation_trick", "1");
	}

	// keys with String or Boolean values
	static void setPreferences(Object... keyValues){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Arguments alternate key and value. An odd count makes keyValues[i+1] run past the end of
		// the array.
		for(int i=0;i<keyValues.length;i+=2){
			if(keyValues[i+1] instanceof Boolean){
				editor.putBoolean((String)keyValues[i], (Boolean)keyValues[i+1]);
			}else{
				editor.putString((String)keyValues[i], (String)keyValues[i+1]);
			}
		}
		// commit writes synchronously, so an activity built right after this sees the values.
		editor.commit();
	}

	static void startTable(Main main){
		// 600 by 813 is the surface size handed to the table, as if the surface had been created
		// at that size.
		main.surfaceChanged(main.getHolder(), 0, 600, 813);
		main.surfaceCreated(main.getHolder());
	}

	// plays until done, answering the score dialogs; the opponent plays on the table's loop
	static void playUntil(Main main, BooleanSupplier done){
		// The deadline is 300000 ms, five minutes. Passing it fails the test and reports both the
		// panel state and the engine state.
		long end = System.currentTimeMillis() + 300000;
		while(!done.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				fail("timed out at panel state " + main.vPanel.state + ", engine state " + main.engine.getState());
			}
			step(main);
			try{
				Thread.sleep(2);
			}catch(InterruptedException e){
				// An interrupt ends the loop even though the condition may not hold yet.
				return;
			}
		}
	}

	static void step(Main main){
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A showing dialog is answered first and the step ends there, so no move is tried while it
		// is up.
		if(dialog != null && dialog.isShowing()){
			synchronized(main){
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		synchronized(main){
			playTurn(main.vPanel, main.engine);
		}
	}

	static void playTurn(PanelView panel, GameEngine engine){
		// Deal is clicked only when the panel and the engine are both in state 0 and neither
		// dialog is showing.
		if(panel.state == 0 && engine.getState() == 0 && !panel.isShowingDialog && !panel.isShowingDialogKing){
			panel.clickDeal();
			return;
		}
		// Every other move waits for panel state 6, and none is made in replay mode.
		if(panel.state != 6 || panel.main.context.isReplayMode()){ return; }
		switch(engine.getState()){
		case 3:
			// In state 3, with refusal not set and an odd deal number, card 0 is marked and
			// clickPropose gets the marked count; otherwise the lead is played.
			if(!engine.isRefused() && engine.getDeal() % 2 == 1){
				panel.clickExchangeCard(0);
				panel.clickPropose(engine.getExchangeCardCount());
			}else{
				panel.clickPlayLead();
			}
			break;
		case 4:
			panel.clickAccept();
			break;
		case 5:
		case 7:
			// The target is one card, or the engine's exchange number in state 5 when net proposal
			// is on. Unmarked cards are marked from the left until the target is met or the pile
			// is exhausted. For example, with target 2 and card 0 already marked, card 1 is marked
			// and the loop stops at count 2. If nothing is marked, stand is clicked.
			int number = 1;
			if(engine.getState() == 5 && panel.main.settings.getNetProposal()){
				number = engine.getExchangeCardNumber();
			}
			for(int i=0;i<5 && engine.getExchangeCardCount() < number && !engine.checkExhaustedPile();i++){
				if(!engine.exchangeCardS[i]){
					panel.clickExchangeCard(i);
				}
			}
			if(engine.getExchangeCardCount() == 0){
				panel.clickStand();
			}else{
				panel.clickExchange();
			}
			break;
		case 9:
		case 11:
			Card[] hand = engine.getHand();
			for(int i=0;i<hand.length;i++){
				// The first card in hand order that checkValidCard returns TRICK_OK for is played,
				// and at most one card is played per call.
				if(hand[i] != null && engine.checkValidCard(hand[i]) == GameEngine.TRICK_OK){
					panel.clickTrickCard(i);
					return;
				}
			}
			break;
		case 13:
			panel.clickTrickCheckArrow();
			break;
		case 16:
			panel.clickPlayFollow();
			break;
		}
	}
}
