/*
 * Builds the 32-card deck and keeps all state for one two-player game: dealer, turn, scores,
 * exchange picks and step codes, with cards held in a CardLayout. Callers advance the deal by
 * calling setState and setGameState. initGame clears one deal's state, and newgame also resets the
 * totals. The cards in play are checked with checkValidCard and each trick is settled by
 * checkTrick. Both use checkRank, where an ace ranks above 10 and below 11. At the end of a deal,
 * setTrickScore must run before setScore, and the trump-king flags must be set before
 * setTrumpKingScore; checkWinner then compares the totals with WIN_POINT.
 */
package com.game.good.ecarte;

import com.game.good.common.Common;

import java.util.ArrayList;
import java.util.Random;

public class GameEngine implements Cloneable{
	/**
	 * 4 suits times 8 kept ranks (ace plus 7 to 13) gives 32; initCardList fills exactly this many
	 * slots.
	 */
	static final int CARD_COUNT = 32;
	static final int CARD_SUIT_COUNT = 4;
	static final int CARD_SEQ_COUNT = 13;
	static final int CARD_HAND_COUNT = 5;
	/**
	 * count1 is the number of random swaps and count2 is the interleave period; both presets give
	 * 60 interleaves (60000/1000 and 600/10), since i = 0 also triggers one.
	 */
	static final int SHUFFLE_COUNT1 = 60000;
	static final int SHUFFLE_COUNT2 = 1000;
	static final int SHUFFLE_COUNT1_LITTLE = 600;
	static final int SHUFFLE_COUNT2_LITTLE = 10;
	/**
	 * Player ids must stay 1 and 2: initDealer draws nextInt(MAX_PLAYER_COUNT) + 1, and the
	 * toggles only flip between these two.
	 */
	static final int PLAYERS = 1;
	static final int PLAYERN = 2;
	static final int NOPLAYER = 3;
	static final int PROPOSE_NUMBER_NONE = -1;
	/**
	 * Results of checkValidCard; each error code names the rule the chosen card breaks.
	 */
	static final int TRICK_OK = 1;
	static final int TRICK_ERROR_SUIT = 2;
	static final int TRICK_ERROR_TRUMP = 3;
	static final int TRICK_ERROR_WIN = 4;
	static final int WIN_POINT = 5;
	static final int MAX_PLAYER_COUNT = 2;
	/**
	 * STATE_* codes go in state (fine step) and GAME_STATE_* codes in gameState (coarse phase);
	 * the engine only stores them and resets both to NONE in initGame.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_DEAL = 1;
	static final int STATE_DEAL_TRUMP_KING = 2;
	static final int STATE_PROPOSE1 = 3;
	static final int STATE_PROPOSE2 = 4;
	static final int STATE_EXCHANGE1 = 5;
	static final int STATE_EXCHANGE1_DEAL = 6;
	static final int STATE_EXCHANGE2 = 7;
	static final int STATE_EXCHANGE2_DEAL = 8;
	static final int STATE_TRICK_LEAD = 9;
	static final int STATE_TRICK_LEAD_MOVE = 10;
	static final int STATE_TRICK_FOLLOW = 11;
	static final int STATE_TRICK_FOLLOW_MOVE = 12;
	static final int STATE_TRICK_CHECK = 13;
	static final int STATE_TRUMP_KING_LEAD = 14;
	static final int STATE_TRUMP_KING_FOLLOW = 15;
	static final int STATE_TRUMP_KING_CONFIRM = 16;
	static final int STATE_TRICK_CHECK_MOVE = 17;
	static final int GAME_STATE_NONE = 0;
	static final int GAME_STATE_DEAL = 1;
	static final int GAME_STATE_EXCHANGE = 2;
	static final int GAME_STATE_PLAY = 3;
	static final int GAME_STATE_END = 4;
	
	Main main;
	/**
	 * Holds hands, table cards, trump, pile and waste piles; the engine reads these fields
	 * directly.
	 */
	CardLayout layout;
	boolean playing; 
	int deal;
	int dealer;
	int turn;
	int state;
	int gameState;
	/**
	 * Number of exchanges made this deal; zero triggers the bonus in setTrickScore.
	 */
	int exchangedCount;
	int exchangeCardNumber;
	int totalScoreS;
	int totalScoreN;
	/**
	 * Points the deal winner receives; set to 1 or 2 by setTrickScore and possibly raised to 2 by
	 * setScore on a vole.
	 */
	int trickScoreS;
	int trickScoreN;
	int trumpKingScoreS;
	int trumpKingScoreN;
	boolean refused;
	/**
	 * One-based index of the current trick; nextTrick stops it at CARD_HAND_COUNT.
	 */
	int trickCount;
	boolean dealTrumpKing;
	boolean trumpKingS;
	boolean trumpKingN;
	/**
	 * Exchange flags are indexed by hand slot (0 to 4), not by card key.
	 */
	boolean exchangeCardS[] = new boolean[CARD_HAND_COUNT];
	boolean exchangeCardN[] = new boolean[CARD_HAND_COUNT];
	
