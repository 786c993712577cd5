/*
 * Runs the network game over Bluetooth through the connection flow that NetServiceSocket drives.
 * prepare() asks for the connect permission and may turn the radio on, and showChoice() stops at a
 * message when the device has no adapter. The joining side's chosen paired device is kept in
 * device before start(); the waiting side asks to be discoverable. On the connect thread, open()
 * waits for the radio, accepts or connects, and hands the streams to setStreams. closeSockets()
 * lets a release close whichever socket open() is blocked on.
 */
package com.game.good.ecarte;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth: an RFCOMM socket under the game's own service UUID. The waiting side listens and
 * asks to be discoverable; the joining side picks a paired device.
 */
class NetServiceBluetooth extends NetServiceSocket {
	/**
	 * Both sides must use this same value, or the joining side's service lookup finds no listener.
	 */
	static final UUID SERVICE_UUID = UUID.fromString("04c54c1e-9ed3-4a72-b7dc-843d4f03cc39");
	static final String SERVICE_NAME = "Ecarte";
	/**
	 * Milliseconds: open() checks the radio every 100 ms, so it makes at most 300 checks before
	 * going on.
	 */
	static final int ENABLE_WAIT = 30000;

	/**
	 * Null on a device without Bluetooth; showChoice() checks it before any path that uses it.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothServerSocket serverSocket;
	BluetoothSocket socket;
	BluetoothDevice device;

	NetServiceBluetooth(Main main){
		super(main);
	}

	@Override
	int getTitle(){
		return R.string.bt_title;
	}

	@Override
	String getWaitingMessage(){
		if(type == TYPE_CLIENT){
			return context.getString(R.string.net_connecting, getName(device));
		}
		return context.getString(R.string.net_msg_init);
	}

	// the permission (Android 12 on) and the radio turned on when the turning_on setting is set
	@Override
	public void prepare(){
		if(Build.VERSION.SDK_INT >= 31
			&& context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
			// The request does not block: prepare() goes on at once without the answer.
			context.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_ADVERTISE}, 0);
		}
		try{
			// enable() is tried only when the setting allows it; when it returns false, the
			// system's request screen is opened instead.
			if(adapter != null && !adapter.isEnabled() && main.settings.getTurningOn() && !adapter.enable()){
				context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			}
		}catch(RuntimeException e){
		}
	}

	@Override
	void showChoice(){
		if(adapter == null){
			// The builder's Cancel button is the only way out of this message.
			show(builder().setMessage(R.string.bt_unavailable));
			return;
		}
		super.showChoice();
	}

	@Override
	void chooseJoin(){
		Set<BluetoothDevice> bonded = null;
		try{
			bonded = adapter.getBondedDevices();
		}catch(RuntimeException e){
		}
		// A call that threw leaves bonded null, which counts the same as having no paired devices.
		if(bonded == null || bonded.isEmpty()){
			show(builder().setMessage(R.string.bt_no_device));
			return;
		}
		// The array fixes the order, so the list index "which" maps to the same device.
		final BluetoothDevice[] devices = bonded.toArray(new BluetoothDevice[0]);
		String[] names = new String[devices.length];
		for(int i=0;i<devices.length;i++){
			names[i] = getName(devices[i]);
		}
		show(builder().setItems(names, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				device = devices[which];
				start();
			}
		}));
	}

	static String getName(BluetoothDevice device){
		try{
			String name = device.getName();
			if(name != null){ return name; }
		}catch(RuntimeException e){
		}
		return device.getAddress();
	}

	// the waiting side is discoverable for the setting's time, unless it is disable
	@Override
	void start(){
		int duration = main.settings.getDiscoverableDuration();
		// A duration of 0 skips the request, as does the joining side or a released service;
		// super.start() runs either way.
		if(type == TYPE_SERVER && duration > 0 && !released){
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
			try{
				context.startActivity(intent);
			}catch(RuntimeException e){
			}
		}
		super.start();
	}

	@Override
	void open() throws IOException{
		// After ENABLE_WAIT the code goes on regardless, and any error from the calls below
		// reaches start()'s handlers, which show the choice again.
		for(int i=0;i<ENABLE_WAIT / 100 && !adapter.isEnabled() && !released;i++){
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				// An interrupt from releaseConnection becomes an IOException, so start() treats it
				// as a failed connection.
				throw new IOException(e);
			}
		}
		if(type == TYPE_SERVER){
			BluetoothServerSocket ss = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			// The socket is stored before released is checked: a release either came earlier and
			// is seen here, or its closeSockets() closes this socket and ends accept().
			serverSocket = ss;
			if(released){ throw new IOException(); }
			socket = ss.accept();
			// The listener is closed after the first accept, so only one partner is taken.
			ss.close();
		}else{
			socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
			if(released){ throw new IOException(); }
			socket.connect();
		}
		setStreams(socket.getInputStream(), socket.getOutputStream());
	}

	@Override
	void closeSockets(){
		close(serverSocket);
		// Closing these sockets ends an accept() or connect() still blocked on the connect thread.
		close(socket);
	}
}
