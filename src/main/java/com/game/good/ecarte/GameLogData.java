package com.game.good.ecarte;

import com.game.good.common.Common;

import java.util.ArrayList;

/** Game Log Data class */
public class GameLogData {
  /** delimiter between name values */
  final static String DELIM_NAME = "\t";

  /** delimiter between values */
  final static String DELIM_VALUE = ",";

  /** delimiter between parameters */
  final static String DELIM_PARAM = "=";

  /** play */
  final static String VALUE_PLAY = "play";

  /** propose */
  final static String VALUE_PROPOSE = "propose";

  /** accept */
  final static String VALUE_ACCEPT = "accept";

  /** refuse */
  final static String VALUE_REFUSE = "refuse";

  /** trump king */
  final static String VALUE_TRUMP_KING = "trump_king";

  /** stand */
  final static String VALUE_STAND = "stand";

  /** data type: null */
  final static String DATA_NULL = "d:null";

  /** data type: layout */
  final static String DATA_LAYOUT = "d:layout";

  /** data type: int */
  final static String DATA_INT = "d:int";

  /** data type: boolean */
  final static String DATA_BOOL = "d:bool";

  /** data type: string */
  final static String DATA_STRING = "d:string";

  /** data type: card */
  final static String DATA_CARD = "d:card";

  /** data type: card list */
  final static String DATA_CARD_LIST = "d:card_list";

  /** data type: debug */
  final static String DATA_DEBUG = "d:debug";

  /** key: log size */
  final static String KEY_LOG_SIZE = "log_size";

  /** key: opponent */
  final static String KEY_OPPONENT = "opponent";

  /** key: AI level */
  final static String KEY_AI_LEVEL = "ai_level";

  /** key: first dealer */
  final static String KEY_FIRST_DEALER = "first_dealer";

  /** key: stand pat */
  final static String KEY_STAND_PAT = "stand_pat";

  /** key: proposal */
  final static String KEY_PROPOSAL = "proposal";

  /** key: max deal */
  final static String KEY_MAX_DEAL = "max_deal";

  /** key: dealer */
  final static String KEY_DEALER = "dealer";

  /** key: date */
  final static String KEY_DATE = "date";

  /** key: player number */
  final static String KEY_PLAYER_NUMBER = "player_number";

  /** key: name list */
  final static String KEY_NAME_LIST = "name_list";

  /** key: score list */
  final static String KEY_SCORE_LIST = "score_list";

  /** key: rank list */
  final static String KEY_RANK_LIST = "rank_list";

  /** key: winner list */
  final static String KEY_WINNER_LIST = "winner_list";

  /** log size setting */
  int logSize;

  /** opponent setting */
  int opponent;

  /** AI level setting */
  int aiLevel;

  /** first dealer setting */
  int firstDealer;

  /** stand pat setting for network play */
  boolean standPat;

  /** proposal setting for network play */
  boolean proposal;

  /** name list */
  String[] nameList = new String[2];

  /** score list */
  String[] scoreList = new String[2];

  /** rank list */
  int[] rankList = new int[2];

  /** winner list */
  boolean[] winnerList = new boolean[2];

  /** max deal count */
  int maxDeal = 0;

  /** current dealer */
  int dealer = GameEngine.NOPLAYER;

  /** play start date */
  String date = "";

  /** player number */
  int playerNumber = 0;

  /** data list */
  ArrayList<String> dataList;

  /** Constructor */
  public GameLogData() {
    // Both arrays have two slots: slot 0 for position 1 (south) and slot 1 for position 2.
    // getPlayerIndex maps positions to slots.
    for(int i = 0; i < 2; i++) {
      nameList[i] = "";
      scoreList[i] = "";
      rankList[i] = 0;
      winnerList[i] = false;
    }
    dataList = new ArrayList<String>();
  }

