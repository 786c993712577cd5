/*
 * A basic Écarté computer player that answers the engine's questions about proposing, accepting
 * and exchanging cards, and picks which hand slot to lead or follow with. It reads all game state
 * through main.engine and main.settings. checkPropose1 and checkPropose2 call checkExchange, which
 * runs setExchangedCardIndex and stores the chosen slots in exchangedCardIndex.
 * getExchangedCardIndex only returns that stored array, so it is current only after one of those
 * calls. Card play picks a random legal slot, with a shortcut when one card is left.
 */
package com.game.good.ecarte;

import java.util.Random;

// Lv1 白痴

class BrainLv1
    implements Brain
{

    public BrainLv1(Main main)
    {
        this.main = main;
    }

    public void init()
    {
        isLeader = false;
    }

    /**
     * Holding the trump king wins over everything else. Otherwise the player proposes only when
     * the engine has not recorded a refusal and checkExchange agrees, and plays in any other case.
     * checkExchange is skipped after a refusal, so the exchange indexes are not refreshed then.
     */
    public int checkPropose1()
    {
        int result = BrainManager.BRAIN_PLAY;
        Card hand[] = main.engine.getHand();
        if(hasTrumpKing(hand))
            result = BrainManager.BRAIN_TRUMP_KING;
        else
        if(!main.engine.isRefused() && checkExchange())
            result = BrainManager.BRAIN_PROPOSE;
        else
        if(hasTrumpKing(hand))
            result = BrainManager.BRAIN_TRUMP_KING;
        return result;
    }

    /**
     * The same checkExchange decision answers the opponent's proposal, and as a side effect it
     * fills the exchange indexes.
     */
    public int checkPropose2()
    {
        int result = BrainManager.BRAIN_ACCEPT;
        if(!checkExchange())
            result = BrainManager.BRAIN_REFUSE;
        return result;
    }

    public int checkConfirm()
    {
        int result = BrainManager.BRAIN_PLAY;
        Card hand[] = main.engine.getHand();
        if(hasTrumpKing(hand))
            result = BrainManager.BRAIN_TRUMP_KING;
        return result;
    }

    public int[] getExchangedCardIndex()
    {
        return exchangedCardIndex;
    }

    /**
     * The exhausted pile and the three-trump checks come first and return before any indexes are
     * computed. On the first exchange a count of 0 falls to checkStand, which is true here because
     * checkExchangeStrong already returned -1 for this same hand.
     */
    boolean checkExchange()
    {
        if(main.engine.checkExhaustedPile())
            return false;
        if(checkExchangeStrong() > 0)
            return false;
        // The slots are stored even when this method goes on to return false.
        int exchangeCount = setExchangedCardIndex();
        int threshold;
        if(main.engine.getExchangedCount() == 0)
        {
            if(exchangeCount == 0)
                return checkStand();
            else
                return true;
        }
        if(main.engine.getExchangedCount() >= 1)
        {
            // After the first exchange the decision depends on the count. Four or more slots
            // always exchange. With three slots, fewer than two trumps always exchanges and
            // otherwise the chance is 80 percent. Two slots give 50 percent and one gives 25. For
            // example, with two slots the draw must fall in 0..49, which is 50 of the 100 possible
            // values.
            int trumpCount = getTrumpCount(main.engine.getHand());
            int random = (new Random()).nextInt(100);
            if(exchangeCount >= 4)
                return true;
            // threshold is the chance in percent to exchange again
            if(exchangeCount == 3)
            {
                if(trumpCount < 2)
                    return true;
                threshold = 80;
            } else
            if(exchangeCount == 2)
                threshold = 50;
            else
            if(exchangeCount == 1)
                threshold = 25;
            else
                return false;
            if(random >= 0 && random < threshold)
                return true;
        }
        return false;
    }

    boolean checkStand()
    {
        // This returns true for fewer than three trumps and false for three or more.
        return checkExchangeStrong() <= 0;
    }

    int checkExchangeStrong()
    {
        // The result is 1 (keep the hand) for three or more trumps and -1 otherwise.
        if(getTrumpCount(main.engine.getHand()) >= 3)
            return 1;
        else
            return -1;
    }

    /**
     * The method returns the number of slots chosen and stores them in ascending slot order. It
     * returns 0 with a null array when the net stand-pat setting is on and the dealer is the one
     * to act.
     */
    public int setExchangedCardIndex()
    {
        boolean checks[] = getCheckArray(false);
        int count = 0;
        int i;
        // pick the lowest non-trump, non-king cards while the pile still has cards for them
        for(; !main.engine.checkExhaustedPile(count); count++)
        {
            int minIndex = getExchangedMinCard(checks);
            if(minIndex == -1)
                break;
            checks[minIndex] = true;
        }

        // When nothing was picked and standing pat is not allowed, one card is forced. It is the
        // lowest card of the whole hand, and it may be a trump or a king.
        if(count == 0)
            if(main.settings.getNetStandPat() && main.engine.getDealer() == main.engine.getTurn())
            {
                exchangedCardIndex = null;
                return 0;
            } else
            {
                int singleIndex = getExchangedSingle();
                checks[singleIndex] = true;
                count++;
            }
        int indexes[] = new int[count];
        int k = 0;
        for(i = 0; i < checks.length; i++)
            if(checks[i])
            {
                indexes[k] = i;
                k++;
            }

        exchangedCardIndex = indexes;
        return count;
    }

    /**
     * Trumps and rank-13 cards are skipped only once they pass the rank test, so neither can be
     * chosen. Because the test is >= 0, a later card of equal rank replaces the earlier one. Hand
     * slots are assumed non-null.
     */
    int getExchangedMinCard(boolean checks[])
    {
        Card trump = main.engine.layout.trump;
        Card hand[] = main.engine.getHand();
        int minIndex = -1;
        for(int j = 0; j < hand.length; j++)
        {
            if(checks[j])
                continue;
            if(minIndex == -1 || main.engine.checkRank(hand[minIndex], hand[j]) >= 0)
            {
                if(trump.getSuit() == hand[j].getSuit())
                    continue;
                if(hand[j].getRank() == 13)
                    continue;
                minIndex = j;
            }
        }

        return minIndex;
    }

    /**
     * The lowest card is taken with no suit or rank exclusions. An empty hand would give -1, and
     * the caller would then index checks[-1].
     */
    int getExchangedSingle()
    {
        Card hand[] = main.engine.getHand();
        int minIndex = -1;
        for(int j = 0; j < hand.length; j++)
            if(minIndex == -1 || main.engine.checkRank(hand[minIndex], hand[j]) >= 0)
                minIndex = j;

        return minIndex;
    }

    boolean checkRankAndSuit(Card cards[], int suit, int rank)
    {
        for(int k = 0; k < cards.length; k++)
            if(cards[k].getRank() == rank && cards[k].getSuit() == suit)
                return true;

        return false;
    }

    /**
     * Null slots are skipped, and cards of the given rank are left out of the suit count.
     */
    int checkCountSuit(Card cards[], int suit, int rank)
    {
        int count = 0;
        for(int l = 0; l < cards.length; l++)
            if(cards[l] != null && cards[l].getRank() != rank && cards[l].getSuit() == suit)
                count++;

        return count;
    }

    /**
     * Face cards are counted as rank 11 and above. Every slot must be non-null.
     */
    int checkCountFace(Card cards[])
    {
        int count = 0;
        for(int j = 0; j < cards.length; j++)
            if(cards[j].getRank() >= 11)
                count++;

        return count;
    }

    /**
     * isLeader is set to true before choosing. A lone remaining card is returned first, and
     * otherwise a random occupied slot is returned.
     */
    public int checkTrickLead()
    {
        isLeader = true;
        Card hand[] = main.engine.getHand();
        int index = checkTrickLeadSingleCard(hand);
        if(index >= 0)
            return index;
        index = checkTrickLeadRandomCard(hand);
        if(index >= 0)
            return index;
        else
            return -1;
    }

    int checkTrickLeadSingleCard(Card cards[])
    {
        // This shortcut applies only when the engine counts at most one card in the hand.
        if(main.engine.getHandCount(cards) > 1)
            return -1;
        for(int i = 0; i < cards.length; i++)
            if(cards[i] != null)
                return i;

        return -1;
    }

    int checkTrickLeadRandomCard(Card cards[])
    {
        // Example: the slots [A, null, B] give checks true, false, true and a count of 2. A draw
        // of nth 2 then returns slot 2.
        boolean checks[] = getCheckArray(false);
        int count = 0;
        for(int j = 0; j < cards.length; j++)
            if(cards[j] == null)
            {
                checks[j] = false;
            } else
            {
                checks[j] = true;
                count++;
            }

        // nextInt(count) + 1 yields 1..count, the 1-based position getNextCheck expects; an empty
        // hand makes nextInt throw IllegalArgumentException.
        int nth = (new Random()).nextInt(count) + 1;
        return getNextCheck(checks, nth);
    }

    // returns the index of the nth (1-based) set entry, or -1
    int getNextCheck(boolean checks[], int nth)
    {
        int ordinal = 1;
        for(int k = 0; k < checks.length; k++)
            if(checks[k])
            {
                if(nth == ordinal)
                    return k;
                ordinal++;
            }

        return -1;
    }

    /**
     * Only slots that checkValidCard accepts are candidates. getMinCard is the fallback when the
     * random pick returns -1.
     */
    public int checkTrickFollow()
    {
        isLeader = false;
        Card hand[] = main.engine.getHand();
        Card leadCard = getLeadCard();
        boolean enabled[] = getCheckEnable(hand);
        int index = checkTrickFollowSingleCard(leadCard, hand, enabled);
        if(index >= 0)
            return index;
        index = checkTrickFollowRandomCard(leadCard, hand, enabled);
        if(index >= 0)
            return index;
        else
            return getMinCard(hand, enabled);
    }

    int checkTrickFollowSingleCard(Card leadCard, Card cards[], boolean enabled[])
    {
        if(main.engine.getHandCount(cards) > 1)
            return -1;
        for(int i = 0; i < cards.length; i++)
            if(cards[i] != null)
                return i;

        return -1;
    }

    /**
     * leadCard is not consulted here, and legality comes only from enabled. With no enabled slot,
     * nextInt(0) throws IllegalArgumentException.
     */
    int checkTrickFollowRandomCard(Card leadCard, Card cards[], boolean enabled[])
    {
        int count = 0;
        for(int j = 0; j < enabled.length; j++)
            if(enabled[j])
                count++;

        int nth = (new Random()).nextInt(count) + 1;
        return getNextCheck(enabled, nth);
    }

    boolean[] getCheckArray(boolean value)
    {
        // The array length is the engine's fixed hand size, not the length of the current hand
        // array.
        boolean checks[] = new boolean[GameEngine.CARD_HAND_COUNT];
        for(int i = 0; i < GameEngine.CARD_HAND_COUNT; i++)
            checks[i] = value;

        return checks;
    }

    boolean[] getCheckEnable(Card cards[])
    {
        boolean enabled[] = new boolean[cards.length];
        for(int j = 0; j < cards.length; j++)
        {
            // Empty slots stay disabled; a card is enabled only when checkValidCard returns
            // exactly TRICK_OK.
            enabled[j] = false;
            if(cards[j] != null)
                if(main.engine.checkValidCard(cards[j]) == GameEngine.TRICK_OK)
                    enabled[j] = true;
        }

        return enabled;
    }

    /**
     * The test is a strict < comparison, so among cards that compare equal the earliest slot is
     * kept.
     */
    int getMaxCard(Card cards[], boolean enabled[])
    {
        int maxIndex = -1;
        for(int j = 0; j < cards.length; j++)
            if(enabled[j] && (maxIndex == -1 || compareCard(cards[maxIndex], cards[j]) < 0))
                maxIndex = j;

        return maxIndex;
    }

    int getMinCard(Card cards[], boolean enabled[])
    {
        int minIndex = -1;
        // The test is a strict > comparison, so the earliest of equal lowest cards wins. The
        // result is -1 when nothing is enabled.
        for(int j = 0; j < cards.length; j++)
            if(enabled[j] && (minIndex == -1 || compareCard(cards[minIndex], cards[j]) > 0))
                minIndex = j;

        return minIndex;
    }

    /**
     * Cards of the same suit compare by checkRank, and a trump beats a non-trump. Two cards of
     * different non-trump suits also fall back to checkRank.
     */
    int compareCard(Card card1, Card card2)
    {
        Card trump = main.engine.layout.trump;
        if(card1.getSuit() == card2.getSuit())
            return main.engine.checkRank(card1, card2);
        if(card1.getSuit() == trump.getSuit())
            return 1;
        if(card2.getSuit() == trump.getSuit())
            return -1;
        else
            return main.engine.checkRank(card1, card2);
    }

    boolean hasTrumpKing(Card cards[])
    {
        for(int i = 0; i < cards.length; i++)
            if(cards[i] != null && main.engine.isTrumpKing(cards[i]))
                return true;

        return false;
    }

    Card getLeadCard()
    {
        // The south slot is checked before the north slot. The result is null when neither holds a
        // card.
        CardLayout layout = main.engine.layout;
        if(layout.cardS != null)
            return layout.cardS;
        if(layout.cardN != null)
            return layout.cardN;
        else
            return null;
    }

    int getTrumpCount(Card cards[])
    {
        int count = 0;
        for(int j = 0; j < cards.length; j++)
            if(cards[j] != null && main.engine.isTrump(cards[j]))
                count++;

        return count;
    }

    /**
     * This level records nothing from finished tricks.
     */
    public void memoryTrick(Card cardLead, Card cardEntered)
    {
    }

    /**
     * The array holds ascending hand-slot indexes, or null when standing pat. Each call to
     * setExchangedCardIndex replaces it.
     */
    int exchangedCardIndex[];
    boolean isLeader;
    Main main;
}