	public GameEngine(Main main){
		this.main = main;
		this.layout = new CardLayout();
		this.playing = false; 
	}
	
	public GameEngine clone(){
        try {
        	// super.clone copies the scalars and shares main; layout and both flag arrays are
        	// replaced with copies, so changing the clone's hands or picks leaves this engine
        	// alone.
        	GameEngine ge = (GameEngine)super.clone();
        	ge.layout = (CardLayout)this.layout.clone();
        	ge.exchangeCardS = new boolean[this.exchangeCardS.length];
        	for(int i = 0;i < this.exchangeCardS.length;i++){
        		ge.exchangeCardS[i] = this.exchangeCardS[i];
        	}
        	ge.exchangeCardN = new boolean[this.exchangeCardN.length];
        	for(int i = 0;i < this.exchangeCardN.length;i++){
        		ge.exchangeCardN[i] = this.exchangeCardN[i];
        	}
            return ge;
        } catch (CloneNotSupportedException e) {
               return null;
        }
	}
	
	public void initCardList(Card[] cards){
		// j counts kept cards, so keys run 1 to 32 suit by suit; the first suit gives keys 1 to 8,
		// and key 9 is the second suit's rank 1.
		int j = 0;
		for(int suit=0;suit<CARD_SUIT_COUNT;suit++){
			for(int seq=0;seq<CARD_SEQ_COUNT;seq++){
				// Piquet deck: ace and seven through king
				if(seq == 0 || seq >= 6){
					Card card = new Card();
					card.setKey(j+1);
					card.setSuit(suit+1);
					// rank is seq+1, so the kept ranks are 1 and 7 to 13.
					card.setRank(seq+1);
					card.setReverse(true);
					cards[j] = card;
					j++;
				}
			}
		}
	}
	
	/**
	 * Deals from an unshuffled deck, in key order; newgame uses this one.
	 */
	public void initLayout(){
		Card[] cards = new Card[CARD_COUNT];
		initCardList(cards);
		this.layout.setLayout(cards);
	}
	
	public void initLayoutShuffle(){
		Card[] cards = new Card[CARD_COUNT];
		initCardList(cards);
		shuffleCard(cards);
		this.layout.setLayout(cards);
	}
	
	public void shuffleCard(Card[] cards){
		shuffleCard(cards, SHUFFLE_COUNT1, SHUFFLE_COUNT2);
	}
	
	public void shuffleCardLittle(Card[] cards){
		shuffleCard(cards, SHUFFLE_COUNT1_LITTLE, SHUFFLE_COUNT2_LITTLE);
	}
	
	/**
	 * Each step swaps two random slots. Every count2 steps the array is also interleaved: the
	 * first half goes to even slots and the second half to odd slots. For 32 cards, card 0 stays
	 * at 0, card 16 lands at 1 and card 1 lands at 2.
	 */
	public void shuffleCard(Card[] cards, int count1, int count2){
		for (int i = 0; i < count1; i++) {
			int j = new Random().nextInt(cards.length);
			int k = new Random().nextInt(cards.length);
			if (j != k) {
				Card temp = cards[j];
				cards[j] = cards[k];
				cards[k] = temp;
			}
			if (i % count2 == 0) {
				int n = cards.length;
				Card[] cards2 = new Card[n];
				int h = 0;
				for (int m = 0; m < n; m += 2) {
					cards2[m] = cards[h++];
				}
				for (int m = 1; m < n; m += 2) {
					cards2[m] = cards[h++];
				}
				// The copy goes back into the caller's array so the shuffle is seen through the
				// passed reference.
				for(h = 0;h < cards.length;h++){
					cards[h] = cards2[h];
				}
			}
		}
	}