  /** Set game settings
   * @param settings game settings
   */
  public void setGameSettings(GameSettings settings) {
    // These fields are written back out as settings lines by getDataString.
    logSize = settings.logSize;
    opponent = settings.opponent;
    aiLevel = settings.aiLevel;
    firstDealer = settings.firstDealer;
    standPat = settings.getNetStandPat();
    proposal = settings.getNetProposal();
  }

  /** Get game settings
   * @param oldSettings old game settings
   * @return game settings
   */
  public GameSettings getGameSettings(GameSettings oldSettings) {
    // Assignments go to the result of oldSettings.clone(). opponent and control are always set to
    // 1, whatever opponent value was logged, and logSize is not restored.
    GameSettings settings = oldSettings.clone();
    settings.opponent = GameSettings.OPPONENT_AI;
    settings.aiLevel = aiLevel;
    settings.firstDealer = firstDealer;
    settings.standPat = standPat;
    settings.proposal = proposal;
    settings.control = GameSettings.CONTROL_TAP1;

    //replace auto sort mode 5 with mode 3
    if(settings.autoSort == GameSettings.SORT_DISABLE) {
      // Mode 5 is never passed on from here; any other autoSort value is kept.
      settings.autoSort = GameSettings.DEC_SORT_SUITS_RANKS;
    }

    return settings;
  }

  /** Set max deal count
   * @param maxDeal max deal count
   */
  public void setMaxDeal(int maxDeal) {
    this.maxDeal = maxDeal;
  }

  /** Get max deal count
   * @return max deal count
   */
  public int getMaxDeal() {
    return maxDeal;
  }

  /** Set dealer
   * @param dealer dealer
   */
  public void setDealer(int dealer) {
    this.dealer = dealer;
  }

  /** Get dealer
   * @return dealer
   */
  public int getDealer() {
    return dealer;
  }

  /** Set date
   * @param date date
   */
  public void setDate(String date) {
    this.date = date;
  }

  /** Get date
   * @return date
   */
  public String getDate() {
    return date;
  }

  /** Set player number
   * @param playerNumber player number
   */
  public void setPlayerNumber(int playerNumber) {
    this.playerNumber = playerNumber;
  }

  /** Get player number
   * @return player number
   */
  public int getPlayerNumber() {
    return playerNumber;
  }

  /** Set rank for south
   * @param rank rank for south
   */
  public void setRankS(int rank) {
    // South is position 1, stored in slot 0.
    int playerIndex = getPlayerIndex(GameEngine.PLAYERS);
    rankList[playerIndex] = rank;
  }

  /** Get rank for south
   * @return rank for south
   */
  public int getRankS() {
    int playerIndex = getPlayerIndex(GameEngine.PLAYERS);
    return rankList[playerIndex];
  }

  /** Set winner for south
   * @param winner winner or not
   */
  public void setWinS(boolean winner) {
    int playerIndex = getPlayerIndex(GameEngine.PLAYERS);
    winnerList[playerIndex] = winner;
  }

  /** Get winner for south
   * @return {@code true} if winner, {@code false} else
   */
  public boolean getWinS() {
    int playerIndex = getPlayerIndex(GameEngine.PLAYERS);
    return winnerList[playerIndex];
  }

  /** Set name
   * @param position card game position
   * @param name name
   */
  public void setName(int position, String name) {
    // position must be 1 or 2. getPlayerIndex gives -1 for anything else, which is not a valid
    // array index.
    int playerIndex = getPlayerIndex(position);
    nameList[playerIndex] = name;
  }

  /** Get name
   * @param position card game position
   * @return name
   */
  public String getName(int position) {
    int playerIndex = getPlayerIndex(position);
    return nameList[playerIndex];
  }

  /** Set score
   * @param position card game position
   * @param score score
   */
  public void setScore(int position, String score) {
    int playerIndex = getPlayerIndex(position);
    scoreList[playerIndex] = score;
  }

