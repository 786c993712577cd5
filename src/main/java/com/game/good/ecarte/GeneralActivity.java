/*
 * Hosts the game screen. onCreate loads GameSettings and applies language and theme before
 * inflating the layout. It then wires the button bar, and later the options menu built in
 * onPrepareOptionsMenu, to clickMenu, and restores a saved game into Main. onResume and onPause
 * start and stop the table's thread, the online notifier and any network link, and onPause writes
 * the save data. Game-changing steps run inside synchronized(main). A replay mode swaps in a log's
 * settings and shows the replay half of the buttons. Preferences results return through
 * onActivityResult, which either reapplies settings or recreates the screen.
 */
package com.game.good.ecarte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import ads.AdManager;

/**
 * The game's screen: a title row, the table (Main), the button bar and a place for a banner.
 */
public class GeneralActivity extends Activity implements View.OnClickListener {
	/**
	 * Read from a Preferences result to start a replay of the named log file; exitReplay also
	 * sends both extras when reopening Preferences on that log.
	 */
	public static final String INTENT_KEY_REPLAY = "replay";
	public static final String INTENT_KEY_REPLAY_FILENAME = "replay_filename";
	/**
	 * When true in Preferences' result, the screen is recreated instead of having its settings
	 * reapplied.
	 */
	public static final String INTENT_KEY_RESTART = "restart";
	/**
	 * Every Preferences launch uses this code, and onActivityResult does not check it.
	 */
	static final int REQUEST_PREFERENCES = 1;
	// the game's items, then MENU_GAME_COUNT on the replay's
	static final int[] MENU_ID = {R.id.menu_newgame, R.id.menu_opponents, R.id.menu_rules, R.id.menu_settings,
		R.id.menu_replay_play, R.id.menu_replay_back, R.id.menu_replay_next, R.id.menu_replay_exit};
	/**
	 * Entries below this index in MENU_ID and MENU_TITLE are game items shown outside replay; the
	 * rest appear only in replay. The two arrays must stay aligned by index.
	 */
	static final int MENU_GAME_COUNT = 4;
	static final int[] MENU_TITLE = {R.string.menu_newgame, R.string.menu_opponents, R.string.menu_rules, R.string.menu_settings,
		R.string.menu_replay_play, R.string.menu_replay_back, R.string.menu_replay_next, R.string.menu_replay_exit};

	/**
	 * Bound to the main looper, so setShowBanner can be called from any thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	GameSettings settings;
	Main main;
	AdManager ad;
	boolean replayMode;
	/**
	 * Kept so exitReplay can hand the same log file back to Preferences.
	 */
	String replayFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		settings = new GameSettings(this);
		settings.load();
		// Language and theme are set before setContentView so the inflated views use them.
		setLanguage();
		setTheme(getThemeResource(settings.getTheme()));
		setContentView(R.layout.game);
		ad = new AdManager(this, (ViewGroup)findViewById(R.id.banner));
		// Each MENU_ID entry must exist as a view in R.layout.game; the buttons and the options
		// menu share these ids.
		for(int id : MENU_ID){
			findViewById(id).setOnClickListener(this);
		}
		main = (Main)findViewById(R.id.main);
		main.init(this, settings);
		applySettings();
		PanelView vPanel = main.vPanel;
		// System data loads first. A fresh deal and computer player are set up next, and they are
		// replaced by the saved game only when one should be kept and its log file exists.
		main.save.loadSystemData();
		vPanel.initNewgame(false);
		vPanel.initBrain();
		if(vPanel.isSaved() && main.log.existSaveFile()){
			main.log.loadData();
			main.save.loadData();
		}
		vPanel.setTitleBar();
		if(vPanel.checkNet()){
			vPanel.startNet();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		Surface surface = main.getHolder().getSurface();
		// The drawing thread starts here only if the surface already exists.
		if(surface != null && surface.isValid()){
			main.vPanel.startThread();
		}
		// A new notifier is made on every resume; onPause stops it and clears the field.
		main.vPanel.onlineNotify = new NetOnlineNotify(main);
		if(main.net != null){
			main.net.resume();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		main.vPanel.stopThread();
		main.vPanel.onlineNotify.stop();
		main.vPanel.onlineNotify = null;
		if(main.net != null){
			main.net.pause();
		}
		// Outside replay, the running animation is ended and the game saved if it should be kept.
		// During replay, Main holds the log's data and startReplay has already saved the game, so
		// only system data is written.
		synchronized(main){
			if(!replayMode){
				main.vPanel.endAnimation();
				if(main.vPanel.isSaved()){
					main.save.saveData();
					main.log.saveData();
				}
			}
			main.save.saveSystemData();
		}
	}

	// the network connection ends with the screen
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(main.net != null){
			main.net.clean();
		}
	}

