package com.game.good.ecarte;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ordered pile of cards; the last card pushed is the top.
 * Data string: the cards' data strings from bottom to top joined by "/",
 * e.g. "1_1_1_1/2_1_7_1"; an empty pile gives "".
 */
public class CardPile implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String DELIM = "/";

	ArrayList<Card> cardList;

	public CardPile(){
		this.cardList = new ArrayList<Card>();
	}

	public void pushCard(Card card){
		this.cardList.add(card);
	}

	/** Takes the top card, or null when the pile is empty. */
	public Card popCard(){
		if(this.cardList.isEmpty()){
			return null;
		}
		return this.cardList.remove(this.cardList.size() - 1);
	}

	/** Cards from bottom to top (a new array; the cards themselves are shared). */
	public Card[] getCardList(){
		return this.cardList.toArray(new Card[0]);
	}

	public int size(){
		return this.cardList.size();
	}

	public String getDataString(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < this.cardList.size();i++){
			if(i > 0){
				sb.append(DELIM);
			}
			sb.append(this.cardList.get(i).getDataString());
		}
		return sb.toString();
	}

	/** Replaces the pile with the cards of a string made by getDataString. */
	public void setDataString(String data){
		this.cardList.clear();
		if(data == null || data.length() == 0){
			return;
		}
		String[] sp = data.split(DELIM, -1);
		for(int i = 0;i < sp.length;i++){
			Card card = new Card();
			card.setDataString(sp[i]);
			this.cardList.add(card);
		}
	}
}
