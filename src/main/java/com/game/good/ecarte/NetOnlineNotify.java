package com.game.good.ecarte;

/** Notification of the number of players waiting in online rooms. */
public class NetOnlineNotify {
	// last room count received from the game server (0 until one arrives)
	static int roomCount = 0;

	static int getRoomCount(){
		return roomCount;
	}
}
