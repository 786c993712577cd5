package com.game.good.ecarte;

import java.io.Serializable;

/**
 * One playing card. suit 1..4, rank 1 (ace) and 7..13, key 1..32 identifies the card.
 * reverse is true while the card lies face down.
 * Data string: key, suit, rank and reverse (1 or 0) joined by "_", e.g. "11_2_8_1".
 * It holds none of the callers' delimiters (& , = : tab newline) nor "/" (CardPile).
 */
public class Card implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String DELIM = "_";

	int key;
	int suit;
	int rank;
	boolean reverse;

	public Card(){
		this.key = 0;
		this.suit = 0;
		this.rank = 0;
		this.reverse = false;
	}

	public int getKey(){
		return this.key;
	}

	public void setKey(int key){
		this.key = key;
	}

	public int getSuit(){
		return this.suit;
	}

	public void setSuit(int suit){
		this.suit = suit;
	}

	public int getRank(){
		return this.rank;
	}

	public void setRank(int rank){
		this.rank = rank;
	}

	public boolean getReverse(){
		return this.reverse;
	}

	public void setReverse(boolean reverse){
		this.reverse = reverse;
	}

	/** Same suit and rank (key and face up/down are not compared). */
	public boolean equalValue(Card card){
		if(card == null){
			return false;
		}
		return this.suit == card.suit && this.rank == card.rank;
	}

	public String getDataString(){
		return this.key + DELIM + this.suit + DELIM + this.rank + DELIM + (this.reverse ? "1" : "0");
	}

	/** Reads a string made by getDataString. An empty string leaves the card as it is. */
	public void setDataString(String data){
		if(data == null || data.length() == 0){
			return;
		}
		String[] sp = data.split(DELIM, -1);
		this.key = Integer.parseInt(sp[0]);
		this.suit = Integer.parseInt(sp[1]);
		this.rank = Integer.parseInt(sp[2]);
		this.reverse = sp[3].equals("1");
	}
}
