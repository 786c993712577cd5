/*
 * Runs the network game over TCP. The waiting side binds the port setting on every local address
 * and takes a single connection; its waiting message shows the port and this device's IPv4
 * addresses. The joining side's host is typed in a dialog, saved in the default shared
 * preferences, and connected with a timeout. Both sides switch off send delay before handing the
 * streams to setStreams.
 */
package com.game.good.ecarte;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/** TCP/IP: the waiting side listens on the port setting, the joining side types the host. */
class NetServiceTcp extends NetServiceSocket {
	/**
	 * The preference key under which the last typed host is kept.
	 */
	static final String KEY_HOST = "tcp_host";
	/**
	 * Milliseconds allowed for the joining side's connect.
	 */
	static final int CONNECT_TIMEOUT = 10000;

	ServerSocket serverSocket;
	Socket socket;
	String host = "";

	NetServiceTcp(Main main){
		super(main);
	}

	@Override
	int getTitle(){
		return R.string.tcp_title;
	}

	@Override
	String getWaitingMessage(){
		int port = main.settings.getPort();
		if(type == TYPE_CLIENT){
			// For example, host "pc" and port 5000 give "pc:5000".
			return context.getString(R.string.net_connecting, host + ":" + port);
		}
		return context.getString(R.string.tcp_waiting, port, getAddresses());
	}

	// the host typed last time is offered again
	@Override
	void chooseJoin(){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final EditText edit = new EditText(context);
		edit.setSingleLine();
		edit.setText(pref.getString(KEY_HOST, ""));
		show(builder().setMessage(R.string.tcp_host).setView(edit)
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					host = edit.getText().toString().trim();
					// Empty input shows the dialog again, and nothing is saved.
					if(host.length() == 0){
						chooseJoin();
						return;
					}
					pref.edit().putString(KEY_HOST, host).apply();
					start();
				}
			}));
	}

	@Override
	void open() throws IOException{
		int port = main.settings.getPort();
		Socket s;
		if(type == TYPE_SERVER){
			ServerSocket ss = new ServerSocket();
			serverSocket = ss;
			// The same order as in other open() code: store the socket first, so a release either
			// is seen here or closes it.
			if(released){ throw new IOException(); }
			// Lets the port be bound again soon after an earlier game's socket has closed.
			ss.setReuseAddress(true);
			// Only a port is given, so the bind covers the wildcard address, that is, all
			// interfaces.
			ss.bind(new InetSocketAddress(port));
			s = ss.accept();
			// One partner per wait; the listener closes once the first connection is accepted.
			ss.close();
			socket = s;
		}else{
			s = new Socket();
			socket = s;
			if(released){ throw new IOException(); }
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		}
		// Each short line goes out at once instead of being held back to batch.
		s.setTcpNoDelay(true);
		setStreams(s.getInputStream(), s.getOutputStream());
	}

	@Override
	void closeSockets(){
		close(serverSocket);
		close(socket);
	}

	// this device's addresses, for the partner to type
	static String getAddresses(){
		StringBuilder sb = new StringBuilder();
		try{
			// Only non-loopback IPv4 addresses are kept, each put after a space; two addresses
			// give "a b" after trim. An error returns whatever was gathered so far, possibly "".
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
				for(InetAddress address : Collections.list(ni.getInetAddresses())){
					if(address instanceof Inet4Address && !address.isLoopbackAddress()){
						sb.append(' ').append(address.getHostAddress());
					}
				}
			}
		}catch(IOException e){
		}catch(RuntimeException e){
		}
		return sb.toString().trim();
	}
}
