package com.game.good.ecarte;

/** Online play in a private room: the user's room ID and password, and whether to keep them. */
public class NetOnlineServicePrivate {
	String userID;
	String userPassword;
	boolean saveId;

	public NetOnlineServicePrivate(){
		this.userID = "";
		this.userPassword = "";
		this.saveId = false;
	}
}
