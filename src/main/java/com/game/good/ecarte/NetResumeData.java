/*
 * Snapshots the game's resumable state for network play and moves it between the live objects and
 * a text form. setData copies references from the view panel, the engine, its card layout and the
 * game log into fields. getDataString writes those fields as key=value lines joined by newlines,
 * with the log entries tab-joined into a single value. setDataString parses such text back into
 * the fields, and loadData writes them into the live objects, swapping every S/N pair when
 * direction is 2. The expected order is setData then getDataString when sending, and setDataString
 * then loadData when restoring.
 */
package com.game.good.ecarte;

import com.game.good.common.Common;

import java.util.ArrayList;
import java.util.List;

public class NetResumeData {

  /**
   * Every live object this class reads or fills (view panel, engine and its layout, log, settings)
   * is reached through this reference.
   */
  Main main;

  /**
   * Key names written before DELIM_VALUE. setDataString matches them exactly and ignores an entry
   * with any other key.
   */
  static final String KEY_MOTION_TRICK_CHECK_WINNER = "motion_trick_check_winner";
  static final String KEY_MOTION_TRICK_CHECK_PLAYER = "motion_trick_check_player";
  static final String KEY_MOTION_TRICK_ARROW_FLG = "motion_trick_arrow_flg";
  static final String KEY_LAYOUT_HAND_S = "layout_hand_s";
  static final String KEY_LAYOUT_HAND_N = "layout_hand_n";
  static final String KEY_LAYOUT_TRUMP = "layout_trump";
  static final String KEY_LAYOUT_PILE = "layout_pile";
  static final String KEY_LAYOUT_CARD_S = "layout_card_s";
  static final String KEY_LAYOUT_CARD_N = "layout_card_n";
  static final String KEY_LAYOUT_WASTE1_S = "layout_waste1_s";
  static final String KEY_LAYOUT_WASTE1_N = "layout_waste1_n";
  static final String KEY_LAYOUT_WASTE2_S = "layout_waste2_s";
  static final String KEY_LAYOUT_WASTE2_N = "layout_waste2_n";
  static final String KEY_PLAYING = "playing";
  static final String KEY_STATE = "state";
  static final String KEY_GAME_STATE = "game_state";
  static final String KEY_DEAL = "deal";
  static final String KEY_DEALER = "dealer";
  static final String KEY_TURN = "turn";
  static final String KEY_TOTAL_SCORE_S = "total_score_s";
  static final String KEY_TOTAL_SCORE_N = "total_score_n";
  static final String KEY_TRICK_SCORE_S = "trick_score_s";
  static final String KEY_TRICK_SCORE_N = "trick_score_n";
  static final String KEY_TRUMP_KING_SCORE_S = "trump_king_score_s";
  static final String KEY_TRUMP_KING_SCORE_N = "trump_king_score_n";
  static final String KEY_REFUSED = "refused";
  static final String KEY_EXCHANGED_COUNT = "exchanged_count";
  static final String KEY_TRICK_COUNT = "trick_count";
  static final String KEY_DEAL_TRUMP_KING = "deal_trump_king";
  static final String KEY_TRUMP_KING_S = "trump_king_s";
  static final String KEY_TRUMP_KING_N = "trump_king_n";
  static final String KEY_EXCHANGE_CARD_NUMBER = "exchange_card_number";
  static final String KEY_EXCHANGE_CARD_S = "exchange_card_s";
  static final String KEY_EXCHANGE_CARD_N = "exchange_card_n";
  static final String KEY_LOG_DATA = "log_data";

  /**
   * Separates one key=value entry from the next, so no written value may contain a newline or it
   * would be split into two entries.
   */
  static final String DELIM_DATA = "\n";
  /**
   * getDataStringLog joins log entries with this, but setDataStringLog splits on DELIM_LOG, so the
   * two must stay the same character.
   */
  static final String DELIM_GAME_LIST = "\t";
  static final String DELIM_VALUE = "=";
  static final String DELIM_LOG = "\t";

