/*
 * Captures the panel view's animation sequence, its exchange, trump-king and trick indices, its
 * dialog flags, the selected hand card and the network save flag. On restore it writes these
 * fields back and then restarts whichever score dialog was open and refreshes the title bar, so
 * loadData does more than assign fields.
 */
package com.game.good.ecarte;

import java.io.Serializable;

class GameSavePanel implements Serializable {

	private static final long serialVersionUID = 1L;

	int motionSeq;
	int[] motionExchangeIndex;
	int motionTrumpKingIndex;
	int motionTrickIndex;
	int motionTrickCheckWinner;
	int motionTrickCheckPlayer;

	boolean motionTrickArrowFlg;
	boolean isShowingDialog;
	boolean isShowingDialogKing;

	Card selectedHandCard;
	int selectedHandIndex;

	boolean netSaveFlg;

	/**
	 * The exchange index array and the selected Card are kept by reference, not copied.
	 */
	public void saveData( PanelView panelView ) {
		motionSeq = panelView.motionSeq;
		motionExchangeIndex = panelView.motionExchangeIndex;
		motionTrumpKingIndex = panelView.motionTrumpKingIndex;
		motionTrickIndex = panelView.motionTrickIndex;
		motionTrickCheckWinner = panelView.motionTrickCheckWinner;
		motionTrickCheckPlayer = panelView.motionTrickCheckPlayer;
		motionTrickArrowFlg = panelView.motionTrickArrowFlg;
		isShowingDialog = panelView.isShowingDialog;
		isShowingDialogKing = panelView.isShowingDialogKing;

		selectedHandCard = panelView.selectedHandCard;
		selectedHandIndex = panelView.selectedHandIndex;

		netSaveFlg = panelView.netSaveFlg;
	}
	public void loadData( PanelView panelView ) {
		panelView.motionSeq = motionSeq;
		panelView.motionExchangeIndex = motionExchangeIndex;
		panelView.motionTrumpKingIndex = motionTrumpKingIndex;
		panelView.motionTrickIndex = motionTrickIndex;
		panelView.motionTrickCheckWinner = motionTrickCheckWinner;
		panelView.motionTrickCheckPlayer = motionTrickCheckPlayer;
		panelView.motionTrickArrowFlg = motionTrickArrowFlg;
		panelView.isShowingDialog = isShowingDialog;
		panelView.isShowingDialogKing = isShowingDialogKing;
		// This check runs only after both dialog flags are assigned. If both are set, only the
		// general score thread starts, because isShowingDialog is tested first.
		if( panelView.isShowingDialog )
			panelView.main.vPanel.runShowScoreThread();
		else if( panelView.isShowingDialogKing )
			panelView.main.vPanel.runShowScoreTrumpKingThread();

		panelView.selectedHandCard = selectedHandCard;
		panelView.selectedHandIndex = selectedHandIndex;
		panelView.netSaveFlg = netSaveFlg;

		// The title bar is refreshed last, after the selection and netSaveFlg have been restored.
		panelView.main.vPanel.setTitleBar();
	}
}
