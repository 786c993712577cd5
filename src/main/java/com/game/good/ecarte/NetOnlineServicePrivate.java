package com.game.good.ecarte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Online play through the game server (stubs/online/OnlineServer.java stands in for it). A private
 * game meets the partner who gives the same ID and password, a public game whoever waits; the
 * first to wait is the server side. The game's lines go to the partner as "msg LINE"; the server
 * also passes the partner's "state N" (2 away, 1 back, 5 rematch, 6 no rematch, 4 next deal) and
 * says "left" when the partner has gone. userID, userPassword and saveId are kept by
 * GameSave.saveSystemData when saveId is on. One object serves one connection after another.
 */
class NetOnlineServicePrivate extends NetServiceSocket {
	static final int CONNECT_TIMEOUT = 10000;
	static final int STATE_BACK = 1;
	static final int STATE_AWAY = 2;
	static final int STATE_DISCONNECTED = 3;
	static final int STATE_REMATCH = 5;
	static final int STATE_REMATCH_CANCEL = 6;

	String userID = "";
	String userPassword = "";
	boolean saveId;
	boolean privateRoom;
	boolean rematch;
	boolean partnerLeft;
	int tries;
	Socket socket;

	NetOnlineServicePrivate(Main main){
		super(main);
	}

	// the game server, or the one that the system properties ecarte.online.host / port name
	static InetSocketAddress getServerAddress(){
		return new InetSocketAddress(System.getProperty("ecarte.online.host", GameSettings.ONLINE_START_HOST),
			Integer.getInteger("ecarte.online.port", GameSettings.ONLINE_START_PORT));
	}

	// a line read a byte at a time, so that nothing after it is taken from the stream
	static String readLine(InputStream is) throws IOException{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while((c = is.read()) != '\n'){
			if(c < 0){ throw new EOFException(); }
			bytes.write(c);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	// a private room for opponent 4; opponent 5 and a tap on the room count join a public one
	@Override
	public void init(){
		reset();
		privateRoom = main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PRIVATE;
		super.init();
	}

	// the connection before is closed and its threads have ended before the next one starts
	void reset(){
		stop();
		Thread t = connectThread;
		try{
			if(t != null){
				t.join(2000);
			}
			for(int i=0;i<200 && in != null && !lost;i++){
				Thread.sleep(10);
			}
		}catch(InterruptedException e){
		}
		connectThread = null;
		in = null;
		out = null;
		lines.clear();
		connected = lost = released = false;
		rematch = partnerLeft = false;
		tries = 0;
	}

	@Override
	int getTitle(){
		return privateRoom ? R.string.online_title_private : R.string.online_title_public;
	}

	@Override
	String getWaitingMessage(){
		return context.getString(R.string.net_msg_init);
	}

	// no choice of side: the server says which; a public game that cannot connect gives up
	@Override
	void showChoice(){
		if(released){ return; }
		if(privateRoom){
			chooseJoin();
		}else if(tries++ == 0){
			start();
		}else{
			cancel();
		}
	}

	// the private room's ID and password; "save ID" keeps them for the next start
	@Override
	void chooseJoin(){
		final EditText id = new EditText(context);
		id.setSingleLine();
		id.setHint(R.string.online_id);
		id.setText(userID);
		final EditText password = new EditText(context);
		password.setSingleLine();
		password.setHint(R.string.online_password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setText(userPassword);
		final CheckBox save = new CheckBox(context);
		save.setText(R.string.online_save_id);
		save.setChecked(saveId);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(id);
		layout.addView(password);
		layout.addView(save);
		show(builder().setView(layout).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				userID = id.getText().toString().trim();
				userPassword = password.getText().toString();
				saveId = save.isChecked();
				if(userID.isEmpty()){
					chooseJoin();
				}else{
					start();
				}
			}
		}));
	}

	@Override
	void cancel(){
		super.cancel();
		synchronized(main){
			if(main.net == this){
				main.vPanel.setNetFlg(false);
			}
		}
	}