  /**
   * One snapshot field per key. The S/N pairs hold values as the writing side saw them, and
   * loadData decides which live field each one fills.
   */
  int motionTrickCheckWinner;
  int motionTrickCheckPlayer;
  boolean motionTrickArrowFlg;
  /**
   * After setData these refer to the layout's own arrays, cards and piles, not copies, so changes
   * to the live layout still show here until getDataString runs.
   */
  Card[] layoutHandS;
  Card[] layoutHandN;
  Card layoutTrump;
  CardPile layoutPile;
  Card layoutCardS;
  Card layoutCardN;
  CardPile layoutWaste1S;
  CardPile layoutWaste1N;
  CardPile layoutWaste2S;
  CardPile layoutWaste2N;
  boolean playing;
  int state;
  int gameState;
  int deal;
  int dealer;
  int turn;
  int totalScoreS;
  int totalScoreN;
  int trickScoreS;
  int trickScoreN;
  int trumpKingScoreS;
  int trumpKingScoreN;
  boolean refused;
  int exchangedCount;
  int trickCount;
  boolean dealTrumpKing;
  boolean trumpKingS;
  boolean trumpKingN;
  int exchangeCardNumber;
  boolean[] exchangeCardS;
  boolean[] exchangeCardN;
  /**
   * getDataStringLog reads this without a null check, so setData or setDataString must run before
   * getDataString. setDataStringLog replaces it with a fresh object.
   */
  GameLogData logData;


  public NetResumeData(Main main) {
    this.main = main;
  }

  /* データ設定 */
  public void setData() {
    // A plain reference copy with no seat conversion. The snapshot keeps the local S/N meaning,
    // and any swap happens only in loadData.
    PanelView vPanel = main.vPanel;
    GameEngine gEngine = main.engine;
    CardLayout layout = main.engine.layout;
    GameLog log = main.log;

    motionTrickCheckWinner = vPanel.motionTrickCheckWinner;
    motionTrickCheckPlayer = vPanel.motionTrickCheckPlayer;
    motionTrickArrowFlg = vPanel.motionTrickArrowFlg;
    layoutHandS = layout.handS;
    layoutHandN = layout.handN;
    layoutTrump = layout.trump;
    layoutPile = layout.pile;
    layoutCardS = layout.cardS;
    layoutCardN = layout.cardN;
    layoutWaste1S = layout.waste1S;
    layoutWaste1N = layout.waste1N;
    layoutWaste2S = layout.waste2S;
    layoutWaste2N = layout.waste2N;
    playing = gEngine.playing;
    state = gEngine.state;
    gameState = gEngine.gameState;
    deal = gEngine.deal;
    dealer = gEngine.dealer;
    turn = gEngine.turn;
    totalScoreS = gEngine.totalScoreS;
    totalScoreN = gEngine.totalScoreN;
    trickScoreS = gEngine.trickScoreS;
    trickScoreN = gEngine.trickScoreN;
    trumpKingScoreS = gEngine.trumpKingScoreS;
    trumpKingScoreN = gEngine.trumpKingScoreN;
    refused = gEngine.refused;
    exchangedCount = gEngine.exchangedCount;
    trickCount = gEngine.trickCount;
    dealTrumpKing = gEngine.dealTrumpKing;
    trumpKingS = gEngine.trumpKingS;
    trumpKingN = gEngine.trumpKingN;
    exchangeCardNumber = gEngine.exchangeCardNumber;
    exchangeCardS = gEngine.exchangeCardS;
    exchangeCardN = gEngine.exchangeCardN;
    logData = log.data;
  }

