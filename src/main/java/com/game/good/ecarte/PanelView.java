/*
 * Runs the two-player card table on an Android canvas. It places every element for the current
 * orientation, turns taps, long presses and drags into game actions, and draws hands, piles,
 * messages and buttons from the engine's card layout. Each action goes through a click method that
 * logs the choice, sends it to the network peer when the local player made it, and moves the
 * engine state on, then either redraws or starts a staged animation. Animations are split into
 * numbered steps tracked in motionSeq, and process() routes the end of each one by category to an
 * exit method that commits the moved cards and starts the next step. AI, replay and network turns
 * call the same click methods, and network setup is a handshake that advances at most one stage
 * per call.
 */
package com.game.good.ecarte;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.good.common.Common;

import java.io.IOException;
import java.util.ArrayList;

public class PanelView extends GeneralPanelView{
	
	/**
	 * Key given to Common.encrypt and Common.decrypt for the deck string and resume data sent to
	 * the peer. Both sides must use the same value, or neither can read what the other sends.
	 */
	static final String ENCRYPT_KEY = "#(*&))&%!";

	/**
	 * Message codes sent as decimal strings. PLAY, PROPOSE and TRUMP_KING (1 to 3) answer the
	 * first proposal phase, ACCEPT and REFUSE (4 and 5) reply to a proposal, and CONFIRM_PLAY and
	 * CONFIRM_TRUMP_KING (6 and 7) are the follower's confirmation. Readers match several of them
	 * with startsWith, so each code must stay a single digit; a code like 10 would also match the
	 * test for 1.
	 */
	public static final int NET_PROPOSE1_PLAY = 1;
	public static final int NET_PROPOSE1_PROPOSE = NET_PROPOSE1_PLAY + 1;
	public static final int NET_PROPOSE1_TRUMP_KING = NET_PROPOSE1_PROPOSE + 1;
	public static final int NET_PROPOSE2_ACCEPT = NET_PROPOSE1_TRUMP_KING + 1;
	public static final int NET_PROPOSE2_REFUSE = NET_PROPOSE2_ACCEPT + 1;
	public static final int NET_CONFIRM_PLAY = NET_PROPOSE2_REFUSE + 1;
	public static final int NET_CONFIRM_TRUMP_KING = NET_CONFIRM_PLAY + 1;
	
	/**
	 * Message slots read by drawMessage. The static block sets PLAIN to 0, drawn at the middle row
	 * posMsgYM, PLAYERS to 1, drawn on the south side at posMsgYS, and PLAYERN to 2, drawn on the
	 * north side at posMsgYN.
	 */
	static final int DRAW_MSG_PLAYERS;
	static final int DRAW_MSG_PLAYERN;
	static final int DRAW_MSG_PLAIN;
	static{
		DRAW_MSG_PLAIN = 0;
		DRAW_MSG_PLAYERS = DRAW_MSG_PLAIN + 1;
		DRAW_MSG_PLAYERN = DRAW_MSG_PLAYERS + 1;
	}
	/**
	 * Cap on painted pile cards. drawCardPile paints every pile card at the same spot, so only the
	 * last six, the top of the pile, are drawn; e.g. a 20-card pile paints indexes 14 to 19.
	 */
	static final int MAX_DRAW_PILE = 6;
	
	/**
	 * Image wrappers created in initComponent from the shared BitmapManager. The bmpArea fields
	 * further down are card-sized hit areas that are never painted. Draw methods move them to
	 * where the matching card was last drawn, and tap handlers test them with containsPos.
	 */
	DrawBitmap bmpCard2;
	DrawBitmap bmpCard3;
	DrawBitmap bmpCard7;
	DrawBitmap bmpBtn1;
	DrawBitmap bmpBtn3;
	DrawBitmap bmpBtnDeal;
	DrawBitmap bmpBtnPlay;
	DrawBitmap bmpBtnPropose;
	DrawBitmap bmpBtnExchange;
	DrawBitmap bmpBtnStand;
	DrawBitmap bmpBtnAccept;
	DrawBitmap bmpBtnRefuse;
	DrawBitmap bmpBtnTrumpKing;
	DrawBitmap bmpBtnArrow;
	DrawBitmap bmpBtnArrowS;
	DrawBitmap bmpBtnArrowN;
	DrawBitmap bmpBtnReplay;
	DrawBitmap bmpMsg11;
	DrawBitmap bmpMsg12;
	DrawBitmap bmpMsg13;
	DrawBitmap bmpMsg21;
	DrawBitmap bmpMsg22;
	DrawBitmap bmpMsg23;
	DrawBitmap bmpMsg31;
	DrawBitmap bmpMsg32;
	DrawBitmap bmpMsg33;
	DrawBitmap bmpMsgIPropose;
	DrawBitmap bmpMsgIRefuse;
	DrawBitmap bmpMsgTrumpKing;
	DrawBitmap bmpMsgCard;
	DrawBitmap bmpMsgCards;
	DrawBitmap bmpMsgSpace;
	/**
	 * Digit images indexed by a proposed card count. netPropose1Read rejects any count outside 0
	 * to length-1 so this lookup stays in range.
	 */
	DrawBitmap[] bmpMsgNum = new DrawBitmap[10];
	DrawBitmap bmpDealer;
	DrawBitmap[] bmpNumber = new DrawBitmap[10];
	DrawBitmap bmpIconDisconnect;
	DrawBitmap bmpIconWarning;
	DrawBitmap bmpIconRematch;
	DrawBitmap bmpIconRematchCancel;
	DrawBitmap bmpAreaPile;
	DrawBitmap bmpAreaTrump;
	DrawBitmap bmpAreaCardS;
	DrawBitmap bmpAreaCardN;
	/**
	 * One hit area per hand slot, indexed by layout slot rather than by on-screen order. drawHandS
	 * moves area i to wherever card i is painted, which differs from slot order once play packs
	 * the hand.
	 */
	DrawBitmap[] bmpAreaHandS = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	DrawBitmap[] bmpAreaHandN = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	/**
	 * Slots for cards of won tricks. setAnimationTrickCheck takes the current waste pile size as
	 * the index of the next free slot.
	 */
	DrawBitmap[] bmpAreaWaste1S = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	DrawBitmap[] bmpAreaWaste1N = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	DrawBitmap[] bmpAreaWaste2S = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	DrawBitmap[] bmpAreaWaste2N = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
	/**
	 * Hit area of the arrow that ends a trick check. drawButtonArrow places it on the winner's
	 * side, and clickEventDragMove tests it.
	 */
	DrawBitmap bmpAreaArrow;
	
	/**
	 * Positions in layout units. initComponentPos fills them for the current orientation. Drawing
	 * turns them into pixels through getMulRatioX/Y or main's ratio-aware draw and setPosition
	 * calls.
	 */
	int posHandSY;
	int posHandNY;
	int posPile1X;
	int posPile1Y;
	int posPile2X;
	int posPile2Y;
	int posCardSX;
	int posCardSY;
	int posCardNX;
	int posCardNY;
	int posWasteSX;
	int posWasteSY;
	int posWasteNX;
	int posWasteNY;
	int posWasteMarginX;
	int posMsgBtn1X;
	int posMsgBtn1Y;
	int posMsgBtn2X;
	int posMsgBtn2Y;
	int posMsgBtn3X;
	int posMsgBtn3Y;
	/**
	 * Button-row heights used when the extra trump king button must also fit. In portrait they
	 * equal the normal row; in landscape the row moves up, e.g. 380 to 297.
	 */
	int posMsgBtn1XK;
	int posMsgBtn1YK;
	int posMsgBtn2XK;
	int posMsgBtn2YK;
	int posMsgBtn3XK;
	int posMsgBtn3YK;
	int posMsgBtn4X;
	int posMsgBtn4Y;
	int posMsgYS;
	int posMsgYN;
	int posMsgYM;
	int posMsgXSmall;
	int posMsgXMedium;
	int posMsgXLarge;
	int posMsgWidthSmall;
	int posMsgWidthMedium;
	int posMsgWidthLarge;
	int posDealerSX;
	int posDealerSY;
	int posDealerNX;
	int posDealerNY;
	int posScoreSX;
	int posScoreSY;
	int posScoreNX;
	int posScoreNY;
	int posBtnArrowSX;
	int posBtnArrowSY;
	int posBtnArrowNX;
	int posBtnArrowNY;
	
	/**
	 * The two-tap selection. The first tap stores the card and its slot; a tap on another slot
	 * moves it there, and a tap on the same card clears it.
	 */
	Card selectedHandCard;
	int selectedHandIndex;
	/**
	 * Drag state for tap-and-drag control. dragDiffX/Y is where the finger grabbed the card,
	 * measured from its corner. dragMoveDiffX/Y is the corner where drawDragCard paints it now,
	 * and dragCardIndex is the slot it came from.
	 */
	Card dragCard;
	int dragMoveDiffX;
	int dragMoveDiffY;
	int dragCardIndex;
	int dragDiffX;
	int dragDiffY;
	
	/**
	 * Row numbers in the opponent chooser of clickOpponents. They must stay in the same order as
	 * the CharSequence array built there.
	 */
	public static final int OPPONENT_INDEX_NONE = -1;
	public static final int OPPONENT_INDEX_AI_LEVEL_1 = 0;
	public static final int OPPONENT_INDEX_AI_LEVEL_2 = 1;
	public static final int OPPONENT_INDEX_AI_LEVEL_X = 2;
	public static final int OPPONENT_INDEX_BLUETOOTH = 3;
	public static final int OPPONENT_INDEX_TCPIP = 4;
	public static final int OPPONENT_INDEX_ONLINE_PRIVATE = 5;
	public static final int OPPONENT_INDEX_ONLINE_PUBLIC = 6;
	
	/**
	 * opponentsIndex holds the row tapped in the dialog and stays NONE if the user taps nothing.
	 * opponentsIndexCurrent is the row pre-selected from settings, and OK falls back to it when
	 * nothing was tapped.
	 */
	int opponentsIndex;
	int opponentsIndexCurrent;
	
	/**
	 * Set while the deal score dialog, or the trump king score dialog, is open. The dialog's close
	 * button clears it.
	 */
	boolean isShowingDialog;
	boolean isShowingDialogKing;
	AlertDialog msgDialog;
	
	/**
	 * Replay checkpoints that pair an engine copy with a log index, used by the back and next
	 * buttons. replayNextCancelFlg stops nextCheckpoint from advancing once, right after
	 * setReplayData jumped to a checkpoint.
	 */
	ReplayData replayData;
	boolean replayNextCancelFlg;
	
	/**
	 * Pause in milliseconds that replay waits before it acts on a proposal reply or on a proposal
	 * made after a refusal.
	 */
	public static final int REPLAY_WAIT_TIME = 1000;
	
	/**
	 * Network session state. netDealer is the side that deals after the handshake: the server
	 * stores its own player S and the client stores the remote N, so both agree the server deals.
	 * netInitStage counts handshake steps. netResumingData holds the decrypted resume string the
	 * client received. netSaveFlg is true only on the server, the side isSaved lets store a
	 * network game.
	 */
	int netDealer;
	int netInitStage;
	/**
	 * Online status shown by drawNetOnlineState, where 0 means show nothing. The rematch status is
	 * kept apart in netOnlineStateRematch, where 4 means no rematch icon.
	 */
	int netOnlineState;
	boolean netOnlineRematch;
	int netOnlineStateRematch;
	String netPlayerNameS;
	String netPlayerNameN;
	String netResumingData;
	boolean netSaveFlg = false;
	
	/**
	 * Result of the finished game, filled by showScoreDialog and saved through main.stats in
	 * savePlayLogAndStats.
	 */
	GameStatsData statsData = new GameStatsData();
	
	/**
	 * Default waits in milliseconds between trick and message animation steps, used unless the
	 * animation setting is custom.
	 */
	public static final int ANIMATION_TRICK = 1000;
	public static final int ANIMATION_MESSAGE = 1000;
	
	/**
	 * motionSeq is the step within the running multi-step animation. Each setAnimation method
	 * reads it to choose which motion to start, and each exit method increments it before starting
	 * the next step.
	 */
	int motionSeq;
	/**
	 * Hand slots being replaced in the running exchange. They are captured at step 0 so the flip
	 * and commit steps refer to the same slots.
	 */
	int[] motionExchangeIndex;
	int motionTrumpKingIndex;
	int motionTrickIndex;
	/**
	 * True when a trick check goes ahead without a tap, under auto face-down or in replay, so
	 * drawLayoutButton still paints the arrow during the wait step. exitAnimationTrickCheck clears
	 * it at the end of step 0.
	 */
	boolean motionTrickArrowFlg;
	int motionTimeWaitTrick;
	int motionTimeWaitMsg;
	/**
	 * motionTrickCheckWinner is the result of engine.checkTrick and sets the arrow side and the
	 * waste piles that receive the cards. motionTrickCheckPlayer is the turn that
	 * clickTrickCheckArrow restores before the trick check animation.
	 */
	int motionTrickCheckWinner;
	int motionTrickCheckPlayer;
	
	/**
	 * Animation categories passed as the first argument of anmManager.init. process() reads them
	 * back to pick the exit method, so a new category needs a new case there.
	 */
	public static final int AC_DEAL = 1;
	public static final int AC_DEAL_TRUMP_KING = AC_DEAL + 1;
	public static final int AC_EXCHANGE = AC_DEAL_TRUMP_KING + 1;
	public static final int AC_TRUMP_KING = AC_EXCHANGE + 1;
	public static final int AC_TRICK = AC_TRUMP_KING + 1;
	public static final int AC_TRICK_CHECK = AC_TRICK + 1;
	
	/**
	 * initNetOnlineState runs first, so the online status fields hold their idle values (0 and 4)
	 * before anything is drawn.
	 */
	public PanelView(Main main){
		super(main);
		initNetOnlineState();
		
		initLanguage();
	}
	
	void initLanguage(){}

	/**
	 * Loads fixed portrait or landscape tables of layout units. These tables are what to edit to
	 * move any element.
	 */
	void initComponentPos(){
		if(main.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			posHandSY = 1380;
			posHandNY = 5;
			posPile1X = 8;
			posPile1Y = 833;
			posPile2X = 8;
			posPile2Y = 552;
			posCardSX = 518;
			posCardSY = 833;
			posCardNX = 518;
			posCardNY = 552;
			posWasteSX = 1025;
			posWasteSY = 833;
			posWasteNX = 1025;
			posWasteNY = 552;
			posWasteMarginX = 34;
			posMsgBtn1X = 373;
			posMsgBtn1Y = 743;
			posMsgBtn2X = 129;
			posMsgBtn2Y = 743;
			posMsgBtn3X = 617;
			posMsgBtn3Y = 743;
			posMsgBtn1XK = 373;
			posMsgBtn1YK = 743;
			posMsgBtn2XK = 129;
			posMsgBtn2YK = 743;
			posMsgBtn3XK = 617;
			posMsgBtn3YK = 743;
			posMsgBtn4X = 233;
			posMsgBtn4Y = 1085;
			posMsgYS = 1073;
			posMsgYN = 246;
			posMsgYM = 663;
			posMsgXSmall = 395;
			posMsgXMedium = 319;
			posMsgXLarge = 213;
			posMsgWidthSmall = 410;
			posMsgWidthMedium = 562;
			posMsgWidthLarge = 774;
			posDealerSX = 36;
			posDealerSY = 1454;
			posDealerNX = 36;
			posDealerNY = 79;
			posScoreSX = 1105;
			posScoreSY = 1455;
			posScoreNX = 1105;
			posScoreNY = 80;
			posBtnArrowSX = 529;
			posBtnArrowSY = 1097;
			posBtnArrowNX = 529;
			posBtnArrowNY = 385;
		}else{
			posHandSY = 658;
			posHandNY = 5;
			posPile1X = 22;
			posPile1Y = 331;
			posPile2X = 220;
			posPile2Y = 331;
			posCardSX = 1003;
			posCardSY = 331;
			posCardNX = 756;
			posCardNY = 331;
			posWasteSX = 1656;
			posWasteSY = 658;
			posWasteNX = 1656;
			posWasteNY = 5;
			posWasteMarginX = 34;
			posMsgBtn1X = 733;
			posMsgBtn1Y = 380;
			posMsgBtn2X = 489;
			posMsgBtn2Y = 380;
			posMsgBtn3X = 977;
			posMsgBtn3Y = 380;
			posMsgBtn1XK = 733;
			posMsgBtn1YK = 297;
			posMsgBtn2XK = 489;
			posMsgBtn2YK = 297;
			posMsgBtn3XK = 977;
			posMsgBtn3YK = 297;
			posMsgBtn4X = 593;
			posMsgBtn4Y = 470;
			posMsgYS = 424;
			posMsgYN = -27;
			posMsgYM = 299;
			posMsgXSmall = 755;
			posMsgXMedium = 678;
			posMsgXLarge = 569;
			posMsgWidthSmall = 410;
			posMsgWidthMedium = 562;
			posMsgWidthLarge = 774;
			posDealerSX = 15;
			posDealerSY = 744;
			posDealerNX = 15;
			posDealerNY = 91;
			posScoreSX = 1856;
			posScoreSY = 744;
			posScoreNX = 1856;
			posScoreNY = 91;
			posBtnArrowSX = 890;
			posBtnArrowSY = 595;
			posBtnArrowNX = 890;
			posBtnArrowNY = 164;
		}
		// When main.getSize() is not 2, each value is multiplied by main.getRate() and rounded to
		// the nearest integer by adding 0.5 before truncating. E.g. 833 at rate 0.5 gives
		// (int)(416.5+0.5)=417, and -27 at rate 0.5 gives (int)(-13.0)=-13.
		if(main.getSize() != 2){
			float rate = main.getRate();
			posHandSY = (int)(posHandSY * rate + 0.5f);
			posHandNY = (int)(posHandNY * rate + 0.5f);
			posPile1X = (int)(posPile1X * rate + 0.5f);
			posPile1Y = (int)(posPile1Y * rate + 0.5f);
			posPile2X = (int)(posPile2X * rate + 0.5f);
			posPile2Y = (int)(posPile2Y * rate + 0.5f);
			posCardSX = (int)(posCardSX * rate + 0.5f);
			posCardSY = (int)(posCardSY * rate + 0.5f);
			posCardNX = (int)(posCardNX * rate + 0.5f);
			posCardNY = (int)(posCardNY * rate + 0.5f);
			posWasteSX = (int)(posWasteSX * rate + 0.5f);
			posWasteSY = (int)(posWasteSY * rate + 0.5f);
			posWasteNX = (int)(posWasteNX * rate + 0.5f);
			posWasteNY = (int)(posWasteNY * rate + 0.5f);
			posWasteMarginX = (int)(posWasteMarginX * rate + 0.5f);
			posMsgBtn1X = (int)(posMsgBtn1X * rate + 0.5f);
			posMsgBtn1Y = (int)(posMsgBtn1Y * rate + 0.5f);
			posMsgBtn2X = (int)(posMsgBtn2X * rate + 0.5f);
			posMsgBtn2Y = (int)(posMsgBtn2Y * rate + 0.5f);
			posMsgBtn3X = (int)(posMsgBtn3X * rate + 0.5f);
			posMsgBtn3Y = (int)(posMsgBtn3Y * rate + 0.5f);
			posMsgBtn1XK = (int)(posMsgBtn1XK * rate + 0.5f);
			posMsgBtn1YK = (int)(posMsgBtn1YK * rate + 0.5f);
			posMsgBtn2XK = (int)(posMsgBtn2XK * rate + 0.5f);
			posMsgBtn2YK = (int)(posMsgBtn2YK * rate + 0.5f);
			posMsgBtn3XK = (int)(posMsgBtn3XK * rate + 0.5f);
			posMsgBtn3YK = (int)(posMsgBtn3YK * rate + 0.5f);
			posMsgBtn4X = (int)(posMsgBtn4X * rate + 0.5f);
			posMsgBtn4Y = (int)(posMsgBtn4Y * rate + 0.5f);
			posMsgYS = (int)(posMsgYS * rate + 0.5f);
			posMsgYN = (int)(posMsgYN * rate + 0.5f);
			posMsgYM = (int)(posMsgYM * rate + 0.5f);
			posMsgXSmall = (int)(posMsgXSmall * rate + 0.5f);
			posMsgXMedium = (int)(posMsgXMedium * rate + 0.5f);
			posMsgXLarge = (int)(posMsgXLarge * rate + 0.5f);
			posMsgWidthSmall = (int)(posMsgWidthSmall * rate + 0.5f);
			posMsgWidthMedium = (int)(posMsgWidthMedium * rate + 0.5f);
			posMsgWidthLarge = (int)(posMsgWidthLarge * rate + 0.5f);
			posDealerSX = (int)(posDealerSX * rate + 0.5f);
			posDealerSY = (int)(posDealerSY * rate + 0.5f);
			posDealerNX = (int)(posDealerNX * rate + 0.5f);
			posDealerNY = (int)(posDealerNY * rate + 0.5f);
			posScoreSX = (int)(posScoreSX * rate + 0.5f);
			posScoreSY = (int)(posScoreSY * rate + 0.5f);
			posScoreNX = (int)(posScoreNX * rate + 0.5f);
			posScoreNY = (int)(posScoreNY * rate + 0.5f);
			posBtnArrowSX = (int)(posBtnArrowSX * rate + 0.5f);
			posBtnArrowSY = (int)(posBtnArrowSY * rate + 0.5f);
			posBtnArrowNX = (int)(posBtnArrowNX * rate + 0.5f);
			posBtnArrowNY = (int)(posBtnArrowNY * rate + 0.5f);
		}
	}
	