	/**
	 * Resets the totals and the deal counter as well as the per-deal state; dealer and turn are
	 * left as they are.
	 */
	public void newgame(){
		this.deal = 1;
		totalScoreS = 0;
		totalScoreN = 0;
		initLayout();
		initGame();
	}

	/**
	 * Clears one deal's state only; totals and deal survive. trickCount restarts at 1.
	 */
	public void initGame(){
		this.state = STATE_NONE;
		this.gameState = GAME_STATE_NONE;
		this.trickScoreS = 0;
		this.trickScoreN = 0;
		this.trumpKingScoreS = 0;
		this.trumpKingScoreN = 0;
		this.refused = false;
		this.exchangedCount = 0;
		this.trickCount = 1;
		this.dealTrumpKing = false;
		this.trumpKingS = false;
		this.trumpKingN = false;
		this.exchangeCardNumber = 0;
		initExchangeCard();
	}
	
	public CardLayout getCardLayout(){
		return this.layout;
	}
	
	public void setCardLayout(CardLayout layout){
		this.layout = layout;
	}

	public boolean getPlaying(){
		return this.playing;
	}

	public void setPlaying(boolean playing){
		this.playing = playing;
	}

	public int getDeal(){
		return this.deal;
	}

	public void setDeal(int deal){
		this.deal = deal;
	}

	public void setNextDeal(){
		this.deal++;
	}

	public int getDealer(){
		return this.dealer;
	}

	/**
	 * Also moves turn to the new dealer, so the dealer moves first after this call.
	 */
	public void setDealer(int dealer){
		this.dealer = dealer;
	    initTurn();
	}

	public void initDealer(){
		// Setting 1 alternates by parity of recorded games (even count makes PLAYERS deal);
		// setting 4 is random; any other value keeps the previous dealer.
		switch(main.settings.getFirstDealer()){
			case 1:
				// Alternate the first dealer by the number of games played
				int gameTypeID = main.stats.getGameTypeID(main.settings);
				if (main.stats.getTotal(gameTypeID) % 2 == 0) {
					dealer = PLAYERS;
				}
				else{
					dealer = PLAYERN;
				}
			break;
			case 2:
				dealer = PLAYERS;
			break;
			case 3:
				dealer = PLAYERN;
			break;
			case 4:
				dealer = new Random().nextInt(MAX_PLAYER_COUNT) + 1;
				break;
		}
		initTurn();
		initGame();
	}

	public void changeDealer(){
		// Redundant with initGame below but harmless; the swap, turn reset and deal reset always
		// happen together.
		state = STATE_NONE;
		if(dealer == PLAYERS){
			dealer = PLAYERN;
		}
		else{
			dealer = PLAYERS;
		}
		initTurn();
		initGame();
	}

	public int getTurn(){
		return this.turn;
	}

	public void setTurn(int turn){
		this.turn = turn;
	}

	public void initTurn(){
		this.turn = dealer;
	}

	public void changeTurn(){
		if(this.turn == PLAYERS){
			this.turn = PLAYERN;
		}
		else{
			this.turn = PLAYERS;
		}
	}

	/**
	 * Opponent is relative to turn, not to the dealer.
	 */
	public int getOpponent(){	
		int opponent;
		if(this.turn==PLAYERS){
			opponent = PLAYERN;
		}
		else{
			opponent = PLAYERS;
		}
		return opponent;
	}
	
	public int getHandCount(){
		return getHandCount(getHand());
	}
	
	public int getHandCount(Card[] hand){
		int count = 0;
		for (int i = 0;i < hand.length;i++) {
			Card crd = hand[i];
			if (crd != null) {
				count++;
			}
		}
		return count;
	}
	
	public Card[] getHand(){
		return getHand(this.turn);
	}
	
	public Card[] getHand(int turn){
		if(turn == PLAYERS){
			return this.layout.handS;
		}
		else{
			return this.layout.handN;
		}
	}

	/**
	 * Matches by equalValue and skips empty slots; -1 when no card matches.
	 */
	public int getHandIndex(Card[] hand, Card card){
		for (int i = 0;i < hand.length;i++) {
			Card crd = hand[i];
			if (crd == null) {
				continue;
			}
			if (crd.equalValue(card)) {
				return i;
			}
		}
		return -1;
	}
	