	// the way Preferences.setLanguage applies the language setting
	void setLanguage(){
		Locale locale = Resources.getSystem().getConfiguration().locale;
		// LANGUAGE_AUTO, and any unmatched value, keeps the system locale.
		switch(settings.getLanguage()){
		case GameSettings.LANGUAGE_AUTO:
			break;
		case GameSettings.LANGUAGE_DEFAULT:
			locale = Locale.ENGLISH;
			break;
		case GameSettings.LANGUAGE_JAPANESE:
			locale = Locale.JAPANESE;
			break;
		}
		// Both the process default and this activity's resources are switched, so string lookups
		// and locale-dependent formatting agree.
		Locale.setDefault(locale);
		Configuration conf = getResources().getConfiguration();
		conf.locale = locale;
		getResources().updateConfiguration(conf, null);
	}

	/**
	 * Any unknown theme code gets DeviceDefault.
	 */
	static int getThemeResource(int theme){
		switch(theme){
		case GameSettings.THEME_DEFAULT_LIGHT:
			return android.R.style.Theme_DeviceDefault_Light;
		case GameSettings.THEME_DEFAULT_DAYNIGHT:
			return android.R.style.Theme_DeviceDefault_DayNight;
		case GameSettings.THEME_BASE:
			return android.R.style.Theme;
		case GameSettings.THEME_HOLO:
			return android.R.style.Theme_Holo;
		case GameSettings.THEME_HOLO_LIGHT:
			return android.R.style.Theme_Holo_Light;
		case GameSettings.THEME_MATERIAL:
			return android.R.style.Theme_Material;
		case GameSettings.THEME_MATERIAL_LIGHT:
			return android.R.style.Theme_Material_Light;
		}
		return android.R.style.Theme_DeviceDefault;
	}

