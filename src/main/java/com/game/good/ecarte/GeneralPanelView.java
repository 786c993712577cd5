/*
 * Drives the card table frame by frame and keeps the state that the game subclass and the touch
 * handlers share. startThread runs a loop that, each frame, takes main's lock, calls runState to
 * step the state machine through the subclass's process, aiturn, myturn or network hooks, and then
 * redraws when a redraw was asked for or an animation runs. Drawing goes through drawFrame:
 * background, the subclass's layout, cards in motion, then foreground. A new game started by
 * newLevelFlg may continue into startNet, which hands control to states 9 and 10 until the
 * subclass's network hooks move on.
 */
package com.game.good.ecarte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.widget.Toast;

/**
 * The table's loop and state machine. One thread runs frame_rate frames a second; each frame
 * advances the state that PanelView sets: 0 idle, 4 an animation runs, 5 the opponent's turn,
 * 6 the player's turn, 9 waiting for a network connection, 10 network handshake.
 */
abstract class GeneralPanelView implements Runnable {
	/**
	 * Size in scaled pixels; getInfoLineTextPaint multiplies it by the display's scaledDensity.
	 */
	static final int NOTIFICATION_TEXT_SIZE = 20;

	Main main;
	int state;
	/**
	 * Set to -1 before process() runs, so a value other than -1 afterwards is the state that
	 * process() picked.
	 */
	int nextState;
	int canvasWidth;
	int cardWidth;
	boolean netFlg;
	boolean newLevelFlg;
	boolean errorNetFlg;
	/**
	 * Forces one redraw on the next frame, like drawFlg; run clears both after drawing.
	 */
	boolean initDrawViewFlg;
	boolean replayStopFlg;
	boolean replayWaitFlg;
	boolean skipReplayFlg;
	long replayWaitTime;
	boolean drawFlg;
	boolean pauseFlg;
	/**
	 * While false, run keeps drawing frames but skips runState.
	 */
	boolean runStateFlg = true;
	Thread thread;
	Toast toast;
	NetOnlineNotify onlineNotify;
	/**
	 * Holds the bounds where drawNotification last drew, and clickNotification tests taps against
	 * them.
	 */
	Rect notifyRect = new Rect();

	AnimationManager anmManager;
	int motionWait;
	Motion mMove;
	Motion mFlip;
	MotionAll mMoveAll;
	MotionAll mMoveAllTypeB;
	MotionAll mMoveAllTypeC;
	MotionAll mFlipAll;
	MotionLayout mMoveLayout;
	MotionLayout mFlipLayout;
	MotionAllLayout mMoveAllLayout;
	MotionAllLayout mFlipAllLayout;

	DrawBitmap bmpCardBack;
	/**
	 * Slot 0 stays null; getDrawBitmapCard indexes this array by card.getKey(), so a drawable
	 * card's key must lie from 1 to 32.
	 */
	DrawBitmap[] bmpCardFace = new DrawBitmap[33];
	/**
	 * Shared with Main's bitmap drawing; drawFrame turns filtering on or off each frame from the
	 * quality setting.
	 */
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	GeneralPanelView(Main main){
		this.main = main;
		anmManager = new AnimationManager(this);
		initBitmap();
	}

	// the card face set and back that the settings choose
	void initBitmap(){
		bmpCardBack = new DrawBitmap(main, main.bmpManager.bmpCardBack);
		for(int i=1;i<bmpCardFace.length;i++){
			bmpCardFace[i] = new DrawBitmap(main, main.bmpManager.bmpCardFace[i]);
		}
	}

	public abstract void initComponent();
	public abstract void initNewgame(boolean isNetOver);
	abstract void initNewgameEnd();
	abstract void doNewgame();
	abstract void initBrain();
	abstract boolean isSaved();
	abstract void process();
	abstract void aiturn();
	abstract void myturn();
	abstract boolean clickEvent(int x, int y);
	abstract void setTitleBar();
	abstract void clickOpponents();
	abstract void clickRules();
	abstract void clickReplayPlay();
	abstract boolean checkReplayPlay();
	abstract void clickReplayBack();
	abstract boolean checkReplayBack();
	abstract void clickReplayNext();
	abstract boolean checkReplayNext();
	abstract void drawLayout(Canvas canvas);
	abstract void drawLayoutForeground(Canvas canvas);
	abstract void doNet();
	abstract void doNetInit();
	abstract void doNetError();