	public CardPile getWaste(){
		return getWaste(this.turn);
	}
	
	public CardPile getWaste(int turn){
		if(turn == PLAYERS){
			return this.layout.waste1S;
		}
		else{
			return this.layout.waste1N;
		}
	}

	public boolean checkClear(){
		return this.layout.isEnd();
	}

	public int getState(){
		return this.state;
	}

	public void setState(int state){
		this.state = state;
	}

	public int getGameState(){
		return this.gameState;
	}

	public void setGameState(int state){
		this.gameState = state;
	}
	
	public boolean isRefused(){
		return this.refused;
	}
	
	public void setRefused(boolean refused){
		this.refused = refused;
	}
	
	public int getExchangedCount(){
		return this.exchangedCount;
	}
	
	public void incExchangedCount(){
		exchangedCount++;
	}
	
	public int getExchangeCardNumber(){
		return this.exchangeCardNumber;
	}
	
	public void setExchangeCardNumber(int exchangeCardNumber){
		this.exchangeCardNumber = exchangeCardNumber;
	}
	
	public void initExchangeCard(){
		for(int i=0;i<CARD_HAND_COUNT;i++){
			this.exchangeCardS[i] = false;
			this.exchangeCardN[i] = false;
		}
	}
	
	public boolean[] getExchangeCardS(){
		return this.exchangeCardS;
	}
	
	public boolean[] getExchangeCardN(){
		return this.exchangeCardN;
	}
	
	/**
	 * Any turn other than PLAYERS or PLAYERN yields -1.
	 */
	public int getExchangeCardCount(){
		if (this.turn == PLAYERS) {
			return getExchangeCardCountS();
		}
		else if(this.turn == PLAYERN){
			return getExchangeCardCountN();
		}
		else{
			return -1;
		}
	}
	
	public int getExchangeCardCountS(){
		return getExchangeCardCount(this.exchangeCardS);
	}
	
	public int getExchangeCardCountN(){
		return getExchangeCardCount(this.exchangeCardN);
	}
	
	public int getExchangeCardCount(boolean exchangeCard[]){
		int count = 0;
		for(int i=0;i<CARD_HAND_COUNT;i++){
			if(exchangeCard[i]){
				count++;
			}
		}
		return count;
	}
	
	public int[] getExchangeIndex(){
		if (this.turn == PLAYERS) {
			return getExchangeIndexS();
		}
		else if(this.turn == PLAYERN){
			return getExchangeIndexN();
		}
		else{
			return null;
		}
	}
	
	public int[] getExchangeIndexS(){
		return getExchangeIndex(this.exchangeCardS);
	}
	
	public int[] getExchangeIndexN(){
		return getExchangeIndex(this.exchangeCardN);
	}
	
	/**
	 * Flags [T,F,T,F,F] give [0,2]; the array is sized by the flag count, so it is empty when
	 * nothing is marked.
	 */
	public int[] getExchangeIndex(boolean exchangeCard[]){
		int[] indices = new int[getExchangeCardCount(exchangeCard)];
		int k = 0;
		for(int i = 0;i < CARD_HAND_COUNT;i++){
			if(exchangeCard[i]){
				indices[k] = i;
				k++;
			}
		}
		return indices;
	}
	
	public Card[] getExchangeCardList(){
		// Chooses by main.engine's turn rather than this.turn.
		if (main.engine.getTurn() == PLAYERS) {
			return getExchangeCardListS();
		}
		else if(main.engine.getTurn() == PLAYERN){
			return getExchangeCardListN();
		}
		else{
			return null;
		}
	}
	
	public Card[] getExchangeCardListS(){
		return getExchangeCardList(this.layout.handS, this.exchangeCardS);
	}
	
	public Card[] getExchangeCardListN(){
		return getExchangeCardList(this.layout.handN, this.exchangeCardN);
	}
	
	/**
	 * Returns the marked slots' cards in slot order; a marked empty slot gives a null entry.
	 */
	public Card[] getExchangeCardList(Card[] hand, boolean exchangeCard[]){
		Card cards[] = new Card[getExchangeCardCount(exchangeCard)];
		int k = 0;
		for(int i = 0;i < CARD_HAND_COUNT;i++){
			if(exchangeCard[i]){
				cards[k] = hand[i];
				k++;
			}
		}
		return cards;
	}
	