  /** Get score
   * @param position card game position
   * @return score
   */
  public String getScore(int position) {
    int playerIndex = getPlayerIndex(position);
    return scoreList[playerIndex];
  }

  /** Set rank
   * @param position card game position
   * @param rank rank
   */
  public void setRank(int position, int rank) {
    int playerIndex = getPlayerIndex(position);
    rankList[playerIndex] = rank;
  }

  /** Get rank
   * @param position card game position
   * @return rank
   */
  public int getRank(int position) {
    int playerIndex = getPlayerIndex(position);
    return rankList[playerIndex];
  }

  /** Set winner
   * @param position card game position
   * @param winner winner or not
   */
  public void setWinner(int position, boolean winner) {
    int playerIndex = getPlayerIndex(position);
    winnerList[playerIndex] = winner;
  }

  /** Get winner
   * @param position card game position
   * @return {@code true} if winner, {@code false} else
   */
  public boolean getWinner(int position) {
    int playerIndex = getPlayerIndex(position);
    return winnerList[playerIndex];
  }

  /** Set data list
   * @param dataList log data list
   */
  public void setDataList(ArrayList<String> dataList) {
    // Keeps the given list itself, so later changes to it change this log.
    this.dataList = dataList;
  }

  /** Get data list
   * @return data list
   */
  public ArrayList<String> getDataList() {
    return dataList;
  }

  /** Add data
   * @param key key
   * @param value value
   */
  public void addData(String key, Object value) {
    //do not save log
    if(logSize == 0) {
      // With logging off nothing is recorded, so the log stays empty and a saved file holds only
      // settings lines.
      return;
    }

    // Stays empty for DATA_NULL and for any key not handled below; the entry is still added under
    // that key.
    String strData = "";

    //null
    if(key.equals(DATA_NULL)) {
    }
    //layout
    else if(key.equals(DATA_LAYOUT)) {
      // Each branch casts value to the type its key names, so a mismatched value throws
      // ClassCastException.
      strData = ((CardLayout)value).pile.getDataString();
    }
    //int
    else if(key.equals(DATA_INT)) {
      strData = String.valueOf(((Integer)value).intValue());
    }
    //boolean
    else if(key.equals(DATA_BOOL)) {
      strData = Common.convertBooleanToString(((Boolean)value).booleanValue());
    }
    //string
    else if(key.equals(DATA_STRING)) {
      strData = String.valueOf(value);
    }
    //card
    else if(key.equals(DATA_CARD)) {
      strData = ((Card)value).getDataString();
    }
    //card list
    else if(key.equals(DATA_CARD_LIST)) {
      strData = convertCardArrayToString((Card[])value);
    }
    //debug
    else if(key.equals(DATA_DEBUG)) {
      // Debug entries are stored and saved, but setDataString does not re-add DATA_DEBUG lines, so
      // they are absent after reloading.
      strData = value.toString();
    }

    //add data
    dataList.add(getDataString(key, strData));
  }

  /** Get data
   * @param index data index
   * @return data
   */
  public String getData(int index) {
    return dataList.get(index);
  }

  /** Get key
   * @param index data index
   * @return key
   */
  public String getKey(int index) {
    // Each entry is stored as the key, DELIM_PARAM, then the value, as built by getDataString(key,
    // value).
    String dataString = dataList.get(index);
    String[] dataArray = getDataArray(dataString);
    return dataArray[0];
  }

