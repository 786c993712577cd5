/*
 * Holds the game's user settings as plain fields, filled by load() from the app's default shared
 * preferences, where any missing key falls back to a default string read from the app's resources.
 * Most values are stored as strings and parsed to ints, booleans are read as booleans, and names
 * stay strings. The rest of the game reads them through getters. A second stand-pat/proposal pair,
 * filled by setNetValue() or its own setters, is returned by getNetStandPat()/getNetProposal()
 * only when netFlg is set or the opponent is not the CPU. clone() gives a field-by-field copy that
 * shares the same Context.
 */
package com.game.good.ecarte;

import android.content.Context;
import android.preference.PreferenceManager;

public class GameSettings implements Cloneable {
	/**
	 * The integer codes below are what the integer fields hold after load() parses the stored
	 * strings. Within a group they are not always sequential (for example BACKGROUND_CUSTOM is 34
	 * while the images run 100 to 109, and SORT_DISABLE sits between the sort orders), so compare
	 * against the named constant rather than relying on order or range.
	 */
	static final String APPLICATIN_NAME = "ecarte";
	static final String ONLINE_START_HOST = "game-server.example";
	static final int ONLINE_START_PORT = 14438;
	static final String ONLINE_GAME_NAME = "ecarte";
	static final int ONLINE_NOTIFY_INTERVAL = 15;
	static final int OPPONENT_AI = 1;				// CPU
	static final int OPPONENT_BLUETOOTH = 2;		// Bluetooth
	static final int OPPONENT_TCPIP = 3;			// TCP/IP
	static final int OPPONENT_ONLINE_PRIVATE = 4;	// オンライン:プライベート対戦
	static final int OPPONENT_ONLINE_PUBLIC = 5;	// オンライン:パブリック対戦
	static final int AI_LEVEL_1 = 10;
	static final int AI_LEVEL_2 = 20;
	static final int AI_LEVEL_X = 30;
	static final int FIRST_DEALER_ALTERNATE = 1;	// ゲーム毎に交代
	static final int FIRST_DEALER_PLAYER = 2;		// プレイヤー
	static final int FIRST_DEALER_AI = 3;			// AI
	static final int FIRST_DEALER_RANDOM = 4;		// ランダム
	static final int ANIMATION_VERY_SLOW = 10;
	static final int ANIMATION_SLOW = 20;
	static final int ANIMATION_MEDIUM = 30;
	static final int ANIMATION_FAST = 40;
	static final int ANIMATION_VERY_FAST = 50;
	static final int ANIMATION_DISABLE = 60;
	static final int ANIMATION_CUSTOM = 70;
	static final int THEME_DEFAULT = 1;
	static final int THEME_DEFAULT_LIGHT = 2;
	static final int THEME_DEFAULT_DAYNIGHT = 3;
	static final int THEME_BASE = 4;
	static final int THEME_HOLO = 5;
	static final int THEME_HOLO_LIGHT = 6;
	static final int THEME_MATERIAL = 7;
	static final int THEME_MATERIAL_LIGHT = 8;
	static final int BACKGROUND_DEFAULT = 1;
	static final int BACKGROUND_IMAGE1 = 100;
	static final int BACKGROUND_IMAGE2 = 101;
	static final int BACKGROUND_IMAGE3 = 102;
	static final int BACKGROUND_IMAGE4 = 103;
	static final int BACKGROUND_IMAGE5 = 104;
	static final int BACKGROUND_IMAGE6 = 105;
	static final int BACKGROUND_IMAGE7 = 106;
	static final int BACKGROUND_IMAGE8 = 107;
	static final int BACKGROUND_IMAGE9 = 108;
	static final int BACKGROUND_IMAGE10 = 109;
	static final int BACKGROUND_CUSTOM = 34;
	static final int BUTTON_POSITION_TOP = 1;
	static final int BUTTON_POSITION_BOTTOM = 2;
	static final int BUTTON_POSITION_DISABLE = 3;
	static final int BUTTON_SIZE_SMALL = 1;
	static final int BUTTON_SIZE_LARGE = 2;
	static final int BUTTON_IMAGE1 = 1;
	static final int BUTTON_IMAGE2 = 2;
	static final int CONTROL_TAP1 = 1;
	static final int CONTROL_TAP2 = 2;
	static final int CONTROL_TAP_AND_DRAG = 3;
	static final int CARD_BACK_IMAGE1 = 1;
	static final int CARD_BACK_IMAGE2 = 2;
	static final int CARD_BACK_IMAGE3 = 3;
	static final int CARD_BACK_IMAGE4 = 4;
	static final int CARD_BACK_IMAGE5 = 5;
	static final int CARD_BACK_IMAGE6 = 6;
	static final int CARD_BACK_IMAGE7 = 7;
	static final int CARD_BACK_IMAGE8 = 8;
	static final int CARD_BACK_IMAGE9 = 9;
	static final int CARD_BACK_IMAGE10 = 10;
	static final int CARD_BACK_IMAGE11 = 11;
	static final int CARD_BACK_IMAGE12 = 12;
	static final int CARD_BACK_IMAGE13 = 13;
	static final int CARD_BACK_IMAGE14 = 14;
	static final int CARD_BACK_IMAGE15 = 15;
	static final int CARD_BACK_IMAGE16 = 16;
	static final int CARD_FACE_IMAGE1 = 1;
	static final int CARD_FACE_IMAGE2 = 2;
	static final int CARD_FACE_IMAGE3 = 3;
	static final int CARD_FACE_IMAGE4 = 4;
	static final int SCREEN_AUTO = 1;
	static final int SCREEN_PORTRAIT1 = 2;
	static final int SCREEN_LANDSCAPE1 = 3;
	static final int SCREEN_PORTRAIT2 = 4;
	static final int SCREEN_LANDSCAPE2 = 5;
	static final int SCREEN_SIZE_AUTO_LAYOUT = 1;
	static final int SCREEN_SIZE_AUTO_LAYOUT_2 = 3;
	static final int SCREEN_SIZE_AUTO_DISPLAY = 2;
	static final int SORT_DISABLE = 5;
	static final int ASC_SORT_SUITS_RANKS = 1;
	static final int ASC_SORT_RANKS_SUITS = 2;
	static final int DEC_SORT_SUITS_RANKS = 3;
	static final int DEC_SORT_RANKS_SUITS = 4;
	static final int ASC_SORT_ALTERNATE_SUITS = 6;
	static final int DEC_SORT_ALTERNATE_SUITS = 7;
	static final int GRAPHICS_QUALITY_HIGH = 1;
	static final int GRAPHICS_QUALITY_LOW = 2;
	static final int ZOOM_STRETCH1 = 1;
	static final int ZOOM_STRETCH2 = 2;
	static final int ZOOM_DISABLE = 3;
	static final int ZOOM_CUSTOM = 4;
	/**
	 * getDiscoverableDuration turns these codes into seconds: 1 gives 120, 2 gives 180, 3 gives
	 * 240, 4 gives 300, and DISCOVERABLE_DISABLE gives 0.
	 */
	static final int DISCOVERABLE_120 = 1;
	static final int DISCOVERABLE_180 = 2;
	static final int DISCOVERABLE_240 = 3;
	static final int DISCOVERABLE_300 = 4;
	static final int DISCOVERABLE_DISABLE = 5;
	static final int LANGUAGE_AUTO = 1;
	static final int LANGUAGE_DEFAULT = 2;
	static final int LANGUAGE_JAPANESE = 3;
	/**
	 * Every preference read goes through this Context, both for the shared preferences and for the
	 * resource defaults, so it must be non-null before load() is called.
	 */
	Context context;
	int opponent;
	int aiLevel;
	String playerName;
	String aiName;
	boolean showingNames;
	int playerNameSize;
	int animationMessage;
	int animationTrick;
	boolean autoDeclare;
	boolean autoFaceDown;
	boolean save;
	boolean turningOn;
	String onlineName;
	int port;
	int logSize;

