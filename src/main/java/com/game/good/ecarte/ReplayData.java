package com.game.good.ecarte;

import java.util.ArrayList;

/**
 * Holds saved GameEngine snapshots, each with a log index, plus a 1-based cursor. addData appends
 * to both lists together so they stay parallel. next and back move the cursor within 1..size, and
 * getGameEngine and getLogIndex return null or -1 while it is 0.
 */
public class ReplayData {

  Main main;
  ArrayList<GameEngine> engineList;
  ArrayList<Integer> logIndexList;
  int index;

  public ReplayData(Main main) {
    this.main = main;
    engineList = new ArrayList<GameEngine>();
    logIndexList = new ArrayList<Integer>();
    index = 0;
  }

  public void addData(GameEngine gEngine, int logIndex) {
    engineList.add(gEngine);
    logIndexList.add(logIndex);
  }

  public GameEngine getGameEngine() {
    if (index <= 0 ||
        engineList.size() <= 0 ||
        index > engineList.size()) {
      return null;
    }
    return engineList.get(index - 1);
  }

  public int getLogIndex() {
    if (index <= 0 ||
        logIndexList.size() <= 0 ||
        index > logIndexList.size()) {
      return -1;
    }
    return logIndexList.get(index - 1);
  }

  public boolean containLogIndex(int logIndex) {
    for (int i : logIndexList) {
      if (i == logIndex) {
        return true;
      }
    }
    return false;
  }

  public int getSize() {
    return engineList.size();
  }

  public int getIndex() {
    return index;
  }

  public void back() {
    // Stops at 1, so once the cursor is positioned it never returns to 0.
    if (index > 1) {
      index = index - 1;
    }
  }

  public void next() {
    if (engineList.size() > index) {
      index = index + 1;
    }
  }
}
