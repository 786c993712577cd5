/*
 * Hosts the game's settings screen: a nested fragment loads the preference tree from XML, and the
 * activity validates edits, keeps summaries and enabled states in step with stored values, and
 * shows dialogs for reset, saved game logs and win statistics. The order of calls matters.
 * onCreate sets the locale, builds GameLog and GameStats, commits the fragment and prepares the
 * result intent. Listeners and summaries are set up from the fragment's onActivityCreated, because
 * preferences can only be looked up once the fragment exists. The fragment then recomputes every
 * summary on each shared-preference change. The caller reads the result intent's replay and
 * restart extras when the screen finishes.
 */
package com.game.good.ecarte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity side of the settings screen. It declares the shared-preference listener, but its own
 * callback is empty; refreshing summaries on change is done by MyPreferenceFragment, which
 * registers itself instead.
 */
public class Preferences extends	PreferenceActivity
									implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Result intent handed to setResult in setIntent. The Replay button and the language listener
	 * add extras to it just before calling finish().
	 */
	Intent intent;
	/**
	 * Source of saved game logs, read by the log list, the log detail dialog and the "log"
	 * summary.
	 */
	GameLog log;
	/**
	 * Win and placing counters. setSummary reloads them on every refresh, so the stats summaries
	 * follow the latest saved counts.
	 */
	GameStats stats;
	/**
	 * Labels for the log list dialog. The array is null until loadLogHeaderList runs and is then
	 * kept for the life of this activity.
	 */
	String	logItems[];
	/**
	 * File names parallel to logItems: the entry at index i opens the file at logValues[i].
	 */
	String logValues[];
	/**
	 * File of the log dialog currently shown, set by showDialogLogData and read by its Replay
	 * button.
	 */
	String logFileName;
	
	
	/**
	 * Builds the screen. The locale is switched first so resources loaded afterwards, including
	 * the preference XML, use the chosen language.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//////////////////////////////////////////////////
		// オブジェクトを構築する ///////////////////////
		////////////////////////////////////////////////
		super.onCreate(savedInstanceState);
		// Applies the stored language before any layout or preference text is loaded.
		setLanguage();
		// Both helpers take this activity as their context. Clearing the log arrays makes the
		// first log dialog load the list from disk.
		log	=	new GameLog(this);
		stats = new GameStats(this);
		logItems=null;
		logValues=null;
		logFileName=null;
		
		//////////////////////////////////////////////////
		// 設定画面を表示する ///////////////////////////
		////////////////////////////////////////////////
		final	MyPreferenceFragment fragment	=	new MyPreferenceFragment();
		fragment.setPreferences(this);
		// The commit places the fragment in the content area. Preference lookups through
		// getPreference only work after that, so setEventListener and setSummary are not called
		// here. setIntent comes next and may open a log dialog at once, which needs only the log
		// object.
		getFragmentManager().beginTransaction().replace(android.R.id.content,fragment).commit();

		//////////////////////////////////////////////////
		// インテントを定義してリザルトコードを返す /////
		////////////////////////////////////////////////
		setIntent();
	}

	
	/**
	 * Only delegates. Listener registration and summary refresh on resume happen in the fragment.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	/**
	 * Only delegates. The fragment unregisters its change listener in its own onPause.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// イベント機構                            ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	
	
	///////////////////////////////////////////////
	// 機能：イベントリスナーを設定する          //
	///////////////////////////////////////////////
	void setEventListener()
	{
		((EditTextPreference)getPreference("player_name")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				// Each change listener decides whether the typed value is stored: returning false
				// keeps the old value. Names only need to be non-blank, because changeValue is
				// called with number=false.
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValue(preference,newValue,false,false);
				}
			}
		);		
		((EditTextPreference)getPreference("ai_name")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValue(preference,newValue,false,false);
				}
			}
		);
		((EditTextPreference)getPreference("player_name_size")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Name size must be a positive integer without leading zeros. zero=false
					// rejects "0".
					return changeValue(preference,newValue,true,false);
				}
			}
		);
		((ListPreference)getPreference("animation")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// setAnimation always returns true, so any list choice is accepted. For a
					// preset, it also overwrites the rate, message and trick fields.
					return setAnimation(String.valueOf(newValue));
				}
			}
		);
		((EditTextPreference)getPreference("animation_rate")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Must be an integer within the inclusive bounds held in the
					// pd_animation_rate_min and pd_animation_rate_max resources.
					return changeValueRange(preference,newValue,R.string.pd_animation_rate_min,R.string.pd_animation_rate_max);
				}
			}
		);
		((EditTextPreference)getPreference("animation_message")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Non-negative integer. zero=true lets "0" through.
					return changeValue(preference,newValue,true,true);
				}
			}
		);
		((EditTextPreference)getPreference("animation_trick")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValue(preference,newValue,true,true);
				}
			}
		);
		((EditTextPreference)getPreference("frame_rate")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Frame rate must be a positive integer. "0" is rejected.
					return changeValue(preference,newValue,true,false);
				}
			}
		);
		((ListPreference)getPreference("bg_color")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Accepts any choice and, for plain color entries, copies that color's
					// components into the three RGB fields.
					return setBackgroundColor(String.valueOf(newValue));
				}
			}
		);
		((EditTextPreference)getPreference("bg_color_red")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Each color component is range-checked against its own pair of resource
					// bounds.
					return changeValueRange(preference,newValue,R.string.pd_bg_color_red_min,R.string.pd_bg_color_red_max);
				}
			}
		);
		((EditTextPreference)getPreference("bg_color_green")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValueRange(preference,newValue,R.string.pd_bg_color_green_min,R.string.pd_bg_color_green_max);
				}
			}
		);
		((EditTextPreference)getPreference("bg_color_blue")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValueRange(preference,newValue,R.string.pd_bg_color_blue_min,R.string.pd_bg_color_blue_max);
				}
			}
		);
		((EditTextPreference)getPreference("sound_volume")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Volume is limited to the pd_sound_volume bounds.
					return changeValueRange(preference,newValue,R.string.pd_sound_volume_min,R.string.pd_sound_volume_max);
				}
			}
		);
		((EditTextPreference)getPreference("zoom_width")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Width and height share one pair of bounds, pd_zoom_min and pd_zoom_max.
					return changeValueRange(preference,newValue,R.string.pd_zoom_min,R.string.pd_zoom_max);
				}
			}
		);
		((EditTextPreference)getPreference("zoom_height")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					return changeValueRange(preference,newValue,R.string.pd_zoom_min,R.string.pd_zoom_max);
				}
			}
		);
		((EditTextPreference)getPreference("port")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Port accepts 0 or any positive integer that fits an int, with no leading
					// zeros.
					return changeValue(preference,newValue,true,true);
				}
			}
		);
		((EditTextPreference)getPreference("log_size")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// Log size also accepts 0.
					return changeValue(preference,newValue,true,true);
				}
			}
		);
		((ListPreference)getPreference("language")).setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					// A language change asks the caller to restart and closes this screen.
					// Returning true still lets the new value be stored, so setLanguage reads it
					// on the next start.
					intent.putExtra(GeneralActivity.INTENT_KEY_RESTART,true);
					finish();
					return true;
				}
			}
		);
	}
	
	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// ユーティリティ                          ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	
	
	///////////////////////////////////////////////
	// 機能：言語を設定する                      //
	///////////////////////////////////////////////
	void setLanguage()
	{
		String			lans;
		Locale			lan;
		Configuration	conf;
		int				lan_int;
		
		// The resource default applies when no language has been stored yet. The stored value is a
		// numeric string.
		lans	=	getResources().getString(R.string.pd_language);
		lans	=	PreferenceManager.getDefaultSharedPreferences(this).getString("language",lans);
		// Reads the device locale from the system resources rather than the app's own, which
		// setLanguage may already have overridden.
		lan		=	Resources.getSystem().getConfiguration().locale;
		
		// A stored value that is not a number throws NumberFormatException here.
		lan_int	=	Integer.parseInt(lans);
		switch(lan_int)
		{
			// Auto follows the device: Japanese when the device language is Japanese, otherwise
			// lan keeps the device locale object unchanged.
			case	GameSettings.LANGUAGE_AUTO:
				// システムの言語に従う
				if(lan.getLanguage().equals(Locale.JAPANESE.getLanguage()))
					lan	=	Locale.JAPANESE;
				break;
			// The default setting maps to English.
			case	GameSettings.LANGUAGE_DEFAULT:
				lan	=	Locale.ENGLISH;
				break;
			case	GameSettings.LANGUAGE_JAPANESE:
				lan	=	Locale.JAPANESE;
				break;
			// Any unknown code leaves the locale untouched, through the null check below.
			default:
				lan	=	null;
				break;
		}
		
		if(lan==null) return;
		// Nothing is done when the process default already has this language, so repeated calls do
		// not rewrite the configuration.
		if(Locale.getDefault().getLanguage().equals(lan.getLanguage())) return;
		
		// Both the process default and this activity's resource configuration are changed, so
		// later getString calls return text in the chosen language.
		Locale.setDefault(lan);
		
		conf			=	getResources().getConfiguration();
		conf.locale		=	lan;
		getResources().updateConfiguration(conf,null);
	}
	
	
	///////////////////////////////////////////////
	// 機能：インテントを設定する                //
	///////////////////////////////////////////////
	void setIntent()
	{
		Intent	i;
		
		// The result starts with REPLAY=false, so leaving the screen any other way never triggers
		// a replay.
		intent	=	new Intent();
		intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY,false);
		
		i	=	getIntent();
		// The caller can ask for a specific log to be shown at once. The flag is cleared on the
		// launching intent so that later checks of it in this instance read false.
		if(i.getBooleanExtra(GeneralActivity.INTENT_KEY_REPLAY,false))
		{
			i.putExtra(GeneralActivity.INTENT_KEY_REPLAY,false);
			// Fills the log arrays before the detail dialog opens. That dialog's Close button
			// returns to this list.
			loadLogHeaderList();
			// If the named file yields no data, showDialogLogData returns and no dialog appears.
			showDialogLogData(i.getStringExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME));
		}
		
		// RESULT_OK is reported whatever the user does. The extras decide what the caller does
		// next.
		setResult(RESULT_OK,intent);
	}
	
	
	///////////////////////////////////////////////
	// 機能：特殊な設定のクリックイベントを記述   //
	//       する                                //
	///////////////////////////////////////////////
	public boolean setPreferenceClickEvent(Preference pref)
	{
		// Routes clicks by key to the four special entries. Every other key falls through, and
		// true is still returned, so the fragment reports each click as handled.
		if(pref.getKey().equals("reset"))
			showDialogReset();
		else if(pref.getKey().equals("log"))
			showDialogLog();
		else if(pref.getKey().equals("games_played"))
			showDialogGamesPlayed();
		else if(pref.getKey().equals("games_won"))
			showDialogGamesWon();
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：設定のリセットを表示する            //
	///////////////////////////////////////////////
	void showDialogReset()
	{
		// Non-cancelable confirmation: only Yes resets, and No closes the dialog without changes.
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.p_reset)
			.setMessage(R.string.msg_reset)
			.setCancelable(false)
			.setPositiveButton(
				R.string.str_yes,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						// resetSettings writes through each preference widget, so the values are
						// stored. The fragment's change listener then refreshes the summaries.
						resetSettings();
					}
				}
			)
			.setNegativeButton(
				R.string.str_no,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						;
					}
				}
			)
			.show();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームログのリストを表示する        //
	///////////////////////////////////////////////
	void showDialogLog()
	{
		// Loads the log list once and then reuses it. Logs saved after that first load do not
		// appear until the activity is created again.
		if(logItems==null)
			loadLogHeaderList();
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.p_log)
			.setCancelable(false)
			.setItems(
				logItems,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						// which is the tapped row, and it indexes the parallel logValues array.
						showDialogLogData(logValues[which]);
					}
				}
			)
			.setPositiveButton(
				R.string.str_close,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						;
					}
				}
			)
			.show();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームログデータを表示する          //
	///////////////////////////////////////////////
	void showDialogLogData(String fn)
	{
		GameLogData logData;
		
		// An unreadable or missing log gives null, and the dialog is silently skipped.
		logData	=	log.getGameLogData(fn);
		if(logData==null) return;
		// Kept in a field so the Replay button's handler knows which file was shown.
		logFileName=fn;
		
		// 各要素を表示する
		LayoutInflater inflater	=	LayoutInflater.from(this);
		// Fills one row per player (PLAYERS and PLAYERN) with name, score and winner mark. The
		// loser's winner cell gets an empty string.
		View v					=	inflater.inflate(R.layout.score,(ViewGroup)findViewById(R.id.layout_root));
		((TextView)v.findViewById(R.id.dlg_name_s)).setText(logData.getName(GameEngine.PLAYERS));
		((TextView)v.findViewById(R.id.dlg_name_n)).setText(logData.getName(GameEngine.PLAYERN));
		((TextView)v.findViewById(R.id.dlg_total_s)).setText(String.valueOf(logData.getScore(GameEngine.PLAYERS)));
		((TextView)v.findViewById(R.id.dlg_total_n)).setText(String.valueOf(logData.getScore(GameEngine.PLAYERN)));
		((TextView)v.findViewById(R.id.dlg_win_s)).setText(getWinnerString(logData.getWinner(GameEngine.PLAYERS)));
		((TextView)v.findViewById(R.id.dlg_win_n)).setText(getWinnerString(logData.getWinner(GameEngine.PLAYERN)));
		
		// ダイアログを表示する
		new AlertDialog.Builder(this)
			.setView(v)
			.setTitle(logData.getDate())
			.setCancelable(false)
			.setPositiveButton(
				R.string.str_close,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						// Close reopens the log list, so the user can move from one log to the
						// next without leaving it.
						showDialogLog();
					}
				}
			)
			.setNegativeButton(
				R.string.str_replay,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						// Replay returns the file name to the caller in the result intent and
						// closes the settings screen.
						intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY,true);
						intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME,logFileName);
						finish();
					}
				}
			)
			.show();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームログヘッダリストを読み込む    //
	///////////////////////////////////////////////
	void loadLogHeaderList()
	{
		ArrayList<GameLogHeader>	headers;
		String						rank;
		GameLogHeader				header;
		
		// An empty header list gives zero-length arrays and an empty list dialog.
		headers		=	log.getGameLogHeaderList();
		logItems	=	new String[headers.size()];
		logValues	=	new String[logItems.length];
		for(int i=0;i<logItems.length;++i)
		{
			header	=	headers.get(i);
			rank	=	header.getWinner()?getWinnerString(true):getRankString(header.getRank());
			// Entries are stored in reverse of the header list's order. With three headers, header
			// 0 goes to slot 2 and header 2 to slot 0. Each label is the date plus the winner text
			// for a win, otherwise the rank text.
			logItems[logItems.length-i-1]=header.getDate()+" "+rank;
			logValues[logItems.length-i-1]=header.getFileName();
		}
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームログの文字列を取得する        //
	///////////////////////////////////////////////
	String getLogTextString()
	{
		GameLogHeader header;
		
		// The summary of the "log" entry is the date of the last header, or an empty string when
		// there are no logs.
		header	=	log.getGameLogHeaderLastData();
		if(header==null) return "";
		return header.getDate();
	}
	
	
	///////////////////////////////////////////////
	// 機能：優先的にプレイしたゲーム数の結果を  //
	//       表示する                            //
	///////////////////////////////////////////////
	void showDialogGamesPlayed()
	{
		int				id;
		long			rank[],total;
		LayoutInflater	inflater;
		View			view;
		
		// Counts are for the game type matching the current opponent and AI level settings.
		id		=	getGameTypeIDForStats();
		// Index 0 fills the first-place cell and index 1 the second-place cell, so the array needs
		// at least two entries.
		rank	=	stats.getRank(id);
		total	=	stats.getTotal(id);
		
		// 各要素を表示する
		inflater	=	LayoutInflater.from(this);
		view		=	inflater.inflate(R.layout.stats_games1,(ViewGroup)findViewById(R.id.layout_root));
		((TextView)view.findViewById(R.id.game_first)).setText(String.valueOf(rank[0]));
		((TextView)view.findViewById(R.id.game_second)).setText(String.valueOf(rank[1]));
		((TextView)view.findViewById(R.id.game_total)).setText(String.valueOf(total));
		
		// ダイアログを表示する
		new AlertDialog.Builder(this)
			.setView(view)
			.setTitle("")
			.setCancelable(false)
			.setPositiveButton(
				R.string.str_close,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						;
					}
				}
			)
			.show();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームに勝利した割合を表示する      //
	///////////////////////////////////////////////
	void showDialogGamesWon()
	{
		int				id[];
		long			win,total;
		int				rate;
		View			view;
		LayoutInflater	inflater;
		
		// 各要素を表示する
		inflater	=	LayoutInflater.from(this);
		view		=	inflater.inflate(R.layout.stats_games2,(ViewGroup)findViewById(R.id.layout_root));
		// The dialog always shows four fixed game types: network play (level 0), AI levels 1 and
		// 2, and AI level X.
		id			=	new int[4];
		id[0]		=	stats.getGameTypeID(GameSettings.OPPONENT_TCPIP,0);
		id[1]		=	stats.getGameTypeID(GameSettings.OPPONENT_AI,GameSettings.AI_LEVEL_1);
		id[2]		=	stats.getGameTypeID(GameSettings.OPPONENT_AI,GameSettings.AI_LEVEL_2);
		id[3]		=	stats.getGameTypeID(GameSettings.OPPONENT_AI,GameSettings.AI_LEVEL_X);
		setStatsGamesWon(view,R.id.game_difficulty_network,id[0]);
		setStatsGamesWon(view,R.id.game_difficulty_1,id[1]);
		setStatsGamesWon(view,R.id.game_difficulty_2,id[2]);
		setStatsGamesWon(view,R.id.game_difficulty_random,id[3]);
		// The array overloads fill the overall row from the same four ids, in the same "wins/total
		// (rate%)" form, for example "3/10 (30%)".
		win	=	stats.getWins(id);
		total=	stats.getTotal(id);
		rate=	stats.getWinsRate(id);
		((TextView)view.findViewById(R.id.game_total)).setText(win+"/"+total+" ("+rate+"%)");
		
		// ダイアログを表示する
		new AlertDialog.Builder(this)
			.setView(view)
			.setTitle("")
			.setCancelable(false)
			.setPositiveButton(
				R.string.str_close,
				new	DialogInterface.OnClickListener()
				{
					@Override
					public	void	onClick(DialogInterface dialog,int which)
					{
						;
					}
				}
			)
			.show();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ゲームに勝利した割合の各項目を      //
	//       表示する                            //
	///////////////////////////////////////////////
	void setStatsGamesWon(View parent,int rsrc_id,int id)
	{
		long wins,total;
		int	rate;
		
		// Writes one row as "wins/total (rate%)". For instance, 4 wins out of 8 with a rate of 50
		// shows "4/8 (50%)".
		wins	=	stats.getWins(id);
		total	=	stats.getTotal(id);
		rate	=	stats.getWinsRate(id);
		((TextView)parent.findViewById(rsrc_id)).setText(wins+"/"+total+" ("+rate+"%)");
	}
	
	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// ユーティリティ2                         ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	

	///////////////////////////////////////////////
	// 機能：ランクに対応する文字列を取得する    //
	///////////////////////////////////////////////
	String	getRankString(int rank)
	{
		String	rstr;
		
		// Rank 1 and rank 2 get labels. Any other rank gives an empty string.
		rstr="";
		switch(rank)
		{
			case	1:
				rstr=getDefaultStringValue(R.string.str_game_first);
				break;
			case	2:
				rstr=getDefaultStringValue(R.string.str_game_second);
				break;
		}
		return rstr;
	}
	
	
	///////////////////////////////////////////////
	// 機能：勝者に対応する文字列を取得する      //
	///////////////////////////////////////////////
	String	getWinnerString(boolean winner)
	{
		String	wstr;
		
		// false gives an empty string, which leaves the loser's cell blank.
		wstr="";
		if(winner) wstr=getDefaultStringValue(R.string.str_winner);
		return wstr;
	}
	
	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// 設定関連                                ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////

	
	///////////////////////////////////////////////
	// 機能：設定のサマリーを変更する            //
	///////////////////////////////////////////////
	void setSummary()
	{
		// Rebuilds every summary and enabled state from the stored values. It runs on activity
		// creation, on each resume and after every stored change.
		ListPreference		lp;
		EditTextPreference	et;
		CheckBoxPreference	cb;
		PreferenceScreen	ps;
		BaseAdapter			ba;
		
		// ゲーム統計情報を取得する
		stats.load();
		
		// ゲーム開始準備
		lp	=	(ListPreference)		getPreference("opponent");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("ai_level");
		lp.setSummary(lp.getEntry());
		et	=	(EditTextPreference)	getPreference("player_name");
		et.setSummary(et.getText());
		et	=	(EditTextPreference)	getPreference("ai_name");
		et.setSummary(et.getText());
		cb	=	(CheckBoxPreference)	getPreference("showing_names");
		// Checkbox summaries switch between an enabled and a disabled string rather than showing
		// true or false.
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_showing_names_show));
		else
			cb.setSummary(getResources().getString(R.string.p_showing_names_hide));
		et	=	(EditTextPreference)	getPreference("player_name_size");
		et.setSummary(et.getText());
		
		
		// カードプレイ
		ps	=	(PreferenceScreen)		getPreference("pre_player_name");
		et	=	(EditTextPreference)	getPreference("player_name");
		ps.setSummary(et.getText());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		lp	=	(ListPreference)		getPreference("first_dealer");
		lp.setSummary(lp.getEntry());
		cb	=	(CheckBoxPreference)	getPreference("stand_pat");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_stand_pat_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_stand_pat_disable));
		cb	=	(CheckBoxPreference)	getPreference("proposal");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_proposal_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_proposal_disable));
		cb	=	(CheckBoxPreference)	getPreference("auto_declare");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_auto_declare_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_auto_declare_disable));
		cb	=	(CheckBoxPreference)	getPreference("face_down");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_face_down_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_face_down_disable));
		lp	=	(ListPreference)		getPreference("sort");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("animation");
		lp.setSummary(lp.getEntry());
		et	=	(EditTextPreference)	getPreference("animation_rate");
		// Rate is shown as a percentage. Message and trick times get the millisecond suffix, and
		// frame rate gets the fps suffix.
		et.setSummary(et.getText()+"%");
		et	=	(EditTextPreference)	getPreference("animation_message");
		et.setSummary(et.getText()+getResources().getString(R.string.str_summary_msec));
		et	=	(EditTextPreference)	getPreference("animation_trick");
		et.setSummary(et.getText()+getResources().getString(R.string.str_summary_msec));
		et	=	(EditTextPreference)	getPreference("frame_rate");
		et.setSummary(et.getText()+getResources().getString(R.string.str_summary_fps));
		// lp still refers to "animation". Because the value passed equals the stored one,
		// setAnimation only sets the enabled flags and keeps custom numbers.
		setAnimation(lp.getValue());
		ps	=	(PreferenceScreen)		getPreference("pre_animation");
		ps.setSummary(lp.getEntry());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		lp	=	(ListPreference)		getPreference("bg_color");
		lp.setSummary(lp.getEntry());
		et	=	(EditTextPreference)	getPreference("bg_color_red");
		et.setSummary(et.getText());
		et	=	(EditTextPreference)	getPreference("bg_color_green");
		et.setSummary(et.getText());
		et	=	(EditTextPreference)	getPreference("bg_color_blue");
		et.setSummary(et.getText());
		ps	=	(PreferenceScreen)		getPreference("pre_bg");
		ps.setSummary(lp.getEntry());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		// Called with the stored bg_color value, so no RGB fields are rewritten; only the enabled
		// states are set.
		setBackgroundColor(lp.getValue());
		ps	=	(PreferenceScreen)		getPreference("pre_graphics");
		// lp is still bg_color at this point, so the pre_graphics summary shows the background
		// label.
		ps.setSummary(lp.getEntry());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		
		
		// ユーザーインターフェース
		lp	=	(ListPreference)		getPreference("button_position");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("button_size");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("button_image");
		lp.setSummary(lp.getEntry());
		setButton(((ListPreference)getPreference("button_position")).getValue());
		ps	=	(PreferenceScreen)		getPreference("pre_button");
		// Shows either just the position label or "position + delimiter + size", as
		// getSummaryButton decides.
		ps.setSummary(getSummaryButton((ListPreference)getPreference("button_position"),(ListPreference)getPreference("button_size")));
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		cb	=	(CheckBoxPreference)	getPreference("confirm");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_confirm_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_confirm_disable));
		lp	=	(ListPreference)		getPreference("control");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("card_back");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("card_face");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("graphics_quality");
		lp.setSummary(lp.getEntry());
		cb	=	(CheckBoxPreference)	getPreference("save");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_save_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_save_disable));
		
		
		// ディスプレイ
		lp	=	(ListPreference)		getPreference("screen_orientation");
		lp.setSummary(lp.getEntry());
		lp	=	(ListPreference)		getPreference("screen_size");
		lp.setSummary(lp.getEntry());
		cb	=	(CheckBoxPreference)	getPreference("sound");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_sound_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_sound_disable));
		et	=	(EditTextPreference)	getPreference("sound_volume");
		et.setSummary(et.getText()+"%");
		ps	=	(PreferenceScreen)		getPreference("pre_sound");
		// The nested sound screen mirrors the sound checkbox. setSound then enables the volume
		// field only when sound is on.
		if(cb.isChecked())
			ps.setSummary(getResources().getString(R.string.p_sound_enable));
		else
			ps.setSummary(getResources().getString(R.string.p_sound_disable));
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		setSound(cb.isChecked());
		cb	=	(CheckBoxPreference)	getPreference("title_bar");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_title_bar_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_title_bar_disable));
		lp	=	(ListPreference)		getPreference("theme");
		lp.setSummary(lp.getEntry());
		ps	=	(PreferenceScreen)		getPreference("pre_display");
		// The display screen's summary is the selected theme label.
		ps.setSummary(lp.getEntry());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		cb	=	(CheckBoxPreference)	getPreference("full_screen");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_full_screen_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_full_screen_disable));
		lp	=	(ListPreference)		getPreference("zoom");
		lp.setSummary(lp.getEntry());
		et	=	(EditTextPreference)	getPreference("zoom_width");
		et.setSummary(et.getText()+"%");
		et	=	(EditTextPreference)	getPreference("zoom_height");
		et.setSummary(et.getText()+"%");
		cb	=	(CheckBoxPreference)	getPreference("zoom_stretch");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_zoom_stretch_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_zoom_stretch_disable));
		ps	=	(PreferenceScreen)		getPreference("pre_zoom");
		ps.setSummary(lp.getEntry());
		ba	=	(BaseAdapter)			ps.getRootAdapter();
		ba.notifyDataSetChanged();
		// lp is "zoom" here. setZoom enables width, height and stretch only for the custom zoom
		// value.
		setZoom(lp.getValue());
		
		
		// インターネット
		cb	=	(CheckBoxPreference)	getPreference("turning_on");
		if(cb.isChecked())
			cb.setSummary(getResources().getString(R.string.p_turning_on_enable));
		else
			cb.setSummary(getResources().getString(R.string.p_turning_on_disable));
		lp	=	(ListPreference)		getPreference("discoverable");
		lp.setSummary(lp.getEntry());
		et	=	(EditTextPreference)	getPreference("port");
		et.setSummary(et.getText());
		et	=	(EditTextPreference)	getPreference("online_name");
		et.setSummary(et.getText());
		
		
		// その他
		lp	=	(ListPreference)		getPreference("language");
		lp.setSummary(lp.getEntry());
		((PreferenceScreen)getPreference("log")).setSummary(getLogTextString());
		et	=	(EditTextPreference)	getPreference("log_size");
		et.setSummary(et.getText());
		{
			String gp,gw;
			int	id;
			
			// Played and won counts follow the same opponent and AI-level game type as the
			// games-played dialog. The won summary reads, for example, "7 (35%)".
			id	=	getGameTypeIDForStats();
			gp	=	String.valueOf(stats.getTotal(id));
			gw	=	String.valueOf(stats.getWins(id));
			((PreferenceScreen)getPreference("games_played")).setSummary(gp);
			((PreferenceScreen)getPreference("games_won")).setSummary(gw+" ("+stats.getWinsRate(id)+"%)");
		}
		
		
		// 一覧表示を更新する
		getListView().invalidateViews();
	}
	
	
	///////////////////////////////////////////////
	// 機能：ボタン設定に対する文字列を取得する  //
	///////////////////////////////////////////////
	String	getSummaryButton(ListPreference position,ListPreference size)
	{
		String	del;
		
		// The stored value is parsed as an int. For the disabled position, the size label is left
		// out.
		if(Integer.parseInt(position.getValue())==GameSettings.BUTTON_POSITION_DISABLE)
			return (String)position.getEntry();
		else
		{
			del	=	getResources().getString(R.string.str_summary_delimiter);
			return	(String)position.getEntry()+del+(String)size.getEntry();
		}
	}
	
	
	///////////////////////////////////////////////
	// 機能：統計情報に対するゲームタイプＩＤを  //
	//       取得する                            //
	///////////////////////////////////////////////
	int	getGameTypeIDForStats()
	{
		int		opponent,aiLevel;
		
		// Missing keys fall back to the resource defaults, so the id can be computed before the
		// user has visited those settings.
		opponent	=	getIntegerPreference("opponent",R.string.pd_opponent);
		aiLevel		=	getIntegerPreference("ai_level",R.string.pd_ai_level);
		return	stats.getGameTypeID(opponent,aiLevel);
	}
	
	
	///////////////////////////////////////////////
	// 機能：設定値の整数を取得する              //
	///////////////////////////////////////////////
	int	getIntegerPreference(String key,int id)
	{
		String	value;
		
		// List values are stored as strings, so they are parsed. A stored value that is not a
		// number throws NumberFormatException.
		value=	getResources().getString(id);
		return	Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(key,value));
	}
	
	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// 検証と変更の通知                        ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	
	
	///////////////////////////////////////////////
	// 機能：アニメーション設定を有効化／無効化  //
	//       する                                //
	///////////////////////////////////////////////
	boolean	setAnimation(String anime_str)
	{
		int					anime,anime_temp;
		EditTextPreference	et_r,et_m,et_t;
		
		// 設定値を取得する
		anime	=	Integer.parseInt(anime_str);
		et_r	=	(EditTextPreference)getPreference("animation_rate");
		et_m	=	(EditTextPreference)getPreference("animation_message");
		et_t	=	(EditTextPreference)getPreference("animation_trick");
		
		// リソースの値とビジュアル値を同期させる
		anime_temp	=	Integer.parseInt(((ListPreference)getPreference("animation")).getValue());
		if(anime!=anime_temp)
		{
			if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_VERY_SLOW)))
			{
				// Every preset sets message and trick to 1000. Only the rate varies: 150, 125,
				// 100, 50 and 25 from very slow to very fast, and 0 when animation is disabled.
				et_r.setText(String.valueOf(150));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_SLOW)))
			{
				et_r.setText(String.valueOf(125));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_MEDIUM)))
			{
				et_r.setText(String.valueOf(100));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_FAST)))
			{
				et_r.setText(String.valueOf(50));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_VERY_FAST)))
			{
				et_r.setText(String.valueOf(25));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_DISABLE)))
			{
				et_r.setText(String.valueOf(0));
				et_m.setText(String.valueOf(1000));
				et_t.setText(String.valueOf(1000));
			}
			else if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM)))
			{
				// Choosing custom keeps the previous numbers as the starting point for editing.
				;
			}
		}
		
		// アニメーション値を設定する
		if(anime_str.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM)))
		{
			// Only custom animation lets the three fields be edited. Every preset locks them.
			et_r.setEnabled(true);
			et_m.setEnabled(true);
			et_t.setEnabled(true);
		}
		else
		{
			et_r.setEnabled(false);
			et_m.setEnabled(false);
			et_t.setEnabled(false);
		}
		
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：背景色設定を有効化／無効化する      //
	///////////////////////////////////////////////
	boolean	setBackgroundColor(String bkg_str)
	{
		int					bkg,bkg_temp;
		int					r,g,b;
		EditTextPreference	et_r,et_g,et_b;
		
		// 設定値を取得する
		bkg		=	Integer.parseInt(bkg_str);
		et_r	=	(EditTextPreference)getPreference("bg_color_red");
		et_g	=	(EditTextPreference)getPreference("bg_color_green");
		et_b	=	(EditTextPreference)getPreference("bg_color_blue");
		
		// リソースの値とビジュアル値を同期させる
		if(bkg>=GameSettings.BACKGROUND_IMAGE1)
		{
			// Values at or above BACKGROUND_IMAGE1 lock the RGB fields and leave their numbers
			// alone.
			et_r.setEnabled(false);
			et_g.setEnabled(false);
			et_b.setEnabled(false);
		}
		else if(bkg==GameSettings.BACKGROUND_CUSTOM)
		{
			// Custom unlocks the RGB fields so the user can type each component.
			et_r.setEnabled(true);
			et_g.setEnabled(true);
			et_b.setEnabled(true);
		}
		else
		{
			bkg_temp	=	Integer.parseInt(((ListPreference)getPreference("bg_color")).getValue());
			if(bkg!=bkg_temp)
			{
				// A changed plain color copies that color's components from BackgroundColor into
				// the fields. The fields are then locked, so the shown numbers always match the
				// chosen entry.
				r	=	BackgroundColor.getRed(bkg);
				g	=	BackgroundColor.getGreen(bkg);
				b	=	BackgroundColor.getBlue(bkg);
				et_r.setText(String.valueOf(r));
				et_g.setText(String.valueOf(g));
				et_b.setText(String.valueOf(b));
			}
			et_r.setEnabled(false);
			et_g.setEnabled(false);
			et_b.setEnabled(false);
		}
		
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：ボタン関連の設定を有効化／無効化    //
	//       する                                //
	///////////////////////////////////////////////
	boolean	setButton(String position)
	{
		ListPreference	lp_s,lp_i;
		
		lp_s	=	(ListPreference)getPreference("button_size");
		lp_i	=	(ListPreference)getPreference("button_image");
		// The size and image choices only matter while a button position is chosen, so both are
		// locked when the position is disabled.
		if(position.equals(String.valueOf(GameSettings.BUTTON_POSITION_DISABLE)))
		{
			lp_s.setEnabled(false);
			lp_i.setEnabled(false);
		}
		else
		{
			lp_s.setEnabled(true);
			lp_i.setEnabled(true);
		}
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：音量設定を有効化／無効化する        //
	///////////////////////////////////////////////
	boolean	setSound(boolean checked)
	{
		EditTextPreference	et;
		
		et	=	(EditTextPreference)getPreference("sound_volume");
		// The volume can be edited only while sound is checked.
		if(checked)
			et.setEnabled(true);
		else
			et.setEnabled(false);
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：ズーム設定を有効化／無効化する      //
	///////////////////////////////////////////////
	boolean	setZoom(String zoom)
	{
		EditTextPreference	et_w,et_h;
		CheckBoxPreference	cb;
		
		et_w=	(EditTextPreference)getPreference("zoom_width");
		et_h=	(EditTextPreference)getPreference("zoom_height");
		cb	=	(CheckBoxPreference)getPreference("zoom_stretch");
		// The disabled and both stretch modes lock width, height and stretch. Custom unlocks them.
		// Any other value leaves their enabled states as they were.
		if(zoom.equals(String.valueOf(GameSettings.ZOOM_DISABLE)) ||
			zoom.equals(String.valueOf(GameSettings.ZOOM_STRETCH1)) ||
			zoom.equals(String.valueOf(GameSettings.ZOOM_STRETCH2)))
		{
			et_w.setEnabled(false);
			et_h.setEnabled(false);
			cb.setEnabled(false);
		}else if(zoom.equals(String.valueOf(GameSettings.ZOOM_CUSTOM)))
		{
			et_w.setEnabled(true);
			et_h.setEnabled(true);
			cb.setEnabled(true);
		}
		return true;
	}

	
	///////////////////////////////////////////////
	// 機能：入力された設定値を検証する          //
	///////////////////////////////////////////////
	boolean	changeValue(Preference pref,Object newValue,boolean number,boolean zero)
	{
		String	text;
		int		v;
		
		// Returning false rejects the edit, and the preference keeps its old value.
		text=	newValue.toString();
		if(text == null || text.trim().equals("")) return false;
		
		if(number)
		{
			try
			{
				// Leading zeros are refused before parsing: "05" fails, and "0" is left for the
				// zero rule.
				if(text.length() >= 2 && text.startsWith("0")) return false;
				// Text that is too large for an int, such as "99999999999", throws and is
				// rejected. Non-numeric text is rejected the same way.
				v	=	Integer.parseInt(text);
				// "-3" passes the leading-zero test but fails here. "0" passes only when zero is
				// true.
				if(v<0)
					return false;
				else if(!zero && v==0)
					return false;
			}
			catch(NumberFormatException nfe)
			{
				return false;
			}
		}

		// With number=false, any non-blank text is accepted.
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：数値の範囲を調べる                  //
	///////////////////////////////////////////////
	boolean	changeValueRange(Preference pref,Object newValue,int minID,int maxID)
	{
		// The bounds come from string resources and are inclusive. With bounds of 10 and 200, "10"
		// and "200" pass and "201" fails. Blank text, leading zeros and text that is no int are
		// rejected as in changeValue.
		String	text;
		int		v;
		
		text=	newValue.toString();
		if(text == null || text.trim().equals("")) return false;

		if(text.length() >= 2 && text.startsWith("0")) return false;
		
		try
		{
			v	=	Integer.parseInt(text);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		// The bounds are read from resources on each call. A negative entry such as "-5" passes
		// the leading-zero test and is decided by the minimum alone.
		if(Integer.parseInt(getResources().getString(minID))>v)
			return false;
		else if(Integer.parseInt(getResources().getString(maxID))<v)
			return false;
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：設定のリセットをする                //
	///////////////////////////////////////////////
	void	resetSettings()
	{
		// ゲーム開始準備
		((ListPreference) getPreference("opponent")).		setValue(getDefaultStringValue(R.string.pd_opponent));
		((ListPreference) getPreference("ai_level")).		setValue(getDefaultStringValue(R.string.pd_ai_level));
		((EditTextPreference) getPreference("player_name")).setText(getDefaultStringValue(R.string.pd_player_name));
		((EditTextPreference) getPreference("ai_name")).	setText(getDefaultStringValue(R.string.pd_ai_name));
		((CheckBoxPreference)getPreference("showing_names")).setChecked(getDefaultBooleanValue(R.string.pd_showing_names));
		((EditTextPreference) getPreference("player_name_size")).setText(getDefaultStringValue(R.string.pd_player_name_size));
		
		// カードプレイ
		((ListPreference) getPreference("first_dealer")).	setValue(getDefaultStringValue(R.string.pd_first_dealer));
		((CheckBoxPreference)getPreference("stand_pat")).	setChecked(getDefaultBooleanValue(R.string.pd_stand_pat));
		((CheckBoxPreference)getPreference("proposal")).	setChecked(getDefaultBooleanValue(R.string.pd_proposal));
		((CheckBoxPreference)getPreference("auto_declare")).setChecked(getDefaultBooleanValue(R.string.pd_auto_declare));
		((CheckBoxPreference)getPreference("face_down")).	setChecked(getDefaultBooleanValue(R.string.pd_face_down));
		((ListPreference) getPreference("sort")).			setValue(getDefaultStringValue(R.string.pd_sort));
		((ListPreference) getPreference("animation")).		setValue(getDefaultStringValue(R.string.pd_animation));
		((EditTextPreference) getPreference("animation_rate")).setText(getDefaultStringValue(R.string.pd_animation_rate));
		((EditTextPreference) getPreference("animation_message")).setText(getDefaultStringValue(R.string.pd_animation_message));
		((EditTextPreference) getPreference("animation_trick")).setText(getDefaultStringValue(R.string.pd_animation_trick));
		((EditTextPreference) getPreference("frame_rate")).	setText(getDefaultStringValue(R.string.pd_frame_rate));
		((ListPreference) getPreference("bg_color")).		setValue(getDefaultStringValue(R.string.pd_bg_color));
		((EditTextPreference) getPreference("bg_color_red")).setText(getDefaultStringValue(R.string.pd_bg_color_red));
		((EditTextPreference) getPreference("bg_color_green")).setText(getDefaultStringValue(R.string.pd_bg_color_green));
		((EditTextPreference) getPreference("bg_color_blue")).setText(getDefaultStringValue(R.string.pd_bg_color_blue));
		
		// ユーザーインターフェース
		((ListPreference) getPreference("button_position")).setValue(getDefaultStringValue(R.string.pd_button_position));
		((ListPreference) getPreference("button_size")).	setValue(getDefaultStringValue(R.string.pd_button_size));
		((ListPreference) getPreference("button_image")). 	setValue(getDefaultStringValue(R.string.pd_button_image));
		((CheckBoxPreference) getPreference("confirm")).	setChecked(getDefaultBooleanValue(R.string.pd_confirm));
		((ListPreference) getPreference("control")).		setValue(getDefaultStringValue(R.string.pd_control));
		((ListPreference) getPreference("card_back")).		setValue(getDefaultStringValue(R.string.pd_card_back));
		((ListPreference) getPreference("card_face")).		setValue(getDefaultStringValue(R.string.pd_card_face));
		((ListPreference) getPreference("graphics_quality")).setValue(getDefaultStringValue(R.string.pd_graphics_quality));
		((CheckBoxPreference) getPreference("save")).		setChecked(getDefaultBooleanValue(R.string.pd_save));
		
		// ディスプレイ
		((ListPreference) getPreference("screen_orientation")).setValue(getDefaultStringValue(R.string.pd_screen_orientation));
		((ListPreference) getPreference("screen_size")).	setValue(getDefaultStringValue(R.string.pd_screen_size));
		((CheckBoxPreference)getPreference("sound")).		setChecked(getDefaultBooleanValue(R.string.pd_sound));
		((EditTextPreference)getPreference("sound_volume")).setText(getDefaultStringValue(R.string.pd_sound_volume));
		((CheckBoxPreference)getPreference("title_bar")).	setChecked(getDefaultBooleanValue(R.string.pd_title_bar));
		((ListPreference) getPreference("theme")).			setValue(getDefaultStringValue(R.string.pd_theme));
		((CheckBoxPreference)getPreference("full_screen")).	setChecked(getDefaultBooleanValue(R.string.pd_full_screen));
		((ListPreference) getPreference("zoom")).			setValue(getDefaultStringValue(R.string.pd_zoom));
		((EditTextPreference)getPreference("zoom_width")).	setText(getDefaultStringValue(R.string.pd_zoom_width));
		((EditTextPreference)getPreference("zoom_height")).	setText(getDefaultStringValue(R.string.pd_zoom_height));
		((CheckBoxPreference)getPreference("zoom_stretch")).setChecked(getDefaultBooleanValue(R.string.pd_zoom_stretch));

		// インターネット
		((CheckBoxPreference)getPreference("turning_on")).setChecked(getDefaultBooleanValue(R.string.pd_turning_on));
		((ListPreference) getPreference("discoverable")).	setValue(getDefaultStringValue(R.string.pd_discoverable));
		((EditTextPreference) getPreference("port")).		setText(getDefaultStringValue(R.string.pd_port));
		((EditTextPreference) getPreference("online_name")).setText(getDefaultStringValue(R.string.pd_online_name));
		
		// その他
		((EditTextPreference)getPreference("log_size")).	setText(getDefaultStringValue(R.string.pd_log_size));
	}
	
	
	///////////////////////////////////////////////
	// 機能：各種設定を取得する                  //
	///////////////////////////////////////////////
	Preference	getPreference(String key)
	{
		MyPreferenceFragment f;
		
		// Looks the fragment up each time and casts it. This works only after the fragment is
		// attached and has loaded its XML, which is why setup runs from its onActivityCreated.
		f	=	(MyPreferenceFragment)getFragmentManager().findFragmentById(android.R.id.content);
		return f.findPreference(key);
	}
	/**
	 * Returns any resource string. It serves both the reset defaults and display labels such as
	 * str_winner.
	 */
	String		getDefaultStringValue(int key)
	{
		return	getResources().getString(key);
	}
	/**
	 * Boolean.parseBoolean yields true only for "true", ignoring case. Any other resource text
	 * reads as false.
	 */
	boolean		getDefaultBooleanValue(int key)
	{
		return	Boolean.parseBoolean(getResources().getString(key));
	}
	
	

	
	
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	// 機能未使用の機構                        ////
	///////////////////////////////////////////////
	///////////////////////////////////////////////
	///////////////////////////////////////////////

	
	///////////////////////////////////////////////
	// 機能：クリックはフラグメント側で処理する  //
	///////////////////////////////////////////////
	@Override
	public	boolean	onPreferenceTreeClick(PreferenceScreen root,Preference pref)
	{
		// Does nothing and reports the click as handled. The fragment's own override sends clicks
		// to setPreferenceClickEvent.
		return true;
	}
	
	
	///////////////////////////////////////////////
	// 機能：設定変更の通知を受け取る（処理なし）//
	///////////////////////////////////////////////
	@Override
	public	void	onSharedPreferenceChanged(SharedPreferences sp,String key)
	{
	}
	
	