	public abstract void resizeBitmapPre();
	public abstract void resizeBitmapPost();

	/**
	 * A second call while a thread is set does nothing, so a surface created twice starts no
	 * second loop.
	 */
	void startThread(){
		if(thread != null){ return; }
		thread = new Thread(this);
		thread.start();
	}

	void stopThread(){
		Thread t = thread;
		// Clearing the field first makes run's loop condition fail; interrupt wakes its sleep, and
		// join waits until the last frame is done.
		thread = null;
		if(t == null){ return; }
		t.interrupt();
		try{
			t.join();
		}catch(InterruptedException e){
		}
	}

	public void run(){
		while(thread == Thread.currentThread()){
			long time = System.currentTimeMillis();
			// The same lock that forceDrawView and Main's touch handling take, so a state step
			// never runs during a tap or a draw.
			synchronized(main){
				if(!pauseFlg && runStateFlg){
					runState();
				}
			}
			// During an animation every frame is drawn, because the motion moves on each frame.
			if(drawFlg || initDrawViewFlg || state == 4){
				drawFlg = false;
				initDrawViewFlg = false;
				forceDrawView();
			}
			// Integer division sets the frame budget: at 30 frames a second it is 33 ms, so a step
			// that took 10 ms sleeps 23 ms, and one that took longer sleeps the floor of 1 ms.
			long wait = 1000 / main.settings.getFrameRate() - (System.currentTimeMillis() - time);
			try{
				Thread.sleep(Math.max(wait, 1));
			}catch(InterruptedException e){
				// The interrupt from stopThread ends the loop here.
				return;
			}
		}
	}

	// one step of the state machine
	void runState(){
		if(newLevelFlg){
			newLevelFlg = false;
			// newgame leaves state 0 and startNet may set 9, and the switch below runs on that
			// state in this same step.
			newgame();
			if(checkNet()){
				startNet();
			}
		}
		switch(state){
		case 4:
			// A paused replay holds the animation where it is without stepping it.
			if(main.context.isReplayMode() && replayStopFlg){ break; }
			if(anmManager.next()){
				nextState = -1;
				process();
				// When process() leaves nextState at -1, state stays 4.
				if(nextState != -1){
					state = nextState;
				}
			}
			break;
		case 5:
			aiturn();
			break;
		case 6:
			myturn();
			break;
		case 9:
			if(checkNetConnection()){
				doNet();
			}
			break;
		case 10:
			doNetInit();
			break;
		}
	}

	// runs the animations to their end, so that a save holds no card in motion
	void endAnimation(){
		// The frame counter jumps to its last value before each step; the loop stops once state
		// leaves 4, or after 100 steps if process() keeps starting animations.
		for(int i=0;i<100 && state == 4;i++){
			anmManager.frame = anmManager.frameMax;
			runState();
		}
	}

	/**
	 * Ends in idle state 0 with animations stopped, layout motions cleared and a redraw asked for.
	 */
	void newgame(){
		doNewgame();
		initNewgameEnd();
		initNewgame(false);
		initBrain();
		initAnimation();
		state = 0;
		drawView();
	}

	int getThinkState(){
		if(main.engine.getTurn() == GameEngine.PLAYERS){
			return 6;
		}
		return 5;
	}

	void pausePanelView(){
		pauseFlg = true;
	}

	void resumePanelView(){
		pauseFlg = false;
	}

	void stopRunState(){
		runStateFlg = false;
	}

	void resumeRunState(){
		runStateFlg = true;
	}

	void setReplayStopFlg(boolean flg){
		replayStopFlg = flg;
	}

	// false until time msec have passed since it was first asked
	boolean checkReplayWaitFlg(int time){
		if(skipReplayFlg){ return true; }
		long now = System.currentTimeMillis();
		// The first call only starts the timer. With time 500, a call at 0 ms and one at 300 ms
		// return false, and one at 520 ms returns true and clears the flag, so the next call
		// starts a new wait.
		if(!replayWaitFlg){
			replayWaitFlg = true;
			replayWaitTime = now;
			return false;
		}
		if(now - replayWaitTime < time){ return false; }
		replayWaitFlg = false;
		return true;
	}

