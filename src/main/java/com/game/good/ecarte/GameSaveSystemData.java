/*
 * Holds the online account settings. The ID and password are carried only when the save-ID flag is
 * on; otherwise both are set to empty strings, on save and on load alike.
 */
package com.game.good.ecarte;

import java.io.Serializable;

class GameSaveSystemData implements Serializable {

	private static final long serialVersionUID = 1L;

	boolean netOnlineSaveID;
	String netOnlineID;
	String netOnlinePassword;

	public void saveData( NetOnlineServicePrivate nosp )
	{
		netOnlineSaveID = nosp.saveId;
		// When the flag is off, the credentials are not written to the file at all.
		if( netOnlineSaveID )
		{
			netOnlineID = nosp.userID;
			netOnlinePassword = nosp.userPassword;
		}
		else
		{
			netOnlineID = "";
			netOnlinePassword = "";
		}
	}

	public void loadData( NetOnlineServicePrivate nosp )
	{
		nosp.saveId = netOnlineSaveID;

		// When the flag is off, loading clears any ID and password already held by the service
		// object, whatever the file contains.
		if( netOnlineSaveID )
		{
			nosp.userID = netOnlineID;
			nosp.userPassword = netOnlinePassword;
		}
		else
		{
			nosp.userID = "";
			nosp.userPassword = "";
		}
	}
}
