package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// the private room's ID and password come back at the next start only with "save ID" on
// (GameSaveSystemData, written when the screen pauses and read when it starts)
@RunWith(RobolectricTestRunner.class)
public class OnlineSaveIdTest {
	@Test
	public void idAndPasswordKeptOnlyWithSaveId(){
		NetOnlineServicePrivate next = restart(true);
		assertTrue(next.saveId);
		assertEquals("room7", next.userID);
		assertEquals("secret", next.userPassword);
		next = restart(false);
		assertFalse(next.saveId);
		assertEquals("", next.userID);
		assertEquals("", next.userPassword);
	}

	// the ID and password given in one run, as the next run has them
	static NetOnlineServicePrivate restart(boolean saveId){
		ActivityController<GeneralActivity> first = Robolectric.buildActivity(GeneralActivity.class).setup();
		NetOnlineServicePrivate online = first.get().main.onlinePrivate;
		online.userID = "room7";
		online.userPassword = "secret";
		online.saveId = saveId;
		first.pause().stop().destroy();
		return Robolectric.buildActivity(GeneralActivity.class).setup().get().main.onlinePrivate;
	}
}
