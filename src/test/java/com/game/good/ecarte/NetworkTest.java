/*
 * Robolectric tests where two GeneralActivity tables in one run play each other. setUp finds a
 * free local port and writes the shared preferences. open builds and starts a table and keeps its
 * controller for tearDown. choose, item and click drive each table's connection dialogs. waitFor
 * polls a condition while idling the main looper and sleeping 2 ms, for up to 120 s. play calls
 * step on each poll. step answers one showing dialog or makes each table's move, holding the
 * Main's monitor, and copies the scores a table shows into the scores field before closing its
 * dialog.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.game.good.common.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// two tables in one run play each other over TCP/IP (127.0.0.1) and over Bluetooth (Robolectric's
// shadows as the radio); a partner's garbled lines end in the lost-connection message
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Index 0 is the first table opened and index 1 the second; the Bluetooth and TCP tests rely
	 * on this order.
	 */
	List<ActivityController<GeneralActivity>> tables = new ArrayList<>();
	/**
	 * scores[k] is {totalScoreS, totalScoreN} of table k at its last closed dialog. The rows
	 * mirror each other: if scores[0] is {5, 2}, scores[1] must be {2, 5}.
	 */
	int[][] scores = new int[2][];

	@Test
	public void tcpGameResumedAndLeft() throws Exception{
		// The port returned here is later looked for in the waiting table's dialog message.
		int port = setUp();
		Main a = open(), b = open();
		// a takes item 0 and waits, with a message naming the port. b then takes item 1 and
		// confirms with the positive button.
		assertTrue(msg(item(choose(a, 3, "Alice"), 0)).contains(String.valueOf(port)));
		click(item(choose(b, 3, "Bob"), 1), DialogInterface.BUTTON_POSITIVE);
		// One game type ID serves both tables' stats, since both count the same opponent setting.
		int id = a.stats.getGameTypeID(3, 0);
		play(a, b, () -> a.stats.getTotal(id) == 1 && b.stats.getTotal(id) == 1);
		assertEquals("Bob", a.vPanel.netPlayerNameN);
		assertEquals("Alice", b.vPanel.netPlayerNameN);
		assertArrayEquals(scores[0], new int[]{scores[1][1], scores[1][0]});
		// Together with the mirrored scores, this requires the finished game to have a side with
		// at least 5 points.
		assertTrue(Math.max(scores[0][0], scores[0][1]) >= 5);
		// Exactly one of the two tables counts a win.
		assertEquals(1, a.stats.getWins(id) + b.stats.getWins(id));
		List<GameLogHeader> logs = a.log.getGameLogHeaderList();
		assertEquals(2, logs.size());
		// The two log entries must name different winners.
		assertNotEquals(logs.get(0).getWinner(), logs.get(1).getWinner());

		// the next game is cut off mid-deal and resumed when they connect again
		play(a, b, () -> a.engine.getState() == 9 && a.vPanel.state == 6 && b.vPanel.state == 5);
		((NetServiceTcp)b.net).socket.close();
		// Closing b's socket must bring both tables to the lost-connection message.
		waitFor(() -> isLost(a) && isLost(b));
		int deal = a.engine.getDeal();
		// cards() sorts the keys, so the comparison after the resume ignores card order.
		String hand = cards(a.engine.layout.handS);
		// The neutral button on a's lost-connection dialog brings back the connection dialog. Its
		// item 0 now offers to resume instead of starting fresh.
		click(dialog(a), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog ask = item(a, 0);
		assertEquals(a.context.getString(R.string.net_resume), msg(ask));
		click(ask, DialogInterface.BUTTON_POSITIVE);
		click(dialog(b), DialogInterface.BUTTON_NEUTRAL);
		click(item(b, 1), DialogInterface.BUTTON_POSITIVE);
		// Both tables are back in the same panel states they had before the cut.
		waitFor(() -> a.vPanel.state == 6 && b.vPanel.state == 5);
		assertEquals(deal, b.engine.getDeal());
		// a's south hand must match b's north hand, because each table sees the other player as
		// north.
		assertEquals(hand, cards(b.engine.layout.handN));
		assertEquals(a.engine.totalScoreS, b.engine.totalScoreN);
		// Play continues until both tables are past the saved deal, or until both have counted a
		// second game in case the resumed deal ended it.
		play(a, b, () -> a.engine.getDeal() > deal && b.engine.getDeal() > deal || a.stats.getTotal(id) == 2 && b.stats.getTotal(id) == 2);
		assertArrayEquals(scores[0], new int[]{scores[1][1], scores[1][0]});

		// the partner leaves
		tables.get(1).pause().stop().destroy();
		waitFor(() -> isLost(a));
	}

	@Test
	public void bluetoothDeal() throws Exception{
		setUp();
		// The assertions below show the effect of these preferences: choosing to wait turns the
		// adapter on and asks for 180 seconds of discoverability.
		TablePlayer.setPreferences("turning_on", true, "discoverable", "2");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice alice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(alice).setName("Alice's phone");
		// The bonded device becomes the single entry in b's device list.
		shadowOf(adapter).setBondedDevices(Set.of(alice));
		Main a = open(), b = open();
		assertTrue(!adapter.isEnabled());
		item(choose(a, 2, "Alice"), 0);
		assertTrue(adapter.isEnabled());
		Intent intent = shadowOf(a.context).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, intent.getAction());
		assertEquals(180, intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		AlertDialog devices = item(choose(b, 2, "Bob"), 1);
		assertEquals("Alice's phone", shadowOf(devices).getItems()[0]);
		// Picking b's first entry connects to Alice's bonded device.
		item(b, 0);
		NetServiceBluetooth na = (NetServiceBluetooth)a.net, nb = (NetServiceBluetooth)b.net;
		// Waits until a is listening and b's socket reports a connection; only then can the shadow
		// sockets be wired.
		waitFor(() -> na.serverSocket != null && nb.isConnected());
		// the radio: Alice's listening socket takes Bob's call, and the bytes go both ways
		BluetoothSocket accepted = shadowOf(na.serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
		// One pump thread per direction copies each side's output into the other's input.
		pump(shadowOf(nb.socket).getOutputStreamSink(), shadowOf(accepted).getInputStreamFeeder());
		pump(shadowOf(accepted).getOutputStreamSink(), shadowOf(nb.socket).getInputStreamFeeder());
		// Stops once both tables reach deal 2, so one whole deal has passed over the link.
		play(a, b, () -> a.engine.getDeal() == 2 && b.engine.getDeal() == 2);
		assertEquals("Alice", b.vPanel.netPlayerNameN);
		assertArrayEquals(scores[0], new int[]{scores[1][1], scores[1][0]});
		// At least one point was scored in the first deal.
		assertTrue(scores[0][0] + scores[0][1] > 0);
	}

	// the test is the partner that waits; its lines after the deal are garbled
	@Test
	public void garbledLinesEndInTheLostConnection() throws Exception{
		setUp();
		// The test listens on a free local port and points the table's port preference at it, so
		// the table connects to this socket.
		try(ServerSocket partner = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))){
			TablePlayer.setPreferences("port", String.valueOf(partner.getLocalPort()));
			Main main = open();
			GameEngine engine = main.engine;
			// Two rounds, each with its own garbled line. The second round starts from the dialog
			// that the first round reopens at the end.
			for(String garbled : new String[]{"not a number", "99"}){
				// In the first round the opponent is chosen and item 1 confirmed. In the second
				// round the connection dialog is already showing, so only item 1 is picked.
				click(garbled.equals("99") ? item(main, 1) : item(choose(main, 3, "Alice"), 1), DialogInterface.BUTTON_POSITIVE);
				try(Socket socket = partner.accept()){
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					OutputStream out = socket.getOutputStream();
					// Each line the table sends is read and answered with the next reply in this
					// list, in order.
					String[] answers = {"hello ecarte", "Eve", "non-dealer", "0", "0", "none", "ok"};
					for(String answer : answers){
						in.readLine();
						out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
					}
					// A separate engine shuffles a pile. Its data string, encrypted with the
					// panel's key, is sent as one line as the deal.
					GameEngine deal = new GameEngine(main);
					deal.initLayoutShuffle();
					out.write((Common.encrypt(deal.layout.pile.getDataString(), PanelView.ENCRYPT_KEY) + "\n").getBytes(StandardCharsets.UTF_8));
					// While waiting, the king dialog's positive button is pressed whenever it
					// shows.
					waitFor(() -> {
						AlertDialog king = ShadowAlertDialog.getLatestAlertDialog();
						if(main.vPanel.isShowingDialogKing && king.isShowing()){
							synchronized(main){
								king.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
							}
						}
						return main.vPanel.state == 6 && engine.getState() == 3;
					});
					// In the second round the lead is played first; then one turn is made for the
					// table.
					synchronized(main){
						if(garbled.equals("99")){
							main.vPanel.clickPlayLead();
						}
						TablePlayer.playTurn(main.vPanel, engine);
					}
					waitFor(() -> main.vPanel.state == 5);
					// State 16 needs one more line from the partner before the garbled one, so the
					// test waits for state 11 again.
					if(engine.getState() == 16){
						// the partner holds the trump king: it plays on without declaring it
						out.write((PanelView.NET_CONFIRM_PLAY + "\n").getBytes(StandardCharsets.UTF_8));
						waitFor(() -> main.vPanel.state == 5 && engine.getState() == 11);
					}
					out.write((garbled + "\n").getBytes(StandardCharsets.UTF_8));
					waitFor(() -> isLost(main));
					// The engine stays in the state it held when the garbled line arrived: 11 in
					// the second round, 4 in the first.
					assertEquals(garbled.equals("99") ? 11 : 4, engine.getState());
					// the table has closed the connection
					socket.setSoTimeout(10000);
					while(in.readLine() != null){}
				}
				// The neutral button reopens the connection dialog that the next round picks from.
				click(dialog(main), DialogInterface.BUTTON_NEUTRAL);
			}
		}
	}

	// Settings > Opponent TCP/IP mid-deal: back in the game the table waits for the connection and
	// a tap on the hand throws nothing; New game in the TCP/IP game starts the connection anew and
	// the partner sees the lost connection
	@Test
	public void opponentFromSettingsAndNewGame() throws Exception{
		setUp();
		Main a = open(), b = open();
		GeneralActivity activity = a.context;
		TablePlayer.playUntil(a, () -> a.vPanel.state == 6);
		synchronized(a){
			// One frame is drawn so the hand's card areas have positions for the touch below.
			a.vPanel.drawFrame(new Canvas(Bitmap.createBitmap(600, 813, Bitmap.Config.ARGB_8888)));
		}
		DrawBitmap card = a.vPanel.bmpAreaHandS[0];
		activity.clickMenu(R.id.menu_settings);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		Preferences preferences = Robolectric.buildActivity(Preferences.class, started).setup().get();
		// change returns true only if the preference took the new value.
		assertTrue(SettingsTest.change(preferences.getPreference("opponent"), "3"));
		preferences.finish();
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
		waitFor(() -> a.vPanel.state == 9);
		long now = SystemClock.uptimeMillis();
		// Touches 5 px inside the first card of a's south hand; the table must stay in state 9.
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
			a.getStartPosX() + card.getPosX() + 5, a.getStartPosY() + card.getPosY() + 5, 0));
		assertEquals(9, a.vPanel.state);

		// a waits with item 0, and b joins and confirms as in the TCP test.
		item(a, 0);
		click(item(choose(b, 3, "Bob"), 1), DialogInterface.BUTTON_POSITIVE);
		play(a, b, () -> a.engine.getState() != 0 && b.engine.getState() != 0);
		activity.clickMenu(R.id.menu_newgame);
		// Confirms the new-game dialog. a goes back to waiting in state 9 with its engine at state
		// 0, and b is told the connection was lost.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> a.vPanel.state == 9 && isLost(b));
		assertEquals(0, a.engine.getState());
	}

	@After
	public void tearDown(){
		for(ActivityController<GeneralActivity> table : tables){
			Main main = table.get().main;
			// Each table opened in the test has its surface destroyed, and its network service
			// cleaned when it has one.
			main.surfaceDestroyed(main.getHolder());
			if(main.net != null){
				main.net.clean();
			}
		}
	}

	int setUp() throws IOException{
		TablePlayer.setFastPreferences();
		// Binding port 0 gives a free local port. It is closed on return, so a table can listen on
		// it.
		try(ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))){
			TablePlayer.setPreferences("port", String.valueOf(free.getLocalPort()), "tcp_host", "127.0.0.1");
			return free.getLocalPort();
		}
	}

	Main open(){
		ActivityController<GeneralActivity> table = Robolectric.buildActivity(GeneralActivity.class).setup();
		tables.add(table);
		// startTable runs on each table before it is returned, so both tables are prepared the
		// same way.
		TablePlayer.startTable(table.get().main);
		return table.get().main;
	}

	// the Opponents dialog's choice, under the player's name
	static Main choose(Main main, int opponent, String name){
		// The name goes into the shared preferences before setOpponents, so the choice is made
		// under that player's name.
		TablePlayer.setPreferences("player_name", name);
		synchronized(main){
			main.vPanel.setOpponents(opponent, 0);
		}
		return main;
	}

	// the dialog that the table's connection shows now
	static AlertDialog dialog(Main main){
		// Waits until the table's service is socket-based and its dialog is showing.
		waitFor(() -> main.net instanceof NetServiceSocket && ((NetServiceSocket)main.net).dialog != null
			&& ((NetServiceSocket)main.net).dialog.isShowing());
		return ((NetServiceSocket)main.net).dialog;
	}

	static AlertDialog item(Main main, int which){
		// Returns the dialog showing after the click, which may be a different one from the dialog
		// clicked.
		shadowOf(dialog(main)).clickOnItem(which);
		return dialog(main);
	}

	static void click(AlertDialog dialog, int button){
		dialog.getButton(button).performClick();
		// Idling the main looper lets the click's follow-up work run before the caller looks
		// again.
		ShadowLooper.idleMainLooper();
	}

	static String msg(AlertDialog dialog){
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static boolean isLost(Main main){
		// Idles first so a pending dialog has the chance to show before it is checked.
		ShadowLooper.idleMainLooper();
		NetServiceSocket net = (NetServiceSocket)main.net;
		return net.dialog != null && net.dialog.isShowing()
			&& msg(net.dialog).equals(main.context.getString(R.string.net_lost_connection));
	}

	static String cards(Card[] cards){
		int[] keys = new int[cards.length];
		for(int i=0;i<cards.length;i++){
			// Empty hand slots count as key 0, so the string still has one number per slot.
			keys[i] = cards[i] == null ? 0 : cards[i].getKey();
		}
		java.util.Arrays.sort(keys);
		return java.util.Arrays.toString(keys);
	}

	static void waitFor(BooleanSupplier done){
		// Allows up to 120 s before failing; an interrupt ends the wait without failing.
		long end = System.currentTimeMillis() + 120000;
		while(!done.getAsBoolean()){
			if(System.currentTimeMillis() > end){ fail("timed out"); }
			ShadowLooper.idleMainLooper();
			try{
				Thread.sleep(2);
			}catch(InterruptedException e){
				return;
			}
		}
	}

	// both players play their turns and close their score dialogs (keeping the scores they show)
	void play(Main a, Main b, BooleanSupplier done){
		Main[] mains = {a, b};
		// Each poll makes one step of both tables before testing the condition.
		waitFor(() -> {
			step(mains);
			return done.getAsBoolean();
		});
	}

	void step(Main[] mains){
		ShadowLooper.idleMainLooper();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs from newest to oldest, handles the first one still showing, and
		// returns. At most one dialog is closed per step.
		for(int i=shown.size()-1;i>=0;i--){
			if(!shown.get(i).isShowing()){ continue; }
			AlertDialog dialog = (AlertDialog)shown.get(i);
			// A lost-connection message during play fails the test at once.
			assertNotEquals(mains[0].context.getString(R.string.net_lost_connection), msg(dialog));
			int k = owner(dialog, mains);
			synchronized(mains[k]){
				// The scores are copied under the table's lock, just before its dialog is closed.
				scores[k] = new int[]{mains[k].engine.totalScoreS, mains[k].engine.totalScoreN};
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			ShadowLooper.idleMainLooper();
			return;
		}
		for(Main main : mains){
			synchronized(main){
				PanelView panel = main.vPanel;
				// A table deals only when it is out of states 4 and 9 and above, has no dialog or
				// king dialog showing, and checkGameStateNone holds. Otherwise it leads after an
				// exchange, or plays a turn in panel state 6.
				if(panel.state != 4 && panel.state < 9 && !panel.isShowingDialog && !panel.isShowingDialogKing && panel.checkGameStateNone()){
					panel.clickDeal();
				}else if(panel.state == 6 && main.engine.getState() == 3 && main.engine.getExchangedCount() > 0){
					panel.clickPlayLead();
				}else if(panel.state == 6){
					TablePlayer.playTurn(panel, main.engine);
				}
			}
		}
	}

	static int owner(Dialog dialog, Main[] mains){
		Context context = dialog.getContext();
		// Unwraps wrapper contexts until it reaches an Activity, which is then matched by identity
		// against each Main's context.
		while(!(context instanceof Activity) && context instanceof ContextWrapper){
			context = ((ContextWrapper)context).getBaseContext();
		}
		for(int i=0;i<mains.length;i++){
			if(mains[i].context == context){ return i; }
		}
		throw new AssertionError("a dialog of no table");
	}

	static void pump(InputStream from, OutputStream to){
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try{
				// Copies until read returns end of stream or 0. The destination is then closed,
				// also after an IOException, so the other side sees the end.
				for(int n;(n = from.read(buffer)) > 0;){
					to.write(buffer, 0, n);
					to.flush();
				}
			}catch(IOException e){
			}
			NetServiceSocket.close(to);
		});
		thread.setDaemon(true);
		thread.start();
	}
}