	// into the room; blocks until a partner is there ("start 0" for the first to wait)
	@Override
	void open() throws IOException{
		Socket s = new Socket();
		socket = s;
		if(released){ throw new IOException(); }
		s.connect(getServerAddress(), CONNECT_TIMEOUT);
		s.setTcpNoDelay(true);
		String room = "public\t" + GameSettings.ONLINE_GAME_NAME;
		if(privateRoom){
			room = "private\t" + GameSettings.ONLINE_GAME_NAME + "\t" + userID.replace('\t', ' ') + "\t" + userPassword.replace('\t', ' ');
		}
		OutputStream os = s.getOutputStream();
		os.write((room + "\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
		InputStream is = s.getInputStream();
		String line;
		do{
			line = readLine(is);
		}while(!line.startsWith("start "));
		type = line.equals("start 0") ? TYPE_SERVER : TYPE_CLIENT;
		setStreams(is, os);
	}

	@Override
	void closeSockets(){
		close(socket);
	}

	// the game's lines wait in the queue; the server's word is taken here, on the reader thread,
	// and the panel takes it under the loop's lock (which a closed connection's reader does not
	// wait for: reset() waits for that reader to end)
	@Override
	void received(String line){
		if(line.startsWith("msg ")){
			super.received(line.substring(4));
			return;
		}
		if(released){ return; }
		synchronized(main){
			if(main.net != this || !isConnected()){ return; }
			PanelView panel = main.vPanel;
			if(line.equals("left")){
				partnerLeft = true;
				panel.doNetOnlineDisconnect(0, 1);
				panel.state = 0;
			}else if(line.startsWith("state ")){
				int state;
				try{
					state = Integer.parseInt(line.substring(6));
				}catch(NumberFormatException e){
					return;
				}
				panel.doNetOnlineChangeState(state);
				if(state == STATE_REMATCH){
					checkRematch();
				}else if(state == STATE_REMATCH_CANCEL){
					panel.showToast(R.string.online_left);
					panel.setOnlineRematchCancel();
				}
			}
		}
	}

	// the server is gone: the table shows it
	@Override
	void lostConnection(){
		if(!released){
			synchronized(main){
				if(main.net == this && isConnected()){
					main.vPanel.doNetOnlineChangeState(STATE_DISCONNECTED);
				}
			}
		}
		super.lostConnection();
	}

	// a toast, not a dialog: the table goes back to its start, which closes this service's dialogs
	@Override
	public void showLostConnectionMessage(){
		releaseConnection();
		main.vPanel.showToast(partnerLeft ? R.string.online_left : R.string.net_lost_connection);
	}

	@Override
	public void write(String message) throws IOException{
		super.write("msg " + message);
	}

	@Override
	public void changeState(int state){
		try{
			super.write("state " + state);
		}catch(IOException e){
		}
	}

	// the partner sees that this screen is away, and when it is back
	@Override
	public void pause(){
		if(isConnected()){
			changeState(STATE_AWAY);
		}
	}

	@Override
	public void resume(){
		if(isConnected()){
			changeState(STATE_BACK);
		}
	}

	// after a game: a rematch starts when both want one; "no" ends the online game
	@Override
	public void next(){
		context.handler.post(new Runnable(){
			public void run(){
				show(new AlertDialog.Builder(context).setTitle(getTitle())
					.setMessage(R.string.online_rematch).setCancelable(false)
					.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							synchronized(main){
								if(main.net != NetOnlineServicePrivate.this || !isConnected()){ return; }
								rematch = true;
								changeState(STATE_REMATCH);
								checkRematch();
							}
						}
					})
					.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							synchronized(main){
								if(main.net != NetOnlineServicePrivate.this || !isConnected()){ return; }
								changeState(STATE_REMATCH_CANCEL);
								main.vPanel.setOnlineRematchCancel();
							}
						}
					}));
			}
		});
	}

	void checkRematch(){
		if(rematch && main.vPanel.netOnlineStateRematch == STATE_REMATCH){
			rematch = false;
			main.vPanel.setOnlineRematch();
		}
	}
}
