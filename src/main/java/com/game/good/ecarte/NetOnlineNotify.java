package com.game.good.ecarte;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * While no game is connected, asks the game server every ONLINE_NOTIFY_INTERVAL seconds how many
 * public games wait for an opponent; getRoomCount() gives the last answer (0 when there is none).
 * The table runs one while it is on the screen (GeneralActivity.onResume to onPause).
 */
class NetOnlineNotify implements Runnable {
	static volatile int roomCount = 0;

	Main main;
	volatile Thread thread;

	NetOnlineNotify(Main main){
		this.main = main;
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	void stop(){
		Thread t = thread;
		thread = null;
		if(t != null){
			t.interrupt();
		}
	}

	public void run(){
		while(thread == Thread.currentThread()){
			NetService net = main.net;
			if(net == null || !net.isConnected()){
				roomCount = askRoomCount();
				main.vPanel.drawView();
			}
			try{
				Thread.sleep(GameSettings.ONLINE_NOTIFY_INTERVAL * 1000L);
			}catch(InterruptedException e){
				return;
			}
		}
	}

	// the server answers "count N" to "count\tGAME"
	static int askRoomCount(){
		Socket s = null;
		try{
			s = new Socket();
			s.connect(NetOnlineServicePrivate.getServerAddress(), NetOnlineServicePrivate.CONNECT_TIMEOUT);
			s.getOutputStream().write(("count\t" + GameSettings.ONLINE_GAME_NAME + "\n").getBytes(StandardCharsets.UTF_8));
			String line = NetOnlineServicePrivate.readLine(s.getInputStream());
			return Integer.parseInt(line.substring("count ".length()));
		}catch(IOException e){
			return 0;
		}catch(RuntimeException e){
			return 0;
		}finally{
			if(s != null){
				try{
					s.close();
				}catch(IOException e){
				}
			}
		}
	}

	static int getRoomCount(){
		return roomCount;
	}
}