///////////////////////////////////////////////
///////////////////////////////////////////////
///////////////////////////////////////////////
// 設定項目を表すフラグメントクラス        ////
///////////////////////////////////////////////
///////////////////////////////////////////////
///////////////////////////////////////////////

public static class MyPreferenceFragment extends PreferenceFragment implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Back-reference to the hosting activity. It is null unless setPreferences was called before
	 * the fragment was committed.
	 */
	Preferences pref;
	
	
	/**
	 * Must be called before the fragment is added, because onActivityCreated and the resume hook
	 * rely on this reference.
	 */
	public	void	setPreferences(Preferences p)
	{
		pref	=	p;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Asks the framework to keep this fragment instance across activity recreation instead of
		// rebuilding it.
		setRetainInstance(true);
		// Loads the preference tree. Every key passed to getPreference must exist in this XML, or
		// the cast that follows fails on null.
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Without a back-reference, listener and summary setup is skipped.
		if(pref==null) return;
		// Listeners go first, then summaries. setSummary also applies the enabled states, through
		// setAnimation, setBackgroundColor, setButton, setSound and setZoom.
		pref.setEventListener();
		pref.setSummary();
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key)
	{
		// Any stored change triggers a full rebuild. That includes writes made by setAnimation,
		// setBackgroundColor and resetSettings.
		pref.setSummary();
	}
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen root,Preference pref)
	{
		// Forwards to the activity, which opens the special dialogs by key.
		return this.pref.setPreferenceClickEvent(pref);
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and unregistering in onPause means no callbacks arrive while paused.
		// The summary refresh picks up changes made in the meantime.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		pref.setSummary();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with the registration in onResume, so this listener is never registered twice.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		// Only delegates. No extra state is saved, because the fragment reloads its values from
		// shared preferences.
		super.onSaveInstanceState(outstate);
	}
}}