	/**
	 * Checks whether the follower may play this card. With no card on the table the card leads and
	 * any card is OK. Otherwise the card already down is the lead and handFollow is the follower's
	 * hand. If both table cards are set, cardS is taken as the lead.
	 */
	public int checkValidCard(Card card){
		Card cardLead = null;
		Card handFollow[] = null;
		int value = TRICK_OK;
		// No card on the table means the card leads, and any lead is allowed.
		if(this.layout.cardS == null && this.layout.cardN == null){
			return value;
		}
		// The follower's hand is the side opposite the card already down.
		if(this.layout.cardS != null){
			cardLead = this.layout.cardS;
			handFollow = this.layout.handN;
		}
		else{
			cardLead = this.layout.cardN;
			handFollow = this.layout.handS;
		}
		if (cardLead.getSuit() == card.getSuit()) {
			// A lower card of the lead suit is refused with TRICK_ERROR_WIN if the hand holds a
			// same-suit card above the lead, so the follower must win when able.
			if(checkRank(cardLead, card) > 0){
				for (int i = 0;i < handFollow.length;i++) {
					Card crd = handFollow[i];
					if (crd == null) {
						continue;
					}
					if (crd.getSuit() == cardLead.getSuit() && checkRank(crd, cardLead) > 0) {
						return TRICK_ERROR_WIN;
					}
				}
			}
			return value;
		}
		// Reached only with an off-suit card: holding any lead-suit card makes it
		// TRICK_ERROR_SUIT.
		for (int i = 0;i < handFollow.length;i++) {
			Card crd = handFollow[i];
			if (crd == null) {
				continue;
			}
			if (crd.getSuit() == cardLead.getSuit()) {
				return TRICK_ERROR_SUIT;
			}
		}
		Card trump = this.layout.trump;
		// Out of the lead suit, a trump is always accepted; any other card is refused only if the
		// hand holds a trump.
		if (trump.getSuit() == card.getSuit()) {
			return value;
		}
		for (int i = 0;i < handFollow.length;i++) {
			Card crd = handFollow[i];
			if (crd == null) {
				continue;
			}
			if (crd.getSuit() == trump.getSuit()) {
				return TRICK_ERROR_TRUMP;
			}
		}
		return value;
	}
	
	public int checkTrick(){
		Card trumps = this.layout.trump;
		Card cardS = this.layout.cardS;
		Card cardN = this.layout.cardN;
		// Same suit means the higher rank wins, e.g. rank 1 against rank 10 goes to S when S holds
		// the ace.
		if(cardS.getSuit()==cardN.getSuit()){
			if(checkRank(cardS, cardN)>0){
				return PLAYERS;
			}
			else{
				return PLAYERN;
			}
		}
		if(cardS.getSuit()==trumps.getSuit()){
			return PLAYERS;
		}
		if(cardN.getSuit()==trumps.getSuit()){
			return PLAYERN;
		}
		// With neither following nor trumping, the trick goes to the player other than turn; this
		// is the leader only when turn names the follower at this point.
		if (this.turn == PLAYERN) {
			return PLAYERS;
		}
		else{
			return PLAYERN;
		}
	}
	
	/**
	 * Returns 1 if the first card ranks higher, -1 if lower, 0 if equal. Ranks compare numerically
	 * except the ace (rank 1), which beats 10 and below and loses to 11 to 13: ace vs 10 gives 1,
	 * ace vs 11 gives -1.
	 */
	public int checkRank(Card cardS, Card cardN){
		if(cardS.getRank()==cardN.getRank()){
			return 0;
		}
		if(cardS.getRank() == 1){
			if(cardN.getRank()<=10){
				return 1;
			}
			else{
				return -1;
			}
		}
		if(cardN.getRank() == 1){
			if(cardS.getRank()<=10){
				return -1;
			}
			else{
				return 1;
			}
		}
		if(cardS.getRank()>cardN.getRank()){
			return 1;
		}
		else{
			return -1;
		}
	}
	
	public int getTrickCount(){
		return this.trickCount;
	}
	
	public boolean nextTrick(){
		// Returns false without incrementing once the fifth trick is reached, so the count never
		// exceeds CARD_HAND_COUNT.
		if (this.trickCount == CARD_HAND_COUNT) {
			return false;
		}
		else{
			this.trickCount++;
			return true;
		}
	}
	
