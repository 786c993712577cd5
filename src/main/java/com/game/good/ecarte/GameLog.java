package com.game.good.ecarte;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Class for saving game log to file */
public class GameLog {
  /** data object */
  GameLogData data;

  /** data index */
  int dataIndex;

  /** context */
  Context context;

  /** max sequence number used in data log file names */
  final static int MAX_NUMBER = 100000000;

  /** log file name prefix */
  final static String LOG_FILE_PREFIX = "log_ecarte_";

  /** save log file name */
  final static String LOG_FILE_SAVE = "log_ecarte_save";

  /** index log file name */
  final static String LOG_FILE_INDEX = "log_ecarte_index";

  /** data log file name */
  final static String LOG_FILE_DATA = "log_ecarte_data_";

  /** Constructor
   * @param context context
   */
  public GameLog(Context context) {
    // Starts with an empty log and the read position at the first entry.
    this.context = context;
    data = new GameLogData();
    dataIndex = 0;
  }

  /** Initialize data according to game settings
   * @param settings game settings
   */
  public void initData(GameSettings settings) {
    // Replaces any loaded or recorded data. The new object takes its log size from the settings,
    // and that decides whether addData records anything.
    data = new GameLogData();
    data.setGameSettings(settings);
  }

  /** Get data index
   * @return data index
   */
  public int getDataIndex() {
    return dataIndex;
  }

  /** Set data index
   * @param index data index
   */
  public void setDataIndex(int index) {
    dataIndex = index;
  }

  /** Reset data index */
  public void resetDataIndex() {
    dataIndex = 0;
  }

  /** Get data size
   * @return data size
   */
  public int getDataSize() {
    return data.getDataList().size();
  }

  /** Get log key
   * @return log key
   */
  public String getLogKey() {
    return data.getKey(dataIndex);
  }

  /** Get log value
   * @return log value
   */
  public Object getLogValue() {
    return data.getValue(dataIndex);
  }

  /** Get log value and increment data index
   * @return log value
   */
  public Object popLogValue() {
    // Reads the entry at the current position, then advances, so repeated calls replay the log in
    // recorded order. There is no bounds check, so compare against getDataSize first.
    Object ret = data.getValue(dataIndex);
    dataIndex++;
    return ret;
  }

  /** Load data from saved game */
  public void loadData() {
    // data becomes null if the save file is missing or unreadable, and the accessors above then
    // fail. Check existSaveFile first.
    data = getGameLogData(LOG_FILE_SAVE);
  }

  /** Load data from file name
   * @param fileName file name
   */
  public void loadDataByFileName(String fileName) {
    data = getGameLogData(fileName);
  }

  /** Get game log data
   * @param fileName file name
   * @return game log data
   */
  public GameLogData getGameLogData(String fileName) {
    // Returns null when the file is missing or an IOException occurs, so a partly read file is
    // never returned. Each line goes through setDataString: settings lines set fields and log
    // lines are appended in file order.
    GameLogData data;
    BufferedReader reader = null;

    try {
      //file does not exist
      if(!existFile(fileName)) {
        return null;
      }

      data = new GameLogData();
      reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));

