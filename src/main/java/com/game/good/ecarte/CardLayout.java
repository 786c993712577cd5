package com.game.good.ecarte;

import java.io.Serializable;
import java.util.IdentityHashMap;

/**
 * Where every card of a deal lies: the two hands (5 slots, null = empty), the trump card,
 * the cards laid on the table, the talon (pile) and the waste piles of each player.
 */
public class CardLayout implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	static final int HAND_COUNT = 5;

	public Card[] handS;
	public Card[] handN;
	public Card trump;
	public Card cardS;
	public Card cardN;
	public CardPile pile;
	public CardPile waste1S;
	public CardPile waste1N;
	public CardPile waste2S;
	public CardPile waste2N;

	public CardLayout(){
		initLayout();
	}

	/** Empties the layout and puts all cards into the pile in order (the last one is the top). */
	public void setLayout(Card[] cards){
		initLayout();
		for(int i = 0;i < cards.length;i++){
			this.pile.pushCard(cards[i]);
		}
	}

	/** Empties hands, table cards, trump and piles. */
	public void initLayout(){
		this.handS = new Card[HAND_COUNT];
		this.handN = new Card[HAND_COUNT];
		this.trump = null;
		this.cardS = null;
		this.cardN = null;
		this.pile = new CardPile();
		this.waste1S = new CardPile();
		this.waste1N = new CardPile();
		this.waste2S = new CardPile();
		this.waste2N = new CardPile();
	}

	/** True when both hands hold no card: all tricks of the deal are played. */
	public boolean isEnd(){
		return isEmptyHand(this.handS) && isEmptyHand(this.handN);
	}

	boolean isEmptyHand(Card[] hand){
		if(hand == null){
			return true;
		}
		for(int i = 0;i < hand.length;i++){
			if(hand[i] != null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Deep copy: new arrays, piles and Card objects, so the copy does not change when the game
	 * goes on. A card referenced twice in this layout is one card in the copy too.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		CardLayout layout = (CardLayout)super.clone();
		IdentityHashMap<Card, Card> copied = new IdentityHashMap<Card, Card>();
		layout.handS = copyHand(this.handS, copied);
		layout.handN = copyHand(this.handN, copied);
		layout.trump = copyCard(this.trump, copied);
		layout.cardS = copyCard(this.cardS, copied);
		layout.cardN = copyCard(this.cardN, copied);
		layout.pile = copyPile(this.pile, copied);
		layout.waste1S = copyPile(this.waste1S, copied);
		layout.waste1N = copyPile(this.waste1N, copied);
		layout.waste2S = copyPile(this.waste2S, copied);
		layout.waste2N = copyPile(this.waste2N, copied);
		return layout;
	}

	Card copyCard(Card card, IdentityHashMap<Card, Card> copied){
		if(card == null){
			return null;
		}
		Card copy = copied.get(card);
		if(copy == null){
			copy = new Card();
			copy.setKey(card.getKey());
			copy.setSuit(card.getSuit());
			copy.setRank(card.getRank());
			copy.setReverse(card.getReverse());
			copied.put(card, copy);
		}
		return copy;
	}

	Card[] copyHand(Card[] hand, IdentityHashMap<Card, Card> copied){
		if(hand == null){
			return null;
		}
		Card[] copy = new Card[hand.length];
		for(int i = 0;i < hand.length;i++){
			copy[i] = copyCard(hand[i], copied);
		}
		return copy;
	}

	CardPile copyPile(CardPile pile, IdentityHashMap<Card, Card> copied){
		if(pile == null){
			return null;
		}
		CardPile copy = new CardPile();
		Card[] cards = pile.getCardList();
		for(int i = 0;i < cards.length;i++){
			copy.pushCard(copyCard(cards[i], copied));
		}
		return copy;
	}
}