	public int getTrickWinner(){
		// Decides by which waste pile is larger; a tie goes to PLAYERN.
		if(this.layout.waste1S.size() > this.layout.waste1N.size()){
			return PLAYERS;
		}
		else{
			return PLAYERN;
		}
	}
	
	public boolean isVole(){
		// True when either waste pile holds exactly CARD_HAND_COUNT entries.
		return this.layout.waste1S.size() == CARD_HAND_COUNT || this.layout.waste1N.size() == CARD_HAND_COUNT;
	}
	
	public void setScore(){
		// tk is the vole bonus. A winner at 1 point who took a vole rises to 2 (1 < 2, plus 1); a
		// winner already at 2 stays 2. Without a vole tk is 0 and nothing changes.
		int tk = 0;
		if (isVole()) {
			tk = 1;
		}
		if(getTrickWinner() == PLAYERS){
			if(this.trickScoreS < (tk+1)){
				this.trickScoreS += tk;
			}
			// Only the deal winner's trick score goes into the totals; the loser gains nothing
			// here.
			this.totalScoreS += this.trickScoreS;
		}
		else{
			if(this.trickScoreN < (tk+1)){
				this.trickScoreN += tk;
			}
			this.totalScoreN += this.trickScoreN;
		}
	}

	public int getTotalScoreOpponent(){
		if (this.turn == PLAYERS) {
			return this.totalScoreN;
		}
		else{
			return this.totalScoreS;
		}
	}
	
	public int getTotalScore(){
		if (this.turn == PLAYERS) {
			return this.totalScoreS;
		}
		else{
			return this.totalScoreN;
		}
	}
	
	public int getTotalScoreS(){
		return this.totalScoreS;
	}
	
	public int getTotalScoreN(){
		return this.totalScoreN;
	}

	public void setTrickScore(){
		// Both start at 1. Only when no exchange took place does one side get 2: the non-dealer if
		// refused is set, else the dealer.
		this.trickScoreS = 1;
		this.trickScoreN = 1;
	    if(this.exchangedCount == 0){
	    	if(this.refused){
	    		if (this.dealer == PLAYERS) {
	    			this.trickScoreN = 2;
	    		}
	    		else{
	    			this.trickScoreS = 2;
	    		}
	    	}
	    	else{
	    		if (this.dealer == PLAYERS) {
	    			this.trickScoreS = 2;
	    		}
	    		else{
	    			this.trickScoreN = 2;
	    		}
	    	}
	    }
	}

	public int getTrickScoreS(){
		return this.trickScoreS;
	}

	public int getTrickScoreN(){
		return this.trickScoreN;
	}

	public int getTrumpKingScoreS(){
		return this.trumpKingScoreS;
	}
	
	public int getTrumpKingScoreN(){
		return this.trumpKingScoreN;
	}
	
	public void setTrumpKingScore(){
		// At most one side scores: dealTrumpKing credits the dealer and takes precedence over the
		// in-hand flags, and S is checked before N.
		if(this.dealTrumpKing){
	    	if (this.dealer == PLAYERS) {
	    		this.trumpKingScoreS = 1;
	    	}
	    	else{
	    		this.trumpKingScoreN = 1;
	    	}
		}
		else if(this.trumpKingS){
			this.trumpKingScoreS = 1;
		}
		else if(this.trumpKingN){
			this.trumpKingScoreN = 1;
		}
		// Adds to the totals on every call, so repeated calls in one deal count the trump king
		// again.
		this.totalScoreS += this.trumpKingScoreS;
		this.totalScoreN += this.trumpKingScoreN;
	}
	
	public boolean getDealTrumpKing(){
		return this.dealTrumpKing;
	}

	public boolean getTrumpKingS(){
		return this.trumpKingS;
	}

	public boolean getTrumpKingN(){
		return this.trumpKingN;
	}

	public void setDealTrumpKing(boolean dealTrumpKing){
		this.dealTrumpKing = dealTrumpKing;
	}

	public void setTrumpKingS(boolean trumpKingS){
		this.trumpKingS = trumpKingS;
	}

	public void setTrumpKingN(boolean trumpKingN){
		this.trumpKingN = trumpKingN;
	}