	int firstDealer;
	boolean standPat;
	boolean proposal;
	/**
	 * Copies of standPat and proposal kept apart from the loaded values; they are read instead of
	 * the loaded ones under the condition checked in getNetStandPat and getNetProposal.
	 */
	boolean netStandPat;
	boolean netProposal;
	/**
	 * When true, the net copies win even against a CPU opponent.
	 */
	boolean netFlg;
	int animation;
	int animationRate;
	int frameRate;
	int bgColor;
	/**
	 * Separate red, green and blue components loaded beside bgColor; each is read on its own and
	 * none is derived from bgColor here.
	 */
	int bgColorRed;
	int bgColorGreen;
	int bgColorBlue;
	int buttonPosition;
	int buttonSize;
	int buttonImage;
	boolean confirm;
	int control;
	int autoSort;
	int cardBack;
	int cardFace;
	int graphicsQuality;
	int screenOrientation;
	int screenSize;
	int theme;
	boolean fullScreen;
	boolean titleBar;
	boolean sound;
	int soundVolume;
	
	int zoom;
	/**
	 * Loaded together with zoom and zoomStretch; nothing in this class checks them against
	 * ZOOM_CUSTOM.
	 */
	int zoomWidth;
	int zoomHeight;
	boolean zoomStretch;
	int discoverable;
	int language;
	
