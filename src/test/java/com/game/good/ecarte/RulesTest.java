/*
 * Robolectric checks of data encodings and bookkeeping. deck builds a fixed 32-card deck, and keys
 * turns cards into a string that shows key, reversal, suit and rank, so two states can be compared
 * as text. The tests cover the game log's data strings, the network resume line as seen from the
 * other seat, deep copies of CardLayout, Common's join, split and encrypt helpers, and GameStats
 * counts per game type across a save and reload.
 */
package com.game.good.ecarte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.game.good.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static Card[] deck(){
		Card[] cards = new Card[32];
		// Card i gets key i+1, suit i/8+1 and rank 1 for the first card of each suit, 7 to 13 for
		// the rest. Every third card is reversed. For example, i=9 gives key 10, suit 2, rank 7,
		// reversed.
		for(int i=0;i<32;i++){
			cards[i] = new Card();
			cards[i].setKey(i + 1);
			cards[i].setSuit(i / 8 + 1);
			cards[i].setRank(i % 8 == 0 ? 1 : i % 8 + 6);
			cards[i].setReverse(i % 3 == 0);
		}
		return cards;
	}

	static String keys(Card[] cards){
		StringBuilder sb = new StringBuilder();
		for(Card card : cards){
			// Card key 10 above prints as "10r2.7 ", and an empty slot as "- ".
			sb.append(card == null ? "-" : card.getKey() + (card.getReverse() ? "r" : "") + card.getSuit() + "." + card.getRank()).append(' ');
		}
		return sb.toString();
	}

	// the game log stores the deal, cards and card lists as data strings and reads them back
	@Test
	public void cardDataStringsRoundTripThroughTheGameLog(){
		GameSettings settings = new GameSettings(RuntimeEnvironment.getApplication());
		settings.load();
		GameLogData data = new GameLogData();
		data.setGameSettings(settings);
		CardLayout layout = new CardLayout();
		Card[] cards = deck();
		layout.setLayout(cards);
		// The three values are read back below by index 0, 1 and 2, in the order they are added
		// here.
		data.addData("d:layout", layout);
		data.addData("d:card", cards[9]);
		data.addData("d:card_list", new Card[]{cards[0], cards[31]});
		GameLogData read = new GameLogData();
		// Feeding each stored line to a fresh GameLogData rebuilds the values without sharing
		// objects with the original.
		for(String line : data.getDataList()){
			read.setDataString(line);
		}
		assertEquals(keys(cards), keys(((CardLayout)read.getValue(0)).pile.getCardList()));
		assertEquals(keys(new Card[]{cards[9]}), keys(new Card[]{(Card)read.getValue(1)}));
		assertEquals(keys(new Card[]{cards[0], cards[31]}), keys((Card[])read.getValue(2)));
	}

	// a network resume carries the table across, seen from the other side (whose hand is sorted)
	@Test
	public void resumeDataCarriesTheTableToTheOtherSide(){
		TablePlayer.setFastPreferences();
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		Main main = activity.main;
		TablePlayer.startTable(main);
		main.vPanel.clickDeal();
		// Plays until engine state 3, after the deal, so the hands and pile are filled when the
		// resume line is built.
		TablePlayer.playUntil(main, () -> main.engine.getState() == 3);
		main.surfaceDestroyed(main.getHolder());
		CardLayout layout = main.engine.getCardLayout();
		String handS = sortedKeys(layout.handS);
		String handN = sortedKeys(layout.handN);
		String pile = keys(layout.pile.getCardList());
		NetResumeData sent = new NetResumeData(main);
		sent.setData();
		String line = sent.getDataString();
		layout.initLayout();
		NetResumeData received = new NetResumeData(main);
		received.setDataString(line);
		// After loadData(2), south and north trade places, as the assertions show, while the pile
		// keeps its order and the engine state stays 3.
		received.loadData(2);
		layout = main.engine.getCardLayout();
		assertEquals(handN, sortedKeys(layout.handS));
		assertEquals(handS, sortedKeys(layout.handN));
		assertEquals(pile, keys(layout.pile.getCardList()));
		assertEquals(3, main.engine.getState());
	}

	static String sortedKeys(Card[] cards){
		// Keys in ascending order as a list string, such as "[3, 10, 21]", so hand order does not
		// matter.
		return java.util.Arrays.stream(cards).mapToInt(Card::getKey).sorted().boxed().collect(java.util.stream.Collectors.toList()).toString();
	}

	// a copy of the table stays as it was while the game goes on
	@Test
	public void layoutCloneIsDeep() throws Exception {
		CardLayout layout = new CardLayout();
		layout.setLayout(deck());
		layout.handS[0] = layout.pile.popCard();
		CardLayout copy = (CardLayout)layout.clone();
		// This snapshot is taken from the copy before the original is changed.
		String before = keys(copy.handS) + keys(copy.pile.getCardList());
		// Flipping a card in the original must not show in the copy, so the copy holds its own
		// card objects, not shared ones.
		layout.handS[0].setReverse(!layout.handS[0].getReverse());
		layout.handS[1] = layout.pile.popCard();
		layout.waste1S.pushCard(layout.pile.popCard());
		assertEquals(before, keys(copy.handS) + keys(copy.pile.getCardList()));
		assertEquals(0, copy.waste1S.size());
		// The top cards of the two piles are distinct objects.
		assertTrue(copy.pile.popCard() != layout.pile.popCard());
	}

	@Test
	public void commonJoinSplitAndEncryptRoundTrip(){
		int[] numbers = {3, 0, -7, 12};
		assertArrayEquals(numbers, Common.splitToIntegerArray(Common.joinIntegerArray(numbers, "|"), "|"));
		boolean[] flags = {true, false, true};
		assertTrue(java.util.Arrays.equals(flags, Common.splitToBooleanArray(Common.joinBooleanArray(flags, "."), ".")));
		// "b|c" stays whole because only "." is the separator here.
		assertEquals("a.b|c", Common.joinStringArray(new String[]{"a", "b|c"}, "."));
		// With limit 1 the string splits once, so the later "=" stay in the value.
		assertArrayEquals(new String[]{"key", "v=a=l"}, Common.splitString("key=v=a=l", "=", 1));
		// An empty array survives the round trip as an empty array.
		assertEquals(0, Common.splitToIntegerArray(Common.joinIntegerArray(new int[0], ","), ",").length);
		assertTrue(Common.convertStringToBoolean(Common.convertBooleanToString(true)));
		assertFalse(Common.convertStringToBoolean(Common.convertBooleanToString(false)));
		String text = "1_1_1_1/32_4_13_0 トランプ,=&:\t";
		String sent = Common.encrypt(text, PanelView.ENCRYPT_KEY);
		assertNotEquals(text, sent);
		// The encrypted text contains none of , = & : tab or newline, so it fits into one
		// delimited line.
		assertFalse(sent.matches("(?s).*[,=&:\\t\\n].*"));
		assertEquals(text, Common.decrypt(sent, PanelView.ENCRYPT_KEY));
	}

	// every network opponent is one game type; each AI level its own; counts survive a reload
	@Test
	public void statisticsCountGamesPerType(){
		GameStats stats = new GameStats(RuntimeEnvironment.getApplication());
		int network = stats.getGameTypeID(3, 0);
		// Opponent settings 2, 3 and 5 all map to one type ID.
		assertEquals(network, stats.getGameTypeID(2, 0));
		assertEquals(network, stats.getGameTypeID(5, 0));
		int level1 = stats.getGameTypeID(1, 10);
		int level2 = stats.getGameTypeID(1, 20);
		assertNotEquals(level1, level2);
		assertNotEquals(level1, network);
		assertNotEquals(level1, stats.getGameTypeID(1, 30));
		int[] results = {1, 2, 1};
		// Ranks 1, 2 and 1 make three games with two wins.
		for(int rank : results){
			GameStatsData data = new GameStatsData();
			data.setGameTypeID(level1);
			data.setRank(rank);
			data.setWinner(rank == 1);
			stats.setGameStatsData(data);
		}
		stats.save();
		stats = new GameStats(RuntimeEnvironment.getApplication());
		assertEquals(3, stats.getTotal(level1));
		assertEquals(2, stats.getWins(level1));
		assertArrayEquals(new long[]{2, 1}, stats.getRank(level1));
		// 2 wins in 3 games gives 66, consistent with 200/3 with the fraction dropped.
		assertEquals(66, stats.getWinsRate(level1));
		assertEquals(0, stats.getTotal(level2));
		// The array form adds the totals of the given types: 3 plus 0.
		assertEquals(3, stats.getTotal(new int[]{level1, level2}));
	}
}
