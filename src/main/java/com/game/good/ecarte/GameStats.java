package com.game.good.ecarte;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Games played, games won and first / second places per game type, kept in the private
 * SharedPreferences "stats" as long values under the keys "total_<id>", "wins_<id>",
 * "first_<id>" and "second_<id>".
 * Game types: every network opponent (Bluetooth, TCP/IP, online private / public) is one type;
 * against the computer each AI level is its own type.
 */
public class GameStats {
	static final String PREF_NAME = "stats";
	static final String KEY_TOTAL = "total_";
	static final String KEY_WINS = "wins_";
	static final String KEY_FIRST = "first_";
	static final String KEY_SECOND = "second_";

	static final int GAME_TYPE_OTHER = 0;
	static final int GAME_TYPE_NETWORK = 1;
	static final int GAME_TYPE_AI_1 = 2;
	static final int GAME_TYPE_AI_2 = 3;
	static final int GAME_TYPE_AI_X = 4;

	// index in the count arrays
	static final int TOTAL = 0;
	static final int WINS = 1;
	static final int FIRST = 2;
	static final int SECOND = 3;

	Context context;
	HashMap<Integer, long[]> countMap;

	public GameStats(Context context){
		this.context = context;
		this.countMap = new HashMap<Integer, long[]>();
	}

	SharedPreferences getPreferences(){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Rereads the counts from storage (each game type as it is asked for). */
	public void load(){
		countMap.clear();
	}

	/** Writes all counts to storage. */
	public void save(){
		SharedPreferences.Editor editor = getPreferences().edit();
		for(Map.Entry<Integer, long[]> entry : countMap.entrySet()){
			int id = entry.getKey().intValue();
			long[] count = entry.getValue();
			editor.putLong(KEY_TOTAL + id, count[TOTAL]);
			editor.putLong(KEY_WINS + id, count[WINS]);
			editor.putLong(KEY_FIRST + id, count[FIRST]);
			editor.putLong(KEY_SECOND + id, count[SECOND]);
		}
		editor.commit();
	}

	/** The counts of a game type, read from storage the first time it is asked for. */
	long[] getCount(int id){
		long[] count = countMap.get(Integer.valueOf(id));
		if(count == null){
			SharedPreferences pref = getPreferences();
			count = new long[]{pref.getLong(KEY_TOTAL + id, 0), pref.getLong(KEY_WINS + id, 0),
				pref.getLong(KEY_FIRST + id, 0), pref.getLong(KEY_SECOND + id, 0)};
			countMap.put(Integer.valueOf(id), count);
		}
		return count;
	}

	/** Adds one finished game to the counts of its game type (in memory; save() stores it). */
	public void setGameStatsData(GameStatsData data){
		long[] count = getCount(data.gameTypeID);
		count[TOTAL]++;
		if(data.winner){
			count[WINS]++;
		}
		if(data.rank == 1){
			count[FIRST]++;
		}else if(data.rank == 2){
			count[SECOND]++;
		}
	}

	public long getTotal(int id){
		return getCount(id)[TOTAL];
	}

	public long getTotal(int[] id){
		long total = 0;
		for(int i = 0;i < id.length;i++){
			total += getTotal(id[i]);
		}
		return total;
	}

	public long getWins(int id){
		return getCount(id)[WINS];
	}

	public long getWins(int[] id){
		long wins = 0;
		for(int i = 0;i < id.length;i++){
			wins += getWins(id[i]);
		}
		return wins;
	}

	/** Percentage of games won (0..100, rounded down), 0 when no game was played. */
	public int getWinsRate(int id){
		return getRate(getWins(id), getTotal(id));
	}

	public int getWinsRate(int[] id){
		return getRate(getWins(id), getTotal(id));
	}

	int getRate(long wins, long total){
		if(total <= 0){
			return 0;
		}
		return (int)(wins * 100 / total);
	}

	/** {first places, second places} */
	public long[] getRank(int id){
		long[] count = getCount(id);
		return new long[]{count[FIRST], count[SECOND]};
	}

	public int getGameTypeID(int opponent, int aiLevel){
		switch(opponent){
			case GameSettings.OPPONENT_AI:
				switch(aiLevel){
					case GameSettings.AI_LEVEL_1:
						return GAME_TYPE_AI_1;
					case GameSettings.AI_LEVEL_2:
						return GAME_TYPE_AI_2;
					case GameSettings.AI_LEVEL_X:
						return GAME_TYPE_AI_X;
					default:
						return GAME_TYPE_OTHER;
				}
			case GameSettings.OPPONENT_BLUETOOTH:
			case GameSettings.OPPONENT_TCPIP:
			case GameSettings.OPPONENT_ONLINE_PRIVATE:
			case GameSettings.OPPONENT_ONLINE_PUBLIC:
				return GAME_TYPE_NETWORK;
			default:
				return GAME_TYPE_OTHER;
		}
	}

	/** The game type of the current settings; a game joined over the network counts as network. */
	public int getGameTypeID(GameSettings settings){
		int opponent = settings.getOpponent();
		if(opponent == GameSettings.OPPONENT_AI && settings.netFlg){
			opponent = GameSettings.OPPONENT_ONLINE_PUBLIC;
		}
		return getGameTypeID(opponent, settings.getAILevel());
	}
}
