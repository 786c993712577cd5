package com.game.good.ecarte;

/**
 * Runs one motion of the table frame by frame. Types: 0 none (ends at once), 2 flip a card,
 * 3 flip several, 4 wait, 5 move a card, 6 move several together, 7 move several, 8 deal several
 * one after another. The category tells GeneralPanelView.process() which motion has ended.
 */
class AnimationManager {
	static final int TIME_MOVE = 300;
	static final int TIME_FLIP = 300;
	static final int TIME_DEAL_INTERVAL = 120;

	GeneralPanelView panel;
	int category;
	int type;
	int frame;
	int frameMax;

	AnimationManager(GeneralPanelView panel){
		this.panel = panel;
	}

	void init(int category, int type){
		this.category = category;
		this.type = type;
		frame = 0;
		int time;
		switch(type){
		case 2:
		case 3:
			time = getTime(TIME_FLIP);
			break;
		case 4:
			time = panel.motionWait;
			break;
		case 5:
		case 6:
		case 7:
			time = getTime(TIME_MOVE);
			break;
		case 8:
			time = getTime(TIME_MOVE + TIME_DEAL_INTERVAL * (panel.mMoveAllTypeC.card.length - 1));
			break;
		default:
			time = 0;
		}
		frameMax = time * panel.main.settings.getFrameRate() / 1000;
	}

	// the animation setting: 10 very slow .. 50 very fast, 60 none, 70 animation_rate percent
	int getTime(int time){
		switch(panel.main.settings.getAnimation()){
		case GameSettings.ANIMATION_VERY_SLOW:
			return time * 8 / 5;
		case GameSettings.ANIMATION_SLOW:
			return time * 6 / 5;
		case GameSettings.ANIMATION_FAST:
			return time * 2 / 5;
		case GameSettings.ANIMATION_VERY_FAST:
			return time / 5;
		case GameSettings.ANIMATION_DISABLE:
			return 0;
		case GameSettings.ANIMATION_CUSTOM:
			return time * panel.main.settings.getAnimationRate() / 100;
		}
		return time;
	}

	// advances one frame; true once the motion has ended
	boolean next(){
		if(frame >= frameMax || panel.skipReplayFlg){
			return true;
		}
		frame++;
		return false;
	}

	float getRate(){
		if(frameMax == 0){
			return 1;
		}
		return (float)frame / frameMax;
	}

	void stop(){
		type = 0;
	}

	int getCategory(){
		return category;
	}

	int getType(){
		return type;
	}
}