	public boolean checkExhaustedPile(){
		return checkExhaustedPile(getExchangeCardCount());
	}

	public boolean checkExhaustedPile(int exchangeCardCount){
		// True when the exchange would leave the pile empty or needs more cards than it holds:
		// pile 3 with 3 picks gives 0 and is true, 2 picks gives 1 and is false.
		return (this.layout.pile.size() - exchangeCardCount) < 1;
	}

	public boolean isTrump(Card card){
		return card.getSuit()==this.layout.trump.getSuit();
	}

	public boolean hasTrumpKingS(){
    	for(int i=0;i<this.layout.handS.length;i++){
    		if(this.layout.handS[i] == null){
    			continue;
    		}
			if(isTrumpKing(this.layout.handS[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean hasTrumpKingN(){
		for(int i=0;i<this.layout.handN.length;i++){
			if(this.layout.handN[i] == null){
				continue;
			}
			if(isTrumpKing(this.layout.handN[i])){
				return true;
			}
		}
		return false;
	}

    public boolean isTrumpKing(Card card){
		// Rank 13 of the trump suit.
		return card.getRank() == 13 && card.getSuit() == this.layout.trump.getSuit();
	}

	public int checkWinner(){
		// S is checked first, so if both totals reach WIN_POINT, PLAYERS is reported.
		if (checkWinnerS()) {
			return PLAYERS;
		}
		else if (checkWinnerN()) {
			return PLAYERN;
		}
		return NOPLAYER;
	}

	public boolean checkWinnerS(){
		return (this.totalScoreS >= WIN_POINT);
	}

	public boolean checkWinnerN(){
		return (this.totalScoreN >= WIN_POINT);
	}

	public boolean checkGameEnd(){
		return (this.totalScoreS >= WIN_POINT || this.totalScoreN >= WIN_POINT);
	}

	public Card[] getSortedHandS(int sorting){
		// Works on a copy, so the layout's hand is never reordered; handS must not be longer than
		// CARD_HAND_COUNT.
		Card[] cards = new Card[CARD_HAND_COUNT];
		for(int i=0;i<this.layout.handS.length;i++){
			cards[i] = this.layout.handS[i];
		}
		// 5: keep the hand unsorted
		if(sorting == 5){
			return cards;
		}
		// Insertion sort: a card moves left while the chosen comparator says its left neighbour
		// should come after it.
		for (int i = 1; i < this.layout.handS.length; i++) {
			int j = i;
			// Codes 1 to 4 and 6 to 7 pick a comparator; any other code matches no branch and the
			// copy keeps its order.
			while (j > 0 && (sorting == 1 ? (compareSuitAndRank(cards[j-1], cards[j]) > 0):
							 sorting == 2 ? (compareRankAndSuit(cards[j-1], cards[j]) > 0):
							 sorting == 3 ? (compareSuitAndRankDec(cards[j-1], cards[j]) > 0):
							 sorting == 4 ? (compareRankAndSuitDec(cards[j-1], cards[j]) > 0):
							 sorting == 6 ? (compareAlternateSuit(cards[j-1], cards[j]) > 0):
							 sorting == 7 && (compareAlternateSuitDec(cards[j-1], cards[j]) > 0))){
				Card card = cards[j-1];
				cards[j-1] = cards[j];
				cards[j] = card;
				j--;
			}
		}
		return cards;
	}
	
	/**
	 * Empty slots sort last. Cards sort by suit number ascending, then by checkRank ascending
	 * within a suit, so an ace sits between 10 and 11.
	 */
	public int compareSuitAndRank(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.suit == cc2.suit){
			if(checkRank(cc, cc2) == 0){
				return 0;
			}
			if(checkRank(cc, cc2) > 0){
				return 1;
			}
			else{
				return -1;
			}
		}
		if(cc.suit < cc2.suit){
			return -1;
		}
		return 1;
	}
	
	/**
	 * Rank ascending by checkRank; for equal ranks, suit number ascending.
	 */
	public int compareRankAndSuit(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.rank == cc2.rank){
			if(cc.suit == cc2.suit){
				return 0;
			}
			if(cc.suit < cc2.suit){
				return -1;
			}
			return 1;
		}
		if(checkRank(cc, cc2) > 0){
			return 1;
		}
		else{
			return -1;
		}
	}
	
	/**
	 * Suits ascending as in compareSuitAndRank, with ranks within a suit in descending order.
	 */
	public int compareSuitAndRankDec(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.suit == cc2.suit){
			if(checkRank(cc, cc2) == 0){
				return 0;
			}
			if(checkRank(cc, cc2) < 0){
				return 1;
			}
			else{
				return -1;
			}
		}
		if(cc.suit < cc2.suit){
			return -1;
		}
		return 1;
	}
	
	/**
	 * Rank descending, but suits of equal rank stay ascending.
	 */
	public int compareRankAndSuitDec(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.rank == cc2.rank){
			if(cc.suit == cc2.suit){
				return 0;
			}
			if(cc.suit < cc2.suit){
				return -1;
			}
			return 1;
		}
		if(checkRank(cc, cc2) < 0){
			return 1;
		}
		else{
			return -1;
		}
	}
	
	/**
	 * Same as compareSuitAndRank, except that suits follow getAlternateSuitOrder.
	 */
	public int compareAlternateSuit(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.suit == cc2.suit){
			if(checkRank(cc, cc2) == 0){
				return 0;
			}
			if(checkRank(cc, cc2) > 0){
				return 1;
			}
			else{
				return -1;
			}
		}
		if(getAlternateSuitOrder(cc.suit) < getAlternateSuitOrder(cc2.suit)){
			return -1;
		}
		return 1;
	}
	
