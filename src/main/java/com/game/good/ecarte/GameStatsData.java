package com.game.good.ecarte;

/** The result of one finished game, handed to GameStats.setGameStatsData. */
public class GameStatsData {
	int gameTypeID;
	int rank;
	boolean winner;

	public GameStatsData(){
		this.gameTypeID = 0;
		this.rank = 0;
		this.winner = false;
	}

	public void setGameTypeID(int gameTypeID){
		this.gameTypeID = gameTypeID;
	}

	/** 1 first place, 2 second place. */
	public void setRank(int rank){
		this.rank = rank;
	}

	public void setWinner(boolean winner){
		this.winner = winner;
	}
}