	boolean checkNet(){
		// An AI opponent counts only once netFlg is set, as clickNotification does.
		return main.settings.getOpponent() != GameSettings.OPPONENT_AI || netFlg;
	}

	// the connection for a network opponent; state 9 waits until it is connected
	void startNet(){
		switch(main.settings.getOpponent()){
		case GameSettings.OPPONENT_BLUETOOTH:
			main.net = new NetServiceBluetooth(main);
			break;
		case GameSettings.OPPONENT_TCPIP:
			main.net = new NetServiceTcp(main);
			break;
		case GameSettings.OPPONENT_ONLINE_PRIVATE:
		case GameSettings.OPPONENT_ONLINE_PUBLIC:
			main.net = main.onlinePrivate;
			break;
		// Any other opponent, the AI included, returns without touching main.net or state.
		default:
			return;
		}
		// The service is initialised before state 9 starts polling isConnected.
		main.net.init();
		state = 9;
	}

	boolean checkNetConnection(){
		// main.net stays null until a network opponent is set up.
		return main.net != null && main.net.isConnected();
	}

	boolean checkNetOnline(){
		int opponent = main.settings.getOpponent();
		return opponent == GameSettings.OPPONENT_ONLINE_PRIVATE
			|| opponent == GameSettings.OPPONENT_ONLINE_PUBLIC || (opponent == GameSettings.OPPONENT_AI && netFlg);
	}

	// a tap on the online room count joins a public game; the opponent setting stays as it is
	boolean clickNotification(int x, int y){
		// A join needs all of these: notification drawn, idle table, no game running, no replay,
		// AI opponent, at least one room and a tap inside the notification.
		if(onlineNotify == null || state != 0 || main.engine.getState() != GameEngine.STATE_NONE || main.context.isReplayMode()
			|| main.settings.getOpponent() != GameSettings.OPPONENT_AI || NetOnlineNotify.getRoomCount() == 0
			|| !notifyRect.contains(x, y)){
			return false;
		}
		// Also stores the flag in the settings.
		setNetFlg(true);
		main.net = main.onlinePrivate;
		main.net.init();
		state = 9;
		return true;
	}

	void setNetFlg(boolean flg){
		netFlg = flg;
		main.settings.setNetFlg(flg);
	}

	void errorNet(){
		// Latches on the first error: later calls show no message and do not call doNetError
		// again, and nothing here clears the flag.
		if(errorNetFlg){ return; }
		errorNetFlg = true;
		if(main.net != null){
			main.net.showLostConnectionMessage();
		}
		doNetError();
	}

	void showToast(int id){
		showToast(main.context.getString(id));
	}

	void showToast(int id, int number){
		showToast(main.context.getString(id, number));
	}