  /* データロード */
  public void loadData(int direction) {
    // These are the same four sources setData reads from, so loading with direction 1 puts a
    // snapshot back unchanged apart from the hand fixes further down.
    PanelView vPanel = main.vPanel;
    GameEngine gEngine = main.engine;
    CardLayout layout = main.engine.layout;
    GameLog log = main.log;

    // Picks which saved value each local seat takes. With direction 1, directionS is 1 and
    // directionN is 2, so S gets the S value. With direction 2 they become 2 and 1, so S gets the
    // saved N value and N the saved S value. Any other direction leaves both outside 1 and 2, and
    // the convert helpers then yield null, 0 or false.
    int directionS = getActualDirection(direction, GameEngine.PLAYERS);
    int directionN = getActualDirection(direction, GameEngine.PLAYERN);

    // Player ids are translated rather than picked. Under direction 2, PLAYERS and PLAYERN trade
    // places and any other id becomes NOPLAYER.
    vPanel.motionTrickCheckWinner = convertDirection(direction, motionTrickCheckWinner);
    vPanel.motionTrickCheckPlayer = convertDirection(direction, motionTrickCheckPlayer);
    vPanel.motionTrickArrowFlg = motionTrickArrowFlg;
    layout.handS = (Card[])convertDirectionObject(directionS, layoutHandS, layoutHandN);
    layout.handN = (Card[])convertDirectionObject(directionN, layoutHandS, layoutHandN);
    // The trump card and the pile belong to neither seat, so they are set as saved.
    layout.trump = layoutTrump;
    layout.pile = layoutPile;
    layout.cardS = (Card)convertDirectionObject(directionS, layoutCardS, layoutCardN);
    layout.cardN = (Card)convertDirectionObject(directionN, layoutCardS, layoutCardN);
    layout.waste1S =
        (CardPile)convertDirectionObject(directionS, layoutWaste1S, layoutWaste1N);
    layout.waste1N =
        (CardPile)convertDirectionObject(directionN, layoutWaste1S, layoutWaste1N);
    layout.waste2S =
        (CardPile)convertDirectionObject(directionS, layoutWaste2S, layoutWaste2N);
    layout.waste2N =
        (CardPile)convertDirectionObject(directionN, layoutWaste2S, layoutWaste2N);
    gEngine.playing = playing;
    // convertState and convertGameState both return their input, so the saved state numbers carry
    // over unchanged.
    gEngine.state = convertState(direction, state);
    gEngine.gameState = convertGameState(direction, gameState);
    gEngine.deal = deal;
    gEngine.dealer = convertDirection(direction, dealer);
    // Takes the saved state, which equals the live one here because convertState returns its
    // input.
    gEngine.turn = convertDirectionForTurn(direction, turn, state);
    // Example with direction 2: saved totalScoreS 3 and totalScoreN 5 give a live totalScoreS of 5
    // (directionS is 2, which picks valN) and a live totalScoreN of 3.
    gEngine.totalScoreS = convertDirectionInteger(directionS, totalScoreS, totalScoreN);
    gEngine.totalScoreN = convertDirectionInteger(directionN, totalScoreS, totalScoreN);
    gEngine.trickScoreS = convertDirectionInteger(directionS, trickScoreS, trickScoreN);
    gEngine.trickScoreN = convertDirectionInteger(directionN, trickScoreS, trickScoreN);
    gEngine.trumpKingScoreS =
        convertDirectionInteger(directionS, trumpKingScoreS, trumpKingScoreN);
    gEngine.trumpKingScoreN =
        convertDirectionInteger(directionN, trumpKingScoreS, trumpKingScoreN);
    // refused, exchangedCount, trickCount, dealTrumpKing and exchangeCardNumber are not tied to a
    // seat and are copied as they are.
    gEngine.refused = refused;
    gEngine.exchangedCount = exchangedCount;
    gEngine.trickCount = trickCount;
    gEngine.dealTrumpKing = dealTrumpKing;
    gEngine.trumpKingS = convertDirectionBoolean(directionS, trumpKingS, trumpKingN);
    gEngine.trumpKingN = convertDirectionBoolean(directionN, trumpKingS, trumpKingN);
    gEngine.exchangeCardNumber = exchangeCardNumber;
    // The exchange flag arrays trade seats the same way as the hands, so each seat's flags stay
    // with its own cards.
    gEngine.exchangeCardS =
        (boolean[])convertDirectionObject(directionS, exchangeCardS, exchangeCardN);
    gEngine.exchangeCardN =
        (boolean[])convertDirectionObject(directionN, exchangeCardS, exchangeCardN);

    /* 手札Sソート動作対応 */
    Card[] sortCards = gEngine.getSortedHandS(main.settings.getAutoSort());
    // Writes the sorted cards into the existing handS array instead of replacing it, so the length
    // is kept. For example, a 5-slot handS with 3 sorted cards ends up with slots 3 and 4 set to
    // null, and any sorted cards beyond the length are dropped. handS is the same array as the
    // parsed snapshot field, so that field changes too.
    for (int i = 0; i < layout.handS.length; i++) {
      if (i < sortCards.length) {
        layout.handS[i] = sortCards[i];
      }
      else {
        layout.handS[i] = null;
      }
    }

    
    /* 手札Nシャッフル */
    gEngine.shuffleCardLittle(layout.handN);

    /* 手札表裏セット */
    setHandReverse(layout.handS, false);
    // handS cards get reverse false and handN cards reverse true. This must come before the
    // trump-king step below, which sets some N cards back to false.
    setHandReverse(layout.handN, true);

    // トランプキング手札Nリバース対応
    if (gEngine.getTrumpKingScoreN() > 0) {
      // Runs only when N's trump-king score is positive. Each non-null N card the engine reports
      // as the trump king gets reverse false, overriding the true set just above.
      Card[] cards = layout.handN;
      for (int i = 0; i < cards.length; i++) {
        if (cards[i] != null) {
          if (main.engine.isTrumpKing(cards[i])) {
            cards[i].setReverse(false);
          }
        }
      }
    }

    // Only the list is moved into the live log, not the GameLogData object, and it is shared
    // rather than copied, so later changes to either list show in both.
    log.data.dataList = logData.dataList;
  }

