/*
 * Decodes, at construction, every bitmap the table draws and keeps them in fields for the drawing
 * code to read. The card face set, card back and button image come from the settings; an
 * out-of-range stored code falls back to the first entry of its table. Buttons, messages, digits
 * and icons are fixed resources. All decoding shares one BitmapFactory.Options, so every bitmap
 * keeps its file's pixel size and 32-bit colour. Backgrounds are the exception: getBackground
 * decodes one only when asked and keeps just the last one. Changed settings take effect only in a
 * new instance, as GeneralActivity.reloadTable creates.
 */
package com.game.good.ecarte;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the table's bitmaps (in res/drawable-nodpi) for the card face set, card
 * back and button image that the settings choose. Sizes are those of the base layout; Main scales
 * them when drawing.
 */
public class BitmapManager {
	// card faces: [set-1][key-1], key = (suit-1)*8 + i + 1, i = 0 (ace), 1..7 (7..K)
	static final int[][] CARD_FACE_IDS = {
		{
			R.drawable.card1_1_1, R.drawable.card1_1_7, R.drawable.card1_1_8, R.drawable.card1_1_9,
			R.drawable.card1_1_10, R.drawable.card1_1_11, R.drawable.card1_1_12, R.drawable.card1_1_13,
			R.drawable.card1_2_1, R.drawable.card1_2_7, R.drawable.card1_2_8, R.drawable.card1_2_9,
			R.drawable.card1_2_10, R.drawable.card1_2_11, R.drawable.card1_2_12, R.drawable.card1_2_13,
			R.drawable.card1_3_1, R.drawable.card1_3_7, R.drawable.card1_3_8, R.drawable.card1_3_9,
			R.drawable.card1_3_10, R.drawable.card1_3_11, R.drawable.card1_3_12, R.drawable.card1_3_13,
			R.drawable.card1_4_1, R.drawable.card1_4_7, R.drawable.card1_4_8, R.drawable.card1_4_9,
			R.drawable.card1_4_10, R.drawable.card1_4_11, R.drawable.card1_4_12, R.drawable.card1_4_13,
		},
		{
			R.drawable.card2_1_1, R.drawable.card2_1_7, R.drawable.card2_1_8, R.drawable.card2_1_9,
			R.drawable.card2_1_10, R.drawable.card2_1_11, R.drawable.card2_1_12, R.drawable.card2_1_13,
			R.drawable.card2_2_1, R.drawable.card2_2_7, R.drawable.card2_2_8, R.drawable.card2_2_9,
			R.drawable.card2_2_10, R.drawable.card2_2_11, R.drawable.card2_2_12, R.drawable.card2_2_13,
			R.drawable.card2_3_1, R.drawable.card2_3_7, R.drawable.card2_3_8, R.drawable.card2_3_9,
			R.drawable.card2_3_10, R.drawable.card2_3_11, R.drawable.card2_3_12, R.drawable.card2_3_13,
			R.drawable.card2_4_1, R.drawable.card2_4_7, R.drawable.card2_4_8, R.drawable.card2_4_9,
			R.drawable.card2_4_10, R.drawable.card2_4_11, R.drawable.card2_4_12, R.drawable.card2_4_13,
		},
		{
			R.drawable.card3_1_1, R.drawable.card3_1_7, R.drawable.card3_1_8, R.drawable.card3_1_9,
			R.drawable.card3_1_10, R.drawable.card3_1_11, R.drawable.card3_1_12, R.drawable.card3_1_13,
			R.drawable.card3_2_1, R.drawable.card3_2_7, R.drawable.card3_2_8, R.drawable.card3_2_9,
			R.drawable.card3_2_10, R.drawable.card3_2_11, R.drawable.card3_2_12, R.drawable.card3_2_13,
			R.drawable.card3_3_1, R.drawable.card3_3_7, R.drawable.card3_3_8, R.drawable.card3_3_9,
			R.drawable.card3_3_10, R.drawable.card3_3_11, R.drawable.card3_3_12, R.drawable.card3_3_13,
			R.drawable.card3_4_1, R.drawable.card3_4_7, R.drawable.card3_4_8, R.drawable.card3_4_9,
			R.drawable.card3_4_10, R.drawable.card3_4_11, R.drawable.card3_4_12, R.drawable.card3_4_13,
		},
		{
			R.drawable.card4_1_1, R.drawable.card4_1_7, R.drawable.card4_1_8, R.drawable.card4_1_9,
			R.drawable.card4_1_10, R.drawable.card4_1_11, R.drawable.card4_1_12, R.drawable.card4_1_13,
			R.drawable.card4_2_1, R.drawable.card4_2_7, R.drawable.card4_2_8, R.drawable.card4_2_9,
			R.drawable.card4_2_10, R.drawable.card4_2_11, R.drawable.card4_2_12, R.drawable.card4_2_13,
			R.drawable.card4_3_1, R.drawable.card4_3_7, R.drawable.card4_3_8, R.drawable.card4_3_9,
			R.drawable.card4_3_10, R.drawable.card4_3_11, R.drawable.card4_3_12, R.drawable.card4_3_13,
			R.drawable.card4_4_1, R.drawable.card4_4_7, R.drawable.card4_4_8, R.drawable.card4_4_9,
			R.drawable.card4_4_10, R.drawable.card4_4_11, R.drawable.card4_4_12, R.drawable.card4_4_13,
		},
	};
	// card backs: [code-1], code 1..16
	static final int[] CARD_BACK_IDS = {
		R.drawable.cardback1, R.drawable.cardback2, R.drawable.cardback3, R.drawable.cardback4,
		R.drawable.cardback5, R.drawable.cardback6, R.drawable.cardback7, R.drawable.cardback8,
		R.drawable.cardback9, R.drawable.cardback10, R.drawable.cardback11, R.drawable.cardback12,
		R.drawable.cardback13, R.drawable.cardback14, R.drawable.cardback15, R.drawable.cardback16,
	};
	// button backgrounds: [button_image-1]
	static final int[] BTN1_IDS = { R.drawable.btn1_1, R.drawable.btn1_2 };
	/**
	 * Indexed with the same btn value as BTN1_IDS, and only BTN1_IDS.length is checked, so both
	 * arrays need the same length and order.
	 */
	static final int[] BTN3_IDS = { R.drawable.btn3_1, R.drawable.btn3_2 };
	/**
	 * Position is the digit shown, so MSG_NUM_IDS[3] is the image for 3; the constructor fills
	 * bmpMsgNum by the same index, so this needs at least 10 entries.
	 */
	static final int[] MSG_NUM_IDS = {
		R.drawable.msg_num0, R.drawable.msg_num1, R.drawable.msg_num2, R.drawable.msg_num3,
		R.drawable.msg_num4, R.drawable.msg_num5, R.drawable.msg_num6, R.drawable.msg_num7,
		R.drawable.msg_num8, R.drawable.msg_num9,
	};
	/**
	 * Also indexed by digit and copied one to one into bmpNumber, which has 10 slots.
	 */
	static final int[] NUMBER_IDS = {
		R.drawable.number0, R.drawable.number1, R.drawable.number2, R.drawable.number3,
		R.drawable.number4, R.drawable.number5, R.drawable.number6, R.drawable.number7,
		R.drawable.number8, R.drawable.number9,
	};
	// backgrounds: [code-100], code 100..109
	static final int[] BACKGROUND_IDS = {
		R.drawable.bg100, R.drawable.bg101, R.drawable.bg102, R.drawable.bg103, R.drawable.bg104,
		R.drawable.bg105, R.drawable.bg106, R.drawable.bg107, R.drawable.bg108, R.drawable.bg109,
	};