	void showToast(final String text){
		// The toast is made on the handler's thread; cancelling the previous one keeps messages
		// from queueing up.
		main.context.handler.post(new Runnable(){
			public void run(){
				if(toast != null){
					toast.cancel();
				}
				toast = Toast.makeText(main.context, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	void cancelToast(){
		main.context.handler.post(new Runnable(){
			public void run(){
				if(toast != null){
					toast.cancel();
					toast = null;
				}
			}
		});
	}

	void setMotionMove(Card card, DrawBitmap from, DrawBitmap to){
		mMove = new Motion(1, card, from, to);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] from, DrawBitmap[] to){
		mMoveAll = new MotionAll(1, card, from, to);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int type){
		mMoveAllTypeC = new MotionAll(type, card, from, to);
	}

	void setMotionFlip(Card card, DrawBitmap at){
		setMotionFlip(card, at, 1);
	}

	void setMotionFlip(Card card, DrawBitmap at, int type){
		// Type 2 flips are drawn by the layout through mFlipLayout; drawMotion draws only the
		// other types.
		mFlip = new Motion(type, card, at, null);
		if(type == 2){
			mFlipLayout = new MotionLayout();
			mFlipLayout.card = card;
		}
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] at){
		setMotionFlipAll(card, at, 1);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] at, int type){
		mFlipAll = new MotionAll(type, card, at, null);
		if(type == 2){
			mFlipAllLayout = new MotionAllLayout(mFlipAll.card);
		}
	}

	void setMotionWait(int time){
		motionWait = time;
	}

	void initMotionLayout(){
		mMoveLayout = null;
		mMoveAllLayout = null;
		mFlipLayout = null;
		mFlipAllLayout = null;
	}

	void initAnimation(){
		// Clearing the layout motions keeps a flip from an earlier game from being drawn.
		anmManager.stop();
		initMotionLayout();
	}

	DrawBitmap getDrawBitmapCard(Card card){
		return bmpCardFace[card.getKey()];
	}

	void resize(){
		// resizeBitmapPre runs before the sizes change and resizeBitmapPost after.
		resizeBitmapPre();
		canvasWidth = main.getAreaWidth();
		// The card art's base width scaled to the view: a card 200 wide at ratioX 0.5 gives 100.
		cardWidth = (int)(main.bmpManager.bmpCard1.getWidth() * main.getRatioX());
		resizeBitmapPost();
		drawView();
	}

	void drawView(){
		drawFlg = true;
	}

	void forceDrawView(){
		SurfaceHolder holder = main.getHolder();
		synchronized(main){
			synchronized(holder){
				Canvas canvas = holder.lockCanvas();
				// lockCanvas gives null while the surface is not ready; that frame is skipped.
				if(canvas == null){ return; }
				try{
					drawFrame(canvas);
				}finally{
					// In finally, so the canvas is posted even when drawing throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	// the whole table on a canvas of the view's size
	public void drawFrame(Canvas canvas){
		paint.setFilterBitmap(main.settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_HIGH);
		drawBackground(canvas);
		// The layout must get the flip's place and side before drawLayout; moving cards are drawn
		// after it, so they lie on top of it.
		if(state == 4){
			setMotionLayout(anmManager.getRate());
		}
		drawLayout(canvas);
		if(state == 4){
			drawMotion(canvas, anmManager.getRate());
		}
		drawLayoutForeground(canvas);
	}

	void drawBackground(Canvas canvas){
		int code = main.settings.getBackgroundColor();
		Bitmap bmp = main.bmpManager.getBackground(code);
		// A background bitmap wins; without one, the custom colour or the preset's colour fills
		// the canvas.
		if(bmp != null){
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
		}else if(code == GameSettings.BACKGROUND_CUSTOM){
			canvas.drawRGB(main.settings.getBackgroundColorRed(),
				main.settings.getBackgroundColorGreen(), main.settings.getBackgroundColorBlue());
		}else{
			canvas.drawRGB(BackgroundColor.getRed(code), BackgroundColor.getGreen(code), BackgroundColor.getBlue(code));
		}
	}

	// the flips of cards that stay in the layout
	void setMotionLayout(float rate){
		if(anmManager.getType() == 2 && mFlipLayout != null){
			mFlipLayout.posX = mFlip.from.getPosX();
			mFlipLayout.posY = mFlip.from.getPosY();
			mFlipLayout.reverse = (rate < 0.5f) == mFlip.card.getReverse();
			// The width goes from 1 at rate 0 to 0 at rate 0.5 and back to 1 at rate 1, so the
			// card narrows, turns and widens.
			mFlipLayout.rate = Math.abs(1 - rate * 2);
		}else if(anmManager.getType() == 3 && mFlipAllLayout != null){
			for(int i=0;i<mFlipAll.card.length;i++){
				mFlipAllLayout.posX[i] = mFlipAll.from[i].getPosX();
				mFlipAllLayout.posY[i] = mFlipAll.from[i].getPosY();
			}
			// Every card takes the side of the first card.
			mFlipAllLayout.reverse = (rate < 0.5f) == mFlipAll.card[0].getReverse();
			mFlipAllLayout.rate = Math.abs(1 - rate * 2);
		}
	}

	// the cards that are out of the layout while they move or flip
	void drawMotion(Canvas canvas, float rate){
		// Types 2 and 3 flip, 5 and 6 move, 8 deals; any other type draws nothing here.
		switch(anmManager.getType()){
		case 2:
			if(mFlip.type != 2){
				drawFlipCard(canvas, mFlip.card, mFlip.from, rate);
			}
			break;
		case 3:
			if(mFlipAll.type != 2){
				for(int i=0;i<mFlipAll.card.length;i++){
					drawFlipCard(canvas, mFlipAll.card[i], mFlipAll.from[i], rate);
				}
			}
			break;
		case 5:
			drawMoveCard(canvas, mMove.card, mMove.from, mMove.to, rate);
			break;
		case 6:
			for(int i=0;i<mMoveAll.card.length;i++){
				drawMoveCard(canvas, mMoveAll.card[i], mMoveAll.from[i], mMoveAll.to[i], rate);
			}
			break;
		case 8:
			// each card starts TIME_DEAL_INTERVAL after the one before
			int count = mMoveAllTypeC.card.length;
			// At rate 0 every card's r is at most 0 and all sit at their start; at rate 1 the last
			// card's r is exactly 1 and earlier ones are clamped to 1.
			float time = rate * (AnimationManager.TIME_MOVE + AnimationManager.TIME_DEAL_INTERVAL * (count - 1));
			// Drawn from last to first, so earlier cards are painted over later ones.
			for(int i=count-1;i>=0;i--){
				float r = (time - AnimationManager.TIME_DEAL_INTERVAL * i) / AnimationManager.TIME_MOVE;
				drawMoveCard(canvas, mMoveAllTypeC.card[i], mMoveAllTypeC.from[i], mMoveAllTypeC.to[i],
					Math.max(0, Math.min(1, r)));
			}
			break;
		}
	}

	void drawMoveCard(Canvas canvas, Card card, DrawBitmap from, DrawBitmap to, float rate){
		// Straight-line motion: from x 100 to 300 at rate 0.25 gives x 150.
		int x = from.getPosX() + (int)((to.getPosX() - from.getPosX()) * rate);
		int y = from.getPosY() + (int)((to.getPosY() - from.getPosY()) * rate);
		// A card lying face down moves as the card back.
		main.drawBitmapWithoutRatio(canvas, card.getReverse() ? bmpCardBack : getDrawBitmapCard(card), x, y);
	}

	// the side the card shows now until half way, then the other side
	void drawFlipCard(Canvas canvas, Card card, DrawBitmap at, float rate){
		boolean reverse = (rate < 0.5f) == card.getReverse();
		// Only the width is scaled, about the card's centre; the height stays full.
		main.drawBitmapResizeWithoutRatio(canvas, reverse ? bmpCardBack : getDrawBitmapCard(card),
			at.getPosX(), at.getPosY(), Math.abs(1 - rate * 2), 1);
	}

	int getFontSizeName(){
		return main.settings.getPlayerNameSize();
	}

	TextPaint getInfoLineTextPaint(int size){
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(size * main.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setColor(Color.WHITE);
		return textPaint;
	}

	int getInfoLineTextWidth(TextPaint textPaint, String text){
		// Rounded up so the band covers the text's fractional width.
		return (int)Math.ceil(textPaint.measureText(text));
	}

	int getInfoLineTextHeight(TextPaint textPaint){
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the line's full height.
		return (int)Math.ceil(fm.descent - fm.ascent);
	}

	// a line of text on a dark band from (x, y) to (x2, y2 + h)
	void drawInfoLineText(Canvas canvas, TextPaint textPaint, String text, int w, int h, int x, int y, int x2, int y2){
		Paint band = new Paint();
		band.setColor(0x99000000);
		canvas.drawRect(x, y, x2, y2 + h, band);
		// Subtracting the negative ascent puts the baseline so that the text's top sits at y.
		canvas.drawText(text, x, y - textPaint.getFontMetrics().ascent, textPaint);
	}

	// just below the line of the opponent's name at the top, clear of the table's buttons
	void drawNotification(Canvas canvas, String message){
		TextPaint textPaint = getInfoLineTextPaint(NOTIFICATION_TEXT_SIZE);
		int w = getInfoLineTextWidth(textPaint, message);
		int h = getInfoLineTextHeight(textPaint);
		// Centred in the table's area, which starts diffX from the view's left edge.
		int x = (canvasWidth - w) / 2 + main.getDiffX();
		int y = main.getDiffY() + getInfoLineTextHeight(getInfoLineTextPaint(getFontSizeName()));
		// Saved so that a later tap can be matched against what was drawn.
		notifyRect.set(x, y, x + w, y + h);
		drawInfoLineText(canvas, textPaint, message, w, h, x, y, x + w, y);
	}
}