  /**
   * Sets the same flag on every non-null card. Null slots, such as those left by the sort step,
   * are skipped, but hand itself must not be null.
   */
  void setHandReverse(Card[] hand, boolean reverse) {
    for (int i = 0; i < hand.length; i++) {
      Card card = hand[i];
      if (card != null) {
        card.setReverse(reverse);
      }
    }
  }

  // 文字列化
  public String getDataString() {
    // Entries are written in a fixed order, but order does not matter for reading because
    // setDataString looks each entry up by key. Null fields become the literal text null through
    // the convert helpers.
    List<String> dataList = new ArrayList<String>();

    dataList.add(getDataValue(KEY_MOTION_TRICK_CHECK_WINNER, String.valueOf(motionTrickCheckWinner)));
    dataList.add(getDataValue(KEY_MOTION_TRICK_CHECK_PLAYER, String.valueOf(motionTrickCheckPlayer)));
    dataList.add(getDataValue(KEY_MOTION_TRICK_ARROW_FLG, Common.convertBooleanToString(motionTrickArrowFlg)));
    dataList.add(getDataValue(KEY_LAYOUT_HAND_S, convertCardArrayToString(layoutHandS)));
    dataList.add(getDataValue(KEY_LAYOUT_HAND_N, convertCardArrayToString(layoutHandN)));
    dataList.add(getDataValue(KEY_LAYOUT_TRUMP, convertCardToString(layoutTrump)));
    dataList.add(getDataValue(KEY_LAYOUT_PILE, convertCardPileToString(layoutPile)));
    dataList.add(getDataValue(KEY_LAYOUT_CARD_S, convertCardToString(layoutCardS)));
    dataList.add(getDataValue(KEY_LAYOUT_CARD_N, convertCardToString(layoutCardN)));
    dataList.add(getDataValue(KEY_LAYOUT_WASTE1_S, convertCardPileToString(layoutWaste1S)));
    dataList.add(getDataValue(KEY_LAYOUT_WASTE1_N, convertCardPileToString(layoutWaste1N)));
    dataList.add(getDataValue(KEY_LAYOUT_WASTE2_S, convertCardPileToString(layoutWaste2S)));
    dataList.add(getDataValue(KEY_LAYOUT_WASTE2_N, convertCardPileToString(layoutWaste2N)));
    dataList.add(getDataValue(KEY_PLAYING, Common.convertBooleanToString(playing)));
    dataList.add(getDataValue(KEY_STATE, String.valueOf(state)));
    dataList.add(getDataValue(KEY_GAME_STATE, String.valueOf(gameState)));
    dataList.add(getDataValue(KEY_DEAL, String.valueOf(deal)));
    dataList.add(getDataValue(KEY_DEALER, String.valueOf(dealer)));
    dataList.add(getDataValue(KEY_TURN, String.valueOf(turn)));
    dataList.add(getDataValue(KEY_TOTAL_SCORE_S, String.valueOf(totalScoreS)));
    dataList.add(getDataValue(KEY_TOTAL_SCORE_N, String.valueOf(totalScoreN)));
    dataList.add(getDataValue(KEY_TRICK_SCORE_S, String.valueOf(trickScoreS)));
    dataList.add(getDataValue(KEY_TRICK_SCORE_N, String.valueOf(trickScoreN)));
    dataList.add(getDataValue(KEY_TRUMP_KING_SCORE_S, String.valueOf(trumpKingScoreS)));
    dataList.add(getDataValue(KEY_TRUMP_KING_SCORE_N, String.valueOf(trumpKingScoreN)));
    dataList.add(getDataValue(KEY_REFUSED, Common.convertBooleanToString(refused)));
    dataList.add(getDataValue(KEY_EXCHANGED_COUNT, String.valueOf(exchangedCount)));
    dataList.add(getDataValue(KEY_TRICK_COUNT, String.valueOf(trickCount)));
    dataList.add(getDataValue(KEY_DEAL_TRUMP_KING, Common.convertBooleanToString(dealTrumpKing)));
    dataList.add(getDataValue(KEY_TRUMP_KING_S, Common.convertBooleanToString(trumpKingS)));
    dataList.add(getDataValue(KEY_TRUMP_KING_N, Common.convertBooleanToString(trumpKingN)));
    dataList.add(getDataValue(KEY_EXCHANGE_CARD_NUMBER, String.valueOf(exchangeCardNumber)));
    dataList.add(getDataValue(KEY_EXCHANGE_CARD_S, convertBooleanArrayToString(exchangeCardS)));
    dataList.add(getDataValue(KEY_EXCHANGE_CARD_N, convertBooleanArrayToString(exchangeCardN)));
    // The whole log becomes one value of tab-joined entries, so no log entry may contain a tab or
    // a newline.
    dataList.add(getDataValue(KEY_LOG_DATA, getDataStringLog()));

    return Common.joinStringArray(dataList.toArray(new String[0]), DELIM_DATA);
  }