	/**
	 * Positions must exist before the bitmaps are wrapped, because later draws read both. Each
	 * view keeps its own DrawBitmap wrappers, so setting a position here does not move the
	 * manager's shared images.
	 */
	@Override
	public void initComponent(){
		initComponentPos();
		
		BitmapManager bmpManager = main.bmpManager;
		bmpCard2 = new DrawBitmap(main, bmpManager.bmpCard2);
		bmpCard3 = new DrawBitmap(main, bmpManager.bmpCard3);
		bmpCard7 = new DrawBitmap(main, bmpManager.bmpCard7);
		bmpBtn1 = new DrawBitmap(main, bmpManager.bmpBtn1);
		bmpBtn3 = new DrawBitmap(main, bmpManager.bmpBtn3);
		bmpBtnDeal = new DrawBitmap(main, bmpManager.bmpBtnDeal);
		bmpBtnPlay = new DrawBitmap(main, bmpManager.bmpBtnPlay);
		bmpBtnPropose = new DrawBitmap(main, bmpManager.bmpBtnPropose);
		bmpBtnExchange = new DrawBitmap(main, bmpManager.bmpBtnExchange);
		bmpBtnStand = new DrawBitmap(main, bmpManager.bmpBtnStand);
		bmpBtnAccept = new DrawBitmap(main, bmpManager.bmpBtnAccept);
		bmpBtnRefuse = new DrawBitmap(main, bmpManager.bmpBtnRefuse);
		bmpBtnTrumpKing = new DrawBitmap(main, bmpManager.bmpBtnTrumpKing);
		bmpBtnArrow = new DrawBitmap(main, bmpManager.bmpBtnArrow);
		bmpBtnArrowS = new DrawBitmap(main, bmpManager.bmpBtnArrowS);
		bmpBtnArrowN = new DrawBitmap(main, bmpManager.bmpBtnArrowN);
		bmpBtnReplay = new DrawBitmap(main, bmpManager.bmpBtnReplay);
		bmpMsg11 = new DrawBitmap(main, bmpManager.bmpMsg11);
		bmpMsg12 = new DrawBitmap(main, bmpManager.bmpMsg12);
		bmpMsg13 = new DrawBitmap(main, bmpManager.bmpMsg13);
		bmpMsg21 = new DrawBitmap(main, bmpManager.bmpMsg21);
		bmpMsg22 = new DrawBitmap(main, bmpManager.bmpMsg22);
		bmpMsg23 = new DrawBitmap(main, bmpManager.bmpMsg23);
		bmpMsg31 = new DrawBitmap(main, bmpManager.bmpMsg31);
		bmpMsg32 = new DrawBitmap(main, bmpManager.bmpMsg32);
		bmpMsg33 = new DrawBitmap(main, bmpManager.bmpMsg33);
		bmpMsgIPropose = new DrawBitmap(main, bmpManager.bmpMsgIPropose);
		bmpMsgIRefuse = new DrawBitmap(main, bmpManager.bmpMsgIRefuse);
		bmpMsgTrumpKing = new DrawBitmap(main, bmpManager.bmpMsgTrumpKing);
		bmpMsgCard = new DrawBitmap(main, bmpManager.bmpMsgCard);
		bmpMsgCards = new DrawBitmap(main, bmpManager.bmpMsgCards);
		bmpMsgSpace = new DrawBitmap(main, bmpManager.bmpMsgSpace);
		for(int i=0;i<bmpManager.bmpMsgNum.length;i++){
			bmpMsgNum[i] = new DrawBitmap(main, bmpManager.bmpMsgNum[i]);
		}
		bmpDealer = new DrawBitmap(main, bmpManager.bmpDealer);
		for(int i=0;i<bmpNumber.length;i++){
			bmpNumber[i] = new DrawBitmap(main, bmpManager.bmpNumber[i]);
		}
		bmpIconDisconnect = new DrawBitmap(main, bmpManager.bmpIconDisconnect);
		bmpIconWarning = new DrawBitmap(main, bmpManager.bmpIconWarning);
		bmpIconRematch = new DrawBitmap(main,  bmpManager.bmpIconRematch);
		bmpIconRematchCancel = new DrawBitmap(main,  bmpManager.bmpIconRematchCancel);
		// Every hit area wraps the card-sized bmpCard1 image, so its bounds are exactly one card
		// wherever setPosition puts it.
		bmpAreaPile = new DrawBitmap(main, bmpManager.bmpCard1);
		bmpAreaTrump = new DrawBitmap(main, bmpManager.bmpCard1);
		bmpAreaCardS = new DrawBitmap(main, bmpManager.bmpCard1);
		bmpAreaCardN = new DrawBitmap(main, bmpManager.bmpCard1);
		for(int i=0;i<GameEngine.CARD_HAND_COUNT;i++){
			bmpAreaHandS[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaHandN[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaWaste1S[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaWaste1N[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaWaste2S[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaWaste2N[i] = new DrawBitmap(main, bmpManager.bmpCard1);
		}
		bmpAreaArrow = new DrawBitmap(main, bmpManager.bmpCard1);
	}
	
	/**
	 * Reads both durations again just before each wait starts, so a change to the animation
	 * settings applies from the next message or trick pause.
	 */
	void initMotionTime(){
		motionTimeWaitMsg = getAnimationMessage();
		motionTimeWaitTrick = getAnimationTrick();
	}
	
	/**
	 * Only the custom animation setting supplies its own duration; every preset uses the fixed
	 * constant.
	 */
	int getAnimationMessage(){
		if(main.settings.getAnimation() == GameSettings.ANIMATION_CUSTOM){
			return main.settings.getAnimationMessage();
		}
		return ANIMATION_MESSAGE;
	}
	
	int getAnimationTrick(){
		if(main.settings.getAnimation() == GameSettings.ANIMATION_CUSTOM){
			return main.settings.getAnimationTrick();
		}
		return ANIMATION_TRICK;
	}
	
	/**
	 * Number of times the deal sound repeats for each animation speed.
	 */
	int getSoundDealLoopCount(){
		if(main.settings.getAnimation() == GameSettings.ANIMATION_VERY_SLOW){
			return 8;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_SLOW){
			return 6;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_MEDIUM){
			return 5;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_FAST){
			return 2;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_VERY_FAST){
			return 1;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE){
			return 0;
		}else if(main.settings.getAnimation() == GameSettings.ANIMATION_CUSTOM){
			// Custom speed scales medium's 5 by the rate percent and truncates, e.g. rate 100
			// gives 5, rate 50 gives (int)2.5=2, and rate 10 gives 0.
			return (int)(main.settings.getAnimationRate() / 100.0f * 5.0f);
		}
		return 0;
	}
	
	/**
	 * isNetOver is true when a finished network game rolls straight into the next one. The
	 * connection and negotiated values stay, and the log dealer comes from netDealer. Otherwise
	 * any open connection is closed, the net flag dropped and all network state reset. Replay mode
	 * instead builds fresh checkpoints and takes the dealer from the log.
	 */
	@Override
	public void initNewgame(boolean isNetOver){
		if(!main.context.isReplayMode()){
			main.log.initData(main.settings);
		}
		if(isNetOver){
			initAnimation();
		}
		initFlg();
		main.engine.newgame();
		main.engine.initDealer();
		main.engine.setPlaying(false);
		setTitleBar();
		if(!isNetOver){
			if(netFlg){
				if(main.net != null){
					main.net.closeDialog();
					main.net.releaseConnection();
				}
				setNetFlg(false);
			}
			initNet();
			initNetOnlineState();
		}
		// The engine dealer is only logged for a fresh game, because a continued network game has
		// its dealer fixed by the handshake.
		if(!main.context.isReplayMode()){
			if(!isNetOver){
				main.log.data.setDealer(main.engine.getDealer());
			}else{
				main.log.data.setDealer(netDealer);
			}
			main.context.setShowBanner(true);
		}else{
			// Replay starts with empty checkpoints, unpaused, and with the log read from its
			// start.
			replayData = new ReplayData(main);
			replayNextCancelFlg = false;
			replayStopFlg = false;
			replayWaitFlg = false;
			main.engine.setDealer(main.log.data.getDealer());
			main.log.resetDataIndex();
			main.context.setShowBanner(false);
		}
	}

	/**
	 * Clears the per-game view state. Setting msgDialog to null also makes the close button of any
	 * stale score dialog return without acting.
	 */
	void initFlg(){
		initSelectedCard();
		isShowingDialog = false;
		isShowingDialogKing = false;
		msgDialog = null;
		motionTrickArrowFlg = false;
	}
	
	/**
	 * An interstitial is only loaded when a game was actually under way.
	 */
	@Override
	void initNewgameEnd(){
		if(main.engine.getPlaying()){
			main.context.loadInterstitial();
		}
	}
	
	/**
	 * Shows the interstitial when a live, non-replay game is abandoned for a new one.
	 */
	@Override
	void doNewgame(){
		if(!main.context.isReplayMode() && main.engine.getPlaying()){
			main.context.showInterstitial();
		}
	}
	
	/**
	 * Replay sets no AI level because moves come from the log.
	 */
	@Override
	void initBrain(){
		if(main.context.isReplayMode()){ return; }
		int aiLevel = main.settings.getAILevel();
		main.brain.initLevel(aiLevel);
	}
	
	/**
	 * A game is saved only when the save setting is on, and then only against the AI or on the
	 * network side that ran netWriteSettings. The client of a network game returns false.
	 */
	@Override
	boolean isSaved(){
		if(!main.settings.getSave()){
			return false;
		}
		if(main.settings.getOpponent() == GameSettings.OPPONENT_AI){
			return true;
		}else if(netSaveFlg){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Called when the current animation ends. The category passed to anmManager.init decides which
	 * exit method commits the moved cards.
	 */
	@Override
	void process(){
		// animation category
		// 1	deal
		// 2	deal_trump_king
		// 3	exchange
		// 4	trump_king
		// 5	trick
		// 6	trick_check
		switch(anmManager.getCategory()){
		case AC_DEAL:
			exitAnimationDeal();
			break;
		case AC_DEAL_TRUMP_KING:
			exitAnimationDealTrumpKing();
			break;
		case AC_EXCHANGE:
			exitAnimationExchange();
			break;
		case AC_TRUMP_KING:
			exitAnimationTrumpKing();
			break;
		case AC_TRICK:
			exitAnimationTrick();
			break;
		case AC_TRICK_CHECK:
			exitAnimationTrickCheck();
			break;
		}
	}
		
	/**
	 * Runs whenever it is not the local player's move. Replay takes the next logged choice, a
	 * network game polls the peer, and otherwise the brain decides. Every path ends in the same
	 * click method a tap would call, so the engine sees the same transitions.
	 */
	@Override
	void aiturn(){
		closeBanner();
		if(main.context.isReplayMode()){
			aiturnLog();
			return;
		}
		// The network read returns without acting until a message arrives, so the state stays the
		// same and the read is tried again on a later call.
		if(checkNet()){
			doNetRead();
			return;
		}
		if(main.engine.getState() == GameEngine.STATE_NONE){
			return;
		}
		// The brain's propose result comes with the count of cards it wants to replace, taken from
		// the length of its exchange index list.
		if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
			int result = main.brain.checkPropose1();
			if(result == BrainManager.BRAIN_PROPOSE){
				clickPropose(main.brain.getExchangedCardIndex().length);
			}else if(result == BrainManager.BRAIN_PLAY){
				clickPlayLead();
			}else if(result == BrainManager.BRAIN_TRUMP_KING){
				clickTrumpKingLead();
			}
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
			int result = main.brain.checkPropose2();
			if(result == BrainManager.BRAIN_ACCEPT){
				clickAccept();
			}else if(result == BrainManager.BRAIN_REFUSE){
				clickRefuse();
			}
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1
			|| main.engine.getState() == GameEngine.STATE_EXCHANGE2){
			// The brain returns the hand slots it wants to replace.
			int[] indexList = main.brain.getExchangedCardIndex();
			// A null list means the brain stands pat.
			if(indexList == null){
				clickStand();
			}else{
				// Marking stops as soon as the pile is exhausted, so fewer cards than the brain
				// chose may be marked. clickExchange then works with the count actually marked.
				for(int i=0;i<indexList.length && !main.engine.checkExhaustedPile();i++){
					clickExchangeCard(indexList[i]);
				}
				clickExchange();
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD){
			clickTrickCard(main.brain.checkTrickLead());
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
			clickTrickCard(main.brain.checkTrickFollow());
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
			int result = main.brain.checkConfirm();
			if(result == BrainManager.BRAIN_PLAY){
				clickPlayFollow();
			}else if(result == BrainManager.BRAIN_TRUMP_KING){
				clickTrumpKingFollow();
			}
		}
	}
		
	/**
	 * Only replay acts on the local player's turn; live input reaches the game through clickEvent
	 * and the touch methods.
	 */
	@Override
	void myturn(){
		closeBanner();
		if(main.context.isReplayMode()){
			myturnLog();
		}
	}
	
	/**
	 * Pops log values in the order the click methods wrote them: a string tag, then an Integer
	 * count after propose, a Card array for an exchange, or a single Card for a trick.
	 */
	void aiturnLog(){
		if(replayStopFlg){ return; }
		if(main.engine.getState() == GameEngine.STATE_NONE){
			return;
		}
		// A proposal after a refusal, and any proposal reply, go ahead only once
		// checkReplayWaitFlg(REPLAY_WAIT_TIME) returns true. Before that this method returns
		// without popping anything, so the same step is tried again on the next call.
		if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
			if(main.engine.isRefused()
				&& !checkReplayWaitFlg(REPLAY_WAIT_TIME)){
				return;
			}
			String str = (String)main.log.popLogValue();
			if("propose".equals(str)){
				clickPropose(((Integer)main.log.popLogValue()).intValue());
			}else if("play".equals(str)){
				clickPlayLead();
			}else if("trump_king".equals(str)){
				clickTrumpKingLead();
			}
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
			if(!checkReplayWaitFlg(REPLAY_WAIT_TIME)){
				return;
			}
			String str = (String)main.log.popLogValue();
			if("accept".equals(str)){
				clickAccept();
			}else if("refuse".equals(str)){
				clickRefuse();
			}
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1
			|| main.engine.getState() == GameEngine.STATE_EXCHANGE2){
			// The exchange entry is either the string stand or a Card array. Peeking with
			// getLogValue first decides which kind it is before popping.
			boolean stand = false;
			if(main.log.getLogValue() instanceof String){
				String str = (String)main.log.popLogValue();
				if("stand".equals(str)){
					stand = true;
				}
			}
			if(stand){
				clickStand();
			}else{
				Card[] handList = main.engine.getHand();
				Card[] cardList = (Card[])main.log.popLogValue();
				// Logged exchanges hold cards, not slots, so each card is mapped back to its
				// current slot with getHandIndex before it is marked.
				for(int i=0;i<cardList.length;i++){
					int index = main.engine.getHandIndex(handList, cardList[i]);
					clickExchangeCard(index);
				}
				clickExchange();
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
			Card[] handList = main.engine.getHand();
			Card card = (Card)main.log.popLogValue();
			int index = main.engine.getHandIndex(handList, card);
			clickTrickCard(index);
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
			String str = (String)main.log.popLogValue();
			if("play".equals(str)){
				clickPlayFollow();
			}else if("trump_king".equals(str)){
				clickTrumpKingFollow();
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_CHECK){
			clickTrickCheckArrow();
		}
	}
	
	void myturnLog(){
		aiturnLog();
	}
	
	/**
	 * Acts once per game. The first turn seen with a non-NONE engine state sets the playing flag
	 * and hides the banner; later calls return at the playing check.
	 */
	void closeBanner(){
		if(main.engine.getPlaying()){ return; }
		if(main.engine.getState() != GameEngine.STATE_NONE){
			main.engine.setPlaying(true);
			main.context.setShowBanner(false);
		}
	}
	
	/**
	 * Only a local AI opponent outside replay gets game setup. Network and human games skip the
	 * brain.
	 */
	void brainInitGame(){
		if(main.context.isReplayMode()){ return; }
		if(main.settings.getOpponent() != GameSettings.OPPONENT_AI){ return; }
		main.brain.initGame();
	}
	
	/**
	 * Gives the brain both cards of the finished trick. setAnimationTrickCheck calls this at step
	 * 0, before the cards are turned face down and cleared.
	 */
	void brainMemory(){
		if(main.context.isReplayMode()){ return; }
		if(main.settings.getOpponent() != GameSettings.OPPONENT_AI){ return; }
		CardLayout layout = main.engine.layout;
		main.brain.memoryTrick(layout.cardN, layout.cardS);
	}
	
	/**
	 * Handles a tap in a fixed priority. Drag handling and two-tap rearranging come first, then a
	 * leftover drag is discarded, then the deal button, then the buttons for the current engine
	 * state. The two first handlers run even in state 4, which every animation start in this class
	 * sets; states 9 and 10 block everything. Anything past the deal button needs the local
	 * player's turn and state 6.
	 */
	@Override
	boolean clickEvent(int x, int y){
		if(state == 9
			|| state == 10){
			return false;
		}
		else if(main.context.isReplayMode()){
			return clickEventLog(x, y);
		}
		if(clickEventDragMove(x, y, false)){
			return true;
		}
		if(clickExchangeHandCard(x, y, false)){
			return true;
		}
		// A drag still set here was not finished by the drag handler, so it is dropped and the tap
		// reported as unhandled.
		if(dragCard != null){
			dragCard = null;
			return false;
		}
		if(state == 4){
			return false;
		}
		if(checkGameStateNone()
			&& bmpBtnDeal.containsPos(x, y)){
			clickDeal();	// deal
			return true;
		}
		if(main.engine.getTurn() != GameEngine.PLAYERS){
			return false;
		}
		if(state != 6){
			return false;
		}
		if(main.engine.getState() == GameEngine.STATE_DEAL
			|| main.engine.getState() == GameEngine.STATE_DEAL_TRUMP_KING){
			return false;
		}
		else if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
			// Cards can be marked and proposed only before the first refusal of the deal; after a
			// refusal only Play, and the trump king button if present, remain.
			if(!main.engine.isRefused()){
				// Slots are tested from high to low. Where cards overlap, the higher slot is
				// painted last and lies on top, so it gets the tap.
				for(int i=4;i>=0;i--){
					if(bmpAreaHandS[i].containsPos(x, y)){
						clickExchangeCard(i);
						return true;
					}
				}
				if(bmpBtnPropose.containsPos(x, y)){
					clickPropose(main.engine.getExchangeCardCount());
					return true;
				}
			}
			// With auto-declare on, Play declares the trump king first when the south hand holds
			// it; otherwise the separate trump king button does that.
			if(bmpBtnPlay.containsPos(x, y)){
				if(main.settings.getAutoDeclare()
					&& main.engine.hasTrumpKingS()){
					clickTrumpKingLead();
				}else{
					clickPlayLead();
				}
				return true;
			}
			if(!main.settings.getAutoDeclare()
				&& main.engine.hasTrumpKingS()
				&& bmpBtnTrumpKing.containsPos(x, y)){
				clickTrumpKingLead();
				return true;
			}
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
			if(bmpBtnAccept.containsPos(x, y)){
				clickAccept();
				return true;
			}
			if(bmpBtnRefuse.containsPos(x, y)){
				clickRefuse();
				return true;
			}
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1
			|| main.engine.getState() == GameEngine.STATE_EXCHANGE2){
			for(int i=4;i>=0;i--){
				if(bmpAreaHandS[i].containsPos(x, y)){
					clickExchangeCard(i);
					return true;
				}
			}
			if(bmpBtnExchange.containsPos(x, y)){
				clickExchange();
				return true;
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
			if(clickTrickCard(x, y)){
				return true;
			}
			if(clickTrickFrame(x, y)){
				return true;
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_CHECK){
			clickTrickCheckArrow();
			return true;
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRUMP_KING_FOLLOW){
			return false;
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
			if(bmpBtnTrumpKing.containsPos(x, y)){
				clickTrumpKingFollow();
				return true;
			}
			if(bmpBtnPlay.containsPos(x, y)){
				clickPlayFollow();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Says whether the deal button may be shown and used. Offline this only needs engine state
	 * NONE. A network game also needs a live connection, a handshake past stage 0, a decided
	 * netDealer and the local player as dealer, so only the server deals. Online, a rematch that
	 * has been asked for must also reach STATE_REMATCH.
	 */
	boolean checkGameStateNone(){
		if(main.engine.getState() != GameEngine.STATE_NONE){
			return false;
		}else if(checkNet()){
			if(checkNetOnline()
				&& netOnlineRematch
				&& netOnlineStateRematch != NetOnlineServicePrivate.STATE_REMATCH){
				return false;
			}
			if(!checkNetConnection()
				|| netDealer == GameEngine.NOPLAYER
				|| main.engine.getDealer() != GameEngine.PLAYERS
				|| netInitStage == 0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In replay only the replay button, shown while the engine is idle, responds; it starts the
	 * next logged deal through clickDeal.
	 */
	boolean clickEventLog(int x, int y){
		if(state == 4){
			return false;
		}
		if(main.engine.getState() == GameEngine.STATE_NONE){
			// replay
			if(bmpBtnReplay.containsPos(x, y)){
				clickDeal();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With one-tap control a tap on a hand card plays it at once. With the other controls the tap
	 * only selects it, and clickTrickFrame plays the selection when the trick area is tapped.
	 */
	public boolean clickTrickCard(int x, int y){
		for(int i=4;i>=0;i--){
			if(bmpAreaHandS[i].containsPos(x, y)){
				if(main.settings.getControl() == GameSettings.CONTROL_TAP1){
					if(clickTrickCard(i)){
						return true;
					}
				}else{
					if(clickHand(i)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Plays the selected card when the south trick area is tapped, and clears the selection only
	 * if the card was accepted.
	 */
	public boolean clickTrickFrame(int x, int y){
		if(bmpAreaCardS.containsPos(x, y)){
			if(selectedHandCard != null){
				if(clickTrickCard(selectedHandIndex)){
					initSelectedCard();
					return true;
				}
			}
		}
		return false;
	}
	
	public void clickDeal(){
		clickDeal(false);
	}
	
	/**
	 * isNet is true when netDealRead already filled the pile from the peer, so the local shuffle
	 * and the deck send are skipped. Outside replay the resulting layout is logged either way.
	 * Both paths enter STATE_DEAL and start deal step 0; a send failure goes to errorNet.
	 */
	public void clickDeal(boolean isNet){
		try{
			setPlaying();
			setTitleBar();
			if(checkNet()){
				initNetGame();
			}
			// replay
			if(!main.context.isReplayMode()){
				// Only the side that shuffles sends the deck. An AI game instead resets the brain
				// here.
				if(!isNet){
					main.engine.initLayoutShuffle();
					if(checkNet()){
						netDealWrite();
					}else{
						brainInitGame();
					}
				}
				main.log.data.addData("d:layout", main.engine.getCardLayout());
				main.context.loadInterstitial();
			}else{
				// The checkpoint pairs an engine copy with the log index from before the layout is
				// popped. setReplayData can later restore both and call clickDeal, which pops the
				// same layout and replays this deal.
				setCheckpoint();
				nextCheckpoint();
				CardLayout layout = (CardLayout)main.log.popLogValue();
				main.engine.setCardLayout(layout);
			}
			main.engine.setState(GameEngine.STATE_DEAL);
			main.engine.setGameState(GameEngine.GAME_STATE_DEAL);
			motionSeq = 0;
			setAnimationDeal();
		}catch(IOException e){
			errorNet();
		}
	}

	/**
	 * count is the number of cards proposed. PROPOSE_NUMBER_NONE marks a peer proposal that
	 * carried no count. The count is stored in the engine only with the proposal-count option, and
	 * the turn then passes to the other player, who answers in STATE_PROPOSE2.
	 */
	public void clickPropose(int count){
		try{
			if(count != GameEngine.PROPOSE_NUMBER_NONE
				&& main.engine.getTurn() == GameEngine.PLAYERS){
				// A local proposal with nothing marked only shows a warning and changes no state.
				if(count == 0){
					showToast(R.string.str_warning1);
					return;
				}
			}
			cancelToast();
			initSelectedCard();
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "propose");
				main.log.data.addData("d:int", count);
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& checkNet()){
				// The count goes to the peer only when both sides agreed on the proposal-count
				// option during the handshake; otherwise only the code is sent.
				if(main.settings.getNetProposal()){
					netPropose1Write(NET_PROPOSE1_PROPOSE, count);
				}else{
					netPropose1Write(NET_PROPOSE1_PROPOSE);
				}
			}
			if(main.settings.getNetProposal()){
				main.engine.setExchangeCardNumber(count);
			}
			main.engine.setState(GameEngine.STATE_PROPOSE2);
			changeTurn();
			drawView();
			state = getThinkState();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Accepting adds one exchange round and returns the turn to the proposer in STATE_EXCHANGE1.
	 */
	public void clickAccept(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "accept");
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& checkNet()){
				netPropose2Write(NET_PROPOSE2_ACCEPT);
			}
			main.engine.incExchangedCount();
			main.engine.setState(GameEngine.STATE_EXCHANGE1);
			changeTurn();
			state = getThinkState();
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				initSelectedCard();
			}
			// If the proposer is the local player and already marked cards while proposing, the
			// exchange starts at once without another tap. Replay skips this because its log
			// replays the exchange step itself.
			if(!main.context.isReplayMode()
				&& main.engine.getTurn() == GameEngine.PLAYERS
				&& main.engine.getExchangeCardCount() > 0){
				clickExchange();
			}else{
				drawView();
			}
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * A refusal clears every mark, sets the refused flag and returns the turn to the proposer in
	 * STATE_PROPOSE1, where drawButtonPropose then offers only Play.
	 */
	public void clickRefuse(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "refuse");
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& checkNet()){
				netPropose2Write(NET_PROPOSE2_REFUSE);
			}
			initSelectedCard();
			main.engine.initExchangeCard();
			main.engine.setRefused(true);
			main.engine.setState(GameEngine.STATE_PROPOSE1);
			changeTurn();
			state = getThinkState();
			drawView();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Toggles the exchange mark on one slot of the player whose turn it is. Adding a mark is
	 * refused with a warning once checkExhaustedPile is true; removing a mark is still allowed.
	 */
	public void clickExchangeCard(int index){
		// exchangeLimit
		if((!main.engine.exchangeCardS[index])
			&&(main.engine.checkExhaustedPile())){
			showToast(R.string.str_warning2);
			return;
		}
		cancelToast();
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			main.engine.exchangeCardS[index] = !main.engine.exchangeCardS[index];
		}else{
			main.engine.exchangeCardN[index] = !main.engine.exchangeCardN[index];
		}
		drawView();
	}

	/**
	 * Checks the marked count before any card is dealt. With zero cards, the turn player stands
	 * when stand pat is on and that player is dealer; in every other zero case only a warning is
	 * shown.
	 */
	public void clickExchange()	{
		try{
			int count = main.engine.getExchangeCardCount();
			if(count == 0){
				if(main.settings.getNetStandPat()
					&& main.engine.getDealer() == main.engine.getTurn()){
					clickStand();
					return;
				}else{
					showToast(R.string.str_warning1);
					return;
				}
			}
			// With the proposal-count option, the first exchange must match the proposed number.
			// E.g. proposing 2 and marking 3 shows the plural warning with 2, while proposing 1
			// shows the singular one.
			if(main.settings.getNetProposal()
				&& main.engine.getState() == GameEngine.STATE_EXCHANGE1){
				int number = main.engine.getExchangeCardNumber();
				if(number != count){
					if(number == 1){
						showToast(R.string.str_warning6);
					}else{
						showToast(R.string.str_warning7, number);
					}
					return;
				}
			}
			cancelToast();
			initSelectedCard();
			// replay
			if(!main.context.isReplayMode()){
				Card[] cardList = main.engine.getExchangeCardList();
				main.log.data.addData("d:card_list", cardList);
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
					&& checkNet()){
				netExchangeWrite();
			}
			// The _DEAL state records which exchange round is animating. exitAnimationExchangeS/N
			// read it to pick the next state.
			if(main.engine.getState() == GameEngine.STATE_EXCHANGE1){
				main.engine.setState(GameEngine.STATE_EXCHANGE1_DEAL);
			}else{
				main.engine.setState(GameEngine.STATE_EXCHANGE2_DEAL);
			}
			motionSeq = 0;
			setAnimationExchange();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Standing uses the same network message as exchanging: with nothing marked on the local side,
	 * netExchangeWrite sends stand. The turn then passes back in STATE_PROPOSE1.
	 */
	public void clickStand(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "stand");
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
					&& checkNet()){
				netExchangeWrite();
			}
			main.engine.setState(GameEngine.STATE_PROPOSE1);
			changeTurn();
			state = getThinkState();
			drawView();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Ends the proposal phase. Marks are cleared, the engine's setTrickScore runs, and the current
	 * turn player leads in STATE_TRICK_LEAD without a turn change.
	 */
	public void clickPlayLead(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "play");
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& checkNet()){
				netPropose1Write(NET_PROPOSE1_PLAY);
			}
			initSelectedCard();
			main.engine.initExchangeCard();
			main.engine.setTrickScore();
			main.engine.setState(GameEngine.STATE_TRICK_LEAD);
			main.engine.setGameState(GameEngine.GAME_STATE_PLAY);
			drawView();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * The follower declines to declare a trump king after the first lead and plays on in
	 * STATE_TRICK_FOLLOW.
	 */
	public void clickPlayFollow(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "play");
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& checkNet()){
				netConfirmWrite(NET_CONFIRM_PLAY);
			}
			main.engine.setState(GameEngine.STATE_TRICK_FOLLOW);
			main.engine.setGameState(GameEngine.GAME_STATE_PLAY);
			drawView();
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Declares a trump king before the first lead. The local player's king is already face up, so
	 * exitAnimationTrumpKing runs directly. The opponent's king is first turned face up by
	 * setAnimationTrumpKing, whose end reaches the same exit method through process().
	 */
	public void clickTrumpKingLead(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "trump_king");
			}
			initSelectedCard();
			main.engine.initExchangeCard();
			main.engine.setTrickScore();
			main.engine.setState(GameEngine.STATE_TRUMP_KING_LEAD);
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				if(checkNet()){
					netPropose1Write(NET_PROPOSE1_TRUMP_KING);
				}
				main.engine.setTrumpKingS(true);
				exitAnimationTrumpKing();
			}else{
				main.engine.setTrumpKingN(true);
				setAnimationTrumpKing();
			}
		}catch(IOException e){
			errorNet();
		}
	}

	/**
	 * The same declaration for the follower after the trump king confirm step, leading back into
	 * STATE_TRICK_FOLLOW after the score dialog.
	 */
	public void clickTrumpKingFollow(){
		try{
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:string", "trump_king");
			}
			main.engine.setState(GameEngine.STATE_TRUMP_KING_FOLLOW);
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				if(checkNet()){
					netConfirmWrite(NET_CONFIRM_TRUMP_KING);
				}
				main.engine.setTrumpKingS(true);
				exitAnimationTrumpKing();
			}else{
				main.engine.setTrumpKingN(true);
				setAnimationTrumpKing();
			}
		}catch(IOException e){
			errorNet();
		}
	}
	
	/**
	 * Tapping the selected card again clears the selection, and tapping another card selects it.
	 * Either way the slot's exchange mark is removed and the view is forced to redraw. Returns
	 * false for an empty slot.
	 */
	public boolean clickHand(int index){
		Card card = main.engine.layout.handS[index];
		if(card == null){
			return false;
		}
		if(selectedHandCard != null
			&& selectedHandCard.getKey() == card.getKey()){
			initSelectedCard();
		}else{
			selectedHandCard = card;
			selectedHandIndex = index;
		}
		main.engine.exchangeCardS[index] = false;
		forceDrawView();
		return true;
	}
	
	/**
	 * Asks the engine whether the card may be played and shows the matching warning for a suit,
	 * trump or must-win error. A legal card is logged, sent to the peer when local, and the state
	 * moves to the _MOVE form that the trick exit methods use to tell a lead from a follow.
	 * Returns false for an empty slot, an illegal card or a send failure.
	 */
	public boolean clickTrickCard(int index){
		try{
			Card[] handList = main.engine.getHand();
			if(handList[index] == null){
				return false;
			}
			int result = main.engine.checkValidCard(handList[index]);
			if(result == GameEngine.TRICK_ERROR_SUIT){
				showToast(R.string.str_warning3);
				return false;
			}else if(result == GameEngine.TRICK_ERROR_TRUMP){
				showToast(R.string.str_warning4);
				return false;
			}else if(result == GameEngine.TRICK_ERROR_WIN){
				showToast(R.string.str_warning5);
				return false;
			}
			cancelToast();
			// replay
			if(!main.context.isReplayMode()){
				main.log.data.addData("d:card", handList[index]);
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
					&& checkNet()){
				netTrickWrite(index);
			}
			// This split lets the exit method decide whether the opponent must follow or the trick
			// must be judged.
			if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD){
				main.engine.setState(GameEngine.STATE_TRICK_LEAD_MOVE);
			}else{
				main.engine.setState(GameEngine.STATE_TRICK_FOLLOW_MOVE);
			}
			motionTrickIndex = index;
			motionSeq = 0;
			setAnimationTrick();
		}catch(IOException e){
			errorNet();
			return false;
		}
		return true;
	}
	
	/**
	 * Restores the turn saved when the trick ended, because the check state had lent the turn to
	 * the local player to tap the arrow. motionTrickArrowFlg keeps the arrow drawn during the wait
	 * when no tap took place.
	 */
	public void clickTrickCheckArrow(){
		if(main.settings.getAutoFaceDown()
			|| main.context.isReplayMode()){
			motionTrickArrowFlg = true;
		}
		main.engine.setTurn(motionTrickCheckPlayer);
		main.engine.setState(GameEngine.STATE_TRICK_CHECK_MOVE);
		motionSeq = 0;
		setAnimationTrickCheck();
	}
	
	/**
	 * True while the local player may still mark cards. These are the phases where a long press
	 * starts rearranging instead of a tap.
	 */
	boolean checkExchangeHandCardLongPress(){
		if(main.engine.getTurn() == GameEngine.PLAYERS
			&& (main.engine.getState() == GameEngine.STATE_PROPOSE1
				|| main.engine.getState() == GameEngine.STATE_EXCHANGE1
				|| main.engine.getState() == GameEngine.STATE_EXCHANGE2)){
			return true;
		}
		return false;
	}
	
	/**
	 * For a plain tap, rearranging is allowed once play has begun, during the trump king confirm,
	 * while the local player answers a proposal, or during any opponent proposal or exchange step.
	 * With longPressFlg the marking phases of clickExchangeHandCardLongPress apply instead.
	 */
	boolean checkExchangeHandCard(boolean longPressFlg){
		if(longPressFlg){
			return checkExchangeHandCardLongPress();
		}else{
			if(main.engine.getGameState() >= GameEngine.GAME_STATE_PLAY){
				return true;
			}
			if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
				return true;
			}
			if(main.engine.getTurn() == GameEngine.PLAYERS
				&& main.engine.getState() == GameEngine.STATE_PROPOSE2){
				return true;
			}
			if(main.engine.getTurn() == GameEngine.PLAYERN){
				if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
					return true;
				}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1
					|| main.engine.getState() == GameEngine.STATE_EXCHANGE1_DEAL
					|| main.engine.getState() == GameEngine.STATE_EXCHANGE2
					|| main.engine.getState() == GameEngine.STATE_EXCHANGE2_DEAL){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Two-tap rearranging of the south hand, only with manual sort and a control other than
	 * one-tap. The first tap selects a card through clickHand. A tap on a different occupied slot
	 * moves the selection there through exchangeHandCard. Empty slots under the finger are
	 * skipped.
	 */
	public boolean clickExchangeHandCard(int x, int y, boolean longPressFlg){
		if(main.settings.getControl() == GameSettings.CONTROL_TAP1){
			return false;
		}
		// With automatic sort the order is set by the engine, so manual moves are refused.
		if(main.settings.getAutoSort() != GameSettings.SORT_DISABLE){
			return false;
		}
		if(selectedHandCard == null
			&& !checkExchangeHandCard(longPressFlg)){
			return false;
		}
		Card[] handList = main.engine.layout.handS;
		boolean[] exchangeList = main.engine.exchangeCardS;
		for(int i=bmpAreaHandS.length-1;i>=0;i--){
			if(bmpAreaHandS[i].containsPos(x, y)){
				if(handList[i] == null){
					continue;
				}
				if(selectedHandCard != null
					&& selectedHandIndex != i){
					exchangeHandCard(handList, exchangeList, selectedHandIndex, i);
					initSelectedCard();
					forceDrawView();
					return true;
				}else{
					clickHand(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Dragging is only offered with tap-and-drag control outside replay, in the same phases where
	 * rearranging is allowed.
	 */
	public boolean checkEventDragMove(boolean longPressFlg){
		if(main.context.isReplayMode()){ return false; }
		if(main.settings.getControl() != GameSettings.CONTROL_TAP_AND_DRAG){ return false; }
		if(checkExchangeHandCard(longPressFlg)){
			return true;
		}
		return false;
	}
	
	/**
	 * Handles both press and release. Touching a hand slot starts a drag there if none is active,
	 * or drops the active drag onto that slot by reordering. Otherwise, on the local turn during
	 * trick play, releasing over the south trick area plays the dragged card. During trick check,
	 * a touch on the arrow area moves on.
	 */
	public boolean clickEventDragMove(int x, int y, boolean longPressFlg){
		if(dragCard == null
			&& !checkEventDragMove(longPressFlg)){
			return false;
		}
		// The arrow test comes before the hand test, so it works even when no drag is possible.
		if(main.engine.getState() == GameEngine.STATE_TRICK_CHECK
			&& bmpAreaArrow.containsPos(x, y)){
			clickTrickCheckArrow();
			return true;
		}
		for(int i=4;i>=0;i--){
			if(bmpAreaHandS[i].containsPos(x, y)){
				Card[] handList = main.engine.layout.handS;
				boolean[] exchangeList = main.engine.exchangeCardS;
				if(dragCard != null){
					// hold surface
					synchronized(main.getHolder()){
						exchangeHandCard(handList, exchangeList, dragCardIndex, i);
						initDragCard();
					}
				}else{
					// Only an occupied slot can start a drag. Picking a card up removes its
					// exchange mark.
					if(handList[i] != null){
						setDragCard(bmpAreaHandS[i], handList[i], x, y);
						dragCardIndex = i;
						exchangeList[i] = false;
					}else{
						continue;
					}
				}
				return true;
			}
		}
		// While an animation runs, a drop can still reorder the hand above, but it cannot play a
		// card.
		if(state == 4){
			return false;
		}
		if(main.engine.getTurn() != GameEngine.PLAYERS){
			return false;
		}
		if(dragCard == null){
			return false;
		}
		if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
			if(bmpAreaCardS.containsPos(x, y)){
				if(clickTrickCard(dragCardIndex)){
					initDragCard();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves the card at srcIndex to dstIndex and shifts the cards between by one place, carrying
	 * their exchange marks with them. The first loop walks from dstIndex toward srcIndex and stops
	 * at the nearest empty slot, so the shift fills that gap instead of reaching srcIndex. E.g.
	 * A,B,C,D,E with src 1 and dst 3: i ends at 1, C and D move to slots 1 and 2, and B lands in
	 * 3, giving A,C,D,B,E.
	 */
	void exchangeHandCard(Card[] handList, boolean[] exchangeList, int srcIndex, int dstIndex){
		if(srcIndex < dstIndex){
			int i = dstIndex;
			for(;i>srcIndex;i--){
				// check next
				if(handList[i] != null){
					continue;
				}else{
					break;
				}
			}
			Card tmpCard = handList[srcIndex];
			boolean tmpExchange = exchangeList[srcIndex];
			handList[srcIndex] = null;
			for(;i<dstIndex;i++){
				handList[i] = handList[i+1];
				exchangeList[i] = exchangeList[i+1];
			}
			handList[dstIndex] = tmpCard;
			exchangeList[dstIndex] = tmpExchange;
		}else{
			int i = dstIndex;
			// Mirror case for a move to the left. E.g. A,B,C,D,E with src 3 and dst 1: i ends at
			// 3, C and B shift right to slots 3 and 2, and D lands in 1, giving A,D,B,C,E.
			for(;i<srcIndex;i++){
				// check next
				if(handList[i] != null){
					continue;
				}else{
					break;
				}
			}
			Card tmpCard = handList[srcIndex];
			boolean tmpExchange = exchangeList[srcIndex];
			handList[srcIndex] = null;
			for(;i>dstIndex;i--){
				handList[i] = handList[i-1];
				exchangeList[i] = exchangeList[i-1];
			}
			handList[dstIndex] = tmpCard;
			exchangeList[dstIndex] = tmpExchange;
		}
		initDragCard();
	}
	
	void initDragCard(){
		dragCard = null;
	}
	
	/**
	 * dragMoveDiffX/Y starts equal to the card's own corner (x minus the grab offset), so the card
	 * is drawn in place until the finger moves.
	 */
	void setDragCard(DrawBitmap bmp, Card card, int x, int y){
		dragCard = card;
		dragDiffX = x - bmp.getPosX();
		dragDiffY = y - bmp.getPosY();
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
	}
	
	/**
	 * Keeps the grab offset fixed so the card's corner follows the finger, then sets
	 * initDrawViewFlg.
	 */
	public void touchEventMove(int x, int y){
		if(dragCard == null){ return; }
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
		initDrawViewFlg = true;
	}

	/**
	 * Runs the drop handler at the release point, then always ends the drag under the holder lock,
	 * even when the drop landed nowhere useful.
	 */
	public void touchEventUp(int x, int y){
		if(dragCard == null){ return; }
		clickEventDragMove(x, y, false);
		synchronized(main.getHolder()){
			initDragCard();
		}
		forceDrawView();
	}
	
	/**
	 * A long press starts rearranging in two-tap mode, or picks up a card in drag mode, using the
	 * marking-phase rules, and then forces a redraw.
	 */
	public void touchLongPress(int x, int y){
		if(main.settings.getControl() == GameSettings.CONTROL_TAP2){
			clickExchangeHandCard(x, y, true);
		}else if(main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG){
			clickEventDragMove(x, y, true);
		}
		forceDrawView();
	}
	
	void initSelectedCard(){
		selectedHandCard = null;
	}
	
	/**
	 * Every turn change also refreshes the title bar, which names the player to move.
	 */
	void setTurn(int turn){
		main.engine.setTurn(turn);
		setTitleBar();
	}
	
	void changeTurn(){
		main.engine.changeTurn();
		setTitleBar();
	}
	
	void changeDealer(){
		main.engine.changeDealer();
		setTitleBar();
	}
	
	/**
	 * Marks the game as playing and hides the banner. This runs once, because later calls see the
	 * flag already set.
	 */
	void setPlaying(){
		if(main.engine.getPlaying()){ return; }
		main.context.setShowBanner(false);
		main.engine.setPlaying(true);
	}
	
	/**
	 * Posts the title update to main.context.handler from a short-lived thread, so the text views
	 * are changed through that handler. It is skipped while a replay is skipping ahead.
	 */
	@Override
	void setTitleBar(){
		if(main.context.isReplayMode() && skipReplayFlg){ return; }
		new Thread(new Runnable(){
			public void run(){
				main.context.handler.post(new Runnable(){
					public void run(){
						showTitleBarText();
					}
				});
			}
		}).start();
	}
	
	/**
	 * The right-hand text names the player to move.
	 */
	void showTitleBarText(){
		int turn = main.engine.getTurn();
		main.context.showTitleBarCenterText(getTitleBarCenterText());
		if(turn == GameEngine.PLAYERS){
			main.context.showTitleBarRightText(getTitleBarRightText(GameEngine.PLAYERS));
		}else{
			// With animations off in a game that has no live network link, it keeps naming the
			// local player even on the opponent's move; NOPLAYER leaves the text unchanged.
			if(main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE
				&& (!checkNet() || !checkNetConnection())){
				main.context.showTitleBarRightText(getTitleBarRightText(GameEngine.PLAYERS));
			}else if(turn != GameEngine.NOPLAYER){
				main.context.showTitleBarRightText(getTitleBarRightText(turn));
			}
		}
	}

	/**
	 * Only replay shows centre text: the current deal out of the log's total, e.g. deal 3 of 7.
	 */
	String getTitleBarCenterText(){
		if(main.engine.getState() == GameEngine.STATE_NONE){ return ""; }
		String result = "";
		if(main.context.isReplayMode()){
			result = main.context.getString(R.string.title_bar_center_replay)
					.replace("#deal#", String.valueOf(main.engine.getDeal()))
					.replace("#max_deal#", String.valueOf(main.log.data.getMaxDeal()));
		}
		return result;
	}

	/**
	 * Fills the title template with the name and the side's arrow; an idle engine or a null name
	 * gives an empty string.
	 */
	String getTitleBarRightText(int turn){
		if(main.engine.getState() == GameEngine.STATE_NONE){ return ""; }
		String name = getPlayerName(turn);
		String arrow = getPlayerArrow(turn);
		if(name == null){ return ""; }
		return main.context.getString(R.string.title_bar_name)
				.replace("#name#", name)
				.replace("#arrow#", arrow);
	}

	/**
	 * Names come from the log in replay, from settings offline, and from the handshake in a
	 * network game. A network game with neither the net flag nor a connection gives an empty name.
	 */
	String getPlayerName(int turn){
		if(main.engine.getState() == GameEngine.STATE_NONE){
			return "";
		}else if(main.context.isReplayMode()){
			return main.log.data.getName(turn);
		}else if(!checkNet()){
			return getPlayerNameFromSettings(turn);
		}else{
			if(netFlg || checkNetConnection()){
				if(turn == GameEngine.PLAYERS){
					return netPlayerNameS;
				}else if(turn == GameEngine.PLAYERN){
					return netPlayerNameN;
				}
			}
			return "";
		}
	}
	
	/**
	 * Offline, the south side is the local player and the north side uses the AI name from
	 * settings.
	 */
	String getPlayerNameFromSettings(int turn){
		if(turn == GameEngine.PLAYERS){
			return main.settings.getPlayerName();
		}else if(turn == GameEngine.PLAYERN){
			return main.settings.getAIName();
		}else{
			return "";
		}
	}

	/**
	 * Arrow text pointing at the south or north player, empty for anyone else.
	 */
	String getPlayerArrow(int turn){
		if(turn == GameEngine.PLAYERS){
			return main.context.getResources().getString(R.string.arrow_s);
		}else if(turn == GameEngine.PLAYERN){
			return main.context.getResources().getString(R.string.arrow_n);
		}else{
			return "";
		}
	}
	
	/**
	 * Pauses the panel while the chooser is open, and both buttons resume it. On OK a network
	 * choice is applied even when it is already the current one, e.g. choosing TCP/IP again
	 * restarts that mode. An AI level is applied only when a different row was tapped.
	 */
	@Override
	void clickOpponents(){
		pausePanelView();
		final Context context = main.context;
		int opponents = main.settings.getOpponent();
		int aiLevel = main.settings.getAILevel();
		final int index;
		if(opponents == GameSettings.OPPONENT_AI){
			if(aiLevel == GameSettings.AI_LEVEL_1){
				index = OPPONENT_INDEX_AI_LEVEL_1;
			}else if(aiLevel == GameSettings.AI_LEVEL_2
					|| aiLevel != GameSettings.AI_LEVEL_X){
				index = OPPONENT_INDEX_AI_LEVEL_2;
			}else{
				index = OPPONENT_INDEX_AI_LEVEL_X;
			}
		}else if(opponents == GameSettings.OPPONENT_BLUETOOTH){
			index = OPPONENT_INDEX_BLUETOOTH;
		}else if(opponents == GameSettings.OPPONENT_TCPIP){
			index = OPPONENT_INDEX_TCPIP;
		}else if(opponents == GameSettings.OPPONENT_ONLINE_PRIVATE){
			index = OPPONENT_INDEX_ONLINE_PRIVATE;
		}else if(opponents == GameSettings.OPPONENT_ONLINE_PUBLIC){
			index = OPPONENT_INDEX_ONLINE_PUBLIC;
		}else{
			index = OPPONENT_INDEX_NONE;
		}
		// Reset before the dialog opens, so OK without a tap can be told apart from a real choice.
		opponentsIndex = OPPONENT_INDEX_NONE;
		opponentsIndexCurrent = index;
		CharSequence[] cs = {
			context.getString(R.string.str_game_difficulty_1) + " " + context.getString(R.string.str_game_difficulty_weak),
			context.getString(R.string.str_game_difficulty_2),
			context.getString(R.string.str_game_difficulty_random),
			context.getString(R.string.bt_title),
			context.getString(R.string.tcp_title),
			context.getString(R.string.online_title_private),
			context.getString(R.string.online_title_public),
		};
		new AlertDialog.Builder(context)
			.setTitle(R.string.menu_opponents)
			.setCancelable(false)
			.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					opponentsIndex = which;
				}
			})
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					if(opponentsIndex == OPPONENT_INDEX_BLUETOOTH
						|| (opponentsIndex == OPPONENT_INDEX_NONE
							&& opponentsIndexCurrent == OPPONENT_INDEX_BLUETOOTH)){
						setOpponents(GameSettings.OPPONENT_BLUETOOTH, 0);
					}else if(opponentsIndex == OPPONENT_INDEX_TCPIP
							|| (opponentsIndex == OPPONENT_INDEX_NONE
								&& opponentsIndexCurrent == OPPONENT_INDEX_TCPIP)){
						setOpponents(GameSettings.OPPONENT_TCPIP, 0);
					}else if(opponentsIndex == OPPONENT_INDEX_ONLINE_PRIVATE
						|| (opponentsIndex == OPPONENT_INDEX_NONE
							&& opponentsIndexCurrent == OPPONENT_INDEX_ONLINE_PRIVATE)){
						setOpponents(GameSettings.OPPONENT_ONLINE_PRIVATE, 0);
					}else if(opponentsIndex == OPPONENT_INDEX_ONLINE_PUBLIC
							|| (opponentsIndex == OPPONENT_INDEX_NONE
								&& opponentsIndexCurrent == OPPONENT_INDEX_ONLINE_PUBLIC)){
						setOpponents(GameSettings.OPPONENT_ONLINE_PUBLIC, 0);
					}else if(opponentsIndex != OPPONENT_INDEX_NONE
							&& opponentsIndex != opponentsIndexCurrent){
						if(opponentsIndex == OPPONENT_INDEX_AI_LEVEL_1){
							setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_1);
						}else if(opponentsIndex == OPPONENT_INDEX_AI_LEVEL_2){
							setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_2);
						}else if(opponentsIndex == OPPONENT_INDEX_AI_LEVEL_X){
							setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_X);
						}
					}
					resumePanelView();
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					resumePanelView();
				}
			})
			.show();
	}
	
	/**
	 * Stops any network service, then writes the opponent, and for the AI its level, to the
	 * default shared preferences as strings. It commits, reloads settings and raises newLevelFlg.
	 */
	void setOpponents(int opponent, int aiLevel){
		if(main.net != null){
			main.net.stop();
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main.context).edit();
		editor.putString("opponent", String.valueOf(opponent));
		if(opponent == GameSettings.OPPONENT_AI){
			editor.putString("ai_level", String.valueOf(aiLevel));
		}
		editor.commit();
		main.settings.load();
		newLevelFlg = true;
	}
	
	/**
	 * Shows the rules text built from the current settings, with a close button that does nothing
	 * else.
	 */
	@Override
	void clickRules(){
		GameRules rules = new GameRules(main.context);
		new AlertDialog.Builder(main.context)
			.setTitle(R.string.menu_rules)
			.setMessage(rules.getSettingInfo(main.settings))
			.setCancelable(false)
			.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){}
			})
			.show();
	}
	
	/**
	 * Toggles pause while a replayed deal runs. When the engine is idle, checkReplayPlay has
	 * already unpaused and this only makes sure pause stays off.
	 */
	@Override
	void clickReplayPlay(){
		if(checkReplayPlay()){
			if(replayStopFlg){
				setReplayStopFlg(false);
			}else{
				setReplayStopFlg(true);
			}
		}else{
			setReplayStopFlg(false);
		}
		forceDrawView();
	}
	
	/**
	 * Play is only possible while a deal is under way, and an idle engine also clears any pause.
	 */
	@Override
	boolean checkReplayPlay(){
		if(main.engine.getState() == GameEngine.STATE_NONE){
			if(replayStopFlg){
				setReplayStopFlg(false);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Stops sound, steps the checkpoint list back one entry and restarts from it through
	 * setReplayData.
	 */
	@Override
	void clickReplayBack(){
		main.soundManager.stop();
		replayData.back();
		setReplayData();
	}
	
	/**
	 * Back is disabled while paused and at the first checkpoint.
	 */
	@Override
	boolean checkReplayBack(){
		if(replayStopFlg){ return false; }
		return replayData.getIndex() > 0;
	}

	/**
	 * At the last stored checkpoint it only sets skipReplayFlg, so the rest of the deal runs
	 * without title updates and the score dialog is bypassed. Otherwise it jumps forward to the
	 * next stored checkpoint.
	 */
	@Override
	void clickReplayNext(){
		main.soundManager.stop();
		if(replayData.getIndex() == replayData.getSize()){
			skipReplayFlg = true;
		}else{
			replayData.next();
			setReplayData();
		}
	}

	/**
	 * Next is available once a checkpoint exists and the current deal comes before the last logged
	 * one.
	 */
	@Override
	boolean checkReplayNext(){
		if(replayStopFlg){ return false; }
		return replayData.getIndex() != 0
				&& main.engine.getDeal() < main.log.data.getMaxDeal();
	}
	
	/**
	 * Stops the run loop and, while holding main's lock, restores an engine clone and the log
	 * index from the current checkpoint. The clone keeps the stored checkpoint unchanged by the
	 * replayed deal. replayNextCancelFlg stops the following clickDeal from moving the checkpoint
	 * index.
	 */
	void setReplayData(){
		synchronized(main){
			stopRunState();
			replayNextCancelFlg = true;
			skipReplayFlg = false;
			replayWaitFlg = false;
			initAnimation();
			initFlg();
			main.engine = replayData.getGameEngine().clone();
			main.log.setDataIndex(replayData.getLogIndex());
			setTitleBar();
			state = getThinkState();
			resumeRunState();
		}
		clickDeal();
	}
	
	/**
	 * Stores one engine copy per log index, so a deal replayed again after going back finds its
	 * index and adds nothing.
	 */
	void setCheckpoint(){
		int index = main.log.getDataIndex();
		if(replayData.containLogIndex(index)){ return; }
		GameEngine engine = main.engine.clone();
		replayData.addData(engine, index);
	}
	
	/**
	 * Advances the checkpoint index for a new deal unless a jump just set it, and clears both
	 * one-shot flags.
	 */
	void nextCheckpoint(){
		if(!replayNextCancelFlg){
			replayData.next();
		}
		replayNextCancelFlg = false;
		skipReplayFlg = false;
	}
		
	/**
	 * Paints from back to front: won tricks, pile, trump, played cards, hands, dealer marker and
	 * scores, trick frame, messages and buttons. The hit areas for the pile, trump and played
	 * cards are moved in the same pass, so taps always match the last frame drawn.
	 */
	@Override
	void drawLayout(Canvas canvas){
		CardLayout layout = main.engine.getCardLayout();
		drawCardWaste(canvas, layout.waste1S, posWasteSX, posWasteSY, bmpAreaWaste1S, GameEngine.PLAYERS);
		drawCardWaste(canvas, layout.waste1N, posWasteNX, posWasteNY, bmpAreaWaste1N, GameEngine.PLAYERN);
		drawCardWaste(canvas, layout.waste2S, posWasteSX, posWasteSY, bmpAreaWaste2S, GameEngine.PLAYERS);
		drawCardWaste(canvas, layout.waste2N, posWasteNX, posWasteNY, bmpAreaWaste2N, GameEngine.PLAYERN);
		// waste1 and waste2 share a start position, so each trick's second card covers its first.
		drawCardPile(canvas, layout.pile, posPile1X, posPile1Y, bmpAreaPile);
		drawCard(canvas, layout.trump, posPile2X, posPile2Y, false, -1, 0);
		main.setPosition(bmpAreaTrump, posPile2X, posPile2Y, -1, 0);
		drawCard(canvas, layout.cardS, posCardSX, posCardSY);
		main.setPosition(bmpAreaCardS, posCardSX, posCardSY);
		drawCard(canvas, layout.cardN, posCardNX, posCardNY);
		main.setPosition(bmpAreaCardN, posCardNX, posCardNY);
		drawHandS(canvas, layout.handS);
		drawHandN(canvas, layout.handN);
		drawInformation(canvas);
		drawCardFrame(canvas, posCardSX, posCardSY);
		drawLayoutMessage(canvas);
		drawLayoutButton(canvas);
	}
	
	/**
	 * Foreground items painted over the table: the dragged card, network notices, the opponent's
	 * name when that setting is on, and online status icons.
	 */
	@Override
	void drawLayoutForeground(Canvas canvas){
		drawDragCard(canvas);
		drawNetNotification(canvas);
		if(main.settings.getShowingNames()){
			drawPlayerName(canvas);
		}
		if(checkNet()){
			drawNetOnlineState(canvas);
		}
	}
	
	/**
	 * A message about the opponent's decision is drawn on the opponent's side. In replay the local
	 * player's decision also appears, on the south side.
	 */
	void drawLayoutMessage(Canvas canvas){
		if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
			if(main.engine.isRefused()){
				if(main.engine.getTurn() == GameEngine.PLAYERS){
					drawMessage(canvas, bmpMsgIRefuse, posMsgWidthSmall, DRAW_MSG_PLAYERN);
				}else if(main.engine.getTurn() == GameEngine.PLAYERN
					&& main.context.isReplayMode()){
					drawMessage(canvas, bmpMsgIRefuse, posMsgWidthSmall, DRAW_MSG_PLAYERS);
				}
			}
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				drawLayoutMessagePropose(canvas, GameEngine.PLAYERN);
			}else if(main.engine.getTurn() == GameEngine.PLAYERN
				&& main.context.isReplayMode()){
				drawLayoutMessagePropose(canvas, GameEngine.PLAYERS);
			}
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1){
		}else if(main.engine.getState() == GameEngine.STATE_DEAL_TRUMP_KING){
			drawMessage(canvas, bmpMsgTrumpKing, posMsgWidthMedium, DRAW_MSG_PLAIN);
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRUMP_KING_FOLLOW){
			if(main.engine.getTrumpKingN()){
				drawMessage(canvas, bmpMsgTrumpKing, posMsgWidthMedium, DRAW_MSG_PLAYERN);
			}
			if(main.engine.getTrumpKingS()){
				drawMessage(canvas, bmpMsgTrumpKing, posMsgWidthMedium, DRAW_MSG_PLAYERS);
			}
		}
	}
	
	/**
	 * With the proposal-count option the message is built from pieces, e.g. a count of 3 gives the
	 * propose image, a space, digit 3, a space and the plural cards image, centred in the large
	 * box; a count of 1 uses the singular image. Without the option only the propose image is
	 * drawn, in the small box.
	 */
	void drawLayoutMessagePropose(Canvas canvas, int player){
		ArrayList<DrawBitmap> list = new ArrayList<DrawBitmap>();
		int posWidth;
		if(main.settings.getNetProposal()){
			int exchangeCardNumber = main.engine.getExchangeCardNumber();
			list.add(bmpMsgIPropose);
			list.add(bmpMsgSpace);
			list.add(bmpMsgNum[exchangeCardNumber]);
			list.add(bmpMsgSpace);
			if(exchangeCardNumber > 1){
				list.add(bmpMsgCards);
			}else{
				list.add(bmpMsgCard);
			}
			posWidth = posMsgWidthLarge;
		}else{
			list.add(bmpMsgIPropose);
			posWidth = posMsgWidthSmall;
		}
		final int drawPosition;
		if(player == GameEngine.PLAYERS){
			drawPosition = DRAW_MSG_PLAYERS;
		}else{
			drawPosition = DRAW_MSG_PLAYERN;
		}
		drawMessage(canvas, list.toArray(new DrawBitmap[0]), posWidth, drawPosition);
		
	}
	
	/**
	 * The deal and arrow buttons can show on either turn. Every other button needs the local
	 * player's turn outside replay.
	 */
	void drawLayoutButton(Canvas canvas){
		if(main.engine.getState() == GameEngine.STATE_NONE){
			drawButtonDeal(canvas);
		}
		if(motionTrickArrowFlg){
			drawButtonArrow(canvas);
		}
		if(main.engine.getTurn() != GameEngine.PLAYERS){ return; }
		if(main.context.isReplayMode()){ return; }
		if(main.engine.getState() == GameEngine.STATE_DEAL
			|| main.engine.getState() == GameEngine.STATE_DEAL_TRUMP_KING){
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
			drawButtonPropose(canvas);
		}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
			drawButton1(canvas, bmpBtnAccept, posMsgBtn2X, posMsgBtn2Y);
			drawButton1(canvas, bmpBtnRefuse, posMsgBtn3X, posMsgBtn3Y);
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1){
			drawButton1(canvas, bmpBtnExchange, posMsgBtn1X, posMsgBtn1Y);
		}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE2){
			// When stand pat is on and nothing is marked, the stand image is drawn, but the
			// exchange hit area is placed under it, so the tap reaches clickExchange, which
			// handles a zero count.
			if(main.settings.getNetStandPat()
				&& main.engine.getExchangeCardCountS() == 0){
				drawButton1(canvas, bmpBtnStand, posMsgBtn1X, posMsgBtn1Y);
				main.setPosition(bmpBtnExchange, posMsgBtn1X, posMsgBtn1Y);
			}else{
				drawButton1(canvas, bmpBtnExchange, posMsgBtn1X, posMsgBtn1Y);
			}
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
		}else if(main.engine.getState() == GameEngine.STATE_TRICK_CHECK){
			drawButtonArrow(canvas);
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRUMP_KING_FOLLOW){
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
			drawButton1(canvas, bmpBtnPlay, posMsgBtn1X, posMsgBtn1YK);
			drawButton3(canvas, bmpBtnTrumpKing, posMsgBtn4X, posMsgBtn4Y);
		}
	}
	
	void drawButtonDeal(Canvas canvas){
		if(!checkGameStateNone()){ return; }
		if(!main.context.isReplayMode()){
			drawButton1(canvas, bmpBtnDeal, posMsgBtn1X, posMsgBtn1Y);
		}else{
			drawButton1(canvas, bmpBtnReplay, posMsgBtn1X, posMsgBtn1Y);
		}
	}
	
	/**
	 * When the trump king button must also show, the row moves to the K positions. After a refusal
	 * the single Play button takes the middle spot.
	 */
	void drawButtonPropose(Canvas canvas){
		int posMsgBtn1KY, posMsgBtn2KY, posMsgBtn3KY;
		boolean hasTrumpKing = main.engine.hasTrumpKingS();
		if(!hasTrumpKing
			|| main.settings.getAutoDeclare()){
			posMsgBtn1KY = posMsgBtn1Y;
			posMsgBtn2KY = posMsgBtn2Y;
			posMsgBtn3KY = posMsgBtn3Y;
		}else{
			posMsgBtn1KY = posMsgBtn1YK;
			posMsgBtn2KY = posMsgBtn2YK;
			posMsgBtn3KY = posMsgBtn3YK;
		}
		if(!main.engine.isRefused()){
			drawButton1(canvas, bmpBtnPlay, posMsgBtn2X, posMsgBtn2KY);
			drawButton1(canvas, bmpBtnPropose, posMsgBtn3X, posMsgBtn3KY);
		}else{
			drawButton1(canvas, bmpBtnPlay, posMsgBtn1X, posMsgBtn1KY);
		}
		if(!(main.settings.getAutoDeclare())
			&& hasTrumpKing){
			drawButton3(canvas, bmpBtnTrumpKing, posMsgBtn4X, posMsgBtn4Y);
		}
	}
	
	/**
	 * Draws the arrow base and the winner's arrow on the winner's side and moves bmpAreaArrow
	 * there for the drag handler. Nothing is drawn when the winner is neither player.
	 */
	void drawButtonArrow(Canvas canvas){
		switch(motionTrickCheckWinner){
		case GameEngine.PLAYERS:
			main.drawBitmap(canvas, bmpBtnArrow, posBtnArrowSX, posBtnArrowSY);
			main.drawBitmap(canvas, bmpBtnArrowS, posBtnArrowSX, posBtnArrowSY);
			main.setPosition(bmpAreaArrow, posBtnArrowSX, posBtnArrowSY);
			break;
		case GameEngine.PLAYERN:
			main.drawBitmap(canvas, bmpBtnArrow, posBtnArrowNX, posBtnArrowNY);
			main.drawBitmap(canvas, bmpBtnArrowN, posBtnArrowNX, posBtnArrowNY);
			main.setPosition(bmpAreaArrow, posBtnArrowNX, posBtnArrowNY);
			break;
		}
	}
	
	/**
	 * Outlines the south trick area during trick play on the local player's move.
	 */
	void drawCardFrame(Canvas canvas, int posX, int posY){
		if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD
			|| main.engine.getState() == GameEngine.STATE_TRICK_LEAD_MOVE
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW
			|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW_MOVE){
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				main.drawBitmap(canvas, bmpCard2, posX, posY);
			}
		}
	}
	
	/**
	 * Shows the dealer marker beside the dealer and each total as a single digit image. bmpNumber
	 * has ten entries, so a total must stay in 0 to 9.
	 */
	void drawInformation(Canvas canvas){
		if(main.engine.getState() == GameEngine.STATE_NONE){ return; }
		if(main.engine.getDealer() == GameEngine.PLAYERS){
			main.drawBitmap(canvas, bmpDealer, posDealerSX, posDealerSY, -1, 1);
		}else{
			main.drawBitmap(canvas, bmpDealer, posDealerNX, posDealerNY, -1, -1);
		}
		int totalS = main.engine.getTotalScoreS();
		int totalN = main.engine.getTotalScoreN();
		main.drawBitmap(canvas, bmpNumber[totalS], posScoreSX, posScoreSY, 1, 1);
		main.drawBitmap(canvas, bmpNumber[totalN], posScoreNX, posScoreNY, 1, -1);
	}
	
	/**
	 * During play the remaining cards are packed and centred by count. Before play each card keeps
	 * its slot position among CARD_HAND_COUNT. A card looks selected when it is marked for
	 * exchange or is the two-tap selection.
	 */
	void drawHandS(Canvas canvas, Card[] handList){
		int handCount = main.engine.getHandCount(handList);
		int handIndex = 0;
		for(int i=0;i<handList.length;i++){
			if(handList[i] == null){ continue; }
			DrawBitmap bmp;
			if(main.engine.getGameState() == GameEngine.GAME_STATE_PLAY){
				bmp = getBitmapAreaHandS(handCount, handIndex); 
			}else{
				bmp = getBitmapAreaHandS(GameEngine.CARD_HAND_COUNT, i); 
			}
			// The dragged card is left out here so that only drawDragCard paints it, at the finger
			// position.
			if(!(dragCard != null && dragCard.getKey() == handList[i].getKey())){
				boolean isSelectedFlg = false;
				if(main.engine.getExchangeCardS()[i]){
					isSelectedFlg = true;
				}else if(selectedHandCard != null
					&& selectedHandCard.getKey() == handList[i].getKey()){
					isSelectedFlg = true;
				}
				drawCardWithoutRatio(canvas, handList[i], 
					bmp.getPosX(), bmp.getPosY(), isSelectedFlg);
			}
			// Hit area i follows card i to its painted spot even when the card is skipped, so a
			// drop can still land on the slot the card left.
			main.setPositionWithoutRatio(bmpAreaHandS[i], bmp.getPosX(), bmp.getPosY());
			handIndex++;
		}
	}
	
	/**
	 * Same packing rules for the north hand, with no selection highlight or drag exclusion.
	 */
	void drawHandN(Canvas canvas, Card[] handList){
		int handCount = main.engine.getHandCount(handList);
		int handIndex = 0;
		for(int i=0;i<handList.length;i++){
			if(handList[i] == null){ continue; }
			DrawBitmap bmp;
			if(main.engine.getGameState() == GameEngine.GAME_STATE_PLAY){
				bmp = getBitmapAreaHandN(handCount, handIndex); 
			}else{
				bmp = getBitmapAreaHandN(GameEngine.CARD_HAND_COUNT, i); 
			}
			drawCardWithoutRatio(canvas, handList[i], bmp.getPosX(), bmp.getPosY(), false);
			main.setPositionWithoutRatio(bmpAreaHandN[i], bmp.getPosX(), bmp.getPosY());
			handIndex++;
		}
	}

	// without ratio
	DrawBitmap getBitmapAreaHandS(int maxCard, int index){
		// Returns a fresh hit area, in pixels, for position index in a row of maxCard cards. The
		// step between cards is always worked out for a full hand, so spacing stays the same as
		// cards leave and only the centring shifts.
		int startPosX = getPosXHand(maxCard);
		int startPosY = getMulRatioY(posHandSY);
		int marginX = getPosXHandMargin(GameEngine.CARD_HAND_COUNT);
		int posX = startPosX + marginX * index;
		return getBitmapAreaWithoutRatio(posX, startPosY, 0, 1);
	}
	
	// without ratio
	DrawBitmap getBitmapAreaHandN(int maxCard, int index){
		// North counterpart, anchored with the opposite vertical sign.
		int startPosX = getPosXHand(maxCard);
		int startPosY = getMulRatioY(posHandNY);
		int marginX = getPosXHandMargin(GameEngine.CARD_HAND_COUNT);
		int posX = startPosX + marginX * index;
		return getBitmapAreaWithoutRatio(posX, startPosY, 0, -1);
	}

	// without ratio
	int getPosXHand(int maxCard){
		// Centres a row of maxCard cards whose width is step*(maxCard-1)+cardWidth. E.g. canvas
		// 1000, card 100 and step 100 with 3 cards give width 300 and start 350, minus main's
		// start offset. In portrait a lone card sits at the trick position instead.
		if((main.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			&& maxCard==1){
			return getMulRatioX(posCardSX);
		}
		int handWidth = getPosXHandMargin(GameEngine.CARD_HAND_COUNT) * (maxCard-1) + cardWidth;
		return (canvasWidth - handWidth) / 2 - main.getStartPosX();
	}
	
	// without ratio
	int getPosXHandMargin(int maxCard){
		// Step between cards. It is a full card width when maxCard cards fit side by side;
		// otherwise the cards overlap with step (canvasWidth - cardWidth)/(maxCard-1), never below
		// 0. E.g. canvas 400 and card 100 with 5 cards need 500, so the step becomes 300/4 = 75.
		int totalWidth = cardWidth * maxCard;
		if(canvasWidth >= totalWidth){
			return cardWidth;
		}else{
			int result = (canvasWidth - cardWidth) / (maxCard-1);
			if(result < 0){ return 0; }
			return result;
		}
	}
	
	/**
	 * Layout-unit wrappers that convert to pixels before drawing.
	 */
	void drawCard(Canvas canvas, Card card, int x, int y){
		drawCard(canvas, card, x, y, false, 0, 0);
	}
	
	void drawCard(Canvas canvas, Card card, int x, int y, boolean isSelectedFlg){
		drawCard(canvas, card, x, y, isSelectedFlg, 0, 0);
	}
	
	void drawCard(Canvas canvas, Card card, int x, int y, boolean isSelectedFlg, float scaleX, float scaleY){
		drawCardWithoutRatio(canvas, card, getMulRatioX(x), getMulRatioY(y), isSelectedFlg, scaleX, scaleY);
	}
	
	void drawCardWithoutRatio(Canvas canvas, Card card, int x, int y, boolean isSelectedFlg){
		drawCardWithoutRatio(canvas, card, x, y, isSelectedFlg, 0, 0);
	}
	
	/**
	 * scaleX/scaleY are passed to main's offset helpers to shift the anchor. The type numbers
	 * compared below are the second arguments this class gives anmManager.init after each motion
	 * call: 5 single move, 6 move-all, 8 type C move, 2 single flip and 3 flip-all.
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int x, int y, boolean isSelectedFlg, float scaleX, float scaleY){
		int posX, posY;
		boolean animFlg = false;
		boolean reverse = false;
		float ratio = 0.0f;
		if(card == null){ return; }
		posX = x + main.getDiffPosXWithoutRatio(scaleX);
		posY = y + main.getDiffPosYWithoutRatio(scaleY);
		// while animating, the moving or flipping card takes its position from the motion layout
		if(state == 4
			&& main.settings.getAnimation() != GameSettings.ANIMATION_DISABLE){
			// A flipping card is drawn squeezed by the motion's rate and shows the back while
			// reverse is set. A moving card is only placed at the motion position.
			if(mMoveLayout != null
				&& mMoveLayout.card != null
				&& anmManager.getType() == 5 
				&& mMove.type == 2){
				if(card.getKey() == mMoveLayout.card.getKey()){
					posX = mMoveLayout.posX;
					posY = mMoveLayout.posY;
				}
			}else if(mMoveAllLayout != null
				&& mMoveAllLayout.card != null
				&& (anmManager.getType() == 6 && mMoveAll.type == 2
					|| anmManager.getType() == 7 && mMoveAllTypeB.type == 2
					|| anmManager.getType() == 8 && mMoveAllTypeC.type == 2)){
				for(int i=0;i<mMoveAllLayout.card.length;i++){
					// Motion card arrays end at the first null, so the search stops there.
					if(mMoveAllLayout.card[i] == null){ break; }
					if(card.getKey() == mMoveAllLayout.card[i].getKey()){
						posX = mMoveAllLayout.posX[i];
						posY = mMoveAllLayout.posY[i];
						break;
					}
				}
			}else if(mFlipLayout != null
				&& mFlipLayout.card != null
				&& anmManager.getType() == 2
				&& mFlip.type == 2){
				if(card.getKey() == mFlipLayout.card.getKey()){
					posX = mFlipLayout.posX;
					posY = mFlipLayout.posY;
					reverse = mFlipLayout.reverse;
					ratio = mFlipLayout.rate;
					animFlg = true;
				}
			}else if(mFlipAllLayout != null
					&& mFlipAllLayout.card != null
					&& anmManager.getType() == 3
					&& mFlipAll.type == 2){
				for(int i=0;i<mFlipAllLayout.card.length;i++){
					if(mFlipAllLayout.card[i] == null){ break; }
					if(card.getKey() == mFlipAllLayout.card[i].getKey()){
						posX = mFlipAllLayout.posX[i];
						posY = mFlipAllLayout.posY[i];
						reverse = mFlipAllLayout.reverse;
						ratio = mFlipAllLayout.rate;
						animFlg = true;
						break;
					}
				}
			}
		}
		// Replay never shows selection highlights.
		if(main.context.isReplayMode()){
			isSelectedFlg = false;
		}
		if(animFlg){
			if(reverse){
				main.drawBitmapResizeWithoutRatio(canvas, bmpCardBack, posX, posY, ratio, 1);
			}else{
				main.drawBitmapResizeWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY, ratio, 1);
			}
		}else{
			if(card.getReverse()){
				main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
			}else{
				main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY);
			}
			// The card selected for rearranging during a marking phase gets the bmpCard7 overlay;
			// any other selected or marked card gets bmpCard3.
			if(isSelectedFlg){
				if((selectedHandCard != null
					&& selectedHandCard.getKey() == card.getKey())
					&& checkExchangeHandCardLongPress()){
					main.drawBitmapWithoutRatio(canvas, bmpCard7, posX, posY);
				}else{
					main.drawBitmapWithoutRatio(canvas, bmpCard3, posX, posY);
				}
			}
		}
	}
	
	/**
	 * With tap-and-drag on the local trick move, the trick frame is drawn over the table so it
	 * stays visible under a dragged card. The dragged card is then painted at its finger position.
	 */
	void drawDragCard(Canvas canvas){
		if(main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
			&& (main.engine.getState() == GameEngine.STATE_TRICK_LEAD
				|| main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW)){
			if(main.engine.getTurn() == GameEngine.PLAYERS){
				main.drawBitmap(canvas, bmpCard2, posCardSX, posCardSY);
			}
		}
		if(dragCard == null){ return; }
		int x = dragMoveDiffX;
		int y = dragMoveDiffY;
		if(dragCard.getReverse()){
			main.drawBitmapWithoutRatio(canvas, bmpCardBack, x, y);
		}else{
			main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(dragCard), x, y);
		}
		// The bmpCard7 overlay marks a card picked up by long press during marking, which is the
		// only case where tap rules refuse the move but long-press rules allow it.
		if(!checkExchangeHandCard(false)
			&& checkExchangeHandCard(true)){
			main.drawBitmapWithoutRatio(canvas, bmpCard7, x, y);
		}
	}
	
	/**
	 * Paints up to MAX_DRAW_PILE top cards at one spot and moves the pile hit area there.
	 */
	void drawCardPile(Canvas canvas, CardPile cardPile, int x, int y, DrawBitmap bmpAreaPile){
		Card[] cardList = cardPile.getCardList();
		int start, end;
		if(cardList.length > MAX_DRAW_PILE){
			start = cardList.length - MAX_DRAW_PILE;
		}else{
			start = 0;
		}
		end = cardList.length;
		for(int i=start;i<end;i++){
			drawCard(canvas, cardList[i], x, y, false, -1, 0);
		}
		main.setPosition(bmpAreaPile, x, y, -1, 0);
	}
	
	/**
	 * Lays five slots leftward from the start, posWasteMarginX apart, e.g. start 1025 and margin
	 * 34 put slot 2 at 957. Every hit area is positioned even when empty, so
	 * setAnimationTrickCheck can aim at the next free slot. In landscape the anchor's vertical
	 * sign follows the player's side.
	 */
	void drawCardWaste(Canvas canvas, CardPile cardPile, int posStartX, int posStartY, DrawBitmap[] bmpAreaWasteList, int turn){
		float scaleY = 0;
		if(main.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			if(turn == GameEngine.PLAYERS){
				scaleY = 1;
			}else{
				scaleY = -1;
			}
		}
		Card[] cardList = cardPile.getCardList();
		for(int i=0;i<5;i++){
			int posX = posStartX - posWasteMarginX * i;
			int posY = posStartY;
			main.setPosition(bmpAreaWasteList[i], posX, posY, 1, scaleY);
			if(i < cardList.length){
				drawCard(canvas, cardList[i], posX, posY, false, 1, scaleY);
			}
		}
	}
	
	void drawMessage(Canvas canvas, DrawBitmap bmp, int posMsgWidth, int drawPosition){
		drawMessage(canvas, new DrawBitmap[]{bmp}, posMsgWidth, drawPosition);
	}
	
	/**
	 * Picks the row and box image from the slot and width, then centres the pieces in the box:
	 * start = box x + (scaled box width - sum of piece widths)/2. E.g. a box 410 wide holding
	 * pieces 300 wide starts 55 in. Widths are matched by value against the posMsgWidth fields, so
	 * callers must pass one of those.
	 */
	void drawMessage(Canvas canvas, DrawBitmap[] bmpList, int posMsgWidth, int drawPosition){
		int posMsgY = 0;
		int posMsgX = 0;
		DrawBitmap bmpMsg = null;
		float scaleY = 0;
		if(drawPosition == DRAW_MSG_PLAYERS){
			posMsgY = posMsgYS;
			if(posMsgWidth == posMsgWidthSmall){
				posMsgX = posMsgXSmall;
				bmpMsg = bmpMsg11;
			}else if(posMsgWidth == posMsgWidthMedium){
				posMsgX = posMsgXMedium;
				bmpMsg = bmpMsg12;
			}else{
				posMsgX = posMsgXLarge;
				bmpMsg = bmpMsg13;
			}
			scaleY = 1;
		}else if(drawPosition == DRAW_MSG_PLAYERN){
			posMsgY = posMsgYN;
			if(posMsgWidth == posMsgWidthSmall){
				posMsgX = posMsgXSmall;
				bmpMsg = bmpMsg21;
			}else if(posMsgWidth == posMsgWidthMedium){
				posMsgX = posMsgXMedium;
				bmpMsg = bmpMsg22;
			}else{
				posMsgX = posMsgXLarge;
				bmpMsg = bmpMsg23;
			}
			scaleY = -1;
		}else{
			posMsgY = posMsgYM;
			if(posMsgWidth == posMsgWidthSmall){
				posMsgX = posMsgXSmall;
				bmpMsg = bmpMsg31;
			}else if(posMsgWidth == posMsgWidthMedium){
				posMsgX = posMsgXMedium;
				bmpMsg = bmpMsg32;
			}else{
				posMsgX = posMsgXLarge;
				bmpMsg = bmpMsg33;
			}	
			scaleY = 0;
		}
		// In landscape the middle-row box images are used for every slot, while the row height
		// still comes from the slot.
		if(main.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			if(posMsgWidth == posMsgWidthSmall){
				bmpMsg = bmpMsg31;
			}else if(posMsgWidth == posMsgWidthMedium){
				bmpMsg = bmpMsg32;
			}else if(posMsgWidth == posMsgWidthLarge){
				bmpMsg = bmpMsg33;
			}
		}
		int posX = getMulRatioX(posMsgX) + main.getDiffPosXWithoutRatio(0);
		int posY = getMulRatioY(posMsgY) + main.getDiffPosYWithoutRatio(scaleY);
		int totalWidth = 0;
		for(int i=0;i<bmpList.length;i++){
			DrawBitmap bmp = bmpList[i];
			if(bmp == null){ continue; }
			totalWidth += bmp.getWidth();
		}
		// A negative margin, when the pieces are wider than the box, starts them left of the box
		// so they stay centred on it.
		float hMargin = getMulRatioX(posMsgWidth) - totalWidth;
		int startPosX = (int)(hMargin / 2);
		startPosX += posX;
		main.drawBitmapWithoutRatio(canvas, bmpMsg, posX, posY);
		int msgPos = 0;
		for(int i=0;i<bmpList.length;i++){
			if(bmpList[i] == null){ continue; }
			main.drawBitmapWithoutRatio(canvas, bmpList[i], startPosX + msgPos, posY);
			msgPos += bmpList[i].getWidth();
		}
	}

	/**
	 * Draws the button background and its label at one spot and returns the label, whose position,
	 * set by the draw, is what the tap handlers test.
	 */
	DrawBitmap drawButton1(Canvas canvas, DrawBitmap bmpBtnMessage, int posBtn1X, int posBtn1Y){
		main.drawBitmap(canvas, bmpBtn1, posBtn1X, posBtn1Y);
		main.drawBitmap(canvas, bmpBtnMessage, posBtn1X, posBtn1Y);
		return bmpBtnMessage;
	}
	
	DrawBitmap drawButton3(Canvas canvas, DrawBitmap bmpBtnMessage, int posBtn3X, int posBtn3Y){
		main.drawBitmap(canvas, bmpBtn3, posBtn3X, posBtn3Y);
		main.drawBitmap(canvas, bmpBtnMessage, posBtn3X, posBtn3Y);
		return bmpBtnMessage;
	}
	
	/**
	 * Fresh card-sized hit areas placed in layout units here, or in pixels in the WithoutRatio
	 * forms below.
	 */
	DrawBitmap getBitmapArea(int x, int y){
		DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPosition(bmp, x, y, 0, 0);
		return bmp;
	}
	DrawBitmap getBitmapArea(int x, int y, float px, float py){
		DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPosition(bmp, x, y, px, py);
		return bmp;
	}
	
	// without ratio
	DrawBitmap getBitmapAreaWithoutRatio(int x, int y){
		DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPositionWithoutRatio(bmp, x, y, 0, 0);
		return bmp;
	}
	
	// without ratio
	DrawBitmap getBitmapAreaWithoutRatio(int x, int y, float px, float py){
		DrawBitmap bmp = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPositionWithoutRatio(bmp, x, y, px, py);
		return bmp;
	}

	/**
	 * Truncates instead of rounding, e.g. 833 at ratio 0.5 gives 416.
	 */
	int getMulRatioX(int origin){
		float mulRatioX = main.getRatioX();
		return (int)(origin * mulRatioX);
	}
	
	int getMulRatioY(int origin){
		float mulRatioY = main.getRatioY();
		return (int)(origin * mulRatioY);
	}
	
	public void resizeBitmapPre(){
	}

	public void resizeBitmapPost(){
	}
	
	/**
	 * While a replay skips ahead, the score dialog is bypassed and the next deal starts at once
	 * with the dealer changed. Otherwise the dialog is built through main.context.handler.
	 */
	void runShowScoreThread(){
		if(main.context.isReplayMode()
			&& skipReplayFlg){
			main.engine.setNextDeal();
			main.engine.changeDealer();
			skipReplayFlg = false;
			clickDeal();
			return;
		}
		isShowingDialog = true;
		new Thread(new Runnable(){
			public void run(){
				main.context.handler.post(new Runnable(){
					public void run(){
						showScoreDialog(false);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same bypass for the trump king score. A skipping replay goes straight to the follow-up step
	 * that the dialog's close button would run.
	 */
	void runShowScoreTrumpKingThread(){
		if(main.context.isReplayMode()
			&& skipReplayFlg){
			if(main.engine.getState() == GameEngine.STATE_DEAL_TRUMP_KING){
				doAnimationDealTrumpKing();
			}else{
				doAnimationTrumpKing();
			}
			return;
		}
		isShowingDialogKing = true;
		new Thread(new Runnable(){
			public void run(){
				main.context.handler.post(new Runnable(){
					public void run(){
						showScoreDialog(true);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Fills the score layout with names, this deal's points, totals and winner labels. At game end
	 * outside replay, the log and stats are filled before the dialog appears, and the close button
	 * saves them. A close while msgDialog is null does nothing, which covers dialogs left over
	 * from a reset.
	 */
	void showScoreDialog(boolean dispTrumpKingMsgFlg){
		LayoutInflater inflater = LayoutInflater.from(main.context);
		View layout = inflater.inflate(R.layout.score, (ViewGroup)main.context.findViewById(R.id.layout_root));
		String nameS = getPlayerName(GameEngine.PLAYERS);
		String nameN = getPlayerName(GameEngine.PLAYERN);
		String dealScoreS = "";
		String dealScoreN = "";
		String totalScoreS = String.valueOf(main.engine.getTotalScoreS());
		String totalScoreN = String.valueOf(main.engine.getTotalScoreN());
		final String winnerS;
		final String winnerN;
		// A deal result shows only the trick winner's points. A trump king result shows the south
		// score when it is positive and the north score otherwise.
		if(!dispTrumpKingMsgFlg){
			if(main.engine.getTrickWinner() == GameEngine.PLAYERS){
				dealScoreS = "+" + String.valueOf(main.engine.getTrickScoreS());
			}else{
				dealScoreN = "+" + String.valueOf(main.engine.getTrickScoreN());
			}
		}else{
			if(main.engine.getTrumpKingScoreS() > 0){
				dealScoreS = "+" + String.valueOf(main.engine.getTrumpKingScoreS());
			}else{
				dealScoreN = "+" + String.valueOf(main.engine.getTrumpKingScoreN());
			}
		}
		// checkWinner drives both the labels and, at game end, the rank and winner flags written
		// to the log and stats.
		int winner = main.engine.checkWinner();
		if(winner == GameEngine.PLAYERS){
			winnerS = main.context.getResources().getString(R.string.str_winner);
			winnerN = "";
		}else if(winner == GameEngine.PLAYERN){
			winnerS = "";
			winnerN = main.context.getResources().getString(R.string.str_winner);
		}else{
			winnerS = "";
			winnerN = "";
		}
		((TextView)layout.findViewById(R.id.dlg_name_s)).setText(nameS);
		((TextView)layout.findViewById(R.id.dlg_name_n)).setText(nameN);
		((TextView)layout.findViewById(R.id.dlg_point_s)).setText(dealScoreS);
		((TextView)layout.findViewById(R.id.dlg_point_n)).setText(dealScoreN);
		((TextView)layout.findViewById(R.id.dlg_total_s)).setText(totalScoreS);
		((TextView)layout.findViewById(R.id.dlg_total_n)).setText(totalScoreN);
		((TextView)layout.findViewById(R.id.dlg_win_s)).setText(winnerS);
		((TextView)layout.findViewById(R.id.dlg_win_n)).setText(winnerN);
		// Game-end data is written once, here, so the close button only has to save it.
		if(main.engine.checkGameEnd()
			&& !main.context.isReplayMode()){
			main.log.data.setMaxDeal(main.engine.getDeal());
			main.log.data.setDate(Common.getDateTimeString());
			main.log.data.setPlayerNumber(2);
			main.log.data.setName(GameEngine.PLAYERS, nameS);
			main.log.data.setName(GameEngine.PLAYERN, nameN);
			main.log.data.setScore(GameEngine.PLAYERS, totalScoreS);
			main.log.data.setScore(GameEngine.PLAYERN, totalScoreN);
			int rankS = checkGameRank(GameEngine.PLAYERS, winner);
			int rankN = checkGameRank(GameEngine.PLAYERN, winner);
			boolean winnerFlgS = checkGameWinner(GameEngine.PLAYERS, winner);
			boolean winnerFlgN = checkGameWinner(GameEngine.PLAYERN, winner);
			main.log.data.setRank(GameEngine.PLAYERS, rankS);
			main.log.data.setRank(GameEngine.PLAYERN, rankN);
			main.log.data.setWinner(GameEngine.PLAYERS, winnerFlgS);
			main.log.data.setWinner(GameEngine.PLAYERN, winnerFlgN);
			statsData.setRank(rankS);
			statsData.setWinner(winnerFlgS);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(main.context);
		builder.setView(layout);
		builder.setTitle(R.string.dlg_title);
		builder.setCancelable(false);
		// The deal dialog marks the game state as ended before it shows, and its close button
		// either finishes the game or starts the next deal with the dealer changed.
		if(!dispTrumpKingMsgFlg){
			main.engine.setGameState(GameEngine.GAME_STATE_END);
			builder.setPositiveButton(R.string.dlg_close,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						if(msgDialog == null){ return; }
						isShowingDialog = false;
						if(main.engine.checkGameEnd()){
							savePlayLogAndStats();
							main.engine.setState(GameEngine.STATE_NONE);
							main.engine.setGameState(GameEngine.GAME_STATE_NONE);
							state = 0;
							setGameEnd();
						}else{
							main.engine.setNextDeal();
							changeDealer();
							// In a network game only the side that is now dealer deals. The other
							// side returns to its think state and waits for the deck through
							// doNetRead.
							if(checkNet()){
								if(main.engine.getDealer() == GameEngine.PLAYERS){
									clickDeal();
								}else{
									state = getThinkState();
								}
							}else{
								clickDeal();
							}
						}
						dialog.dismiss();
						msgDialog = null;
					}
				});
			msgDialog = builder.show();
		}else{
			builder.setPositiveButton(R.string.dlg_close,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						if(msgDialog == null){ return; }
						isShowingDialogKing = false;
						if(main.engine.checkGameEnd()){
							savePlayLogAndStats();
							main.engine.setState(GameEngine.STATE_NONE);
							main.engine.setGameState(GameEngine.GAME_STATE_NONE);
							state = 0;
							setGameEnd();
						}else{
							if(main.engine.getState() == GameEngine.STATE_DEAL_TRUMP_KING){
								doAnimationDealTrumpKing();
							}else{
								doAnimationTrumpKing();
							}
						}
						dialog.dismiss();
						msgDialog = null;
					}
				});
			msgDialog = builder.show();
		}
	}
	
	/**
	 * Replay and offline games start over through newgame. An online game asks the service for a
	 * rematch. Other network games continue at once with the same dealer: state 6 on the server,
	 * which deals, and state 5 on the client.
	 */
	void setGameEnd(){
		if(main.context.isReplayMode()){
			newgame();
			return;
		}
		main.context.showInterstitial();
		if(checkNet()){
			if(checkNetOnline()){
				netOnlineRematch = true;
				main.net.next();
			}else{
				initNewgame(true);
				main.engine.setDealer(netDealer);
				if(netDealer == GameEngine.PLAYERS){
					state = 6;
				}else{
					state = 5;
				}
				drawView();
			}
		}else{
			newgame();
		}
	}
	
	/**
	 * Runs when an online rematch is agreed and keeps the connection, using the same dealer rule
	 * as setGameEnd.
	 */
	void setOnlineRematch(){
		initNewgame(true);
		main.engine.setDealer(netDealer);
		if(netDealer == GameEngine.PLAYERS){
			state = 6;
		}else{
			state = 5;
		}
		drawView();
	}
	
	/**
	 * Ends the online session and returns to an idle new game with network state reset.
	 */
	void setOnlineRematchCancel(){
		main.net.end();
		initNewgame(false);
		state = 0;
		drawView();
	}
	
	/**
	 * Stores stats under the game type of the opponent and AI level, deletes the resumable save,
	 * appends the finished game to the log with the log size setting and removes the in-progress
	 * log file.
	 */
	void savePlayLogAndStats(){
		if(main.context.isReplayMode()){ return; }
		int opponent = main.settings.getOpponent();
		// An AI opponent setting combined with an active network session is counted as a public
		// online game.
		if(opponent == GameSettings.OPPONENT_AI && netFlg){
			opponent = GameSettings.OPPONENT_ONLINE_PUBLIC;
		}
		int aiLevel = main.settings.getAILevel();
		int gameTypeID = main.stats.getGameTypeID(opponent, aiLevel);
		statsData.setGameTypeID(gameTypeID);
		main.stats.setGameStatsData(statsData);
		main.stats.save();
		main.save.deleteData();
		int logSize = main.settings.getLogSize();
		main.log.addGameLogData(logSize);
		main.log.deleteSaveFile();
	}
	
	/**
	 * Centres the opponent's name at the top of the canvas, shifted by main's offsets; no name, or
	 * an idle engine, draws nothing.
	 */
	void drawPlayerName(Canvas canvas){
		if(main.engine.getState() == GameEngine.STATE_NONE){ return; }
		String name = getPlayerName(GameEngine.PLAYERN);
		if(name == null || name.equals("")){ return; }
		TextPaint textPaint = getInfoLineTextPaint(getFontSizeName());
		int w = getInfoLineTextWidth(textPaint, name);
		int h = getInfoLineTextHeight(textPaint);
		int x = canvasWidth/2 - w/2 + main.getDiffX();
		int y = main.getDiffY();
		drawInfoLineText(canvas, textPaint, name, w, h, x, y, x+w, y);
	}
	
	/**
	 * During network setup (states 9 and 10) it shows the connecting message. With no connection,
	 * it shows the open online room count when a notifier exists and the count is above zero.
	 */
	void drawNetNotification(Canvas canvas){
		if(main.context.isReplayMode()){ return; }
		if(state == 9
			|| state == 10){
			String message = main.context.getString(R.string.net_msg_init);
			drawNotification(canvas, message);
		}else if(!checkNetConnection()){
			if(onlineNotify != null){
				int count = NetOnlineNotify.getRoomCount();
				if(count > 0){
					String message = main.context.getString(R.string.online_notify).replace("#count#", String.valueOf(count));
					drawNotification(canvas, message);
				}
			}
		}
	}
	
	/**
	 * Both icons are centred at the top. The rematch icon is drawn first, then the away or
	 * disconnected icon, which covers it when both apply.
	 */
	void drawNetOnlineState(Canvas canvas){
		if(!checkNetOnline()){ return; }
		if(main.net == null || !checkNet()){ return; }
		if(netOnlineStateRematch != 4){
			int w = bmpIconRematch.getWidth();
			int x = (canvasWidth - w) / 2;
			int y = main.getDiffY();
			if(netOnlineStateRematch == NetOnlineServicePrivate.STATE_REMATCH){
				main.drawBitmapWithoutStart(canvas, bmpIconRematch, x, y);
			}else if(netOnlineStateRematch == NetOnlineServicePrivate.STATE_REMATCH_CANCEL){
				main.drawBitmapWithoutStart(canvas, bmpIconRematchCancel, x, y);
			}
		}
		if(netOnlineState != 0
			&& netOnlineState != NetOnlineServicePrivate.STATE_BACK){
			int w = bmpIconDisconnect.getWidth();
			int x = (canvasWidth - w) / 2;
			int y = main.getDiffY();
			if(netOnlineState == NetOnlineServicePrivate.STATE_AWAY){
				main.drawBitmapWithoutStart(canvas, bmpIconWarning, x, y);
			}else if(netOnlineState == NetOnlineServicePrivate.STATE_DISCONNECTED){
				main.drawBitmapWithoutStart(canvas, bmpIconDisconnect, x, y);
			}
		}
	}
	
	/**
	 * netInitStage 0 restarts the handshake from its first step, and NOPLAYER keeps the deal
	 * button hidden until the handshake decides a dealer.
	 */
	void initNet(){
		netDealer = GameEngine.NOPLAYER;
		netInitStage = 0;
		main.settings.setNetValue();
	}
	
	/**
	 * Idle values: 0 shows no status icon and 4 shows no rematch icon.
	 */
	void initNetOnlineState(){
		netOnlineState = 0;
		initNetOnlineStateRematch();
	}

	void initNetOnlineStateRematch(){
		netOnlineStateRematch = 4;
		netOnlineRematch = false;
	}
	
	/**
	 * On the first deal after an online rematch, the service state is set to 4 and the rematch
	 * flag cleared, so the rematch icon disappears.
	 */
	void initNetGame(){
		if(checkNetOnline()
			&& netOnlineRematch){
			main.net.changeState(4);
			netOnlineRematch = false;
		}
	}
	
	/**
	 * Enters network setup with state 10, the net flag set and a fresh handshake and status.
	 */
	@Override
	void doNet(){
		state = 10;
		errorNetFlg = false;
		setNetFlg(true);
		initNet();
		initNetOnlineState();
		drawView();
	}
	
	/**
	 * Runs one handshake step for this device's role, and any I/O failure or protocol mismatch
	 * goes to errorNet.
	 */
	@Override
	void doNetInit(){
		try{
			if(main.net.getConnectionType() == NetService.TYPE_SERVER){
				netServer();
			}else{
				netClient();
			}
		}catch(IOException e){
			errorNet();
		}
	}
		
	/**
	 * After a network error the handshake and dealer are reset, so the deal button stays hidden.
	 */
	@Override
	void doNetError(){
		initNet();
		forceDrawView();
	}
	
	/**
	 * States 4, STATE_REMATCH and STATE_REMATCH_CANCEL go to the rematch field; every other state
	 * goes to netOnlineState.
	 */
	void doNetOnlineChangeState(int onlineState){
		if(onlineState == 4
			|| onlineState == NetOnlineServicePrivate.STATE_REMATCH
			|| onlineState == NetOnlineServicePrivate.STATE_REMATCH_CANCEL){
			netOnlineStateRematch = onlineState;
		}else{
			netOnlineState = onlineState;
		}
		forceDrawView();
	}
	
	/**
	 * Always reports the network error. When returnTo is 0 or code is 1 it also starts a fresh
	 * game through vPanel, which closes the connection.
	 */
	void doNetOnlineDisconnect(int returnTo, int code){
		errorNet();
		if(returnTo == 0 || code == 1){
			main.vPanel.initNewgame(false);
		}
		forceDrawView();
	}
	
	/**
	 * Reads the peer's next message for the current engine state and applies it through the click
	 * method a local player would use. Returns false while nothing has arrived; trick check needs
	 * no message and moves on at once.
	 */
	boolean doNetRead(){
		boolean result = false;
		try{
			if(main.engine.getState() == GameEngine.STATE_NONE){
				result = netDealRead();
				// result = false: not read yet
			}else if(main.engine.getState() == GameEngine.STATE_PROPOSE1){
				result = netPropose1Read();
			}else if(main.engine.getState() == GameEngine.STATE_PROPOSE2){
				result = netPropose2Read();
			}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE1){
				result = netExchangeRead();
			}else if(main.engine.getState() == GameEngine.STATE_EXCHANGE2){
				result = netExchangeRead();
			}else if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD){
				result = netTrickRead();
			}else if(main.engine.getState() == GameEngine.STATE_TRICK_FOLLOW){
				result = netTrickRead();
			}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_CONFIRM){
				result = netConfirmRead();
			}else if(main.engine.getState() == GameEngine.STATE_TRICK_CHECK){
				clickTrickCheckArrow();
			}
		}catch(IOException e){
			errorNet();
		}
		return result;
	}
	
	/**
	 * Server half of the handshake, one stage per call. It reads the greeting and answers it,
	 * reads the client's name and sends its own, reads the position request and answers
	 * non-dealer, answers option queries until end options, and on the final ok calls
	 * netWriteSettings. A null read means nothing has arrived and the same stage runs again; any
	 * unexpected string throws IOException.
	 */
	void netServer() throws IOException{
		if(netInitStage == 0){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("hello ecarte")){
				netInitStage++;
			}else{
				throw new IOException();
			}
		}else if(netInitStage == 1){
			main.net.write("hello ecarte");
			netInitStage++;
		}else if(netInitStage == 2){
			String str = main.net.read();
			if(str == null){ return; }
			String myName = netGetName();
			netSetName(myName, str, true);
			netInitStage++;
		}else if(netInitStage == 3){
			String str = netGetName();
			main.net.write(str);
			netInitStage++;
		}else if(netInitStage == 4){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("position")){
				netInitStage++;
			}else{
				throw new IOException();
			}
		}else if(netInitStage == 5){
			main.net.write("non-dealer");
			netDealer = GameEngine.PLAYERS;
			netInitStage++;
		}else if(netInitStage == 6){
			// Each option query is answered with 1 or 0 from the server's own setting, which is
			// also stored as the negotiated value, so both sides play with the server's rules.
			// Unknown queries get disable and the stage does not advance.
			String str = main.net.read();
			if(str == null){ return; }
			if(str.equals("stand pat")){
				boolean standPat = main.settings.getStandPat();
				int value;
				if(!standPat){
					value = 0;
				}else{
					value = 1;
				}
				main.settings.setNetStandPat(main.settings.getStandPat());
				main.net.write(String.valueOf(value));
			}else if(str.equals("proposal")){
				boolean proposal = main.settings.getProposal();
				int value;
				if(!proposal){
					value = 0;
				}else{
					value = 1;
				}
				main.settings.setNetProposal(main.settings.getProposal());
				main.net.write(String.valueOf(value));
			}else if(str.equals("resuming")){
				// With a game to resume, the server sends its encrypted state; otherwise it sends
				// none and makes itself dealer.
				String resumingData = "none";
				if(main.net.checkResume()){
					NetResumeData resumeData = new NetResumeData(main);
					resumeData.setData();
					resumingData = Common.encrypt(resumeData.getDataString(), ENCRYPT_KEY);
				}else{
					main.engine.setDealer(GameEngine.PLAYERS);
				}
				main.net.write(resumingData);
			}else if(str.equals("end options")){
				main.net.write("ok");
				netInitStage++;
			}else{
				main.net.write("disable");
			}
		}else if(netInitStage == 7){
			String str = main.net.read();
			if(str == null){ return; }
			if(str.equals("ok")){
				netWriteSettings();
			}else{
				throw new IOException();
			}
		}
	}
	
	/**
	 * Client half, the mirror of netServer: the client speaks first, sends its name before reading
	 * the server's, asks for its position, queries stand pat, proposal and resuming, then sends
	 * end options and confirms with ok. A disable reply leaves the local value as it was; enabled
	 * is recomputed on each call.
	 */
	void netClient() throws IOException{
		boolean enabled = false;
		if(netInitStage == 0){
			main.net.write("hello ecarte");
			netInitStage++;
		}else if(netInitStage == 1){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("hello ecarte")){
				netInitStage++;
			}else{
				throw new IOException();
			}
		}else if(netInitStage == 2){
			String myName = netGetName();
			main.net.write(myName);
			netInitStage++;
		}else if(netInitStage == 3){
			String str = main.net.read();
			if(str == null){ return; }
			String myName = netGetName();
			netSetName(myName, str, false);
			netInitStage++;
		}else if(netInitStage == 4){
			main.net.write("position");
			netInitStage++;
		}else if(netInitStage == 5){
			String r = main.net.read();
			if(r == null){ return; }
			// Any reply other than non-dealer is a protocol error, because the client always waits
			// for the server's deck.
			if(r.equals("non-dealer")){
				netDealer = GameEngine.PLAYERN;
				netInitStage++;
			}else{
				throw new IOException();
			}
		}else if(netInitStage == 6){
			main.net.write("stand pat");
			netInitStage++;
		}else if(netInitStage == 7){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("disable")){
				
			}else{
				if(Integer.parseInt(result) == 1){
					enabled = true;
				}
				main.settings.setNetStandPat(enabled);
			}
			netInitStage++;
		}else if(netInitStage == 8){
			main.net.write("proposal");
			netInitStage++;
		}else if(netInitStage == 9){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("disable")){
				
			}else{
				if(Integer.parseInt(result) == 1){
					enabled = true;
				}
				main.settings.setNetProposal(enabled);
			}
			netInitStage++;
		}else if(netInitStage == 10){
			main.net.write("resuming");
			netInitStage++;
		}else if(netInitStage == 11){
			String result = main.net.read();
			if(result == null){ return; }
			// Whatever the resume reply, the client records the remote player as dealer.
			main.engine.setDealer(GameEngine.PLAYERN);
			if(result.equals("disable")){
				
			}else{
				if(result.equals("none")){
					netResumingData = null;
				}else{
					// A resume string is stored decrypted until netReadSettings loads it; none
					// clears any earlier one.
					netResumingData = Common.decrypt(result, ENCRYPT_KEY);
				}
			}
			netInitStage++;
		}else if(netInitStage == 12){
			main.net.write("end options");
			netInitStage++;
		}else if(netInitStage == 13){
			String result = main.net.read();
			if(result == null){ return; }
			if(result.equals("ok")){
				netInitStage++;
			}else{
				throw new IOException();
			}
		}else if(netInitStage == 14){
			main.net.write("ok");
			netReadSettings();
		}
	}

	/**
	 * Server finish. It becomes the saving side and the dealer. Without a resume it starts a new
	 * logged game and waits for the deal tap in state 6; with a resume the engine is kept and only
	 * the think state and title are refreshed.
	 */
	void netWriteSettings() throws IOException{
		netSaveFlg = true;
		netDealer = GameEngine.PLAYERS;
		if(!main.net.checkResume()){
			initFlg();
			main.log.initData(main.settings);
			main.log.data.setDealer(GameEngine.PLAYERS);
			main.log.data.setGameSettings(main.settings);
			main.engine.newgame();
			main.engine.setDealer(GameEngine.PLAYERS);
			main.engine.setState(GameEngine.STATE_NONE);
			state = 6;
			main.net.showConnected();
		}else{
			state = getThinkState();
			setTitleBar();
		}
		drawView();
	}
	
	/**
	 * Client finish. Without resume data it starts a new game in state 5 and waits for the
	 * server's deck. Otherwise it loads the decrypted resume string into the engine through
	 * NetResumeData and continues from there with the banner hidden.
	 */
	void netReadSettings() throws IOException{
		netSaveFlg = false;
		netDealer = GameEngine.PLAYERN;
		main.log.initData(main.settings);
		main.log.data.setDealer(GameEngine.PLAYERN);
		main.log.data.setGameSettings(main.settings);
		initFlg();
		if(netResumingData == null){
			main.engine.newgame();
			main.engine.setDealer(GameEngine.PLAYERN);
			main.engine.setState(GameEngine.STATE_NONE);
			state = 5;
			main.net.showConnected();
		}else{
			NetResumeData resumeData = new NetResumeData(main);
			resumeData.setDataString(netResumingData);
			resumeData.loadData(2);
			state = getThinkState();
			setTitleBar();
			main.context.setShowBanner(false);
		}
		drawView();
	}

	/**
	 * Only the encrypted pile is sent. The receiver rebuilds its layout from it and pops the same
	 * cards in the same order, so both hands match.
	 */
	void netDealWrite() throws IOException{
		setTitleBar();
		CardLayout layout = main.engine.getCardLayout();
		String str = layout.pile.getDataString();
		str = Common.encrypt(str, ENCRYPT_KEY);
		main.net.write(str);
	}
	
	/**
	 * Clears the local layout before loading the peer's pile, so no old card is left in a hand,
	 * and then deals through clickDeal(true).
	 */
	boolean netDealRead() throws IOException{
		String str = main.net.read();
		if(str == null){ return false; }
		CardLayout layout = main.engine.getCardLayout();
		// The pile must be loaded before clickDeal, because deal step 0 pops straight from it.
		layout.initLayout();
		str = Common.decrypt(str, ENCRYPT_KEY);
		layout.pile.setDataString(str);
		clickDeal(true);
		return true;
	}
	
	/**
	 * Sends a bare propose-phase code.
	 */
	void netPropose1Write(int key) throws IOException{
		String str = String.valueOf(key);
		main.net.write(str);
	}

	/**
	 * Sends a proposal with its count after a colon, e.g. 2:3 for three cards.
	 */
	void netPropose1Write(int key, int exchangedCardNumber) throws IOException{
		String str = String.valueOf(key) + ":" + exchangedCardNumber;
		main.net.write(str);
	}

	/**
	 * Expects the count after the colon only when the proposal-count option was agreed, and it
	 * must be in 0 to 9. Parse errors are turned into IOException, so every protocol problem
	 * reaches errorNet the same way. Unknown codes are consumed and do nothing.
	 */
	boolean netPropose1Read() throws IOException{
		try{
			String str = main.net.read();
			if(str == null){ return false; }
			if(str.startsWith(String.valueOf(NET_PROPOSE1_PROPOSE))){
				if(main.settings.getNetProposal()){
					String [] sp = str.split(":");
					if(sp.length < 2){
						throw new IOException();
					}
					int exchangedCardNumber = Integer.parseInt(sp[1]);
					if(exchangedCardNumber < 0
						|| exchangedCardNumber >= bmpMsgNum.length){
						throw new IOException();
					}
					clickPropose(exchangedCardNumber);
				}else{
					clickPropose(GameEngine.PROPOSE_NUMBER_NONE);
				}
			}else if(str.startsWith(String.valueOf(NET_PROPOSE1_PLAY))){
				clickPlayLead();
			}else if(str.startsWith(String.valueOf(NET_PROPOSE1_TRUMP_KING))){
				clickTrumpKingLead();
			}
			return true;
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}
	
	void netPropose2Write(int key) throws IOException{
		String str = String.valueOf(key);
		main.net.write(str);
	}
	
	/**
	 * The reply must be a whole number. Codes other than accept and refuse are consumed without
	 * action.
	 */
	boolean netPropose2Read() throws IOException{
		try{
			String str = main.net.read();
			if(str == null){ return false; }
			int key = Integer.parseInt(str);
			if(key == NET_PROPOSE2_ACCEPT){
				clickAccept();
			}else if(key == NET_PROPOSE2_REFUSE){
				clickRefuse();
			}
			return true;
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}
	
	/**
	 * Sends the engine's encoding of the marked south cards, or stand when none are marked.
	 */
	void netExchangeWrite() throws IOException{
		try{
			if(main.engine.getExchangeCardCountS() > 0){
				Card[] handList = main.engine.layout.handS;
				boolean[] isExchangeList = main.engine.exchangeCardS;
				String str = main.engine.getExchangeString(handList, isExchangeList);
				main.net.write(str);
			}else{
				main.net.write("stand");
			}
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}

	/**
	 * Applies the peer's marks to the north hand, unless it stood, and then runs clickExchange as
	 * if the opponent had pressed it.
	 */
	boolean netExchangeRead() throws IOException{
		try{
			String str = main.net.read();
			if(str == null){ return false; }
			if(!str.equals("stand")){
				Card[] handList = main.engine.layout.handN;
				boolean[] isExchangeList = main.engine.exchangeCardN;
				main.engine.setExchangeString(str, handList, isExchangeList);
			}
			clickExchange();
			return true;
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}
	
	void netConfirmWrite(int key) throws IOException{
		String str = String.valueOf(key);
		main.net.write(str);
	}
	
	/**
	 * Confirm codes are matched with startsWith like the propose codes; others are consumed
	 * without action.
	 */
	boolean netConfirmRead() throws IOException{
		try{
			String str = main.net.read();
			if(str == null){ return false; }
			if(str.startsWith(String.valueOf(NET_CONFIRM_PLAY))){
				clickPlayFollow();
			}else if(str.startsWith(String.valueOf(NET_CONFIRM_TRUMP_KING))){
				clickTrumpKingFollow();
			}
			return true;
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}
	
	/**
	 * A played card is sent by key, not by slot. The peer finds the key in its own copy of this
	 * hand, so slot order need not match between devices.
	 */
	void netTrickWrite(int selectedIndex) throws IOException{
		Card[] handList = main.engine.layout.handS;
		int key = main.engine.getHandKeyFromIndex(handList, selectedIndex);
		String str = String.valueOf(key);
		main.net.write(str);
	}
	
	/**
	 * The key is turned back into a north slot before the card is played.
	 */
	boolean netTrickRead() throws IOException{
		try{
			String str = main.net.read();
			if(str == null){ return false; }
			Card[] handList = main.engine.layout.handN;
			int key = Integer.parseInt(str);
			int selectedIndex = main.engine.getHandIndexFromKey(handList, key);
			// A key that is missing from the hand, or points to an empty slot, is treated as a
			// protocol error.
			if(selectedIndex < 0
				|| selectedIndex >= handList.length
				|| handList[selectedIndex] == null){
				throw new IOException();
			}
			clickTrickCard(selectedIndex);
			return true;
		}catch(NumberFormatException e){
			throw new IOException();
		}
	}
	
	/**
	 * Online play uses the online name setting; other network play uses the player name.
	 */
	String netGetName(){
		if(checkNetOnline()){
			return main.settings.getOnlineName();
		}else{
			return main.settings.getPlayerName();
		}
	}

	/**
	 * Both names are cut to the configured maximum length. If the names are equal, suffix 1 goes
	 * to the server's player and 2 to the client's, so both screens show the same pair. E.g. two
	 * players named Player appear as Player1 and Player2 on each device.
	 */
	void netSetName(String myName, String opponentName, boolean isServerFlg){
		int maxNameLength = main.getResources().getInteger(R.integer.max_length_net_name);
		if(myName.length() >= maxNameLength){
			myName = myName.substring(0, maxNameLength);
		}
		if(opponentName.length() >= maxNameLength){
			opponentName = opponentName.substring(0, maxNameLength);
		}
		if(myName.equals(opponentName)){
			if(isServerFlg){
				netPlayerNameS = myName + "1";
				netPlayerNameN = opponentName + "2";
			}else{
				netPlayerNameS = myName + "2";
				netPlayerNameN = opponentName + "1";
			}
		}else{
			netPlayerNameS = myName;
			netPlayerNameN = opponentName;
		}
	}

	/**
	 * Deal animation in five steps chosen by motionSeq: 0 deals 3, 3, 2, 2 cards alternately
	 * starting with the non-dealer; 1 moves the next pile card to the trump spot; 2 flips it; 3
	 * flips the south hand; 4 slides the south hand into sorted order. Cards are popped here, but
	 * exitAnimationDeal puts them into the hands, so both must walk the same order.
	 */
	void setAnimationDeal(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){
			Card[] cardList = new Card[10];
			DrawBitmap[] posFromList = new DrawBitmap[10];
			DrawBitmap[] posToList = new DrawBitmap[10];
			// E.g. with the south player dealing, north gets slots 0 to 2, south 0 to 2, then
			// north 3 and 4, then south 3 and 4.
			int[] cardPerPlayerList = {3, 3, 2, 2};
			int[] playerList = new int[cardPerPlayerList.length];
			if(main.engine.getDealer() == GameEngine.PLAYERS){
				playerList[0] = GameEngine.PLAYERN;
				playerList[1] = GameEngine.PLAYERS;
				playerList[2] = GameEngine.PLAYERN;
				playerList[3] = GameEngine.PLAYERS;
			}else{
				playerList[0] = GameEngine.PLAYERS;
				playerList[1] = GameEngine.PLAYERN;
				playerList[2] = GameEngine.PLAYERS;
				playerList[3] = GameEngine.PLAYERN;
			}
			int iCard = 0;
			int iS = 0;
			int iN = 0;
			for(int i=0;i<cardPerPlayerList.length;i++){
				int number = cardPerPlayerList[i];
				for(int j=0;j<number;j++){
					cardList[iCard] = layout.pile.popCard();
					posFromList[iCard] = bmpAreaPile;
					if(playerList[i] == GameEngine.PLAYERS){
						posToList[iCard] = getBitmapAreaHandS(GameEngine.CARD_HAND_COUNT, iS);
						iS++;
					}else{
						posToList[iCard] = getBitmapAreaHandN(GameEngine.CARD_HAND_COUNT, iN);
						iN++;
					}
					iCard++;
				}
			}
			setMotionMoveAllTypeC(cardList, posFromList, posToList, 0);
			anmManager.init(AC_DEAL, 8);
			// The deal sound repeats according to animation speed and starts paused when the
			// replay is paused.
			main.soundManager.play(SoundManager.SOUND_DEAL, getSoundDealLoopCount());
			if(main.context.isReplayMode() && replayStopFlg){
				main.soundManager.pause();
			}
		}else if(motionSeq == 1){
			// The trump card comes from the pile only after both hands are dealt.
			setMotionMove(layout.pile.popCard(), bmpAreaPile, bmpAreaTrump);
			anmManager.init(AC_DEAL, 5);
		}else if(motionSeq == 2){	// flip trump card
			setMotionFlip(mMove.card, bmpAreaTrump);
			anmManager.init(AC_DEAL, 2);
		}else if(motionSeq == 3){
			// The south cards are given to the flip motion and cleared from the layout, so while
			// it runs only the motion draws them.
			setMotionFlipAll(layout.handS, bmpAreaHandS);
			for(int i=0;i<GameEngine.CARD_HAND_COUNT;i++){
				layout.handS[i] = null;
			}
			anmManager.init(AC_DEAL, 3);
		}else if(motionSeq == 4){
			// Each sorted card starts at the slot it now occupies, found by key, and ends at its
			// sorted slot. The hand is emptied while the move runs.
			Card[] cardList = main.engine.getSortedHandS(main.settings.getAutoSort());
			Card[] groupedList = layout.handS;
			DrawBitmap[] posFromList = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
			DrawBitmap[] posToList = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
			for(int i=0;i<cardList.length;i++){
				posToList[i] = bmpAreaHandS[i];
				for(int j=0;j<groupedList.length;j++){
					if(cardList[i].getKey() == groupedList[j].getKey()){
						posFromList[i] = bmpAreaHandS[j];
					}
				}
			}
			for(int i=0;i<groupedList.length;i++){
				layout.handS[i] = null;
			}
			setMotionMoveAll(cardList, posFromList, posToList);
			anmManager.init(AC_DEAL, 6);
		}
		state = 4;
	}

	/**
	 * Commits what the finished step moved and starts the next step. After step 4, a trump card of
	 * rank 13 leads to the trump king message; otherwise the turn changes and play begins in
	 * STATE_PROPOSE1 with the exchange game state.
	 */
	void exitAnimationDeal(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){
			int[] cardPerPlayerList = {3, 3, 2, 2};
			int[] playerList = new int[cardPerPlayerList.length];
			if(main.engine.getDealer() == GameEngine.PLAYERS){
				playerList[0] = GameEngine.PLAYERN;
				playerList[1] = GameEngine.PLAYERS;
				playerList[2] = GameEngine.PLAYERN;
				playerList[3] = GameEngine.PLAYERS;
			}else{
				playerList[0] = GameEngine.PLAYERS;
				playerList[1] = GameEngine.PLAYERN;
				playerList[2] = GameEngine.PLAYERS;
				playerList[3] = GameEngine.PLAYERN;
			}
			int iCard = 0;
			int iS = 0;
			int iN = 0;
			for(int i=0;i<cardPerPlayerList.length;i++){
				int number = cardPerPlayerList[i];
				for(int j=0;j<number;j++){
					if(playerList[i] == GameEngine.PLAYERS){
						layout.handS[iS] = mMoveAllTypeC.card[iCard];
						iS++;
					}else{
						layout.handN[iN] = mMoveAllTypeC.card[iCard];
						iN++;
					}
					iCard++;
				}
			}
		}else if(motionSeq == 1){
		}else if(motionSeq == 2){
			main.soundManager.play(SoundManager.SOUND_CARD);
			layout.trump = mFlip.card;
			layout.trump.setReverse(false);
		}else if(motionSeq == 3){
			layout.handS = mFlipAll.card;
			for(int i=0;i<GameEngine.CARD_HAND_COUNT;i++){
				layout.handS[i].setReverse(false);
			}
		}else if(motionSeq == 4){
			for(int i=0;i<layout.handS.length;i++){
				layout.handS[i] = mMoveAll.card[i];
			}
		}
		motionSeq++;
		// if trump_king -> next animation else no
		if(motionSeq >= 5){
			if(layout.trump.getRank() == 13){ // trump king
				// next
				setAnimationDealTrumpKing();
				return;
			}
			// The wait for the next think state goes through nextState rather than state, while
			// the animation finishes.
			anmManager.stop();
			initMotionLayout();
			changeTurn();
			nextState = getThinkState();
			main.engine.setState(GameEngine.STATE_PROPOSE1);
			main.engine.setGameState(GameEngine.GAME_STATE_EXCHANGE);
			drawView();
		}else{
			setAnimationDeal();
		}
	}
	
	/**
	 * Shows the trump king message for the message wait time as a timed wait of type 4. Its exit
	 * scores the king and opens the dialog, whose close button calls doAnimationDealTrumpKing.
	 */
	void setAnimationDealTrumpKing(){
		main.engine.setState(GameEngine.STATE_DEAL_TRUMP_KING);
		drawView();
		initMotionTime();
		setMotionWait(motionTimeWaitMsg);
		anmManager.init(AC_DEAL_TRUMP_KING, 4);
		state = 4;
	}
	
	/**
	 * The deal-time trump king is scored before the dialog, so the dialog's totals include it.
	 * nextState -1 and state 0 hold the game until the dialog is closed.
	 */
	void exitAnimationDealTrumpKing(){
		main.engine.setDealTrumpKing(true);
		main.engine.setTrumpKingScore();
		anmManager.stop();
		initMotionLayout();
		nextState = -1;
		state = 0;
		drawView();
		runShowScoreTrumpKingThread();
	}
	
	/**
	 * Continues as a normal end of deal would: turn change and first proposal.
	 */
	void doAnimationDealTrumpKing(){
		changeTurn();
		state = getThinkState();
		main.engine.setState(GameEngine.STATE_PROPOSE1);
		main.engine.setGameState(GameEngine.GAME_STATE_EXCHANGE);
		drawView();
	}
	
	/**
	 * Finds the north hand's trump king and flips it face up. With no such card, no animation
	 * starts and the state stays as it was.
	 */
	void setAnimationTrumpKing(){
		CardLayout layout = main.engine.getCardLayout();
		Card trumpKingCard = null;
		DrawBitmap posAreaTK = null;
		for(int i=0;i<GameEngine.CARD_HAND_COUNT;i++){
			if(main.engine.isTrumpKing(layout.handN[i])){
				motionTrumpKingIndex = i;
				trumpKingCard = layout.handN[i];
				posAreaTK = bmpAreaHandN[i];
				break;
			}
		}
		// The slot is remembered so that the exit method can turn that card face up after the
		// flip.
		if(trumpKingCard != null
			&& posAreaTK != null){
			setMotionFlip(trumpKingCard, posAreaTK, 2);
			anmManager.init(AC_TRUMP_KING, 2);
			state = 4;
		}
	}
	
	/**
	 * Also called directly for the local player's declaration, in which case nothing is turned
	 * over. It adds the trump king score, holds the game and shows the trump king dialog;
	 * doAnimationTrumpKing continues after it closes.
	 */
	void exitAnimationTrumpKing(){
		CardLayout layout = main.engine.getCardLayout();
		main.engine.setTrumpKingScore();
		if(main.engine.getTurn() == GameEngine.PLAYERN){
			// opponent
			main.soundManager.play(SoundManager.SOUND_CARD);
			layout.handN[motionTrumpKingIndex].setReverse(false);
		}
		anmManager.stop();
		initMotionLayout();
		nextState = -1;
		state = 0;
		drawView();
		runShowScoreTrumpKingThread();
	}
	
	/**
	 * Maps the declaration state back to the trick state it interrupted and sets the game state to
	 * play.
	 */
	void doAnimationTrumpKing(){
		state = getThinkState();
		if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_LEAD){
			main.engine.setState(GameEngine.STATE_TRICK_LEAD);
		}else if(main.engine.getState() == GameEngine.STATE_TRUMP_KING_FOLLOW){
			main.engine.setState(GameEngine.STATE_TRICK_FOLLOW);
		}
		main.engine.setGameState(GameEngine.GAME_STATE_PLAY);
		drawView();
	}
	
	/**
	 * The player whose turn it is exchanges, so the turn picks the south or north version.
	 */
	void setAnimationExchange(){
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			setAnimationExchangeS();
		}else{
			setAnimationExchangeN();
		}
	}
	
	void exitAnimationExchange(){
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			exitAnimationExchangeS();
		}else{
			exitAnimationExchangeN();
		}
	}
	
	/**
	 * South exchange in three steps: replacements fly face down from the pile into the marked
	 * slots, turn face up, and then the hand is sorted again. The discarded cards are removed from
	 * the hand at step 0.
	 */
	void setAnimationExchangeS(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){	// pile -> hand
			main.soundManager.play(SoundManager.SOUND_DEAL);
			motionExchangeIndex = main.engine.getExchangeIndexS();
			Card[] cardList = new Card[motionExchangeIndex.length];
			DrawBitmap[] posFromList = new DrawBitmap[motionExchangeIndex.length];
			DrawBitmap[] posToList = new DrawBitmap[motionExchangeIndex.length];
			for(int i=0;i<motionExchangeIndex.length;i++){
				int index = motionExchangeIndex[i];
				layout.handS[index] = null;
				cardList[i] = layout.pile.popCard();
				posFromList[i] = bmpAreaPile;
				posToList[i] = bmpAreaHandS[index];
			}
			setMotionMoveAllTypeC(cardList, posFromList, posToList, 0);
			anmManager.init(AC_EXCHANGE, 8);
		}else if(motionSeq == 1){	// flip the new cards
			Card[] cardList = new Card[motionExchangeIndex.length];
			DrawBitmap[] posFromList = new DrawBitmap[motionExchangeIndex.length];
			for(int i=0;i<motionExchangeIndex.length;i++){
				int index = motionExchangeIndex[i];
				cardList[i] = layout.handS[index];
				posFromList[i] = bmpAreaHandS[index];
			}
			setMotionFlipAll(cardList, posFromList, 2);
			anmManager.init(AC_EXCHANGE, 3);
		}else if(motionSeq == 2){
			Card[] cardList = main.engine.getSortedHandS(main.settings.getAutoSort());
			Card[] groupedList = layout.handS;
			DrawBitmap[] posFromList = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
			DrawBitmap[] posToList = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
			for(int i=0;i<cardList.length;i++){
				posToList[i] = bmpAreaHandS[i];
				for(int j=0;j<groupedList.length;j++){
					if(cardList[i].getKey() == groupedList[j].getKey()){
						posFromList[i] = bmpAreaHandS[j];
					}
				}
			}
			for(int i=0;i<groupedList.length;i++){
				layout.handS[i] = null;
			}
			setMotionMoveAll(cardList, posFromList, posToList);
			anmManager.init(AC_EXCHANGE, 6);
		}
		state = 4;
	}
	
	/**
	 * Steps 0 and 1 commit their cards and chain straight to the next step. After the first
	 * exchange, an exhausted pile sends the same player back to proposing; otherwise the turn
	 * passes for the second exchange. After the second exchange the turn passes back for the next
	 * proposal.
	 */
	void exitAnimationExchangeS(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){
			for(int i=0;i<motionExchangeIndex.length;i++){
				int index = motionExchangeIndex[i];
				layout.handS[index] = mMoveAllTypeC.card[i];
				main.engine.exchangeCardS[index] = false;
			}
			motionSeq++;
			setAnimationExchangeS();
			return;
		}else if(motionSeq == 1){
			for(int i=0;i<motionExchangeIndex.length;i++){
				int index = motionExchangeIndex[i];
				layout.handS[index].setReverse(false);
			}
			motionSeq++;
			setAnimationExchangeS();
			return;
		}else{
			for(int i=0;i<layout.handS.length;i++){
				layout.handS[i] = mMoveAll.card[i];
			}
		}
		anmManager.stop();
		initMotionLayout();
		// The exhausted check skips the second exchange, because no card would be left to deal.
		if(main.engine.getState() == GameEngine.STATE_EXCHANGE1_DEAL){
			if(main.engine.checkExhaustedPile()){
				main.engine.setState(GameEngine.STATE_PROPOSE1);
			}else{
				changeTurn();
				main.engine.setState(GameEngine.STATE_EXCHANGE2);
			}
		}else{
			changeTurn();
			main.engine.setState(GameEngine.STATE_PROPOSE1);
		}
		nextState = getThinkState();
		drawView();
	}
	
	/**
	 * The opponent's replacements stay face down and the hand is not sorted, so one step is
	 * enough.
	 */
	void setAnimationExchangeN(){
		main.soundManager.play(SoundManager.SOUND_DEAL);
		CardLayout layout = main.engine.getCardLayout();
		motionExchangeIndex = main.engine.getExchangeIndexN();
		Card[] cardList = new Card[motionExchangeIndex.length];
		DrawBitmap[] posFromList = new DrawBitmap[motionExchangeIndex.length];
		DrawBitmap[] posToList = new DrawBitmap[motionExchangeIndex.length];
		for(int i=0;i<motionExchangeIndex.length;i++){
			int index = motionExchangeIndex[i];
			layout.handN[index] = null;
			cardList[i] = layout.pile.popCard();
			posFromList[i] = bmpAreaPile;
			posToList[i] = getBitmapAreaHandN(GameEngine.CARD_HAND_COUNT, index);
		}
		setMotionMoveAllTypeC(cardList, posFromList, posToList, 0);
		anmManager.init(AC_EXCHANGE, 8);
		state = 4;
	}
	
	/**
	 * Uses the same next-state rules as the south exit and also clears any selection before the
	 * local player's second exchange.
	 */
	void exitAnimationExchangeN(){
		CardLayout layout = main.engine.getCardLayout();
		for(int i=0;i<motionExchangeIndex.length;i++){
			int index = motionExchangeIndex[i];
			layout.handN[index] = mMoveAllTypeC.card[i];
			main.engine.exchangeCardN[index] = false;
		}
		anmManager.stop();
		initMotionLayout();
		if(main.engine.getState() == GameEngine.STATE_EXCHANGE1_DEAL){
			if(main.engine.checkExhaustedPile()){
				main.engine.setState(GameEngine.STATE_PROPOSE1);
			}else{
				changeTurn();
				main.engine.setState(GameEngine.STATE_EXCHANGE2);
				initSelectedCard();
			}
		}else{
			changeTurn();
			main.engine.setState(GameEngine.STATE_PROPOSE1);
		}
		nextState = getThinkState();
		drawView();
	}
	
	void setAnimationTrick(){
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			setAnimationTrickS();
		}else{
			setAnimationTrickN();
		}
	}
		
	void exitAnimationTrick(){
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			exitAnimationTrickS();
		}else{
			exitAnimationTrickN();
		}
	}
	
	/**
	 * Moves the whole south hand at once. The played card goes last in the lists and flies to the
	 * trick area, while the others slide from packed positions among handCount to packed positions
	 * among handCount-1. E.g. with four cards and the second played, the cards at packed positions
	 * 0, 2 and 3 go to positions 0, 1 and 2 of three, and the played card leaves from position 1.
	 */
	void setAnimationTrickS(){
		Card[] handList = main.engine.getCardLayout().handS;
		int handCount = main.engine.getHandCount(handList);
		Card[] moveCardList = new Card[handCount];
		DrawBitmap[] moveFromList = new DrawBitmap[handCount];
		DrawBitmap[] moveToList = new DrawBitmap[handCount];
		int fromIndex = 0;
		int toIndex = 0;
		// fromIndex counts occupied slots only, so positions match drawHandS's packed row.
		for(int i=0;i<handList.length;i++){
			if(handList[i] == null){ continue; }
			fromIndex++;
			if(i == motionTrickIndex){
				moveCardList[handCount-1] = handList[motionTrickIndex];
				moveFromList[handCount-1] = getBitmapAreaHandS(handCount, fromIndex-1);
				moveToList[handCount-1] = bmpAreaCardS;
				handList[i] = null;
			}else{
				moveCardList[toIndex] = handList[i];
				moveFromList[toIndex] = getBitmapAreaHandS(handCount, fromIndex-1);
				moveToList[toIndex] = getBitmapAreaHandS(handCount-1, toIndex);
				handList[i] = null;
				toIndex++;
			}
		}
		setMotionMoveAll(moveCardList, moveFromList, moveToList);
		// Drag control starts the same motion with type 0 instead of 6.
		if(main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG){
			anmManager.init(AC_TRICK, 0);
		}else{
			anmManager.init(AC_TRICK, 6);
		}
		state = 4;
	}
	
	/**
	 * The first handCount-1 motion cards become the packed new hand, and the last one is the
	 * played card.
	 */
	void exitAnimationTrickS(){
		main.soundManager.play(SoundManager.SOUND_CARD);
		CardLayout layout = main.engine.getCardLayout();
		Card[] handList = layout.handS;
		for(int i=0;i<mMoveAll.card.length-1;i++){
			handList[i] = mMoveAll.card[i];
		}
		layout.cardS = mMoveAll.card[mMoveAll.card.length-1];
		anmManager.stop();
		initMotionLayout();
		// After a lead, the opponent follows, first confirming a trump king declaration if this is
		// the first trick and they hold one.
		if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD_MOVE){
			changeTurn();
			if(main.engine.getTrickCount() == 1
					&& main.engine.hasTrumpKingN()){
				main.engine.setState(GameEngine.STATE_TRUMP_KING_CONFIRM);
			}else{
				main.engine.setState(GameEngine.STATE_TRICK_FOLLOW);
			}
			nextState = getThinkState();
			drawView();
		}else{
			// After a follow the trick is judged. Without auto face-down, the turn is lent to the
			// local player to tap the arrow, and clickTrickCheckArrow later restores the saved
			// turn.
			motionTrickCheckWinner = main.engine.checkTrick();
			motionTrickCheckPlayer = main.engine.getTurn();
			if(main.settings.getAutoFaceDown()){
				clickTrickCheckArrow();
			}else{
				main.engine.setTurn(GameEngine.PLAYERS);
				main.engine.setState(GameEngine.STATE_TRICK_CHECK);
				nextState = getThinkState();
				drawView();
			}
		}
	}
	
	/**
	 * A face-down opponent card is first flipped in place at step 0. A face-up card skips to the
	 * packing move by forcing motionSeq to 1, so the exit method takes its commit branch.
	 */
	void setAnimationTrickN(){
		CardLayout layout = main.engine.getCardLayout();
		Card[] handList = layout.handN;
		Card motionTrickCard = handList[motionTrickIndex];
		if(motionSeq == 0
			&& motionTrickCard.getReverse()){
			setMotionFlip(motionTrickCard, bmpAreaHandN[motionTrickIndex], 2);
			anmManager.init(AC_TRICK, 2);
		}else{
			// Same packing lists as the south version, aimed at the north trick area.
			motionSeq = 1;
			int handCount = main.engine.getHandCount(handList);
			Card[] moveCardList = new Card[handCount];
			DrawBitmap[] moveFromList = new DrawBitmap[handCount];
			DrawBitmap[] moveToList = new DrawBitmap[handCount];
			int fromIndex = 0;
			int toIndex = 0;
			for(int i=0;i<handList.length;i++){
				if(handList[i] == null){ continue; }
				fromIndex++;
				if(i == motionTrickIndex){
					moveCardList[handCount-1] = handList[motionTrickIndex];
					moveFromList[handCount-1] = getBitmapAreaHandN(handCount, fromIndex-1);
					moveToList[handCount-1] = bmpAreaCardN;
					handList[i] = null;
				}else{
					moveCardList[toIndex] = layout.handN[i];
					moveFromList[toIndex] = getBitmapAreaHandN(handCount, fromIndex-1);
					moveToList[toIndex] = getBitmapAreaHandN(handCount-1, toIndex);
					handList[i] = null;
					toIndex++;
				}
			}
			setMotionMoveAll(moveCardList, moveFromList, moveToList);
			anmManager.init(AC_TRICK, 6);
		}
		state = 4;
	}
		
	/**
	 * Step 0 stores the flipped card face up and starts the move. The later step commits the hand
	 * and trick card with the same rules as the south exit.
	 */
	void exitAnimationTrickN(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){
			layout.handN[motionTrickIndex] = mFlip.card;
			layout.handN[motionTrickIndex].setReverse(false);
			motionSeq++;
			setAnimationTrickN();
		}else{
			main.soundManager.play(SoundManager.SOUND_CARD);
			Card[] handList = layout.handN;
			for(int i=0;i<mMoveAll.card.length-1;i++){
				handList[i] = mMoveAll.card[i];
			}
			layout.cardN = mMoveAll.card[mMoveAll.card.length-1];
			anmManager.stop();
			initMotionLayout();
			if(main.engine.getState() == GameEngine.STATE_TRICK_LEAD_MOVE){
				changeTurn();
				if(main.engine.getTrickCount() == 1
						&& main.engine.hasTrumpKingS()){
					// With auto-declare outside replay, a local trump king is declared at once on
					// the first trick instead of asking; nextState is set to -1 before that call.
					if(main.settings.getAutoDeclare()
							&& !main.context.isReplayMode()){
						nextState = -1;
						clickTrumpKingFollow();
						return;
					}else{
						main.engine.setState(GameEngine.STATE_TRUMP_KING_CONFIRM);
					}
				}else{
					main.engine.setState(GameEngine.STATE_TRICK_FOLLOW);
				}
				nextState = getThinkState();
				drawView();
			}else{
				motionTrickCheckWinner = main.engine.checkTrick();
				motionTrickCheckPlayer = main.engine.getTurn();
				if(main.settings.getAutoFaceDown()){
					clickTrickCheckArrow();
				}else{
					main.engine.setTurn(GameEngine.PLAYERS);
					main.engine.setState(GameEngine.STATE_TRICK_CHECK);
					nextState = getThinkState();
					drawView();
				}
			}
		}
	}
	
	/**
	 * Trick check in three steps. Step 0 is the pause, either a zero-length step after a tap or a
	 * timed wait under auto face-down or in replay. Step 1 turns both played cards face down, and
	 * step 2 moves them to the winner's waste piles. Nothing happens unless both played cards are
	 * present.
	 */
	void setAnimationTrickCheck(){
		CardLayout layout = main.engine.getCardLayout();
		if(layout.cardS == null
			|| layout.cardN == null){
			return;
		}
		if(motionSeq == 0){	// no move
			brainMemory();
			drawView();
			if(!main.settings.getAutoFaceDown()
					&& !main.context.isReplayMode()){
				anmManager.init(AC_TRICK_CHECK, 0);
			}else{
				initMotionTime();
				setMotionWait(motionTimeWaitTrick);
				anmManager.init(AC_TRICK_CHECK, 4);
			}
		}else if(motionSeq == 1){
			// Both cards are cleared from the layout so only the flip motion draws them.
			Card[] cardList = new Card[2];
			DrawBitmap[] posFromList = new DrawBitmap[2];
			cardList[0] = layout.cardS;
			cardList[1] = layout.cardN;
			posFromList[0] = bmpAreaCardS;
			posFromList[1] = bmpAreaCardN;
			layout.cardS = null;
			layout.cardN = null;
			setMotionFlipAll(cardList, posFromList);
			anmManager.init(AC_TRICK_CHECK, 3);
		}else{
			main.soundManager.play(SoundManager.SOUND_DEAL);
			Card[] cardList = new Card[2];
			DrawBitmap[] posFromList = new DrawBitmap[2];
			DrawBitmap[] posToList = new DrawBitmap[2];
			// The loser's card goes to the winner's waste1 pile and the winner's own card to
			// waste2.
			if(motionTrickCheckWinner == GameEngine.PLAYERS){
				cardList[0] = layout.cardN;
				cardList[1] = layout.cardS;
				posFromList[0] = bmpAreaCardN;
				posFromList[1] = bmpAreaCardS;
				// The target slot is the current pile size, so the first won trick lands in slot 0
				// and later ones step leftwards.
				posToList[0] = bmpAreaWaste1S[layout.waste1S.size()];
				posToList[1] = bmpAreaWaste2S[layout.waste2S.size()];
			}else{
				cardList[0] = layout.cardS;
				cardList[1] = layout.cardN;
				posFromList[0] = bmpAreaCardS;
				posFromList[1] = bmpAreaCardN;
				posToList[0] = bmpAreaWaste1N[layout.waste1N.size()];
				posToList[1] = bmpAreaWaste2N[layout.waste2N.size()];
			}
			layout.cardS = null;
			layout.cardN = null;
			setMotionMoveAll(cardList, posFromList, posToList);
			anmManager.init(AC_TRICK_CHECK, 6);
		}
		state = 4;
	}
		
	/**
	 * Step 0 clears the arrow flag and step 1 stores the cards face down, each starting the next
	 * step. The last step pushes the cards onto the winner's piles and gives the winner the lead.
	 */
	void exitAnimationTrickCheck(){
		CardLayout layout = main.engine.getCardLayout();
		if(motionSeq == 0){
			motionTrickArrowFlg = false;
			motionSeq++;
			setAnimationTrickCheck();
		}else if(motionSeq == 1){
			motionSeq++;
			layout.cardS = mFlipAll.card[0];
			layout.cardN = mFlipAll.card[1];
			layout.cardS.setReverse(true);
			layout.cardN.setReverse(true);
			setAnimationTrickCheck();
		}else{
			if(motionTrickCheckWinner == GameEngine.PLAYERS){
				layout.waste1S.pushCard(mMoveAll.card[0]);
				layout.waste2S.pushCard(mMoveAll.card[1]);
				setTurn(GameEngine.PLAYERS);
			}else{
				layout.waste1N.pushCard(mMoveAll.card[0]);
				layout.waste2N.pushCard(mMoveAll.card[1]);
				setTurn(GameEngine.PLAYERN);
			}
			anmManager.stop();
			initMotionLayout();
			// When engine.nextTrick reports no trick left, the deal is scored, the game held, and
			// the score dialog opened.
			if(main.engine.nextTrick()){
				main.engine.setState(GameEngine.STATE_TRICK_LEAD);
				nextState = getThinkState();
				drawView();
			}else{
				main.engine.setScore();
				drawView();
				nextState = -1;
				state = 0;
				runShowScoreThread();
			}
		}
	}
	
	int checkGameRank(int player, int winner){
		// a draw ranks both players first
		if(player == winner
			|| winner == GameEngine.NOPLAYER){
			return 1;
		}else{
			return 2;
		}
	}
	
	/**
	 * True only for the named winner, so a draw (NOPLAYER) marks neither player as winner even
	 * though both rank first.
	 */
	boolean checkGameWinner(int player, int winner){
		return player == winner;
	}

}