	/**
	 * Only the context and netFlg are set here; every other field keeps its Java default (0, false
	 * or null) until load() runs, so getters called earlier return those defaults.
	 */
	public GameSettings(Context context) {
		this.context = context;
		netFlg = false;
	}
	
	/**
	 * Lets the caller force getNetStandPat and getNetProposal onto the net copies whatever the
	 * opponent setting is.
	 */
	public void setNetFlg(boolean net) {
		netFlg = net;
	}
	
	@Override
	public GameSettings clone() {
		GameSettings copy = null;
		
		try {
		    copy = (GameSettings) super.clone();
		} catch ( CloneNotSupportedException e ) {
		}
		
		return copy;
	}
	
	/**
	 * Each read is independent, so the order of lines does not matter. A stored integer setting
	 * that is not a number makes Integer.parseInt throw NumberFormatException, which leaves the
	 * fields above it updated and those below it unchanged.
	 */
	public void load() {
		opponent = getIntegerPreference("opponent", R.string.pd_opponent);
		aiLevel = getIntegerPreference("ai_level", R.string.pd_ai_level);
		playerName = getStringPreference("player_name", R.string.pd_player_name);
		aiName = getStringPreference("ai_name", R.string.pd_ai_name);
		showingNames = getBooleanPreference("showing_names", R.string.pd_showing_names);
		playerNameSize = getIntegerPreference("player_name_size", R.string.pd_player_name_size);
		firstDealer = getIntegerPreference("first_dealer", R.string.pd_first_dealer);
		standPat = getBooleanPreference("stand_pat", R.string.pd_stand_pat);
		proposal = getBooleanPreference("proposal", R.string.pd_proposal);
		autoDeclare = getBooleanPreference("auto_declare", R.string.pd_auto_declare);
		autoFaceDown = getBooleanPreference("face_down", R.string.pd_face_down);
		autoSort = getIntegerPreference("sort", R.string.pd_sort);
		animation = getIntegerPreference("animation", R.string.pd_animation);
		animationRate = getIntegerPreference("animation_rate", R.string.pd_animation_rate);
		animationMessage = getIntegerPreference("animation_message", R.string.pd_animation_message);
		animationTrick = getIntegerPreference("animation_trick", R.string.pd_animation_trick);
		frameRate = getIntegerPreference("frame_rate", R.string.pd_frame_rate);
		bgColor = getIntegerPreference("bg_color", R.string.pd_bg_color);
		bgColorRed = getIntegerPreference("bg_color_red", R.string.pd_bg_color_red);
		bgColorGreen = getIntegerPreference("bg_color_green", R.string.pd_bg_color_green);
		bgColorBlue = getIntegerPreference("bg_color_blue", R.string.pd_bg_color_blue);
		buttonPosition = getIntegerPreference("button_position", R.string.pd_button_position);
		buttonSize = getIntegerPreference("button_size", R.string.pd_button_size);
		buttonImage = getIntegerPreference("button_image", R.string.pd_button_image);
		confirm = getBooleanPreference("confirm", R.string.pd_confirm);
		control = getIntegerPreference("control", R.string.pd_control);
		cardBack = getIntegerPreference("card_back", R.string.pd_card_back);
		cardFace = getIntegerPreference("card_face", R.string.pd_card_face);
		graphicsQuality = getIntegerPreference("graphics_quality", R.string.pd_graphics_quality);
		save = getBooleanPreference("save", R.string.pd_save);
		screenOrientation = getIntegerPreference("screen_orientation", R.string.pd_screen_orientation);
		screenSize = getIntegerPreference("screen_size", R.string.pd_screen_size);
		sound = getBooleanPreference("sound", R.string.pd_sound);
		soundVolume = getIntegerPreference("sound_volume", R.string.pd_sound_volume);
		titleBar = getBooleanPreference("title_bar", R.string.pd_title_bar);
		theme = getIntegerPreference("theme", R.string.pd_theme);
		fullScreen = getBooleanPreference("full_screen", R.string.pd_full_screen);
		zoom = getIntegerPreference("zoom", R.string.pd_zoom);
		zoomWidth = getIntegerPreference("zoom_width", R.string.pd_zoom_width);
		zoomHeight = getIntegerPreference("zoom_height", R.string.pd_zoom_height);
		zoomStretch = getBooleanPreference("zoom_stretch", R.string.pd_zoom_stretch);
		turningOn = getBooleanPreference("turning_on", R.string.pd_turning_on);
		discoverable = getIntegerPreference("discoverable", R.string.pd_discoverable);
		port = getIntegerPreference("port", R.string.pd_port);
		onlineName = getStringPreference("online_name", R.string.pd_online_name);
		logSize = getIntegerPreference("log_size", R.string.pd_log_size);
		language = getIntegerPreference("language", R.string.pd_language);
	}
	