  /** Get value
   * @param index data index
   * @return value
   */
  public Object getValue(int index) {
    // Builds a fresh object from the stored text on every call, so changes to a returned card or
    // layout do not affect the log.
    String dataString = dataList.get(index);
    String[] dataArray = getDataArray(dataString);
    String key = dataArray[0];
    String value = dataArray[1];

    //null
    if(key.equals(DATA_NULL)) {
      return null;
    }
    //layout
    else if(key.equals(DATA_LAYOUT)) {
      CardPile pile = new CardPile();
      pile.setDataString(value);
      CardLayout layout = new CardLayout();
      layout.setLayout(pile.getCardList());
      return layout;
    }
    //int
    else if(key.equals(DATA_INT)) {
      // Integer.valueOf throws NumberFormatException for a non-numeric value.
      return Integer.valueOf(value);
    }
    //boolean
    else if(key.equals(DATA_BOOL)) {
      return Common.convertStringToBoolean(value);
    }
    //string
    else if(key.equals(DATA_STRING)) {
      return value;
    }
    //card
    else if(key.equals(DATA_CARD)) {
      Card card = new Card();
      card.setDataString(value);
      return card;
    }
    //card list
    else if(key.equals(DATA_CARD_LIST)) {
      return convertStringToCardArray(dataArray[1]);
    }
    //debug
    else if(key.equals(DATA_DEBUG)) {
      return dataArray[1];
    }

    // Unknown keys give null, the same as DATA_NULL.
    return null;
  }

  /** Get key list
   * @return key list
   */
  public String[] getKeyList() {
    // Sets the order of the settings lines in a saved file. Reading does not depend on it, since
    // setDataString dispatches on the key.
    return new String[] {
      KEY_LOG_SIZE,
      KEY_OPPONENT,
      KEY_AI_LEVEL,
      KEY_FIRST_DEALER,
      KEY_STAND_PAT,
      KEY_PROPOSAL,
      KEY_MAX_DEAL,
      KEY_DEALER,
      KEY_DATE,
      KEY_PLAYER_NUMBER,
      KEY_NAME_LIST,
      KEY_SCORE_LIST,
      KEY_RANK_LIST,
      KEY_WINNER_LIST,
    };
  }

  /** Get data string by key
   * @param key key
   * @return data string
   */
  public String getDataString(String key) {
    // An unknown key gives an empty value, for example "x=". Names are joined by tabs and scores
    // by commas, so those characters must not occur inside a name or score.
    String value = key.equals(KEY_LOG_SIZE)        ? String.valueOf(logSize) :
                   key.equals(KEY_OPPONENT)        ? String.valueOf(opponent) :
                   key.equals(KEY_AI_LEVEL)        ? String.valueOf(aiLevel) :
                   key.equals(KEY_FIRST_DEALER)    ? String.valueOf(firstDealer) :
                   key.equals(KEY_STAND_PAT)       ? Common.convertBooleanToString(standPat) :
                   key.equals(KEY_PROPOSAL)        ? Common.convertBooleanToString(proposal) :
                   key.equals(KEY_MAX_DEAL)        ? String.valueOf(maxDeal) :
                   key.equals(KEY_DEALER)          ? String.valueOf(dealer) :
                   key.equals(KEY_DATE)            ? date :
                   key.equals(KEY_PLAYER_NUMBER)   ? String.valueOf(playerNumber) :
                   key.equals(KEY_NAME_LIST)       ? Common.joinStringArray(nameList, DELIM_NAME) :
                   key.equals(KEY_SCORE_LIST)      ? Common.joinStringArray(scoreList, DELIM_VALUE) :
                   key.equals(KEY_RANK_LIST)       ? Common.joinIntegerArray(rankList, DELIM_VALUE) :
                   key.equals(KEY_WINNER_LIST)     ? Common.joinBooleanArray(winnerList, DELIM_VALUE) : "";
    return getDataString(key, value);
  }

  /** Get data string by key and value
   * @param key key
   * @param value value
   * @return data string
   */
  public String getDataString(String key, String value) {
    // Example: DATA_INT with "5" gives "d:int=5".
    return key + DELIM_PARAM + value;
  }

