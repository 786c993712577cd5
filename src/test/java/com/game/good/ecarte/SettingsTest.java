/*
 * Drives the Preferences screen and the game activity through Robolectric to check that settings
 * are validated, filled in from presets, reset, and carried back into a running game. change
 * imitates a user's edit: the preference's change listener judges the value first, the value is
 * stored only if it is accepted, and then the main looper is idled. The first test works on a lone
 * Preferences activity. The second opens settings from GeneralActivity's menu, builds Preferences
 * from the started intent and hands its result intent back to the game by hand. It then checks the
 * card back, the title row, the button bar position and the language.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	// what a user's edit does: the listener checks it, then the value is stored
	static boolean change(Preference pref, String value){
		// With no listener nothing checks the value, so it is stored as given.
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		if(listener != null && !listener.onPreferenceChange(pref, value)){
			return false;
		}
		// Callers pass only list or edit-text preferences; any other type reaches the else branch
		// and its EditTextPreference cast.
		if(pref instanceof ListPreference){
			((ListPreference)pref).setValue(value);
		}else{
			((EditTextPreference)pref).setText(value);
		}
		// Idling runs whatever the edit posted to the main looper, so the caller's assertions see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	static String text(Preferences preferences, String key){
		return ((EditTextPreference)preferences.getPreference(key)).getText();
	}

	@Test
	public void preferencesValidateApplyPresetsAndReset(){
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A blank name, a port with a leading zero or a minus sign, and widths of 5 and 201 are
		// all refused; 150 is accepted below, so the width is bounded on both sides.
		assertFalse(change(preferences.getPreference("player_name"), " "));
		assertFalse(change(preferences.getPreference("port"), "007"));
		assertFalse(change(preferences.getPreference("port"), "-3"));
		assertFalse(change(preferences.getPreference("zoom_width"), "5"));
		assertFalse(change(preferences.getPreference("zoom_width"), "201"));
		// the field takes no more digits than the maximum has, so a long number is refused, not thrown on
		android.widget.EditText typed = ((EditTextPreference)preferences.getPreference("zoom_width")).getEditText();
		// Eleven digits are typed into the field. The stored text stays 100 afterwards, so a
		// refused edit leaves the earlier value in place.
		typed.setText("99999999999");
		assertFalse(change(preferences.getPreference("zoom_width"), typed.getText().toString()));
		assertEquals("100", text(preferences, "zoom_width"));
		// text that is no number is refused too
		typed.setText("1x");
		assertFalse(change(preferences.getPreference("zoom_width"), typed.getText().toString()));
		assertTrue(change(preferences.getPreference("zoom_width"), "150"));
		// Only the digits of the summary are compared, so the words around the number do not
		// matter.
		assertEquals("150", preferences.getPreference("zoom_width").getSummary().toString().replaceAll("[^0-9]", ""));

		ListPreference animation = (ListPreference)preferences.getPreference("animation");
		// Animation choice 10 fills animation_rate with 150 and disables it. Choice 70 enables it
		// again, and a rate of 80 is then accepted.
		assertTrue(change(animation, "10"));
		assertEquals("150", text(preferences, "animation_rate"));
		// The list's summary is the label of the entry that was chosen.
		assertEquals(animation.getEntry(), animation.getSummary());
		assertFalse(preferences.getPreference("animation_rate").isEnabled());
		assertTrue(change(animation, "70"));
		assertTrue(preferences.getPreference("animation_rate").isEnabled());
		assertTrue(change(preferences.getPreference("animation_rate"), "80"));

		// Background preset 3 copies its red and blue parts from BackgroundColor into the text
		// fields.
		assertTrue(change(preferences.getPreference("bg_color"), "3"));
		assertEquals(String.valueOf(BackgroundColor.getRed(3)), text(preferences, "bg_color_red"));
		assertEquals(String.valueOf(BackgroundColor.getBlue(3)), text(preferences, "bg_color_blue"));

		// Reset asks first. Clicking the dialog's positive button puts animation, zoom width and
		// red back to their pd_ string resources.
		preferences.showDialogReset();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(preferences.getString(R.string.pd_animation), animation.getValue());
		assertEquals(preferences.getString(R.string.pd_zoom_width), text(preferences, "zoom_width"));
		assertEquals(preferences.getString(R.string.pd_bg_color_red), text(preferences, "bg_color_red"));
	}

	// Settings from the game's menu; back in the game the changes take effect
	@Test
	public void changedSettingsReachTheGame(){
		ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		GeneralActivity activity = controller.get();
		activity.clickMenu(R.id.menu_settings);
		// The settings screen is built from the intent the menu actually started, so any extras
		// the game puts in it reach Preferences.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		Preferences preferences = Robolectric.buildActivity(Preferences.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Card back 5, button position 1 and the title bar unchecked are checked after the result.
		// The back bitmap must equal a fresh BitmapManager's and differ from cardback1, the title
		// row must be gone, and the button bar must be the second child of game_root.
		assertTrue(change(preferences.getPreference("card_back"), "5"));
		assertTrue(change(preferences.getPreference("button_position"), "1"));
		((android.preference.CheckBoxPreference)preferences.getPreference("title_bar")).setChecked(false);
		preferences.finish();
		// The result intent is delivered by hand, as the system would do after finish.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
		Main main = activity.main;
		assertTrue(main.vPanel.bmpCardBack.bitmap.sameAs(new BitmapManager(activity, main.settings).bmpCardBack));
		assertFalse(main.vPanel.bmpCardBack.bitmap.sameAs(android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.cardback1)));
		assertEquals(View.GONE, activity.findViewById(R.id.title_row).getVisibility());
		assertEquals(1, ((ViewGroup)activity.findViewById(R.id.game_root)).indexOfChild(activity.findViewById(R.id.button_bar)));

		activity.clickMenu(R.id.menu_settings);
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		preferences = Robolectric.buildActivity(Preferences.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing language 3 finishes the screen with no finish call. Once the result is
		// delivered, the menu button shows Japanese text.
		assertTrue(change(preferences.getPreference("language"), "3"));
		assertTrue(preferences.isFinishing());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新しいゲーム", ((android.widget.Button)controller.get().findViewById(R.id.menu_newgame)).getText().toString());
		// Language 2 is written straight to preferences and the activity is recreated, so the
		// English label shows the setting is read again on creation.
		TablePlayer.setPreferences("language", "2");
		controller.recreate();
		assertEquals("New game", ((android.widget.Button)controller.get().findViewById(R.id.menu_newgame)).getText().toString());
	}
}