	public int compareAlternateSuitDec(Card cc, Card cc2){
		if(cc == null){
			return 1;
		}
		if(cc2 == null){
			return -1;
		}
		if(cc.suit == cc2.suit){
			if(checkRank(cc, cc2) == 0){
				return 0;
			}
			if(checkRank(cc, cc2) < 0){
				return 1;
			}
			else{
				return -1;
			}
		}
		if(getAlternateSuitOrder(cc.suit) < getAlternateSuitOrder(cc2.suit)){
			return -1;
		}
		return 1;
	}
	
	/**
	 * Puts suit 4 before suit 3 (order 1, 2, 4, 3); an unknown suit gives -1 and sorts first.
	 */
	public int getAlternateSuitOrder(int suit){
		switch(suit){
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 4;
			case 4:
				return 3;
		}
		return -1;
	}
	
	public String getExchangeString(Card[] hand, boolean[] exchangeCard){
		// Keys of the marked cards in slot order go to Common.joinStringArray with ':'. The marked
		// slots must hold cards or getKey fails on null.
		ArrayList<String> exchangeArray = new ArrayList<String>();
		for(int i=0;i<exchangeCard.length;i++){
			if(exchangeCard[i]){
				exchangeArray.add(String.valueOf(hand[i].getKey()));
			}
		}
		return Common.joinStringArray(exchangeArray.toArray(new String[0]), ":");
	}
	
	public void setExchangeString(String exchangeString, Card[] hand, boolean[] exchangeCard) throws NumberFormatException{
		// Flags are cleared first, so the string fully replaces the previous picks.
		String[] paramsExchange = exchangeString.split(":");
		for(int i=0;i<exchangeCard.length;i++){
			exchangeCard[i] = false;
		}
		for(int i=0;i<paramsExchange.length;i++){
			// An empty string splits into one empty token, which parseInt rejects with
			// NumberFormatException after the flags are already cleared. Keys not found in the
			// hand are ignored.
			int id = Integer.parseInt(paramsExchange[i]);
			for(int j=0;j<hand.length;j++){
				Card card = hand[j];
				if(card == null){
					continue;
				}
				if(id == card.getKey()){
					exchangeCard[j] = true;
					break;
				}
			}
		}
	}
	
	public int getHandKeyFromIndex(Card[] hand, int handIndex){
		// Returns the key at handIndex, or -1 if that slot is empty or out of range.
		for(int i=0;i<hand.length;i++){
			if(hand[i] == null) continue;
			if(i == handIndex){
				return hand[i].getKey();
			}
		}
		return -1;
	}
	
	public int getHandIndexFromKey(Card[] hand, int handKey){
		// Searches layout.handN for a card with this key and returns its slot, or -1 when none
		// matches.
		for(int i=0;i<this.layout.handN.length;i++){
			if(this.layout.handN[i] == null) continue;
			if(handKey == this.layout.handN[i].getKey()){
				return i;
			}
		}
		return -1;
	}
	
}