	/**
	 * Any other code lets the system choose the orientation.
	 */
	static int getOrientationRequest(int screenOrientation){
		switch(screenOrientation){
		case GameSettings.SCREEN_PORTRAIT1:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case GameSettings.SCREEN_LANDSCAPE1:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case GameSettings.SCREEN_PORTRAIT2:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case GameSettings.SCREEN_LANDSCAPE2:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	// what the settings change on this screen and the table
	void applySettings(){
		setRequestedOrientation(getOrientationRequest(settings.getScreenOrientation()));
		if(settings.getFullScreen()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		findViewById(R.id.title_row).setVisibility(settings.getTitleBar() ? View.VISIBLE : View.GONE);
		ViewGroup root = (ViewGroup)findViewById(R.id.game_root);
		View bar = findViewById(R.id.button_bar);
		// The bar is removed and re-added to move it: index 1 when the position is top, otherwise
		// index 2, in the child order of game_root. When the position is disabled, the bar is
		// placed at 2 and hidden.
		root.removeView(bar);
		root.addView(bar, settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP ? 1 : 2);
		bar.setVisibility(settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE ? View.GONE : View.VISIBLE);
		for(int id : MENU_ID){
			Button button = (Button)findViewById(id);
			// 20sp for the large button size, 12sp otherwise.
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getButtonSize() == GameSettings.BUTTON_SIZE_LARGE ? 20 : 12);
			button.setBackgroundColor(settings.getButtonImage() == GameSettings.BUTTON_IMAGE2 ? 0xff37474f : 0xff1b5e20);
			button.setTextColor(0xffffffff);
		}
		setButtonBar();
	}

	// the art and table size for changed settings (Main.init makes them at start; the sound
	// manager reads its settings when it plays)
	void reloadTable(){
		// The panel's components and bitmaps are rebuilt once the new BitmapManager exists.
		main.bmpManager = new BitmapManager(this, settings);
		main.vPanel.initComponent();
		main.vPanel.initBitmap();
		// Width is 0 before the view's first layout; sizing is skipped then.
		if(main.getWidth() > 0){
			main.setSize(main.getWidth(), main.getHeight());
		}
	}

	void setButtonBar(){
		for(int i=0;i<MENU_ID.length;i++){
			// A button is shown when the replay state matches its half. For example, outside
			// replay, i = 2 is shown (2 >= 4 is false) and i = 5 is hidden.
			findViewById(MENU_ID[i]).setVisibility(replayMode == (i >= MENU_GAME_COUNT) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Items are added in onPrepareOptionsMenu, which runs each time the menu opens, so the
		// items and their enabled states follow the current mode.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		menu.clear();
		for(int i=0;i<MENU_ID.length;i++){
			if(replayMode == (i >= MENU_GAME_COUNT)){
				menu.add(0, MENU_ID[i], i, MENU_TITLE[i]).setEnabled(checkMenu(MENU_ID[i]));
			}
		}
		return true;
	}

	/**
	 * Only the three replay controls can be disabled; every other id passes.
	 */
	boolean checkMenu(int id){
		if(id == R.id.menu_replay_play){
			return main.vPanel.checkReplayPlay();
		}else if(id == R.id.menu_replay_back){
			return main.vPanel.checkReplayBack();
		}else if(id == R.id.menu_replay_next){
			return main.vPanel.checkReplayNext();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		clickMenu(item.getItemId());
		return true;
	}

	public void onClick(View view){
		clickMenu(view.getId());
	}

	void clickMenu(int id){
		PanelView vPanel = main.vPanel;
		// Buttons are never disabled, so this check also drops clicks on them when an action is
		// not allowed.
		if(!checkMenu(id)){ return; }
		synchronized(main){
			if(id == R.id.menu_newgame){
				clickNewgame();
			}else if(id == R.id.menu_opponents){
				vPanel.clickOpponents();
			}else if(id == R.id.menu_rules){
				vPanel.clickRules();
			}else if(id == R.id.menu_settings){
				startActivityForResult(new Intent(this, Preferences.class), REQUEST_PREFERENCES);
			}else if(id == R.id.menu_replay_play){
				vPanel.clickReplayPlay();
			}else if(id == R.id.menu_replay_back){
				vPanel.clickReplayBack();
			}else if(id == R.id.menu_replay_next){
				vPanel.clickReplayNext();
			}else if(id == R.id.menu_replay_exit){
				exitReplay();
			}
		}
	}

	void clickNewgame(){
		// No confirmation is asked when the setting is off or no game is in progress.
		if(!settings.getConfirm() || main.engine.getState() == GameEngine.STATE_NONE){
			newgame();
			return;
		}
		new AlertDialog.Builder(this)
			.setMessage(R.string.str_newgame_confirm)
			.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// The dialog's click arrives later, outside clickMenu's lock, so it takes the
					// lock itself.
					synchronized(main){
						newgame();
					}
				}
			})
			.setNegativeButton(R.string.str_no, null)
			.show();
	}

	// against a network opponent the connection starts anew, as choosing that opponent again does
	void newgame(){
		// A network game restarts through setOpponents with the current choice instead of newgame.
		if(main.vPanel.checkNet()){
			main.vPanel.setOpponents(settings.getOpponent(), settings.getAILevel());
		}else{
			main.vPanel.newgame();
		}
	}

	@Override
	public void onBackPressed(){
		if(replayMode){
			exitReplay();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Read before settings.load() so the changes made in Preferences can be detected.
		int theme = settings.getTheme();
		int opponent = settings.getOpponent();
		int aiLevel = settings.getAILevel();
		settings.load();
		// && binds before ||, so the screen is recreated when the restart extra is true or the
		// theme changed. A theme only takes effect in onCreate.
		if(data != null && data.getBooleanExtra(INTENT_KEY_RESTART, false)
			|| theme != settings.getTheme()){
			recreate();
			return;
		}
		synchronized(main){
			applySettings();
			reloadTable();
			// A requested replay takes precedence over a change of opponent.
			if(data != null && data.getBooleanExtra(INTENT_KEY_REPLAY, false)){
				startReplay(data.getStringExtra(INTENT_KEY_REPLAY_FILENAME));
			}else if(opponent != settings.getOpponent()
				|| (opponent == GameSettings.OPPONENT_AI && aiLevel != settings.getAILevel())){
				// as the same choice in the Opponents dialog
				main.vPanel.setOpponents(settings.getOpponent(), settings.getAILevel());
			}
			main.vPanel.drawView();
		}
	}

	// the game in play is kept in the save files while the log replays
	void startReplay(String fileName){
		// The game in play is written to the save files before the log is loaded over it;
		// exitReplay reads them back.
		main.vPanel.endAnimation();
		main.save.saveData();
		main.log.saveData();
		replayFileName = fileName;
		main.log.loadDataByFileName(fileName);
		// Only Main's settings are switched to the log's; this activity's settings stay as they
		// are, and exitReplay puts them back.
		main.settings = main.log.data.getGameSettings(settings);
		replayMode = true;
		main.vPanel.initNewgame(false);
		main.vPanel.state = 0;
		setButtonBar();
		main.vPanel.setTitleBar();
	}

	// back to the game as it was, and to the log's dialog in Preferences
	void exitReplay(){
		replayMode = false;
		main.settings = settings;
		main.vPanel.initAnimation();
		main.vPanel.initNewgame(false);
		main.vPanel.initBrain();
		main.vPanel.state = 0;
		// The game is restored only if the log's save file exists. If the game should not be kept,
		// the files written by startReplay are deleted.
		if(main.log.existSaveFile()){
			main.log.loadData();
			main.save.loadData();
		}
		if(!main.vPanel.isSaved()){
			main.save.deleteData();
			main.log.deleteSaveFile();
		}
		setButtonBar();
		main.vPanel.setTitleBar();
		// Preferences reopens on the same log; its result returns to onActivityResult.
		Intent intent = new Intent(this, Preferences.class);
		intent.putExtra(INTENT_KEY_REPLAY, true);
		intent.putExtra(INTENT_KEY_REPLAY_FILENAME, replayFileName);
		startActivityForResult(intent, REQUEST_PREFERENCES);
	}

	boolean isReplayMode(){
		return replayMode;
	}

	void showTitleBarCenterText(String text){
		((TextView)findViewById(R.id.title_center)).setText(text);
	}

	void showTitleBarRightText(String text){
		((TextView)findViewById(R.id.title_right)).setText(text);
	}

	/**
	 * Posted to the main looper, so callers on other threads can toggle the banner.
	 */
	void setShowBanner(final boolean show){
		handler.post(new Runnable(){
			public void run(){
				ad.setShowBanner(show);
			}
		});
	}

	void loadInterstitial(){
		ad.loadInterstitial();
	}

	void showInterstitial(){
		ad.showInterstitial();
	}
}