      while(true) {
        String line = reader.readLine();
        if(line == null) {
          break;
        }

        //set data
        data.setDataString(line);
      }
      return data;
    }
    catch(FileNotFoundException e) {
    }
    catch(IOException e) {
    }
    finally {
      // Runs on every exit path, including the early return for a missing file, where reader is
      // still null.
      try {
        if(reader != null) {
          reader.close();
        }
      }
      catch(IOException e) {
      }
    }
    return null;
  }

  /** Save data to file
   * @return {@code true} if success, {@code false} if failed
   */
  public boolean saveData() {
    return saveData(LOG_FILE_SAVE, data);
  }

  /** Save data to file
   * @param fileName file name
   * @param data game log data
   * @return {@code true} if success, {@code false} if failed
   */
  boolean saveData(String fileName, GameLogData data) {
    // Writes the settings lines first, in getKeyList order, then one line per log entry. Reading
    // back relies on one entry per line, so values must not contain line breaks.
    PrintWriter writer = null;
    try {
      //delete old file
      if(existFile(fileName)) {
        // Removes any previous copy so the file holds only this write.
        deleteFile(fileName);
      }

      // Only opening the file can raise IOException here. PrintWriter does not throw on later
      // write errors; it only records them for checkError.
      writer = new PrintWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));

      //settings
      String[] keyList = data.getKeyList();
      for(int i = 0; i < keyList.length; i++) {
        writer.println(data.getDataString(keyList[i]));
      }

      //log data
      int size = data.getDataList().size();
      for(int i = 0; i < size; i++) {
        writer.println(data.getData(i));
      }

      // The second close in finally is harmless, because a closed PrintWriter ignores further
      // close calls.
      writer.flush();
      writer.close();
      return true;
    }
    catch(IOException e) {
      return false;
    }
    finally {
      if(writer != null) {
        writer.close();
      }
    }
  }

  /** Add game log data
   * @param logSize log size setting
   */
  public void addGameLogData(int logSize) {
    // The index is written before the data file. If writing the index fails, nothing else is saved
    // or deleted.
    GameLogHeader header = addGameLogIndex(data, logSize);

    //error
    if(header == null) {
      return;
    }

    // With a log size of 0 the index is trimmed to empty and no data file is written, so the
    // cleanup below removes every existing data file.
    if(logSize > 0) {
      saveData(header.fileName, data);
    }

    //delete log files that are not contained in log index
    deleteLogFile();
  }

  /** Add game log index to index file
   * @param data game log data
   * @param logSize log size setting
   * @return {@code GameLogHeader} object if success, {@code null} if error
   */
  GameLogHeader addGameLogIndex(GameLogData data, int logSize) {
    ArrayList<GameLogHeader> gameLogList;
    GameLogHeader newHeader;
    PrintWriter writer = null;

    // A missing index file gives an empty list, so the first game starts a new index.
    gameLogList = getGameLogHeaderList();

    //add game log header to list
    newHeader = getNextGameLogHeader(data);
    gameLogList.add(newHeader);

    //get the list up to log size
    int startIndex = gameLogList.size() - logSize;
    // Keeps only the newest logSize headers. Example: 10 stored headers plus the new one with
    // logSize 10 gives startIndex 1, so the oldest is dropped. A negative start, from fewer
    // headers than logSize, is clamped so all are kept.
    if(startIndex < 0) startIndex = 0;
    ArrayList<GameLogHeader> outGameLogList = new ArrayList<GameLogHeader>();

    for(int j = startIndex; j < gameLogList.size(); j++) {
      outGameLogList.add(gameLogList.get(j));
    }

    try {
      // Rewrites the whole index. Entries dropped here lose their data files in deleteLogFile.
      writer = new PrintWriter(context.openFileOutput(LOG_FILE_INDEX, Context.MODE_PRIVATE));

      for(int j = 0; j < outGameLogList.size(); j++) {
        writer.println(outGameLogList.get(j).getDataString());
      }
      writer.flush();
      writer.close();
      // The returned header names the data file the caller should write.
      return newHeader;
    }
    catch(IOException e) {
    }
    finally {
      if(writer != null) {
        writer.close();
      }
    }
    return null;
  }

  /** Get last data of game log header
   * @return last data of game log header if success, {@code null} otherwise
   */
  public GameLogHeader getGameLogHeaderLastData() {
    ArrayList<GameLogHeader> gameLogList = getGameLogHeaderList();

    if(gameLogList.size() == 0) {
      return null;
    }
    // The last line of the index is the most recently added game.
    return gameLogList.get(gameLogList.size() - 1);
  }

  /** Get game log list from index file
   * @return game log list, empty if the index file does not exist
   */
  public ArrayList<GameLogHeader> getGameLogHeaderList() {
    ArrayList<GameLogHeader> headerList = new ArrayList<GameLogHeader>();
    BufferedReader reader = null;

    try {
      //file does not exist
      if(!existFile(LOG_FILE_INDEX)) {
        return headerList;
      }

      //get list of headers
      reader = new BufferedReader(new InputStreamReader(context.openFileInput(LOG_FILE_INDEX)));

      while(true) {
        String line = reader.readLine();
        if(line == null) {
          break;
        }
        // Blank lines are skipped. Every other line must hold the four tab-separated fields
        // GameLogHeader.setDataString reads.
        if(line.trim().equals("")) {
          continue;
        }
        GameLogHeader header = new GameLogHeader();
        header.setDataString(line);
        headerList.add(header);
      }
    }
    catch(IOException e) {
    }
    finally {
      try {
        if(reader != null) {
          reader.close();
        }
      }
      catch(IOException e) {
      }
    }
    return headerList;
  }

  /** Get next game log header
   * @param data game log data
   * @return next game log header
   */
  GameLogHeader getNextGameLogHeader(GameLogData data) {
    GameLogHeader newHeader = new GameLogHeader();

    newHeader.date = data.date;
    newHeader.winner = data.getWinS();
    newHeader.rank = data.getRankS();
    // The name is chosen before any file is written, and the caller saves under it afterwards.
    newHeader.fileName = getNextFileName();

    return newHeader;
  }

  /** Get next file name
   * @return next file name
   */
  String getNextFileName() {
    String fileName;
    // A name is the data prefix, then the current local time to the second as yyyyMMdd_HHmmss_,
    // then a counter from 1. The counter only grows when a file with that name already exists in
    // the same second. Returns null when all MAX_NUMBER names for that second are taken.
    Date now = new Date(System.currentTimeMillis());
    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss_");

    for(int i = 1; i <= MAX_NUMBER; i++) {
      fileName = LOG_FILE_DATA + fmt.format(now) + i;
      if(!existFile(fileName)) {
        return fileName;
      }
    }
    return null;
  }

  /** Delete log files that are not contained in log index */
  void deleteLogFile() {
    ArrayList<GameLogHeader> gameLogList = getGameLogHeaderList();
    // Only names starting with the data prefix are candidates. The save and index files do not
    // start with it, so they are never deleted here.
    String[] fileNameList = context.fileList();

    for(int i = 0; i < fileNameList.length; i++) {
      //skip files not starting with log data file prefix
      if(!fileNameList[i].startsWith(LOG_FILE_DATA)) {
        continue;
      }

      //delete file not contained in header list
      if(!containsFileNameInHeaderList(gameLogList, fileNameList[i])) {
        deleteFile(fileNameList[i]);
      }
    }
  }

  /** Check whether file name is contained in game log header list
   * @param headerList game log header list
   * @param fileName file name
   * @return {@code true} if contained, {@code false} if not contained
   */
  boolean containsFileNameInHeaderList(ArrayList<GameLogHeader> headerList, String fileName) {
    for(int i = 0; i < headerList.size(); i++) {
      if(fileName.equals(headerList.get(i).getFileName())) {
        return true;
      }
    }
    return false;
  }

  /** Check if saved data file exist
   * @return {@code true} if exist, {@code false} if not exist
   */
  public boolean existSaveFile() {
    return existFile(LOG_FILE_SAVE);
  }

  /** Delete saved data file
   * @return {@code true} if success, {@code false} if failed
   */
  public boolean deleteSaveFile() {
    return deleteFile(LOG_FILE_SAVE);
  }

  /** Check if log file exist
   * @param fileName file name
   * @return {@code true} if exist, {@code false} if not exist
   */
  public boolean existFile(String fileName) {
    // This is the same directory that openFileInput, openFileOutput and Context.deleteFile use.
    String path = context.getFilesDir().getPath() + "/" + fileName;
    File file = new File(path);
    return file.exists();
  }

  /** Delete log file
   * @param fileName file name
   * @return {@code true} if success, {@code false} if failed
   */
  boolean deleteFile(String fileName) {
    return context.deleteFile(fileName);
  }
}