  /** Set data by data string
   * @param dataString data string
   */
  public void setDataString(String dataString) {
    String[] dataArray = getDataArray(dataString);
    String key = dataArray[0];
    String value = dataArray[1];

    // Settings keys overwrite fields, log data keys are appended to dataList, and any other key is
    // ignored.
    if(key.equals(KEY_LOG_SIZE)) {
      logSize = Integer.parseInt(value);
    }
    else if(key.equals(KEY_OPPONENT)) {
      opponent = Integer.parseInt(value);
    }
    else if(key.equals(KEY_AI_LEVEL)) {
      aiLevel = Integer.parseInt(value);
    }
    else if(key.equals(KEY_FIRST_DEALER)) {
      firstDealer = Integer.parseInt(value);
    }
    else if(key.equals(KEY_STAND_PAT)) {
      standPat = Common.convertStringToBoolean(value);
    }
    else if(key.equals(KEY_PROPOSAL)) {
      proposal = Common.convertStringToBoolean(value);
    }
    else if(key.equals(KEY_MAX_DEAL)) {
      maxDeal = Integer.parseInt(value);
    }
    else if(key.equals(KEY_DEALER)) {
      dealer = Integer.parseInt(value);
    }
    else if(key.equals(KEY_DATE)) {
      date = value;
    }
    else if(key.equals(KEY_PLAYER_NUMBER)) {
      playerNumber = Integer.parseInt(value);
    }
    else if(key.equals(KEY_NAME_LIST)) {
      // The -1 limit keeps trailing empty strings: "a\t" gives two names, "a" and "", so an empty
      // second name still fills slot 1. Without it the array would have length 1.
      nameList = value.split(DELIM_NAME, -1);
    }
    else if(key.equals(KEY_SCORE_LIST)) {
      scoreList = value.split(DELIM_VALUE, -1);
    }
    else if(key.equals(KEY_RANK_LIST)) {
      // The array length comes from the stored value, not from the two slots set in the
      // constructor.
      rankList = Common.splitToIntegerArray(value, DELIM_VALUE);
    }
    else if(key.equals(KEY_WINNER_LIST)) {
      winnerList = Common.splitToBooleanArray(value, DELIM_VALUE);
    }
    else if(key.equals(DATA_NULL) ||
            key.equals(DATA_LAYOUT) ||
            key.equals(DATA_INT) ||
            key.equals(DATA_BOOL) ||
            key.equals(DATA_STRING) ||
            key.equals(DATA_CARD) ||
            key.equals(DATA_CARD_LIST)) {
      // Stores the raw line so getKey and getValue parse it later. DATA_DEBUG is not in this list.
      dataList.add(dataString);
    }
  }

  /** Get data array by data string
   * @param dataString data string
   * @return data array
   */
  public String[] getDataArray(String dataString) {
    return Common.splitString(dataString, DELIM_PARAM, 1);
  }

  /** Convert card array to string
   * @param cardArray card array
   * @return string of card data
   */
  String convertCardArrayToString(Card[] cardArray) {
    String[] dataList = new String[cardArray.length];

    for(int i = 0; i < cardArray.length; i++) {
      dataList[i] = cardArray[i].getDataString();
    }
    // Cards are joined with &, so a card's data string must not contain &.
    return Common.joinStringArray(dataList, "&");
  }

  /** Convert string to card array
   * @param value value
   * @return card array
   */
  Card[] convertStringToCardArray(String value) {
    // The -1 limit keeps empty pieces, so the number of cards is always the number of & plus one.
    String[] dataList = value.split("&", -1);
    Card[] cardArray = new Card[dataList.length];

    for(int i = 0; i < dataList.length; i++) {
      Card card = new Card();
      card.setDataString(dataList[i]);
      cardArray[i] = card;
    }
    return cardArray;
  }

  /** Get player index
   * @param position card game position
   * @return player index
   */
  int getPlayerIndex(int position) {
    // Only positions 1 and 2 are valid; the -1 returned for others is not a usable array index.
    switch(position) {
    case GameEngine.PLAYERS:
      return 0;
    case GameEngine.PLAYERN:
      return 1;
    default:
      break;
    }
    return -1;
  }
}
