package com.game.good.ecarte;

import com.game.good.common.Common;

/** Class for saving the header data of game log */
public class GameLogHeader {
  /** delimiter */
  final static String DELIM = "\t";

  /** date */
  String date;

  /** winner */
  boolean winner;

  /** rank */
  int rank;

  /** file name */
  String fileName;

  /** Constructor */
  public GameLogHeader() {
  }

  /** Set date
   * @param date date
   */
  public void setDate(String date) {
    this.date = date;
  }

  /** Get date
   * @return date
   */
  public String getDate() {
    return date;
  }

  /** Set winner
   * @param winner winner or not
   */
  public void setWinner(boolean winner) {
    this.winner = winner;
  }

  /** Get winner
   * @return {@code true} if winner, {@code false} else
   */
  public boolean getWinner() {
    return winner;
  }

  /** Set rank
   * @param rank rank
   */
  public void setRank(int rank) {
    this.rank = rank;
  }

  /** Get rank
   * @return rank
   */
  public int getRank() {
    return rank;
  }

  /** Set file name
   * @param fileName file name
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** Get file name
   * @return file name
   */
  public String getFileName() {
    return fileName;
  }

  /** Set data from data string
   * @param dataString data string
   */
  public void setDataString(String dataString) {
    // The line format is date, winner, rank and file name separated by tabs, as written by
    // getDataString, so the date must not contain a tab. The -1 limit keeps an empty trailing file
    // name.
    String[] sp = dataString.split(DELIM, -1);

    date = sp[0];
    // parseBoolean gives false for anything but "true" (ignoring case), and parseInt throws on a
    // non-numeric rank.
    winner = Boolean.parseBoolean(sp[1]);
    rank = Integer.parseInt(sp[2]);
    fileName = sp[3];
  }

  /** Get data string
   * @return data string
   */
  public String getDataString() {
    String[] dataList = new String[4];

    dataList[0] = date;
    dataList[1] = String.valueOf(winner);
    dataList[2] = String.valueOf(rank);
    dataList[3] = fileName;

    return Common.joinStringArray(dataList, DELIM);
  }
}
