package com.game.good.ecarte;

import android.content.Context;
import android.content.res.Resources;

/** Class for getting game rules */
public class GameRules {
  /** context */
  Context context;

  /** Constructor
   * @param context context
   */
  public GameRules(Context context) {
    this.context = context;
  }

  /** Get settings info
   * @param gameSettings game settings
   * @return settings info
   */
  public String getSettingInfo(GameSettings gameSettings) {
    Resources res = context.getResources();
    String description = "";

    //stand pat
    description += res.getString(R.string.p_stand_pat) + "\n";
    // Each setting adds its title line, its current value line, then a blank line.
    description += getStandPat(gameSettings.getNetStandPat()) + "\n\n";

    //proposal
    description += res.getString(R.string.p_proposal) + "\n";
    description += getProposal(gameSettings.getNetProposal()) + "\n\n";

    return description;
  }

  /** Get stand pat
   * @param standPat stand pat or not
   * @return stand pat description
   */
  public String getStandPat(boolean standPat) {
    return getEntryFromBoolean(R.string.p_stand_pat_enable, R.string.p_stand_pat_disable, standPat);
  }

  /** Get proposal
   * @param proposal proposal or not
   * @return proposal description
   */
  public String getProposal(boolean proposal) {
    return getEntryFromBoolean(R.string.p_proposal_enable, R.string.p_proposal_disable, proposal);
  }

  /** Get entry from boolean value
   * @param trueId true description id
   * @param falseId false description id
   * @param value boolean value
   * @return entry
   */
  String getEntryFromBoolean(int trueId, int falseId, boolean value) {
    int entryId = value ? trueId : falseId;
    return context.getResources().getString(entryId);
  }

  /** Get entry from string array
   * @param valueListId value list id
   * @param keyListId key list id
   * @param value value
   * @return entry
   */
  String getEntryFromArray(int valueListId, int keyListId, String value) {
    // keyListId and valueListId must be parallel arrays. The entry at the index of the matching
    // key is returned, or an empty string if none matches. value must not be null.
    Resources res = context.getResources();
    String[] valueList = res.getStringArray(valueListId);
    String[] keyList = res.getStringArray(keyListId);

    for(int i = 0; i < keyList.length; i++) {
      if(value.equals(keyList[i])) {
        return valueList[i];
      }
    }
    return "";
  }
}
