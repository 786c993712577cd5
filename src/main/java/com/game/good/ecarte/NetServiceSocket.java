package com.game.good.ecarte;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A network game over one socket's streams, one message a line (UTF-8, "\n"). A reader thread
 * puts the lines that come into a queue: read() takes the next one or null, read(true) waits for
 * one. A writer thread sends the lines that write() queues, so that the UI thread, which plays
 * moves too, never does network I/O (Android forbids it). The connection dialog lets the player
 * wait for a partner (server) or join one (client); the subclass makes the socket. Dialogs run on
 * the UI thread (main.context.handler).
 */
abstract class NetServiceSocket implements NetService {
	Main main;
	GeneralActivity context;
	int type = TYPE_SERVER;
	int resume = RESUME_NO;
	volatile boolean connected;
	volatile boolean lost;
	volatile boolean released;
	InputStream in;
	volatile OutputStream out;
	Thread connectThread;
	LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	volatile LinkedBlockingQueue<String> sends;
	AlertDialog dialog;

	NetServiceSocket(Main main){
		this.main = main;
		context = main.context;
	}

	abstract int getTitle();
	// the message while waiting or connecting
	abstract String getWaitingMessage();
	// the client's choice of partner, which then calls start()
	abstract void chooseJoin();
	// blocks until the socket is connected and calls setStreams
	abstract void open() throws IOException;
	abstract void closeSockets();

	public void init(){
		context.handler.post(new Runnable(){
			public void run(){
				prepare();
				showChoice();
			}
		});
	}

	public void prepare(){
	}

	// the connection stays open while the screen is paused; lines wait in the queue
	public void pause(){
	}

	public void resume(){
	}

	public void next(){
	}

	public void changeState(int state){
	}

	public void end(){
		stop();
	}

	public void clean(){
		stop();
	}

	public void stop(){
		releaseConnection();
		closeDialog();
	}

	public int getConnectionType(){
		return type;
	}

	public boolean checkResume(){
		return resume == RESUME_YES;
	}

	public boolean isConnected(){
		return connected && !lost && !released;
	}

	AlertDialog.Builder builder(){
		return new AlertDialog.Builder(context).setTitle(getTitle()).setCancelable(false)
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					cancel();
				}
			});
	}

	void show(AlertDialog.Builder builder){
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = builder.show();
	}

	// wait for a partner or join one
	void showChoice(){
		if(released){ return; }
		String[] items = {context.getString(R.string.net_wait), context.getString(R.string.net_join)};
		show(builder().setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				type = which;
				if(type == TYPE_SERVER){
					askResume();
				}else{
					chooseJoin();
				}
			}
		}));
	}

	// the waiting side offers to go on with a network game that was cut off
	void askResume(){
		boolean saved;
		synchronized(main){
			saved = main.vPanel.netSaveFlg && main.engine.getPlaying();
		}
		if(!saved){
			start();
			return;
		}
		show(builder().setMessage(R.string.net_resume)
			.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					resume = RESUME_YES;
					start();
				}
			})
			.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					resume = RESUME_NO;
					start();
				}
			}));
	}

	void start(){
		if(released){ return; }
		show(builder().setMessage(getWaitingMessage()));
		connectThread = new Thread(new Runnable(){
			public void run(){
				try{
					open();
					connected = true;
					context.handler.post(new Runnable(){
						public void run(){
							if(!released){ closeDialog(); }
						}
					});
				}catch(IOException e){
					failedConnection();
				}catch(RuntimeException e){
					failedConnection();
				}
			}
		});
		connectThread.setDaemon(true);
		connectThread.start();
	}

	// the connection could not be made: the choice again, unless the service has been released
	void failedConnection(){
		closeSockets();
		if(!released){
			context.handler.post(new Runnable(){
				public void run(){
					main.vPanel.showToast(R.string.net_connect_failed);
					showChoice();
				}
			});
		}
	}

	void cancel(){
		stop();
		synchronized(main){
			if(main.net == this){
				main.vPanel.state = 0;
				main.vPanel.drawView();
			}
		}
	}

	void setStreams(InputStream is, final OutputStream os) throws IOException{
		if(released){ throw new IOException(); }
		// each connection has its own queue and writer, which ends when the connection is replaced
		final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		sends = queue;
		in = is;
		out = os;
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		startThread(new Runnable(){
			public void run(){
				try{
					String line;
					while((line = reader.readLine()) != null){
						received(line);
					}
				}catch(IOException e){
				}
				lostConnection();
			}
		});
		startThread(new Runnable(){
			public void run(){
				try{
					while(!released && out == os){
						String line = queue.poll(1, TimeUnit.SECONDS);
						if(line != null){
							os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
							os.flush();
						}
					}
				}catch(IOException e){
					if(out == os){
						lostConnection();
					}
				}catch(InterruptedException e){
					if(out == os){
						lostConnection();
					}
				}
			}
		});
	}

	// a line from the partner, on the reader thread
	void received(String line){
		lines.add(line);
	}

	static void startThread(Runnable runnable){
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	// the partner left or the line broke: the panel shows it even when it is not reading
	void lostConnection(){
		lost = true;
		if(released){ return; }
		synchronized(main){
			if(main.net == this && !released){
				main.vPanel.errorNet();
			}
		}
	}

	// a broken connection shows here or, for a line already queued, through lostConnection
	public void write(String message) throws IOException{
		if(out == null || lost || released){ throw new IOException("not connected"); }
		sends.add(message);
	}

	public String read() throws IOException{
		boolean end = lost || released;
		String line = lines.poll();
		if(line == null && end){ throw new IOException("connection lost"); }
		return line;
	}

	public String read(boolean sync) throws IOException{
		String line = read();
		while(sync && line == null){
			boolean end = lost || released;
			try{
				line = lines.poll(100, TimeUnit.MILLISECONDS);
			}catch(InterruptedException e){
				throw new IOException(e);
			}
			if(line == null && end){ throw new IOException("connection lost"); }
		}
		return line;
	}

	public void releaseConnection(){
		released = true;
		connected = false;
		if(connectThread != null){
			connectThread.interrupt();
		}
		close(in);
		close(out);
		closeSockets();
	}

	static void close(Closeable c){
		if(c == null){ return; }
		try{
			c.close();
		}catch(IOException e){
		}
	}

	public void closeDialog(){
		context.handler.post(new Runnable(){
			public void run(){
				try{
					if(dialog != null){
						dialog.dismiss();
					}
				}catch(RuntimeException e){
					// the screen has gone with its windows
				}
				dialog = null;
			}
		});
	}

	public void showConnected(){
		main.vPanel.showToast(context.getString(R.string.net_connected, main.vPanel.netPlayerNameN));
	}

	// the connection is of no more use: close it, so that the partner sees it too
	public void showLostConnectionMessage(){
		releaseConnection();
		context.handler.post(new Runnable(){
			public void run(){
				show(new AlertDialog.Builder(context).setTitle(getTitle())
					.setMessage(R.string.net_lost_connection).setCancelable(false)
					.setPositiveButton(R.string.str_ok, null)
					.setNeutralButton(R.string.net_reconnect, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							synchronized(main){
								main.vPanel.startNet();
							}
						}
					}));
			}
		});
	}
}
