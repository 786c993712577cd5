package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import online.OnlineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Two tables in one run play online through the stand-in server (stubs/online), started here on
 * 127.0.0.1. Each table's loop plays the opponent's moves as they come from the other table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest {
	ServerSocket server;
	Main a;
	Main b;

	@Before
	public void startServer() throws Exception {
		server = OnlineServer.start(0);
		System.setProperty("ecarte.online.host", "127.0.0.1");
		System.setProperty("ecarte.online.port", String.valueOf(server.getLocalPort()));
		TablePlayer.setFastPreferences();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		System.clearProperty("ecarte.online.host");
		System.clearProperty("ecarte.online.port");
	}

	// a private room: a whole game, both ask for a rematch and the next game is dealt; then one
	// table goes away (the other sees the warning) and leaves, and the other is told
	@Test
	public void privateGameRematchAndLeave(){
		a = startTable();
		b = startTable();
		for(Main m : new Main[]{a, b}){
			m.onlinePrivate.userID = "room7";
			m.onlinePrivate.userPassword = "secret";
			setOpponent(m, GameSettings.OPPONENT_ONLINE_PRIVATE, m == a ? "Ann" : "Bob");
		}
		int id = a.stats.getGameTypeID(GameSettings.OPPONENT_ONLINE_PRIVATE, 0);
		until(true, true, () -> a.stats.getTotal(id) == 1 && b.stats.getTotal(id) == 1);
		assertEquals(a.engine.getTotalScoreS(), b.engine.getTotalScoreN());
		assertEquals(a.engine.getTotalScoreN(), b.engine.getTotalScoreS());
		assertEquals(1, a.onlinePrivate.getConnectionType() + b.onlinePrivate.getConnectionType());
		assertEquals("Bob", a.vPanel.netPlayerNameN);
		// the rematch: the dealer deals the first cards of the next game
		until(true, true, () -> a.engine.getState() != 0 && b.engine.getState() != 0
			&& a.vPanel.netOnlineStateRematch == 4 && b.vPanel.netOnlineStateRematch == 4);
		assertEquals(1, a.engine.getDeal());
		assertEquals(1, a.stats.getTotal(id));
		a.net.pause();
		until(false, false, () -> b.vPanel.netOnlineState == 2);
		synchronized(a){
			a.vPanel.newgame();
		}
		until(false, false, () -> !b.vPanel.netFlg && b.vPanel.state == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(b.context.getString(R.string.online_left), ShadowToast.getTextOfLatestToast());
		assertFalse(b.net.isConnected());
	}

	// a public room: one table waits, the other sees the count, taps it and plays against the
	// computer setting; a one-deal game (4:4) ends and a refused rematch ends the online game
	@Test
	public void publicGameFromTheNotification(){
		a = startTable();
		setOpponent(a, GameSettings.OPPONENT_ONLINE_PUBLIC, "Ann");
		long end = System.currentTimeMillis() + 20000;
		while(NetOnlineNotify.askRoomCount() != 1){
			step(false, false);
			assertTrue(System.currentTimeMillis() < end);
		}
		TablePlayer.setPreferences("opponent", "1");
		b = startTable();
		b.settings.setOnlineName("Bob");
		until(false, false, () -> NetOnlineNotify.getRoomCount() == 1);
		Bitmap bitmap = Bitmap.createBitmap(600, 813, Bitmap.Config.ARGB_8888);
		b.vPanel.drawFrame(new Canvas(bitmap));
		// the count lies clear of Deal: a tap there deals against the computer
		DrawBitmap deal = b.vPanel.bmpBtnDeal;
		long t = SystemClock.uptimeMillis();
		b.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
			b.getStartPosX() + deal.getPosX() + deal.getWidth() / 2, b.getStartPosY() + deal.getPosY() + deal.getHeight() / 2, 0));
		assertTrue(b.engine.getState() != 0 && !b.vPanel.checkNet());
		synchronized(b){
			b.vPanel.newgame();
			b.vPanel.drawFrame(new Canvas(bitmap));
		}
		b.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
			b.vPanel.notifyRect.centerX(), b.vPanel.notifyRect.centerY(), 0));
		assertEquals(9, b.vPanel.state);
		until(false, false, () -> b.vPanel.checkNetConnection() && a.vPanel.netPlayerNameN != null
			&& b.vPanel.netPlayerNameN != null && b.vPanel.state == 5 && a.vPanel.state == 6);
		synchronized(a){
			synchronized(b){
				a.engine.totalScoreS = a.engine.totalScoreN = 4;
				b.engine.totalScoreS = b.engine.totalScoreN = 4;
			}
		}
		int id = b.stats.getGameTypeID(GameSettings.OPPONENT_ONLINE_PUBLIC, 0);
		until(true, false, () -> a.stats.getTotal(id) == 1 && b.stats.getTotal(id) == 1);
		assertEquals(GameSettings.OPPONENT_AI, b.settings.getOpponent());
		assertEquals("Ann", b.vPanel.netPlayerNameN);
		until(false, false, () -> b.onlinePrivate.dialog != null && b.onlinePrivate.dialog.isShowing());
		synchronized(b){
			b.onlinePrivate.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		until(false, false, () -> !a.vPanel.netFlg && !b.vPanel.netFlg && a.vPanel.state == 0);
		assertFalse(a.net.isConnected());
		assertFalse(b.vPanel.checkNet());
	}

	static Main startTable(){
		Main main = Robolectric.buildActivity(GeneralActivity.class).setup().get().main;
		TablePlayer.startTable(main);
		return main;
	}

	// as the Opponents dialog does; the loop then starts the connection
	static void setOpponent(Main main, int opponent, String name){
		synchronized(main){
			main.vPanel.setOpponents(opponent, 0);
			main.settings.setOnlineName(name);
		}
	}

	// steps both tables until done: answers the dialogs (the online ones only when answerOnline)
	// and, when play, makes each table's moves
	void until(boolean play, boolean answerOnline, BooleanSupplier done){
		long end = System.currentTimeMillis() + 180000;
		while(!done.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				fail("timed out at states " + a.vPanel.state + "/" + a.engine.getState()
					+ ", " + (b == null ? "-" : b.vPanel.state + "/" + b.engine.getState()));
			}
			step(play, answerOnline);
			SystemClock.sleep(2);
		}
	}

	void step(boolean play, boolean answerOnline){
		shadowOf(Looper.getMainLooper()).idle();
		for(Dialog d : ShadowDialog.getShownDialogs()){
			if(!d.isShowing() || !(d instanceof AlertDialog)){ continue; }
			if(!answerOnline && (d == a.onlinePrivate.dialog || b != null && d == b.onlinePrivate.dialog)){ continue; }
			Button ok = ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE);
			if(ok == null || ok.getVisibility() != View.VISIBLE){ continue; }
			synchronized(a){
				synchronized(b == null ? a : b){
					ok.performClick();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		if(!play){ return; }
		for(Main m : new Main[]{a, b}){
			synchronized(m){
				if(m.vPanel.state != 6){ continue; }
				if(m.engine.getState() == 0){
					if(m.vPanel.checkGameStateNone()){
						m.vPanel.clickDeal();
					}
				}else if(m.engine.getState() == 3 && m.engine.getExchangedCount() > 0){
					m.vPanel.clickPlayLead();
				}else{
					TablePlayer.playTurn(m.vPanel, m.engine);
				}
			}
		}
	}
}