	/**
	 * The resources of the Context given to the constructor; decode and getBackground read every
	 * image from it.
	 */
	Resources res;
	/**
	 * Shared by every decode call, including later background decodes, so all bitmaps get the same
	 * scaling and colour format.
	 */
	BitmapFactory.Options options;

	Bitmap bmpCard1;
	Bitmap bmpCard2;
	Bitmap bmpCard3;
	Bitmap bmpCard7;
	Bitmap bmpCardBack;
	/**
	 * Indexed directly by card key, so a card's face is bmpCardFace[card.getKey()] with no offset;
	 * the constructor's loop starts at key 1 and leaves slot 0 null.
	 */
	Bitmap[] bmpCardFace = new Bitmap[33];
	Bitmap bmpBtn1;
	Bitmap bmpBtn3;
	Bitmap bmpBtnDeal;
	Bitmap bmpBtnPlay;
	Bitmap bmpBtnPropose;
	Bitmap bmpBtnExchange;
	Bitmap bmpBtnStand;
	Bitmap bmpBtnAccept;
	Bitmap bmpBtnRefuse;
	Bitmap bmpBtnTrumpKing;
	Bitmap bmpBtnArrow;
	Bitmap bmpBtnArrowS;
	Bitmap bmpBtnArrowN;
	Bitmap bmpBtnReplay;
	Bitmap bmpMsg11;
	Bitmap bmpMsg12;
	Bitmap bmpMsg13;
	Bitmap bmpMsg21;
	Bitmap bmpMsg22;
	Bitmap bmpMsg23;
	Bitmap bmpMsg31;
	Bitmap bmpMsg32;
	Bitmap bmpMsg33;
	Bitmap bmpMsgIPropose;
	Bitmap bmpMsgIRefuse;
	Bitmap bmpMsgTrumpKing;
	Bitmap bmpMsgCard;
	Bitmap bmpMsgCards;
	Bitmap bmpMsgSpace;
	/**
	 * Digit images indexed by the digit itself.
	 */
	Bitmap[] bmpMsgNum = new Bitmap[10];
	Bitmap bmpDealer;
	/**
	 * Digit images indexed by the digit itself, filled from NUMBER_IDS.
	 */
	Bitmap[] bmpNumber = new Bitmap[10];
	Bitmap bmpIconDisconnect;
	Bitmap bmpIconWarning;
	Bitmap bmpIconRematch;
	Bitmap bmpIconRematchCancel;
	/**
	 * The one decoded background image; asking for a different code replaces it.
	 */
	Bitmap background;
	/**
	 * Code of the image held in background; it starts at 0 and only getBackground changes it.
	 */
	int backgroundCode;

