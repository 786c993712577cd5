/*
 * Plays one computer side of the card game: it decides proposals and whether to declare the trump
 * king, which cards to exchange, and which card to lead or follow. It keeps opponentCardList, a
 * record of cards the opponent might still hold. init refills that record with every card. It is
 * pruned once per deal by the cards in this hand and the trump card, guarded by flgInitDiscard.
 * After each trick memoryTrick prunes it again, using the suits and ranks the opponent failed to
 * follow. Lead and follow choices run through ordered chains of checks in which the first
 * non-negative hand index wins.
 */
package com.game.good.ecarte;

import java.util.Random;

class BrainLv2 implements Brain {
	Main main;
	/**
	 * Hand slot indices chosen by setExchangedCardIndex, in ascending order; null when standing
	 * pat.
	 */
	int[] exchangedCardIndex;
	
	/**
	 * Cards not yet seen anywhere; a slot becomes null once that card is known to be elsewhere or
	 * ruled out, so holes are normal.
	 */
	Card[] opponentCardList = new Card[GameEngine.CARD_COUNT];
	/**
	 * isLeader is set by checkTrickLead and cleared by checkTrickFollow, and memoryTrick only
	 * draws inferences when it is true.
	 */
	boolean flgInitDiscard, isLeader;
	
	public BrainLv2(Main main) {
		this.main = main;
	}
	@Override
	public void init() {
		initCardList();
		flgInitDiscard = false;
		isLeader = false;
	}
	@Override
	public int checkPropose1() {
		Card[] hand = main.engine.getHand();
		// Holding the trump king with at least 4 points declares it before any exchange logic
		// runs.
		if (hasTrumpKing(hand) && main.engine.getTotalScore() >= 4) {
			//トランプのKを持ち、得点が4点以上ならKを宣言
			return BrainManager.BRAIN_TRUMP_KING;
		}
		//交換チェックをしたうえで、プロポーズ
		if (!main.engine.isRefused() && checkExchange()) {
			//リフューズされておらず、交換したほうがよい手。プロポーズする。
			return BrainManager.BRAIN_PROPOSE;
		}
		// When no proposal is made, the king is still declared except in one case: opponent at 4
		// or more, own score at 3 or more, already refused, and no exchange yet. For example, 4
		// and 3 after a refusal with no exchange plays without declaring.
		if (hasTrumpKing(hand) && (main.engine.getTotalScoreOpponent() < 4 || main.engine.getTotalScore() < 3
				|| !main.engine.isRefused() || main.engine.getExchangedCount() != 0)) {
			return BrainManager.BRAIN_TRUMP_KING;
		}
		//チェック通過の先に何もなければ、プレイに入る。
		return BrainManager.BRAIN_PLAY;
	}
	@Override
	public int checkPropose2() {
		// Reuses the proposer's exchange test, so this side accepts exactly when it would itself
		// want to exchange.
		if (!checkExchange()) {
			//交換チェックし、交換する場合はアクセプト、しない場合はリフューズ
			return BrainManager.BRAIN_REFUSE;
		}
		return BrainManager.BRAIN_ACCEPT;
	}
	@Override
	public int checkConfirm() {
		//確認処理。トランプのKを宣言するか否かの判断がここで行われる
		if (hasTrumpKing(main.engine.getHand())) {
			// Same holding-back condition as in checkPropose1, but without the refusal test.
			if (main.engine.getTotalScoreOpponent() >= 4 && main.engine.getTotalScore() >= 3
					&& main.engine.getExchangedCount() == 0) {
				return BrainManager.BRAIN_PLAY;
			}
			return BrainManager.BRAIN_TRUMP_KING;
		}
		return BrainManager.BRAIN_PLAY;
	}
	@Override
	public int[] getExchangedCardIndex() {
		return exchangedCardIndex;
	}
	/**
	 * A true result means propose or accept. As a side effect it fills exchangedCardIndex and
	 * prunes the unseen-card record, but a strong hand or an exhausted pile returns before that
	 * happens.
	 */
	boolean checkExchange() {
		//山札が使い果たされ、交換できない場合
		if (main.engine.checkExhaustedPile()) {
			return false;
		}
		//強いハンドではないか
		if (checkExchangeStrong() > 0) {
			//強いハンドなので交換しない
			return false;
		}
		int exchangedCount = setExchangedCardIndex();
		if (main.engine.getExchangedCount() == 0) {
			//交換するカードがない場合、スタンド判定を加える
			if (exchangedCount == 0) {
				// checkStand repeats the strength test; a strong hand has already returned false
				// above, so this yields true.
				return checkStand();
			}
			//交換するカードがあればプロポーズ
			return true;
		} else if (main.engine.getExchangedCount() >= 1) {
			//既に交換が行われている場合
			int trumpCount = getTrumpCount(main.engine.getHand());
			//ネットモードで自分が親、相手の交換枚数が4枚以上、自分の交換が2枚以下の場合はプロポーズしない
			if (main.settings.getNetProposal() && main.engine.getDealer() == main.engine.getTurn()
					&& main.engine.getExchangeCardNumber() >= 4 && exchangedCount <= 2) {
				return false;
			}
			// ran is 0 to 99, so ran < 50 is a 50% chance, ran < 20 is 20%, and ran < 5 is 5%. In
			// later rounds, a count of 0 falls through to false.
			int ran = new Random().nextInt(100);
			if (exchangedCount >= 4) {
				return true;
			} else if (exchangedCount == 3) {
				if (trumpCount < 2) {
					return true;
				}
				//トランプ2枚以上の場合は半々の確率でプロポーズ
				if (ran >= 0 && ran < 50) {
					return true;
				}
			} else if (exchangedCount == 2) {
				if (trumpCount >= 2) {
					return false;
				}
				//交換2枚の場合は低い確率でプロポーズ
				if (ran >= 0 && ran < 20) {
					return true;
				}
			} else if (exchangedCount == 1) {
				if (trumpCount >= 2) {
					return false;
				}
				if (ran >= 0 && ran < 5) {
					return true;
				}
			}
		}
		return false;
	}
	boolean checkStand() {
		//強い手でなければtrue
		return checkExchangeStrong() <= 0;
	}
	/**
	 * Returns a positive code naming the rule that matched: 1 for three or more trumps; with
	 * exactly two trumps, 2 for a king, 3 for a queen with another card of its suit, 4 for three
	 * of a suit. Otherwise it returns -1. Non-trump suits are checked from 1 upward and the first
	 * match wins.
	 */
	int checkExchangeStrong() {
		Card cardTrump = main.engine.layout.trump;
		Card[] hand = main.engine.getHand();
		int trumpCount = getTrumpCount(hand);
		//強い手の場合は正の値を返す
		//トランプ3枚以上
		if (trumpCount >= 3) {
			return 1;
		}
		//トランプ2枚で判定
		if (trumpCount == 2) {
			//トランプ以外の各スートのチェック
			for (int inx = 1; inx <= GameEngine.CARD_SUIT_COUNT; inx++) {
				if (inx == cardTrump.getSuit()) {
					continue;
				}
				//Kがある
				if (checkRankAndSuit(hand, inx, 13)) {
					return 2;
				}
				//Qがあり、同じスートの他のカードもある
				if (checkRankAndSuit(hand, inx, 12) && checkCountSuit(hand, inx, 12) > 0) {
					return 3;
				}
				//同じスートが3枚以上
				if (checkCountSuit(hand, inx, 0) >= 3) {
					return 4;
				}
			}
		}
		return -1;
	}
	/**
	 * Prunes the unseen-card record with the hand and trump but leaves flgInitDiscard unset, so
	 * the first lead or follow prunes again, which is harmless because discard ignores cards
	 * already removed.
	 */
	public int setExchangedCardIndex() {
		int total = 0;
		
		Card[] hand = main.engine.getHand();
		Card trumpCard = main.engine.layout.trump;
		discardCardList(hand);
		discard(trumpCard);
		
		boolean[] flgRemove = getCheckArray(false);
		
		int minIndex = -1;
		// Each pass marks the weakest remaining non-trump, non-king card. The loop stops when the
		// engine reports the pile exhausted for the current count, or when no such card is left.
		for (int inx = 0; !main.engine.checkExhaustedPile(inx); inx++) {
			minIndex = getExchangedMinCard(flgRemove);
			if (minIndex == -1) {
				//これ以上捨てるカードはない(トランプか、Kか)。break
				break;
			}
			flgRemove[minIndex] = true;
			total++;
		}
		if (total == 0) {
			// With nothing worth discarding, the dealer stands pat only under the net stand-pat
			// setting. Otherwise the single weakest card goes, even a trump or king.
			if (main.settings.getNetStandPat() && main.engine.getDealer() == main.engine.getTurn()) {
				//スタンド中
				exchangedCardIndex = null;
				return 0;
			} else {
				int inx = getExchangedSingle();
				flgRemove[inx] = true;
				total = 1;
			}
		}
		//交換するカードのINDEX位置抽出処理
		int[] indexList = new int[total];
		int cnt = 0;
		for (int inx = 0; inx < flgRemove.length; inx++) {
			if (flgRemove[inx]) {
				indexList[cnt] = inx;
				cnt++;
			}
		}
		exchangedCardIndex = indexList;
		return total;
	}
	/**
	 * Every unflagged slot is dereferenced, so the hand must have no empty slots here. Ties move
	 * the choice to the later card.
	 */
	int getExchangedMinCard(boolean[] flgRemove) {
		Card cardTrump = main.engine.layout.trump;
		
		Card[] hand = main.engine.getHand();
		int minIndex = -1;
		for (int inx = 0; inx < hand.length; inx++) {
			if (flgRemove[inx]) {
				//既に設定済みの場合スルー
				continue;
			}
			//一番小さいカードを求めます。
			if (minIndex == -1 || main.engine.checkRank(hand[minIndex], hand[inx]) >= 0) {
				//K ではなく、トランプでもない場合
				if (cardTrump.getSuit() != hand[inx].getSuit() && hand[inx].getRank() != 13) {
					minIndex = inx;
				}
			}
		}
		return minIndex;
	}
	/**
	 * Picks the weakest card with no trump or king filter, breaking ties toward the later slot.
	 */
	int getExchangedSingle() {
		Card[] hand = main.engine.getHand();
		int minIndex = -1;
		for (int inx = 0; inx < hand.length; inx++) {
			//一番小さいカードを求めます。
			if (minIndex == -1 || main.engine.checkRank(hand[minIndex], hand[inx]) >= 0) {
				minIndex = inx;
			}
		}
		return minIndex;
	}
	boolean checkRankAndSuit(Card[] hand, int suit, int rank) {
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx].getRank() == rank && hand[inx].getSuit() == suit) {
				return true;
			}
		}
		return false;
	}
	//指定ランク以外の、特定スートのカードの枚数をカウントします。
	int checkCountSuit(Card[] hand, int suit, int rank) {
		int total = 0;
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (hand[inx].getRank() != rank && hand[inx].getSuit() == suit) {
				total++;
			}
		}
		return total;
	}
	//手札の絵札の枚数をカウントします。
	int checkCountFace(Card[] hand) {
		int total = 0;
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx].getRank() >= 11) {
				total++;
			}
		}
		return total;
	}
	//リード処理。AIがリードする場合に出すカードのINDEXを返す
	@Override
	public int checkTrickLead() {
		isLeader = true;
		
		Card[] hand = main.engine.getHand();
		discardLead();
		
		int inx;
		inx = checkTrickLeadSingleCard(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadWinNoSuit(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadWinMaxRank(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadCrisis(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadTrump(hand, true);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadMaxRank(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadNoSuit(hand);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadTrump(hand, false);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadStrongCard(hand, false);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickLeadStrongCard(hand, true);
		if (inx >= 0) {
			return inx;
		}
		//出せるカードがない場合は-1
		return -1;
	}
	/**
	 * Prunes the record with the hand and trump card only on this side's first lead or follow of
	 * the deal.
	 */
	void discardLead() {
		Card[] hand = main.engine.getHand();
		Card cardTrump = main.engine.layout.trump;
		if (!flgInitDiscard) {
			discardCardList(hand);
			discard(cardTrump);
			flgInitDiscard = true;
		}
	}
	int checkTrickLeadSingleCard(Card[] hand) {
		if (main.engine.getHandCount(hand) > 1) {
			return -1;
		}
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] != null) {
				return inx;
			}
		}
		return -1;
	}
	/**
	 * If the record says the opponent has no trump and no card of a suit, leading that suit cannot
	 * be beaten; the first such non-trump card is taken.
	 */
	int checkTrickLeadWinNoSuit(Card[] hand) {
		if (!checkOpponentNoTrump()) {
			return -1;
		}
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null || main.engine.isTrump(hand[inx])) {
				continue;
			}
			if (checkOpponentNoSuit(hand[inx].getSuit())) {
				return inx;
			}
		}
		return -1;
	}
	/**
	 * With the opponent void in trumps, a plain card that outranks every unseen card of its suit
	 * wins; the first one found is taken, not the highest.
	 */
	int checkTrickLeadWinMaxRank(Card[] hand) {
		if (!checkOpponentNoTrump()) {
			return -1;
		}
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null || main.engine.isTrump(hand[inx])) {
				continue;
			}
			if (checkOpponentMaxRank(hand[inx])) {
				return inx;
			}
		}
		return -1;
	}
	/**
	 * Leads the highest trump; getMaxCard gives -1 when the hand holds no trump.
	 */
	int checkTrickLeadCrisis(Card[] hand) {
		if (!checkCrisis()) {
			return -1;
		}
		//クライシス時のリード戦略。
		//相手がトランプのKを持っている場合は何もしない
		if (hasTrumpKingOpponent()) {
			return -1;
		}
		boolean[] flgArray = getCheckArray(false);
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (main.engine.isTrump(hand[inx])) {
				flgArray[inx] = true;
			}
		}
		return getMaxCard(hand, flgArray);
	}
	int checkTrickLeadTrump(Card[] hand, boolean flgMaxRank) {
		int handCount = main.engine.getHandCount(hand);
		// needed is half the hand rounded up: 5 cards gives (int) 3.0 = 3, 4 cards gives (int) 2.5
		// = 2, and 3 cards gives 2.
		int needed = (int) (handCount / 2f + 0.5f);
		int inx;
		//トランプが手札の半数以上あるか
		if (getTrumpCount(hand) < needed) {
			return -1;
		}
		//残りが2枚で、相手にトランプのKがあれば出さない
		if (handCount == 2) {
			if (hasTrumpKingOpponent()) {
				return -1;
			}
		}
		boolean[] flgArray = getCheckArray(false);
		for (inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (main.engine.isTrump(hand[inx])) {
				// When flgMaxRank is true, only trumps above every unseen trump qualify.
				if (flgMaxRank) {
					//最大値でないと切れないバージョン
					if (checkOpponentMaxRank(hand[inx])) {
						flgArray[inx] = true;
					}
				} else {
					//トランプであれば無条件でOK
					flgArray[inx] = true;
				}
			}
		}
		return getMaxCard(hand, flgArray);
	}
	/**
	 * Returns the first non-trump card that no unseen card of its suit outranks.
	 */
	int checkTrickLeadMaxRank(Card[] hand) {
		int inx;
		for (inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null || main.engine.isTrump(hand[inx])) {
				continue;
			}
			if (checkOpponentMaxRank(hand[inx])) {
				//相手の残りカードより強ければ出す
				return inx;
			}
		}
		return -1;
	}
	/**
	 * Needs at least one trump in hand, then leads the first plain card of a suit the record shows
	 * the opponent lacks.
	 */
	int checkTrickLeadNoSuit(Card[] hand) {
		int trumpCount = getTrumpCount(hand);
		if (trumpCount == 0) {
			//トランプがなければ対象外
			return -1;
		}
		int inx;
		for (inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null || main.engine.isTrump(hand[inx])) {
				continue;
			}
			if (checkOpponentNoSuit(hand[inx].getSuit())) {
				return inx;
			}
		}
		return -1;
	}
	/**
	 * With withTrump false, trumps are left out. Returns -1 when no candidate remains.
	 */
	int checkTrickLeadStrongCard(Card[] hand, boolean withTrump) {
		int inx;
		boolean[] arrayCheck = getCheckArray(false);
		for (inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (withTrump == false && main.engine.isTrump(hand[inx])) {
				continue;
			}
			//候補のうち一番強いカードをリードする
			arrayCheck[inx] = true;
		}
		return getMaxCard(hand, arrayCheck);
	}
	@Override
	public int checkTrickFollow() {
		isLeader = false;
		
		Card[] hand = main.engine.getHand();
		Card cardLead = getLeadCard();
		boolean[] flgEnable = getCheckEnable(hand);
		
		discardFollow(cardLead);
		
		int inx;
		inx = checkTrickFollowSingleCard(cardLead, hand, flgEnable);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickFollowWin(cardLead, hand, flgEnable);
		if (inx >= 0) {
			return inx;
		}
		inx = checkTrickFollowLose(cardLead, hand, flgEnable);
		if (inx >= 0) {
			return inx;
		}
		
		return getMinCard(hand, flgEnable);
	}
	void discardFollow(Card cardLead) {
		Card[] hand = main.engine.getHand();
		Card cardTrump = main.engine.layout.trump;
		if (!flgInitDiscard) {
			discardCardList(hand);
			discard(cardTrump);
			flgInitDiscard = true;
		}
		discard(cardLead);
	}
	/**
	 * With one card left, it is played without consulting flgEnable.
	 */
	int checkTrickFollowSingleCard(Card cardLead, Card[] hand, boolean[] flgEnable) {
		int total = main.engine.getHandCount(hand);
		if (total > 1) {
			return -1;
		}
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] != null) {
				return inx;
			}
		}
		return -1;
	}
	/**
	 * Plays the cheapest legal card that beats the lead, or -1 if none does.
	 */
	int checkTrickFollowWin(Card cardLead, Card[] hand, boolean[] flgEnable) {
		boolean[] flgArray = getCheckArray(false);
		for (int inx = 0; inx < hand.length; inx++) {
			flgArray[inx] = false;
			
			if (!flgEnable[inx]) {
				continue;
			}
			//勝負できるなら最小値を出す
			if (checkWin(cardLead, hand[inx])) {
				flgArray[inx] = true;
			}
		}
		return getMinCard(hand, flgArray);
	}
	/**
	 * Throwaways are legal plain cards whose suit the opponent no longer holds, or which rank
	 * below every unseen card of their suit. The weakest is played only if at least handCount - 1
	 * qualify; for example, 3 cards need 2.
	 */
	int checkTrickFollowLose(Card cardLead, Card[] hand, boolean[] flgEnable) {
		boolean[] flgArray = getCheckArray(false);
		int handCount = main.engine.getHandCount(hand);
		int okCount = 0;
		for (int inx = 0; inx < hand.length; inx++) {
			flgArray[inx] = false;
			
			if (!flgEnable[inx]) {
				continue;
			}
			if (main.engine.isTrump(hand[inx])) {
				continue;
			}
			//相手にそのスートが残っていない
			if (checkOpponentNoSuit(hand[inx].getSuit())) {
				flgArray[inx] = true;
				okCount++;
				continue;
			}
			//相手の残りカードより弱い
			if (!checkOpponentNoSuit(hand[inx].getSuit()) && checkOpponentMinRank(hand[inx])) {
				//最小値
				flgArray[inx] = true;
				okCount++;
			}
		}
		//捨ててよいカードが手札の枚数-1以上ある場合
		if (okCount >= handCount - 1) {
			return getMinCard(hand, flgArray);
		}
		return -1;
	}
	/**
	 * Same suit wins when the engine ranks this card at least as high as the lead. Across suits,
	 * only a trump played on a non-trump lead wins.
	 */
	boolean checkWin(Card cardLead, Card cardMine) {
		if (cardLead.getSuit() == cardMine.getSuit()) {
			if (main.engine.checkRank(cardLead, cardMine) <= 0) {
				//マッチ
				return true;
			} else {
				//MATCH FALSE
				return false;
			}
		} else {
			if (main.engine.isTrump(cardLead)) {
				//リードがトランプでスート違いの場合
				return false;
			} else {
				//リードがトランプ以外でスート違いの場合
				if (main.engine.isTrump(cardMine)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
	boolean[] getCheckArray(boolean val) {
		// Sized to a full hand so its indices line up with hand slots.
		boolean[] flgArray = new boolean[GameEngine.CARD_HAND_COUNT];
		for (int inx = 0; inx < GameEngine.CARD_HAND_COUNT; inx++) {
			flgArray[inx] = val;
		}
		return flgArray;
	}
	boolean[] getCheckEnable(Card[] hand) {
		// Empty slots and cards the engine rejects stay false.
		boolean[] flgEnable = new boolean[hand.length];
		for (int inx = 0; inx < flgEnable.length; inx++) {
			flgEnable[inx] = false;
			if (hand[inx] == null) {
				continue;
			}
			if (main.engine.checkValidCard(hand[inx]) == GameEngine.TRICK_OK) {
				flgEnable[inx] = true;
			}
		}
		return flgEnable;
	}
	boolean checkCrisis() {
		int trickCount = main.engine.getTrickCount();
		int waste = main.engine.getWaste().size();
		// True only for trick count 3 with an empty waste, or trick count 4 with at most one waste
		// card.
		if (trickCount == 3 && waste == 0) {
			return true;
		}
		if (trickCount == 4 && waste <= 1) {
			return true;
		}
		return false;
	}
	/**
	 * Returns -1 when nothing is flagged; on ties the earlier slot is kept, because the comparison
	 * is strict.
	 */
	int getMaxCard(Card[] hand, boolean[] flgEnable) {
		int maxIndex = -1;
		for (int inx = 0; inx < hand.length; inx++) {
			if (!flgEnable[inx]) {
				continue;
			}
			//最初は無条件で
			if (maxIndex == -1 || compareCard(hand[maxIndex], hand[inx]) < 0) {
				maxIndex = inx;
			}
		}
		return maxIndex;
	}
	/**
	 * Also keeps the earlier slot on ties, and gives -1 when nothing is flagged.
	 */
	int getMinCard(Card[] hand, boolean[] flgEnable) {
		int minIndex = -1;
		for (int inx = 0; inx < hand.length; inx++) {
			if (!flgEnable[inx]) {
				continue;
			}
			//マークが違う場合、トランプ>その他
			//トランプがない場合はランクで比較
			if (minIndex == -1 || compareCard(hand[minIndex], hand[inx]) > 0) {
				minIndex = inx;
			}
		}
		//何もなければ-1を返す
		return minIndex;
	}
	/**
	 * Positive means card1 is stronger. Any trump beats any plain card; two different plain suits
	 * are compared by rank alone.
	 */
	int compareCard(Card card1, Card card2) {
		Card cardTrump = main.engine.layout.trump;
		if (card1.getSuit() == card2.getSuit()) {
			return main.engine.checkRank(card1, card2);
		} else {
			if (card1.getSuit() == cardTrump.getSuit()) {
				//1がトランプであればcard1 > card2
				return 1;
			} else if (card2.getSuit() == cardTrump.getSuit()) {
				//2がトランプであればcard1 < card2
				return -1;
			}
			return main.engine.checkRank(card1, card2);
		}
	}
	@Override
	public void memoryTrick(Card cardLead, Card cardEntered) {
		discard(cardLead);
		discard(cardEntered);
		
		if (isLeader) {
			//ハンドをリードした場合メモリーを行う
			if (cardEntered.getSuit() == cardLead.getSuit()) {
				int comp = main.engine.checkRank(cardEntered, cardLead);
				// For example, if this side led a 9 and the opponent followed with a lower card of
				// the same suit, every unseen card of that suit above the 9 is removed.
				if (comp < 0) {
					//相手がリードより弱いカードを出した場合、そのスートのリードより強いカードは持っていない
					discardHigherCard(cardLead);
				}
			} else {
				//スート違いの場合、相手はリードのスートを持っていない
				discardSuit(cardLead.getSuit());
				Card cardTrump = main.engine.layout.trump;
				if (cardLead.getSuit() != cardTrump.getSuit() && cardEntered.getSuit() != cardTrump.getSuit()) {
					//トランプも出さなかった場合はトランプも持っていない
					discardSuit(cardTrump.getSuit());
				}
			}
		}
	}
	
	/**
	 * Builds the ace plus ranks 7 to 13 of each suit, eight cards per suit. Keys run from 1 and
	 * each card sits at slot key - 1.
	 */
	void initCardList() {
		int inx = 0;
		for (int s = 0; s < GameEngine.CARD_SUIT_COUNT; s++) {
			for (int r = 0; r < GameEngine.CARD_SEQ_COUNT; r++) {
				//Aと7以上のカードのみ
				if (r == 0 || r >= 6) {
					Card card = new Card();
					card.setKey(++inx);
					card.setSuit(s + 1);
					card.setRank(r + 1);
					card.setReverse(true);
					opponentCardList[inx - 1] = card;
				}
			}
		}
	}
	/**
	 * Removes the first unseen card with the same suit and rank; a card already removed changes
	 * nothing.
	 */
	void discard(Card card) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (card.getSuit() == opponentCardList[inx].getSuit() && card.getRank() == opponentCardList[inx].getRank()) {
				opponentCardList[inx] = null;
				return;
			}
		}
	}
	void discardCardList(Card[] hand) {
		for (int inx = 0; inx < hand.length; inx++) {
			Card card = hand[inx];
			if (card != null) {
				discard(card);
			}
		}
		return;
	}
	void discardSuit(int suit) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (suit == opponentCardList[inx].getSuit()) {
				opponentCardList[inx] = null;
			}
		}
	}
	/**
	 * Removes unseen cards of the same suit that the engine ranks above the given card.
	 */
	void discardHigherCard(Card card) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (card.getSuit() == opponentCardList[inx].getSuit()) {
				if (main.engine.checkRank(card, opponentCardList[inx]) < 0) {
					opponentCardList[inx] = null;
				}
			}
		}
		return;
	}
	boolean checkOpponentNoTrump() {
		int trumpSuit = main.engine.layout.trump.getSuit();
		return checkOpponentNoSuit(trumpSuit);
	}
	boolean checkOpponentNoSuit(int suit) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (suit == opponentCardList[inx].getSuit()) {
				return false;
			}
		}
		return true;
	}
	int checkOpponentSuitRemainig(int suit) {
		int count = 0;
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (opponentCardList[inx].getSuit() == suit) {
				count++;
			}
		}
		return count;
	}
	/**
	 * True when no unseen card of the same suit outranks this one, including when none of that
	 * suit remain.
	 */
	boolean checkOpponentMaxRank(Card card) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (opponentCardList[inx].getSuit() == card.getSuit()) {
				if (main.engine.checkRank(opponentCardList[inx], card) > 0) {
					//top
					return false;
				}
			}
		}
		//全部チェック済みで問題がない場合true
		return true;
	}
	/**
	 * True when no unseen card of the same suit ranks below this one.
	 */
	boolean checkOpponentMinRank(Card card) {
		for (int inx = 0; inx < opponentCardList.length; inx++) {
			if (opponentCardList[inx] == null) {
				continue;
			}
			if (opponentCardList[inx].getSuit() == card.getSuit()) {
				if (main.engine.checkRank(opponentCardList[inx], card) < 0) {
					//bottom
					return false;
				}
			}
		}
		//全部チェック済みで問題がない場合true
		return true;
	}
	//相手がトランプのKを所持しているか否か
	boolean hasTrumpKingOpponent() {
		// Reads the opponent's actual hand only when the engine's flag for that side is set (S for
		// PLAYERS, N otherwise); otherwise it answers false.
		int opponent = main.engine.getOpponent();
		if (opponent == GameEngine.PLAYERS) {
			if (!main.engine.getTrumpKingS()) {
				return false;
			}
		} else {
			if (!main.engine.getTrumpKingN()) {
				return false;
			}
		}
		return hasTrumpKing(main.engine.getHand(opponent));
	}
	boolean hasTrumpKing(Card[] hand) {
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (main.engine.isTrumpKing(hand[inx])) {
				return true;
			}
		}
		return false;
	}
	//場札のリードカード取得
	Card getLeadCard() {
		// The S slot is checked first; returns null when neither slot holds a card.
		CardLayout layout = main.engine.layout;
		if (layout.cardS != null) {
			return layout.cardS;
		} else if (layout.cardN != null) {
			return layout.cardN;
		} else {
			return null;
		}
	}
	//手札のトランプ数をカウントします。
	int getTrumpCount(Card[] hand) {
		int total = 0;
		for (int inx = 0; inx < hand.length; inx++) {
			if (hand[inx] == null) {
				continue;
			}
			if (main.engine.isTrump(hand[inx])) {
				total++;
			}
		}
		return total;
	}
}