  /**
   * Collects getData(i) for every index of the data list, then joins the results with a tab.
   */
  String getDataStringLog() {
    List<String> dataList = new ArrayList<String>();
    int listSize = logData.getDataList().size();
    for (int i = 0; i < listSize; i++) {
      String data = logData.getData(i);
      dataList.add(data);
    }

    return Common.joinStringArray(dataList.toArray(new String[0]), DELIM_GAME_LIST);
  }

  /**
   * Example: key deal with value 2 gives the entry deal=2.
   */
  String getDataValue(String key, String value) {
    return key + DELIM_VALUE + value;
  }

  /**
   * Limit -1 keeps trailing empty entries. Each entry is split at DELIM_VALUE and stored in the
   * field with that key. Unknown keys are skipped, keys missing from the text leave their field as
   * it was, and a repeated key lets the later value win. Every entry must have a value part, since
   * index 1 is read unconditionally, and a bad number makes Integer.parseInt throw
   * NumberFormatException.
   */
  public void setDataString(String status) {
    String[] dataArray = status.split(DELIM_DATA, -1);
    for (int i = 0; i < dataArray.length; i++) {
      String data = dataArray[i];
      String[] keyValArray = Common.splitString(data, DELIM_VALUE, 1);
      String key = keyValArray[0];
      String val = keyValArray[1];
      if (key.equals(KEY_MOTION_TRICK_CHECK_WINNER)) {
        motionTrickCheckWinner = Integer.parseInt(val);
      } else if (key.equals(KEY_MOTION_TRICK_CHECK_PLAYER)) {
        motionTrickCheckPlayer = Integer.parseInt(val);
      } else if (key.equals(KEY_MOTION_TRICK_ARROW_FLG)) {
        motionTrickArrowFlg = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_LAYOUT_HAND_S)) {
        layoutHandS = convertStringToCardArray(val);
      } else if (key.equals(KEY_LAYOUT_HAND_N)) {
        layoutHandN = convertStringToCardArray(val);
      } else if (key.equals(KEY_LAYOUT_TRUMP)) {
        layoutTrump = convertStringToCard(val);
      } else if (key.equals(KEY_LAYOUT_PILE)) {
        layoutPile = convertStringToCardPile(val);
      } else if (key.equals(KEY_LAYOUT_CARD_S)) {
        layoutCardS = convertStringToCard(val);
      } else if (key.equals(KEY_LAYOUT_CARD_N)) {
        layoutCardN = convertStringToCard(val);
      } else if (key.equals(KEY_LAYOUT_WASTE1_S)) {
        layoutWaste1S = convertStringToCardPile(val);
      } else if (key.equals(KEY_LAYOUT_WASTE1_N)) {
        layoutWaste1N = convertStringToCardPile(val);
      } else if (key.equals(KEY_LAYOUT_WASTE2_S)) {
        layoutWaste2S = convertStringToCardPile(val);
      } else if (key.equals(KEY_LAYOUT_WASTE2_N)) {
        layoutWaste2N = convertStringToCardPile(val);
      } else if (key.equals(KEY_PLAYING)) {
        playing = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_STATE)) {
        state = Integer.parseInt(val);
      } else if (key.equals(KEY_GAME_STATE)) {
        gameState = Integer.parseInt(val);
      } else if (key.equals(KEY_DEAL)) {
        deal = Integer.parseInt(val);
      } else if (key.equals(KEY_DEALER)) {
        dealer = Integer.parseInt(val);
      } else if (key.equals(KEY_TURN)) {
        turn = Integer.parseInt(val);
      } else if (key.equals(KEY_TOTAL_SCORE_S)) {
        totalScoreS = Integer.parseInt(val);
      } else if (key.equals(KEY_TOTAL_SCORE_N)) {
        totalScoreN = Integer.parseInt(val);
      } else if (key.equals(KEY_TRICK_SCORE_S)) {
        trickScoreS = Integer.parseInt(val);
      } else if (key.equals(KEY_TRICK_SCORE_N)) {
        trickScoreN = Integer.parseInt(val);
      } else if (key.equals(KEY_TRUMP_KING_SCORE_S)) {
        trumpKingScoreS = Integer.parseInt(val);
      } else if (key.equals(KEY_TRUMP_KING_SCORE_N)) {
        trumpKingScoreN = Integer.parseInt(val);
      } else if (key.equals(KEY_REFUSED)) {
        refused = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_EXCHANGED_COUNT)) {
        exchangedCount = Integer.parseInt(val);
      } else if (key.equals(KEY_TRICK_COUNT)) {
        trickCount = Integer.parseInt(val);
      } else if (key.equals(KEY_DEAL_TRUMP_KING)) {
        dealTrumpKing = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_TRUMP_KING_S)) {
        trumpKingS = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_TRUMP_KING_N)) {
        trumpKingN = Common.convertStringToBoolean(val);
      } else if (key.equals(KEY_EXCHANGE_CARD_NUMBER)) {
        exchangeCardNumber = Integer.parseInt(val);
      } else if (key.equals(KEY_EXCHANGE_CARD_S)) {
        exchangeCardS = convertStringToBooleanArray(val);
      } else if (key.equals(KEY_EXCHANGE_CARD_N)) {
        exchangeCardN = convertStringToBooleanArray(val);
      } else if (key.equals(KEY_LOG_DATA)) {
        setDataStringLog(val);
      }
    }
  }

  /**
   * Starts from a new GameLogData, so earlier entries are discarded, then passes each
   * tab-separated piece to it in order. Limit -1 keeps empty pieces.
   */
  void setDataStringLog(String val) {
    String[] dataArray = val.split(DELIM_LOG, -1);
    logData = new GameLogData();
    for (int i = 0; i < dataArray.length; i++) {
      String data = dataArray[i];
      logData.setDataString(data);
    }
  }

  /**
   * A null card is written as the text null, which convertStringToCard reads back as null, so a
   * card's own data string must never be exactly that text.
   */
  String convertCardToString(Card card) {
    if (card == null) {
      return "null";
    }
    return card.getDataString();
  }
  
  /**
   * The inverse of convertCardToString: it builds a new Card and lets that card parse its own data
   * string.
   */
  Card convertStringToCard(String data) {
    if (data.equals("null")) {
      return null;
    }
    Card card = new Card();
    card.setDataString(data);
    return card;
  }

  /**
   * Comma-joined ints, or the text null for a null array. convertStringToIntegerArray reverses it.
   */
  String convertIntegerArrayToString(int[] array) {
    if (array == null) {
      return "null";
    }
    return Common.joinIntegerArray(array, ",");
  }

  int[] convertStringToIntegerArray(String data) {
    if (data.equals("null")) {
      return null;
    }
    return Common.splitToIntegerArray(data, ",");
  }

  /**
   * Comma-joined flags, or the text null for a null array. convertStringToBooleanArray reverses
   * it.
   */
  String convertBooleanArrayToString(boolean[] array) {
    if (array == null) {
      return "null";
    }
    return Common.joinBooleanArray(array, ",");
  }

  boolean[] convertStringToBooleanArray(String data) {
    if (data.equals("null")) {
      return null;
    }
    return Common.splitToBooleanArray(data, ",");
  }

  /**
   * Uses the pile's own data string, or the text null when there is no pile.
   */
  String convertCardPileToString(CardPile cardPile) {
    if (cardPile == null) {
      return "null";
    }
    return cardPile.getDataString();
  }
  
  /**
   * Returns null for the text null. Otherwise it builds a new CardPile that parses the data
   * itself.
   */
  CardPile convertStringToCardPile(String data) {
    if (data.equals("null")) {
      return null;
    }
    CardPile cardPile = new CardPile();
    cardPile.setDataString(data);
    return cardPile;
  }

  /**
   * Each slot becomes its card's data string or null, joined with &. Null slots are kept so that
   * positions survive. For example, a three-slot array with an empty middle gives the first card's
   * string, then &null&, then the third card's string. Card data strings therefore must not
   * contain &.
   */
  String convertCardArrayToString(Card[] array) {
    if (array == null) {
      return "null";
    }
    String[] dataArray = new String[array.length];
    for (int i = 0; i < array.length; i++) {
      Card card = array[i];
      if (card == null) {
        dataArray[i] = "null";
      }
      else {
        dataArray[i] = card.getDataString();
      }
    }
    return Common.joinStringArray(dataArray, "&");
  }
  
  /**
   * Splits with limit -1 so trailing null or empty slots keep the array length. For example,
   * "x&null" gives two slots, the second null.
   */
  Card[] convertStringToCardArray(String data) {
    if (data.equals("null")) {
      return null;
    }
    String[] dataArray = data.split("&", -1);
    Card[] array = new Card[dataArray.length];
    for (int i = 0; i < dataArray.length; i++) {
      if (dataArray[i].equals("null")) {
        array[i] = null;
      }
      else {
        Card card = new Card();
        card.setDataString(dataArray[i]);
        array[i] = card;
      }
    }
    return array;
  }
  
  /**
   * Uses the same & layout as card arrays, but for Integer lists, with null elements written as
   * null.
   */
  String convertArrayListToString(ArrayList<Integer> arrayList) {
    if (arrayList == null) {
      return "null";
    }
    
    int size = arrayList.size();
    String[] dataArray = new String[size];
    for (int i = 0; i < size; i++) {
      Integer val = arrayList.get(i);
      if (val == null) {
        dataArray[i] = "null";
      }
      else {
        dataArray[i] = String.valueOf(val);
      }
    }
    return Common.joinStringArray(dataArray, "&");
  }
  
  /**
   * Reverses convertArrayListToString. A "null" piece becomes a null element, and any other piece
   * goes through Integer.parseInt.
   */
  ArrayList<Integer> convertStringToArrayList(String data) {
    if (data.equals("null")) {
      return null;
    }
    String[] dataArray = data.split("&", -1);
    ArrayList<Integer> arrayList = new ArrayList<Integer>();
    for (int i = 0; i < dataArray.length; i++) {
      if (dataArray[i].equals("null")) {
        arrayList.add(null);
      }
      else {
        arrayList.add(Integer.parseInt(dataArray[i]));
      }
    }
    return arrayList;
  }

  /**
   * Direction 1 returns val as it is, even NOPLAYER. Direction 2 swaps PLAYERS and PLAYERN and
   * turns any other id into NOPLAYER. Any other direction gives NOPLAYER.
   */
  int convertDirection(int direction, int val) {
    if (direction == 1) {
      return val;
    }
    else if (direction == 2) {
      if (val == GameEngine.PLAYERS) {
        return GameEngine.PLAYERN;
      }
      else if (val == GameEngine.PLAYERN) {
        return GameEngine.PLAYERS;
      }
    }
    return GameEngine.NOPLAYER;
  }

  /**
   * Picks the S value for 1 and the N value for 2. Callers pass directionS or directionN from
   * getActualDirection, and that is what performs the seat swap.
   */
  boolean convertDirectionBoolean(int direction, boolean valS, boolean valN) {
    switch (direction) {
    case 1:
      return valS;
    case 2:
      return valN;
    default:
      return false;
    }
  }

  int convertDirectionInteger(int direction, int valS, int valN) {
    switch (direction) {
    case 1:
      return valS;
    case 2:
      return valN;
    default:
      return 0;
    }
  }

  Object convertDirectionObject(int direction, Object valS, Object valN) {
    switch (direction) {
    case 1:
      return valS;
    case 2:
      return valN;
    default:
      return null;
    }
  }

  /**
   * Returns val unchanged; direction is not used.
   */
  int convertState(int direction, int val) {
    return val;
  }

  /**
   * Returns val unchanged; direction is not used.
   */
  int convertGameState(int direction, int val) {
    return val;
  }
  
  // state が 13 のときは常に 1、それ以外は方向変換
  int convertDirectionForTurn(int direction, int val, int state) {
    // Compares the saved state. During STATE_TRICK_CHECK the turn is PLAYERS whatever was saved
    // and whatever the direction.
    if (state == GameEngine.STATE_TRICK_CHECK) {
      return GameEngine.PLAYERS;
    }
    else {
      return convertDirection(direction, val);
    }
  }
  
  /**
   * For PLAYERS the direction is returned unchanged, and for PLAYERN the values 1 and 2 are
   * swapped. Every other case gives 3, which matches no case in the convert helpers.
   */
  int getActualDirection(int direction, int player) {
    if (player == GameEngine.PLAYERS) {
      return direction;
    }
    else if (player == GameEngine.PLAYERN) {
      if (direction == 1) {
        return 2;
      }
      else if (direction == 2) {
        return 1;
      }
    }
    return 3;
  }
  
}