	public BitmapManager(Context context, GameSettings settings){
		res = context.getResources();
		options = new BitmapFactory.Options();
		// Without this, Android would scale each resource to the screen density while decoding;
		// switching it off keeps the file's size, which the base layout's sizes assume.
		options.inScaled = false;
		// Full 8-bit alpha and colour channels for every decoded image.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Out-of-range codes fall back to the first set. For example, with the four sets here, a
		// face value of 0 or 5 both use set 1.
		int face = settings.getCardFace();
		if(face < 1 || face > CARD_FACE_IDS.length){
			face = 1;
		}
		// Row face-1 of CARD_FACE_IDS is read at column key-1, while the bitmap is stored at slot
		// key. For example, key 9 reads column 8, the first of suit 2, into bmpCardFace[9].
		for(int key=1;key<=GameEngine.CARD_COUNT;key++){
			bmpCardFace[key] = decode(CARD_FACE_IDS[face-1][key-1]);
		}
		// The same fallback as for faces: a code outside 1..16 uses the first back.
		int back = settings.getCardBack();
		if(back < 1 || back > CARD_BACK_IDS.length){
			back = 1;
		}
		bmpCardBack = decode(CARD_BACK_IDS[back-1]);
		bmpCard1 = decode(R.drawable.card1);
		bmpCard2 = decode(R.drawable.card2);
		bmpCard3 = decode(R.drawable.card3);
		bmpCard7 = decode(R.drawable.card7);

		// The same fallback for the button image, which selects both bmpBtn1 and bmpBtn3.
		int btn = settings.getButtonImage();
		if(btn < 1 || btn > BTN1_IDS.length){
			btn = 1;
		}
		bmpBtn1 = decode(BTN1_IDS[btn-1]);
		bmpBtn3 = decode(BTN3_IDS[btn-1]);
		bmpBtnDeal = decode(R.drawable.btn_deal);
		bmpBtnPlay = decode(R.drawable.btn_play);
		bmpBtnPropose = decode(R.drawable.btn_propose);
		bmpBtnExchange = decode(R.drawable.btn_exchange);
		bmpBtnStand = decode(R.drawable.btn_stand);
		bmpBtnAccept = decode(R.drawable.btn_accept);
		bmpBtnRefuse = decode(R.drawable.btn_refuse);
		bmpBtnTrumpKing = decode(R.drawable.btn_trump_king);
		bmpBtnArrow = decode(R.drawable.btn_arrow);
		bmpBtnArrowS = decode(R.drawable.btn_arrow_s);
		bmpBtnArrowN = decode(R.drawable.btn_arrow_n);
		bmpBtnReplay = decode(R.drawable.btn_replay);

		bmpMsg11 = decode(R.drawable.msg11);
		bmpMsg12 = decode(R.drawable.msg12);
		bmpMsg13 = decode(R.drawable.msg13);
		bmpMsg21 = decode(R.drawable.msg21);
		bmpMsg22 = decode(R.drawable.msg22);
		bmpMsg23 = decode(R.drawable.msg23);
		bmpMsg31 = decode(R.drawable.msg31);
		bmpMsg32 = decode(R.drawable.msg32);
		bmpMsg33 = decode(R.drawable.msg33);
		bmpMsgIPropose = decode(R.drawable.msg_i_propose);
		bmpMsgIRefuse = decode(R.drawable.msg_i_refuse);
		bmpMsgTrumpKing = decode(R.drawable.msg_trump_king);
		bmpMsgCard = decode(R.drawable.msg_card);
		bmpMsgCards = decode(R.drawable.msg_cards);
		bmpMsgSpace = decode(R.drawable.msg_space);
		// Fills all ten digit slots in order from MSG_NUM_IDS.
		for(int i=0;i<bmpMsgNum.length;i++){
			bmpMsgNum[i] = decode(MSG_NUM_IDS[i]);
		}

		bmpDealer = decode(R.drawable.dealer);
		for(int i=0;i<bmpNumber.length;i++){
			bmpNumber[i] = decode(NUMBER_IDS[i]);
		}
		bmpIconDisconnect = decode(R.drawable.icon_disconnect);
		bmpIconWarning = decode(R.drawable.icon_warning);
		bmpIconRematch = decode(R.drawable.icon_rematch);
		bmpIconRematchCancel = decode(R.drawable.icon_rematch_cancel);
	}

	/**
	 * Every image goes through here, so all of them get the shared options.
	 */
	private Bitmap decode(int id){
		return BitmapFactory.decodeResource(res, id, options);
	}

	// decoded once for each background that the table draws (each frame asks)
	Bitmap getBackground(int code){
		// Codes outside the image range, such as the plain colours 1..12 listed in
		// BackgroundColor, return null and decode nothing.
		if(code < GameSettings.BACKGROUND_IMAGE1 || code > GameSettings.BACKGROUND_IMAGE10){
			return null;
		}
		// Decodes only when the code changes, so a table that asks every frame decodes once. For
		// example, asking for 103 each frame decodes once, and a later 105 decodes again and
		// replaces the held bitmap.
		if(code != backgroundCode){
			// The array position is the code minus the first image code, so BACKGROUND_IDS must
			// list the images in code order.
			background = decode(BACKGROUND_IDS[code-GameSettings.BACKGROUND_IMAGE1]);
			backgroundCode = code;
		}
		return background;
	}
}