	/**
	 * Seeds the net copies from the local choices; call it after load(), or the copies hold
	 * whatever was there before.
	 */
	public void setNetValue() {
		netStandPat = standPat;
		netProposal = proposal;
	}
	
	/**
	 * Integer settings are kept as strings in the preferences. The resource default is passed as
	 * getString's fallback and the result is parsed, so an absent key with a default of "20"
	 * yields 20, which equals AI_LEVEL_2.
	 */
	int getIntegerPreference(String key, int id) {
		String value;
		
		value = context.getResources().getString(id);
		
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, value));
	}
	
	/**
	 * The default comes from a resource string, and Boolean.parseBoolean gives true only for
	 * "true" ignoring case; any other default text yields false when the key is absent.
	 */
	boolean getBooleanPreference(String key, int id) {
		String value;
		
		value = context.getResources().getString(id);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, Boolean.parseBoolean(value));
	}
	
	/**
	 * Returns the stored text unchanged, or the resource default when the key is absent.
	 */
	String getStringPreference(String key, int id) {
		String value;
		
		value = context.getResources().getString(id);
		
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, value);
	}

	public int getOpponent() {
		return opponent;
	}

	public int getAILevel() {
		return aiLevel;
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getAIName() {
		return aiName;
	}

	public boolean getShowingNames() {
		return showingNames;
	}

	public int getPlayerNameSize() {
		return playerNameSize;
	}

	public int getFirstDealer() {
		return firstDealer;
	}

	public boolean getStandPat() {
		return standPat;
	}

	public boolean getProposal() {
		return proposal;
	}

	public boolean getAutoDeclare() {
		return autoDeclare;
	}

	public boolean getAutoFaceDown() {
		return autoFaceDown;
	}

	public int getAutoSort() {
		return autoSort;
	}

	public int getAnimation() {
		return animation;
	}

	public int getAnimationRate() {
		return animationRate;
	}

	public int getAnimationMessage() {
		return animationMessage;
	}

	public int getAnimationTrick() {
		return animationTrick;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getBackgroundColor() {
		return bgColor;
	}

	public int getBackgroundColorRed() {
		return bgColorRed;
	}
	
	public int getBackgroundColorGreen() {
		return bgColorGreen;
	}
	
	public int getBackgroundColorBlue() {
		return bgColorBlue;
	}
	
	public int getButtonPosition() {
		return buttonPosition;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public int getButtonImage() {
		return buttonImage;
	}

	public boolean getConfirm() {
		return confirm;
	}

	public int getControl() {
		return control;
	}

	public int getCardBack() {
		return cardBack;
	}

	public int getCardFace() {
		return cardFace;
	}

	public int getGraphicsQuality() {
		return graphicsQuality;
	}

	public boolean getSave() {
		return save;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public boolean getSound() {
		return sound;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public boolean getTitleBar() {
		return titleBar;
	}

	public int getTheme() {
		return theme;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public int getZoom() {
		return zoom;
	}

	public int getZoomWidth() {
		return zoomWidth;
	}

	public int getZoomHeight() {
		return zoomHeight;
	}

	public boolean getZoomStretch() {
		return zoomStretch;
	}

	public boolean getTurningOn() {
		return turningOn;
	}

	public int getDiscoverable() {
		return discoverable;
	}
	
	/**
	 * Converts the stored code to seconds, for example discoverable 3 gives 240. Any code not
	 * listed, including 0 before load(), falls to the default branch and gives 0, the same as
	 * DISCOVERABLE_DISABLE.
	 */
	public int getDiscoverableDuration() {
		int duration;
		
		switch (discoverable) {
		case DISCOVERABLE_120:
			duration = 120;
			break;
		case DISCOVERABLE_180:
			duration = 180;
			break;
		case DISCOVERABLE_240:
			duration = 240;
			break;
		case DISCOVERABLE_300:
			duration = 300;
			break;
		case DISCOVERABLE_DISABLE:
		default:
			duration = 0;
			break;
		}
		
		return duration;
	}

	public int getPort() {
		return port;
	}

	public String getOnlineName() {
		// onlineName is null before load() or after setOnlineName(null), and callers get an empty
		// string instead.
		if (onlineName == null) {
			return "";
		}
		
		return onlineName;
	}
	
	/**
	 * Changes only this in-memory value; nothing here writes it back to the preferences.
	 */
	public void setOnlineName(String name) {
		onlineName= name;
	}

	public int getLogSize() {
		return logSize;
	}

	public int getLanguage() {
		return language;
	}

	/**
	 * Overrides the value that setNetValue copied from standPat.
	 */
	public void setNetStandPat(boolean standPat) {
		netStandPat = standPat;
	}

	public boolean getNetStandPat() {
		// The loaded standPat is returned only when netFlg is false and the opponent is
		// OPPONENT_AI. For example, opponent OPPONENT_BLUETOOTH returns netStandPat even with
		// netFlg false, and opponent 0 before load() does the same.
		if (netFlg || opponent != OPPONENT_AI) {
			return netStandPat;
		} else {
			return standPat;
		}
	}

	/**
	 * Overrides the value that setNetValue copied from proposal.
	 */
	public void setNetProposal(boolean proposal) {
		netProposal = proposal;
	}

	public boolean getNetProposal() {
		// Same choice as getNetStandPat: the loaded proposal is used only for a CPU opponent with
		// netFlg false, and in every other case the net copy is returned.
		if (netFlg || opponent != OPPONENT_AI) {
			return netProposal;
		} else {
			return proposal;
		}
	}
}
